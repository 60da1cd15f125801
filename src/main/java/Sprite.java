/*
 * Models one game object: its place and size, an animation driven by the Layout tables, hit points
 * and a one-bit pixel mask used for exact collisions. A caller steps each sprite through update,
 * which advances the animation and clears the per-update damage and knock-back flags, and then
 * through collide. collide tests one sprite against the later sprites in the collection, including
 * copies wrapped around the screen's width. On contact it calls onCollide on both sprites, and
 * onCollide leads to die for damage and to the move methods for knock-back. die moves a sprite
 * into its dying sequence, adds bonus, explosion and score sprites to the shared GameWorld, and
 * can start the next game phase. draw cuts the current frame out of a horizontal image strip,
 * drawing it a second time where the sprite wraps past the right edge.
 */
import java.util.Enumeration;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Sprite {
    int posX, posY;
    int width, height;
    boolean entering;
    /**
     * Index of the animation sequence in Layout.animationFrames[type]. It is 0 at spawn, 1 while
     * dying, 2 after moveLeft and 3 after moveRight.
     */
    byte phase;
    byte frame;
    byte frameCount;
    int hitPoints;
    Image image;
    /**
     * One bit per pixel, set where the sprite is solid, high bit first, in rows of rowBytes bytes.
     * It covers the whole frame strip, and mapHeight bounds its rows.
     */
    byte[] mask;
    int rowBytes;
    int mapHeight;

    byte type = 0;   
    int speedX = 0;
    int speedY = 0;
    int animIndex;
    int moveIndex;
    long moveTimer;
    long animTime;

    long stepDelay;
    long lastStepTime;
    long holdStart;
    
    long nextWanderTime;
    /**
     * Start time of the current animation frame. When it is 0, isActive stops timing frames and
     * step shifts none of the timers.
     */
    long timerOffset;
    long moveTime;

    long startTime;
    long lastEffectTime;
    /**
     * Set by die after a hit, and cleared by update, so a sprite loses at most one hit point per
     * update.
     */
    boolean holding;
    /**
     * Set by the first knock-back in onCollide, and cleared by update.
     */
    boolean moved;
    long lastSpawnTime;

    /**
     * Counts light player-versus-enemy contacts. It grows once for each overlapping pair of set
     * pixels found in a side contact.
     */
    byte frameCounter;
    GameWorld scene = null;

    public Sprite(GameWorld sprites, byte vehicleType, int spawnX, int spawnY, long now, String resourceName, int pitch, int rowCount, byte[] pixels) {
        phase = 0;
        frame = 0;
        frameCount = 0;
        hitPoints = 0;
        posX = 0;
        posY = 0;
        width = 0;
        height = 0;
        speedX = 0;
        speedY = 0;
        moved = false;
        holding = false;
        startTime = 0;
        timerOffset = 0;
        lastEffectTime = 0;
        image = null;
        rowBytes = 0;
        mapHeight = 0;
        mask = null;
        animIndex = 0;
        moveIndex = 0;
        frameCounter = 0;
        animTime = 0;
        moveTimer = 0;
        lastStepTime = 0;
        holdStart = 0;
        nextWanderTime = 0;
        moveTime = 0;
        stepDelay = 0;
        lastSpawnTime = 0;
        entering = false;

        scene = sprites;
        type = vehicleType;
        posX = spawnX;
        posY = spawnY;
        width = Layout.spriteSizes[type][0];
        height = Layout.spriteSizes[type][1];
        phase = 0;
        frame = 0;
        // Frame count of the phase 0 sequence. Every later phase change must reset frame and
        // frameCount together, as die, moveLeft and moveRight do.
        frameCount = (byte) Layout.animationFrames[type][phase].length;
        hitPoints = Layout.defaultValues[type];

        timerOffset = now;
        moveTime = now;
        startTime = now;
        if (resourceName != null)
            image = Main.loadImage(resourceName); 

        rowBytes = pitch;
        mapHeight = rowCount;
        mask = pixels;
        stepDelay = 100L;
    }

    void step(long delta) {
        // Moves every running timestamp forward by delta, so that each comparison with now sees
        // the same elapsed time after a gap of delta. Timers holding 0 stay 0, so unset ones are
        // not started by the shift.
        if (timerOffset > 0L) {
            if (nextWanderTime > 0L) {
                nextWanderTime += delta;
            }
            if (lastEffectTime > 0L) {
                lastEffectTime += delta;
            }
            if (lastStepTime > 0L) {
                lastStepTime += delta;
            }

            moveTime += delta;            
            timerOffset += delta;
            startTime += delta;
        }
    }

    /**
     * Restarts the animation, movement and start timers from now, without touching frame or phase.
     */
    void begin(long now) {
        timerOffset = now;
        moveTime = now;
        startTime = now;
    }
    
    boolean update(long now, int slot, Enumeration others) {
        // A false result means the animation reached its -1 end marker. In that case moved and
        // holding are left as they were.
        if (!isActive(now))
            return false;
        moved = false;
        holding = false;
        return true;
    }
    
    boolean isActive(long now) {
        if (timerOffset != 0L) {
            if (Layout.animationFrames[type][phase][frame][1] != 0) {
                // Frame durations come from spawnWeights[type][phase][frame][1], and a duration of
                // 0 holds the frame. The timerOffset grows by exactly that duration, so late ticks catch
                // up one frame per call.
                if (timerOffset + (long) Layout.animationFrames[type][phase][frame][1] <= now) {
                    timerOffset += Layout.animationFrames[type][phase][frame][1];
                    frame++;
                    if (frame >= frameCount)
                        frame = 0;
                    // frame has already advanced, so this tests the entry of the new frame. An
                    // entry of -1 in column 0 ends the sequence.
                    if (Layout.animationFrames[type][phase][frame][0] == -1L) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    int collide(int slot, Enumeration others, long now) {
        // Sprites of type 7 or above, and dying ones, take no part in collisions on either side.
        if (type >= 7 || phase == 1) {
            return -1;
        }
        // i numbers only the eligible sprites, because the continue below skips i++. The return
        // value is the other sprite's index in that numbering, not its position in the collection.
        int i = 0;
        int won = 0;
        int thisX = 0;
        while (others.hasMoreElements()) {
            Sprite other = (Sprite) others.nextElement();
            if (other.type >= 7 || other.phase == 1) {
                continue;
            }
            int wrapIdx = 0;
            // check the direct position and, unless entering, both screen-wrapped copies
            while (wrapIdx < 3 && (wrapIdx <= 0 || (!entering && !other.entering))) {
                switch (wrapIdx++) {
                    case 0:
                        won = other.posX;
                        thisX = posX;
                        break;

                    case 1:
                        won = other.posX + GameCanvas.screenWidth;
                        thisX = posX;
                        break;

                    case 2:
                        won = other.posX;
                        thisX = posX + GameCanvas.screenWidth;
                        break;
                }
                // Requiring i > slot means that, when slot is this sprite's own index, each pair
                // is tested only once, from its earlier member. The bounding boxes must overlap on
                // both axes.
                if (other != this && i > slot
                        && (won >= thisX && won < thisX + width || thisX >= won && thisX < won + other.width)
                        && (other.posY >= posY && other.posY < posY + height || posY >= other.posY && posY < other.posY + other.height)) {
                    // The overlap rectangle runs from the larger left edge to the smaller right
                    // edge. For example, thisX 50, width 20, won 60, other width 20 gives xStart
                    // 60 and w 10.
                    int xStart = won >= thisX ? won : thisX;
                    int yStart = other.posY >= posY ? other.posY : posY;
                    int w = won + other.width >= thisX + width ? thisX + width - xStart : won + other.width - xStart;
                    int h = other.posY + other.height >= posY + height ? posY + height - yStart : (other.posY + other.height) - yStart;
                    for (int row = 0; row < h; row++) {
                        for (int col = 0; col < w; col++) {
                            // Walks the overlap rectangle in this vehicle's space. Each point is
                            // turned into local coordinates for both masks, won standing in for
                            // other.posX in the wrapped cases.
                            if (hasPixel((xStart + col) - thisX, (yStart + row) - posY) && 
                                other.hasPixel((xStart + col) - won, (yStart + row) - other.posY)) {
                                // spriteSizes[...][2] is a row that splits each sprite into top
                                // and bottom. If the contact row is below this sprite's split and
                                // above the other's, this sprite is on top, so the other takes the
                                // heavy hit. A row exactly on either split falls through to the
                                // side case.
                                if (yStart + row - posY > Layout.spriteSizes[type][2] && 
                                    yStart + row - other.posY < Layout.spriteSizes[other.type][2]) {
                                    onCollide(other, false, thisX - won, posY - other.posY, now);
                                    other.onCollide(this, true, won - thisX, other.posY - posY, now);
                                    scene.addElement(new ExpiringSprite(scene, (xStart + col) - Layout.spriteSizes[10][0] / 2, 
                                        (yStart + row) - Layout.spriteSizes[10][1] / 2, now));
                                    if (Main.state != 10)
                                    {
                                        Main.playSound(GameControl.SOUND_BULLET_2, 1);
                                    }
                                    return i;
                                }
                                // This is the mirror case: the other sprite is on top, so this
                                // sprite takes the heavy hit and the other sound plays.
                                if (yStart + row - posY < Layout.spriteSizes[type][2] && 
                                    yStart + row - other.posY > Layout.spriteSizes[other.type][2]) {
                                    onCollide(other, true, thisX - won, posY - other.posY, now);
                                    other.onCollide(this, false, won - thisX, other.posY - posY, now);
                                    scene.addElement(new ExpiringSprite(scene, (xStart + col) - Layout.spriteSizes[10][0] / 2, 
                                        (yStart + row) - Layout.spriteSizes[10][1] / 2, now));
                                    if (Main.state != 10)
                                    {
                                        Main.playSound(GameControl.SOUND_BULLET, 1);
                                    }
                                    return i;
                                }
                                // A side contact gives both sprites light hits and knock-back, and
                                // the scan carries on. moved stops repeat pushes, so the call ends
                                // in -1 unless a top or bottom pixel pair turns up later.
                                onCollide(other, false, thisX - won, posY - other.posY, now);
                                other.onCollide(this, false, won - thisX, other.posY - posY, now);
                            }
                        }
                    }
                }
            }
            i++;
        }
        return -1;
    }

    void die(long now) {
        // The holding flag limits damage to once per update. hitPoints above 1 soak up hits
        // before the vehicle actually dies.
        if (!holding) {
            if (hitPoints > 1) {
                hitPoints--;
            } else {
                if (phase == 1) {
                    return;
                }
                hitPoints = 0;
                phase = 1;
                // A faster step delay is set for the dying sequence: 15 ms for type 6, and 30 ms
                // for the other types.
                stepDelay = type == 6 ? 15L : 30L;
                // Entering phase 1, the dying phase, restarts the animation at frame 0 of that
                // phase's sequence.
                frame = 0;
                frameCount = (byte) Layout.animationFrames[type][phase].length;
                timerOffset = now;
                if (type >= 1 && type <= 5) {
                    int bonusOffset = 0;
                    // Drops Layout.bonusCounts[type] bonuses. Offsets beyond case 4 keep the
                    // previous value.
                    for (int s = 0; s < Layout.bonusCounts[type]; s++) {
                        // For a width of 20, the first five bonuses land at offsets 20, 0, 10, 16
                        // and 8.
                        switch (s) {
                            case 0:
                                bonusOffset = width;
                                break;

                            case 1:
                                bonusOffset = 0;
                                break;

                            case 2:
                                bonusOffset = width / 2;
                                break;

                            case 3:
                                bonusOffset = width * 4 / 5;
                                break;

                            case 4:
                                bonusOffset = (width * 2) / 5;
                                break;

                            default:
                                break;
                        }
                        // Each bonus is placed half the height down, shifted by
                        // spawnOffsets[type][1].
                        scene.addElement(new TimerSprite(scene, posX + bonusOffset, posY + height / 2 + Layout.spawnOffsets[type][1], now));
                    }

                }
                // phase is already 1 at this point, so hasMoreSprites no longer counts this sprite
                // as present. A player death, type 1, skips the check for the end of the level.
                if (type == 1) {
                    Main.playSound(GameControl.SOUND_PLAYER_DIE, 1);
                    Game.startPhase3();
                } else if (!scene.hasMoreSprites(now)) {
                    Main.playSound(GameControl.SOUND_LEVEL_END, 1);
                    Game.startPhase2();
                }
                // typeCounts is indexed from type 2, so types 2..5 map to slots 0..3, and it is never
                // lowered below zero.
                if (type >= 2 && type <= 5 && scene.typeCounts[type - 2] > 0) {
                    scene.typeCounts[type - 2]--;
                }
                if (type >= 2 && type <= 6) {
                    scene.addElement(new ScorePopup(scene, posX + width / 2, posY, now, Layout.pointValues[type]));
                }
            }
            holding = true;
        }
    }

    void drawScore(Graphics g, int px, int py){
        // Visibility is judged on posX even for the wrapped copy. The clip limits drawing to one
        // frame's cell.
        if (image != null && posX >= -width && posX < GameCanvas.screenWidth) {
            g.setClip(px, py - Game.scrollPosition, width, height);
            // The strip is shifted left by one frame width for each step of the frame's column
            // index. For example, with a width of 24, column 3 draws the image at px minus 72.
            g.drawImage(image, 
                    px-width*Layout.animationFrames[type][phase][frame][0], py - Game.scrollPosition, 
                    Graphics.TOP|Graphics.LEFT);
        }

    }
    
    void drawOverlay(Graphics g){
		// Enemies of types 2 to 6 show their bar only while holdStart is set or after a hit in
		// this update. The player's bar is always drawn.
		if (type >= 2 && type <= 6 && holdStart == 0L && !holding)
            return;
        g.setColor(type != 1 ? 0xff : 0xff0000);
        // The bar is as many pixels wide as hitPoints, drawn in red for the player and blue for
        // other sprites.
        g.fillRect(posX + 2, posY + height - 1 - Game.scrollPosition, hitPoints, 2);  //hp line under sprites
        if (posX > (GameCanvas.screenWidth - width) && !entering){
            g.fillRect((posX + 2) - GameCanvas.screenWidth, posY + height - 1 - Game.scrollPosition, hitPoints, 2);
        }
    }
    
    void draw(Graphics g) {
        drawScore(g, posX, posY);
        // A non-entering sprite straddling the right edge is drawn a second time at posX - screenW to
        // show the wrap.
        if (posX > (GameCanvas.screenWidth - width) && !entering){
            drawScore(g, posX - GameCanvas.screenWidth, posY);
        }
    }

    boolean hasPixel(int px, int py) {
        // The bit column is the frame's column times width, plus px. Points past the mask's width
        // or height count as empty.
        if (mask == null || (width*Layout.animationFrames[type][phase][frame][0] + px) / 8 >= rowBytes || py >= mapHeight) {
            return false;
        }
        // For example, with width 16, frame column 2 and px 3, the bit column is 35. That is byte
        // 4 of the row, with mask 1 << 4.
        int offset = py * rowBytes + (width*Layout.animationFrames[type][phase][frame][0] + px) / 8;
        byte bit = (byte) (1 << 7 - (width*Layout.animationFrames[type][phase][frame][0] + px) % 8);
        return (mask[offset] & bit) != 0;
    }

    void onCollide(Sprite other, boolean heavy, int dx, int dy, long now) {
        // Only player-versus-enemy contact deals damage. A heavy hit kills, and a light hit adds
        // to frameCounter.
        if (type == 1 && other.type >= 2 && other.type <= 6 || type >= 2 && type <= 6 && other.type == 1) {
            if (heavy) {
                die(now);
            }
            else {
                frameCounter++;
            }
        }
        // Knock-back is applied at most once per update, until update clears moved.
        if (moved) {
            return;
        }
        moved = true;
        // dx is this sprite's x minus the other's, so a negative dx pushes this sprite left, away
        // from the other. dy works the same way for vertical pushes.
        if (dx < 0) {
            moveLeft(now, true);
        } else if (dx > 0) {
            moveRight(now, true);
        }
        if (dy < 0) {
            moveUp(now, true);
        } else if (dy > 0) {
            moveDown(now, true);
        }
    }
    

    void moveDown(long now, boolean force) {
        // A speedY value of 4 means halted. Unless force is set, movement also waits while
        // holdStart is set or after a move this tick.
        if (phase == 1 || !(speedY != 4 && holdStart == 0L && !holding || force)) {
            return;
        } else {
            speedY = 2;
            // Setting moveIndex to the table's length marks the end of the speed table.
            // Layout.frameDurations[type] must have at least one entry, or the index below throws.
            moveIndex = Layout.frameDurations[type].length;
            // Backdates moveTimer by the last speed entry so the first step fires on the next
            // update.
            moveTimer = now - Layout.frameDurations[type][moveIndex - 1];
            return;
        }
    }

    /**
     * Unlike the vertical moves, this move ignores a halt (speedY of 4). It switches to phase 2
     * and restarts that sequence at frame 0.
     */
    void moveLeft(long now, boolean force) {
        if (phase == 1 || !(holdStart == 0L && !holding || force)) {
            return;
        } else {
            speedX = -2;
            animIndex = Layout.frameDurations[type].length;
            animTime = now - Layout.frameDurations[type][animIndex - 1];
            phase = 2;
            frame = 0;
            frameCount = (byte) Layout.animationFrames[type][phase].length;
            timerOffset = now;
            return;
        }
    }

    void moveRight(long now, boolean force) {
        if (phase == 1 || !(holdStart == 0L && !holding || force)) {
            return;
        } else {
            speedX = 2;
            animIndex = Layout.frameDurations[type].length;
            animTime = now - Layout.frameDurations[type][animIndex - 1];
            phase = 3;
            frame = 0;
            frameCount = (byte) Layout.animationFrames[type][phase].length;
            timerOffset = now;
            return;
        }
    }

    void moveUp(long now, boolean force) {
        if (phase == 1 || !(speedY != 4 && holdStart == 0L && !holding || force)) {
            return;
        } else {
            speedY = -2;
            moveIndex = Layout.frameDurations[type].length;
            moveTimer = now - Layout.frameDurations[type][moveIndex - 1];
            return;
        }
    }

    /**
     * Sets speedY to 4, marking a halt that moveUp and moveDown ignore unless force is set.
     */
    void halt(long now) {
        // A halt skips the holdStart, holding and force checks. Only the dying phase blocks it.
        if (phase == 1) {
            return;
        } else {
            speedY = 4;
            moveIndex = Layout.frameDurations[type].length;
            moveTimer = now - Layout.frameDurations[type][moveIndex - 1];
            return;
        }
    }

}
