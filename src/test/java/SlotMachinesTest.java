import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/**
 * A game at a slot machine splits its price between the casino's money and the jackpot pot by the payout
 * setting (50 % at the start); the pot's bar in the HUD shows pot/cap, also while the pot is still empty. The
 * machine's command 0 opens the payout popup: right raises the payout by 10 %, fire sends the player to the machine,
 * who sets it there (panel 28). Once the time between jackpots has run, a game may win the jackpot: 25-75 % of the
 * pot goes to the guest (badge 14) and the next jackpot waits again.
 */
public class SlotMachinesTest {

	@Test
	public void incomePayoutAndJackpot() {
		CasinoRun.startCampaign();
		int gained = GameScreen2.gainedTotal;
		CasinoRun.buildFirstItemAt(11, 10);
		CasinoRun.buildFirstItemAt(14, 10);
		GameRun.frames(5);
		CasinoRun.closePanels(); // two machines: the first step is done

		// the first game: the pot's bar slides in while the pot is still empty
		GameRun.waitUntil("the pot's bar", () -> GameScreen2.hudOffsetC > 0);
		// The bar is pot * 96 / cap pixels wide: a pot of 50 with a cap of 200 gives 24. An empty
		// pot gives 0, yet the bar must already show.
		assertEquals(GameScreen2.popularityParts[3] * 96 / GameScreen2.popularityPartCaps[3], barWidth());
		assertEquals("50 % payout", 50, GameScreen2.payoutPercent);
		assertEquals("the casino's half", GameScreen2.coinsKept, GameScreen2.gainedTotal - gained);
		// At 50 % the price is split in half. An odd price leaves the two halves one coin apart.
		assertTrue(Math.abs(GameScreen2.coinsKept - GameScreen2.coinsPaidOut) <= 1);
		GameRun.waitUntil("the pot filled", () -> GameScreen2.pendingJackpots == 0 && GameScreen2.popularityParts[3] > 0);
		// The pot gets three times the coins paid out, capped: 10 paid out puts 30 in the pot.
		assertEquals(Math.min(3 * GameScreen2.coinsPaidOut, GameScreen2.popularityPartCaps[3]), GameScreen2.popularityParts[3]);

		// the payout popup: 50 % -> 70 %, set at the machine
		CasinoRun.tapTile(11, 10);
		assertTrue(GameScreen2.inBuildingMenu);
		assertEquals("payout command", 0, BattleMenu.commandCodes[BattleMenu.cursor]);
		GameRun.key(GameRun.FIRE);
		assertTrue(GameScreen2.inPayoutPanel);
		// The popup counts payout in tens: 5 is 50 %.
		assertEquals(5, BattleMenu.payoutLevel);
		GameRun.key(GameRun.RIGHT);
		GameRun.key(GameRun.RIGHT);
		assertEquals(7, BattleMenu.payoutLevel);
		GameRun.key(GameRun.FIRE);
		GameRun.waitUntil("the player at the machine", () -> GameScreen2.payoutPercent == 70);
		assertEquals(28, GameScreen2.panelId);
		CasinoRun.closePanels();

		// the jackpot: skip the wait between jackpots (jackpotInterval << 1 ticks of a filled pot)
		int gainedAt70 = GameScreen2.gainedTotal;
		// Zeroing the cooldown lets the next game win the jackpot.
		GameScreen2.jackpotCooldown = 0;
		GameRun.waitUntil("a jackpot", () -> GameScreen2.pendingJackpots < 0);
		int pot = GameScreen2.popularityParts[3];
		// A negative pendingJackpots holds the amount won.
		int won = -GameScreen2.pendingJackpots;
		// From a pot of 200, the win is between 50 and 150.
		assertTrue(won >= pot * 25 / 100 && won <= pot * 75 / 100);
		assertTrue("the next jackpot waits", GameScreen2.jackpotCooldown > GameScreen2.jackpotInterval);
		boolean badge = false;
		// Unit rows from 1; guests carry ids 100 to 199 in field 0.
		for (int i = 1; i < 35; i++) {
			short[] u = UnitMover.units[i];
			badge |= u[0] >= 100 && u[0] < 200 && UnitAi.guestStats[u[0] - 100][19] == 14;
		}
		assertTrue("the winner's badge", badge);
		CasinoRun.closePanels();

		// games at 70 %: the casino keeps 30 % of the price
		GameRun.waitUntil("a game at 70 %", () -> GameScreen2.coinsKept + GameScreen2.coinsPaidOut >= 20);
		assertEquals(GameScreen2.coinsKept, GameScreen2.gainedTotal - gainedAt70);
		assertTrue(Math.abs(GameScreen2.coinsKept * 100 / (GameScreen2.coinsKept + GameScreen2.coinsPaidOut) - 30) <= 5);
	}

	/** Draws the HUD's top bar off screen and measures the pot's bar (its colour, in its row). */
	static int barWidth() {
		Image image = Image.createImage(Layout.width, Layout.height);
		MapRenderer.drawTopBar(image.getGraphics());
		int[] row = new int[Layout.width];
		// One pixel row through the pot's bar. The alpha byte is masked off before the colour is
		// compared.
		image.getRGB(row, 0, Layout.width, 0, 74, Layout.width, 1);
		int n = 0;
		for (int c : row) {
			if ((c & 0xffffff) == 15249502) {
				n++;
			}
		}
		return n;
	}
}
