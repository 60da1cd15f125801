/*
 * MIDlet entry point and main loop. The constructor creates the canvas and starts a LoaderThread.
 * startApp shows the canvas and starts one thread running run, which loops in roughly 30 ms
 * frames. Each frame first honours the needsReload flag, then branches on the static state. Timed
 * screens advance after 1500 or 1000 ms, menu-type states animate HighScores, and play states call
 * flow.update. GameCanvas and GameFlow read and write the static state, nextState and resumeFlag
 * to move between screens.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class Main extends MIDlet implements Runnable {

	static final byte IDLE = 0;
	static final byte CUTSCENE = 1;
	static final byte MENU = 2;
	static final byte RESULT = 3;
	static final byte FADE_OUT = 4;
	static final byte INTRO = 5;
	static final byte HELP = 6;
	static final byte SCORE = 7;
	static final byte GAME_OVER = 8;
	static final byte PLAYING = 10;
	static final byte ENDING = 11;
	static final byte SETTINGS = 12;
	static final byte OPTIONS = 13;
	static final byte TRANSITION = -2;

	/**
	 * These constants share values with the group above: INIT equals IDLE, LOADING equals MENU,
	 * LEVEL_START equals RESULT, STATE_BOSS equals PLAYING and CONFIRM equals SETTINGS. A test on
	 * one name also matches the other.
	 */
	static final byte INIT = 0;
	static final byte LOADING = 2;
	static final byte LEVEL_START = 3;
	static final byte STATE_BOSS = 10;
	static final byte CONFIRM = 12;
	static final byte NONE = -1;
	public static byte state = INIT;

	public static GameCanvas canvas;
	public static Main instance;

	public static Thread gameThread = null;
	public static boolean stopRequested = false;
	public long stateStartTime = 0;
	public long lastFrameMillis = 0;
	public static long currentTime = System.currentTimeMillis();
	public static boolean needsReload = false;
	public static GameFlow flow = null;
	public static GameControl sound = null;
	public static boolean resumeFlag = false;

	// Enables the '#' key shortcut during play.
	public static boolean debugMode = false;

	static byte nextState = INIT;
	long frameStart;
	public boolean started = false;

	/**
	 * Any exception from the stop is discarded, so it never reaches the loop in run().
	 */
	public static final void stopSound() {
		try {
			sound.stopCurrent();
		} catch (Exception e) {
		}
	}

	/**
	 * Exceptions from play are discarded, as in stopSound.
	 */
	public static final void playSound(int slot, int loops) {
		try {
			sound.play(slot, loops);
		} catch (Exception e) {
		}
	}

	public Main() {
		nextState = IDLE;
		instance = this;
		state = INIT;
		canvas = new GameCanvas();
		new LoaderThread().start();
	}

	/**
	 * Returns null when the image cannot be created, so callers get no exception and must handle
	 * null.
	 */
	static final Image loadImage(String name) {
		try {
			return Image.createImage("/img/" + name + ".png");
		} catch (Exception e) {
			System.err.println("Can't open file " + name);
			System.err.flush();
			return null;
		}
	}

	/**
	 * resetGame runs first because it sets nextState to CUTSCENE and lays out the screen. started
	 * lets the CUTSCENE branch of run move on.
	 */
	public void initGame() {
		canvas.resetGame();
		flow = new GameFlow(this);
		sound = new GameControl();
		playSound(GameControl.SOUND_MENU, -1);
		started = true;
	}

	/**
	 * Setting nextState to MENU first lets the spin in newGame exit at once. Example: with no
	 * resume and savedLevel 3, level 3 and the saved score are restored, and the reload happens on
	 * the next loop frame.
	 */
	public static void continueGame() {
		nextState = MENU;
		state = CONFIRM;
		if (resumeFlag) {
			flow.resumeTimers();
			Game.phaseStartTime = 0;
		} else if (HighScores.savedLevel >= 1 && HighScores.savedLevel <= 5) {
			flow.levelIndex = HighScores.savedLevel;
			Game.score = HighScores.savedScore;
			needsReload = true;
		} else {
			newGame();
			return;
		}
		canvas.repaint();
	}

	void exitGame() {
		stopRequested = true;
		gameThread = null;
		destroyApp(false);
		notifyDestroyed();
	}

	public static void showMenu() {
		if (GameControl.enabled && !sound.isPlaying()) {
			playSound(GameControl.SOUND_MENU, -1);
		}
		state = MENU;
		canvas.repaint();
	}

	/**
	 * Spins on the calling thread and returns only once nextState is CUTSCENE, RESULT or MENU
	 * (set by continueGame on this thread).
	 */
	public static void newGame() {
		while (nextState != CUTSCENE && nextState != RESULT && nextState != MENU)
			;
		flow.levelIndex = 1;
		Game.score = 0;
		needsReload = true;
		canvas.repaint();
	}

	void startNameEntry() {
		state = FADE_OUT;
		HighScores.cursorPos = 0;
		HighScores.currentScore = Game.score;
		HighScores.letterIndices[0] = 1;
		HighScores.cursorLetter = 1;
		for (int i = 1; i < 5; i++) {
			HighScores.letterIndices[i] = 0;
		}
		canvas.repaint();
	}

	void showResultScreen() {
		state = GAME_OVER;
		Helpers.timestamp = System.currentTimeMillis();
		canvas.repaint();
	}

	public void run() {
		while (!stopRequested) {
			currentTime = System.currentTimeMillis();
			// The reload runs on the loop thread. A flag set by continueGame or newGame takes
			// effect on the next frame.
			if (needsReload) {
				stopSound();
				Game.loadLevel();
				Game.resetPlayer();
				Game.startPhase0();
				needsReload = false;
				playSound(GameControl.SOUND_MENU, 1);
			}
			if (state == TRANSITION || state == NONE) {
				// The first frame of a timed screen records the start time and forces a repaint
				// that is serviced at once. After 1500 ms, TRANSITION moves to IDLE and NONE moves
				// to CUTSCENE, and the title image is released.
				if (stateStartTime == 0) {
					stateStartTime = System.currentTimeMillis();
					canvas.repaint();
					canvas.serviceRepaints();
				}
				Thread.yield();
				if (System.currentTimeMillis() - stateStartTime > 1500L) {
					stateStartTime = 0;
					state = state == TRANSITION ? IDLE : CUTSCENE;
					HighScores.titleImage = null;
					System.gc();
				}
			} else if (state == CUTSCENE) {
				if (stateStartTime == 0) {
					stateStartTime = System.currentTimeMillis();
					canvas.repaint();
					canvas.serviceRepaints();
				}
				Thread.yield();
				// The cutscene waits at least 1000 ms and also until initGame has set started.
				if (System.currentTimeMillis() - stateStartTime > 1000L && started) {
					HighScores.splashImage = null;
					System.gc();
					stateStartTime = 0;
					state = MENU;
					flow.startLevel();
					canvas.repaint();
					canvas.serviceRepaints();
				}
			} else if (state >= MENU && state <= GAME_OVER || state == OPTIONS) {
				HighScores.updateAnimations(currentTime);
				canvas.repaint();
				canvas.serviceRepaints();
			} else if (state == CONFIRM || state == ENDING || state == PLAYING) {
				// Exceptions from a frame update are discarded, so the loop keeps running.
				// Repainting happens only while the canvas is shown.
				try {
					flow.update(currentTime);
				} catch (Exception e) {
				}
				if (canvas.isShown()) {
					canvas.repaint();
					canvas.serviceRepaints();
				}
			}
			// Frames aim at 30 ms, and lastFrameMillis is taken after the sleep, so the whole loop
			// body counts. Example: a 12 ms body sleeps 18 ms, and a 40 ms body does not sleep.
			long sleepMillis = 30L - (System.currentTimeMillis() - lastFrameMillis);
			if (sleepMillis > 0) {
				try {
					Thread.sleep(sleepMillis);
				} catch (InterruptedException e) {
				}
			}
			lastFrameMillis = System.currentTimeMillis();
		}
	}

	protected void startApp() {
		Display.getDisplay(instance).setCurrent(canvas);
		// A thread starts only when none exists, and exitGame clears it. Resuming after a pause
		// therefore keeps the loop that is already running.
		if (gameThread == null) {
			stopRequested = false;
			gameThread = new Thread(this);
			currentTime = System.currentTimeMillis();
			lastFrameMillis = System.currentTimeMillis();
			gameThread.start();
		}
	}

	protected void pauseApp() {
		// Through hideNotify, pausing leaves play only in the CONFIRM state.
		canvas.hideNotify();
	}

	protected void destroyApp(boolean unconditional) {
		Display.getDisplay(this).setCurrent(null);
		state = INIT;
	}

}
