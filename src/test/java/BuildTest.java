import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The build menu, a building bought with keys and one with taps, moved, sold, and a closed hall opened. */
public class BuildTest {

	@Test
	public void buildMoveSellAndOpenAHall() {
		GameRun.startLevel(3);
		int money = GameScreen2.money;

		// keys: left soft key opens the menu on the first item, the slot machine for $250
		GameRun.key(GameRun.SOFT_LEFT);
		assertTrue(GameScreen2.buildMenuOpen);
		CasinoPlay.pick(4);
		// This is the slot machine's price; the same $250 is checked against the money below.
		assertEquals(250, BattleMenu.buildPrice);
		GameRun.key(GameRun.FIRE);
		GameRun.key(GameRun.FIRE);
		assertTrue(GameScreen2.dragMode);
		int[] spot = CasinoPlay.freeSpot(0);
		CasinoPlay.keyTo(spot[0], spot[1]);
		GameRun.key(GameRun.FIRE);
		assertFalse(GameScreen2.dragMode);
		assertTrue(CasinoPlay.slotAt(4, spot[0], spot[1]) >= 0);
		assertEquals(money - 250, GameScreen2.money);
		money = GameScreen2.money;

		// taps: the left corner opens the menu, two taps on the statue's card buy it, two taps on a tile place it
		GameRun.tap(10, Layout.height - 10);
		assertTrue(GameScreen2.buildMenuOpen);
		CasinoPlay.pick(15);
		// The picked card's touch region is cardRegionStart offset by the card cursor.
		CasinoPlay.tapRegion(TouchRegions.cardRegionStart + BattleMenu.cardCursor);
		assertTrue(GameScreen2.dragMode);
		int[] statue = CasinoPlay.freeSpot(0);
		CasinoPlay.tapTile(statue[0], statue[1]);
		CasinoPlay.tapTile(statue[0], statue[1]);
		assertFalse(GameScreen2.dragMode);
		int slot = CasinoPlay.slotAt(15, statue[0], statue[1]);
		assertTrue(slot >= 0);
		assertEquals(money - 400, GameScreen2.money);
		money = GameScreen2.money;


		// move it: select it, command 2, the new place with keys
		CasinoPlay.keyTo(statue[0], statue[1]);
		GameRun.key(GameRun.FIRE);
		assertTrue(GameScreen2.inBuildingMenu);
		CasinoPlay.command(2);
		assertTrue(GameScreen2.placeMode);
		// This is a free spot other than the statue's own tile, so the move really changes the
		// place.
		int[] moved = CasinoPlay.freeSpot(0, statue[0], statue[1]);
		CasinoPlay.keyTo(moved[0], moved[1]);
		GameRun.key(GameRun.FIRE);
		assertFalse(GameScreen2.placeMode);
		assertEquals(-1, CasinoPlay.slotAt(15, statue[0], statue[1]));
		assertTrue(CasinoPlay.slotAt(15, moved[0], moved[1]) >= 0);
		// Moving a building costs nothing.
		assertEquals(money, GameScreen2.money);

		// sell it: command 3 asks, the centre key sells for the level's share of the price (65 % of $400)
		GameRun.key(GameRun.FIRE);
		CasinoPlay.command(3);
		assertEquals(5, GameScreen2.panelId);
		GameRun.frames(10);
		GameRun.key(GameRun.FIRE);
		GameRun.waitUntil("the sale", () -> !GameScreen2.panelOpen);
		assertEquals(-1, CasinoPlay.slotAt(15, moved[0], moved[1]));
		// 65 % of $400 is $260.
		assertEquals(money + 260, GameScreen2.money);
		money = GameScreen2.money;

		// a tap on the closed hall 3 offers it for $700; the centre key buys it
		assertFalse(TileMap.hasZoneFlag(3, 2));
		// Opening the hall adds one to zonesOpened.
		int open = GameScreen2.zonesOpened;
		CasinoPlay.tapTile(2, 12);
		assertEquals(4, GameScreen2.panelId);
		assertEquals(700, GameScreen2.zoneUnlockCost);
		GameRun.frames(10);
		GameRun.key(GameRun.FIRE);
		GameRun.waitUntil("the hall", () -> !GameScreen2.panelOpen);
		assertTrue(TileMap.hasZoneFlag(3, 2));
		assertEquals(open + 1, GameScreen2.zonesOpened);
		assertEquals(money - 700, GameScreen2.money);

		// the slot machine sold too, a statue built where the sold one stood counts once and is sold once
		CasinoPlay.keyTo(spot[0], spot[1]);
		GameRun.key(GameRun.FIRE);
		sell();
		int statues = UnitRegistry.groupCount[5];
		GameRun.frames(10); // the sale's input cooldown runs out
		GameRun.key(GameRun.SOFT_LEFT);
		assertTrue(GameScreen2.buildMenuOpen);
		CasinoPlay.pick(15);
		GameRun.key(GameRun.FIRE);
		GameRun.key(GameRun.FIRE);
		CasinoPlay.keyTo(moved[0], moved[1]);
		GameRun.key(GameRun.FIRE);
		// Group 5 counts statues. The one built where the sold statue stood adds exactly one, and
		// selling it takes exactly one off.
		assertEquals(statues + 1, UnitRegistry.groupCount[5]);
		GameRun.key(GameRun.FIRE);
		sell();
		assertEquals(statues, UnitRegistry.groupCount[5]);
	}

	/** Sells the selected building: command 3 asks, the centre key sells. */
	private static void sell() {
		CasinoPlay.command(3);
		GameRun.frames(10);
		GameRun.key(GameRun.FIRE);
		GameRun.waitUntil("the sale", () -> !GameScreen2.panelOpen);
	}
}
