import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.lang.reflect.Field;

import org.junit.Test;

/** Exit in the main menu (0x1004) ends the MIDlet. */
public class ExitTest {

	@Test
	public void exitEndsTheMidlet() throws Exception {
		GameRun.mainMenu();
		GameScreen main = HG.currentScreen();
		// Exit is the last item, reached by one Down per item above it.
		int exit = main.getItemCount() - 1;
		assertEquals(0x1004, main.getItemSpec(exit)[4]);
		for (int i = 0; i < exit; i++) {
			GameRun.key(GameRun.DOWN);
		}
		// the last Down scrolled Exit into view; fire ends the game, so no frames to wait for after it
		MainCanvas canvas = (MainCanvas) javax.microedition.lcdui.Display.getDisplay(HG.instance).getCurrent();
		// The key goes straight to the canvas. GameRun.key would wait for frames that never come
		// once the MIDlet ends.
		canvas.keyPressed(GameRun.FIRE);
		Field started = HG.class.getDeclaredField("started");
		started.setAccessible(true);
		GameRun.waitUntil("the end of the MIDlet", () -> {
			try {
				return !started.getBoolean(null);
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			}
		});
		// frameTicks is sampled and checked again after 300 ms to show the frame loop has stopped.
		int ticks = HG.frameTicks;
		Thread.sleep(300);
		assertEquals("no more frames", ticks, HG.frameTicks);
		assertFalse(started.getBoolean(null));
	}
}
