/*
 * Holds two flags and a timestamp that Main.showResultScreen sets. Its three methods have empty
 * bodies.
 */
import javax.microedition.lcdui.Graphics;

public class Helpers {
    public static final boolean enabled = false;
    public static boolean disabled = false;
    static long timestamp = 0;

    public static final void draw(Graphics g, GameCanvas canvas) {
    }

    public static void update() {
    }

    public static final void reset() {
    }
}
