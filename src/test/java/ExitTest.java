/*
 * Choosing menu row 6 must set Main.stopRequested, end the game loop thread within ten seconds and
 * leave Main.state at INIT.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ExitTest {

	@Test
	public void exitEndsTheMidlet() throws Exception {
		Host.boot();
		Thread loop = Main.gameThread;
		Host.select(6);
		assertTrue(Main.stopRequested);
		loop.join(10000);
		assertFalse(loop.isAlive());
		assertEquals(Main.INIT, Main.state);
	}
}
