import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The MIDlet starts, loads, shows the title, asks about sound and opens the main menu. */
public class StartTest {

	@Test
	public void startsToTheMainMenu() {
		GameRun.start();
		GameRun.waitForMenu(11);
		GameRun.key(GameRun.FIRE);
		GameRun.waitForMenu(10);
		GameRun.key(GameRun.FIRE);
		GameRun.waitForMenu(0);
		assertEquals(0, HG.currentScreen().getMenuId());
	}
}
