import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/** A day ends with its rent and the daily report; in debt for two day ends the game is over. */
public class DaysTest {

	/** Lets the clock run to the end of the day (the game's day is 2400 ticks, two minutes) and waits for the report. */
	static void endDay() {
		// An earlier panel must close first, so the panel waited for below is this day's.
		assertTrue(CasinoPlay.playUntil(() -> !GameScreen2.panelOpen, 100));
		int day = GameScreen2.turnCount;
		// Puts the clock three ticks before the limit, so the day ends within a few frames instead
		// of 2400 ticks.
		GameRun.onGame(() -> GameScreen2.turnTicks = GameScreen2.turnLimit - 3);
		// Panel 11 is the report and 15 is game over, as the asserts below check.
		assertTrue(CasinoPlay.playUntil(() -> GameScreen2.turnCount > day && GameScreen2.panelOpen
				&& (GameScreen2.panelId == 11 || GameScreen2.panelId == 15), 200));
		GameRun.frames(10);
	}

	/** The text of the open panel, one string. */
	static String panelText() {
		StringBuilder sb = new StringBuilder();
		for (Object o : GameScreen2.panelContent.items) {
			if (o instanceof String) {
				sb.append(o).append('\n');
			}
			if (o instanceof IconText) {
				for (String l : ((IconText) o).lines) {
					sb.append(l).append('\n');
				}
			}
		}
		return sb.toString();
	}

	/** Scrolls the open panel down to its end with the down key, painting the game screen into an image as the canvas does. */
	static void readToTheEnd() {
		Image img = Image.createImage(Layout.width, Layout.height);
		Throwable[] error = {null};
		// Eight holds of five frames each. Painting after each hold catches a throw in rows newly
		// scrolled in. The error is carried out of the game thread, where it would not fail the
		// test.
		for (int i = 0; i < 8; i++) {
			GameRun.hold(GameRun.DOWN, 5);
			GameRun.onGame(() -> {
				try {
					GameScreen2.paint(img.getGraphics());
				} catch (Throwable t) {
					error[0] = t;
				}
			});
			if (error[0] != null) {
				throw new AssertionError("painting the panel", error[0]);
			}
		}
	}

	@Test
	public void dayEndsWithRentAndReportThenDebtEndsTheGame() {
		GameRun.startLevel(3);
		// pendingDelta is money not yet booked, so money is always compared as this sum.
		int money = GameScreen2.money + GameScreen2.pendingDelta;
		int rent = GameData.levelConfig[3][4];
		// tomorrow's entries of the 7-day histories still hold the same weekday of last week
		int[][] week = {GameScreen2.revenueHistory, GameScreen2.costHistory, GameScreen2.expenseHistory, GameScreen2.tradeHistory,
				GameScreen2.taxHistory, GameScreen2.bonusHistory, GameScreen2.dailyCostHistory, GameScreen2.upkeepHistory,
				GameScreen2.repairHistory, GameScreen2.salesHistory};
		GameRun.onGame(() -> {
			for (int[] h : week) {
				// On day 1, index 2 is tomorrow. The 99s show that the new day clears its entries.
				h[2] = 99;
			}
			// a scam's take, booked as UnitAi.scamGuest books it: money now, bonus income of the day
			TileMap.addMoney(50);
			// turnCount is 1 here, so the 50 lands in index 1, which is checked after the day
			// ends.
			GameScreen2.bonusHistory[GameScreen2.turnCount % 7] += 50;
		});

		endDay();
		for (int[] h : week) {
			assertEquals("a new day starts with nothing booked", 0, h[2]);
		}
		assertEquals(11, GameScreen2.panelId);
		assertEquals(2, GameScreen2.turnCount);
		assertEquals(rent, GameScreen2.dailyCostHistory[1]);
		int profit = CasinoPlay.profit(1);
		assertEquals(50, GameScreen2.bonusHistory[1]);
		assertEquals(money + profit, GameScreen2.money + GameScreen2.pendingDelta);
		String report = panelText();
		assertTrue(report, report.contains("Daily report"));
		assertTrue(report, report.contains("Rent: $-" + rent));
		assertTrue(report, report.contains("Profit: $" + profit));
		readToTheEnd();
		GameRun.key(GameRun.FIRE);
		GameRun.waitUntil("the map", () -> !GameScreen2.panelOpen);

		// $20 left: this day's rent puts the casino in debt, the next day end counts the first day in debt,
		// the one after ends the game
		GameRun.onGame(() -> GameScreen2.money = 20 - GameScreen2.pendingDelta);
		endDay();
		// The first day end in debt does not yet count.
		assertEquals(0, GameScreen2.failStreak);
		// Closes the report before the next day runs.
		GameRun.key(GameRun.FIRE);
		endDay();
		assertEquals(11, GameScreen2.panelId);
		assertEquals(1, GameScreen2.failStreak);
		GameRun.key(GameRun.FIRE);
		endDay();
		assertEquals(15, GameScreen2.panelId);
		assertTrue(panelText().contains("Game over"));

		// the centre key plays the level again from its start
		GameRun.key(GameRun.FIRE);
		GameRun.waitUntil("the level again", () -> GameScreen2.turnCount == 1 && GameScreen2.panelOpen && GameScreen2.panelId == 1);
		assertEquals(GameData.levelConfig[3][3], GameScreen2.money);
	}
}
