import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * No guest comes while the rating is under the step's threshold; after a slot machine is built guests
 * arrive along the level's route, play at the machine (badge: slot machine), pay the game's price, and their
 * number stays within the step's quota.
 */
public class VisitorsTest {

	@Test
	public void guestsArriveByTheQuotaPlayAndPay() {
		CasinoRun.startCampaign();
		GameRun.frames(40);
		int[] quota = GameData.stepQuotas[0][0];
		// quota[6] is the rating a guest needs; the campaign starts under it.
		assertTrue(GameScreen2.popularityTotal < quota[6]);
		assertEquals("no guest under the rating threshold", 0, UnitAi.guestCount);

		int money = GameScreen2.money + GameScreen2.pendingDelta;
		int slot = CasinoRun.buildFirstItemAt(11, 10);
		assertEquals("a slot machine", 11, UnitRegistry.buildingSlots[6][slot]);
		assertTrue(GameScreen2.popularityTotal >= quota[6]);

		GameRun.waitUntil("a guest", () -> CasinoRun.guestRow(-1) >= 0);
		int row = CasinoRun.guestRow(-1);
		assertEquals("walks in along a route", 101, UnitMover.units[row][14]);
		// The low seven bits of column 20 pick the route: 0x83 gives route 3.
		byte[] route = GameData.routes[0][UnitMover.units[row][20] & 0x7f];
		// A route's last two bytes are its end tile, held in columns 18 and 19.
		assertEquals(route[route.length - 2], UnitMover.units[row][18]);
		assertEquals(route[route.length - 1], UnitMover.units[row][19]);

		int paid = GameScreen2.money + GameScreen2.pendingDelta;
		// The build cost is taken before any guest pays, so the money drops by exactly the price.
		assertEquals(money - GameData.buildings[4][7], paid);
		GameRun.waitUntil("a guest playing at the slot machine", () -> CasinoRun.guestRow(slot) >= 0);
		int guest = UnitMover.units[CasinoRun.guestRow(slot)][0] - 100;
		assertEquals("slot machine badge", 1, UnitAi.guestStats[guest][19] % 100);
		// Column 25 holds the money the guest came with, column 7 what is left.
		GameRun.waitUntil("the game paid", () -> UnitAi.guestStats[guest][7] < UnitAi.guestStats[guest][25]);
		assertEquals(UnitAi.guestStats[guest][25] - GameData.priceTable[0], UnitAi.guestStats[guest][7]);
		GameRun.waitUntil("the casino's share", () -> GameScreen2.money + GameScreen2.pendingDelta > paid);
		assertTrue("the jackpot pot's share", GameScreen2.popularityParts[3] + GameScreen2.pendingJackpots > 0);
		// The guest cap comes from quota[2] to quota[5] and the rating total; the count must not
		// exceed it.
		int most = TileMap.interpolate(GameScreen2.popularityTotal, quota[2], quota[4], quota[3], quota[5]);
		assertTrue(UnitAi.guestCount <= most);
	}

}
