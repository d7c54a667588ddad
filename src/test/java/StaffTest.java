import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Staff listed by type at the office, one hired with taps, walked in, paid, sent to the research desk. */
public class StaffTest {

	static int slotOfType(int type) {
		// Slots 0 to 9; a slot counts only while column 1 is non-zero, and -1 means no staff of
		// the type.
		for (int k = 0; k < 10; k++) {
			if (UnitAi.staffStats[k][1] != 0 && UnitAi.staffStats[k][14] == type) {
				return k;
			}
		}
		return -1;
	}

	/** In the staff list: the next key until the list shows the given staff type. */
	static void chooseInList(int type) {
		// At most six presses, so a type the list lacks fails the assertion below instead of
		// looping forever.
		for (int i = 0; i < 6 && BattleMenu.listIndices[BattleMenu.targetIndex] != type; i++) {
			GameRun.key(GameRun.RIGHT);
			GameRun.frames(3);
		}
		assertEquals(type, BattleMenu.listIndices[BattleMenu.targetIndex]);
	}

	/** With keys: the office at 9,19, its Use command, the staff type, the centre key; waits for the call (panel 10). */
	static void hire(int type) {
		CasinoPlay.tapTile(9, 19);
		// The tap has to have hit the office, or the Use command below acts on something else.
		assertEquals(8, GameScreen2.hitKind);
		CasinoPlay.command(0);
		assertTrue(GameScreen2.inStaffList);
		chooseInList(type);
		GameRun.key(GameRun.FIRE);
		assertTrue(CasinoPlay.playUntil(() -> GameScreen2.panelOpen && GameScreen2.panelId == 10, 400));
		// The call leaves the type in state 3 until the staff member arrives.
		assertEquals(3, GameScreen2.staffHireStates[type]);
		GameRun.closeMessages();
	}

	/** Selects the table at (c, r), Staff command, the staff type, the centre key. */
	static void sendToTable(int type, int c, int r) {
		CasinoPlay.tapTile(c, r);
		CasinoPlay.command(1);
		assertTrue(GameScreen2.inStaffList);
		chooseInList(type);
		GameRun.key(GameRun.FIRE);
	}

	@Test
	public void hireWalkInAssignAndWork() {
		GameRun.startLevel(4);
		int day = GameScreen2.turnCount % 7;

		// keys: the office lists the five staff types of the level
		CasinoPlay.tapTile(9, 19);
		CasinoPlay.command(0);
		assertEquals(5, BattleMenu.listCount);
		// Closes the list so the tap run below starts from the map.
		GameRun.key(GameRun.SOFT_RIGHT);

		// taps: the office, its Use tab, the next card until the researcher (type 2), the card's button
		CasinoPlay.tapTile(9, 19);
		CasinoPlay.tapRegion(TouchRegions.commandTabRegion + BattleMenu.cursor);
		assertTrue(GameScreen2.inStaffList);
		// At most five taps, one for each listed type.
		for (int i = 0; i < 5 && BattleMenu.listIndices[BattleMenu.targetIndex] != 2; i++) {
			CasinoPlay.tapRegion(TouchRegions.nextPageRegion);
		}
		CasinoPlay.tapRegion(TouchRegions.cardButtonRegion);
		assertTrue(CasinoPlay.playUntil(() -> GameScreen2.panelOpen && GameScreen2.panelId == 10, 400));
		assertEquals(3, GameScreen2.staffHireStates[2]);
		GameRun.closeMessages();

		// the researcher walks in from the street and pays the hiring fee on arrival
		assertTrue(CasinoPlay.playUntil(() -> GameScreen2.staffHireStates[2] == 4, 600));
		// Only the hiring fee (column 5) is booked as the day's upkeep at arrival; column 4 is the
		// wage.
		assertEquals(GameData.staffTypes[2][5], GameScreen2.upkeepHistory[day]);

		// the researcher to the desk at 17,13, on the first upgrade not done yet
		int researcher = slotOfType(2);
		CasinoPlay.tapTile(17, 13);
		CasinoPlay.command(1);
		chooseInList(2);
		GameRun.key(GameRun.FIRE);
		assertTrue(GameScreen2.inResearchList);
		// The research item under the cursor when the list opens.
		int item = BattleMenu.selectableIndices[BattleMenu.selectedIndex + BattleMenu.selectedPos];
		GameRun.frames(6);
		GameRun.key(GameRun.FIRE);
		assertEquals(item, UnitAi.staffStats[researcher][10]);
		int work = BattleMenu.researchWorkLeft[item];
		assertTrue(CasinoPlay.playUntil(() -> BattleMenu.researchWorkLeft[item] < work, 400));

		// the researcher keeps at it until the upgrade is done (the game's minutes skipped: little work left)
		GameRun.onGame(() -> BattleMenu.researchWorkLeft[item] = 100);
		assertTrue(CasinoPlay.playUntil(() -> GameScreen2.panelOpen && GameScreen2.panelId == 18, 200));
		assertTrue(BattleMenu.isResearched(item));
		GameRun.closeMessages();

		// at the day's end the wage is paid with the rent (the day's two minutes skipped)
		int money = GameScreen2.money + GameScreen2.pendingDelta;
		int wages = GameData.staffTypes[2][4];
		int booked = GameScreen2.upkeepHistory[day];
		int profit = CasinoPlay.profit(day);
		// Puts the day's end three ticks away.
		GameRun.onGame(() -> GameScreen2.turnTicks = GameScreen2.turnLimit - 3);
		assertTrue(CasinoPlay.playUntil(() -> GameScreen2.panelOpen && GameScreen2.panelId == 11, 200));
		// The wage is added once to the fee booked at arrival.
		assertEquals(booked + wages, GameScreen2.upkeepHistory[day]);
		// The rent comes from the row of level 4, the level started above.
		assertEquals(GameData.levelConfig[4][4], GameScreen2.dailyCostHistory[day]);
		assertEquals(money + CasinoPlay.profit(day) - profit, GameScreen2.money + GameScreen2.pendingDelta);
	}
}
