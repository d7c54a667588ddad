import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Music and sound effects play as the settings say. Yes to the sound prompt turns the music on: the menu
 * music plays, then the in-game music; effects stay silent. Turning the effects up in the settings turns the music
 * off and plays an effect. Each sound plays through MMAPI's createPlayer, realize, prefetch and start (the tests run
 * with a null sound device, see the pom).
 */
public class SoundTest {

	/**
	 * The numbers are entries of the sound table; each entry's row starts at entry * 11 in
	 * EntryCache.entryTable.
	 */
	static final int MENU_MUSIC = 0, GAME_MUSIC = 2, CONFIRM = 12, ERROR = 7, PLACED = 8, CYCLE = 9;
	static final int SETTINGS = 65762, OK = 65786;

	@Test
	public void musicAndEffectsFollowTheSettings() {
		Tables.toMainMenu();
		// After yes to the sound prompt, settings byte 4 reads 100 and byte 5 reads 0.
		assertEquals("yes to sound turns the music on", 100, HG.getUserDefinedLevel(4));
		assertEquals("and leaves the effects off", 0, HG.getUserDefinedLevel(5));
		assertTrue("the menu music plays", playing(MENU_MUSIC));
		Object first = player(MENU_MUSIC);
		// A different player object proves the music was started again at its end rather than just
		// left running; sounding then checks the new one really outputs.
		GameRun.waitUntil("the menu music to start again at its end", () -> player(MENU_MUSIC) != first
				&& sounding(MENU_MUSIC));

		Tables.startCampaign(); // its opening panels are closed with the centre key, which also asks for an effect
		GameRun.waitUntil("the in-game music", () -> playing(GAME_MUSIC));
		assertFalse("the menu music has stopped", playing(MENU_MUSIC));
		assertFalse("effects stay silent while their volume is 0", played(CONFIRM));

		GameRun.key(GameRun.SOFT_RIGHT);
		GameRun.waitForMenu(7);
		GameRun.choose(Tables.SAVE_AND_QUIT);
		GameRun.waitForMenu(0);
		GameRun.choose(SETTINGS);
		GameRun.waitForMenu(12);
		GameRun.focus(slider(5));
		GameRun.key(GameRun.RIGHT);
		// One RIGHT step moves the slider from 0 to 10.
		assertEquals("the effects slider moves up", 10, HG.getUserDefinedLevel(5));
		assertEquals("and turns the music off", 0, HG.getUserDefinedLevel(4));
		GameRun.waitUntil("the effect the slider plays", () -> played(CONFIRM));
		// Entries 0 to 3 are all checked, not just the two music entries used above.
		for (int music = 0; music < 4; music++) {
			assertFalse("no music plays", playing(music));
		}
		GameRun.choose(OK);
		assertEquals(10, HG.getUserDefinedLevel(5));

		// of the effects asked for in one frame, the one of highest priority in the sound table plays first
		assertTrue(EntryCache.entryTable[ERROR * 11 + 3] > EntryCache.entryTable[CYCLE * 11 + 3]);
		// None of the three has played before, so a played ERROR below can only come from this
		// queue.
		assertFalse(played(ERROR) || played(CYCLE) || played(PLACED));
		HG.instance.pauseApp(); // no frame passes while the three are asked for
		// ERROR is queued last, so its playing first shows priority decides, not the order of
		// queueing.
		EntryCache.queueSound(PLACED);
		EntryCache.queueSound(CYCLE);
		EntryCache.queueSound(ERROR);
		GameRun.tapWhilePaused(Layout.width / 2, 10);
		GameRun.frames(1);
		assertTrue("the error sound plays", played(ERROR));
	}

	/** The sound table's entry is playing: its player was made, realized, prefetched and started. */
	static boolean playing(int entry) {
		// State 0 means playing; with 11 values an entry, entry 2's state sits at index 22.
		return EntryCache.entryTable[entry * 11] == 0;
	}

	/** MicroEmulator's player of the entry (a new one each time it starts again), or null. */
	static Object player(int entry) {
		try {
			// The field is read by reflection, so renaming it fails here at run time with a
			// RuntimeException.
			java.lang.reflect.Field f = SoundPlayer.class.getDeclaredField("mediaPlayers");
			f.setAccessible(true);
			return ((Object[]) f.get(null))[entry];
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	/** The entry's player is sending its sound to the device (MicroEmulator plays it through a Java Sound clip). */
	static boolean sounding(int entry) {
		Object player = player(entry);
		if (player == null) {
			return false;
		}
		try {
			java.lang.reflect.Field f = player.getClass().getDeclaredField("clip");
			f.setAccessible(true);
			javax.sound.sampled.Clip clip = (javax.sound.sampled.Clip) f.get(player);
			// A player without a clip yet counts as silent.
			return clip != null && clip.isRunning();
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	/** The entry has played at least once (its state is -1 until then). */
	static boolean played(int entry) {
		// Once an entry leaves -1 this stays true, even after the sound has ended.
		return EntryCache.entryTable[entry * 11] != -1;
	}

	/** The index of the settings menu's slider for the given settings byte. */
	static int slider(int settingsByte) {
		GameScreen screen = HG.currentScreen();
		for (int i = 0; i < screen.getItemCount(); i++) {
			int[] spec = screen.getItemSpec(i);
			// Items of kind 206 keep their settings byte in spec[6]; toggles in VibrationTest use
			// spec[5].
			if (spec[0] == 206 && spec[6] == settingsByte) {
				return i;
			}
		}
		// Thrown rather than returning -1, so focus is never handed an index that does not exist.
		throw new AssertionError("no slider for byte " + settingsByte);
	}
}
