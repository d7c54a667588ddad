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
		// records in memory: each test JVM starts with no saved settings or games, whatever other runs left on disk
		Headless.main(new String[] {"--usesystemclassloader", "--rms", "memory", "--resizableDevice", "240", "320",
				"--propertiesjad", "HG.jad", "HG"});
		waitUntil("the game's canvas", () -> HG.instance != null
				&& Display.getDisplay(HG.instance).getCurrent() instanceof MainCanvas);
		canvas = (MainCanvas) Display.getDisplay(HG.instance).getCurrent();
	}

	/** Waits until the game is in play: a level is on, with no menu, loading or hold bar over it. */
	public static void waitForPlay() {
		waitUntil("the game in play", () -> {
			try {
				java.lang.reflect.Field state = HG.class.getDeclaredField("state");
				state.setAccessible(true);
				return state.getInt(null) == 1;
			} catch (ReflectiveOperationException e) {
				throw new RuntimeException(e);
			}
		});
	}

	/** Waits until the top screen shows the given menu id. */
	public static void waitForMenu(int menuId) {
		waitUntil("menu " + menuId, () -> HG.currentScreen() != null && HG.currentScreen().getMode() == menuId);
	}

	public static void waitUntil(String what, java.util.function.BooleanSupplier done) {
		waitUntil(what, 30, done);
	}

	public static void waitUntil(String what, int seconds, java.util.function.BooleanSupplier done) {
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
			if (spec.length > 3 && spec[0] >= 200 && spec[3] == textId) {
				target = i;
			}
		}
		if (target < 0) {
			throw new AssertionError("menu " + screen.getMode() + " has no item " + textId);
		}
		focus(target);
		key(FIRE);
	}

	/** Moves the focus of the open menu to its item at the given index with the arrow keys. */
	public static void focus(int index) {
		GameScreen screen = HG.currentScreen();
		for (int n = 0; focus(screen) != index; n++) {
			if (n > screen.getItemCount()) {
				throw new AssertionError("menu " + screen.getMode() + " cannot focus item " + index);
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
