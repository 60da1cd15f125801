import org.microemu.app.Headless;

/**
 * Test helper: starts MicroEmulator's headless device with the MIDlet Main once per JVM and waits
 * for the loop to reach a state.
 */
public class Host {

	static boolean booted = false;

	static synchronized void boot() throws InterruptedException {
		if (!booted) {
			Headless.main(new String[] {"--appclassloader", "system", "Main"});
			booted = true;
		}
		waitFor(Main.MENU, 20000);
	}

	static void waitFor(byte state, long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (Main.state != state && System.currentTimeMillis() < end) {
			Thread.sleep(10);
		}
	}
}
