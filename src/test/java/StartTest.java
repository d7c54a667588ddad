import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The MIDlet starts, loads, shows the title, asks about sound and opens the main menu. */
public class StartTest {

	@Test
	public void startsToTheMainMenu() {
		GameRun.start();
		GameRun.leaveTitle();
		// The centre key answers the sound prompt; which answer it gives is not checked.
		GameRun.key(GameRun.FIRE);
		GameRun.waitForMenu(0);
		assertEquals(0, HG.currentScreen().getMenuId());
	}
}
