/*
 * Drives enemy sprites. Each update call first freezes some types during the ending, ends the
 * entering state and emits effects. It then picks movement toward or away from Game.player,
 * advances the horizontal and vertical step sequences and runs collision. Movement and effects
 * fire on fixed intervals from Layout, with a resync that jumps to the current time when more than
 * three intervals behind. Type 5 also spawns up to three type 6 children into the shared scene,
 * reusing a slot once its child is in phase 1.
 */
import java.util.Enumeration;

import javax.microedition.lcdui.Image;

class Enemy extends Sprite {
    boolean wandering = true;
    Enemy[] children = null;

    /**
     * Types 2 to 5 start just past the screen edge opposite the half the player is in, with
     * entering set, and take a posY from the middle half of the view. Example with viewHeight 200:
     * posY falls between 50 and 149.
     */
    public Enemy(GameWorld scene, byte kind, int x, int y, long timestamp,
                 Image sprite, int frameW, int frameH, byte[] spriteMap) {
        super(scene, kind, x, y, timestamp, null, frameW, frameH, spriteMap);
        image = sprite;
        if (kind >= 2 && kind <= 5) {
            posX = Game.player.posX < GameCanvas.screenWidth / 2
                    ? GameCanvas.screenWidth + width
                    : -width;
            posY = Math.abs(scene.random.nextInt()) % (Game.viewHeight / 2)
                    + Game.viewHeight / 4;
            entering = true;
        }
        // Every enemy gets three child slots, but in this code only type 5 fills them.
        children = new Enemy[3];
    }

    void updateMovement(long timestamp) {
        if (moveTime + Layout.moveIntervals[type] <= timestamp
                && type >= 2 && type <= 6) {
            // Resync rule. With an interval of 100 and moveTime 1000, a timestamp of 1150 advances
            // moveTime to 1100 and keeps the cadence. A timestamp of 1400 is more than three
            // intervals late, so moveTime jumps to 1400.
            if (timestamp > moveTime + Layout.moveIntervals[type] * 3) {
                moveTime = timestamp;
            } else {
                moveTime += Layout.moveIntervals[type];
            }

            Enemy target = Game.player;
            byte targetPhase = target.phase;
            // When the player is in phase 1 the interval is still used up, but nothing moves this
            // tick.
            if (targetPhase == 1) {
                return;
            }

            if (type == 5) {
                // Type 5 keeps a horizontal gap. With the player less than three widths away on
                // its left it calls moveRight, and less than three widths away on its right it
                // calls moveLeft. Farther off it stays put.
                if (target.posX + target.width < posX
                        && posX - target.posX - target.width < width * 3) {
                    moveRight(timestamp, false);
                } else if (posX + width < target.posX
                        && target.posX - posX - width < width * 3) {
                    moveLeft(timestamp, false);
                }
                // Vertically it keeps posY between viewHeight/2 - 2*height and viewHeight/2 -
                // height. Example with viewHeight 200 and height 20: moveUp above 80, moveDown
                // below 60.
                if (posY > (Game.viewHeight >> 1) - height) {
                    moveUp(timestamp, false);
                } else if (posY < (Game.viewHeight >> 1) - (height << 1)) {
                    moveDown(timestamp, false);
                }
                if (lastSpawnTime == 0) {
                    lastSpawnTime = timestamp;
                } else if (lastSpawnTime + 7000L < timestamp
                        && phase != 1) {
                    // A slot counts as free when it is empty or its child is in phase 1. If all
                    // three are busy, lastSpawnTime is left alone, so a spawn is tried again on
                    // each later movement tick.
                    int freeSlot = 0;
                    for (; freeSlot < 3; ++freeSlot) {
                        if (children[freeSlot] != null
                                && children[freeSlot].phase != 1) {
                            continue;
                        }
                        break;
                    }
                    if (freeSlot < 3) {
                        lastSpawnTime = timestamp;
                        children[freeSlot] = new Enemy(scene, (byte) 6,
                                posX + Layout.spawnOffsets[type][0],
                                posY + Layout.spawnOffsets[type][1],
                                timestamp,
                                Game.enemyImages[4],
                                Game.frameWidths[5],
                                Game.frameHeights[5],
                                Game.frameData[5]);
                        scene.addElement(children[freeSlot]);
                    }
                }
            } else {
                if (wandering) {
                    // frameCounter is only compared here, not advanced. Reaching waitFrames[type]
                    // turns wandering off for pauseDurations[type] ms, after which wandering
                    // resumes.
                    if (frameCounter >= Layout.waitFrames[type]) {
                        wandering = false;
                        frameCounter = 0;
                        nextWanderTime = timestamp + Layout.pauseDurations[type];
                    }
                } else if (timestamp >= nextWanderTime) {
                    wandering = true;
                }

                // The player is below this enemy's reach (posY plus spriteSizes[type][2]). The
                // enemy chases downward and toward the player's centre, but only while wandering.
                if (target.posY > posY + Layout.spriteSizes[type][2]) {
                    if (wandering) {
                        if (target.posY > posY + height - 6) {
                            moveDown(timestamp, false);
                        }
                        if (target.posX > posX + (width >> 1)) {
                            moveRight(timestamp, false);
                        } else if (posX > target.posX + (target.width >> 1)) {
                            moveLeft(timestamp, false);
                        }
                    }
                } else {
                    // The player is level or above. The enemy climbs while lower than one height
                    // (type 6) or half a height (other types), then keeps a gap. Example with
                    // width 20 and the player to the right: under 40 apart it calls moveLeft if
                    // wandering, over 60 apart it calls moveRight, and between 40 and 60 it does
                    // nothing.
                    if ((type == 6 && posY > height)
                            || (type != 6 && posY > height >> 1)) {
                        moveUp(timestamp, false);
                    }
                    if (target.posX >= posX) {
                        if (target.posX - posX < width << 1) {
                            if (wandering) {
                                moveLeft(timestamp, false);
                            }
                        } else if (target.posX - posX > 3 * width) {
                            moveRight(timestamp, false);
                        }
                    } else if (posX - target.posX < target.width + width) {
                        if (wandering) {
                            moveRight(timestamp, false);
                        }
                    } else if (posX - target.posX > target.width + (width << 1)) {
                        moveLeft(timestamp, false);
                    }
                }
            }

            // This runs after either branch, including for entering types 2 to 5 that start off
            // screen. Each tick makes three calls in one direction.
            if (posX < 0) {
                moveRight(timestamp, false);
                moveRight(timestamp, false);
                moveRight(timestamp, false);
            } else if (posX + width > GameCanvas.screenWidth) {
                moveLeft(timestamp, false);
                moveLeft(timestamp, false);
                moveLeft(timestamp, false);
            }
        }
    }

