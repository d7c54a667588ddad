import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The player deals at the roulette table. Nudging the wheel (left/right) raises the cheat meter, an honest
 * spin lowers it; after the round's five spins the chips the house won or lost go to the money.
 */
public class RouletteTest {

	@Test
	public void dealsFiveSpinsAndTheResultGoesToTheMoney() {
		Tables.openFifthLevel();
		Tables.deal(Tables.ROULETTE);
		assertTrue("the roulette game is open", GameScreen2.inRouletteGame);
		assertEquals(1, CheatMeter.mode);
		// money[0] is the money now. moneyAtClose fills money[1] once the table has closed.
		int[] money = Tables.watchMoney();

		// decide returns true while the round still has spins left.
		assertTrue(Tables.decide(GameRun.RIGHT));
		assertTrue(Tables.waitForChoice());
		int afterCheat = CheatMeter.cheatLevel;
		assertTrue("nudging the wheel raises the cheat meter", afterCheat > 0);
		GameRun.key(GameRun.FIRE);
		assertTrue(Tables.waitForChoice());
		assertTrue("an honest spin lowers it", CheatMeter.cheatLevel < afterCheat);

		int guestsMoney = Tables.guestsMoney();
		int won = GameScreen2.rouletteRoundsWon, lost = GameScreen2.rouletteRoundsLost, guests = CheatMeter.seatedGuests;
		// Honest spins until decide reports the round over, after all five spins.
		while (Tables.decide(GameRun.FIRE)) {
			// honest to the last spin; the chips are settled when the table closes
		}
		int result = CheatMeter.houseWinnings;
		Tables.moneyAtClose(money);
		assertEquals("the chips the house won (or lost) go to the money", money[0] + result, money[1]);
		// The house's result counts one round for each seated guest.
		if (result >= 0) {
			assertEquals("a round the house won is counted, once a guest", won + guests, GameScreen2.rouletteRoundsWon);
			assertEquals("its chips come from the guests", guestsMoney - result, Tables.guestsMoney());
		} else {
			assertEquals("a round the house lost is counted, once a guest", lost + guests, GameScreen2.rouletteRoundsLost);
		}

		// a guest rising from the table (state 12) is selected where the cursor stands on it, as in states 11 and 20
		int guest = CheatMeter.guestUnits[0];
		// An array, because the lambda runs on the game thread and cannot assign a local.
		boolean[] seen = new boolean[2];
		GameRun.onGame(() -> {
			seen[0] = UnitMover.units[guest][14] == 12;
			// Cleared first, so a true afterwards can only come from selectUnitAt.
			GameScreen2.targetSelected = false;
			UnitMover.selectUnitAt(guest, UnitMover.units[guest][1], UnitMover.units[guest][2]);
			seen[1] = GameScreen2.targetSelected && GameScreen2.selectedIndex == guest;
		});
		assertTrue("the guest rises from the table", seen[0]);
		assertTrue("a rising guest is selected", seen[1]);
	}
}
