import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Free play on an unlocked level runs the sandbox: no goals, guests by the level's last step, slot 0. */
public class FreePlayTest {

	private static boolean menuHas(int cmd) {
		GameScreen s = HG.currentScreen();
		for (int i = 0; i < s.getItemCount(); i++) {
			// Only items whose spec[0] is 201 or more are matched, as in tapCommand.
			if (s.getItemSpec(i)[0] >= 201 && s.getItemSpec(i)[4] == cmd) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void freePlayRunsTheSandboxOnAnUnlockedLevel() {
		GameRun.mainMenu();
		GameRun.tapCommand(0x4001, 0);
		GameRun.waitForMenu(1);
		// Neither free-play command, 0x4006 or 0x4005, may show yet.
		assertFalse("no free play before a level is finished", menuHas(0x4006) || menuHas(0x4005));
		GameRun.key(GameRun.SOFT_RIGHT);
		GameRun.waitForMenu(0);

		GameRun.cheat(10); // unlock all levels
		GameRun.waitForMenu(0);
		GameRun.tapCommand(0x4001, 0);
		GameRun.waitForMenu(1);
		GameRun.tapCommand(0x4006, 0); // Free play: no free-play save yet, so the level select
		GameRun.waitForMenu(6);
		GameRun.tapCommand(2, 2);
		GameRun.waitUntil("the level", () -> GameRun.state() == 1 && GameScreen2.panelOpen);

		assertTrue(GameScreen2.sandboxMode);
		assertFalse(GameScreen2.tutorialMode);
		assertEquals(2, GameScreen2.levelIndex);
		// levelConfig[l][2] is the step count, as GoalsTest uses it, so this is the last step's
		// index.
		assertEquals("guests come as on the last step", GameData.levelConfig[2][2] - 1, GameScreen2.sandboxStep);
		assertEquals(99999, GameScreen2.dayLimit);
		GameRun.closePanels();
		GameRun.waitUntil("guests", () -> UnitAi.guestCount > 0);

		GameRun.cheat(11); // "complete this step": there are no steps in free play
		GameRun.frames(10);
		assertEquals(0, GameScreen2.stepIndex);
		assertFalse(GameScreen2.panelOpen && GameScreen2.panelId == 3);

		GameRun.key(GameRun.SOFT_RIGHT); // game menu
		GameRun.waitForMenu(7);
		GameRun.tapCommand(7, 99); // save: free play goes to slot 0
		GameRun.waitUntil("the save", () -> (SaveManager.savedSlotMask & 1) != 0);
		// Bit 0 of the mask is slot 0. Bits 1 and 2 (mask 6) must stay clear.
		assertEquals(0, SaveManager.savedSlotMask & 6);
	}
}
