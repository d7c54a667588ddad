import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** A new campaign from the main menu loads the first level's map, money and player, then the tutorial panels. */
public class CampaignStartTest {

	@Test
	public void newCampaignStartsTheFirstLevelWithItsTutorial() {
		GameRun.mainMenu();
		GameRun.tapCommand(0x4001, 0); // Play
		GameRun.waitForMenu(1);
		GameRun.tapCommand(0x4004, 0); // Campaign: no saves yet, so straight to the new campaign
		GameRun.waitForMenu(4);
		GameRun.tapCommand(2, 1100); // Start: level 0, campaign, hints reset
		GameRun.waitUntil("the first level", () -> GameRun.state() == 1 && GameScreen2.panelOpen);

		assertTrue(GameScreen2.tutorialMode);
		assertFalse(GameScreen2.sandboxMode);
		assertEquals(0, GameScreen2.levelIndex);
		assertEquals(0, GameScreen2.stepIndex);
		assertEquals(1, GameScreen2.turnCount);
		// Part of the start money may still be pending, so the sum is what gets compared.
		assertEquals(GameData.levelConfig[0][3], GameScreen2.money + GameScreen2.pendingDelta);
		assertEquals(GameData.levelConfig[0][0], TileMap.mapCols);
		assertEquals(GameData.levelConfig[0][1], TileMap.mapRows);
		assertTrue("the level has zones", TileMap.zoneCount > 0);
		// units[0][0] non-zero marks the player present; [1] and [2] must lie in a zone.
		assertTrue("the player stands on the map", UnitMover.units[0][0] != 0
				&& TileMap.getZoneAt(UnitMover.units[0][1], UnitMover.units[0][2]) >= 0);
		assertEquals("the look editor's welcome", 17, GameScreen2.panelId);

		// FIRE is pressed only once the panel has stopped opening.
		GameRun.waitUntil("the panel to open", () -> GameScreen2.meterDirection == 0);
		GameRun.key(GameRun.FIRE);
		GameRun.waitUntil("the look editor", () -> GameScreen2.inLookEditor);
		GameRun.key(GameRun.SOFT_RIGHT);
		GameRun.waitUntil("the first step's intro", () -> GameScreen2.panelOpen && GameScreen2.panelId == 1);
		GameRun.waitUntil("the panel to open", () -> GameScreen2.meterDirection == 0);
		GameRun.key(GameRun.FIRE);
		GameRun.waitUntil("the goals", () -> GameScreen2.panelOpen && GameScreen2.panelId == 2);
		assertTrue("the goals panel has its lines", GameScreen2.panelContent.items.size() > 1);
		// the panel draws (its goal icon is a frame of the text icons)
		MapRenderer.drawDialog(javax.microedition.lcdui.Image.createImage(240, 320).getGraphics());
		GameRun.closePanels();
		assertTrue(GameScreen2.inTurn);
		assertFalse(TileMap.isBusy());
		assertEquals("the first step's goal: a list of buildings", GameData.objectives[0][0][18], GameScreen2.goalBuildList);
		// Nothing is built yet, so the goal cannot be met.
		assertFalse("not met on an empty map", TileMap.checkRequirements());
	}
}
