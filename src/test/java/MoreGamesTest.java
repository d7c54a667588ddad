import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.microedition.lcdui.Display;

import org.junit.Test;
import org.microemu.app.ui.Message;

/** The more-games module: its main-menu item, the list of games, visiting a link, then exit. */
public class MoreGamesTest {

	/**
	 * Reads a private field by reflection. o is null for a static field.
	 */
	private static Object field(Object o, Class<?> c, String name) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	private static String shownText(Object module) throws Exception {
		// The wrapped description lines are joined, so a check of the opening words does not
		// depend on where the lines break.
		return String.join(" ", (String[]) field(module, MoreGamesScreen.class, "descLines"));
	}

	@Test
	public void listVisitAndExit() throws Exception {
		// The listener may be called on another thread than the one polling urls. A copy-on-write
		// list lets both use it without locking.
		List<String> urls = new CopyOnWriteArrayList<>();
		Message.addListener((level, title, text, t) -> {
			if (text != null && text.contains("http")) {
				// Keeps the text from "http" on, so the assertion compares only the link.
				urls.add(text.substring(text.indexOf("http")));
			}
		});
		GameRun.mainMenu();
		int[] item = HG.currentScreen().getItemSpec(0);
		assertEquals("the module's item heads the main menu", 202, item[0]);
		assertEquals("More games", TextWrapper.getText(item[3]));
		assertEquals("it opens the list", 0x6002, item[4]);

		GameRun.key(GameRun.FIRE);
		assertEquals(11, GameRun.state());
		Object module = field(null, ModuleBridge.class, "module");
		assertTrue(shownText(module), shownText(module).startsWith("Run a poker room"));
		assertTrue("with its picture", field(module, MoreGamesScreen.class, "gameImage") != null);
		GameRun.key(GameRun.RIGHT);
		assertTrue(shownText(module), shownText(module).startsWith("Build a street of slot halls"));
		GameRun.key(GameRun.RIGHT);
		assertTrue("the list wraps around", shownText(module).startsWith("Run a poker room"));
		// a swipe to the left: the previous game, the last one
		GameRun.drag(200, 160, 40, 160);
		assertTrue(shownText(module), shownText(module).startsWith("Build a street of slot halls"));
		// the right soft key closes the list
		GameRun.key(GameRun.SOFT_RIGHT);
		GameRun.frames(2);
		assertEquals(2, GameRun.state());
		assertEquals(0, HG.currentScreen().getMenuId());

		// again (the list shows the game seen last), and visit it with a tap on the left soft key
		GameRun.tapItem(0);
		assertEquals(11, GameRun.state());
		assertTrue(shownText(module), shownText(module).startsWith("Build a street of slot halls"));
		// the game stops with the visit: no frames to wait for after it
		MainCanvas canvas = (MainCanvas) Display.getDisplay(HG.instance).getCurrent();
		// Raw canvas events at the bottom left corner (left soft key). The visit stops the game,
		// so GameRun's frame-waiting helpers would not return.
		canvas.pointerPressed(5, 315);
		Thread.sleep(150);
		canvas.pointerReleased(5, 315);
		GameRun.waitUntil("the link", () -> !urls.isEmpty());
		assertEquals("http://localhost/slots", urls.get(0));
		assertFalse("the MIDlet ends after the visit", (Boolean) field(null, HG.class, "started"));
	}
}
