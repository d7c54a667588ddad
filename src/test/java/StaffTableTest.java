import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Tables run by staff play their rounds with the guests and pay them out without the player. */
public class StaffTableTest {

	@Test
	public void staffTablesPlayByThemselves() {
		GameRun.startLevel(4);
		// The day histories are indexed by this: turn 9 falls on day 2.
		int day = GameScreen2.turnCount % 7;

		// a croupier and a card dealer, called at the office one after the other, walk in
		StaffTest.hire(0);
		StaffTest.hire(1);
		// State 3 is set when the call is made, 4 once the staff member has walked in.
		assertTrue(CasinoPlay.playUntil(() -> GameScreen2.staffHireStates[0] == 4 && GameScreen2.staffHireStates[1] == 4, 600));

		// the croupier to the roulette table at 10,8, the dealer to the blackjack table at 10,16
		StaffTest.sendToTable(0, 10, 8);
		StaffTest.sendToTable(1, 10, 16);
		short croupier = UnitAi.staffStats[StaffTest.slotOfType(0)][0];
		short dealer = UnitAi.staffStats[StaffTest.slotOfType(1)][0];
		assertTrue(CasinoPlay.playUntil(() -> UnitMover.units[croupier][14] >= 30 && UnitMover.units[dealer][14] >= 30, 400));

		// guests sit down; a round is dealt and its result is paid to the house's money
		int rounds = GameScreen2.cardRoundsWon + GameScreen2.cardRoundsLost + GameScreen2.rouletteRoundsWon + GameScreen2.rouletteRoundsLost;
		// pendingDelta is added so money the HUD has not counted in yet is not missed.
		int money = GameScreen2.money + GameScreen2.pendingDelta;
		int profit = CasinoPlay.profit(day);
		assertTrue(CasinoPlay.playUntil(() -> GameScreen2.cardRoundsWon + GameScreen2.cardRoundsLost + GameScreen2.rouletteRoundsWon + GameScreen2.rouletteRoundsLost > rounds, 1200));
		assertTrue(GameScreen2.costHistory[day] != 0 || GameScreen2.revenueHistory[day] != 0);
		// The money may change only by the day's profit change, so nothing but the round's result
		// is booked meanwhile.
		assertEquals(money + CasinoPlay.profit(day) - profit, GameScreen2.money + GameScreen2.pendingDelta);
	}
}
