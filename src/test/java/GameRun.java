import javax.microedition.lcdui.Display;

import org.microemu.app.Headless;

/** Runs the real MIDlet HG in MicroEmulator's headless phone (one game per test JVM) and plays it by keys and taps. */
public class GameRun {

	/**
	 * Negative key codes as the canvas receives them for the soft keys, arrows and centre key.
	 */
	public static final int SOFT_LEFT = -6, SOFT_RIGHT = -7, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;

	private static MainCanvas canvas;

	/** Starts the game once, in this class loader, and waits for the title screen. */
	public static synchronized void start() {
		// synchronized with this check, a second call returns at once: one game per JVM.
		if (canvas != null) {
			return;
		}
		// a record store of its own for each game: saves, records and settings of other runs don't leak in
		// (-Dhg.keepHome: a restarted game on the store of the one before, see SaveLoadTest)
		try {
			if (!Boolean.getBoolean("hg.keepHome")) {
				// A fresh temporary directory becomes user.home, where the file record store
				// lives.
				System.setProperty("user.home", java.nio.file.Files.createTempDirectory("hg-home").toString());
			}
		} catch (java.io.IOException e) {
			throw new RuntimeException(e);
		}
		// the record store in files under user.home (Headless keeps it in memory): a restarted game finds it
		Headless.main(new String[] {"--rms", "file", "--usesystemclassloader", "--resizableDevice", "240", "320",
				"--propertiesjad", "HG.jad", "HG"});
		waitUntil("the game's canvas", () -> HG.instance != null
				&& Display.getDisplay(HG.instance).getCurrent() instanceof MainCanvas);
		canvas = (MainCanvas) Display.getDisplay(HG.instance).getCurrent();
	}

	/** Starts the game if needed and answers the title and the sound prompt (sound on) up to the main menu. */
	public static void mainMenu() {
		start();
		waitUntil("a menu", () -> HG.currentScreen() != null);
		// Each screen on the way is answered only if it shows, so a game already past the title
		// still works.
		if (HG.currentScreen().getMenuId() == 11) {
			leaveTitle();
		}
		if (HG.currentScreen().getMenuId() == 10) {
			key(FIRE);
		}
		waitForMenu(0);
	}

	/**
	 * Waits for the title (menu 11) and leaves it for the sound prompt (menu 10) with the centre key, pressed again
	 * while the title stays, as a player would: the game drops a key in the frame that pushes the title and while it
	 * has paused itself. The title opens the prompt in the frame that takes the key, so no press goes past it.
	 */
	public static void leaveTitle() {
		waitForMenu(11);
		// At most 20 presses, each taking five frames.
		for (int i = 0; i < 20 && HG.currentScreen().getMenuId() == 11; i++) {
			key(FIRE);
		}
		waitForMenu(10);
	}

	/** Taps the middle of item i of the top screen's list (the list must not be scrolled). */
	public static void tapItem(int i) {
		GameScreen s = HG.currentScreen();
		int y = s.boxY;
		// Sums the heights in spec[1] of the items above i. A scrolled list would break this.
		for (int j = 0; j < i; j++) {
			y += s.getItemSpec(j)[1];
		}
		tap(s.boxX + s.boxWidth / 2, y + s.getItemSpec(i)[1] / 2);
	}

	/** Taps the item of the top screen's list that sends command cmd with arg (menu ids are commands 0x4000 + id). */
	public static void tapCommand(int cmd, int arg) {
		GameScreen s = HG.currentScreen();
		for (int i = 0; i < s.getItemCount(); i++) {
			int[] rec = s.getItemSpec(i);
			// rec.length > 5 skips items that have no argument to compare.
			if (rec[0] >= 201 && rec.length > 5 && rec[4] == cmd && rec[5] == arg) {
				tapItem(i);
				return;
			}
		}
		throw new AssertionError("no item with command " + cmd + "," + arg + " in menu " + s.getMenuId());
	}

