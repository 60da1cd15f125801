/*
 * Full-screen canvas that measures the screen on its first paint, fits the Layout tables to that
 * size and routes painting and keys by Main.state. Menu-type states go to HighScores and play
 * states go to Game. resetGame loads assets, initializes Game, ends the wait in Main.newGame and
 * then runs layoutScreen.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class GameCanvas extends Canvas {

	/**
	 * 500 marks the size as not yet measured. paint replaces both values with the real size on its
	 * first call.
	 */
	public static int screenWidth = 500;
	public static int screenHeight = 500;

	public GameCanvas() {
		setFullScreenMode(true);
	}

	void layoutScreen() {
		Layout.titleSlide[0] = (screenWidth - Game.titleBarImage.getWidth()) >> 1;
		// If both menu images cannot fit side by side with 4 pixels to spare, the left one sits 2
		// pixels from the left edge and the right one 2 pixels from the right edge. Otherwise they
		// meet at the centre.
		if (Game.menuLeftImage.getWidth() + Game.menuRightImage.getWidth() > screenWidth - 4) {
			Layout.dialogCoords[0] = 2;
			Layout.dialogCoords[4] = screenWidth - Game.menuRightImage.getWidth() - 2;
			Layout.dialogCoords[3] = screenWidth - 30;
		} else {
			int midX = screenWidth >> 1;
			Layout.dialogCoords[0] = midX - Game.menuLeftImage.getWidth();
			Layout.dialogCoords[4] = midX;
			Layout.dialogCoords[3] = (midX + Game.menuRightImage.getWidth()) - 30;
		}
		Layout.dialogCoords[1] = screenHeight + 50;
		Layout.dialogCoords[2] = screenHeight - Game.menuLeftImage.getHeight() - 2;
		Layout.hudPos[1] = screenHeight - 18;
		Glyphs.boxOffset = 1 + HighScores.titleBarImg.getHeight() * 3 / 7;
		Layout.scrollMargin = screenHeight / 5;
		// Level tables are built for a height of 220 and are shifted by screenHeight - 220 when
		// the first level is shorter than the screen. The last slot of level 4 keeps its y.
		// Example: a screenHeight of 320 turns a height of 200 into 300 and adds 100 to each
		// slot's y.
		if (Layout.levelHeights[0] < screenHeight) {
			for (int i = 0; i < 5; ++i) {
				Layout.levelHeights[i] = screenHeight + (Layout.levelHeights[i] - 220);
				for (int j = 0; j < Layout.slotPositions[i].length; ++j) {
					if (i == 4 && j == Layout.slotPositions[i].length - 1) {
						continue;
					}
					Layout.slotPositions[i][j][1] += screenHeight - 220;
				}
			}
			return;
		}
	}

	public void resetGame() {
		HighScores.loadAssets();
		Game.initGame();
		// Setting CUTSCENE here lets the wait in Main.newGame end.
		Main.nextState = Main.CUTSCENE;
		layoutScreen();
	}

	public void hideNotify() {
		if (Main.state == Main.CONFIRM) {
			Main.flow.leavePlay();
		}
	}

	protected void keyPressed(int keyCode) {
		GameState.onKeyPressed(keyCode, Main.canvas);
		// GameState sees every key first, and NONE, CUTSCENE and GAME_OVER then ignore it.
		if (Main.state == Main.NONE || Main.state == Main.CUTSCENE || Main.state == Main.GAME_OVER) {
			return;
		}
		if (Main.state == Main.MENU || Main.state == Main.HELP || Main.state == Main.RESULT
				|| Main.state == Main.SCORE || Main.state == Main.GAME_OVER || Main.state == Main.OPTIONS
				|| Main.state == Main.FADE_OUT) {
			HighScores.handleInput();
		} else {
			// Any other state, play included, marks a transition as pending.
			Game.transitionPending = true;
			if (Main.debugMode && keyCode == KEY_POUND) {
				Game.startPhase2();
			}
		}
	}

	protected void keyReleased(int keyCode) {
		if (Main.nextState != Main.ENDING) {
			GameState.onKeyReleased();
		}
		// lastMoveTime is cleared on every release, even when GameState is not told.
		Game.lastMoveTime = 0;
	}

	public void paint(Graphics g) {
		if (GameCanvas.screenWidth == 500) {
			g.setColor(0xFFFFFF);
			g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
			GameCanvas.screenWidth = this.getWidth();
			GameCanvas.screenHeight = this.getHeight();
		}
		if (Main.state == Main.INIT) {
			return;
		}
		if (Main.state == Main.TRANSITION || Main.state == Main.NONE || Main.state == Main.CUTSCENE
				|| Main.state == Main.GAME_OVER || Main.state == Main.MENU || Main.state == Main.RESULT
				|| Main.state == Main.FADE_OUT || Main.state == Main.INTRO || Main.state == Main.HELP
				|| Main.state == Main.SCORE || Main.state == Main.OPTIONS) {
			HighScores.paint(g);
		} else {
			Game.paint(g);
		}
	}

}
