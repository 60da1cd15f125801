/*
 * Car is an enemy vehicle whose update drives timing, animation, movement, spawning and collision
 * checks on each tick. The update method first handles freezes and the entry hand-off, then
 * advances the frame and calls emitSmoke and think. After that it applies the queued horizontal
 * and vertical shifts, or a slow downward drift, and finally checks collisions. think steers by
 * the player's position, and only type 5 launches up to three type 6 children into its spawned
 * slots.
 */
import java.util.Enumeration;

import javax.microedition.lcdui.Image;

class Car extends Vehicle {

    /**
     * Cleared once hitCount reaches the type's bonus count, and set again when pauseUntil passes;
     * while it is false the car does not chase or back off.
     */
    boolean ready = true;
    int trackHeight;
    /**
     * Three child slots, used only by type 5.
     */
    Car[] spawned;

    public Car(SpriteList sprites, byte type, int x, int y, long now, Image img, int width, int rowCount,
                byte[] mapData, int pitch) {
        super(sprites, type, x, y, now, null, width, rowCount, mapData);
        trackHeight = 0;
        spawned = null;
        image = img;
        trackHeight = pitch;
        // Types 2 to 5 enter from off screen on the side away from the player, at a random height
        // in the middle half of the track.
        if (type >= 2 && type <= 5) {
            int startX;
            if (GameScreen.player.x < GameScreen.screenW / 2) {
                startX = GameScreen.screenW + this.width;
            }
            else {
                startX = -this.width;
            }
            this.x = startX;
            // With trackHeight 200 the result lies in 50..149; pitch must be at least 2 or the
            // modulo divides by zero.
            this.y = Math.abs(sprites.random.nextInt()) % (trackHeight/2) + trackHeight/4;
            aligned = true;
        }
        spawned = new Car[3];
    }

    void think(long now) {
        if (nextTime + (long) GameTables.priceList[type] <= now 
            && type >= 2 && type <= 6) {
            // If more than three intervals behind, it resyncs to now instead of replaying missed
            // steps: interval 100, nextTime 1000, now 1350 gives nextTime 1350; now 1150 gives
            // 1100.
            if (now > nextTime + (long) GameTables.priceList[type] * 3L) {
                nextTime = now;
            }
            else {
                nextTime += GameTables.priceList[type];
            }
            Vehicle player = GameScreen.player;
            if (player.state == 1) {
                return;
            }
            if (type == 5) {
                // Type 5 moves away when the player is within three car widths to either side, and
                // holds its top edge between trackHeight/2 - 2*height and trackHeight/2 - height.
                if (player.x + player.width < x && x - (player.x + player.width) < width * 3) {
                    moveRight(now, false);
                }
                else if (x + width < player.x && player.x - (x + width) < width * 3) {
                    moveLeft(now, false);
                }
                if (y > trackHeight/2 - height) {
                    moveUp(now, false);
                }
                else if (y < trackHeight/2 - 2 * height) {
                    moveDown(now, false);
                }
                if (spawnTime == 0L) {
                    spawnTime = now;
                }
                else if (spawnTime + 7000L < now && state != 1) {
                    int p;
                    // Stops at the first slot that is empty or holds a car in state 1; p == 3
                    // means all three children are still active.
                    for (p = 0; p < 3 && (spawned[p] != null && spawned[p].state != 1); p++) {
                    
                    }
                    if (p < 3) {
                        spawnTime = now;
                        spawned[p] = new Car(game, (byte) 6, 
                        x + GameTables.frameOffsets[type][0], 
                        y + GameTables.frameOffsets[type][1], now, 
                        GameScreen.effectImages[4], 
                        GameScreen.frameWidths[5], 
                        GameScreen.frameHeights[5],
                        GameScreen.frameData[5], GameScreen.screenH);
                        game.addElement(spawned[p]);
                    }
                }
            }
            else {
                if (ready) {
                    if (hitCount >= GameTables.bonusCounts[type]) {
                        ready = false;
                        hitCount = 0;
                        pauseUntil = now + GameTables.rewardAmounts[type];
                    }
                }
                else if (now >= pauseUntil) {
                    ready = true;
                }
                // When the player is below this car's offset line, the car follows it down and
                // sideways. Otherwise it climbs and tries to keep a horizontal gap of about two to
                // three widths from the player.
                if (player.y > y + GameTables.tileCoords[type][2]) {
                    if (ready) {
                        if (player.y > (y + height) - 6) {
                            moveDown(now, false);
                        }
                        if (player.x > x + width / 2) {
                            moveRight(now, false);
                        }
                        else if (x > player.x + player.width/2) {
                            moveLeft(now, false);
                        }
                    }
                }
                else {
                    if (type == 6 && y > height || type != 6 && y > height/2) {
                        moveUp(now, false);
                    }
                    if (player.x >= x) {
                        if (player.x - x < 2 * width) {
                            if (ready) {
                                moveLeft(now, false);
                            }
                        }
                        else if (player.x - x > 3 * width) {
                            moveRight(now, false);
                        }
                    }
                    else if (x - player.x < player.width + width) {
                        if (ready) {
                            moveRight(now, false);
                        }
                    }
                    else if (x - player.x > player.width + 2 * width) {
                        moveLeft(now, false);
                    }
                }
            }
            // Three steps at once push a car that has left the screen back toward it.
            if (x < 0) {
                moveRight(now, false);
                moveRight(now, false);
                moveRight(now, false);
            }
            else if (x + width > GameScreen.screenW) {
                moveLeft(now, false);
                moveLeft(now, false);
                moveLeft(now, false);
            }
            return;
        }
    }

