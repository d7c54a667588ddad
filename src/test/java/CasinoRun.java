/** In-game steps the guest, scam and slot machine tests share: a new campaign's first level, taps on map tiles, building. */
public class CasinoRun {

	/** From the title (Play, Campaign, Start) to the first level's map, with its opening panels and the look editor closed. */
	public static void startCampaign() {
		GameRun.mainMenu();
		GameRun.key(GameRun.DOWN);
		GameRun.key(GameRun.FIRE);
		GameRun.waitForMenu(1);
		GameRun.key(GameRun.FIRE);
		GameRun.waitForMenu(4);
		GameRun.key(GameRun.FIRE);
		// The level is on once no menu screen is current and its first panel shows.
		GameRun.waitUntil("the level's first panel", () -> HG.currentScreen() == null && GameScreen2.panelOpen);
		closePanels();
	}

	/** Answers the open panels (fire, once a panel has opened) until none covers the map. */
	public static void closePanels() {
		for (int i = 0; i < 100 && (GameScreen2.panelOpen || GameScreen2.inLookEditor); i++) {
			// The look editor always takes the centre key. An open panel takes it only when
			// meterDirection is 0; otherwise frames pass.
			if (GameScreen2.inLookEditor || GameScreen2.meterDirection == 0) {
				GameRun.key(GameRun.FIRE);
			} else {
				GameRun.frames(2);
			}
		}
	}

	/** A tap on the middle of map tile col, row as the screen shows it now (clear of the top and bottom bars). */
	public static void tapTile(int col, int row) {
		int sx = 0, sy = 0, n = 0;
		// Every second pixel between the 48 px bars is tried. The mean of the pixels on the tile
		// is its middle, e.g. x 100..140 gives 120. n is 0 when the tile is off screen.
		for (int y = 48; y < Layout.height - 48; y += 2) {
			for (int x = 0; x < Layout.width; x += 2) {
				int packed = TileMap.screenToTile(x, y);
				if (packed % 128 == col && packed / 128 == row) {
					sx += x;
					sy += y;
					n++;
				}
			}
		}
		if (n == 0) {
			throw new AssertionError("tile " + col + "," + row + " is not on the screen");
		}
		GameRun.tap(sx / n, sy / n);
	}

	/**
	 * Opens the build menu, takes the item it shows first and places it on tile col, row: a tap moves the building
	 * under the finger (the view follows it), a tap on the tile where it stands builds it. Returns the building's slot.
	 */
	public static int buildFirstItemAt(int col, int row) {
		GameRun.key(GameRun.SOFT_LEFT);
		GameRun.key(GameRun.FIRE);
		GameRun.key(GameRun.FIRE);
		// Up to eight taps. Each tap moves the building and the view, so the tile's screen spot is
		// found afresh. The loop ends once dragMode is off.
		for (int i = 0; i < 8 && GameScreen2.dragMode; i++) {
			tapTile(col, row);
		}
		closePanels();
		for (int i = 0; i < 100; i++) {
			// Takes the first slot with a positive type at col, row.
			if (UnitRegistry.buildingSlots[0][i] > 0 && UnitRegistry.buildingSlots[1][i] == col && UnitRegistry.buildingSlots[2][i] == row) {
				return i;
			}
		}
		throw new AssertionError("nothing built on " + col + "," + row);
	}

	/** The row in UnitMover.units of a guest using building slot (state 11), of any guest for -1; -1 if none. */
	public static int guestRow(int slot) {
		// Row 0 is skipped. A type in u[0] from 100 to 199 marks a guest; u[14] holds the state
		// and u[25] the slot.
		for (int i = 1; i < 35; i++) {
			short[] u = UnitMover.units[i];
			if (u[0] >= 100 && u[0] < 200 && (slot < 0 || u[14] == 11 && u[25] == slot)) {
				return i;
			}
		}
		return -1;
	}
}
