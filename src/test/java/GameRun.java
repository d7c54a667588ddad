import javax.microedition.lcdui.Display;

import org.microemu.app.Headless;

/** Runs the real MIDlet HG in MicroEmulator's headless phone (one game per test JVM) and plays it by keys and taps. */
public class GameRun {

	public static final int SOFT_LEFT = -6, SOFT_RIGHT = -7, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;

	private static MainCanvas canvas;

	/** Starts the game once, in this class loader, and waits for the title screen. */
	public static synchronized void start() {
		if (canvas != null) {
			return;
		}
		Headless.main(new String[] {"--usesystemclassloader", "--resizableDevice", "240", "320",
				"--propertiesjad", "HG.jad", "HG"});
		waitUntil("the game's canvas", () -> HG.instance != null
				&& Display.getDisplay(HG.instance).getCurrent() instanceof MainCanvas);
		canvas = (MainCanvas) Display.getDisplay(HG.instance).getCurrent();
	}

	/** Runs r on the game's thread between two frames, as the game's own commands run, and waits for it. */
	public static void onGame(Runnable r) {
		final boolean[] done = {false};
		Display.getDisplay(HG.instance).callSerially(() -> {
			r.run();
			done[0] = true;
		});
		waitUntil("the game's thread", () -> done[0]);
	}

	/** From the start to campaign level l (the command the level select and a finished level send), its intro panels closed. */
	public static void startLevel(int l) {
		start();
		waitForMenu(11);
		key(FIRE);
		waitForMenu(10);
		key(FIRE);
		waitForMenu(0);
		onGame(() -> HG.dispatchCommand(2, 100 + l));
		waitUntil("level " + l, () -> GameScreen2.levelIndex == l && HG.currentScreen() == null && GameScreen2.inBattle);
		closePanels();
	}

	/** Closes the message panels on the map (intro, goals, hints, reports) with the centre key. */
	public static void closePanels() {
		for (int i = 0; i < 20 && (GameScreen2.inBattle || GameScreen2.inCraftMenu); i++) {
			frames(10);
			if (GameScreen2.inCraftMenu) {
				key(SOFT_LEFT);
			} else if (GameScreen2.inBattle && GameScreen2.meterDirection != 1) {
				// not while it is closing: the key would go on to the map
				key(FIRE);
			}
		}
		waitUntil("the map", () -> !GameScreen2.inBattle && !GameScreen2.inCraftMenu);
	}

	/** Waits until the top screen shows the given menu id. */
	public static void waitForMenu(int menuId) {
		waitUntil("menu " + menuId, () -> HG.currentScreen() != null && HG.currentScreen().getMode() == menuId);
	}

	public static void waitUntil(String what, java.util.function.BooleanSupplier done) {
		long end = System.currentTimeMillis() + 30000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			sleep(20);
		}
	}

	/** Lets the game run for n frames. A game that paused itself (a frame came over 3 s late, as on a busy machine) is
	 * resumed with a tap, as a player would; frames never pass while it is paused. */
	public static void frames(int n) {
		int end = HG.frameTicks + n * 50;
		waitUntil(n + " frames", () -> {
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
		frames(2);
		canvas.keyReleased(keyCode);
		frames(3);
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
			canvas.pointerDragged(x0 + (x1 - x0) * i / 5, y0 + (y1 - y0) * i / 5);
			frames(1);
		}
		canvas.pointerReleased(x1, y1);
		frames(3);
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}
}
