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
		// a record store of its own for each game: saves, records and settings of other runs don't leak in
		try {
			System.setProperty("user.home", java.nio.file.Files.createTempDirectory("hg-home").toString());
		} catch (java.io.IOException e) {
			throw new RuntimeException(e);
		}
		Headless.main(new String[] {"--usesystemclassloader", "--resizableDevice", "240", "320",
				"--propertiesjad", "HG.jad", "HG"});
		waitUntil("the game's canvas", () -> HG.instance != null
				&& Display.getDisplay(HG.instance).getCurrent() instanceof MainCanvas);
		canvas = (MainCanvas) Display.getDisplay(HG.instance).getCurrent();
	}

	/** Starts the game if needed and answers the title and the sound prompt (sound on) up to the main menu. */
	public static void mainMenu() {
		start();
		waitUntil("a menu", () -> HG.currentScreen() != null);
		if (HG.currentScreen().getMode() == 11) {
			key(FIRE);
			waitForMenu(10);
		}
		if (HG.currentScreen().getMode() == 10) {
			key(FIRE);
		}
		waitForMenu(0);
	}

	/** Taps the middle of item i of the top screen's list (the list must not be scrolled). */
	public static void tapItem(int i) {
		GameScreen s = HG.currentScreen();
		int y = s.boxY;
		for (int j = 0; j < i; j++) {
			y += s.getItemSpec(j)[1];
		}
		tap(s.boxX + s.boxWidth / 2, y + s.getItemSpec(i)[1] / 2);
	}

	/** HG's state: 1 play, 2 menu screens, 3 paused, 10 message, 11 more-games module. */
	public static int state() {
		try {
			java.lang.reflect.Field f = HG.class.getDeclaredField("state");
			f.setAccessible(true);
			return f.getInt(null);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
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

	/** Lets the game run for n frames. */
	public static void frames(int n) {
		int end = HG.frameTicks + n * 50;
		waitUntil(n + " frames", () -> HG.frameTicks >= end);
	}

	/** Presses and releases a key as the phone does, a few frames apart. */
	public static void key(int keyCode) {
		canvas.keyPressed(keyCode);
		frames(2);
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
