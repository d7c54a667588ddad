/*
 * Seeds record values in static fields, writes them with SaveManager.saveProgress, then opens menu
 * 13 and reads the labels it shows. The reset dialog 14 opens from the left soft key. After No and
 * after Yes, the test checks the fields and, after Yes, the saved data in record store 1 as well.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;

import org.junit.Test;

/** The records menu 13 and their reset through dialog 14. */
public class RecordsTest {

	/**
	 * Collects the label text of each item of kind 101 or 102 and adds a '|' after each one. This
	 * lets a check such as ": 345|" match a whole value and not only its first digits.
	 */
	private static String texts() {
		GameScreen s = HG.currentScreen();
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < s.getItemCount(); i++) {
			int[] r = s.getItemSpec(i);
			if (r[0] == 101 || r[0] == 102) {
				b.append(TextWrapper.getText(r[3])).append('|');
			}
		}
		return b.toString();
	}

	@Test
	public void showAndReset() throws Exception {
		GameRun.mainMenu();
		// a player who finished the campaign in 12 days and free play level 1 with 345
		GameScreen2.fewestDays = 12;
		GameScreen2.levelSlots[1] = 345;
		SaveManager.saveProgress();
		GameRun.tapItem(3);
		assertEquals(13, HG.currentScreen().getMenuId());
		String shown = texts();
		assertTrue(shown, shown.contains(": 12|"));
		assertTrue(shown, shown.contains(TextWrapper.getText(65538) + "|" + TextWrapper.getText(65665) + ": 345|"));
		assertFalse("level 0 has no record", shown.contains(TextWrapper.getText(65537) + "|"));
		assertEquals("left key: the reset dialog", 0x500E, HG.currentScreen().leftKey);

		// No keeps them
		GameRun.key(GameRun.SOFT_LEFT);
		assertEquals(14, HG.currentScreen().getMenuId());
		assertEquals("a dialog over the records", 3, HG.currentScreen().kind);
		GameRun.tapItem(3);
		assertEquals(13, HG.currentScreen().getMenuId());
		assertEquals(345, GameScreen2.levelSlots[1]);

		// Yes resets them, in memory and in the record store
		GameRun.key(GameRun.SOFT_LEFT);
		assertEquals(14, HG.currentScreen().getMenuId());
		GameRun.key(GameRun.FIRE);
		assertEquals(13, HG.currentScreen().getMenuId());
		assertEquals(-1, GameScreen2.fewestDays);
		assertEquals(0, GameScreen2.levelSlots[1]);
		assertTrue(texts(), texts().contains(TextWrapper.getText(131149) + "|"));
		assertTrue(texts(), texts().contains(TextWrapper.getText(65664) + "|"));
		assertEquals("nothing left to reset", -1, HG.currentScreen().leftKey);
		// Reading the store back shows that the reset was written to it, not only applied to the
		// fields in memory.
		DataInputStream in = RandomUtil.openReader(1);
		assertEquals(-1, in.readInt());
		assertEquals(0, in.readInt());
		assertEquals(0, in.readInt());
		GameRun.key(GameRun.SOFT_RIGHT);
		assertEquals(0, HG.currentScreen().getMenuId());
	}
}
