import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;

/**
 * Test helper: starts MicroEmulator's headless device with the MIDlet Main once per JVM (each test
 * class runs in a JVM of its own), presses keys on the canvas as a player does, and can hold the
 * loop still so that tests step the world themselves with Main.flow.update.
 */
public class Host {

	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT = -6;

	static boolean booted = false;
	/** The states Main.state passed through while the program started. */
	static final List<Byte> startStates = new ArrayList<Byte>();

	static synchronized void boot() throws InterruptedException {
		if (!booted) {
			booted = true;
			// In the windowed host the first paint reads the canvas size before the loader lays
			// out the screen; the headless host may paint later, so the size is set here as that
			// first paint would set it (the default device's full-screen canvas).
			GameCanvas.screenWidth = 176;
			GameCanvas.screenHeight = 220;
			Headless.main(new String[] {"--appclassloader", "system", "Main"});
			long end = System.currentTimeMillis() + 20000;
			while (Main.state != Main.MENU && System.currentTimeMillis() < end) {
				if (startStates.isEmpty() || startStates.get(startStates.size() - 1) != Main.state) {
					startStates.add(Main.state);
				}
				Thread.sleep(5);
			}
			startStates.add(Main.state);
		}
		toMenu();
	}

	static boolean waitUntil(BooleanSupplier condition, long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				return false;
			}
			Thread.sleep(5);
		}
		return true;
	}

	/** A short press, as on a menu. */
	static void key(int code) {
		Main.canvas.keyPressed(code);
		Main.canvas.keyReleased(code);
	}

	/** A press held over several frames of the loop, as in play. */
	static void hold(int code, long millis) throws InterruptedException {
		Main.canvas.keyPressed(code);
		Thread.sleep(millis);
		Main.canvas.keyReleased(code);
	}

	/** Moves the menu cursor to a row with Up or Down and selects it with Return. */
	static void select(int row) {
		for (int i = 0; i < 8 && HighScores.selectedRow != row; i++) {
			key(HighScores.selectedRow > row ? UP : DOWN);
		}
		key(FIRE);
	}

	/** Menu row 1, then the level's dialogs until play. */
	static void newGame() throws InterruptedException {
		select(1);
		pageToPlay();
	}

	/** Pages through the dialogs, one key per shown line, until play begins. */
	static void pageToPlay() throws InterruptedException {
		long end = System.currentTimeMillis() + 15000;
		while (!(Main.state == Main.CONFIRM && Main.nextState == Main.MENU) && System.currentTimeMillis() < end) {
			pageOnce();
		}
	}

	static void pageOnce() throws InterruptedException {
		waitUntil(() -> Main.nextState == Main.ENDING && (Main.state == Main.ENDING || Main.state == Main.PLAYING)
				|| Main.state == Main.CONFIRM, 3000);
		if (Main.nextState == Main.ENDING) {
			key(FIRE);
			waitUntil(() -> !Game.transitionPending, 1000);
		}
	}

	/** Holds the loop still: in state INIT it neither updates nor paints. */
	static void freeze() throws InterruptedException {
		Main.state = Main.INIT;
		Thread.sleep(100);
	}

	static void thaw() {
		if (Main.state == Main.INIT) {
			Main.state = Main.CONFIRM;
		}
	}

	/** One update of the world, as the loop makes it in play. */
	static void step(long time) {
		Main.flow.update(time);
	}

	/** The enemies of the world that are not dying, in the world's order. */
	static List<Enemy> enemies() {
		List<Enemy> list = new ArrayList<Enemy>();
		for (Object o : Game.gameObjects.toArray()) {
			Sprite s = (Sprite) o;
			if (s.type >= 2 && s.type <= 6 && s.phase != 1) {
				list.add((Enemy) s);
			}
		}
		return list;
	}

	static int count(Class<?> kind) {
		int n = 0;
		for (Object o : Game.gameObjects.toArray()) {
			n += kind.isInstance(o) ? 1 : 0;
		}
		return n;
	}

	/**
	 * Paints the menu screens into an image of the canvas's size and counts the pixels of row y
	 * that show the font (the placeholder font image is one plain colour).
	 */
	static int fontPixels(int y) {
		Image font = Main.loadImage("f");
		int[] colour = new int[1];
		font.getRGB(colour, 0, 1, 0, 0, 1, 1);
		Image screen = Image.createImage(GameCanvas.screenWidth, GameCanvas.screenHeight);
		HighScores.paint(screen.getGraphics());
		int[] row = new int[GameCanvas.screenWidth];
		screen.getRGB(row, 0, row.length, 0, y, row.length, 1);
		int n = 0;
		for (int pixel : row) {
			n += pixel == colour[0] ? 1 : 0;
		}
		return n;
	}

	/** Back to the main menu the way a player gets there. */
	static void toMenu() throws InterruptedException {
		thaw();
		for (int i = 0; i < 100 && Main.state != Main.MENU; i++) {
			switch (Main.state) {
			case Main.CONFIRM:
				hold(SOFT, 100);
				break;
			case Main.PLAYING:
			case Main.ENDING:
				pageOnce();
				break;
			case Main.FADE_OUT:
			case Main.RESULT:
			case Main.HELP:
			case Main.SCORE:
			case Main.OPTIONS:
				key(SOFT);
				break;
			default:
				Thread.sleep(50);
			}
		}
	}
}
