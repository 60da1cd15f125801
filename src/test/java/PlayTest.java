/*
 * Plays the game from the menu using held keys, waits and manual frames, and asserts on the shared
 * fields of Main, Game, GameWorld and the player. Between Host.freeze and Host.thaw, the test
 * advances time itself in 30 ms steps with Host.step. Every freeze is paired with a thaw before
 * the base class returns to the menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

/** The jobs of play: a new game, moving, the enemies' entry, combat, leaving and continuing, debug. */
public class PlayTest extends OnTheMenu {

	@Test
	public void newGameOpensLevelOneDialogAndPagingStartsPlay() throws Exception {
		// Row 1 starts a new game. The wait of up to 3000 ms allows PLAYING and stage 0 to be
		// reached asynchronously.
		Host.select(1);
		assertTrue(Host.waitUntil(() -> Main.state == Main.PLAYING && Game.stageIndex == 0, 3000));
		assertEquals(1, Main.flow.levelIndex);
		assertEquals(0, Game.score);
		// One page moves stageIndex from 0 to 1. Paging on to play ends in CONFIRM, with MENU as
		// the next state.
		Host.pageOnce();
		assertTrue(Host.waitUntil(() -> Game.stageIndex == 1, 3000));
		Host.pageToPlay();
		assertEquals(Main.CONFIRM, Main.state);
		assertEquals(Main.MENU, Main.nextState);
		// continue with nothing to continue starts a new game too
		Host.toMenu();
		// With no resume flag and no saved level, continueGame must start a new game. It runs on a
		// daemon thread so that a call that never returns cannot hang the test, and the score of
		// 50 must be reset to 0.
		Main.resumeFlag = false;
		HighScores.savedLevel = -1;
		Game.score = 50;
		Thread press = new Thread(Main::continueGame);
		press.setDaemon(true);
		press.start();
		press.join(3000);
		assertFalse(press.isAlive());
		assertTrue(Host.waitUntil(() -> Main.state == Main.PLAYING && Game.stageIndex == 0, 3000));
		assertEquals(0, Game.score);
	}

	@Test
	public void arrowsAndDiagonalsMoveThePlayerAndTheCameraFollows() throws Exception {
		Host.newGame();
		Enemy p = Game.player;
		// key, then the expected signs of the x and y change
		int[][] moves = {{Host.RIGHT, 1, 0}, {Host.LEFT, -1, 0}, {'3', 1, -1}, {'1', -1, -1}, {'9', 1, 1}, {'7', -1, 1},
				{Host.UP, 0, -1}};
		// Each key is held for 300 ms. Multiplying the sign of the change by the absolute expected
		// value makes a zero expectation always pass, so that axis goes unchecked: '3' must move
		// right with y falling, while UP checks only y.
		for (int[] move : moves) {
			int x = p.posX, y = p.posY;
			Host.hold(move[0], 300);
			assertEquals("x after key " + move[0], move[1], Integer.signum(p.posX - x) * Math.abs(move[1]));
			assertEquals("y after key " + move[0], move[2], Integer.signum(p.posY - y) * Math.abs(move[2]));
		}
		// the camera keeps the player scrollMargin inside the view, above and below
		Host.freeze();
		// The camera sits at groundLevel - 1 with the player 5 px inside the top margin. One step
		// must pull scrollPosition to posY - scrollMargin; for example, a margin of 20 with posY
		// 15 below the camera gives scrollPosition = posY - 20.
		long t = System.currentTimeMillis();
		Game.scrollPosition = Game.groundLevel - 1;
		p.posY = Game.scrollPosition + Layout.scrollMargin - 5;
		Host.step(t += 30);
		assertEquals(p.posY - Layout.scrollMargin, Game.scrollPosition);
		// The player's bottom is placed 5 px into the lower margin, so the camera must move down
		// until that bottom sits scrollMargin above the screen's lower edge.
		Game.scrollPosition = 0;
		p.posY = GameCanvas.screenHeight - p.height - Layout.scrollMargin + 5;
		Host.step(t += 30);
		assertEquals(p.posY + p.height - GameCanvas.screenHeight + Layout.scrollMargin, Game.scrollPosition);
		Host.thaw();
	}

	@Test
	public void enemiesEnterOneAfterAnotherAndAClearedStageStartsTheNext() throws Exception {
		Host.newGame();
		Host.freeze();
		// At the start, only the first enemy of level 1's first stage is present, and it is still
		// entering. Stepping up to 1000 frames until a second enemy appears shows that the first
		// one finishes entering before the next arrives.
		byte[][] stages = Layout.stageSprites[0];
		List<Enemy> enemies = Host.enemies();
		assertEquals(1, enemies.size());
		assertEquals(stages[0][0], enemies.get(0).type);
		assertTrue(enemies.get(0).entering);
		long t = System.currentTimeMillis();
		for (int i = 0; i < 1000 && Host.enemies().size() < 2; i++) {
			Host.step(t += 30);
		}
		enemies = Host.enemies();
		assertFalse(enemies.get(0).entering);
		assertEquals(stages[0][1], enemies.get(1).type);
		assertTrue(enemies.get(1).entering);
		// With one hit point, a single die call is fatal. Once every enemy is dead, stage becomes
		// 1, and only that stage's first enemy exists.
		for (Enemy e : enemies) {
			e.hitPoints = 1;
			e.die(t);
		}
		assertEquals(1, Game.gameObjects.stage);
		enemies = Host.enemies();
		assertEquals(1, enemies.size());
		assertEquals(stages[1][0], enemies.get(0).type);
		Host.thaw();
	}