	/** Opens cheat menu 8 as a player does (pause, then taps on the corners TL, TR, BR, BL, TL) and picks command cmd. */
	public static void cheat(int cmd) {
		// Pauses directly, the way the platform pauses a MIDlet.
		HG.instance.pauseApp();
		waitUntil("the pause screen", () -> state() == 3);
		int w = canvas.getWidth(), h = canvas.getHeight();
		int[][] corners = {{10, 10}, {w - 10, 10}, {w - 10, h - 10}, {10, h - 10}, {10, 10}};
		for (int[] c : corners) {
			// the game stands still while paused: wait by the clock, not by frames
			canvas.pointerPressed(c[0], c[1]);
			sleep(150);
			canvas.pointerReleased(c[0], c[1]);
			sleep(150);
		}
		waitForMenu(8);
		tapCommand(cmd, 0);
		key(SOFT_RIGHT);
	}

	/** From the title by taps (Play, Campaign, Start) to the first level, with its opening panels closed. */
	public static void newCampaign() {
		mainMenu();
		tapCommand(0x4001, 0);
		waitForMenu(1);
		tapCommand(0x4004, 0);
		waitForMenu(4);
		tapCommand(2, 1100);
		waitUntil("the first level", () -> state() == 1 && GameScreen2.panelOpen);
		closePanels();
	}

	/** In the game: answers the open panels (fire) and closes the look editor (right soft key) until none is open. */
	public static void closePanels() {
		for (int i = 0; i < 100 && TileMap.isBusy(); i++) {
			if (GameScreen2.inLookEditor) {
				key(SOFT_RIGHT);
			} else if (GameScreen2.panelOpen && GameScreen2.meterDirection == 0) {
				key(FIRE);
			} else {
				frames(2);
			}
		}
	}

