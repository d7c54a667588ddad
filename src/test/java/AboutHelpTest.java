import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.FileReader;

import org.junit.Test;

/** The about menu 26 and the in-game help pages 21-25. */
public class AboutHelpTest {

	private static String jadVersion() throws Exception {
		try (BufferedReader r = new BufferedReader(new FileReader("HG.jad"))) {
			for (String line; (line = r.readLine()) != null;) {
				// substring(15) skips the 15-character "MIDlet-Version:" prefix, and trim drops
				// the spacing after it.
				if (line.startsWith("MIDlet-Version:")) {
					return line.substring(15).trim();
				}
			}
		}
		throw new AssertionError("no MIDlet-Version in HG.jad");
	}

	/** Closes the first level's tutorial panels with the right soft key, as a player does. */
	private static void closeTutorialPanels() {
		// At most 20 presses, each followed by 3 frames, so a panel that never closes ends in the
		// assertion below rather than a hang.
		for (int i = 0; i < 20 && (GameScreen2.panelOpen || GameScreen2.inLookEditor); i++) {
			GameRun.key(GameRun.SOFT_RIGHT);
			GameRun.frames(3);
		}
		assertFalse("the tutorial panels close", GameScreen2.panelOpen || GameScreen2.inLookEditor);
	}

	@Test
	public void aboutThenHelpPagesInGame() throws Exception {
		GameRun.mainMenu();
		// Five DOWN presses from the top item reach the about entry, which opens menu 26.
		for (int i = 0; i < 5; i++) {
			GameRun.key(GameRun.DOWN);
		}
		GameRun.key(GameRun.FIRE);
		GameScreen about = HG.currentScreen();
		assertEquals(26, about.getMenuId());
		assertEquals("(c) 2010", TextWrapper.getText(about.getItemSpec(0)[3]));
		assertEquals("the version from the JAD, below its label", jadVersion(),
				TextWrapper.getText(about.getItemSpec(3)[3]));
		assertEquals(TextWrapper.getText(65807), TextWrapper.getText(about.getItemSpec(2)[3]));
		GameRun.key(GameRun.SOFT_RIGHT);
		assertEquals(0, HG.currentScreen().getMenuId());

		// Play, Campaign, Start: the first level
		GameRun.tapItem(1);
		GameRun.tapItem(0);
		GameRun.tapItem(2);
		GameRun.waitUntil("the game", () -> GameRun.state() == 1);
		// the panel that is open -> its help page (the panels themselves are tested elsewhere: only their flag is set)
		String[] panels = {"inStaffList", "inRouletteGame", "inCardGame", "inResearchList", "inPayoutPanel"};
		int[] pages = {21, 22, 23, 24, 25};
		for (int i = 0; i < panels.length; i++) {
			closeTutorialPanels();
			java.lang.reflect.Field open = GameScreen2.class.getField(panels[i]);
			// The panel flags are static fields, so the instance argument is null.
			open.setBoolean(null, true);
			// Waits out the cooldown before the soft key is pressed, so that the press is not lost
			// to it.
			GameRun.waitUntil("the input cooldown", () -> GameScreen2.inputCooldown <= 0);
			GameRun.key(GameRun.SOFT_LEFT);
			assertTrue(panels[i], HG.hasScreen());
			assertEquals(panels[i], pages[i], HG.currentScreen().getMenuId());
			assertEquals("Back on the right soft key", 0x1005, HG.currentScreen().rightKey);
			// Even rounds close the help page with the right soft key and odd rounds with a tap at
			// (230, 310), so both ways are checked.
			if (i % 2 == 0) {
				GameRun.key(GameRun.SOFT_RIGHT);
			} else {
				GameRun.tap(230, 310);
			}
			assertFalse("closed: back to the game", HG.hasScreen());
			GameRun.frames(2);
			assertEquals(1, GameRun.state());
			// Clears the flag so that the next round has only its own panel open.
			open.setBoolean(null, false);
		}
	}
}
