import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The player picks an upgrade at the research desk, walks there and works on it until it is done. */
public class ResearchTest {

	/** In the open upgrade list: down to item, then the centre key. */
	private static void choose(int item) {
		// The cursor's item is selectableIndices at selectedIndex + selectedPos. Up to ten
		// presses, 3 frames apart so each move lands. The first five go up when the target lies
		// above; after that always down.
		for (int i = 0; i < 10 && BattleMenu.selectableIndices[BattleMenu.selectedIndex + BattleMenu.selectedPos] != item; i++) {
			GameRun.key(i < 5 && item < BattleMenu.selectableIndices[BattleMenu.selectedIndex + BattleMenu.selectedPos] ? GameRun.UP : GameRun.DOWN);
			GameRun.frames(3);
		}
		assertEquals(item, BattleMenu.selectableIndices[BattleMenu.selectedIndex + BattleMenu.selectedPos]);
		// The frames let the cursor settle on the item before FIRE.
		GameRun.frames(6);
		GameRun.key(GameRun.FIRE);
	}

	@Test
	public void theUpgradeGetsDone() {
		GameRun.startLevel(4);
		// As this test uses it: the item before index owned is already researched, and owned is
		// the first one not yet done.
		int owned = GameData.levelConfig[4][7];
		assertTrue(BattleMenu.isResearched(owned - 1));

		// the desk's Use command lists the level's upgrades
		CasinoPlay.tapTile(17, 13);
		// 12 is the research desk, as hit by the tap.
		assertEquals(12, GameScreen2.hitKind);
		CasinoPlay.command(0);
		assertTrue(GameScreen2.inResearchList);
		assertEquals(GameData.objectives[4][0][26], BattleMenu.selectableCount);

		// one already done and one whose first step is missing are refused with a message
		choose(0);
		assertTrue(GameScreen2.panelOpen);
		assertEquals(26, GameScreen2.panelId);
		GameRun.closeMessages();
		// itemInfo.length stands for "none found". The search keeps the lowest item whose required
		// item (index 8, -1 when none) is not yet researched.
		int needsFirst = GameData.itemInfo.length;
		for (int i = 0; i < BattleMenu.selectableCount; i++) {
			int it = BattleMenu.selectableIndices[i];
			if (GameData.itemInfo[it][8] >= 0 && !BattleMenu.isResearched(GameData.itemInfo[it][8])) {
				needsFirst = Math.min(needsFirst, it);
			}
		}
		choose(needsFirst);
		assertEquals(27, GameScreen2.panelId);
		GameRun.closeMessages();
		// Neither refusal counts as research.
		assertEquals(0, GameScreen2.itemsResearched);

		// the first one not done: the player walks to the desk and works
		int item = owned;
		int work = BattleMenu.researchWorkLeft[item];
		choose(item);
		assertFalse(GameScreen2.inResearchList);
		assertTrue(CasinoPlay.playUntil(() -> GameScreen2.lastState == 11, 400));
		// The player reached the desk (state 11) and has done over 1000 of the work.
		assertTrue(CasinoPlay.playUntil(() -> BattleMenu.researchWorkLeft[item] < work - 1000, 200));

		// until it is done (the game's minutes skipped: little work left)
		GameRun.onGame(() -> BattleMenu.researchWorkLeft[item] = 300);
		assertTrue(CasinoPlay.playUntil(() -> GameScreen2.panelOpen && GameScreen2.panelId == 18, 200));
		assertTrue(BattleMenu.isResearched(item));
		assertEquals(1, GameScreen2.itemsResearched);
		assertEquals(0, GameScreen2.lastState);
	}
}