	/** HG's state: 1 play, 2 menu screens, 3 paused, 10 message, 11 more-games module. */
	public static int state() {
		try {
			// state is private and read by reflection on every call, so it always gives the
			// current value.
			java.lang.reflect.Field f = HG.class.getDeclaredField("state");
			f.setAccessible(true);
			return f.getInt(null);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	/** Waits until the game is in play: a level is on, with no menu, loading or hold bar over it. */
	public static void waitForPlay() {
		waitUntil("the game in play", () -> state() == 1);
	}

	/** Runs r on the game's thread between two frames, as the game's own commands run, and waits for it. */
	public static void onGame(Runnable r) {
		final boolean[] done = {false};
		// callSerially runs r on the display's thread. The flag lets the caller wait for it to
		// finish.
		Display.getDisplay(HG.instance).callSerially(() -> {
			r.run();
			done[0] = true;
		});
		waitUntil("the game's thread", () -> done[0]);
	}

	/** From the start to campaign level l (the command the level select and a finished level send), its intro panels closed. */
	public static void startLevel(int l) {
		start();
		leaveTitle();
		key(FIRE);
		waitForMenu(0);
		onGame(() -> HG.dispatchCommand(2, 100 + l));
		waitUntil("level " + l, () -> GameScreen2.levelIndex == l && HG.currentScreen() == null && GameScreen2.panelOpen);
		closeMessages();
	}

	/** (h13's tests) Closes the message panels on the map (intro, goals, hints, reports) with the centre key. */
	public static void closeMessages() {
		for (int i = 0; i < 20 && (GameScreen2.panelOpen || GameScreen2.inLookEditor); i++) {
			frames(10);
			if (GameScreen2.inLookEditor) {
				key(SOFT_LEFT);
			} else if (GameScreen2.panelOpen && GameScreen2.meterDirection != 1) {
				// not while it is closing: the key would go on to the map
				key(FIRE);
			}
		}
		waitUntil("the map", () -> !GameScreen2.panelOpen && !GameScreen2.inLookEditor);
	}

	/** Waits until the top screen shows the given menu id. */
	public static void waitForMenu(int menuId) {
		waitUntil("menu " + menuId, () -> HG.currentScreen() != null && HG.currentScreen().getMenuId() == menuId);
	}

	public static void waitUntil(String what, java.util.function.BooleanSupplier done) {
		waitUntil(what, 90, done);
	}

	public static void waitUntil(String what, int seconds, java.util.function.BooleanSupplier done) {
		// 1000L keeps the product in long.
		long end = System.currentTimeMillis() + seconds * 1000L;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			sleep(20);
		}
	}

	/** Moves the focus of the open menu to the item showing the text textId with the arrow keys, and fires it. */
	public static void choose(int textId) {
		GameScreen screen = HG.currentScreen();
		int target = -1;
		for (int i = 0; i < screen.getItemCount(); i++) {
			int[] spec = screen.getItemSpec(i);
			// When several items show the same text, the last one wins.
			if (spec.length > 3 && spec[0] >= 200 && spec[3] == textId) {
				target = i;
			}
		}
		if (target < 0) {
			throw new AssertionError("menu " + screen.getMenuId() + " has no item " + textId);
		}
		focus(target);
		key(FIRE);
	}

	/** Moves the focus of the open menu to its item at the given index with the arrow keys. */
	public static void focus(int index) {
		GameScreen screen = HG.currentScreen();
		for (int n = 0; focus(screen) != index; n++) {
			// Gives up after one press more than the item count.
			if (n > screen.getItemCount()) {
				throw new AssertionError("menu " + screen.getMenuId() + " cannot focus item " + index);
			}
			key(focus(screen) < index ? DOWN : UP);
		}
	}

	private static int focus(GameScreen screen) {
		try {
			java.lang.reflect.Field f = GameScreen.class.getDeclaredField("focus");
			f.setAccessible(true);
			return f.getInt(screen);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	/** Lets the game run for n frames. A game that paused itself (a frame came over 3 s late, as on a busy machine) is
	 * resumed with a tap, as a player would; frames never pass while it is paused. */
	public static void frames(int n) {
		// frameTicks counts 50 per frame, so 6 frames wait for 300 ticks.
		int end = HG.frameTicks + n * 50;
		waitUntil(n + " frames", () -> {
			// This runs on every 20 ms poll. A paused game gets a tap in the screen middle, 200 ms
			// down and 200 ms up.
			if (HG.isPaused()) {
				canvas.pointerPressed(Layout.width / 2, Layout.height / 2);
				sleep(200);
				canvas.pointerReleased(Layout.width / 2, Layout.height / 2);
				sleep(200);
			}
			return HG.frameTicks >= end;
		});
	}

	/** Presses and releases a key as the phone does, a few frames apart. */
	public static void key(int keyCode) {
		canvas.keyPressed(keyCode);
		// Two frames down and three after release, so press and release land in separate frames.
		frames(2);
		canvas.keyReleased(keyCode);
		frames(3);
	}

	/** A key press while the game is paused: no frames pass then, so it waits by the clock. */
	public static void keyWhilePaused(int keyCode) {
		canvas.keyPressed(keyCode);
		sleep(150);
		canvas.keyReleased(keyCode);
		sleep(150);
	}

	/** A tap while the game is paused. */
	public static void tapWhilePaused(int x, int y) {
		canvas.pointerPressed(x, y);
		sleep(150);
		canvas.pointerReleased(x, y);
		sleep(150);
	}

	/** Holds a key down for n frames (the game repeats it while held). */
	public static void hold(int keyCode, int n) {
		canvas.keyPressed(keyCode);
		frames(n);
		canvas.keyReleased(keyCode);
		frames(3);
	}

	/** A tap at x, y. */
	public static void tap(int x, int y) {
		canvas.pointerPressed(x, y);
		frames(2);
		canvas.pointerReleased(x, y);
		frames(3);
	}

	/** A drag from one point to another in a few steps. */
	public static void drag(int x0, int y0, int x1, int y1) {
		canvas.pointerPressed(x0, y0);
		frames(1);
		for (int i = 1; i <= 5; i++) {
			// Five evenly spaced points with integer division: 180 to 120 gives 168, 156, 144,
			// 132, 120.
			canvas.pointerDragged(x0 + (x1 - x0) * i / 5, y0 + (y1 - y0) * i / 5);
			frames(1);
		}
		canvas.pointerReleased(x1, y1);
		frames(3);
	}

	public static void sleepMs(long ms) {
		sleep(ms);
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}
}
