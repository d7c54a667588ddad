import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Job 14: the player deals twenty-one at the card table. Dealing a guest the left or right card of the three raises
 * the cheat meter, the middle card lowers it; after five deals the chips the house won or lost go to the money.
 */
public class CardsTest {

	@Test
	public void dealsFiveHandsAndTheResultGoesToTheMoney() {
		Tables.openFifthLevel();
		Tables.deal(Tables.BLACKJACK);
		assertTrue("the card game is open", GameScreen2.inDialogA);
		assertEquals(2, CheatMeter.mode);

		assertTrue(Tables.decide(GameRun.LEFT));
		assertTrue(Tables.waitForChoice());
		int afterCheat = CheatMeter.cheatLevel;
		assertTrue("a card from the side raises the cheat meter", afterCheat > 0);
		GameRun.key(GameRun.FIRE);
		assertTrue(Tables.waitForChoice());
		assertTrue("the top card lowers it", CheatMeter.cheatLevel < afterCheat);

		int guestsMoney = Tables.guestsMoney();
		int won = GameScreen2.statA, lost = GameScreen2.statB, guests = CheatMeter.partySize;
		int before = 0;
		while (Tables.decide(GameRun.FIRE)) {
			before = Tables.money(); // honest to the last card; the chips are settled when the table closes
		}
		int result = CheatMeter.cheatTarget;
		assertEquals("the chips the house won (or lost) go to the money", before + result, Tables.money());
		if (result >= 0) {
			assertEquals("a round the house won is counted, once a guest", won + guests, GameScreen2.statA);
			assertEquals("its chips come from the guests", guestsMoney - result, Tables.guestsMoney());
		} else {
			assertEquals("a round the house lost is counted, once a guest", lost + guests, GameScreen2.statB);
		}
	}
}
