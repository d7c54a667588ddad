import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/** Plays the map of a running level: cursor, taps on tiles and touch regions, the build menu, buildings' commands. */
public class CasinoPlay {

	/** Screen point inside tile (c, r) for the current camera. */
	public static int[] screenOf(int c, int r) {
		// This is an isometric projection. Each column step moves half a tile right and down, each
		// row step half a tile left and down, and the extra half tile aims at the tile's middle.
		// With tileWidth 32, c 3 and r 1, x starts 16 * 2 + 16 = 48 right of centreX, less actorX.
		int x = GameScreen2.centerX + MapRenderer.tileWidth / 2 * (c - r) + MapRenderer.tileWidth / 2 - GameScreen2.actorX;
		int y = GameScreen2.centerY + MapRenderer.tileHeight / 2 * (c + r) + MapRenderer.tileHeight / 2 - GameScreen2.actorY;
		int p = TileMap.screenToTile(x, y);
		// screenToTile packs a tile as col + 128 * row. The round trip fails loudly when the
		// projection above no longer matches the game's.
		if (p % 128 != c || p / 128 != r) {
			throw new AssertionError("tile " + c + "," + r + " is not at " + x + "," + y);
		}
		return new int[] {x, y};
	}

	/** Taps tile (c, r), first dragging the map so that the tile is well inside the screen. */
	public static void tapTile(int c, int r) {
		int[] p = screenOf(c, r);
		// At most ten drags. The tile must end up at least 40 px from the sides and 60 px from the
		// top and bottom.
		for (int i = 0; i < 10 && (p[0] < 40 || p[0] > Layout.width - 40 || p[1] < 60 || p[1] > Layout.height - 60); i++) {
			// Each drag is capped at 100 px across and 140 px down, centred on the screen middle,
			// so a far tile needs several drags.
			int dx = Math.max(-100, Math.min(100, GameScreen2.centerX - p[0]));
			int dy = Math.max(-140, Math.min(140, GameScreen2.centerY - p[1]));
			GameRun.drag(GameScreen2.centerX - dx / 2, GameScreen2.centerY - dy / 2, GameScreen2.centerX + dx / 2, GameScreen2.centerY + dy / 2);
			GameRun.frames(6);
			p = screenOf(c, r);
		}
		GameRun.tap(p[0], p[1]);
	}

	/** Moves the cursor with the arrow keys until it is on tile (c, r). */
	public static void keyTo(int c, int r) {
		// Gives up after 200 key presses.
		for (int i = 0; i < 200; i++) {
			int dc = c - GameScreen2.tileCol;
			int dr = r - GameScreen2.tileRow;
			if (dc == 0 && dr == 0) {
				return;
			}
			int key;
			// DOWN goes +col +row, UP -col -row, RIGHT +col -row, LEFT -col +row
			if (dc > 0 && dr > 0 || dc > 0 && dr == 0 && i % 2 == 0 || dc == 0 && dr > 0 && i % 2 == 0) {
				key = GameRun.DOWN;
			} else if (dc < 0 && dr < 0 || dc < 0 && dr == 0 && i % 2 == 0 || dc == 0 && dr < 0 && i % 2 == 0) {
				key = GameRun.UP;
			} else if (dc > 0 || dr < 0) {
				key = GameRun.RIGHT;
			} else {
				key = GameRun.LEFT;
			}
			GameRun.key(key);
			GameRun.frames(2);
		}
		throw new AssertionError("cursor did not reach " + c + "," + r + ", it is at " + GameScreen2.tileCol + "," + GameScreen2.tileRow);
	}

