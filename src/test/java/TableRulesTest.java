/*
 * Opens the fifth level, waits for a guest at either table and plays both table scenarios,
 * starting with the table that has a guest. At the roulette it cheats at each dealer choice until
 * the cheat meter's phase turns 2, then checks the money, the lost-round count and the guests'
 * mood. At the blackjack table it leaves through panel 13 and checks that only card rounds grew.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The rules the tables rest on: a cheat below the cheat border is never noticed; cheating at every spin drives the
 * meter past it and the guests catch the dealer, who wins no chips (but pays the guests' wins) and leaves them
 * furious; leaving a table early counts the round for that table's game.
 */
public class TableRulesTest {

	@Test
	public void caughtPastTheBorderAndLeavingCountsForTheTablesGame() {
		Tables.openFifthLevel();
		GameRun.waitUntil("a guest at a table", 60, () -> Tables.guestAt(0) || Tables.guestAt(2));
		// The table that already has a guest goes first, so its deal opens without waiting.
		if (Tables.guestAt(0)) {
			cheatAtRouletteUntilCaught();
			leaveTheCardTable();
		} else {
			leaveTheCardTable();
			cheatAtRouletteUntilCaught();
		}
	}

	private static void cheatAtRouletteUntilCaught() {
		Tables.deal(Tables.ROULETTE);
		int failed = GameScreen2.rouletteRoundsLost;
		// Started before the first choice so that money[0] follows every frame at the table up to
		// its close.
		int[] money = Tables.watchMoney();

		assertTrue(Tables.waitForChoice());
		assertTrue("the meter starts below the border", CheatMeter.cheatLevel <= CheatMeter.cheatBorder);
		GameRun.key(GameRun.RIGHT);
		assertEquals("a cheat below the border goes unnoticed", 1, CheatMeter.phase);

		int spins = 1;
		boolean overBorder = false;
		while (CheatMeter.phase == 1 && Tables.waitForChoice()) {
			// Taken before each key, so after the loop it holds the meter state of the cheat that
			// got caught.
			overBorder = CheatMeter.cheatLevel > CheatMeter.cheatBorder;
			GameRun.key(GameRun.RIGHT);
			spins++;
		}
		assertTrue("caught at the roulette before the round ends", CheatMeter.phase == 2 && spins <= 5);
		assertTrue("only with the meter past the border", overBorder);
		// Copied while the table is still open, because the checks below need the guests who were
		// seated.
		int[] guests = new int[CheatMeter.seatedGuests];
		for (int i = 0; i < guests.length; i++) {
			guests[i] = UnitMover.units[CheatMeter.guestUnits[i]][0] - 100;
		}
		assertFalse("the table closes after its messages", Tables.waitForChoice());
		Tables.moneyAtClose(money);
		assertTrue("a dealer caught cheating wins no chips", CheatMeter.houseWinnings <= 0);
		// houseWinnings is zero or negative, so the money falls by the guests' wins: 500 and -40
		// give 460.
		assertEquals("but pays what the guests won", money[0] + CheatMeter.houseWinnings, money[1]);
		assertEquals("the lost round is counted, once a guest", failed + guests.length, GameScreen2.rouletteRoundsLost);
		for (int guest : guests) {
			assertEquals("and the guests are furious", 0, UnitAi.guestStats[guest][3]);
		}
	}

	private static void leaveTheCardTable() {
		Tables.deal(Tables.BLACKJACK);
		int cards = GameScreen2.cardRoundsWon, roulette = GameScreen2.rouletteRoundsWon, guests = CheatMeter.seatedGuests;
		GameRun.key(GameRun.SOFT_RIGHT);
		GameRun.waitUntil("the leave-the-table question", () -> GameScreen2.panelOpen && GameScreen2.panelId == 13);
		// Each FIRE answers the question until the card game flag clears.
		while (GameScreen2.inCardGame) {
			GameRun.key(GameRun.FIRE);
		}
		GameRun.waitUntil("the question to close", () -> !GameScreen2.panelOpen);
		assertEquals("leaving the card table counts a card round, once a guest", cards + guests, GameScreen2.cardRoundsWon);
		assertEquals("not a roulette one", roulette, GameScreen2.rouletteRoundsWon);
	}
}
