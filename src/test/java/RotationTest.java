import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Display;

import org.junit.Test;

/** Landscape shows the rotate message; back in portrait the screens lay themselves out again. */
public class RotationTest {

	@Test
	public void landscapeAndBack() throws Exception {
		GameRun.mainMenu();
		MainCanvas canvas = (MainCanvas) Display.getDisplay(HG.instance).getCurrent();
		GameRun.tapItem(4);
		GameScreen help = HG.currentScreen();
		assertEquals(15, help.getMenuId());
		// The box keeps this margin in any width. With a margin of 20, the box is 220 wide in
		// portrait and 300 in landscape.
		int margin = 240 - help.boxWidth;

		// a size that is no rotation (a virtual keyboard, say) changes nothing
		canvas.sizeChanged(240, 200);
		GameRun.frames(2);
		assertEquals(320, Layout.height);
		assertEquals(2, GameRun.state());

		// the message pauses the game: no frames are counted until it is resumed
		canvas.sizeChanged(320, 240);
		GameRun.waitUntil("the message state", () -> GameRun.state() == 10);
		assertEquals("the rotate message", 159, HG.getMessageId());
		assertEquals("the menu is laid out for landscape", 320 - margin, help.boxWidth);
		// Raw events, with sleeps so the game thread can handle them before the message is
		// checked.
		canvas.keyPressed(GameRun.FIRE);
		canvas.keyReleased(GameRun.FIRE);
		canvas.pointerPressed(160, 120);
		Thread.sleep(200);
		canvas.pointerReleased(160, 120);
		Thread.sleep(200);
		assertEquals("keys and taps don't close it", 159, HG.getMessageId());
		assertEquals(10, GameRun.state());

		// Back in portrait the message goes, but the game stays paused (state 3) until a tap.
		canvas.sizeChanged(240, 320);
		GameRun.waitUntil("the pause screen", () -> GameRun.state() == 3);
		assertEquals(-1, HG.getMessageId());
		assertEquals(240, Layout.width);
		assertEquals("laid out again for portrait", 240 - margin, help.boxWidth);
		canvas.pointerPressed(120, 160);
		Thread.sleep(200);
		canvas.pointerReleased(120, 160);
		GameRun.waitUntil("the menu again", () -> GameRun.state() == 2);
		assertEquals(15, HG.currentScreen().getMenuId());
		GameRun.key(GameRun.SOFT_RIGHT);
		assertEquals(0, HG.currentScreen().getMenuId());
	}
}