	/** Taps the middle of touch region idx as the game laid it out last. */
	public static void tapRegion(int idx) {
		int[] rect;
		try {
			// regions is private, so it is read by reflection. Each rect is treated as two corners
			// {x0, y0, x1, y1}.
			Field f = TouchRegions.class.getDeclaredField("regions");
			f.setAccessible(true);
			rect = ((int[][]) f.get(null))[idx];
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
		GameRun.tap((rect[0] + rect[2]) / 2, (rect[1] + rect[3]) / 2);
	}

	/** The building type the build menu shows. */
	public static int menuItem() {
		// Both cursors count from the scrolled top of the menu, so the first visible category and
		// card are added.
		return BattleMenu.categoryBuildings[BattleMenu.categoryCursor + BattleMenu.firstVisibleCategory][BattleMenu.cardCursor + BattleMenu.firstVisibleCard];
	}

	private static boolean categoryHas(int type) {
		int c = BattleMenu.categoryCursor + BattleMenu.firstVisibleCategory;
		for (int j = 0; j < BattleMenu.categorySizes[c]; j++) {
			if (BattleMenu.categoryBuildings[c][j] == type) {
				return true;
			}
		}
		return false;
	}

	/** In the open build menu: down to the category of type, right to the item. */
	public static void pick(int type) {
		// At most six downs to reach the category, then eight rights to reach the card.
		for (int i = 0; i < 6 && !categoryHas(type); i++) {
			GameRun.key(GameRun.DOWN);
			GameRun.frames(2);
		}
		for (int i = 0; i < 8 && menuItem() != type; i++) {
			GameRun.key(GameRun.RIGHT);
			GameRun.frames(2);
		}
		if (menuItem() != type) {
			throw new AssertionError("type " + type + " is not in the build menu");
		}
	}

	/** While placing: a tile of the given zone where the building fits, {col, row}, other than the tile not. */
	public static int[] freeSpot(int zone, int... not) {
		for (int r = 0; r < TileMap.mapRows; r++) {
			for (int c = 0; c < TileMap.mapCols; c++) {
				// The scan runs row by row, so the first fit in reading order wins. not, when
				// given, is the {col, row} of a tile to skip.
				if (TileMap.isPlaceable(c, r) && TileMap.getZoneAt(c, r) == zone && (not.length == 0 || c != not[0] || r != not[1])) {
					return new int[] {c, r};
				}
			}
		}
		throw new AssertionError("no free spot in zone " + zone);
	}

	/** Registry slot of the building of type at (c, r), -1 none. */
	public static int slotAt(int type, int c, int r) {
		for (int i = 0; i < 100; i++) {
			// Rows 0, 1 and 2 of buildingSlots hold type, column and row. A slot matches only
			// while row 8 is negative.
			if (UnitRegistry.buildingSlots[0][i] == type && UnitRegistry.buildingSlots[1][i] == c && UnitRegistry.buildingSlots[2][i] == r
					&& UnitRegistry.buildingSlots[8][i] < 0) {
				return i;
			}
		}
		return -1;
	}

	/** With a building's command bar open: right to command code, then the centre key. */
	public static void command(int code) {
		// At most six rights. If code is never reached, the centre key still fires whatever
		// command is under the cursor.
		for (int i = 0; i < 6 && BattleMenu.commandCodes[BattleMenu.cursor] != code; i++) {
			GameRun.key(GameRun.RIGHT);
			GameRun.frames(3);
		}
		GameRun.frames(6);
		GameRun.key(GameRun.FIRE);
		GameRun.frames(3);
	}

	/** Lets the game run until done, closing the hint panels that pop up meanwhile; false when frames ran out. */
	public static boolean playUntil(BooleanSupplier done, int frames) {
		// done is checked every five frames and once more after the loop, so a late change is not
		// missed.
		for (int i = 0; i < frames; i += 5) {
			if (done.getAsBoolean()) {
				return true;
			}
			// Only panels with id 101 or more are closed, and only while meterDirection is 0.
			// Other panels stay open for done to see.
			if (GameScreen2.panelOpen && GameScreen2.panelId >= 101 && GameScreen2.meterDirection == 0) {
				GameRun.key(GameRun.FIRE);
			}
			GameRun.frames(5);
		}
		return done.getAsBoolean();
	}

	/** What the daily report books as the profit of weekday d (index into the 7-day histories). */
	public static int profit(int d) {
		// Income columns add and the cost columns subtract. DaysTest compares this sum with the
		// money change and the report.
		return GameScreen2.revenueHistory[d] + GameScreen2.costHistory[d] + GameScreen2.expenseHistory[d] + GameScreen2.tradeHistory[d]
				+ GameScreen2.taxHistory[d] + GameScreen2.bonusHistory[d] - GameScreen2.dailyCostHistory[d] - GameScreen2.upkeepHistory[d] - GameScreen2.repairHistory[d]
				- GameScreen2.salesHistory[d];
	}
}
