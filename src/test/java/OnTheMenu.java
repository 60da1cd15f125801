import org.junit.After;
import org.junit.Before;

/** Base of the job tests: each starts on the main menu and ends there, the way a player gets back. */
public abstract class OnTheMenu {

	@Before
	public void menu() throws Exception {
		Host.boot();
	}

	@After
	public void back() throws Exception {
		Host.toMenu();
	}
}