    void emitSmoke(long now) {
        if (type >= 1 && type <= 5 && timer <= 5 
            && smokeTime + GameTables.timestamps[timer] <= now) {
            if (smokeTime + GameTables.timestamps[timer] * 3L < now) {
                smokeTime = now;
            }
            else {
                smokeTime += GameTables.timestamps[timer];
            }
            game.addElement(new Smoke(game, x + GameTables.frameOffsets[type][0], 
                    y + GameTables.frameOffsets[type][1], now));
            return;
        }
    }
    

    /**
     * Returns false when advanceFrame fails or a state 1 car falls past the bottom; otherwise it
     * returns true.
     */
    boolean update(long now, int slot, Enumeration others) {
        collided = false;
        // In mode 11 the car is frozen for low animation groups, and type 1 is also frozen in
        // higher ones.
        if (GameScreen.game.mode == 11 
                && (GameScreen.animGroup <= 1
                || GameScreen.animGroup >= 2 && type == 1)) {
            return true;
        }
        // Runs once per entering car, when it has come fully within range, and asks for the next
        // spawn; until then aligned also blocks horizontal wrapping.
        if (aligned && x > -width && x < GameScreen.screenW - width) {
            aligned = false;
            game.spawnNext(now, false);
        }
        if (moved) {
            blockedTime = now;
        }
        if (blockedTime != 0L && blockedTime + 500L < now) {
            blockedTime = 0L;
        }
        moved = false;
        if (!advanceFrame(now)) {
            return false;
        }
        emitSmoke(now);
        think(now);
        // Each step waits speedTable[type][shiftXStep - 1] and then adds that same entry. From
        // shiftXStep 3 the waits are entries 2, 1 and 0, and the shift ends at 0.
        if (shiftXTime != 0L && shiftXTime + GameTables.speedTable[type][shiftXStep - 1] <= now) {
            x += shiftX;
            if (!aligned) {
                if (x < 0) {
                    x = GameScreen.screenW - 1;
                } else if (x >= GameScreen.screenW) {
                    x = 0;
                } 
            }
            shiftXTime += GameTables.speedTable[type][--shiftXStep];
            if (shiftXStep == 0) {
                // States 2 and 3 fall back to state 0 when the shift ends, restarting the
                // animation with state 0's frame count.
                if (state == 2 || state == 3) {
                    shiftX = 0;
                    state = 0;
                    frameIndex = frameIndex = 0;
                    frameCount = (byte) GameTables.spawnWeights[type][state].length;
                    clock = clock = now;
                } 
                shiftXTime = 0L;
            }
        }
        
        // With no vertical shift the car drifts down one pixel per stepInterval; returning early
        // here also skips the collision check for that tick.
        if (shiftYTime == 0L){
		    if (lastStepTime == 0L) {
		        lastStepTime = now;
		    } else if (lastStepTime + stepInterval > now) {
		        return true;
		    }
		
		    lastStepTime += stepInterval;
		    y += 1;
		
		    if (state == 1 && y >= GameScreen.screenH) {
		        return false; // уничтожаем только умирающий
		    }
		
		    // Cars not in state 1 are held at the screen bottom, so only a state 1 car can drop
		    // off and be removed above.
		    if (y + height >= GameScreen.screenH && state != 1) {
		        y = GameScreen.screenH - height - 1;
		    }
        }
        else if (shiftYTime != 0L && shiftYTime + GameTables.speedTable[type][shiftYStep - 1] <= now) {
            y += shiftY;
            // Shifts stop at the top with halt, and at the bottom of the track rather than the
            // screen.
            if (y < 0) {
                y = 0;
                halt(now);
            } else if (y + height >= trackHeight && state != 1) {
                y = trackHeight - height - 1;
            } 
            shiftYTime += GameTables.speedTable[type][--shiftYStep];
            if (shiftYStep == 0) {
                shiftY = 0;
                shiftYTime = 0L;
                // Clearing lastStepTime makes the drift restart its timing from the next tick.
                lastStepTime = 0L;
            }
        }
        
        checkCollisions(slot, others, now);
        return true;
    }

}
