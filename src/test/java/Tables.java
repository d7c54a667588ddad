/** Brings the game to the fifth level, whose hall has a roulette and a blackjack table, and deals at them. */
public class Tables {

	/** The fifth level's tables: the roulette at tile 10,8 (registry slots 0, 1), the blackjack at 10,16 (2-4). */
	static final int[] ROULETTE = {10, 8}, BLACKJACK = {10, 16};

	/** Text ids of the menu items used on the way. */
	static final int YES = 65780, PLAY = 65761, CAMPAIGN = 131144, START = 65770, UNLOCK_ALL = 65776,
			SAVE_AND_QUIT = 65774, FREE_PLAY = 65660, RIVERBOAT = 65541;

	/** Starts the game and answers the sound prompt with yes: the main menu is open. */
	static void toMainMenu() {
		GameRun.start();
		GameRun.leaveTitle();
		GameRun.choose(YES);
		GameRun.waitForMenu(0);
	}

	/** From the main menu: a new campaign, on its first level with the opening panels closed. */
	static void startCampaign() {
		GameRun.choose(PLAY);
		GameRun.waitForMenu(1);
		GameRun.choose(CAMPAIGN);
		GameRun.waitForMenu(4);
		GameRun.choose(START);
		GameRun.waitForPlay();
		closePanels();
	}

	/** The pause key, then the cheat code 4 4 5 8 2 5 on the digit keys, which opens the cheat menu. */
	static void openCheats() {
		// Key code 48 is the 0 key, so 48 + digit is the code of that digit key.
		GameRun.keyWhilePaused(48);
		for (int digit : new int[] {4, 4, 5, 8, 2, 5}) {
			GameRun.keyWhilePaused(48 + digit);
		}
		GameRun.waitForMenu(8);
	}

	/**
	 * From the main menu, the pause key and the cheat code open the cheat menu, whose unlock opens every level for
	 * free play; then the fifth level in free play, whose hall has a roulette and a blackjack table. The level's
	 * opening panels are closed.
	 */
	static void openFifthLevel() {
		toMainMenu();
		openCheats();
		GameRun.choose(UNLOCK_ALL);
		GameRun.key(GameRun.SOFT_RIGHT);
		GameRun.waitForMenu(0);
		GameRun.choose(PLAY);
		GameRun.waitForMenu(1);
		GameRun.choose(FREE_PLAY);
		GameRun.waitForMenu(6);
		GameRun.choose(RIVERBOAT);
		GameRun.waitForPlay();
		// Level indices start at 0, so the fifth level is 4.
		if (GameScreen2.levelIndex != 4) {
			throw new AssertionError("free play opened level " + GameScreen2.levelIndex);
		}
		closePanels();
	}

	/** Closes the panels the level opens with (intro, look of the player, goals) with the centre key. */
	static void closePanels() {
		// At most 40 passes; when nothing shows, ten more frames pass before returning, since a
		// further panel may still open.
		for (int i = 0; i < 40; i++) {
			if (GameScreen2.panelOpen || GameScreen2.inLookEditor) {
				GameRun.key(GameRun.FIRE);
			} else if (TileMap.isBusy()) {
				GameRun.frames(2);
			} else {
				GameRun.frames(10);
				if (!GameScreen2.panelOpen && !TileMap.isBusy()) {
					return;
				}
			}
		}
		throw new AssertionError("the level's panels stay open");
	}

