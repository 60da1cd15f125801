import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Starts the MIDlet the way its host does and checks that the loader and the loop bring it
 * through the splash states to the main menu with its texts and level-1 masks loaded.
 */
public class StartTest {

	@Test
	public void startsInTheHostAndReachesTheMenu() throws Exception {
		Host.boot();
		assertEquals(Main.MENU, Main.state);
		String seen = Host.startStates.toString();
		assertTrue(seen, seen.matches(".*-1, .*1, 2\\]"));
		assertTrue(HighScores.titleText.length > 0);
		assertTrue(HighScores.nameEntryText.length > 0);
		assertTrue(HighScores.helpMessages.length > 0);
		assertTrue(HighScores.aboutMessages.length > 0);
		assertTrue(HighScores.debugOnMessages.length > 0);
		assertTrue(HighScores.debugOffMessages.length > 0);
		// the player's mask and those of level 1's enemy types 2 to 4
		for (int i = 0; i <= 3; i++) {
			assertTrue(Game.frameData[i].length > 0);
			assertEquals(Game.frameWidths[i] * Game.frameHeights[i], Game.frameData[i].length);
		}
	}
}
