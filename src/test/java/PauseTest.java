import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The pause key (0) or the phone hiding the game pauses it (time stops, the music pauses); the pause key or a
 * tap resumes it. While paused, the digits 4 4 5 8 2 5 or taps on the corners (top left, top right, bottom right,
 * bottom left, top left) open the cheat menu: +5000 money, unlock all levels, complete this step.
 */
public class PauseTest {

	/**
	 * GAME_MUSIC is a sound index; its row in EntryCache.entryTable is 11 ints wide. MONEY and
	 * COMPLETE_STEP are the cheat menu's item codes given to choose.
	 */
	static final int GAME_MUSIC = 2, MONEY = 65775, COMPLETE_STEP = 65777;

	@Test
	public void pausesResumesAndOpensTheCheats() {
		Tables.toMainMenu();
		Tables.startCampaign();
		GameRun.waitUntil("the in-game music", () -> SoundTest.playing(GAME_MUSIC));

		// 48 is the key code of the digit 0 (Canvas.KEY_NUM0), the pause key.
		GameRun.keyWhilePaused(48);
		assertTrue("the pause key stops time", paused());
		// The first field of the music's row reads 3 while the music is paused.
		assertEquals("and pauses the music", 3, EntryCache.entryTable[GAME_MUSIC * 11]);
		GameRun.keyWhilePaused(48);
		assertFalse("the pause key again goes on", paused());
		GameRun.waitUntil("the music again", () -> SoundTest.playing(GAME_MUSIC));

		HG.instance.pauseApp(); // what the phone does when the game is hidden
		assertTrue("hiding the game pauses it", paused());
		GameRun.tapWhilePaused(Layout.width / 2, Layout.height / 2);
		assertFalse("a tap goes on", paused());

		int money = Tables.money();
		HG.instance.pauseApp();
		int w = Layout.width - 10, h = Layout.height - 10;
		// Five taps, 10 px in from the edges: clockwise round the corners and back to the first
		// one.
		for (int[] corner : new int[][] {{10, 10}, {w, 10}, {w, h}, {10, h}, {10, 10}}) {
			GameRun.tapWhilePaused(corner[0], corner[1]);
		}
		GameRun.waitForMenu(8);
		GameRun.choose(MONEY);
		GameRun.key(GameRun.SOFT_RIGHT);
		GameRun.waitForPlay();
		assertEquals("the corner taps' cheat menu gives 5000", money + 5000, Tables.money());

		// Read before the cheat, so the wait below can demand exactly one step more.
		int step = GameScreen2.stepIndex;
		Tables.openCheats();
		GameRun.choose(Tables.UNLOCK_ALL);
		// 63 sets bits 0 to 5: all six levels open.
		assertEquals("every level is open", 63, SaveManager.unlockedLevels);
		GameRun.choose(COMPLETE_STEP);
		GameRun.key(GameRun.SOFT_RIGHT);
		GameRun.waitUntil("the next step", () -> GameScreen2.stepIndex == step + 1);
	}

	/** Time stands still: no frame passes in 300 ms. */
	static boolean paused() {
		// A running game counts frames within 300 ms, so an unchanged counter means time stands
		// still. Each call costs 300 ms.
		int ticks = HG.frameTicks;
		try {
			Thread.sleep(300);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
		return HG.frameTicks == ticks;
	}
}