    void spawnEffect(long timestamp) {
        // Only types 1 to 5 with hitPoints up to 5 emit effects. Timing uses the same
        // three-interval resync as movement.
        if (type >= 1 && type <= 5
                && hitPoints <= 5) {
            // hitPoints is the index into effectIntervals, so the effect rate follows the current
            // hitPoints. Effects appear at the type's spawnOffsets.
            if (lastEffectTime + Layout.effectIntervals[hitPoints] <= timestamp) {
                if (lastEffectTime + Layout.effectIntervals[hitPoints] * 3L < timestamp) {
                    lastEffectTime = timestamp;
                } else {
                    lastEffectTime += Layout.effectIntervals[hitPoints];
                }
                scene.addElement(new Effect(scene,
                        posX + Layout.spawnOffsets[type][0],
                        posY + Layout.spawnOffsets[type][1],
                        timestamp));
            }
        }
    }

    boolean update(long timestamp, int slot, Enumeration others) {
        moved = false;
        // During ENDING, stage 0 or 1 freezes every enemy and later stages freeze only type 1. A
        // frozen enemy returns true before any timer or movement work.
        if (Main.state == Main.ENDING
                && (Game.stageIndex <= 1 || (Game.stageIndex >= 2
                && type == 1))) {
            return true;
        }
        // Entering ends once posX is inside the screen range, and spawnSprite fires once at that
        // point.
        if (entering && posX > -width && posX < GameCanvas.screenWidth - width) {
            entering = false;
            scene.spawnSprite(timestamp, false);
        }
        // holding is cleared below on every call, so it must be set again before each update.
        // holdStart follows the last held frame and drops to 0 once 500 ms pass without holding.
        if (holding) {
            holdStart = timestamp;
        }
        if (holdStart != 0 && holdStart + 500L < timestamp) {
            holdStart = 0;
        }
        holding = false;
        if (!isActive(timestamp)) {
            return false;
        }

        spawnEffect(timestamp);
        updateMovement(timestamp);

        // Horizontal step sequence. A nonzero animTime counts animIndex down through
        // frameDurations[type] and adds speedX each time a duration elapses. Example with
        // animIndex 3: the steps wait d[2], then d[1], then d[0], and the sequence ends. posX
        // wraps around the screen unless entering.
        if (animTime != 0
                && animTime + Layout.frameDurations[type][animIndex - 1] <= timestamp) {
            posX += speedX;
            if (!entering) {
                if (posX < 0) {
                    posX = GameCanvas.screenWidth - 1;
                } else if (posX >= GameCanvas.screenWidth) {
                    posX = 0;
                }
            }
            animTime += (long) Layout.frameDurations[type][--animIndex];
            if (animIndex == 0) {
                // Phases 2 and 3 end with their sequence and go back to phase 0 at its first
                // frame.
                if (phase == 2 || phase == 3) {
                    speedX = 0;
                    phase = 0;
                    frame = 0;
                    frameCount = (byte) (Layout.animationFrames[type][phase]).length;
                    timerOffset = timestamp;
                }
                animTime = 0;
            }
        }

        // With no vertical sequence, the sprite drifts down one pixel per stepDelay, and the first
        // call after lastStepTime is 0 steps at once. When the next step is not yet due the method
        // returns here, so collide is not reached on that call.
        if (moveTimer == 0) {
            if (lastStepTime == 0) {
                lastStepTime = timestamp;
            } else if (lastStepTime + stepDelay > timestamp) {
                return true;
            }
            lastStepTime += stepDelay;
            ++posY;
            // Phase 1 sprites fall through the bottom and return false once past viewHeight. Other
            // sprites are held one pixel above the bottom.
            if (phase == 1 && posY >= Game.viewHeight) {
                return false;
            }
            if ((posY + height) >= Game.viewHeight && phase != 1) {
                posY = Game.viewHeight - height - 1;
            }
        } else if (moveTimer != 0
                && moveTimer + Layout.frameDurations[type][moveIndex - 1] <= timestamp) {
            // The vertical sequence works like the horizontal one, using moveTimer, moveIndex and
            // speedY.
            posY += speedY;
            if (posY < 0) {
                // Reaching the top clamps posY to 0 and calls halt.
                posY = 0;
                halt(timestamp);
            } else if (posY + height >= Game.viewHeight
                    && phase != 1) {
                posY = Game.viewHeight - height - 1;
            }
            moveTimer += (long) Layout.frameDurations[type][--moveIndex];
            if (moveIndex == 0) {
                speedY = 0;
                moveTimer = 0;
                // Clearing lastStepTime makes the drift restart with an immediate step.
                lastStepTime = 0;
            }
        }

        collide(slot, others, timestamp);
        return true;
    }
}
