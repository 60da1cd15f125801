/*
 * Each test drives the emulated game through Host and freezes the loop wherever it changes world
 * fields itself, then pages the dialogs to see where the level end leads. Deaths are forced by
 * setting hitPoints to 1 and calling die(), so the level-end or game-over path runs at once. Saved
 * progress and high scores are checked after reading the record store back.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** The jobs at a level's end: winning it, losing, name entry and continuing a saved game. */
public class LevelEndTest extends OnTheMenu {

	/** Shoots down every enemy left in the last stage of the given level. */
	static void clearLastStage(int level) throws InterruptedException {
		// Frozen first, so the loop does not update the world while its level and stage are
		// rewritten.
		Host.freeze();
		Main.flow.levelIndex = (byte) level;
		Game.gameObjects.stage = Layout.stageSprites[level - 1].length - 1;
		for (Enemy e : Host.enemies()) {
			e.hitPoints = 1;
			e.die(System.currentTimeMillis());
		}
	}

	@Test
	public void aWonLevelLeadsToTheNextAndIsSavedAndLevelFiveEndsTheGame() throws Exception {
		Host.newGame();
		clearLastStage(1);
		assertEquals(Main.ENDING, Main.state);
		// The won-level ending leaves stageIndex at 2, and the lost game below expects 3.
		assertEquals(2, Game.stageIndex);
		Host.pageOnce();
		assertTrue(Host.waitUntil(() -> Main.flow.levelIndex == 2 && Game.stageIndex == 0, 3000));
		assertEquals(Main.PLAYING, Main.state);
		assertEquals(Layout.backgroundCounts[1], Game.backgroundCount);
		int score = Game.score;
		assertTrue(score > 0);
		// Cleared before loading, so the checks prove the values were read back from the store
		// rather than left in memory.
		HighScores.savedLevel = -1;
		HighScores.loadRecords();
		assertEquals(2, HighScores.savedLevel);
		assertEquals(score, HighScores.savedScore);

		Host.pageToPlay();
		clearLastStage(5);
		Host.pageOnce();
		assertTrue(Host.waitUntil(() -> Main.state != Main.ENDING, 3000));
		assertEquals(Main.RESULT, Main.nextState);
		assertEquals(Main.FADE_OUT, Main.state);
		assertFalse(Main.resumeFlag);
	}

	@Test
	public void aLostGameLeadsToNameEntryWhenTheScoreRanksElseToTheMenu() throws Exception {
		// A zero score is expected to skip name entry and return to MENU, while 500 should reach
		// FADE_OUT for name entry.
		for (int score : new int[] {0, 500}) {
			Host.newGame();
			Host.freeze();
			Game.score = score;
			Game.player.hitPoints = 1;
			Game.player.die(System.currentTimeMillis());
			assertEquals(Main.ENDING, Main.state);
			assertEquals(3, Game.stageIndex);
			Host.pageOnce();
			assertTrue(Host.waitUntil(() -> Main.state != Main.ENDING, 3000));
			assertEquals(Main.RESULT, Main.nextState);
			assertEquals(score > 0 ? Main.FADE_OUT : Main.MENU, Main.state);
			assertFalse(Main.resumeFlag);
			Host.toMenu();
		}
	}

	@Test
	public void nameEntryStoresTheNameAndScore() throws Exception {
		Game.score = 1234;
		Main.flow.endGame();
		assertEquals(Main.FADE_OUT, Main.state);
		Host.key(Host.DOWN);   // B
		Host.key(Host.RIGHT);
		Host.key(Host.UP);     // space
		Host.key(Host.UP);     // wraps to the last letter
		for (int i = 0; i < 3; i++) {
			Host.key(Host.FIRE);
		}
		assertEquals(Main.FADE_OUT, Main.state);
		// a confirm on the fifth letter stores the name
		Host.key(Host.FIRE);
		assertEquals(Main.RESULT, Main.state);
		byte[] name = {'B', Glyphs.charSet[43], 'A', 'A', 'A'};
		int rank = 0;
		// Finds the table row that now holds 1234, since the stored records sit at indices derived
		// from this rank.
		while (HighScores.scoreValues[rank] != 1234) {
			rank++;
		}
		assertEquals(new String(name), new String(HighScores.scoreNames[rank]));
		RecordStore store = RecordStore.openRecordStore("hs", false);
		assertEquals(new String(name), new String(store.getRecord(rank * 2 + 3)));
		byte[] value = store.getRecord(rank * 2 + 4);
		// The score is two big-endian bytes: 1234 is stored as 4 and 210, and 4 << 8 | 210 gives
		// 1234 back.
		assertEquals(1234, (value[0] & 0xff) << 8 | value[1] & 0xff);
		store.closeRecordStore();
	}

	@Test
	public void continueAfterARestartStartsTheSavedLevelWithItsScore() throws Exception {
		Game.score = 777;
		HighScores.saveRecords((byte) 3);
		// the sound toggled twice on the menu: each toggle saves the progress record again
		Host.select(3);
		Host.select(3);
		// a new start: nothing in memory, the records read back
		Main.resumeFlag = false;
		HighScores.savedLevel = -1;
		Game.score = 0;
		HighScores.loadRecords();
		// Row 0 is expected to continue from the saved level 3 and score 777, loading that level's
		// backgrounds.
		Host.select(0);
		assertTrue(Host.waitUntil(() -> Main.state == Main.PLAYING, 3000));
		assertEquals(3, Main.flow.levelIndex);
		assertEquals(777, Game.score);
		assertEquals(Layout.backgroundCounts[2], Game.backgroundCount);
	}
}
