import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * A tap on a guest playing at a slot machine offers command 8; the player walks to the guest and takes money,
 * the guest's suspicion rises by 25 (at most 75). Scamming the same guest again sooner or later gets the player
 * caught: no money, the guest is furious (mood 0, badge 205) and leaves.
 */
public class ScamTest {

	@Test
	public void takesMoneyUntilCaught() {
		CasinoRun.startCampaign();
		int slot = CasinoRun.buildFirstItemAt(11, 10);
		GameRun.waitUntil("a guest playing at the slot machine", () -> CasinoRun.guestRow(slot) >= 0);
		int row = CasinoRun.guestRow(slot);
		// Field 0 of a guest's unit row is the guest's id + 100; guestStats is indexed by that id.
		int guest = UnitMover.units[row][0] - 100;

		// Each scam either pays or gets the player caught. Twelve are allowed before the test
		// gives up.
		for (int n = 1; n <= 12; n++) {
			GameRun.waitUntil("the guest at the machine", () -> UnitMover.units[row][14] == 11);
			int taken = GameScreen2.scamTakings;
			int suspicion = UnitAi.guestStats[guest][26];
			int budget = UnitAi.guestStats[guest][7];
			CasinoRun.tapTile(UnitMover.units[row][1], UnitMover.units[row][2]);
			assertTrue("the guest's building commands", GameScreen2.inBuildingMenu);
			assertEquals("command 8 first", 8, BattleMenu.commandCodes[BattleMenu.cursor]);
			GameRun.key(GameRun.FIRE);
			GameRun.waitUntil("the scam's end", () -> GameScreen2.lastState == 16);
			if (GameScreen2.scamTakings > taken) {
				int drop = GameScreen2.scamTakings - taken;
				// The take is from budget / 20 (at least 1) up to twice that. A budget of 400
				// gives 20 to 39.
				assertTrue(drop >= Math.max(budget / 20, 1) && drop < budget / 20 + Math.max(budget / 20, 1));
				// Suspicion rises by 25, capped at 75: 60 becomes 75.
				assertEquals(Math.min(suspicion + 25, 75), UnitAi.guestStats[guest][26]);
				// The takings are written under today's entry of a 7-day history, turnCount % 7.
				assertEquals(GameScreen2.scamTakings, GameScreen2.bonusHistory[GameScreen2.turnCount % 7]);
				continue;
			}
			assertTrue("never caught while unsuspected", suspicion > 0);
			assertEquals("furious", 205, UnitAi.guestStats[guest][19]);
			// Being caught leaves suspicion unchanged.
			assertEquals(suspicion, UnitAi.guestStats[guest][26]);
			// The guest has left once the row holds another unit or is in state 111 or 112.
			GameRun.waitUntil("the guest leaving", () -> UnitMover.units[row][0] != guest + 100
					|| UnitMover.units[row][14] == 111 || UnitMover.units[row][14] == 112);
			return;
		}
		throw new AssertionError("twelve scams and never caught");
	}
}
