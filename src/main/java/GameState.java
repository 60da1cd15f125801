/**
 * The key last pressed on the canvas: its code, its game action and whether it is still to be
 * handled. GameCanvas reports presses and releases here, and Game.handleKeys reads them.
 */
public class GameState {

	static int keyCode = 0;
	static int keyAction = 0;
	static boolean pending = false;

	static void onKeyPressed(int code, GameCanvas canvas) {
		keyCode = code;
		pending = true;
		keyAction = canvas.getGameAction(code);
	}

	static void onKeyReleased() {
		keyCode = 0;
		keyAction = 0;
		pending = false;
	}

	static void resetState() {
		pending = false;
	}
}
