import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

import org.junit.Test;

/** Save to a slot from the game menu, load it back, save and quit, continue after a restart of the game. */
public class SaveLoadTest {

	/** The main game fields that a save keeps and that stand still for a few frames: mode, level, money, day, buildings, people. */
	static String snapshot() {
		StringBuilder b = new StringBuilder();
		// Pending money is added so a save taken before or after the change shows the same total.
		b.append(GameScreen2.tutorialMode).append(' ').append(GameScreen2.sandboxMode).append(" level ")
				.append(GameScreen2.levelIndex).append(" step ").append(GameScreen2.stepIndex).append(" money ")
				.append(GameScreen2.money + GameScreen2.pendingDelta).append(" day ").append(GameScreen2.turnCount)
				.append(" rating ").append(GameScreen2.popularityTotal).append(" buildings");
		// Rows 0, 1 and 2 of a building slot: its kind, then its position. Only the 100 slots with
		// a kind above 0 are listed.
		for (int s = 0; s < 100; s++) {
			if (UnitRegistry.buildingSlots[0][s] > 0) {
				b.append(' ').append(UnitRegistry.buildingSlots[0][s]).append('@').append(UnitRegistry.buildingSlots[1][s])
						.append(',').append(UnitRegistry.buildingSlots[2][s]);
			}
		}
		b.append(" people");
		// All 35 unit rows; a row with 0 in field 0 is empty.
		for (int i = 0; i < 35; i++) {
			if (UnitMover.units[i][0] != 0) {
				b.append(' ').append(i).append(':').append(UnitMover.units[i][0]);
			}
		}
		return b.toString();
	}

	static void pause() {
		// pauseApp stops the frames, so the snapshot reads fields that are not moving.
		HG.instance.pauseApp();
		GameRun.waitUntil("the pause", () -> GameRun.state() == 3);
	}

	static void resume() {
		// A tap at the screen's centre resumes from the pause screen.
		GameRun.tap(120, 160);
	}

	@Test
	public void savedGameLoadsBackAndContinuesAfterARestart() throws Exception {
		GameRun.mainMenu();
		// All levels must be open for level select to offer level 1.
		GameRun.cheat(10); // unlock all levels
		GameRun.waitForMenu(0);
		GameRun.tapCommand(0x4001, 0);
		GameRun.waitForMenu(1);
		GameRun.tapCommand(0x4006, 0);
		GameRun.waitForMenu(6);
		GameRun.tapCommand(2, 1); // free play on level 1
		GameRun.waitUntil("the level", () -> GameRun.state() == 1 && GameScreen2.panelOpen);
		GameRun.closePanels();
		GameRun.cheat(9); // +5000
		GameRun.waitUntil("guests", () -> UnitAi.guestCount > 0);

		GameRun.key(GameRun.SOFT_RIGHT);
		GameRun.waitForMenu(7);
		GameRun.tapCommand(7, 99); // save (free play: slot 0)
		// saveStep 4 is the end of the save, as waited for here.
		GameRun.waitUntil("the save", () -> SaveManager.saveStep == 4);
		pause();
		String saved = snapshot();
		// Bit 0 of the mask is the free-play slot 0.
		assertTrue(saved, (SaveManager.savedSlotMask & 1) != 0);
		resume();

		// The game's state now differs from the save, so a load that restored nothing would fail
		// the comparison.
		GameRun.cheat(9); // the game moves on: more money
		GameRun.frames(10);
		GameRun.key(GameRun.SOFT_RIGHT);
		GameRun.waitForMenu(7);
		GameRun.tapCommand(8, 0); // load
		GameRun.waitUntil("the loaded game", () -> GameRun.state() == 1 && SaveManager.loadedFlag);
		pause();
		assertEquals(saved, snapshot());
		resume();

		GameRun.key(GameRun.SOFT_RIGHT);
		GameRun.waitForMenu(7);
		GameRun.tapCommand(5, 99); // save and quit
		GameRun.waitForMenu(0);
		GameRun.waitUntil("the save", () -> SaveManager.saveStep == 4);
		// Taken after save and quit, on the main menu. The fields still hold the game that was
		// saved.
		String quit = snapshot();

		// the game starts again on the same record store: Play, Free play, Continue
		Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-cp", System.getProperty("java.class.path"), "-Dhg.keepHome=true",
				"-Duser.home=" + System.getProperty("user.home"), "-Djava.awt.headless=true", "SaveLoadTest")
				.redirectErrorStream(true).start();
		String continued = null;
		try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
			// The child's output is echoed. The line starting with "continued: " (11 characters)
			// carries its snapshot.
			for (String line; (line = r.readLine()) != null;) {
				System.out.println("restarted game: " + line);
				if (line.startsWith("continued: ")) {
					continued = line.substring(11);
				}
			}
		}
		// Bounded to 60 s, then the child is killed so a hang cannot block the build. continued
		// stays null and the assertion fails.
		p.waitFor(60, java.util.concurrent.TimeUnit.SECONDS);
		p.destroyForcibly();
		assertEquals(quit, continued);
	}

	/** The restarted game: continue the free-play save from the main menu and print the snapshot. */
	public static void main(String[] args) {
		// Watchdog: after 50 s the child exits with 1 and prints no snapshot.
		new Thread(() -> {
			GameRun.sleepMs(50000);
			System.exit(1);
		}).start();
		GameRun.mainMenu();
		GameRun.tapCommand(0x4001, 0);
		GameRun.waitForMenu(1);
		GameRun.tapCommand(0x4005, 0); // free play with a save
		GameRun.waitForMenu(5);
		GameRun.tapCommand(8, 0); // Continue
		GameRun.waitUntil("the loaded game", () -> GameRun.state() == 1 && SaveManager.loadedFlag);
		pause();
		System.out.println("continued: " + snapshot());
		System.exit(0);
	}
}