	@Test
	public void landingOnAnEnemyCostsItsHitPointsAndKillsIt() throws Exception {
		Host.newGame();
		Host.freeze();
		Enemy p = Game.player;
		Enemy e = Host.enemies().get(0);
		// an enemy with two hit points left, just below the player
		e.hitPoints = 2;
		// typeCounts is indexed by type minus 2.
		int hudCount = Game.gameObjects.typeCounts[e.type - 2];
		int score = Game.score;
		long t = System.currentTimeMillis();
		// An enemy 25 px below the player loses one hit point per landing. The first landing
		// leaves 1 hit point and one ExpiringSprite with no TimerSprite.
		e.posX = p.posX;
		e.posY = p.posY + 25;
		Host.step(t += 30);
		assertEquals(1, e.hitPoints);
		assertEquals(1, Host.count(ExpiringSprite.class));
		assertEquals(0, Host.count(TimerSprite.class));
		e.posX = p.posX;
		e.posY = p.posY + 25;
		Host.step(t += 30);
		// The second landing kills the enemy: it reaches phase 1, adds bonusCounts TimerSprites
		// and one ScorePopup, adds pointValues to the score, and lowers its HUD count by one.
		assertEquals(1, e.phase);
		assertEquals(Layout.bonusCounts[e.type], Host.count(TimerSprite.class));
		assertEquals(1, Host.count(ScorePopup.class));
		assertEquals(score + Layout.pointValues[e.type], Game.score);
		assertEquals(hudCount - 1, Game.gameObjects.typeCounts[e.type - 2]);
		// an enemy landing on the player
		Enemy other = Host.enemies().get(0);
		// An enemy 25 px above the player costs the player one hit point and stays at phase 0.
		int hp = p.hitPoints;
		other.posX = p.posX;
		other.posY = p.posY - 25;
		Host.step(t += 30);
		assertEquals(hp - 1, p.hitPoints);
		assertEquals(0, other.phase);
		Host.thaw();
	}

	@Test
	public void aSoftKeyOrHidingLeavesPlayAndContinueResumesIt() throws Exception {
		Host.newGame();
		Enemy p = Game.player;
		GameWorld world = Game.gameObjects;
		// The soft key leaves play for the menu with resumeFlag set. After 2 s, row 0 resumes
		// through CONFIRM with the same player, world, level and x, and y within 1 px.
		Host.hold(Host.SOFT, 100);
		assertEquals(Main.MENU, Main.state);
		assertTrue(Main.resumeFlag);
		int x = p.posX, y = p.posY;
		Thread.sleep(2000);
		Host.select(0);
		assertEquals(Main.CONFIRM, Main.state);
		assertSame(p, Game.player);
		assertSame(world, Game.gameObjects);
		assertEquals(1, Main.flow.levelIndex);
		assertEquals(x, p.posX);
		assertTrue(Math.abs(p.posY - y) <= 1);
		// the time spent on the menu does not count: the player falls at its usual pace
		Host.freeze();
		// Twenty steps of 30 ms, 600 ms of play in all, may move the player at most 8 px.
		long t = System.currentTimeMillis();
		for (int i = 0; i < 20; i++) {
			Host.step(t += 30);
		}
		assertTrue(p.posY - y <= 8);
		Host.thaw();
		// Hiding the canvas leaves play just as the soft key does.
		Main.canvas.hideNotify();
		assertEquals(Main.MENU, Main.state);
		assertTrue(Main.resumeFlag);
	}

	@Test
	public void theSecretCodeTogglesDebugModeAndPoundEndsTheLevel() throws Exception {
		// The six keys turn debug mode on and open OPTIONS with its message.
		int[] code = {'6', '7', '3', '8', '9', '4'};
		for (int c : code) {
			Host.key(c);
		}
		assertTrue(Main.debugMode);
		assertEquals(Main.OPTIONS, Main.state);
		// the debug-on message has a second line, the debug-off one has not
		assertTrue(Host.fontPixels(Layout.bounds[1] + 8) > 0);
		Host.key(Host.FIRE);
		assertEquals(Main.MENU, Main.state);
		Host.newGame();
		// With debug on, '#' ends the level, reaching ENDING at stageIndex 2.
		Host.key('#');
		assertEquals(Main.ENDING, Main.state);
		assertEquals(2, Game.stageIndex);
		Host.toMenu();
		for (int c : code) {
			Host.key(c);
		}
		assertFalse(Main.debugMode);
		assertEquals(0, Host.fontPixels(Layout.bounds[1] + 8));
		Host.key(Host.FIRE);
		Host.newGame();
		// After the same code turns debug off, '#' only leads to CONFIRM.
		Host.key('#');
		assertEquals(Main.CONFIRM, Main.state);
	}
}