	/** A guest sits at the table whose root registry slot is given (0 the roulette, 2 the blackjack). */
	static boolean guestAt(int table) {
		// Row 0 is the player, so guests are looked for in rows 1 to 34 only.
		for (int u = 1; u < 35; u++) {
			int slot = UnitMover.units[u][25];
			if (UnitMover.units[u][0] >= 100 && UnitMover.units[u][0] < 200 && UnitMover.units[u][14] == 20
					&& slot >= 0 && (slot == table || UnitRegistry.buildingSlots[8][slot] == table)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Taps the table at the given tile and deals there (the first command, use): the player walks to the table and
	 * the game opens when a guest sits down there.
	 */
	static void deal(int[] tile) {
		tapTile(tile[0], tile[1]);
		if (!GameScreen2.inBuildingMenu) {
			throw new AssertionError("tapping tile " + tile[0] + "," + tile[1] + " opened no command bar");
		}
		GameRun.key(GameRun.FIRE);
		// a guest may be a minute in coming, and the day's report that opens meanwhile stops the game until closed
		for (int i = 0; !atTable(); i += 5) {
			if (i >= 2400) {
				throw new AssertionError("no guest and table game within a day");
			}
			// The report is closed with the centre key; otherwise frames pass until a game opens.
			if (GameScreen2.panelOpen && GameScreen2.meterDirection == 0) {
				GameRun.key(GameRun.FIRE);
			} else {
				GameRun.frames(5);
			}
		}
		// the roulette flag is set just before the table starts: let the game's frame finish
		GameRun.onGame(() -> { });
	}

	/**
	 * Plays the table until the dealer has to choose a card or a number, closing the table's messages with the centre
	 * key on the way. False when the table's game ended first.
	 */
	static boolean waitForChoice() {
		for (;;) {
			// Returns on one of three: the table closed, a message waiting for the key, or the
			// choice shown with no message over it.
			GameRun.waitUntil("the dealer's choice", () -> !atTable() || CheatMeter.messageShown && !CheatMeter.timedEvent
					|| CheatMeter.choiceOpen && !CheatMeter.messageShown);
			if (!atTable()) {
				return false;
			}
			if (CheatMeter.choiceOpen && !CheatMeter.messageShown) {
				return true;
			}
			// A message waits for the centre key; after it the loop waits again.
			GameRun.key(GameRun.FIRE);
		}
	}

	/** The dealer's choice: LEFT or RIGHT cheats, FIRE deals honestly. False when the table's game ended first. */
	static boolean decide(int key) {
		if (!waitForChoice()) {
			return false;
		}
		GameRun.key(key);
		return true;
	}

	static boolean atTable() {
		return GameScreen2.inCardGame || GameScreen2.inRouletteGame;
	}

	/**
	 * Watches the money on the game's own thread, between its frames, while the player is at the table: once the table
	 * has closed, the array holds the money of the last frame at the table [0] and of the frame that closed it [1], so
	 * that only the table's settlement lies between them (not a day's costs). [2] is 1 then.
	 */
	static int[] watchMoney() {
		final int[] money = new int[3];
		final javax.microedition.lcdui.Display display = javax.microedition.lcdui.Display.getDisplay(HG.instance);
		// The task requeues itself every frame at the table, so money[0] ends as the last such
		// frame's money.
		display.callSerially(new Runnable() {
			public void run() {
				if (atTable()) {
					money[0] = money();
					display.callSerially(this);
				} else {
					money[1] = money();
					// Set after [1], so a reader seeing 1 finds the closing money already written.
					money[2] = 1;
				}
			}
		});
		return money;
	}

	/** Waits for the table that watchMoney watches to close; the money before and after its settlement. */
	static int[] moneyAtClose(int[] watched) {
		GameRun.waitUntil("the table to close", () -> watched[2] == 1);
		return watched;
	}

	/** The money the player has, with what the HUD is still counting in. */
	static int money() {
		return GameScreen2.money + GameScreen2.pendingDelta;
	}

	/** The money the guests at the table have left. */
	static int guestsMoney() {
		int sum = 0;
		for (int i = 0; i < CheatMeter.seatedGuests; i++) { // guestUnits may be longer than the party
			// Column 0 minus 100 is the guest's index; column 7 of guestStats is the money left.
			sum += UnitAi.guestStats[UnitMover.units[CheatMeter.guestUnits[i]][0] - 100][7];
		}
		return sum;
	}

	/** Taps where the map shows the given tile, after dragging the map to bring it on the screen if needed. */
	static void tapTile(int col, int row) {
		int[] p = find(col, row);
		// The tap point must lie 20 pixels inside the sides and 60 inside top and bottom; up to
		// four drags try to get it there.
		for (int i = 0; i < 4 && (p[0] < 20 || p[0] > Layout.width - 20 || p[1] < 60 || p[1] > Layout.height - 60); i++) {
			// Each drag moves at most 80 pixels: a point at x 400 on a 240-wide screen gives 120 -
			// 400 = -280, clamped to -80.
			int dx = Math.max(-80, Math.min(80, Layout.width / 2 - p[0]));
			int dy = Math.max(-80, Math.min(80, Layout.height / 2 - p[1]));
			GameRun.drag(Layout.width / 2, Layout.height / 2, Layout.width / 2 + dx, Layout.height / 2 + dy);
			GameRun.frames(10);
			p = find(col, row);
		}
		GameRun.tap(p[0], p[1]);
	}

	/** The centre of the screen points that the map maps to the tile, searched beyond the screen too. */
	static int[] find(int col, int row) {
		long sx = 0, sy = 0, n = 0;
		// Scans three screens' width and height around the screen, every second pixel, so tiles
		// just off the screen are found too.
		for (int y = -Layout.height; y < 2 * Layout.height; y += 2) {
			for (int x = -Layout.width; x < 2 * Layout.width; x += 2) {
				// Tiles are numbered col + row * 128: tile 10,8 is 1034.
				if (TileMap.screenToTile(x, y) == col + row * 128) {
					sx += x;
					sy += y;
					n++;
				}
			}
		}
		if (n == 0) {
			throw new AssertionError("tile " + col + "," + row + " is nowhere near the screen");
		}
		// The mean of all matching points; integer division rounds toward zero.
		return new int[] {(int) (sx / n), (int) (sy / n)};
	}
}
