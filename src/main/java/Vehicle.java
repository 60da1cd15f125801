import java.util.Enumeration;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Vehicle {
    int x, y;
    int width, height;
    boolean aligned;
    byte state;
    byte frameIndex;
    byte frameCount;
    int timer;
    Image image;
    byte[] mask;
    int rowBytes;
    int mapHeight;

    byte type = 0;   
    int shiftX = 0;
    int shiftY = 0;
    int shiftXStep;
    int shiftYStep;
    long shiftYTime;
    long shiftXTime;

    long stepInterval;
    long lastStepTime;
    long blockedTime;
    
    long pauseUntil;
    long clock;
    long nextTime;

    long startTime;
    long smokeTime;
    boolean moved;
    boolean collided;
    long spawnTime;

    byte hitCount;
    SpriteList game = null;

    public Vehicle(SpriteList sprites, byte vehicleType, int spawnX, int spawnY, long now, String resourceName, int pitch, int rowCount, byte[] pixels) {
        state = 0;
        frameIndex = 0;
        frameCount = 0;
        timer = 0;
        x = 0;
        y = 0;
        width = 0;
        height = 0;
        shiftX = 0;
        shiftY = 0;
        collided = false;
        moved = false;
        startTime = 0;
        clock = 0;
        smokeTime = 0;
        image = null;
        rowBytes = 0;
        mapHeight = 0;
        mask = null;
        shiftXStep = 0;
        shiftYStep = 0;
        hitCount = 0;
        shiftXTime = 0;
        shiftYTime = 0;
        lastStepTime = 0;
        blockedTime = 0;
        pauseUntil = 0;
        nextTime = 0;
        stepInterval = 0;
        spawnTime = 0;
        aligned = false;

        game = sprites;
        type = vehicleType;
        x = spawnX;
        y = spawnY;
        width = GameTables.tileCoords[type][0];
        height = GameTables.tileCoords[type][1];
        state = 0;
        frameIndex = 0;
        frameCount = (byte) GameTables.spawnWeights[type][state].length;
        timer = GameTables.damageValues[type];

        clock = now;
        nextTime = now;
        startTime = now;
        if (resourceName != null)
            image = GameScreen.loadImage(resourceName); 

        rowBytes = pitch;
        mapHeight = rowCount;
        mask = pixels;
        stepInterval = 100L;
    }

    /**
     * Shifts every live timestamp by delta, so a pause does not count toward pending timers.
     * Fields at zero mean "unset" and are left at zero.
     */
    void advanceTime(long delta) {
        if (clock > 0L) {
            if (pauseUntil > 0L) {
                pauseUntil += delta;
            }
            if (smokeTime > 0L) {
                smokeTime += delta;
            }
            if (lastStepTime > 0L) {
                lastStepTime += delta;
            }

            nextTime += delta;            
            clock += delta;
            startTime += delta;
        }
    }

    void resetTime(long now) {
        clock = now;
        nextTime = now;
        startTime = now;
    }
    
    boolean update(long now, int slot, Enumeration others) {
        if (!advanceFrame(now))
            return false;
        collided = false;
        moved = false;
        return true;
    }
    
    boolean advanceFrame(long now) {
        if (clock != 0L) {
            if (GameTables.spawnWeights[type][state][frameIndex][1] != 0) {
                // Frame durations come from spawnWeights[type][state][frame][1], and a duration of
                // 0 holds the frame. The clock grows by exactly that duration, so late ticks catch
                // up one frame per call.
                if (clock + (long) GameTables.spawnWeights[type][state][frameIndex][1] <= now) {
                    clock += GameTables.spawnWeights[type][state][frameIndex][1];
                    frameIndex++;
                    if (frameIndex >= frameCount)
                        frameIndex = 0;
                    // A column-0 value of -1 in the next frame marks the end of the sequence. A
                    // false result tells the caller to drop this sprite.
                    if (GameTables.spawnWeights[type][state][frameIndex][0] == -1L) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    int checkCollisions(int slot, Enumeration others, long now) {
        if (type >= 7 || state == 1) {
            return -1;
        }
        int i = 0;
        int won = 0;
        int thisX = 0;
        while (others.hasMoreElements()) {
            Vehicle other = (Vehicle) others.nextElement();
            if (other.type >= 7 || other.state == 1) {
                continue;
            }
            int wrapIdx = 0;
            // check the direct position and, unless aligned, both screen-wrapped copies
            while (wrapIdx < 3 && (wrapIdx <= 0 || (!aligned && !other.aligned))) {
                switch (wrapIdx++) {
                    case 0: // '\0'
                        won = other.x;
                        thisX = x;
                        break;

                    case 1: // '\001'
                        won = other.x + GameScreen.screenW;
                        thisX = x;
                        break;

                    case 2: // '\002'
                        won = other.x;
                        thisX = x + GameScreen.screenW;
                        break;
                }
                // Each pair is tested only once: "i > slot" skips others at or before this
                // vehicle's slot. The caller is expected to pass the elements in the same order
                // used to assign slots.
                if (other != this && i > slot
                        && (won >= thisX && won < thisX + width || thisX >= won && thisX < won + other.width)
                        && (other.y >= y && other.y < y + height || y >= other.y && y < other.y + other.height)) {
                    int xStart = won >= thisX ? won : thisX;
                    int yStart = other.y >= y ? other.y : y;
                    // Overlap width runs from xStart to the nearer right edge. With thisX=10,
                    // width=20, won=25 and other.width=20, xStart=25, this right edge is 30, so
                    // w=5.
                    int w = won + other.width >= thisX + width ? thisX + width - xStart : won + other.width - xStart;
                    int h = other.y + other.height >= y + height ? y + height - yStart : (other.y + other.height) - yStart;
                    for (int row = 0; row < h; row++) {
                        for (int col = 0; col < w; col++) {
                            // Walks the overlap rectangle in this vehicle's space. Each point is
                            // turned into local coordinates for both masks, won standing in for
                            // other.x in the wrapped cases.
                            if (hasPixel((xStart + col) - thisX, (yStart + row) - y) && 
                                other.hasPixel((xStart + col) - won, (yStart + row) - other.y)) {
                                if (yStart + row - y > GameTables.tileCoords[type][2] && 
                                    yStart + row - other.y < GameTables.tileCoords[other.type][2]) {
                                    onCollide(other, false, thisX - won, y - other.y, now);
                                    other.onCollide(this, true, won - thisX, other.y - y, now);
                                    game.addElement(new TimedSprite(game, (xStart + col) - GameTables.tileCoords[9][0] / 2, 
                                        (yStart + row) - GameTables.tileCoords[9][1] / 2, now));
                                    if (Main.stage != 10)
                                    {
                                        Main.playSound(6, 1);
                                    }
                                    // Returns the index of the first hit with a clear top/bottom
                                    // winner, so at most one such hit is resolved per call.
                                    return i;
                                }
                                if (yStart + row - y < GameTables.tileCoords[type][2] && 
                                    yStart + row - other.y > GameTables.tileCoords[other.type][2]) {
                                    onCollide(other, true, thisX - won, y - other.y, now);
                                    other.onCollide(this, false, won - thisX, other.y - y, now);
                                    game.addElement(new TimedSprite(game, (xStart + col) - GameTables.tileCoords[9][0] / 2, 
                                        (yStart + row) - GameTables.tileCoords[9][1] / 2, now));
                                    if (Main.stage != 10)
                                    {
                                        Main.playSound(5, 1);
                                    }
                                    return i;
                                }
                                // A touch with no clear winner pushes both apart but checking goes
                                // on, so a later pixel can still settle a winner.
                                onCollide(other, false, thisX - won, y - other.y, now);
                                other.onCollide(this, false, won - thisX, other.y - y, now);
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
        // The moved flag limits damage to once per update. hitCount above 1 soaks up hits before
        // the vehicle actually dies.
        if (!moved) {
            if (hitCount > 1) {
                hitCount--;
            } else {
                if (state == 1) {
                    return;
                }
                hitCount = 0;
                state = 1;
                stepInterval = type == 6 ? 15L : 30L;
                // Entering state 1, the dying state, restarts the animation at frame 0 of that
                // state's sequence.
                frameIndex = frameIndex = 0;
                frameCount = (byte) GameTables.spawnWeights[type][state].length;
                clock = clock = now;
                if (type >= 1 && type <= 5) {
                    int bonusOffset = 0;
                    // Drops one bonus per stageCounts entry. Offsets beyond case 4 keep the
                    // previous value.
                    for (int s = 0; s < GameTables.stageCounts[type]; s++) {
                        switch (s) {
                            case 0: // '\0'
                                bonusOffset = width;
                                break;

                            case 1: // '\001'
                                bonusOffset = 0;
                                break;

                            case 2: // '\002'
                                bonusOffset = width / 2;
                                break;

                            case 3: // '\003'
                                bonusOffset = width * 4 / 5;
                                break;

                            case 4: // '\004'
                                bonusOffset = (width * 2) / 5;
                                break;

                            default:
                                break;
                        }
                        game.addElement(new BonusSprite(game, x + bonusOffset, y + height / 2 + GameTables.frameOffsets[type][1], now));
                    }

                }
                if (type == 1) {
                    Main.playSound(3, 1);
                    GameScreen.startSceneThree();
                } else if (!game.hasLiveEnemy(now)) {
                    Main.playSound(4, 1);
                    GameScreen.startSceneTwo();
                }
                // counts is indexed from type 2, so types 2..5 map to slots 0..3, and it is never
                // lowered below zero.
                if (type >= 2 && type <= 5 && game.counts[type - 2] > 0) {
                    game.counts[type - 2]--;
                }
                if (type >= 2 && type <= 6) {
                    GameScreen.score += GameTables.pointValues[type];
                }
            }
            moved = true;
        }
    }

    void paintAt(Graphics g, int px, int py){
        // Draws only when part of the sprite lies on screen. The clip plus a shift of width times
        // the column index selects one frame from a strip image.
        if (image != null && x >= -width && x < GameScreen.screenW) {
            g.setClip(px, py, width, height);
            g.drawImage(image, 
                    px-width*GameTables.spawnWeights[type][state][frameIndex][0], py, 
                    Graphics.TOP|Graphics.LEFT);
        }

    }
    
    void paintTimer(Graphics g){
		if (type >= 2 && type <= 6 && blockedTime == 0L && !moved)
            return;
        g.setColor(type != 1 ? 0xff : 0xff0000);
        g.fillRect(x + 2, y + height - 1, timer, 2);  //hp line under sprites
        if (x > (GameScreen.screenW - width) && !aligned){
            g.fillRect((x + 2) - GameScreen.screenW, y + height - 1, timer, 2);
        }
    }
    
    void paint(Graphics g) {
        paintAt(g, x, y);
        // A non-aligned sprite straddling the right edge is drawn a second time at x - screenW to
        // show the wrap.
        if (x > (GameScreen.screenW - width) && !aligned){
            paintAt(g, x - GameScreen.screenW, y);
        }
    }

    boolean hasPixel(int px, int py) {
        // The mask is 1 bit per pixel, MSB first, rowBytes per row, and frames sit side by side.
        // Negative px or py values are not rejected here.
        if (mask == null || (width*GameTables.spawnWeights[type][state][frameIndex][0] + px) / 8 >= rowBytes || py >= mapHeight) {
            return false;
        }
        int offset = py * rowBytes + (width*GameTables.spawnWeights[type][state][frameIndex][0] + px) / 8;
        // Bit index 7 minus the column modulo 8. Column 10 falls in byte 1, and bit 7-2=5 gives a
        // mask of 0x20.
        byte bit = (byte) (1 << 7 - (width*GameTables.spawnWeights[type][state][frameIndex][0] + px) % 8);
        return (mask[offset] & bit) != 0;
    }

    void onCollide(Vehicle other, boolean heavy, int dx, int dy, long now) {
        // Only player-versus-enemy contact deals damage. A heavy hit kills, and a light hit adds
        // to hitCount.
        if (type == 1 && other.type >= 2 && other.type <= 6 || type >= 2 && type <= 6 && other.type == 1) {
            if (heavy) {
                die(now);
            }
            else {
                hitCount++;
            }
        }
        // Knock-back is applied at most once per update, until update clears collided.
        if (collided) {
            return;
        }
        collided = true;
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
        // A shiftY value of 4 means halted. Unless force is set, movement also waits while
        // blockedTime is set or after a move this tick.
        if (state == 1 || !(shiftY != 4 && blockedTime == 0L && !moved || force)) {
            return;
        } else {
            shiftY = 2;
            shiftYStep = GameTables.speedTable[type].length;
            // Backdates shiftYTime by the last speed entry so the first step fires on the next
            // update.
            shiftYTime = now - GameTables.speedTable[type][shiftYStep - 1];
            return;
        }
    }

    void moveLeft(long now, boolean force) {
        if (state == 1 || !(blockedTime == 0L && !moved || force)) {
            return;
        } else {
            shiftX = -2;
            shiftXStep = GameTables.speedTable[type].length;
            shiftXTime = now - GameTables.speedTable[type][shiftXStep - 1];
            state = 2;
            frameIndex = frameIndex = 0;
            frameCount = (byte) GameTables.spawnWeights[type][state].length;
            clock = clock = now;
            return;
        }
    }

    void moveRight(long now, boolean force) {
        if (state == 1 || !(blockedTime == 0L && !moved || force)) {
            return;
        } else {
            shiftX = 2;
            shiftXStep = GameTables.speedTable[type].length;
            shiftXTime = now - GameTables.speedTable[type][shiftXStep - 1];
            state = 3;
            frameIndex = frameIndex = 0;
            frameCount = (byte) GameTables.spawnWeights[type][state].length;
            clock = clock = now;
            return;
        }
    }

    void moveUp(long now, boolean force) {
        if (state == 1 || !(shiftY != 4 && blockedTime == 0L && !moved || force)) {
            return;
        } else {
            shiftY = -2;
            shiftYStep = GameTables.speedTable[type].length;
            shiftYTime = now - GameTables.speedTable[type][shiftYStep - 1];
            return;
        }
    }

    /**
     * Sets shiftY to 4, marking a halt that moveUp and moveDown ignore unless force is set.
     */
    void halt(long now) {
        if (state == 1) {
            return;
        } else {
            shiftY = 4;
            shiftYStep = GameTables.speedTable[type].length;
            shiftYTime = now - GameTables.speedTable[type][shiftYStep - 1];
            return;
        }
    }

}
