import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The player deals twenty-one at the card table. Dealing a guest the left or right card of the three raises
 * the cheat meter, the middle card lowers it; after five hands the chips the house won or lost go to the money.
 */
public class CardsTest {

	/**
	 * Three tables at most are dealt. fell turns true only after a second choice, so a table that
	 * gave fewer choices is simply dealt again.
	 */
	@Test
	public void dealsFiveHandsAndTheResultGoesToTheMoney() {
		Tables.openFifthLevel();
		boolean fell = false;
		// a guest asks for a card only below his mark: five hands may bring fewer than the two choices needed
		for (int table = 0; !fell; table++) {
			assertTrue("two choices within three turns at the table", table < 3);
			Tables.deal(Tables.BLACKJACK);
			assertTrue("the card game is open", GameScreen2.inCardGame);
			assertEquals(2, CheatMeter.mode);
			int[] money = Tables.watchMoney();
			int guestsMoney = Tables.guestsMoney();
			int won = GameScreen2.cardRoundsWon, lost = GameScreen2.cardRoundsLost, guests = CheatMeter.seatedGuests;

			for (int choice = 0; Tables.waitForChoice(); choice++) {
				if (choice == 0) {
					GameRun.key(GameRun.LEFT);
					// The first choice takes a side card, and the meter must rise above zero
					// within five seconds.
					GameRun.waitUntil("a card from the side to raise the cheat meter", 5, () -> CheatMeter.cheatLevel > 0);
				} else if (choice == 1) {
					// The level after the cheat is kept so the drop from the middle card is
					// measured against it.
					int afterCheat = CheatMeter.cheatLevel;
					GameRun.key(GameRun.FIRE);
					GameRun.waitUntil("the top card to lower it", 5, () -> CheatMeter.cheatLevel < afterCheat);
					fell = true;
				} else {
					GameRun.key(GameRun.FIRE); // honest to the last card; the chips are settled when the table closes
				}
			}
			// A result of zero counts as a house win in the checks below.
			int result = CheatMeter.houseWinnings;
			Tables.moneyAtClose(money);
			assertEquals("the chips the house won (or lost) go to the money", money[0] + result, money[1]);
			if (result >= 0) {
				// Each seated guest adds one round, so the count grows by the number of guests
				// seated when the table opened.
				assertEquals("a round the house won is counted, once a guest", won + guests, GameScreen2.cardRoundsWon);
				assertEquals("its chips come from the guests", guestsMoney - result, Tables.guestsMoney());
			} else {
				assertEquals("a round the house lost is counted, once a guest", lost + guests, GameScreen2.cardRoundsLost);
			}
		}
	}
}
