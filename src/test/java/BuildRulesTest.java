import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The build rules: no building on a taken tile, nothing bought or opened without the money, one office only. */
public class BuildRulesTest {

	private static int buildings() {
		int n = 0;
		// This counts the taken slots among the first 100 of row 0.
		for (int i = 0; i < 100; i++) {
			if (UnitRegistry.buildingSlots[0][i] > 0) {
				n++;
			}
		}
		return n;
	}

	@Test
	public void refusalsCostNothing() {
		GameRun.startLevel(3);
		int money = GameScreen2.money;
		int count = buildings();

		// a slot machine on the roulette table the level starts with: the key and two taps are both refused
		GameRun.key(GameRun.SOFT_LEFT);
		CasinoPlay.pick(4);
		GameRun.key(GameRun.FIRE);
		GameRun.key(GameRun.FIRE);
		assertTrue(GameScreen2.dragMode);
		// The tile is keyed to (2, 4) and tapped twice at (2, 5), all on the table, and the
		// building stays in drag mode.
		CasinoPlay.keyTo(2, 4);
		GameRun.key(GameRun.FIRE);
		CasinoPlay.tapTile(2, 5);
		CasinoPlay.tapTile(2, 5);
		assertTrue(GameScreen2.dragMode);
		assertEquals(count, buildings());
		assertEquals(money, GameScreen2.money);
		GameRun.key(GameRun.SOFT_RIGHT);
		assertFalse(GameScreen2.dragMode);

		// the office can be built once; then it is gone from the menu
		GameRun.key(GameRun.SOFT_LEFT);
		CasinoPlay.pick(8);
		GameRun.key(GameRun.FIRE);
		GameRun.key(GameRun.FIRE);
		int[] spot = CasinoPlay.freeSpot(0);
		CasinoPlay.tapTile(spot[0], spot[1]);
		CasinoPlay.tapTile(spot[0], spot[1]);
		assertTrue(CasinoPlay.slotAt(8, spot[0], spot[1]) >= 0);
		// The office costs $500.
		money -= 500;
		assertEquals(money, GameScreen2.money);
		GameRun.key(GameRun.SOFT_LEFT);
		// No menu category lists building 8 any more.
		for (int c = 0; c < BattleMenu.categoryCount; c++) {
			for (int i = 0; i < BattleMenu.categorySizes[c]; i++) {
				assertTrue(BattleMenu.categoryBuildings[c][i] != 8);
			}
		}
		GameRun.key(GameRun.SOFT_RIGHT);

		// with $100 left: the $250 slot machine is refused in the menu, the $700 hall stays closed
		GameRun.onGame(() -> GameScreen2.money = 100);
		count = buildings();
		GameRun.key(GameRun.SOFT_LEFT);
		CasinoPlay.pick(4);
		GameRun.key(GameRun.FIRE);
		GameRun.key(GameRun.FIRE);
		assertTrue(GameScreen2.buildMenuOpen);
		assertFalse(GameScreen2.dragMode);
		// A second left soft key does not start the purchase either.
		GameRun.key(GameRun.SOFT_LEFT);
		assertTrue(GameScreen2.buildMenuOpen);
		assertFalse(GameScreen2.dragMode);
		GameRun.key(GameRun.SOFT_RIGHT);
		GameRun.key(GameRun.SOFT_RIGHT);
		assertFalse(GameScreen2.buildMenuOpen);
		CasinoPlay.tapTile(2, 12);
		assertEquals(4, GameScreen2.panelId);
		GameRun.frames(10);
		GameRun.key(GameRun.FIRE);
		GameRun.waitUntil("the panel closed", () -> !GameScreen2.panelOpen);
		// Hall 3 stays closed and no money is taken.
		assertFalse(TileMap.hasZoneFlag(3, 2));
		assertEquals(100, GameScreen2.money);
		assertEquals(count, buildings());
	}
}
