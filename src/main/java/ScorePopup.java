/*
 * Floating score number. The constructor adds points to Game.score and centres the digits. update
 * raises the number one pixel per stepDelay until it is 50 pixels up, and drawScore paints each
 * digit from one strip image through a clip.
 */
import java.util.Enumeration;

import javax.microedition.lcdui.Graphics;

class ScorePopup extends Sprite {
    int divisor;
    int value = 0;
    int xOffset = 0;
    int riseOffset = 0;

    public ScorePopup(GameWorld scene, int x, int y, long timestamp, int points) {
        super(scene, (byte) 9, x, y, timestamp, null, -1, -1, null);
        divisor = 1;
        image = Game.scoreLabelAltImage;
        value = points;
        Game.score += points;

        int divisorCount;
        // The divisor is the highest power of ten, up to 1000, that is at or below points. Example
        // for 250: divisor 100 and digits 2, 5, 0. Adjacent digits overlap by one pixel, hence the
        // minus one on each width.
        if (points > 999) {
            divisor = 1000;
            divisorCount = 4;
        } else if (points > 99) {
            divisor = 100;
            divisorCount = 3;
        } else if (points > 9) {
            divisor = 10;
            divisorCount = 2;
        } else {
            divisor = 1;
            divisorCount = 1;
        }

        int totalWidth = 0;
        int d = divisor;
        for (int i = 0; i < divisorCount; ++i) {
            int digit = (value / d) % 10;
            totalWidth += Layout.digitWidths[digit] - 1;
            d /= 10;
        }
        // (-totalWidth) >> 1 rounds down, so a width of 15 gives -8.
        xOffset = -totalWidth >> 1;
    }

    boolean update(long timestamp, int slot, Enumeration others) {
        if (lastStepTime == 0) {
            lastStepTime = timestamp;
        } else if (lastStepTime + stepDelay > timestamp) {
            return true;
        }
        lastStepTime += stepDelay;
        riseOffset--;
        if (riseOffset < -50) {
            return false;
        }
        return true;
    }

    void drawScore(Graphics g, int x, int y) {
        if (image == null || divisor <= 0) {
            return;
        }

        int w = 0;
        int d = divisor;
        // The clip shows one digit's width of the strip, which is shifted left by
        // digitOffsets[digit]. The do-while draws at least one digit.
        do {
            int digit = (value / d) % 10;
            Game.setClipRect(g, x + xOffset + w, y + riseOffset - Game.scrollPosition,
                    Layout.digitWidths[digit], 7);
            g.drawImage(image, x + xOffset + w - Layout.digitOffsets[digit],
                    y + riseOffset - Game.scrollPosition,
                    Graphics.TOP | Graphics.LEFT);
            w += Layout.digitWidths[digit] - 1;
        } while ((d /= 10) >= 1);
    }
}
