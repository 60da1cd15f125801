/*
 * Drives the main menu with Host key presses and row selections, then checks the Main and
 * HighScores fields those presses change. The tests cover how the cursor wraps, how the score
 * table is stored and scrolled, how the sound setting persists, and how the help and about texts
 * scroll. forgetTheSave clears the resume flag and the saved level so that a save made in one test
 * cannot make row 0 reachable in the next.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

/** The jobs of the main menu: moving the cursor, the table, sound, help and about. */
public class MenuTest extends OnTheMenu {

	/** Runs before the base class's way back to the menu. */
	@After
	public void forgetTheSave() {
		Main.resumeFlag = false;
		HighScores.savedLevel = -1;
	}

	@Test
	public void upAndDownMoveTheRowAndSkipContinueWithNothingToContinue() throws Exception {
		// With no saved game, up from row 1 wraps to row 6 and down from row 6 lands on row 1, so
		// the cursor cycles through rows 1 to 6.
		HighScores.selectedRow = 1;
		Host.key(Host.UP);
		assertEquals(6, HighScores.selectedRow);
		Host.key(Host.DOWN);
		assertEquals(1, HighScores.selectedRow);
		Host.key(Host.DOWN);
		assertEquals(2, HighScores.selectedRow);
		// a saved game makes row 0 reachable
		HighScores.savedLevel = 2;
		// Two presses of up from row 2 now go to row 1 and then row 0; up from row 0 wraps to row
		// 6, and down from row 6 returns to row 0.
		Host.key(Host.UP);
		Host.key(Host.UP);
		assertEquals(0, HighScores.selectedRow);
		Host.key(Host.UP);
		assertEquals(6, HighScores.selectedRow);
		Host.key(Host.DOWN);
		assertEquals(0, HighScores.selectedRow);
	}

	@Test
	public void theTableShowsStoredEntriesScrollsAndReturns() throws Exception {
		// The entry is saved, overwritten in memory, and then reloaded, so the asserts check the
		// stored record rather than the arrays.
		byte[] name = "ACE  ".getBytes();
		HighScores.scoreNames[0] = name;
		HighScores.scoreValues[0] = 300;
		HighScores.saveRecords((byte) -1);
		HighScores.scoreNames[0] = HighScores.subtitleText;
		HighScores.scoreValues[0] = 0;
		HighScores.loadRecords();
		assertArrayEquals(name, HighScores.scoreNames[0]);
		assertEquals(300, HighScores.scoreValues[0]);

		// Row 2 opens the table in the RESULT state, and firstRow is a pixel row just below the
		// top bound where the first entry should appear.
		Host.select(2);
		assertEquals(Main.RESULT, Main.state);
		int firstRow = Layout.bounds[1] + 14 + 2;
		assertTrue(Host.fontPixels(firstRow) > 0);
		assertTrue(HighScores.drawnCount < 10);
		// At the top, up keeps scoreIndex at 0. Ten presses of down, each followed by a draw,
		// bring drawnCount to 10, and one more down leaves scoreIndex where it was.
		Host.key(Host.UP);
		assertEquals(0, HighScores.scoreIndex);
		for (int i = 0; i < 10; i++) {
			Host.key(Host.DOWN);
			Host.fontPixels(firstRow);
		}
		assertEquals(10, HighScores.drawnCount);
		int last = HighScores.scoreIndex;
		assertTrue(last > 0);
		Host.key(Host.DOWN);
		assertEquals(last, HighScores.scoreIndex);
		// FIRE leaves the table for the menu.
		Host.key(Host.FIRE);
		assertEquals(Main.MENU, Main.state);
	}

	@Test
	public void soundTogglesAndSurvivesAReloadOfTheRecords() throws Exception {
		// The loop switches sound from its current value to the opposite and back. Each time, the
		// in-memory flag is set to the wrong value, and loadRecords has to restore the value the
		// selection chose.
		boolean before = GameControl.enabled;
		for (boolean expected : new boolean[] {!before, before}) {
			Host.select(3);
			assertEquals(expected, GameControl.enabled);
			GameControl.enabled = !expected;
			HighScores.loadRecords();
			assertEquals(expected, GameControl.enabled);
		}
	}

	@Test
	public void helpAndAboutShowTheirTextsScrollAndReturn() throws Exception {
		// Row 4 opens HELP with helpMessages, and row 5 opens SCORE with aboutMessages.
		byte[] states = {Main.HELP, Main.SCORE};
		for (int row = 4; row <= 5; row++) {
			Host.select(row);
			assertEquals(states[row - 4], Main.state);
			byte[][] text = row == 4 ? HighScores.helpMessages : HighScores.aboutMessages;
			assertTrue(Host.fontPixels(Layout.bounds[1] + 2) > 0);
			assertTrue(HighScores.textPosition < text.length);
			// One down sets scrollOffset to 1, and two ups show that it stops at 0.
			Host.key(Host.DOWN);
			assertEquals(1, HighScores.scrollOffset);
			Host.key(Host.UP);
			Host.key(Host.UP);
			assertEquals(0, HighScores.scrollOffset);
			// One down and one draw per text line bring textPosition to the text's length.
			for (int i = 0; i < text.length; i++) {
				Host.key(Host.DOWN);
				Host.fontPixels(0);
			}
			assertEquals(text.length, HighScores.textPosition);
			Host.key(Host.FIRE);
			assertEquals(Main.MENU, Main.state);
		}
	}
}
