import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** The settings menu 12; OK stores record 0, which a fresh game reads back; Cancel restores. */
public class SettingsTest {

	private static int[] item(int i) {
		return HG.currentScreen().getItemSpec(i);
	}

	private static byte[] storedRecord() throws Exception {
		// The settings' "record 0" is the store's record 1, the first record id in RMS.
		RecordStore store = RecordStore.openRecordStore("hg0", false);
		byte[] data = store.getRecord(1);
		store.closeRecordStore();
		return data;
	}

	/** Forgets the settings in memory, as a restarted game has them, and reads them again. */
	private static byte[] readAsAFreshGame() throws Exception {
		// Clears the cached levels, so the next reads come from the record store as in a restarted
		// game.
		Field f = HG.class.getDeclaredField("userDefinedLevels");
		f.setAccessible(true);
		f.set(null, null);
		byte[] b = new byte[8];
		for (int i = 0; i < 8; i++) {
			b[i] = HG.getUserDefinedLevel(i);
		}
		return b;
	}

	@Test
	public void okStoresAndCancelRestores() throws Exception {
		GameRun.mainMenu();
		// "sound on" at the prompt: music 100, effects 0, vibration on
		GameRun.tapItem(2);
		assertEquals(12, HG.currentScreen().getMenuId());
		assertEquals(100, HG.getUserDefinedLevel(4));
		// the music slider has the focus: two steps down
		GameRun.key(GameRun.LEFT);
		GameRun.key(GameRun.LEFT);
		assertEquals(80, HG.getUserDefinedLevel(4));
		assertEquals(80, item(1)[5]);
		// effects up by one step turns the music off
		GameRun.key(GameRun.DOWN);
		GameRun.key(GameRun.RIGHT);
		assertEquals(10, HG.getUserDefinedLevel(5));
		assertEquals("one slider resets the other", 0, HG.getUserDefinedLevel(4));
		assertEquals(0, item(1)[5]);
		// a tap at three quarters of the music slider: music 70, effects reset
		GameScreen s = HG.currentScreen();
		// The middle of item 1's row, reading spec index 1 as a row's height: box top plus item
		// 0's height plus half of item 1's.
		int sliderY = s.boxY + item(0)[1] + item(1)[1] / 2;
		GameRun.tap(s.boxX + s.boxWidth * 3 / 4, sliderY);
		assertEquals(70, HG.getUserDefinedLevel(4));
		assertEquals(0, HG.getUserDefinedLevel(5));
		// Item 3 is the effects slider, reset by the tap on music.
		assertEquals(0, item(3)[5]);
		// a drag after that scrolls the list and leaves the slider alone
		GameRun.drag(200, 240, 200, 140);
		assertEquals(70, HG.getUserDefinedLevel(4));
		assertEquals(true, s.showUpArrow);
		GameRun.drag(200, 230, 200, 310);
		assertEquals(false, s.showUpArrow);
		// vibration off by tap
		GameRun.tapItem(4);
		assertEquals(0, item(4)[7]);
		assertEquals(0, HG.getUserDefinedLevel(6));
		// OK
		GameRun.tapItem(5);
		assertEquals("OK goes back", 0, HG.currentScreen().getMenuId());
		byte[] stored = storedRecord();
		// Byte 0 is the length 8, so setting i sits at offset i + 1: music at 5, vibration at 7.
		assertEquals("record 0: length 8, then the bytes", 9, stored.length);
		assertEquals(8, stored[0]);
		assertEquals(70, stored[5]);
		assertEquals(0, stored[6]);
		assertEquals(0, stored[7]);
		byte[] fresh = readAsAFreshGame();
		assertEquals("a restarted game reads music 70", 70, fresh[4]);
		assertEquals(0, fresh[5]);
		assertEquals("and vibration off", 0, fresh[6]);

		// change everything, then Cancel (right soft key)
		GameRun.tapItem(2);
		assertEquals(12, HG.currentScreen().getMenuId());
		assertEquals("the sliders show the stored values", 70, item(1)[5]);
		assertEquals(0, item(4)[7]);
		// One step right puts music at 80, and the tap turns vibration back on. Cancel must undo
		// both.
		GameRun.key(GameRun.RIGHT);
		GameRun.tapItem(4);
		assertEquals(80, HG.getUserDefinedLevel(4));
		assertEquals(1, HG.getUserDefinedLevel(6));
		GameRun.key(GameRun.SOFT_RIGHT);
		assertEquals("Cancel goes back", 0, HG.currentScreen().getMenuId());
		assertEquals("Cancel restores the music", 70, HG.getUserDefinedLevel(4));
		assertEquals("and the vibration", 0, HG.getUserDefinedLevel(6));
		// Cancel must leave the stored bytes exactly as OK wrote them.
		assertArrayEquals("Cancel writes nothing", stored, storedRecord());
	}
}
