/*
 * Drives the menus with GameRun's simulated keys and taps, then checks where each input landed by
 * reading the shown screen's menu id and item specs through HG. Each test first calls
 * GameRun.mainMenu to start from menu 0. From the asserted specs, a command of 0x4000 plus n opens
 * menu n, so 0x4004 leads to menu 4. One test sets SaveManager's static save mask and unlock bits
 * directly and zeroes them at its end.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;

import org.junit.Test;

/** The main menu and its sub-menus, with keys and taps; Back; drag-scroll of a long list. */
public class MenuNavigationTest {

	private static int mode() {
		return HG.currentScreen().getMenuId();
	}

	/**
	 * Tests read index 4 of the spec as the command the item runs and index 5 as that command's
	 * argument.
	 */
	private static int[] item(int i) {
		return HG.currentScreen().getItemSpec(i);
	}

	@Test
	public void keysTapsAndBack() {
		GameRun.mainMenu();
		// a new player: no saves, no level finished
		GameRun.key(GameRun.DOWN);
		GameRun.key(GameRun.FIRE);
		assertEquals("Play opens menu 1", 1, mode());
		assertEquals("without campaign saves the campaign item starts a new one", 0x4004, item(0)[4]);
		assertEquals("free play is hidden until a level is finished", 1, HG.currentScreen().getItemCount());
		GameRun.tapItem(0);
		assertEquals(4, mode());
		GameRun.key(GameRun.SOFT_RIGHT);
		assertEquals("Back returns to the menu before", 1, mode());
		// On the 240 by 320 screen this point is near the bottom right corner.
		GameRun.tap(230, 310);
		assertEquals("a tap on the right soft-key corner is Back", 0, mode());
		GameRun.tapItem(3);
		assertEquals("Records by tap", 13, mode());
		GameRun.key(GameRun.SOFT_RIGHT);
		assertEquals(0, mode());
		// Back on the main menu keeps it
		GameRun.key(GameRun.SOFT_RIGHT);
		assertEquals(0, mode());
		assertTrue(HG.hasScreen());
	}

	@Test
	public void subMenusFollowSavesAndUnlockedLevels() {
		GameRun.mainMenu();
		// a player who saved the campaign in slot 1 and free play in slot 0, with levels 0 and 1 finished
		SaveManager.savedSlotMask = 1 | 2;
		// Bit i marks level i as finished, so 3 means levels 0 and 1.
		SaveManager.unlockedLevels = 1 | 2;
		GameRun.tapItem(1);
		assertEquals(1, mode());
		assertEquals("campaign with saves -> menu 2", 0x4002, item(0)[4]);
		assertEquals("free play with a save -> menu 5", 0x4005, item(1)[4]);
		GameRun.tapItem(0);
		assertEquals(2, mode());
		assertEquals("only slot 1 is saved: Continue loads it", 8, item(0)[4]);
		assertEquals(1, item(0)[5]);
		GameRun.tapItem(1);
		assertEquals("New game", 4, mode());
		GameRun.key(GameRun.SOFT_RIGHT);
		// Two Backs walk 4 to 2 to 1, undoing the two taps in reverse.
		GameRun.key(GameRun.SOFT_RIGHT);
		assertEquals(1, mode());
		GameRun.key(GameRun.DOWN);
		GameRun.key(GameRun.FIRE);
		assertEquals(5, mode());
		assertEquals("Continue the free-play save", 8, item(0)[4]);
		assertEquals(0, item(0)[5]);
		GameRun.key(GameRun.DOWN);
		GameRun.key(GameRun.FIRE);
		assertEquals("New game -> level select", 6, mode());
		int levels = HG.currentScreen().getItemCount();
		for (int i = 0; i < levels; i++) {
			// Index 2 of a level's spec is 0 for a choosable level, so with bits 0 and 1 set only
			// items 0 and 1 expect 0.
			assertEquals("level " + i + " can be chosen only when unlocked", i < 2 ? 0 : 1, item(i)[2]);
		}
		GameRun.tapItem(3);
		assertEquals("a locked level cannot be chosen", 6, mode());
		// A value of 0 means no screen transition was started by the tap.
		assertEquals("no game starts", 0, HG.getTransitionDirection());
		GameRun.key(GameRun.SOFT_RIGHT);
		GameRun.key(GameRun.SOFT_RIGHT);
		GameRun.key(GameRun.SOFT_RIGHT);
		assertEquals(0, mode());
		// The fields are static and outlive this test, so zeroing them lets later tests start as a
		// new player.
		SaveManager.savedSlotMask = 0;
		SaveManager.unlockedLevels = 0;
	}

	@Test
	public void dragScrollsALongList() {
		GameRun.mainMenu();
		GameRun.tapItem(4);
		assertEquals("Help", 15, mode());
		GameScreen help = HG.currentScreen();
		assertTrue("the help text is longer than the screen", help.showDownArrow);
		assertFalse(help.showUpArrow);
		// The finger moves up 120 pixels; the second drag moves down 200, far enough to get back
		// to the top.
		GameRun.drag(120, 240, 120, 120);
		assertTrue("dragged up: the list scrolled down", help.showUpArrow);
		assertEquals("a drag is not a tap", 15, mode());
		GameRun.drag(120, 100, 120, 300);
		assertFalse("dragged back to the top", help.showUpArrow);
		// keys scroll a list without items to focus
		for (int i = 0; i < 3; i++) {
			GameRun.key(GameRun.DOWN);
		}
		assertTrue(help.showUpArrow);
		GameRun.key(GameRun.SOFT_RIGHT);
		assertEquals(0, mode());
	}

	@Test
	public void twoQuickBacksGoBackTwice() {
		GameRun.mainMenu();
		// Command 0x4001 opens menu 1, and its item 0 then opens menu 4, two levels above the main
		// menu.
		GameRun.tapCommand(0x4001, 0);
		GameRun.tapItem(0);
		assertEquals(4, mode());
		// Back pressed and released within a frame, and once more within the next frame
		MainCanvas canvas = (MainCanvas) Display.getDisplay(HG.instance).getCurrent();
		GameRun.onGame(() -> {
			canvas.keyPressed(GameRun.SOFT_RIGHT);
			canvas.keyReleased(GameRun.SOFT_RIGHT);
			// callSerially queues the second press to run after the first on the game's thread, so
			// both Backs arrive without any frame rendered in between. The expected path is 4 to 1
			// to 0.
			Display.getDisplay(HG.instance).callSerially(() -> {
				canvas.keyPressed(GameRun.SOFT_RIGHT);
				canvas.keyReleased(GameRun.SOFT_RIGHT);
			});
		});
		GameRun.frames(5);
		assertEquals("each press goes back one menu", 0, mode());
	}
}
