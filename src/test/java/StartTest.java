import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

/**
 * Starts the MIDlet the way its host does and checks that the loader and the loop bring it to the
 * main menu with its texts and level-1 masks loaded.
 */
public class StartTest {

	@Test
	public void startsInTheHostAndReachesTheMenu() throws Exception {
		Host.boot();
		assertEquals(Main.MENU, Main.state);
		assertNotNull(HighScores.titleText);
		assertNotNull(HighScores.hsMessages);
		assertNotNull(HighScores.pauseMessages);
		assertNotNull(HighScores.winMessages);
		assertNotNull(HighScores.loseMessages);
		// the player's mask and those of level 1's enemy types 2 to 4
		for (int i = 0; i <= 3; i++) {
			assertEquals(Game.frameWidths[i] * Game.frameHeights[i], Game.frameData[i].length);
		}
	}
}
