/**
 * Runs per-level flow for Main. Ending or leaving play pauses the sprite timers and opens the menu
 * or name entry. advanceLevel steps levelIndex through levels 1 to 5. While play runs, each frame
 * updates keys, markers, sprites and scroll.
 */
public class GameFlow {

	static byte levelIndex = 1;
	Main game = null;
	long startTime = 0;
	long lastUpdate = 0;
	long pendingTime = 0;

	public GameFlow(Main game) {
		this.game = game;
	}

	public void endGame() {
		pauseTimers();
		game.nextState = Main.RESULT;
		game.resumeFlag = false;
		if (HighScores.selectedRow == 0) {
			HighScores.selectedRow = 1;
		}
		// A score that places in the table leads to name entry. Otherwise the menu opens directly.
		if (HighScores.hasLowerScore(Game.score)) {
			game.startNameEntry();
		} else {
			game.showMenu();
		}
	}

	public void leavePlay() {
		pauseTimers();
		game.nextState = Main.RESULT;
		game.resumeFlag = true;
		game.sound.stopCurrent();
		game.showMenu();
	}

	public void startLevel() {
		resetTimers();
	}

	/**
	 * The new index is saved before the range check, and reaching 6 ends the game and returns
	 * false.
	 */
	public boolean advanceLevel() {
		game.stopSound();
		++levelIndex;
		HighScores.saveRecords(levelIndex);
		if (levelIndex > 5) {
			endGame();
			return false;
		}
		pauseTimers();
		Game.loadLevel();
		Game.resetPlayer();
		game.playSound(GameControl.SOUND_MENU, 1);
		return true;
	}

	public void update(long timestamp) {
		if (game.nextState != Main.MENU && game.state != Main.ENDING) {
			return;
		}
		// STATE_BOSS has the same value, 10, as Main.PLAYING, so key handling is skipped in both.
		if (game.state != Main.ENDING && game.state != Main.STATE_BOSS) {
			Game.handleKeys(timestamp);
		}
		Game.updateMarkers(timestamp);
		Game.gameObjects.updateSprites(timestamp);
		Game.clampScroll();
		lastUpdate = timestamp;
		if (startTime == 0) {
			startTime = timestamp;
			return;
		}
	}

	public void resumeTimers() {
		Game.gameObjects.tickSprites();
	}

	public void pauseTimers() {
		Game.gameObjects.markTime();
	}

	public void resetTimers() {
		Game.gameObjects.markTime();
	}

}
