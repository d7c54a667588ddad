import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** A level's steps and goals, step and level completion, the next level unlocked and started. */
public class GoalsTest {

	@Test
	public void stepsCompleteTheLevelAndUnlockTheNext() {
		GameRun.newCampaign();
		assertFalse("the first step's buildings are not there yet", TileMap.checkRequirements());

		GameRun.cheat(11); // complete this step
		GameRun.waitUntil("the next step's intro", () -> GameScreen2.panelOpen && GameScreen2.panelId == 1);
		assertEquals(1, GameScreen2.stepIndex);
		// the second step's goals: money and rating, within its days
		assertEquals(GameData.objectives[0][1][0], GameScreen2.goalMoney);
		assertEquals(GameData.objectives[0][1][1], GameScreen2.goalPopularity);
		// The day limit counts from today's turnCount.
		assertEquals(GameScreen2.turnCount + GameData.objectives[0][1][23], GameScreen2.dayLimit);
		GameRun.closePanels();
		assertFalse("rating 0 of " + GameScreen2.goalPopularity, TileMap.checkRequirements());

		GameRun.cheat(12); // to the last step
		GameRun.waitUntil("the last step", () -> GameScreen2.stepIndex == GameData.levelConfig[0][2] - 1);
		GameRun.closePanels();
		// Bit 0 is level 0. It is set only when the level is complete.
		assertEquals(0, SaveManager.unlockedLevels & 1);

		GameRun.cheat(11); // the last step done: the level is complete
		GameRun.waitUntil("the level-complete panel", () -> GameScreen2.panelOpen && GameScreen2.panelId == 3);
		GameRun.closePanels();
		// Closing the level-complete panel starts the next level without further input.
		GameRun.waitUntil("the next level", () -> GameScreen2.levelIndex == 1 && GameRun.state() == 1
				&& GameScreen2.panelOpen && GameScreen2.panelId == 1);
		assertEquals("level 0 finished", 1, SaveManager.unlockedLevels & 1);
		assertTrue(GameScreen2.tutorialMode);
		assertEquals(0, GameScreen2.stepIndex);
		assertEquals(GameData.levelConfig[1][0], TileMap.mapCols);
		// Starting money is levelConfig[1][3], including what is still pending.
		assertEquals(GameData.levelConfig[1][3], GameScreen2.money + GameScreen2.pendingDelta);
		assertEquals(GameData.objectives[1][0][1], GameScreen2.goalPopularity);
	}
}
