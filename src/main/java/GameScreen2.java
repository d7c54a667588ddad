/*
 * Runs the main screen of a tile-map management game as static methods over shared static state.
 * update advances one frame: it eases the view, refreshes the cursor tile, slides panels, runs the
 * day clock, units, guest and staff arrivals and step goals, and animates the money and jackpot
 * counters. handleKey, handlePointer, handlePointerDrag and handleDragScroll turn key codes and
 * touches into menu moves, cursor moves and building placements, and paint draws the map, menus
 * and panels from the same fields. update, handleKey, resetInput and paint work on the map only
 * when HG.getLevel() returns 0, and update, handleKey and paint pass level 1 to ModuleBridge.
 * enterState(0) must run before loadLevel(0), because it allocates popularityParts,
 * popularityPartCaps, levelSlots and lookChoices, which loadLevel fills; handleCommand sets
 * levelIndex and the mode flags that loadLevel reads.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen2 {
    /**
     * Scroll position of the map: paint passes it to MapRenderer.drawMap, and update eases it
     * toward targetX and targetY by a quarter of the gap per frame, keeping it inside minX..maxX
     * and minY..maxY.
     */
    public static int actorX;
    public static int actorY;
    /**
     * Limits for actorX and actorY; when an eased move passes one and scrolling on that axis is
     * not locked, update hands the excess to the cursor, so the cursor can still reach the map
     * edge.
     */
    public static int minX;
    public static int maxX;
    public static int minY;
    public static int maxY;
    /**
     * Tile rectangle around the screen centre, rebuilt by update each frame: 6 tiles before and 8
     * after the centre tile, at least 1, pushed inside the centre tile's zone, or all -1 when the
     * centre tile lies in no zone.
     */
    public static int viewLeft;
    public static int viewTop;
    public static int viewRight;
    public static int viewBottom;
    /**
     * Screen point the cursor is eased back to; loadLevel sets it to the middle of the screen.
     */
    public static int centerX;
    public static int centerY;
    /**
     * Key-repeat cursor speed: each repeat moves the cursor 2 * moveStep * 6 / 4 pixels and then
     * raises moveStep, capped at maxMoveStep, so held keys move 3, 6, 9 and then 12 pixels;
     * resetInput drops it back to defaultMoveStep.
     */
    private static int moveStep = 1;
    private static int defaultMoveStep = 1;
    private static int maxMoveStep = 4;
    /**
     * Cursor position in screen pixels; update and the pointer handlers turn it into tileCol and
     * tileRow through TileMap.screenToTile.
     */
    public static int cursorX = Layout.width / 2;
    public static int savedCursorX;
    /**
     * Map tile under the cursor, -1 until the first update; values outside 0..mapCols-1 and
     * 0..mapRows-1 can occur and are bounds-checked before placement or confirm.
     */
    public static int tileCol = -1;
    public static int tileRow = -1;
    public static int cursorY = Layout.height / 2;
    public static int savedCursorY;
    /**
     * Unit whose details were opened; the staff list sets it from its chosen entry (0 when no
     * staff entry is found), and a map confirm only keeps targetSelected while that unit still
     * stands on the cursor tile.
     */
    public static int selectedIndex = -1;
    public static int pendingTicks;
    public static int scratchValue;
    /**
     * Scroll position that actorX and actorY chase; screen positions from TileMap.tileToScreen are
     * decoded into it to centre the view on a unit or a building.
     */
    public static int targetX;
    public static int targetY;
    public static int savedTargetX;
    public static int savedTargetY;
    /**
     * Last value from TileMap.screenToTile, packed as column + row * 128.
     */
    private static int packedTile;
    /**
     * Zone of the cursor tile from TileMap.getZoneAt; a map confirm copies it into chosenZone
     * before testing the zone's flags.
     */
    public static int tileType;
    /**
     * Building slot, building kind and class hit by the last confirm on a building; hitKind
     * indexes GameData.buildings and hitClass is that row's column 17.
     */
    public static int hitSlot;
    public static int hitKind;
    private static int hitClass;
    public static int spareSlot;
    /**
     * Set to 2 when the player's unit is sent to an empty tile; when it is 11 at that moment, the
     * send first clears field 4 of building slot cellSlot.
     */
    public static int lastState;
    /**
     * Slot indices that a fresh level resets to -1; cellSlot is the building slot cleared when
     * lastState is 11.
     */
    public static int cellSlot;
    public static int sourceSlot;
    public static int destSlot;
    /**
     * Entry of BattleMenu.listIndices picked in the staff list when controlMode is 1; -1 when
     * nothing is picked.
     */
    public static int listSelection;
    /**
     * Two-step timed state: when animTimer runs down to 0, state 16 moves on to 4 for 20 more
     * ticks and state 216 moves on to 205 for 40 more; any other state simply stays.
     */
    public static int animState;
    public static int animTimer;
    public static int researchRate = 100;
    public static boolean lockScrollX;
    public static boolean lockScrollY;
    /**
     * Private and never reassigned, so paint draws the top bar even during the table games.
     */
    private static boolean alwaysDrawMap = true;
    public static int frameTick = 0;
    /**
     * Counts down once per simulated frame from its start value and wraps to 10000 below zero; its
     * parity halves the day clock during the table games.
     */
    public static int idleTimer = 2000000;
    public static int guestWaitTime;
    /**
     * Game modes: tutorialMode steps through GameData.stepQuotas with stepIndex, sandboxMode uses
     * sandboxStep and an effectively unlimited day count; the save commands map them to slots 1
     * and 0.
     */
    public static boolean tutorialMode = false;
    public static boolean sandboxMode = false;
    /**
     * Set when a save of level 0 is loaded; together with levelIndex above 0 it allows the
     * autosave when a tutorial step is completed.
     */
    public static boolean skipIntro = false;
    /**
     * Current tutorial step; indexes stepQuotas and stepSpawns, and after the final step is met it
     * is raised one past the last step.
     */
    public static int stepIndex = 0;
    /**
     * Row of GameData.levelConfig, stepQuotas and stepSpawns for the current level, and the bit
     * set in SaveManager.unlockedLevels when the level is finished.
     */
    public static int levelIndex = 0;
    /**
     * Cash shown to the player; amounts still counting in sit in pendingDelta, which is why the
     * low-cash hint tests money + pendingDelta.
     */
    public static int money = 500;
    /**
     * Number of consecutive day ends with money below zero; at 2 the next day report becomes panel
     * 15 instead of panel 11.
     */
    public static int failStreak = 0;
    public static int playerLook = 0;
    /**
     * Money change still to be animated into money: once delayTicks reaches 0, update moves about
     * a third of it plus one per frame.
     */
    public static int pendingDelta = 0;
    public static int delayTicks = 0;
    /**
     * Jackpot count still to be passed to TileMap.addResource with kind 3; while pendingVert is
     * above 20 it only counts down, acting as a delay before the transfer.
     */
    public static int pendingJackpots = 0;
    public static int pendingVert = 0;
    /**
     * Day number; starts at 1 on a fresh level, indexes the seven-slot history arrays modulo 7,
     * and is compared with dayLimit when the report is chosen.
     */
    public static int turnCount = 0;
    /**
     * Days across the campaign: reset only when a fresh level 0 starts, and stored in fewestDays
     * when the last level is finished in fewer days than the record.
     */
    public static int daysPlayed = 0;
    public static int turnsPerLevel = 30;
    /**
     * Ticks in a day; when turnTicks reaches it, update runs the day end.
     */
    public static int turnLimit = 2400;
    /**
     * Ticks of the current day; each multiple of 600 is a chance for one hint panel.
     */
    public static int turnTicks = 0;
    /**
     * Ticks to the next guest; it counts down only while the guest count is below the step's quota
     * and popularity is high enough, and starts at 1 so the first guest can arrive on the first
     * simulated tick.
     */
    public static int guestTimer = 0;
    /**
     * Ticks before staff may arrive; after each arrival UnitAi.computeStaffInterval is called with
     * the step that allowed it.
     */
    public static int staffTimer = 0;
    public static int zonesOpened = 0;
    /**
     * Per-level tallies, all set back to 0 when loadLevel starts a level without a save.
     */
    public static int moneyEarned = 0;
    public static int ownCardWins = 0;
    public static int ownRouletteWins = 0;
    public static int ownCardLosses = 0;
    public static int ownRouletteLosses = 0;
    public static int ownCardTakings = 0;
    public static int ownCardTakingsTwoPlus = 0;
    public static int ownCardTakingsThreePlus = 0;
    public static int ownRouletteTakings = 0;
    public static int ownRouletteTakingsTwoPlus = 0;
    public static int ownRouletteTakingsThreePlus = 0;
    public static int staffCardTakings = 0;
    public static int staffRouletteTakings = 0;
    public static int cardTakings = 0;
    public static int rouletteTakings = 0;
    public static int itemsResearched = 0;
    public static int scamTakings = 0;
    public static int sandboxStep = 0;
    public static int cardRoundsWon = 0;
    public static int cardRoundsLost = 0;
    public static int rouletteRoundsWon = 0;
    public static int rouletteRoundsLost = 0;
    public static int researchedItem;
    public static int lastListChoice;
    /**
     * Targets of the current level; in this code goalJackpots, goalMoneyEarned and goalScamTakings
     * decide which 600-tick hint panel may appear, and a negative goalMoney keeps the build marker
     * from blinking.
     */
    public static int goalZonesOpened = 0;
    /**
     * Days a level may run: the report after a day whose turnCount has reached it is panel 15;
     * sandbox sets it to 99999.
     */
    public static int dayLimit = 0;
    public static int goalItemsResearched = 0;
    public static int goalOwnCardWins = 0;
    public static int goalOwnRouletteWins = 0;
    public static int goalMoney = 0;
    public static int goalOwnCardTakings = 0;
    public static int goalMoneyEarned = 0;
    public static int goalOwnCardTakingsTwoPlus = 0;
    public static int goalOwnCardTakingsThreePlus = 0;
    public static int goalOwnCardLosses = 0;
    public static int goalOwnRouletteLosses = 0;
    public static int goalOwnRouletteTakings = 0;
    public static int goalOwnRouletteTakingsTwoPlus = 0;
    public static int goalOwnRouletteTakingsThreePlus = 0;
    public static int goalStaffCardTakings = 0;
    public static int goalStaffRouletteTakings = 0;
    public static int goalCardTakings = 0;
    public static int goalRouletteTakings = 0;
    public static int goalPopularity = 0;
    public static int goalBuildList = 0;
    public static int goalStaffHired = 0;
    public static int goalJackpots = 0;
    public static int stepStartDay = 0;
    public static int goalScamTakings = 0;
    /**
     * Price offered by panel 4 for a locked zone: column 5 of the zone's row times 100.
     */
    public static int zoneUnlockCost = 0;
    /**
     * Field 8 of the staff entry found by BattleMenu.findSlot(0), read when a staff card is
     * opened; the day end sums the same field as wages.
     */
    public static int selectedUnitValue = 0;
    public static int chosenZone = 0;
    /**
     * Current popularity and its maximum; popularityCap is the sum of the four part caps taken
     * from levelConfig columns 8 to 11.
     */
    public static int popularityTotal = 0;
    public static int popularityCap = 0;
    /**
     * Four popularity parts and their caps, allocated once in enterState(0); while part 3 is above
     * zero, jackpotCooldown runs down each simulated tick.
     */
    public static int[] popularityParts;
    public static int[] popularityPartCaps;
    /**
     * Seven-slot day histories allocated fresh by loadLevel: slot turnCount % 7 is today, and the
     * day end zeroes slot (turnCount + 1) % 7 in every one of them except progressHistory, which
     * it assigns outright, so each holds the last seven days.
     */
    public static int[] costHistory;
    public static int[] revenueHistory;
    public static int[] expenseHistory;
    public static int[] tradeHistory;
    public static int[] taxHistory;
    public static int[] bonusHistory;
    public static int[] dailyCostHistory;
    public static int[] upkeepHistory;
    public static int[] repairHistory;
    public static int[] salesHistory;
    public static int[] progressHistory;
    /**
     * Index of the last campaign level: levelSlots has slotCount + 1 entries, finishing level
     * slotCount ends the campaign, and command 10 unlocks levels 0 to slotCount.
     */
    public static int slotCount = 5;
    /**
     * Player appearance: lookParts[i] is the chosen option of part i, lookChoices[0][i] the number
     * of options for it, and lookPart the part being edited; the up and down keys cycle a part
     * modulo its count.
     */
    public static int[] lookParts;
    public static int[][] lookChoices;
    public static int lookPart;
    public static int[] stashSlots;
    /**
     * Counts down each simulated tick while popularityParts[3] is above zero.
     */
    public static int jackpotInterval;
    public static int jackpotCooldown;
    /**
     * Payout share, 50 on a fresh level; below 60 with a jackpot goal it can bring hint panel 110,
     * above 40 with a money-earned goal hint panel 111.
     */
    public static int payoutPercent = 50;
    public static int coinsKept = 0;
    public static int coinsPaidOut = 0;
    /**
     * Building placement modes; while either is set update re-places the footprint under the
     * cursor each frame and confirm commits it. Back cancels in dragMode and, in placeMode, puts
     * the building back at dragTileX, dragTileY.
     */
    public static boolean dragMode = false;
    public static boolean placeMode = false;
    /**
     * Menu and screen modes; handleKey, the pointer handlers and paint test them each in their own
     * fixed order, so when more than one is set the first match in that handler decides.
     */
    public static boolean buildMenuOpen = false;
    public static boolean inBuildingMenu = false;
    public static boolean inCardGame = false;
    public static boolean inRouletteGame = false;
    public static boolean inResearchList = false;
    public static boolean inStaffList = false;
    public static boolean showPreview = false;
    public static boolean inPayoutPanel = false;
    public static boolean inLookEditor = false;
    /**
     * Set at the day end and cleared once the report panel is chosen, which waits until no table
     * game, research list or panel is open.
     */
    public static boolean dayReportDue = false;
    public static boolean loadFromSave = false;
    /**
     * Set by drag scrolling and cleared by paint once actorX and actorY have reached targetX and
     * targetY.
     */
    public static boolean scrollLocked = false;
    /**
     * While set, update neither eases the cursor back to the centre nor clamps it to the screen,
     * so a tapped or dragged point stays put; an arrow key clears it and snaps the cursor back to
     * centerX, centerY.
     */
    public static boolean freeScroll = false;
    public static boolean cursorFollows = false;
    /**
     * A message panel is showing and panelId says which; while it is open the simulation does not
     * advance and the keys act on the panel.
     */
    public static boolean panelOpen = false;
    public static int panelId = -1;
    public static int hudY = 0;
    /**
     * Cleared each simulated tick after unit 0 updates and before units 1 to 34 do; a map confirm
     * reads them to choose between the building menu, the staff card and a plain move.
     */
    public static boolean targetSelected = false;
    public static boolean hasNextStep = false;
    public static int menuFocus = 0;
    public static byte newStaffTypes = 0;
    /**
     * Staff list confirm: 0 sends the chosen staff entry with UnitAi.sendStaff, 1 records the list
     * choice and sends unit 0 to the hit building with code 19998.
     */
    public static int controlMode = 0;
    /**
     * Result of the last TileMap.placeFootprint at the cursor tile; set false when the cursor tile
     * is off the map.
     */
    public static boolean tileOkFlag = false;
    public static boolean useAltScreen = false;
    /**
     * Building kind chosen in the build menu and handed to TileMap.prepareBuild and
     * TileMap.placeFootprint.
     */
    public static int selectedItem;
    /**
     * Current placement variant and number of variants; key 7 steps cycleIndex round modulo
     * cycleCount, so a count of 3 gives 0, 1, 2, 0.
     */
    public static int cycleIndex;
    public static int cycleCount;
    /**
     * hudOffsetB and hudOffsetC slide the money and jackpot counters: they move 24 per frame
     * between 0 and 120.
     */
    public static int hudOffsetA;
    public static int hudOffsetB;
    public static int hudOffsetC;
    /**
     * Original tile and variant of a building being moved; back in placeMode restores it there
     * with cycleIndex reset to dragTurn.
     */
    public static int dragTileX;
    public static int dragTileY;
    public static int dragTurn;
    /**
     * -1 means no record yet; finishing the last level stores daysPlayed here when it is lower.
     */
    public static int fewestDays;
    public static int[] levelSlots;
    public static boolean pausedFlag = false;
    /**
     * Set by command 12; the next time step requirements are met, stepIndex jumps to the
     * second-to-last step and the normal advance then lands on the last one, e.g. 5 steps gives 3
     * and then 4.
     */
    private static boolean resetFlag = false;
    /**
     * Cleared by a level argument of 1000 or more and set to a fixed mask by 2000 or more.
     */
    public static int flagBits;
    public static boolean redrawFlag = false;
    /**
     * Text panels drawn by paint; in the building menu update also sets infoPanel's height to the
     * animated detail height.
     */
    public static ScrollPanel titlePanel;
    public static int titleHeight;
    public static ScrollPanel infoPanel;
    public static int infoHeight;
    public static ScrollPanel panelContent;
    public static int panelBaseHeight;
    public static int panelExtraHeight;
    /**
     * Message panel position and width, 24 pixels in from each screen side, set in loadLevel.
     */
    public static int messagePanelX;
    public static int messagePanelWidth;
    public static ScrollPanel overlayPanel;
    /**
     * Panel slide: direction -1 brings meterValue down to 0 where the panel rests, 1 raises it to
     * 100 where the panel closes, and 0 means at rest.
     */
    public static int meterValue;
    public static int meterDirection;
    /**
     * Frames left before a menu key may act again; update counts it down, menu keys set it to 2,
     * 4, 6 or 8, and a touch release clears it.
     */
    public static int inputCooldown = 0;
    /**
     * One entry per GameData.staffTypes, all set to 1 when a level starts.
     */
    public static byte[] staffHireStates;
    public static int visitCount;
    public static boolean inTurn = false;
    /**
     * Recomputed at the start of each paint: false during the table games, when the map is not
     * drawn.
     */
    private static boolean showFullHud = false;
    /**
     * Random value below 3 picked when a level starts.
     */
    public static int randomSeed = 0;
    public static boolean showExtra;       // main menu context: campaign level select
    public static int footprintW;          // footprint of the building being placed, after rotation
    public static int footprintH;
    public static int lastHiringFee;          // hiring fee just charged
    public static int bonusCount;          // > 0 adds a line to the daily report
    public static int scratchD;            // guest the player walks to for a pickpocket
    public static int selectedType;        // building type the player walks to
    public static int selectedAction;      // its class
    public static int difficulty;          // 2 and more: timed decisions at the tables
    public static int gainedTotal;         // slot income kept by the house

    /**
     * Advances one frame. In level 0 it eases the view, refreshes the cursor tile and view
     * rectangle and runs the panel slide; when no panel is open and TileMap.isBusy() is false it
     * also advances the day clock, units, arrivals and step goals; the money and jackpot counters
     * run last. Level 1 passes the frame to ModuleBridge.tickModule.
     */
    public static void update() {
        switch (HG.getLevel()) {
            case 0:
                {
                    // Menu keys act again once this reaches 0.
                    if (inputCooldown > 0) {
                        inputCooldown--;
                    }
                    if (BattleMenu.priceBlinkTimer > 0) {
                        BattleMenu.priceBlinkTimer--;
                    }
                    // Wraps at a million so the tick count stays small.
                    frameTick++;
                    if (frameTick > 999999) {
                        frameTick = 0;
                    }
                    // Recentring: while the cursor is off centre and the scroll can still move
                    // that way, cursor and scroll shift by a quarter of the gap, at least 1, in
                    // opposite directions, so the map point under the cursor stays still while the
                    // view glides to it. Example: 40 pixels right of centre moves 10, then 7, 5, 4
                    // and so on.
                    if (!freeScroll) {
                        if (cursorX > centerX && actorX < maxX) {
                            int step = (cursorX - centerX) / 4;
                            if (step == 0) {
                                step = 1;
                            }
                            cursorX -= step;
                            actorX += step;
                            // The target moves with the scroll so the easing below does not pull
                            // the view back.
                            targetX += step;
                        }
                        if (cursorY > centerY && actorY < maxY) {
                            int step = (cursorY - centerY) / 4;
                            if (step == 0) {
                                step = 1;
                            }
                            cursorY -= step;
                            actorY += step;
                            targetY += step;
                        }
                        if (cursorX < centerX && actorX > minX) {
                            int step = (centerX - cursorX) / 4;
                            if (step == 0) {
                                step = 1;
                            }
                            cursorX += step;
                            actorX -= step;
                            targetX -= step;
                        }
                        if (cursorY < centerY && actorY > minY) {
                            int step = (centerY - cursorY) / 4;
                            if (step == 0) {
                                step = 1;
                            }
                            cursorY += step;
                            actorY -= step;
                            targetY -= step;
                        }
                    }
                    // Easing toward the target by a quarter of the gap, at least 1: actorX 100 and
                    // targetX 120 give a step of 5. If the cursor sits left of centre it walks
                    // toward the centre instead and the target shrinks by the same amount, so the
                    // cursor returns before the view moves.
                    if (actorX < targetX) {
                        int step = (targetX - actorX) / 4;
                        if (step == 0) {
                            step = 1;
                        }
                        if (cursorX < centerX && !freeScroll) {
                            cursorX += step;
                            targetX -= step;
                        } else {
                            actorX += step;
                        }
                        // Past the right limit the overshoot goes to the cursor and the target, so
                        // with actorX held at maxX the cursor moves on screen instead.
                        if (actorX > maxX && !lockScrollX) {
                            cursorX += actorX - maxX;
                            targetX -= actorX - maxX;
                            actorX = maxX;
                        }
                    }
                    if (actorY < targetY) {
                        int step = (targetY - actorY) / 4;
                        if (step == 0) {
                            step = 1;
                        }
                        if (cursorY < centerY && !freeScroll) {
                            cursorY += step;
                            targetY -= step;
                        } else {
                            actorY += step;
                        }
                        if (actorY > maxY && !lockScrollY) {
                            cursorY += actorY - maxY;
                            targetY -= actorY - maxY;
                            actorY = maxY;
                        }
                    }
                    // Here the step is negative: (targetX - actorX) / 4 rounds toward zero, and a
                    // gap under 4 gives -1.
                    if (actorX > targetX) {
                        int step = (targetX - actorX) / 4;
                        if (step == 0) {
                            step = -1;
                        }
                        if (cursorX > centerX && !freeScroll) {
                            cursorX += step;
                            targetX -= step;
                        } else {
                            actorX += step;
                        }
                        if (actorX < minX && !lockScrollX) {
                            cursorX += actorX - minX;
                            targetX -= actorX - minX;
                            actorX = minX;
                        }
                    }
                    if (actorY > targetY) {
                        int step = (targetY - actorY) / 4;
                        if (step == 0) {
                            step = -1;
                        }
                        if (cursorY > centerY && !freeScroll) {
                            cursorY += step;
                            targetY -= step;
                        } else {
                            actorY += step;
                        }
                        if (actorY < minY && !lockScrollY) {
                            cursorY += actorY - minY;
                            targetY -= actorY - minY;
                            actorY = minY;
                        }
                    }
                    // Outside free scroll the cursor is held to 0..width and 0..height.
                    if (!freeScroll) {
                        if (cursorX < 0) {
                            cursorX = 0;
                        }
                        if (cursorY < 0) {
                            cursorY = 0;
                        }
                        if (cursorY >= Layout.height) {
                            cursorY = Layout.height;
                        }
                        if (cursorX >= Layout.width) {
                            cursorX = Layout.width;
                        }
                    }
                    // A locked axis keeps the scroll in the middle of its range.
                    if (lockScrollX) {
                        actorX = (minX + maxX) / 2;
                    }
                    if (lockScrollY) {
                        actorY = (minY + maxY) / 2;
                    }
                    // The building menu's detail area grows or shrinks by half a line height per
                    // frame between 0 and detailTargetH; detailDir 0 means it is at rest.
                    if (inBuildingMenu) {
                        if (LayoutScreen.detailDir == 1) {
                            LayoutScreen.detailH += Layout.fontHeight(1) / 2;
                            if (LayoutScreen.detailH >= LayoutScreen.detailTargetH) {
                                LayoutScreen.detailH = LayoutScreen.detailTargetH;
                                LayoutScreen.detailDir = 0;
                            }
                        }
                        if (LayoutScreen.detailDir == -1) {
                            LayoutScreen.detailH -= Layout.fontHeight(1) / 2;
                            if (LayoutScreen.detailH <= 0) {
                                LayoutScreen.detailH = 0;
                                LayoutScreen.detailDir = 0;
                            }
                        }
                        if (infoPanel != null) {
                            infoPanel.setHeight(LayoutScreen.detailH);
                        }
                    }
                    // packed tile index: column + row * 128
                    packedTile = TileMap.screenToTile(cursorX, cursorY);
                    tileCol = packedTile % 128;
                    tileRow = packedTile / 128;
                    tileType = TileMap.getZoneAt(tileCol, tileRow);
                    // During placement TileMap.restoreState runs before the footprint is placed
                    // again at the cursor tile each frame; a cursor off the map sets tileOkFlag
                    // false.
                    if (dragMode || placeMode) {
                        TileMap.restoreState();
                        if (tileCol >= 0 && tileCol < TileMap.mapCols && tileRow >= 0 && tileRow < TileMap.mapRows) {
                            // While the pointer pans the map instead of carrying the building, the
                            // footprint is not moved.
                            if (TouchRegions.buildingFollowsCursor) {
                                tileOkFlag = TileMap.placeFootprint(tileCol, tileRow, selectedItem, false, true);
                            }
                        } else {
                            tileOkFlag = false;
                        }
                    }
                    // The cursor target only follows the map when no menu, list or placement owns
                    // the input.
                    if (!inBuildingMenu && !dragMode && !placeMode && !inStaffList) {
                        TileMap.updateCursorTarget();
                    }
                    // Example: centre tile (20, 15) in a zone whose row holds 16 and 9 in columns
                    // 1 and 2 gives viewLeft max(14, 17) = 17, viewTop max(9, 10) = 10, viewRight
                    // 28 and viewBottom 23.
                    int centerTile = TileMap.screenToTile(centerX, centerY);
                    int cellX = centerTile % 128;
                    int cellY = centerTile / 128;
                    byte zoneId = TileMap.getZoneAt(cellX, cellY);
                    viewLeft = Math.max(cellX - 6, 1);
                    viewRight = cellX + 8;
                    viewTop = Math.max(cellY - 6, 1);
                    viewBottom = cellY + 8;
                    if (zoneId >= 0) {
                        viewLeft = Math.max(TileMap.zones[zoneId][1] + 1, viewLeft);
                        viewTop = Math.max(TileMap.zones[zoneId][2] + 1, viewTop);
                    } else {
                        viewLeft = -1;
                        viewRight = -1;
                        viewTop = -1;
                        viewBottom = -1;
                    }
                    // While a panel is open only the panel slide and a few timers run; the
                    // simulation does not advance.
                    if (panelOpen) {
                        // Sliding in: meterValue loses half of itself per frame, at least 1, so
                        // 100 goes 50, 25, 13, 7, 4, 2, 1, 0 and the panel then rests.
                        if (meterDirection == -1) {
                            int step = meterValue / 2;
                            if (step <= 0) {
                                step = 1;
                            }
                            meterValue -= step;
                            if (meterValue == 0) {
                                meterDirection = 0;
                            }
                        }
                        // Sliding out: meterValue gains half of itself, at least 1 (0, 1, 2, 3, 4,
                        // 6, 9 and so on), and at 100 the panel closes and its follow-up runs.
                        if (meterDirection == 1) {
                            int step = meterValue / 2;
                            if (step <= 0) {
                                step = 1;
                            }
                            meterValue += step;
                            if (meterValue >= 100) {
                                meterValue = 100;
                                panelOpen = false;
                                // Panel 17 hands over to the look editor once it has slid away.
                                if (panelId == 17) {
                                    inLookEditor = true;
                                }
                                // Panel 31 finishes the level: its bit is set in unlockedLevels
                                // and saved. After the last level the day count is stored if it
                                // beats fewestDays and the screen is left; otherwise levelIndex is
                                // raised and command 2 is dispatched with it.
                                if (panelId == 31) {
                                    SaveManager.unlockedLevels |= 1 << levelIndex;
                                    SaveManager.saveMeta();
                                    if (levelIndex == slotCount) {
                                        if (levelIndex == slotCount && (fewestDays == -1 || fewestDays > daysPlayed)) {
                                            fewestDays = daysPlayed;
                                            SaveManager.saveProgress();
                                        }
                                        inTurn = false;
                                        HG.popScreen();
                                        HG.pressKey(0);
                                    } else {
                                        levelIndex++;
                                        HG.dispatchCommand(2, levelIndex);
                                    }
                                }
                            }
                        }
                        // Panels 6 and 7 slide vertically: offsetY is meterValue percent of the
                        // screen height, so 50 on a 320-pixel screen gives 160.
                        if (panelId == 6 || panelId == 7) {
                            LayoutScreen.offsetY = meterValue * Layout.height / 100;
                        }
                        // drawCount and drawTotal count down while a panel is open; once both are
                        // 0, each frame has a 1 in 20 chance of setting drawTotal back to 10.
                        if (MapRenderer.drawCount > 0) {
                            MapRenderer.drawCount--;
                            RandomUtil.nextInt(2);
                        } else if (MapRenderer.drawTotal > 0) {
                            MapRenderer.drawTotal--;
                        } else if (RandomUtil.nextInt(20) == 0) {
                            RandomUtil.nextInt(2);
                            MapRenderer.drawTotal = 10;
                        }
                        // On panels 13 and 14 with a table choice open, the decision timer keeps
                        // running but stops at 1.
                        if ((panelId == 14 || panelId == 13) && CheatMeter.choiceOpen && !CheatMeter.messageShown && CheatMeter.decisionTimer > 1) {
                            CheatMeter.decisionTimer--;
                        }
                    } else if (!TileMap.isBusy()) {
                        // Table games get their own per-frame update before the day clock.
                        if (inRouletteGame || inCardGame) {
                            CheatMeter.update();
                        }
                        idleTimer--;
                        if (idleTimer < 0) {
                            idleTimer = 10000;
                        }
                        // Only a timer that reaches 0 on this frame switches state.
                        if (animTimer > 0 && --animTimer == 0) {
                            if (animState == 16) {
                                animState = 4;
                                animTimer = 20;
                            }
                            if (animState == 216) {
                                animState = 205;
                                animTimer = 40;
                            }
                        }
                        // The day advances every frame on the map; during a table game only on
                        // even idleTimer values and while no choice or message is up, so there it
                        // runs at half speed.
                        if (!inCardGame && !inRouletteGame || idleTimer % 2 == 0 && !CheatMeter.choiceOpen && !CheatMeter.messageShown) {
                            turnTicks++;
                            // One-time warning, flag 2, when cash including money still counting
                            // in drops below 50.
                            if (!TileMap.hasFlag(2) && money + pendingDelta < 50 && TileMap.isIdle()) {
                                TileMap.showPanel(102);
                                TileMap.setFlag(2);
                            }
                            // Every 600 ticks at most one hint panel appears, tested in this
                            // order; a tick that shows one also skips the day end, which then runs
                            // on the next tick. With turnLimit 2400 and flag 128 unset, tick 2400
                            // shows panel 108 and the day ends at 2401.
                            if (turnTicks % 600 == 0 && !TileMap.hasFlag(128)) {
                                TileMap.showPanel(108);
                            } else if (turnTicks % 600 == 0 && payoutPercent < 60 && goalJackpots != 0 && TileMap.isIdle() && !TileMap.hasFlag(16777216)) {
                                TileMap.showPanel(110);
                            } else if (turnTicks % 600 == 0 && payoutPercent > 40 && goalMoneyEarned != 0 && TileMap.isIdle() && !TileMap.hasFlag(33554432)) {
                                TileMap.showPanel(111);
                            } else if (turnTicks % 600 == 0 && TileMap.isIdle() && goalScamTakings > 0 && !TileMap.hasFlag(512)) {
                                TileMap.showPanel(114);
                            } else if (turnTicks >= turnLimit) {
                                dayReportDue = true;
                                int wages = 0;
                                int dailyCost = GameData.levelConfig[levelIndex][4];
                                dailyCostHistory[turnCount % 7] = dailyCost;
                                progressHistory[turnCount % 7] = popularityTotal;
                                // Wages are field 8 summed over the 10 staff entries whose field 1
                                // is 4.
                                for (int i = 0; i < 10; i++) {
                                    if (UnitAi.staffStats[i][1] == 4) {
                                        wages += UnitAi.staffStats[i][8];
                                    }
                                }
                                upkeepHistory[turnCount % 7] += wages;
                                // The streak is judged on cash before today's charge: money below
                                // 0 extends it, 0 or more resets it.
                                if (money < 0) {
                                    failStreak++;
                                } else {
                                    failStreak = 0;
                                }
                                TileMap.addMoney(-(dailyCost + wages));
                                // Tomorrow's slot is zeroed so it starts fresh: turnCount 6 writes
                                // slot 6 and clears slot 0.
                                dailyCostHistory[(turnCount + 1) % 7] = 0;
                                upkeepHistory[(turnCount + 1) % 7] = 0;
                                repairHistory[(turnCount + 1) % 7] = 0;
                                salesHistory[(turnCount + 1) % 7] = 0;
                                tradeHistory[(turnCount + 1) % 7] = 0;
                                revenueHistory[(turnCount + 1) % 7] = 0;
                                costHistory[(turnCount + 1) % 7] = 0;
                                taxHistory[(turnCount + 1) % 7] = 0;
                                expenseHistory[(turnCount + 1) % 7] = 0;
                                bonusHistory[(turnCount + 1) % 7] = 0;
                                turnTicks = 0;
                                turnCount++;
                                daysPlayed++;
                            }
                            // unitAtDoor is cleared before the units update and read after them;
                            // the door frame then opens toward 2 or closes toward 0 by one step
                            // per tick.
                            TileMap.unitAtDoor = false;
                            // Unit 0 always updates; units 1 to 34 only while their field 0 is
                            // above 0.
                            UnitMover.updateUnit(0);
                            targetSelected = false;
                            hasNextStep = false;
                            for (int i = 1; i < 35; i++) {
                                if (UnitMover.units[i][0] > 0) {
                                    UnitMover.updateUnit(i);
                                }
                            }
                            if (TileMap.unitAtDoor) {
                                // Sound 13 is queued when the door starts opening from closed,
                                // except during the table games.
                                if (TileMap.doorFrame == 0 && !inCardGame && !inRouletteGame) {
                                    EntryCache.queueSound(13);
                                }
                                TileMap.doorFrame++;
                                if (TileMap.doorFrame > 2) {
                                    TileMap.doorFrame = 2;
                                }
                            } else {
                                TileMap.doorFrame--;
                                if (TileMap.doorFrame < 0) {
                                    TileMap.doorFrame = 0;
                                }
                            }
                            UnitAi.updateGuests();
                            UnitAi.updateStaff();
                            if (popularityParts[3] > 0) {
                                jackpotCooldown--;
                            }
                            // Tutorial arrivals use the current step's row of stepQuotas: a guest
                            // quota from TileMap.interpolate on popularity, and a timer that only
                            // counts down below that quota and once popularity reaches column 6.
                            if (tutorialMode) {
                                int quota = TileMap.interpolate(popularityTotal, GameData.stepQuotas[levelIndex][stepIndex][2], GameData.stepQuotas[levelIndex][stepIndex][4], GameData.stepQuotas[levelIndex][stepIndex][3], GameData.stepQuotas[levelIndex][stepIndex][5]);
                                if (guestTimer > 0 && UnitAi.guestCount < quota && popularityTotal >= GameData.stepQuotas[levelIndex][stepIndex][6]) {
                                    guestTimer--;
                                }
                                if (guestTimer == 0) {
                                    // After a guest the next wait is column 0 below popularity
                                    // column 2, column 1 above column 3, and in between a straight
                                    // line from column 0 down to column 1, then doubled. Example:
                                    // columns 0 to 3 of 300, 100, 0, 200 and popularity 50 give
                                    // 100 + 150 * 200 / 200 = 250, so 500 ticks.
                                    UnitAi.spawnGuest();
                                    if (popularityTotal < GameData.stepQuotas[levelIndex][stepIndex][2]) {
                                        guestTimer = GameData.stepQuotas[levelIndex][stepIndex][0];
                                    } else if (popularityTotal > GameData.stepQuotas[levelIndex][stepIndex][3]) {
                                        guestTimer = GameData.stepQuotas[levelIndex][stepIndex][1];
                                    } else {
                                        int range = GameData.stepQuotas[levelIndex][stepIndex][0] - GameData.stepQuotas[levelIndex][stepIndex][1];
                                        int span = GameData.stepQuotas[levelIndex][stepIndex][3] - GameData.stepQuotas[levelIndex][stepIndex][2];
                                        guestTimer = GameData.stepQuotas[levelIndex][stepIndex][1] + (GameData.stepQuotas[levelIndex][stepIndex][3] - popularityTotal) * range / span;
                                    }
                                    guestTimer <<= 1;
                                }
                            }
                            // Sandbox arrivals work the same way but take the lower bounds and the
                            // popularity threshold from step 0 and the upper bounds from
                            // sandboxStep, and the quota never falls below 1.
                            if (sandboxMode) {
                                int quota = TileMap.interpolate(popularityTotal, GameData.stepQuotas[levelIndex][0][2], GameData.stepQuotas[levelIndex][0][4], GameData.stepQuotas[levelIndex][sandboxStep][3], GameData.stepQuotas[levelIndex][sandboxStep][5]);
                                if (quota <= 0) {
                                    quota = 1;
                                }
                                if (guestTimer > 0 && UnitAi.guestCount < quota && popularityTotal >= GameData.stepQuotas[levelIndex][0][6]) {
                                    guestTimer--;
                                }
                                if (guestTimer == 0) {
                                    UnitAi.spawnGuest();
                                    if (popularityTotal < GameData.stepQuotas[levelIndex][sandboxStep][2]) {
                                        guestTimer = GameData.stepQuotas[levelIndex][sandboxStep][0];
                                    } else if (popularityTotal > GameData.stepQuotas[levelIndex][sandboxStep][3]) {
                                        guestTimer = GameData.stepQuotas[levelIndex][sandboxStep][1];
                                    } else {
                                        int range = GameData.stepQuotas[levelIndex][sandboxStep][0] - GameData.stepQuotas[levelIndex][sandboxStep][1];
                                        int span = GameData.stepQuotas[levelIndex][sandboxStep][3] - GameData.stepQuotas[levelIndex][sandboxStep][2];
                                        guestTimer = GameData.stepQuotas[levelIndex][sandboxStep][1] + (GameData.stepQuotas[levelIndex][sandboxStep][3] - popularityTotal) * range / span;
                                    }
                                    guestTimer <<= 1;
                                }
                            }
                            // staffTimer counts down to 0 and then allows a staff arrival.
                            if (staffTimer > 0) {
                                staffTimer--;
                            }
                            // Sandbox staff: every step up to sandboxStep is checked, and the last
                            // one whose popularity threshold, column 5, is met and whose staff
                            // cap, column 4, is not yet reached sets the next interval.
                            boolean canSpawnStaff = false;
                            if (sandboxMode && staffTimer == 0) {
                                int bestSlot = 0;
                                for (int i = 0; i <= sandboxStep; i++) {
                                    if (popularityTotal >= GameData.stepSpawns[levelIndex][i][5] && UnitAi.staffCount < GameData.stepSpawns[levelIndex][i][4]) {
                                        canSpawnStaff = true;
                                        bestSlot = i;
                                    }
                                }
                                if (canSpawnStaff) {
                                    UnitAi.spawnRandomStaff();
                                    UnitAi.computeStaffInterval(levelIndex, bestSlot);
                                }
                            }
                            // Tutorial staff use only the current step's threshold and cap.
                            if (tutorialMode && staffTimer == 0 && popularityTotal >= GameData.stepSpawns[levelIndex][stepIndex][5] && UnitAi.staffCount < GameData.stepSpawns[levelIndex][stepIndex][4]) {
                                UnitAi.spawnRandomStaff();
                                UnitAi.computeStaffInterval(levelIndex, stepIndex);
                            }
                        }
                        // Step progress and the day report wait until no table game, research list
                        // or panel is open, so they never cover one.
                        if (!inRouletteGame && !inCardGame && !inResearchList && !panelOpen) {
                            // With the step's requirements met, a middle step autosaves to slot 2
                            // (on level 0 only with skipIntro), moves on, loads the next goals and
                            // shows panel 1; the last step only moves past the end and shows panel
                            // 3, which leads through panel 31 to the level finish.
                            if (TileMap.checkRequirements() && tutorialMode) {
                                if (resetFlag) {
                                    stepIndex = GameData.levelConfig[levelIndex][2] - 2;
                                    resetFlag = false;
                                }
                                if (stepIndex < GameData.levelConfig[levelIndex][2] - 1) {
                                    if (levelIndex > 0 || skipIntro) {
                                        SaveManager.saveStep = 0;
                                        SaveManager.saveGame(2);
                                    }
                                    stepIndex++;
                                    TileMap.loadStepGoals();
                                    TileMap.applyStepSettings();
                                    TileMap.showPanel(1);
                                } else {
                                    stepIndex++;
                                    TileMap.showPanel(3);
                                }
                            } else if (dayReportDue) {
                                // Report panel 11 while days remain and the streak is below 2,
                                // otherwise panel 15; sandbox also saves progress with each
                                // report.
                                if (turnCount < dayLimit && failStreak < 2) {
                                    TileMap.showPanel(11);
                                    if (sandboxMode) {
                                        SaveManager.saveProgress();
                                    }
                                } else {
                                    TileMap.showPanel(15);
                                }
                                dayReportDue = false;
                            }
                        }
                    }
                    // In the staff list the view follows the chosen staff member's unit, or the
                    // hit building when the entry is not found, and the decoded screen position
                    // becomes the scroll target.
                    if (inStaffList) {
                        int screenPos;
                        int slot = BattleMenu.findSlot(BattleMenu.targetIndex);
                        if (slot >= 0) {
                            short unit = UnitAi.staffStats[slot][0];
                            screenPos = TileMap.tileToScreen(UnitMover.units[unit][1], UnitMover.units[unit][2]);
                            selectedIndex = unit;
                            targetSelected = true;
                        } else {
                            screenPos = TileMap.tileToScreen(UnitRegistry.buildingSlots[1][hitSlot], UnitRegistry.buildingSlots[2][hitSlot]);
                            selectedIndex = 0;
                            targetSelected = false;
                        }
                        // both axes are stored with a bias of 4096
                        targetX = screenPos % 8192 - 4096;
                        // Example: x 100 and y -50 are stored as 4046 * 8192 + 4196; % 8192 gives
                        // 4196 - 4096 = 100 and / 8192 gives 4046 - 4096 = -50.
                        targetY = screenPos / 8192 - 4096;
                    }
                    // The counter runs only while it is already on screen or no panel is open.
                    // Each step is pendingDelta / 3 plus one with its sign, which never
                    // overshoots: 100 goes 66, 43, 28, 18, 11, 7, 4, 2, 1, 0.
                    if (pendingDelta != 0) {
                        if (hudOffsetB > 0 || !panelOpen) {
                            if (delayTicks <= 0) {
                                int step = pendingDelta / 3;
                                if (pendingDelta < 0) {
                                    step--;
                                } else {
                                    step++;
                                }
                                pendingDelta -= step;
                                money += step;
                            } else {
                                delayTicks--;
                            }
                            // The money counter slides in by 24 per frame up to 120 while counting
                            // and back out to 0 afterwards.
                            hudOffsetB += 24;
                            if (hudOffsetB > 120) {
                                hudOffsetB = 120;
                            }
                        }
                    } else if (hudOffsetB > 0) {
                        hudOffsetB -= 24;
                        if (hudOffsetB < 0) {
                            hudOffsetB = 0;
                        }
                    }
                    // With no jackpots pending the jackpot counter slides out and the frame ends;
                    // with a panel open it does not start sliding in.
                    if (pendingJackpots == 0 && pendingVert == 0) {
                        if (hudOffsetC > 0) {
                            hudOffsetC -= 24;
                            if (hudOffsetC < 0) {
                                hudOffsetC = 0;
                            }
                        }
                        break;
                    }
                    if (hudOffsetC <= 0 && panelOpen) {
                        break;
                    }
                    // pendingVert above 20 is a pure delay; at 20 or below each frame passes about
                    // a third of pendingJackpots plus one to TileMap.addResource with kind 3 and
                    // lowers pendingVert toward 0.
                    if (pendingVert <= 20 && pendingJackpots != 0) {
                        int step = pendingJackpots / 3;
                        if (pendingJackpots < 0) {
                            step--;
                        } else {
                            step++;
                        }
                        pendingJackpots -= step;
                        TileMap.addResource(step, 3);
                        if (pendingVert > 0) {
                            pendingVert--;
                        }
                    } else {
                        pendingVert--;
                    }
                    hudOffsetC += 24;
                    if (hudOffsetC > 120) {
                        hudOffsetC = 120;
                    }
                    break;
                }
            // Level 1 passes the frame to ModuleBridge.
            case 1:
                ModuleBridge.tickModule();
                break;
            default:
                break;
        }
        switch (HG.getLevel() & 0xff) {
            case 1:
                ModuleBridge.tickModule();
                break;
            default:
                break;
        }
    }

    public static void startLoadingScreen() {
        HG.pushScreen(new GameScreen(11));
    }

    /**
     * Prepares state st and returns -1, or 12288 for state 2. State 0 loads the shared images and
     * sound preloads, game data, menu tables and touch regions, allocates the per-game arrays and
     * reads saved progress and meta data; states 1 and 3 resume ModuleBridge.
     */
    public static int enterState(int st) {
        switch (st) {
            case 0:
                Layout.loadGroup(1);
                Layout.loadGroup(2);
                Layout.loadGroup(16);
                Layout.loadImage(111, true);
                Layout.loadImage(136, true);
                EntryCache.markPreload(0);
                EntryCache.markPreload(3);
                EntryCache.markPreload(2);
                EntryCache.markPreload(1);
                EntryCache.markPreload(4);
                EntryCache.markPreload(5);
                GameData.load();
                BattleMenu.buildCellCodeBases();
                TouchRegions.initRegions();
                popularityParts = new int[4];
                popularityPartCaps = new int[4];
                levelSlots = new int[slotCount + 1];
                // Option counts per look part in two identical rows: parts 0 to 3 have 2, 13, 1
                // and 7 options and part 4 stays 0.
                lookChoices = new int[2][5];
                TileMap.resetTextLayout();
                ScreenPainter.particles = new int[20][3];
                ScreenPainter.fallingSprites = new int[40][8];
                lookChoices[0][0] = 2;
                lookChoices[0][1] = 13;
                lookChoices[0][2] = 1;
                lookChoices[0][3] = 7;
                lookChoices[1][0] = 2;
                lookChoices[1][1] = 13;
                lookChoices[1][2] = 1;
                lookChoices[1][3] = 7;
                SaveManager.saveTimestamps = new int[3][5];
                // When loadProgress reports failure the progress is cleared; when loadMeta does,
                // no level is unlocked and no slot is marked saved.
                if (!SaveManager.loadProgress()) {
                    SaveManager.clearProgress();
                }
                if (!SaveManager.loadMeta()) {
                    SaveManager.unlockedLevels = 0;
                    SaveManager.savedSlotMask = 0;
                }
                // The overlay panel is 24 pixels narrower than the screen and 30 pixels plus two
                // lines shorter.
                overlayPanel = new ScrollPanel(Layout.width - 24, Layout.height - 30 - 2 * Layout.fontHeight(1), 0);
                break;
            case 1:
            case 3:
                ModuleBridge.onResume();
                break;
            case 2:
                Layout.loadGroup(4);
                Layout.loadGroup(8);
                Layout.loadGroup(16);
                Layout.loadImage(1, false);
                return 12288;
            default:
                break;
        }
        return -1;
    }

    /**
     * Builds the level for s 0 (s 1 does nothing): resets per-level tables, then either restores
     * the chosen save slot or starts levelIndex fresh from GameData.levelConfig, and finally sets
     * the popularity cap, staff timing and music. Needs enterState(0) to have run and levelIndex,
     * the mode flags and SaveManager.loadedFlag already set.
     */
    public static void loadLevel(int s) {
        switch (s) {
            case 0:
                randomSeed = RandomUtil.nextInt(3);
                TileMap.initZoneFlags();
                RankedList.count = 0;
                RankedList.order = new int[100];
                UnitMover.reset();
                BattleMenu.initResearchWork();
                // Per-kind and per-group counters, and 100 building slots with 9 fields; field 0
                // holds the building kind (a slot counts as used while it is above 0) and fields 1
                // and 2 a tile position.
                UnitRegistry.buildingCount = new byte[GameData.buildings.length];
                UnitRegistry.groupCount = new byte[17];
                UnitRegistry.classCount = new byte[17];
                UnitRegistry.buildingSlots = new byte[9][100];
                UnitRegistry.slotCursor = 0;
                TileMap.initResources();
                // Every staff type starts in hire state 1.
                staffHireStates = new byte[GameData.staffTypes.length];
                for (int i = 0; i < staffHireStates.length; i++) {
                    staffHireStates[i] = 1;
                }
                // Message panel and HUD geometry: a panel 48 pixels narrower than the screen, one
                // line high, and the HUD three quarters of the way down.
                messagePanelWidth = Layout.width - 48;
                messagePanelX = 24;
                hudY = Layout.height * 3 / 4;
                panelBaseHeight = Layout.fontHeight(1);
                panelExtraHeight = 0;
                panelContent = new ScrollPanel(messagePanelWidth - 12, panelBaseHeight, 0);
                panelContent.setPause(0);
                panelContent.arrowX = messagePanelWidth - 36 + Layout.getSpriteWidth(298) * 3 / 2 - 4;
                meterValue = 0;
                meterDirection = -1;
                animState = 0;
                animTimer = 0;
                TileMap.sliderStyle = new int[6];
                TileMap.gapStyle = new int[6];
                TileMap.sectionGapStyle = new int[6];
                TileMap.barStyle = new int[6];
                TileMap.separatorStyle = new int[6];
                MapRenderer.pendingCount = 0;
                MapRenderer.pendingIndex = new int[25];
                MapRenderer.pendingScreenX = new int[25];
                MapRenderer.pendingScreenY = new int[25];
                MapRenderer.pendingCellX = new int[25];
                MapRenderer.pendingCellY = new int[25];
                revenueHistory = new int[7];
                costHistory = new int[7];
                tradeHistory = new int[7];
                taxHistory = new int[7];
                bonusHistory = new int[7];
                expenseHistory = new int[7];
                dailyCostHistory = new int[7];
                upkeepHistory = new int[7];
                repairHistory = new int[7];
                salesHistory = new int[7];
                progressHistory = new int[7];
                BattleMenu.cardCursor = 0;
                BattleMenu.firstVisibleCard = 0;
                BattleMenu.categoryCursor = 0;
                BattleMenu.firstVisibleCategory = 0;
                TileMap.doorFrame = 0;
                TileMap.unitAtDoor = false;
                // Loading a save: the slot is read first, then the caps, step settings and map are
                // built with the saved flag, saved buildings are placed, and field 0 of each
                // existing unit is added to RankedList in sorted order.
                if (SaveManager.loadedFlag) {
                    SaveManager.loadGame(SaveManager.slotToLoad);
                    popularityPartCaps[3] = GameData.levelConfig[levelIndex][11];
                    popularityPartCaps[2] = GameData.levelConfig[levelIndex][9];
                    popularityPartCaps[1] = GameData.levelConfig[levelIndex][10];
                    popularityPartCaps[0] = GameData.levelConfig[levelIndex][8];
                    TileMap.applyStepSettings();
                    TileMap.loadMap(GameData.levelConfig[levelIndex][0], GameData.levelConfig[levelIndex][1], levelIndex, true);
                    SaveManager.placeSavedBuildings();
                    for (int i = 0; i < 35; i++) {
                        if (UnitMover.units[i][0] != 0) {
                            RankedList.insertSorted(UnitMover.units[i][0]);
                        }
                    }
                    loadFromSave = false;
                    // Loading a level 0 save sets skipIntro so step autosaves also happen on level
                    // 0.
                    if (levelIndex == 0) {
                        skipIntro = true;
                    }
                } else {
                    // Fresh level: every mode and menu flag is cleared and the day clock restarts
                    // at day 1.
                    stepIndex = 0;
                    failStreak = 0;
                    turnCount = 1;
                    turnTicks = 0;
                    inTurn = false;
                    idleTimer = 2000000;
                    dragMode = false;
                    placeMode = false;
                    buildMenuOpen = false;
                    inBuildingMenu = false;
                    inCardGame = false;
                    inRouletteGame = false;
                    inResearchList = false;
                    inStaffList = false;
                    showPreview = false;
                    inLookEditor = false;
                    inPayoutPanel = false;
                    dayReportDue = false;
                    // daysPlayed restarts only at the first level, so it sums days over the
                    // campaign.
                    if (levelIndex == 0) {
                        daysPlayed = 0;
                    }
                    actorX = 0;
                    actorY = 0;
                    centerX = Layout.width / 2;
                    centerY = Layout.height / 2;
                    lookParts = new int[5];
                    lookPart = 0;
                    // lookPart starts on the first part with at least two options, part 0 with the
                    // counts set in enterState; some part must have two or more for this loop to
                    // stop inside the array.
                    while (lookChoices[0][lookPart] < 2) {
                        lookPart++;
                    }
                    // Default options taken modulo each part's count: 4 % 13 = 4, 2 % 1 = 0 and 2
                    // % 7 = 2.
                    lookParts[0] = 0;
                    lookParts[1] = 4 % lookChoices[0][1];
                    lookParts[2] = 2 % lookChoices[0][2];
                    lookParts[3] = 2 % lookChoices[0][3];
                    // With loadFromSave the look is packed here and panel 17 is shown below, which
                    // opens the look editor once it slides away.
                    if (loadFromSave) {
                        playerLook = UnitMover.packLook(lookParts[0], lookParts[1], lookParts[2], lookParts[3]);
                    }
                    moneyEarned = 0;
                    ownCardWins = 0;
                    ownRouletteWins = 0;
                    ownCardLosses = 0;
                    ownRouletteLosses = 0;
                    ownCardTakings = 0;
                    ownCardTakingsTwoPlus = 0;
                    ownCardTakingsThreePlus = 0;
                    ownRouletteTakings = 0;
                    ownRouletteTakingsTwoPlus = 0;
                    ownRouletteTakingsThreePlus = 0;
                    staffCardTakings = 0;
                    staffRouletteTakings = 0;
                    cardTakings = 0;
                    rouletteTakings = 0;
                    itemsResearched = 0;
                    scamTakings = 0;
                    payoutPercent = 50;
                    coinsKept = 0;
                    coinsPaidOut = 0;
                    // Research items 0 up to levelConfig column 7 minus 1 start as researched.
                    for (int i = 0; i < GameData.levelConfig[levelIndex][7]; i++) {
                        BattleMenu.markResearched(i);
                    }
                    // Both timers start at 1 so arrivals can begin on the first simulated tick.
                    guestTimer = 1;
                    UnitAi.guestCount = 0;
                    staffTimer = 1;
                    UnitAi.staffCount = 0;
                    money = GameData.levelConfig[levelIndex][3];
                    pendingDelta = 0;
                    newStaffTypes = 0;
                    lastState = 0;
                    cellSlot = -1;
                    destSlot = -1;
                    sourceSlot = -1;
                    listSelection = -1;
                    lastListChoice = -1;
                    for (int i = 0; i < 4; i++) {
                        popularityParts[i] = 0;
                    }
                    popularityTotal = 0;
                    // Caps come from levelConfig in the order part 0 from column 8, part 1 from
                    // 10, part 2 from 9 and part 3 from 11; the save path above uses the same
                    // mapping.
                    popularityPartCaps[3] = GameData.levelConfig[levelIndex][11];
                    popularityPartCaps[2] = GameData.levelConfig[levelIndex][9];
                    popularityPartCaps[1] = GameData.levelConfig[levelIndex][10];
                    popularityPartCaps[0] = GameData.levelConfig[levelIndex][8];
                    TileMap.applyStepSettings();
                    // The map is built fresh, and zonesOpened then counts its open halls.
                    TileMap.loadMap(GameData.levelConfig[levelIndex][0], GameData.levelConfig[levelIndex][1], levelIndex, false);
                    zonesOpened = TileMap.countOpenHalls();
                    cursorX = Layout.width / 2;
                    cursorY = Layout.height / 2;
                    // The view starts on unit 0: target and scroll both take its decoded screen
                    // position, so there is no glide in.
                    int screenPos = TileMap.tileToScreen(UnitMover.units[0][1], UnitMover.units[0][2]);
                    targetX = screenPos % 8192 - 4096;
                    targetY = screenPos / 8192 - 4096;
                    actorX = targetX;
                    actorY = targetY;
                    if (loadFromSave) {
                        TileMap.showPanel(17);
                    } else if (tutorialMode) {
                        TileMap.showPanel(1);
                    }
                    if (tutorialMode) {
                        TileMap.loadStepGoals();
                    }
                    // Sandbox effectively has no day limit.
                    if (sandboxMode) {
                        dayLimit = 99999;
                    }
                }
                // The overall cap is the sum of the four part caps, e.g. 100 + 50 + 50 + 20 = 220.
                popularityCap = popularityPartCaps[3] + popularityPartCaps[2] + popularityPartCaps[1] + popularityPartCaps[0];
                // No view rectangle until the first update computes one.
                viewLeft = -1;
                viewRight = -1;
                viewTop = -1;
                viewBottom = -1;
                if (sandboxMode) {
                    inTurn = false;
                }
                if (tutorialMode) {
                    UnitAi.computeStaffInterval(levelIndex, stepIndex);
                }
                if (sandboxMode) {
                    UnitAi.computeStaffInterval(levelIndex, sandboxStep);
                }
                cursorFollows = true;
                EntryCache.clearAll();
                EntryCache.selectMusic(2);
                break;
            case 1:
                return;
            default:
                break;
        }
    }

    /**
     * Carries out menu and panel commands: 2 starts a level, 4 leaves, 5 saves then leaves, 7
     * saves, 8 loads, 9 adds 5000 money, 10 unlocks every level, 11 pauses, 12 pauses and arms the
     * step jump, 13 restarts, 14 wipes progress, and 17 to 19 replace the menu.
     */
    public static void handleCommand(int cmd, int arg) {
        switch (cmd) {
            case 2:
                // arg packs the level: units and tens give the level, a hundreds digit of 1 or
                // more turns on tutorial mode, 1000 or more clears flagBits and 2000 or more sets
                // them. Example: 1103 starts level 3 in tutorial mode with flagBits 0.
                levelIndex = arg % 100;
                if (arg % 1000 >= 100) {
                    tutorialMode = true;
                    sandboxMode = false;
                }
                if (arg >= 1000) {
                    flagBits = 0;
                }
                if (arg >= 2000) {
                    flagBits = 268435455;
                }
                SaveManager.loadedFlag = false;
                HG.startTransition(true);
                return;
            case 5:
                {
                    // Mode saves go to a fixed slot, 1 in tutorial mode and 0 in sandbox;
                    // otherwise arg is the slot.
                    if (tutorialMode) {
                        arg = 1;
                    }
                    if (sandboxMode) {
                        arg = 0;
                    }
                    SaveManager.saveStep = 0;
                    SaveManager.saveGame(arg);
                }
                // after saving, leave the game screen like command 4
            case 4:
                HG.popScreen();
                HG.pressKey(0);
                return;
            case 7:
                {
                    // 99 stands for the current mode's slot; any other arg is used as the slot
                    // itself.
                    if (arg == 99) {
                        if (tutorialMode) {
                            arg = 1;
                        }
                        if (sandboxMode) {
                            arg = 0;
                        }
                    }
                    SaveManager.saveStep = 0;
                    SaveManager.saveGame(arg);
                    HG.dispatchCommand(4101, 0);
                    return;
                }
            case 8:
                {
                    // hold is false when loading the mode's own slot (99) and true for an explicit
                    // slot, and is passed to HG.startTransition.
                    boolean hold = true;
                    if (arg == 99) {
                        if (tutorialMode) {
                            arg = 1;
                        }
                        if (sandboxMode) {
                            arg = 0;
                        }
                        hold = false;
                    }
                    SaveManager.slotToLoad = arg;
                    SaveManager.loadedFlag = true;
                    HG.startTransition(hold);
                    return;
                }
            case 9:
                TileMap.addMoney(5000);
                return;
            case 10:
                {
                    // Mask with bits 0 to slotCount set: the addition binds before the shift, so
                    // slotCount 5 gives (1 << 6) - 1 = 63.
                    SaveManager.unlockedLevels = (1 << slotCount + 1) - 1;
                    SaveManager.saveMeta();
                    return;
                }
            case 11:
                pausedFlag = true;
                return;
            case 12:
                pausedFlag = true;
                // resetFlag makes the next met step requirement jump to the last step.
                resetFlag = true;
                return;
            case 13:
                // Restarts the level from scratch rather than from a save slot.
                SaveManager.loadedFlag = false;
                HG.startTransition(false);
                return;
            case 14:
                {
                    // Wipes and saves progress, then rebuilds the screen stack with screen 0 and
                    // presses key 13.
                    SaveManager.clearProgress();
                    SaveManager.saveProgress();
                    HG.clearScreens();
                    HG.pushScreen(new GameScreen(0));
                    HG.pressKey(13);
                    return;
                }
            case 17:
                HG.setUserDefinedLevel(0, 0);
                if (HG.getUserDefinedLevel(4) == 0 && HG.getUserDefinedLevel(5) == 0) {
                    HG.setUserDefinedLevel(4, 100);
                }
                HG.currentScreen().replaceMenu(0);
                EntryCache.clearAll();
                EntryCache.selectMusic(0);
                return;
            case 18:
                HG.setUserDefinedLevel(4, 0);
                HG.setUserDefinedLevel(5, 0);
                HG.currentScreen().replaceMenu(0);
                break;
            case 19:
                HG.currentScreen().replaceMenu(10);
                return;
            default:
                break;
        }
    }

    /**
     * Maps one key code to an action by testing the open panel, menus, lists, editors and table
     * games before falling back to moving the map cursor; the order differs per key. Returns false
     * in level 0; in level 1 it returns what ModuleBridge.consumeKey reports.
     */
    public static boolean handleKey(int keyCode) {
        boolean b = false;
        switch (HG.getLevel()) {
            case 0:
                switch (keyCode) {
                    // Key 2 moves up: it scrolls panel text, changes category, scrolls info text,
                    // steps the look option back, moves the research selection, or moves the
                    // cursor up.
                    case 2:
                        if (panelOpen) {
                            panelContent.scrollBy(-Layout.fontHeight(1) / 2);
                            break;
                        }
                        if (buildMenuOpen) {
                            if (inputCooldown == 0 && BattleMenu.browsing == 1) {
                                inputCooldown = 6;
                                // Category moves go to the previous visible row, then scroll the
                                // rows, and from the very first category wrap to the last page;
                                // the card choice restarts at 0 and the detail panel is rebuilt
                                // for the new building.
                                if (BattleMenu.categoryCursor > 0) {
                                    BattleMenu.categoryCursor--;
                                    BattleMenu.cardCursor = 0;
                                    BattleMenu.firstVisibleCard = 0;
                                    BattleMenu.buildDetailPanel(BattleMenu.categoryBuildings[BattleMenu.categoryCursor + BattleMenu.firstVisibleCategory][BattleMenu.cardCursor + BattleMenu.firstVisibleCard]);
                                } else if (BattleMenu.firstVisibleCategory > 0) {
                                    BattleMenu.firstVisibleCategory--;
                                    BattleMenu.cardCursor = 0;
                                    BattleMenu.firstVisibleCard = 0;
                                    BattleMenu.buildDetailPanel(BattleMenu.categoryBuildings[BattleMenu.categoryCursor + BattleMenu.firstVisibleCategory][BattleMenu.cardCursor + BattleMenu.firstVisibleCard]);
                                } else {
                                    // Example: 7 categories with 4 rows shown puts the cursor on
                                    // row 3 of a page starting at category 3, which is category 6.
                                    BattleMenu.categoryCursor = LayoutScreen.gridRowItems - 1;
                                    BattleMenu.firstVisibleCategory = BattleMenu.categoryCount - LayoutScreen.gridRowItems;
                                    BattleMenu.cardCursor = 0;
                                    BattleMenu.firstVisibleCard = 0;
                                    BattleMenu.buildDetailPanel(BattleMenu.categoryBuildings[BattleMenu.categoryCursor + BattleMenu.firstVisibleCategory][BattleMenu.cardCursor + BattleMenu.firstVisibleCard]);
                                }
                            }
                            if (BattleMenu.browsing == 0) {
                                infoPanel.scrollBy(-titleHeight / 2);
                            }
                            break;
                        }
                        if (inBuildingMenu) {
                            infoPanel.scrollBy(-Layout.fontHeight(1) / 2);
                            break;
                        }
                        if (inLookEditor) {
                            if (inputCooldown == 0) {
                                inputCooldown = 6;
                                // Adding count - 1 before the modulo steps back without going
                                // negative: option 0 of 13 becomes 12.
                                lookParts[lookPart] = (lookParts[lookPart] + lookChoices[0][lookPart] - 1) % lookChoices[0][lookPart];
                                UnitMover.loadPlayerLook();
                            }
                            break;
                        }
                        if (!inStaffList) {
                            if (inResearchList) {
                                if (inputCooldown == 0) {
                                    inputCooldown = 6;
                                    // selectedPos moves within the visible rows; on the top row
                                    // selectedIndex, the first visible entry, scrolls instead.
                                    if (BattleMenu.selectedPos > 0) {
                                        BattleMenu.selectedPos--;
                                        redrawFlag = true;
                                    } else if (BattleMenu.selectedIndex > 0) {
                                        BattleMenu.selectedIndex--;
                                        redrawFlag = true;
                                    }
                                }
                            } else if (!inCardGame && !inRouletteGame) {
                                if (inPayoutPanel) {
                                    infoPanel.scrollBy(-Layout.fontHeight(1) / 2);
                                } else {
                                    // An arrow key ends free scroll and puts the cursor back on
                                    // the screen centre before moving it.
                                    if (freeScroll) {
                                        cursorX = centerX;
                                        cursorY = centerY;
                                        freeScroll = false;
                                    }
                                    TouchRegions.buildingFollowsCursor = true;
                                    TouchRegions.panningMap = false;
                                    cursorFollows = false;
                                    // Cursor speed grows with each repeat, 3, 6, 9 and then 12
                                    // pixels per press, until resetInput.
                                    cursorY -= 2 * moveStep * 6 / 4;
                                    if (++moveStep > maxMoveStep) {
                                        moveStep--;
                                    }
                                }
                            } else if (inputCooldown == 0) {
                                // In a table game key 2 scrolls a shown message or, in phase 1,
                                // gives dealer choice 1.
                                if (CheatMeter.messageShown) {
                                    infoPanel.scrollBy(-Layout.fontHeight(1) / 2);
                                } else if (CheatMeter.phase == 1 && inputCooldown <= 0) {
                                    CheatMeter.onDealerChoice(1);
                                }
                            }
                        }
                        break;
                    // Key 3 moves left: previous card, previous staff entry,
                    // BattleMenu.moveCursorLeft in the look editor, previous building command,
                    // lower payout level, dealer choice 0 at a table, or the cursor left; nothing
                    // while a panel is open.
                    case 3:
                        if (!panelOpen) {
                            if (buildMenuOpen) {
                                if (inputCooldown == 0) {
                                    inputCooldown = 6;
                                    if (BattleMenu.browsing != 0 && BattleMenu.browsing == 1) {
                                        if (BattleMenu.cardCursor > 0) {
                                            BattleMenu.cardCursor--;
                                            BattleMenu.buildDetailPanel(BattleMenu.categoryBuildings[BattleMenu.categoryCursor + BattleMenu.firstVisibleCategory][BattleMenu.cardCursor + BattleMenu.firstVisibleCard]);
                                        } else if (BattleMenu.firstVisibleCard > 0) {
                                            BattleMenu.firstVisibleCard--;
                                            BattleMenu.buildDetailPanel(BattleMenu.categoryBuildings[BattleMenu.categoryCursor + BattleMenu.firstVisibleCategory][BattleMenu.cardCursor + BattleMenu.firstVisibleCard]);
                                        }
                                    }
                                }
                            } else if (!inCardGame && !inRouletteGame) {
                                if (!inResearchList) {
                                    if (inStaffList) {
                                        if (inputCooldown == 0) {
                                            inputCooldown = 6;
                                            // The staff selection wraps: below 0 it goes to
                                            // listCount - 1.
                                            if (--BattleMenu.targetIndex < 0) {
                                                BattleMenu.targetIndex = BattleMenu.listCount - 1;
                                            }
                                        }
                                    } else if (inLookEditor) {
                                        if (inputCooldown == 0) {
                                            inputCooldown = 6;
                                            BattleMenu.moveCursorLeft();
                                        }
                                    } else if (inBuildingMenu) {
                                        if (inputCooldown == 0) {
                                            inputCooldown = 6;
                                            // The command cursor wraps backwards by adding
                                            // commandCount - 1; the detail area collapses, and the
                                            // new command's tooltip and non-confirming action run.
                                            BattleMenu.cursor = (BattleMenu.cursor + BattleMenu.commandCount - 1) % BattleMenu.commandCount;
                                            LayoutScreen.detailH = 0;
                                            LayoutScreen.detailDir = 0;
                                            BattleMenu.buildTooltip(hitKind, BattleMenu.cursor);
                                            BattleMenu.handleAction(BattleMenu.commandCodes[BattleMenu.cursor], false, false);
                                        }
                                    } else if (inPayoutPanel) {
                                        // The payout level moves one step per 2 frames and stays
                                        // within 0..payoutSteps.
                                        if (inputCooldown <= 0) {
                                            inputCooldown = 2;
                                            if (BattleMenu.payoutLevel > 0) {
                                                BattleMenu.payoutLevel--;
                                            }
                                        }
                                    } else {
                                        if (freeScroll) {
                                            cursorX = centerX;
                                            cursorY = centerY;
                                            freeScroll = false;
                                        }
                                        TouchRegions.panningMap = false;
                                        TouchRegions.buildingFollowsCursor = true;
                                        cursorFollows = false;
                                        cursorX -= 2 * moveStep * 6 / 4;
                                        if (++moveStep > maxMoveStep) {
                                            moveStep--;
                                        }
                                    }
                                }
                            } else if (!CheatMeter.messageShown && CheatMeter.phase == 1 && inputCooldown <= 0) {
                                CheatMeter.onDealerChoice(0);
                            }
                        }
                        break;
                    // Key 4 mirrors key 3 to the right, with dealer choice 2 at a table and
                    // BattleMenu.moveCursorRight in the look editor.
                    case 4:
                        if (!panelOpen) {
                            if (buildMenuOpen) {
                                if (inputCooldown == 0) {
                                    inputCooldown = 6;
                                    if (BattleMenu.browsing != 0 && BattleMenu.browsing == 1) {
                                        // Right moves the card cursor within the visible cards,
                                        // then scrolls until the category's last card is shown.
                                        if (BattleMenu.cardCursor < LayoutScreen.visibleItems - 1) {
                                            BattleMenu.cardCursor++;
                                            BattleMenu.buildDetailPanel(BattleMenu.categoryBuildings[BattleMenu.categoryCursor + BattleMenu.firstVisibleCategory][BattleMenu.cardCursor + BattleMenu.firstVisibleCard]);
                                        } else if (BattleMenu.firstVisibleCard < BattleMenu.categorySizes[BattleMenu.categoryCursor + BattleMenu.firstVisibleCategory] - LayoutScreen.visibleItems) {
                                            BattleMenu.firstVisibleCard++;
                                            BattleMenu.buildDetailPanel(BattleMenu.categoryBuildings[BattleMenu.categoryCursor + BattleMenu.firstVisibleCategory][BattleMenu.cardCursor + BattleMenu.firstVisibleCard]);
                                        }
                                    }
                                }
                            } else if (!inCardGame && !inRouletteGame) {
                                if (!inResearchList) {
                                    if (inStaffList) {
                                        if (inputCooldown == 0) {
                                            inputCooldown = 6;
                                            if (++BattleMenu.targetIndex >= BattleMenu.listCount) {
                                                BattleMenu.targetIndex = 0;
                                            }
                                        }
                                    } else if (inLookEditor) {
                                        if (inputCooldown == 0) {
                                            inputCooldown = 6;
                                            BattleMenu.moveCursorRight();
                                        }
                                    } else if (inBuildingMenu) {
                                        if (inputCooldown == 0) {
                                            inputCooldown = 6;
                                            BattleMenu.cursor = (BattleMenu.cursor + 1) % BattleMenu.commandCount;
                                            LayoutScreen.detailH = 0;
                                            LayoutScreen.detailDir = 0;
                                            BattleMenu.buildTooltip(hitKind, BattleMenu.cursor);
                                            BattleMenu.handleAction(BattleMenu.commandCodes[BattleMenu.cursor], false, false);
                                        }
                                    } else if (inPayoutPanel) {
                                        if (inputCooldown <= 0) {
                                            inputCooldown = 2;
                                            if (BattleMenu.payoutLevel < BattleMenu.payoutSteps) {
                                                BattleMenu.payoutLevel++;
                                            }
                                        }
                                    } else {
                                        if (freeScroll) {
                                            cursorX = centerX;
                                            cursorY = centerY;
                                            freeScroll = false;
                                        }
                                        TouchRegions.panningMap = false;
                                        TouchRegions.buildingFollowsCursor = true;
                                        cursorFollows = false;
                                        cursorX += 2 * moveStep * 6 / 4;
                                        if (++moveStep > maxMoveStep) {
                                            moveStep--;
                                        }
                                    }
                                }
                            } else if (!CheatMeter.messageShown && CheatMeter.phase == 1 && inputCooldown <= 0) {
                                CheatMeter.onDealerChoice(2);
                            }
                        }
                        break;
                    case 5:
                        if (panelOpen) {
                            panelContent.scrollBy(Layout.fontHeight(1) / 2);
                            break;
                        }
                        if (buildMenuOpen) {
                            if (inputCooldown == 0 && BattleMenu.browsing == 1) {
                                inputCooldown = 6;
                                if (BattleMenu.categoryCursor < LayoutScreen.gridRowItems - 1) {
                                    BattleMenu.categoryCursor++;
                                    BattleMenu.cardCursor = 0;
                                    BattleMenu.firstVisibleCard = 0;
                                    BattleMenu.buildDetailPanel(BattleMenu.categoryBuildings[BattleMenu.categoryCursor + BattleMenu.firstVisibleCategory][BattleMenu.cardCursor + BattleMenu.firstVisibleCard]);
                                } else if (BattleMenu.firstVisibleCategory < BattleMenu.categoryCount - LayoutScreen.gridRowItems) {
                                    BattleMenu.firstVisibleCategory++;
                                    BattleMenu.cardCursor = 0;
                                    BattleMenu.firstVisibleCard = 0;
                                    BattleMenu.buildDetailPanel(BattleMenu.categoryBuildings[BattleMenu.categoryCursor + BattleMenu.firstVisibleCategory][BattleMenu.cardCursor + BattleMenu.firstVisibleCard]);
                                } else {
                                    BattleMenu.categoryCursor = 0;
                                    BattleMenu.firstVisibleCategory = 0;
                                    BattleMenu.cardCursor = 0;
                                    BattleMenu.firstVisibleCard = 0;
                                    BattleMenu.buildDetailPanel(BattleMenu.categoryBuildings[BattleMenu.categoryCursor + BattleMenu.firstVisibleCategory][BattleMenu.cardCursor + BattleMenu.firstVisibleCard]);
                                }
                            }
                            if (BattleMenu.browsing == 0) {
                                infoPanel.scrollBy(titleHeight / 2);
                            }
                            break;
                        }
                        if (inBuildingMenu) {
                            infoPanel.scrollBy(Layout.fontHeight(1) / 2);
                            break;
                        }
                        if (!inStaffList) {
                            if (inLookEditor) {
                                if (inputCooldown == 0) {
                                    inputCooldown = 6;
                                    // Forward option cycle: the last option wraps to 0.
                                    lookParts[lookPart] = (lookParts[lookPart] + 1) % lookChoices[0][lookPart];
                                    UnitMover.loadPlayerLook();
                                }
                            } else if (inResearchList) {
                                if (inputCooldown == 0) {
                                    inputCooldown = 6;
                                    // Down moves within the visible rows, then scrolls until the
                                    // last selectable entry is reached.
                                    if (BattleMenu.selectedPos < LayoutScreen.visibleRowCount - 1) {
                                        BattleMenu.selectedPos++;
                                        redrawFlag = true;
                                    } else if (BattleMenu.selectedPos + BattleMenu.selectedIndex < BattleMenu.selectableCount - 1) {
                                        BattleMenu.selectedIndex++;
                                        redrawFlag = true;
                                    }
                                }
                            } else if (!inCardGame && !inRouletteGame) {
                                if (inPayoutPanel) {
                                    infoPanel.scrollBy(Layout.fontHeight(1) / 2);
                                } else {
                                    if (freeScroll) {
                                        cursorX = centerX;
                                        cursorY = centerY;
                                        freeScroll = false;
                                    }
                                    TouchRegions.panningMap = false;
                                    TouchRegions.buildingFollowsCursor = true;
                                    cursorFollows = false;
                                    cursorY += 2 * moveStep * 6 / 4;
                                    if (++moveStep > maxMoveStep) {
                                        moveStep--;
                                    }
                                }
                            } else if (inputCooldown == 0 && CheatMeter.messageShown) {
                                infoPanel.scrollBy(Layout.fontHeight(1) / 2);
                            }
                        }
                        break;
                    case 6:
                        // Confirm on a panel first finishes its slide (opening jumps to rest,
                        // closing jumps to 100); only a resting panel gets TileMap.confirmPanel.
                        if (panelOpen) {
                            if (inputCooldown <= 0) {
                                inputCooldown = 8;
                                if (meterDirection == -1) {
                                    meterDirection = 0;
                                    meterValue = 0;
                                } else if (meterDirection == 1) {
                                    meterValue = 100;
                                } else if (meterDirection == 0) {
                                    TileMap.confirmPanel();
                                }
                            }
                            break;
                        }
                        if (!inCardGame && !inRouletteGame) {
                            if (inputCooldown <= 0) {
                                // Outside placement, confirm acts on the first open menu in this
                                // order; in dragMode or placeMode it commits the placement.
                                if (!dragMode && !placeMode) {
                                    if (inBuildingMenu) {
                                        inputCooldown = 8;
                                        // A collapsed detail area runs the command for real; an
                                        // open one is collapsed first.
                                        if (LayoutScreen.detailH == 0) {
                                            BattleMenu.handleAction(BattleMenu.commandCodes[BattleMenu.cursor], true, true);
                                        } else {
                                            LayoutScreen.detailDir = -1;
                                        }
                                        EntryCache.queueSound(12);
                                    } else if (inStaffList) {
                                        inputCooldown = 8;
                                        switch (controlMode) {
                                            case 0:
                                                UnitAi.sendStaff(BattleMenu.findSlot(BattleMenu.targetIndex), -1);
                                                break;
                                            case 1:
                                                listSelection = BattleMenu.listIndices[BattleMenu.targetIndex];
                                                UnitMover.sendToBuilding(0, hitSlot, 19998);
                                                break;
                                            default:
                                                break;
                                        }
                                        TileMap.closeSelectPanel();
                                        EntryCache.queueSound(12);
                                    } else if (inLookEditor) {
                                        if (inputCooldown == 0) {
                                            inputCooldown = 8;
                                            // Confirm moves to the next look part; when
                                            // BattleMenu.moveCursorRight reports none, the editor
                                            // closes.
                                            if (!BattleMenu.moveCursorRight()) {
                                                TileMap.closeLookEditor();
                                            }
                                            EntryCache.queueSound(12);
                                        }
                                    } else if (inResearchList) {
                                        inputCooldown = 8;
                                        BattleMenu.confirmSelection();
                                    } else if (buildMenuOpen) {
                                        inputCooldown = 8;
                                        // With browsing 1 the first confirm sets browsing 0, where
                                        // up and down scroll the info text; the next confirm buys
                                        // the card unless its non-zero price is above money, which
                                        // queues sound 7, calls Platform.vibrateIfEnabled and
                                        // blinks the price for 12 frames.
                                        if (BattleMenu.browsing == 1) {
                                            BattleMenu.browsing = 0;
                                        } else if (BattleMenu.buildPrice > money && BattleMenu.buildPrice != 0) {
                                            EntryCache.queueSound(7);
                                            Platform.vibrateIfEnabled();
                                            BattleMenu.priceBlinkTimer = 12;
                                        } else {
                                            TileMap.prepareBuild(selectedItem = BattleMenu.categoryBuildings[BattleMenu.categoryCursor + BattleMenu.firstVisibleCategory][BattleMenu.cardCursor + BattleMenu.firstVisibleCard]);
                                            TileMap.closeSlotMenu();
                                            EntryCache.queueSound(12);
                                        }
                                    } else if (inPayoutPanel) {
                                        if (inputCooldown <= 0) {
                                            inputCooldown = 8;
                                            UnitMover.sendToBuilding(0, hitSlot, 19998);
                                            inPayoutPanel = false;
                                        }
                                    } else {
                                        inputCooldown = 8;
                                        // A map confirm needs an on-map cursor tile in a zone with
                                        // flag 1; a zone without flag 2 offers its unlock on panel
                                        // 4 for column 5 times 100, so 3 costs 300.
                                        if (tileCol >= 0 && tileRow >= 0 && tileCol < TileMap.mapCols && tileRow < TileMap.mapRows && TileMap.hasZoneFlag(chosenZone = tileType, 1)) {
                                            if (TileMap.hasZoneFlag(chosenZone, 2)) {
                                                // A selected unit stays selected only if it still
                                                // stands on the cursor tile.
                                                if (selectedIndex >= 0) {
                                                    if (UnitMover.units[selectedIndex][1] != tileCol || UnitMover.units[selectedIndex][2] != tileRow) {
                                                        targetSelected = false;
                                                    }
                                                } else {
                                                    targetSelected = false;
                                                }
                                                if (targetSelected) {
                                                    // With hasNextStep the unit's building slot from
                                                    // field 25 is used, redirected through
                                                    // buildingSlots[8] when that is 0 or more, and its
                                                    // command menu opens.
                                                    if (hasNextStep) {
                                                        hitSlot = UnitMover.units[selectedIndex][25];
                                                        if (UnitRegistry.buildingSlots[8][hitSlot] >= 0) {
                                                            hitSlot = UnitRegistry.buildingSlots[8][hitSlot];
                                                        }
                                                        hitKind = UnitRegistry.buildingSlots[0][hitSlot];
                                                        hitClass = GameData.buildings[hitKind][17];
                                                        BattleMenu.buildCommandCodes(hitKind, hitClass, false);
                                                        LayoutScreen.layoutTabs();
                                                        BattleMenu.buildTooltip(hitKind, BattleMenu.cursor);
                                                        BattleMenu.handleAction(BattleMenu.commandCodes[BattleMenu.cursor], false, false);
                                                        inBuildingMenu = true;
                                                    } else {
                                                        // Otherwise the unit's staff card opens: panel 19
                                                        // when the staff entry's field 15 is not -1 outside
                                                        // sandbox, else the preview panel 7.
                                                        BattleMenu.buildList(1, selectedIndex);
                                                        selectedUnitValue = UnitAi.staffStats[BattleMenu.findSlot(0)][8];
                                                        if (UnitAi.staffStats[BattleMenu.findSlot(0)][15] != -1 && !sandboxMode) {
                                                            showPreview = false;
                                                            TileMap.showPanel(19);
                                                        } else {
                                                            showPreview = true;
                                                            TileMap.showPanel(7);
                                                        }
                                                    }
                                                } else if (TileMap.findTileAt(tileCol, tileRow, false) <= 0) {
                                                    if (lastState == 11) {
                                                        UnitRegistry.buildingSlots[4][cellSlot] = 0;
                                                    }
                                                    UnitMover.tryMoveTo(0, tileCol, tileRow, false);
                                                    lastState = 2;
                                                } else {
                                                    // Otherwise the building is found from its corner
                                                    // tile: every used slot matching selCol and selRow
                                                    // is checked and the last match wins; with no match
                                                    // no menu opens.
                                                    TileMap.findBuildingCorners(tileCol, tileRow);
                                                    hitSlot = -1;
                                                    hitKind = -1;
                                                    for (int i = 0; i < 100; i++) {
                                                        if (UnitRegistry.buildingSlots[0][i] > 0 && UnitRegistry.buildingSlots[1][i] == TileMap.selCol
                                                                && UnitRegistry.buildingSlots[2][i] == TileMap.selRow) {
                                                            hitSlot = i;
                                                            hitKind = UnitRegistry.buildingSlots[0][i];
                                                            hitClass = GameData.buildings[hitKind][17];
                                                        }
                                                    }
                                                    if (hitSlot >= 0) {
                                                        BattleMenu.buildCommandCodes(hitKind, hitClass, true);
                                                        LayoutScreen.layoutTabs();
                                                        BattleMenu.buildTooltip(hitKind, BattleMenu.cursor);
                                                        BattleMenu.handleAction(BattleMenu.commandCodes[BattleMenu.cursor], false, false);
                                                        inBuildingMenu = true;
                                                    }
                                                }
                                            } else {
                                                zoneUnlockCost = TileMap.zones[chosenZone][5] * 100;
                                                TileMap.showPanel(4);
                                            }
                                        }
                                    }
                                } else {
                                    // During placement confirm commits the building and ends
                                    // detours.
                                    TileMap.commitPlacement();
                                    UnitMover.endDetours();
                                }
                            }
                            break;
                        }
                        // At a table confirm first takes the next queued event when a message is
                        // shown, otherwise gives dealer choice 1 in phase 1.
                        if (CheatMeter.messageShown) {
                            if (inputCooldown <= 0) {
                                CheatMeter.dequeueEvent();
                            }
                            break;
                        }
                        if (CheatMeter.phase == 1 && inputCooldown <= 0) {
                            CheatMeter.onDealerChoice(1);
                        }
                        break;
                    case 7:
                        // Key 7 is a shortcut: finish a panel slide, buy straight from the build
                        // menu, run a building command, leave a table, list or payout panel for
                        // its own screen, open the build menu, or during placement step to the
                        // next variant.
                        if (inputCooldown <= 0) {
                            inputCooldown = 4;
                            if (panelOpen) {
                                if (meterDirection == -1) {
                                    meterDirection = 0;
                                    meterValue = 0;
                                } else if (meterDirection == 1) {
                                    meterValue = 100;
                                } else if (meterDirection == 0) {
                                    TileMap.confirmPanel();
                                }
                            } else if (buildMenuOpen) {
                                if (BattleMenu.buildPrice > money && BattleMenu.buildPrice != 0) {
                                    EntryCache.queueSound(7);
                                    Platform.vibrateIfEnabled();
                                    BattleMenu.priceBlinkTimer = 12;
                                } else {
                                    selectedItem = BattleMenu.categoryBuildings[BattleMenu.categoryCursor + BattleMenu.firstVisibleCategory][BattleMenu.cardCursor + BattleMenu.firstVisibleCard];
                                    TileMap.closeSlotMenu();
                                    TileMap.prepareBuild(selectedItem);
                                    EntryCache.queueSound(12);
                                }
                            } else if (inBuildingMenu) {
                                inputCooldown = 8;
                                if (LayoutScreen.detailH == 0) {
                                    BattleMenu.handleAction(BattleMenu.commandCodes[BattleMenu.cursor], true, true);
                                } else {
                                    LayoutScreen.detailDir = -1;
                                }
                                EntryCache.queueSound(12);
                            } else if (inRouletteGame) {
                                // Each mode leaves through a fresh screen: 22 for inRouletteGame,
                                // 23 for inCardGame, 24 for the research list, 21 for the staff
                                // list and 25 for the payout panel.
                                HG.clearScreens();
                                HG.pushScreen(new GameScreen(22));
                                inputCooldown = 8;
                            } else if (inCardGame) {
                                HG.clearScreens();
                                HG.pushScreen(new GameScreen(23));
                                inputCooldown = 8;
                            } else if (inLookEditor) {
                                TileMap.closeLookEditor();
                                EntryCache.queueSound(12);
                            } else if (inResearchList) {
                                HG.clearScreens();
                                HG.pushScreen(new GameScreen(24));
                                inputCooldown = 8;
                            } else if (inStaffList) {
                                HG.clearScreens();
                                HG.pushScreen(new GameScreen(21));
                                inputCooldown = 8;
                            } else if (inPayoutPanel) {
                                HG.clearScreens();
                                HG.pushScreen(new GameScreen(25));
                                inputCooldown = 8;
                            } else if (!dragMode && !placeMode) {
                                BattleMenu.buildCategoryTable();
                                LayoutScreen.layoutGrid();
                                buildMenuOpen = true;
                                // Flag 128 records that the build menu was opened; it stops hint
                                // panel 108 and keeps the build marker in paint from blinking.
                                TileMap.setFlag(128);
                            } else if (dragMode || placeMode) {
                                // Variants cycle through 0..cycleCount-1.
                                cycleIndex = ++cycleIndex % cycleCount;
                                TileMap.refreshPlacements();
                                EntryCache.queueSound(9);
                                TouchRegions.panningMap = false;
                                TouchRegions.buildingFollowsCursor = true;
                            }
                        }
                        break;
                    case 9:
                        // Back on a panel: after any slide is finished, a resting panel chains or
                        // closes by id: 1 goes to panel 2, 2 restarts music and closes, 3 goes to
                        // 31, 7 clears the staff card and closes, 15 leaves the screen, 6 stays,
                        // any other closes.
                        if (panelOpen) {
                            if (meterDirection == -1) {
                                meterDirection = 0;
                                meterValue = 0;
                            }
                            if (meterDirection == 1) {
                                meterValue = 100;
                            }
                            if (meterDirection == 0) {
                                if (panelId == 1) {
                                    TileMap.showPanel(2);
                                } else if (panelId == 2) {
                                    EntryCache.selectMusic(2);
                                    meterDirection = 1;
                                } else if (panelId != 6) {
                                    if (panelId == 7) {
                                        showPreview = false;
                                        targetSelected = false;
                                        meterDirection = 1;
                                    } else if (panelId == 15) {
                                        meterDirection = 0;
                                        meterValue = 0;
                                        panelOpen = false;
                                        HG.popScreen();
                                        HG.pressKey(0);
                                    } else if (panelId == 4) {
                                        meterDirection = 1;
                                    } else if (panelId == 3) {
                                        TileMap.showPanel(31);
                                    } else {
                                        meterDirection = 1;
                                    }
                                }
                            }
                            break;
                        }
                        // In the build menu back returns from browsing 0 to browsing 1 before it
                        // closes the menu.
                        if (buildMenuOpen) {
                            if (BattleMenu.browsing == 0) {
                                BattleMenu.browsing = 1;
                                break;
                            }
                            TileMap.closeSlotMenu();
                            break;
                        }
                        if (inBuildingMenu) {
                            TileMap.closeCommandMenu();
                            break;
                        }
                        if (inResearchList) {
                            TileMap.closeResearchList();
                            break;
                        }
                        if (inStaffList) {
                            TileMap.closeSelectPanel();
                            break;
                        }
                        if (inLookEditor) {
                            TileMap.closeLookEditor();
                            break;
                        }
                        if (inRouletteGame) {
                            TileMap.showPanel(14);
                            break;
                        }
                        if (inCardGame) {
                            TileMap.showPanel(13);
                            break;
                        }
                        if (inPayoutPanel) {
                            if (inputCooldown <= 0) {
                                inputCooldown = 8;
                                inPayoutPanel = false;
                            }
                            break;
                        }
                        // With nothing open and no placement, back passes key 7 to HG.pressKey.
                        if (!dragMode && !placeMode) {
                            HG.pressKey(7);
                            break;
                        }
                        // Cancelling a new building shows hint panel 106 once, flag 32, when
                        // nothing has been placed yet.
                        if (dragMode) {
                            TileMap.cancelDrag();
                            if (!TileMap.hasFlag(32) && TileMap.placementCount <= 0) {
                                TileMap.showPanel(106);
                                TileMap.setFlag(32);
                            }
                            break;
                        }
                        // Cancelling a move puts the building back at dragTileX, dragTileY with
                        // its old variant and reapplies building effects.
                        if (placeMode) {
                            TileMap.endRelocate();
                            cycleIndex = dragTurn;
                            TileMap.markPlacements(selectedItem, useAltScreen);
                            TileMap.placeFootprint(dragTileX, dragTileY, selectedItem, false, false);
                            UnitRegistry.addBuilding(selectedItem, dragTileX, dragTileY, hudOffsetA, dragTurn, -1);
                            TileMap.clearMarks();
                            TileMap.applyBuildingEffects();
                        }
                        break;
                    case 11:
                        // Diagonal up-left: x moves as for the straight keys and y half as far, 1,
                        // 3, 4 or 6 pixels; allowed on the free map or during placement.
                        if (!TileMap.isBusy() && !inRouletteGame && !inCardGame || placeMode || dragMode) {
                            TouchRegions.panningMap = false;
                            TouchRegions.buildingFollowsCursor = true;
                            cursorFollows = false;
                            cursorX -= 2 * moveStep * 6 / 4;
                            cursorY -= 2 * moveStep * 6 / 8;
                            if (++moveStep > maxMoveStep) {
                                moveStep--;
                            }
                        }
                        break;
                    // Up-right, with the same steps as key 11.
                    case 13:
                        if (!TileMap.isBusy() && !inRouletteGame && !inCardGame || placeMode || dragMode) {
                            TouchRegions.panningMap = false;
                            TouchRegions.buildingFollowsCursor = true;
                            cursorFollows = false;
                            if (!TileMap.isBusy() && !inRouletteGame && !inCardGame || placeMode || dragMode) {
                                cursorX += 2 * moveStep * 6 / 4;
                                cursorY -= 2 * moveStep * 6 / 8;
                                if (++moveStep > maxMoveStep) {
                                    moveStep--;
                                }
                            }
                        }
                        break;
                    case 17:
                        if (!TileMap.isBusy() && !inRouletteGame && !inCardGame || placeMode || dragMode) {
                            TouchRegions.panningMap = false;
                            TouchRegions.buildingFollowsCursor = true;
                            cursorFollows = false;
                            if (!TileMap.isBusy() && !inRouletteGame && !inCardGame || placeMode || dragMode) {
                                cursorX -= 2 * moveStep * 6 / 4;
                                cursorY += 2 * moveStep * 6 / 8;
                                if (++moveStep > maxMoveStep) {
                                    moveStep--;
                                }
                            }
                        }
                        break;
                    case 19:
                        if (!TileMap.isBusy() && !inRouletteGame && !inCardGame || placeMode || dragMode) {
                            TouchRegions.panningMap = false;
                            TouchRegions.buildingFollowsCursor = true;
                            cursorFollows = false;
                            if (!TileMap.isBusy() && !inRouletteGame && !inCardGame || placeMode || dragMode) {
                                cursorX += 2 * moveStep * 6 / 4;
                                cursorY += 2 * moveStep * 6 / 8;
                                if (++moveStep > maxMoveStep) {
                                    moveStep--;
                                }
                            }
                        }
                        break;
                    // Key 20 opens panel 25 the same way as a tap on the menu region.
                    case 20:
                        triggerEvent();
                        break;
                    // Key 21 ends free scroll and glides the view back to unit 0.
                    case 21:
                        if (!TileMap.isBusy() && !inRouletteGame && !inCardGame) {
                            freeScroll = false;
                            cursorX = centerX;
                            cursorY = centerY;
                            int screenPos = TileMap.tileToScreen(UnitMover.units[0][1], UnitMover.units[0][2]);
                            targetX = screenPos % 8192 - 4096;
                            targetY = screenPos / 8192 - 4096;
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 1:
                b = ModuleBridge.consumeKey(keyCode);
                break;
            default:
                break;
        }
        return b;
    }

    /**
     * Clears the menu cooldown and resets cursor acceleration in level 0; always returns false.
     */
    public static boolean resetInput() {
        switch (HG.getLevel()) {
            case 0:
                inputCooldown = 0;
                moveStep = defaultMoveStep;
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * Handles a press (ended false) and a release. A press during placement decides whether the
     * drag carries the building or pans the map; a release tries the soft keys and bottom button
     * first, then the open panel, then the map and menus, and may finish as key 6. Returns true
     * when the touch was used.
     */
    public static boolean handlePointer(int x, int y, boolean ended) {
        boolean b = false;
        boolean b2 = true;
        cursorFollows = true;
        if (!ended) {
            TouchRegions.dragAnchorY = y;
            TouchRegions.dragAnchorX = x;
            TouchRegions.lastTouchY = y;
            // A press on a placeable tile carries the building; anywhere else on the map it pans.
            // Presses on the skip region, the right soft key and region 0 are left to the release.
            if ((placeMode || dragMode) && !TouchRegions.containsPoint(TouchRegions.skipRegion, x, y) && !TouchRegions.containsPoint(TouchRegions.rightSoftKeyRegion, x, y) && !TouchRegions.containsPoint(0, x, y)) {
                TouchRegions.buildingFollowsCursor = false;
                TouchRegions.panningMap = true;
                packedTile = TileMap.screenToTile(x, y);
                int col = packedTile % 128;
                int row = packedTile / 128;
                if (col >= 0 && col < TileMap.mapCols && row >= 0 && row < TileMap.mapRows) {
                    if (TileMap.isPlaceable(col, row)) {
                        TouchRegions.buildingFollowsCursor = true;
                        TouchRegions.panningMap = false;
                    }
                    cursorX = x;
                    cursorY = y;
                }
            }
        }
        if (ended) {
            // The soft key areas and the bottom button become key codes 7, 9 and 1 through
            // HG.onKey.
            if (TouchRegions.containsPoint(0, x, y)) {
                HG.onKey(7, false, false);
                b = true;
            } else if (TouchRegions.containsPoint(TouchRegions.rightSoftKeyRegion, x, y)) {
                HG.onKey(9, false, false);
                b = true;
            } else if (TouchRegions.containsPoint(TouchRegions.bottomButtonRegion, x, y)) {
                HG.onKey(1, false, false);
                b = true;
            } else if (panelOpen) {
                TouchRegions.dispatchClick(99, x, y);
                b = true;
            } else {
                // A map tap selects the tile and sets freeScroll so the cursor stays where tapped,
                // and units 1 to 34 may be selected there; a tap on the menu region opens panel 25
                // instead.
                if (!TileMap.isBusy() && !inCardGame && !inRouletteGame) {
                    if (TouchRegions.containsPoint(TouchRegions.menuRegion, x, y)) {
                        triggerEvent();
                        b2 = false;
                        b = true;
                    } else {
                        freeScroll = true;
                        cursorX = x;
                        cursorY = y;
                        packedTile = TileMap.screenToTile(cursorX, cursorY);
                        tileCol = packedTile % 128;
                        tileRow = packedTile / 128;
                        tileType = TileMap.getZoneAt(tileCol, tileRow);
                        TileMap.updateCursorTarget();
                        for (int i = 1; i < 35; i++) {
                            UnitMover.selectUnitAt(i, tileCol, tileRow);
                        }
                        b2 = true;
                        b = true;
                    }
                }
                // Open menus take the tap through their own region set and suppress the confirm;
                // the payout panel suppresses it only when the tap hit one of its regions.
                if (!dragMode && !placeMode) {
                    if (buildMenuOpen) {
                        TouchRegions.dispatchClick(1, x, y);
                        b2 = false;
                    }
                    if (inResearchList) {
                        TouchRegions.dispatchClick(2, x, y);
                        b2 = false;
                    }
                    if (inBuildingMenu) {
                        TouchRegions.dispatchClick(3, x, y);
                        b2 = false;
                    }
                    if (inLookEditor) {
                        TouchRegions.dispatchClick(4, x, y);
                        b2 = false;
                    }
                    if (inStaffList) {
                        TouchRegions.dispatchClick(5, x, y);
                        b2 = false;
                    }
                    if (inRouletteGame || inCardGame) {
                        TouchRegions.dispatchClick(6, x, y);
                        b2 = false;
                    }
                    if (inPayoutPanel) {
                        b2 = !TouchRegions.dispatchClick(7, x, y);
                    }
                } else {
                    // Placement needs two touches on one tile: a tap on a new tile only moves the
                    // footprint, a tap on the tile last tapped or dragged to commits it. Example:
                    // (5, 5) then (5, 5) places, (5, 5) then (6, 5) only moves.
                    if (!TouchRegions.containsPoint(TouchRegions.skipRegion, x, y)) {
                        cursorX = x;
                        cursorY = y;
                        packedTile = TileMap.screenToTile(cursorX, cursorY);
                        tileCol = packedTile % 128;
                        tileRow = packedTile / 128;
                        if (TouchRegions.lastTileCol != packedTile % 128 || TouchRegions.lastTileRow != packedTile / 128) {
                            b2 = false;
                        }
                        TouchRegions.lastTileCol = packedTile % 128;
                        TouchRegions.lastTileRow = packedTile / 128;
                    }
                    tileType = TileMap.getZoneAt(tileCol, tileRow);
                    tileOkFlag = TileMap.placeFootprint(tileCol, tileRow, selectedItem, false, false);
                    if (b2) {
                        TileMap.commitPlacement();
                        b2 = false;
                    }
                    TouchRegions.buildingFollowsCursor = true;
                    TouchRegions.panningMap = false;
                    b = true;
                }
                // A tap left unhandled becomes key 6, the code handleKey treats as confirm.
                if (b2) {
                    HG.onKey(6, false, false);
                }
            }
            // Releasing ends the cooldown so the next key acts at once.
            inputCooldown = 0;
        }
        return b;
    }

    /**
     * Routes a pointer hold to the region set of the top open menu; on the map it marks free
     * scroll, and during placement it also passes the hold to region set 8. Always returns false.
     */
    public static boolean handlePointerDrag(int x, int y) {
        if (panelOpen) {
            TouchRegions.onHold(99, x, y);
        } else if (buildMenuOpen) {
            TouchRegions.onHold(1, x, y);
        } else if (inResearchList) {
            TouchRegions.onHold(2, x, y);
        } else if (inBuildingMenu) {
            TouchRegions.onHold(3, x, y);
        } else if (!inCardGame && !inRouletteGame) {
            if (!inPayoutPanel && !TouchRegions.containsPoint(TouchRegions.menuRegion, x, y)) {
                if (!dragMode && !placeMode) {
                    scrollLocked = true;
                } else {
                    TouchRegions.onHold(8, x, y);
                }
                freeScroll = true;
            }
        } else {
            TouchRegions.onHold(6, x, y);
        }
        return false;
    }

    /**
     * Handles one drag step from touchX, touchY to x, y: on the map the view pans with the finger,
     * during placement the building or the map follows depending on the press, and menus get their
     * scroll regions. Always returns false.
     */
    public static boolean handleDragScroll(int x, int y, int touchX, int touchY) {
        if (panelOpen) {
            if (TouchRegions.containsPoint(TouchRegions.scrollPanelRegion, x, y)) {
                TouchRegions.draggingMessagePanel = true;
                TouchRegions.onDrag(99, x, y);
            }
        } else {
            if (!placeMode && !dragMode) {
                if (!TileMap.isBusy() && !inCardGame && !inRouletteGame) {
                    // The four tests amount to targetX += touchX - x and cursorX += x - touchX on
                    // each axis, so the view moves against the finger and the point under it stays
                    // put. Example: a 10-pixel drag right lowers targetX by 10 and raises cursorX
                    // by 10.
                    if (x > touchX) {
                        targetX += touchX - x;
                        cursorX -= touchX - x;
                    }
                    if (y > touchY) {
                        targetY += touchY - y;
                        cursorY -= touchY - y;
                    }
                    if (x < touchX) {
                        targetX -= x - touchX;
                        cursorX += x - touchX;
                    }
                    if (y < touchY) {
                        targetY -= y - touchY;
                        cursorY += y - touchY;
                    }
                    scrollLocked = true;
                    freeScroll = true;
                }
            } else {
                // Carrying the building also records its tile as the last one touched, so
                // releasing on it commits the placement in handlePointer.
                if (TouchRegions.buildingFollowsCursor) {
                    cursorX = x;
                    cursorY = y;
                    TouchRegions.lastTileCol = (packedTile = TileMap.screenToTile(cursorX, cursorY)) % 128;
                    TouchRegions.lastTileRow = packedTile / 128;
                    tileCol = packedTile % 128;
                    tileRow = packedTile / 128;
                    tileType = TileMap.getZoneAt(tileCol, tileRow);
                    tileOkFlag = TileMap.placeFootprint(tileCol, tileRow, selectedItem, false, false);
                    scrollLocked = false;
                    freeScroll = true;
                }
                if (TouchRegions.panningMap) {
                    if (x > touchX) {
                        targetX += touchX - x;
                        cursorX -= touchX - x;
                    }
                    if (y > touchY) {
                        targetY += touchY - y;
                        cursorY -= touchY - y;
                    }
                    if (x < touchX) {
                        targetX -= x - touchX;
                        cursorX += x - touchX;
                    }
                    if (y < touchY) {
                        targetY -= y - touchY;
                        cursorY += y - touchY;
                    }
                    scrollLocked = true;
                    freeScroll = true;
                    // Panning forgets the last tile, so the release after a pan does not commit.
                    TouchRegions.lastTileCol = -1;
                    TouchRegions.lastTileRow = -1;
                }
            }
            // Menus scroll when the drag is inside their info panel or on a visible card.
            if (buildMenuOpen || inRouletteGame || inCardGame || inBuildingMenu) {
                if (TouchRegions.containsPoint(TouchRegions.scrollPanelRegion, x, y)) {
                    TouchRegions.draggingInfoPanel = true;
                    TouchRegions.onDrag(1, x, y);
                }
                for (int i = 0; i < LayoutScreen.visibleItems; i++) {
                    if (TouchRegions.containsPoint(TouchRegions.cardRegionStart + i, x, y)) {
                        TouchRegions.scrollingHorizontal = true;
                        TouchRegions.onDrag(1, x, y);
                    }
                }
            }
            if (inResearchList) {
                for (int i = 0; i < LayoutScreen.visibleRowCount; i++) {
                    if (TouchRegions.containsPoint(TouchRegions.listRegionStart + i, x, y)) {
                        TouchRegions.scrollingVertical = true;
                        TouchRegions.onDrag(2, x, y);
                    }
                }
            }
            if (inPayoutPanel && TouchRegions.containsPoint(TouchRegions.sliderRegion, x, y)) {
                TouchRegions.draggingSlider = true;
                TouchRegions.onDrag(7, x, y);
            }
        }
        return false;
    }

    public static void clearPointerFlags() {
        TouchRegions.draggingInfoPanel = false;
        TouchRegions.draggingMessagePanel = false;
        TouchRegions.scrollingVertical = false;
        TouchRegions.scrollingHorizontal = false;
        TouchRegions.draggingSlider = false;
    }

    /**
     * A matching code passes key 8 to HG.pressKey and unpauses.
     */
    public static void onCheatCode(long code) {
        if (code == 4479013L) {
            HG.pressKey(8);
            HG.setPaused(false);
        }
    }

    /**
     * Draws level 0 back to front: the map or a blank screen during table games, the top bar, the
     * open menu, table HUD, lists, panels and markers, then the bottom button. Touch regions are
     * set from what is drawn each frame, so they follow the last drawn layout.
     */
    public static void paint(Graphics g) {
        switch (HG.getLevel()) {
            case 0:
                showFullHud = true;
                if (inCardGame || inRouletteGame) {
                    showFullHud = false;
                }
                if (showFullHud) {
                    Layout.fillBackground(g, 2162714);
                    MapRenderer.drawMap(g, actorX, actorY);
                } else {
                    ScreenPainter.paintBlank(g);
                }
                if (!inCardGame && !inRouletteGame || alwaysDrawMap) {
                    MapRenderer.drawTopBar(g);
                }
                // Build menu: a panel with three light outer borders, the title, the card row, an
                // optional scroll bar, the info panel, the price badge and the category tabs.
                if (buildMenuOpen) {
                    int headerOffset = 0;
                    g.setColor(14932906);
                    g.fillRect(LayoutScreen.gridPanelX, LayoutScreen.offsetY + LayoutScreen.topMargin, LayoutScreen.panelDrawW, LayoutScreen.panelDrawH + (LayoutScreen.gap << 1));
                    g.setColor(14058286);
                    g.drawRect(LayoutScreen.gridPanelX + 1, LayoutScreen.offsetY + LayoutScreen.topMargin + 1, LayoutScreen.panelDrawW - 3, LayoutScreen.panelDrawH + (LayoutScreen.gap << 1) - 3);
                    g.setColor(14932906);
                    g.drawRect(LayoutScreen.gridPanelX, LayoutScreen.offsetY + LayoutScreen.topMargin, LayoutScreen.panelDrawW - 1, LayoutScreen.panelDrawH + (LayoutScreen.gap << 1) - 1);
                    g.setColor(16316141);
                    for (int i = 0; i < 3; i++) {
                        g.drawRect(LayoutScreen.gridPanelX - 1 - i, LayoutScreen.offsetY + LayoutScreen.topMargin - 1 - i, LayoutScreen.panelDrawW + 1 + (i << 1),
                                LayoutScreen.panelDrawH + (LayoutScreen.gap << 1) + 1 + (i << 1));
                    }
                    if (titlePanel != null) {
                        titlePanel.paint(g, LayoutScreen.bodyPanelX + 9, LayoutScreen.offsetY + LayoutScreen.bodyPanelY, 20);
                    }
                    // paint also clamps LayoutScreen.visibleItems to the cards that fit, the value
                    // handleKey and handleDragScroll read on later input.
                    if ((LayoutScreen.visibleItems = BattleMenu.categorySizes[BattleMenu.categoryCursor + BattleMenu.firstVisibleCategory]) > LayoutScreen.cardColumns) {
                        LayoutScreen.visibleItems = LayoutScreen.cardColumns;
                    }
                    for (int i = 0; i < LayoutScreen.visibleItems; i++) {
                        byte item = BattleMenu.categoryBuildings[BattleMenu.categoryCursor + BattleMenu.firstVisibleCategory][i + BattleMenu.firstVisibleCard];
                        int frame = 305;
                        int color = 2907197;
                        // Card and tab highlights show only while browsing is not 0; at 0 the
                        // focus is on the info text.
                        if (i == BattleMenu.cardCursor) {
                            frame = 304;
                            color = 5812060;
                            if (BattleMenu.browsing == 0) {
                                frame = 305;
                                color = 2907197;
                            }
                        }
                        Layout.drawPanel(g, LayoutScreen.cardsX + LayoutScreen.cardW * i, LayoutScreen.offsetY + LayoutScreen.cardsY, LayoutScreen.cardW - 6, LayoutScreen.cardSize, frame, -1, color, true);
                        TouchRegions.setRegion(TouchRegions.cardRegionStart + i, LayoutScreen.cardsX + LayoutScreen.cardW * i, LayoutScreen.offsetY + LayoutScreen.cardsY, LayoutScreen.cardW - 6, LayoutScreen.cardSize);
                        Layout.drawSprite(g, LayoutScreen.cardsX + LayoutScreen.cardW * i + LayoutScreen.cardSize / 2, LayoutScreen.offsetY + LayoutScreen.cardsY + LayoutScreen.cardW / 2, GameData.buildings[item][13],
                                GameData.buildings[item][14], 3);
                    }
                    if (BattleMenu.cardsOverflow) {
                        Layout.drawSprite(g, LayoutScreen.infoX + 3, LayoutScreen.offsetY + LayoutScreen.infoY + LayoutScreen.arrowH / 2, 2, 7, 6);
                        Layout.drawSprite(g, LayoutScreen.infoX + LayoutScreen.infoW - 3, LayoutScreen.offsetY + LayoutScreen.infoY + LayoutScreen.arrowH / 2, 2, 8, 10);
                        TouchRegions.setRegion(TouchRegions.scrollLeftRegion, LayoutScreen.infoX + 3, LayoutScreen.offsetY + LayoutScreen.infoY + LayoutScreen.arrowH / 2 - Layout.getSpriteHeight(2) / 2, Layout.getSpriteWidth(2), Layout.getSpriteHeight(2));
                        TouchRegions.setRegion(TouchRegions.scrollRightRegion, LayoutScreen.infoX + LayoutScreen.infoW - 3 - Layout.getSpriteWidth(2), LayoutScreen.offsetY + LayoutScreen.infoY + LayoutScreen.arrowH / 2 - Layout.getSpriteHeight(2) / 2, Layout.getSpriteWidth(2), Layout.getSpriteHeight(2));
                        // The thumb is 48 pixels wide and placed by the selected card's share of
                        // the track: card 4 of 9, last index 8, on a 120-pixel track gives thumbX
                        // 60.
                        int lastItem = BattleMenu.categorySizes[BattleMenu.categoryCursor + BattleMenu.firstVisibleCategory] - 1;
                        int trackWidth = LayoutScreen.infoW - 12 - 2 * Layout.getSpriteWidth(2) - 48;
                        int thumbX = (BattleMenu.cardCursor + BattleMenu.firstVisibleCard) * trackWidth / lastItem;
                        g.setColor(Layout.getColor(29));
                        g.fillRect(LayoutScreen.infoX + 6 + Layout.getSpriteWidth(2) + thumbX, LayoutScreen.offsetY + LayoutScreen.infoY + 6 + LayoutScreen.arrowOffsetY / 2, 48, LayoutScreen.arrowH - 12 - LayoutScreen.arrowOffsetY);
                        g.setColor(Layout.getColor(30));
                        g.fillRect(LayoutScreen.infoX + 6 + Layout.getSpriteWidth(2) + thumbX + 1, LayoutScreen.offsetY + LayoutScreen.infoY + 6 + LayoutScreen.arrowOffsetY / 2 + 1, 46,
                                LayoutScreen.arrowH - 12 - 2 - LayoutScreen.arrowOffsetY);
                        g.setColor(Layout.getColor(31));
                        g.fillRect(LayoutScreen.infoX + 6 + Layout.getSpriteWidth(2) + thumbX + 2, LayoutScreen.offsetY + LayoutScreen.infoY + 6 + LayoutScreen.arrowOffsetY / 2 + 1 + 4, 45,
                                LayoutScreen.arrowH - 16 - 2 - LayoutScreen.arrowOffsetY);
                        headerOffset = LayoutScreen.arrowH;
                    } else {
                        // Off-screen regions so the hidden arrows take no taps.
                        TouchRegions.setRegion(TouchRegions.scrollLeftRegion, -1, -1, -1, -1);
                        TouchRegions.setRegion(TouchRegions.scrollRightRegion, -1, -1, -1, -1);
                    }
                    if (BattleMenu.browsing == 1) {
                        Layout.drawPanel(g, LayoutScreen.infoX, LayoutScreen.offsetY + LayoutScreen.infoY + headerOffset, LayoutScreen.infoW, LayoutScreen.infoH - headerOffset, 299, -1, 14932906, true);
                    } else {
                        Layout.drawPanel(g, LayoutScreen.infoX, LayoutScreen.offsetY + LayoutScreen.infoY + headerOffset, LayoutScreen.infoW, LayoutScreen.infoH - headerOffset, 298, -1, 16316141, true);
                    }
                    if (infoPanel != null) {
                        infoPanel.paint(g, LayoutScreen.infoX + 12, LayoutScreen.offsetY + LayoutScreen.infoY + 12 + headerOffset, 20);
                    }
                    // the price blinks while the error timer runs
                    if (BattleMenu.priceBlinkTimer % 4 < 2) {
                        // With priceBlinkTimer counting down from 12 the badge shows at 12, hides
                        // at 11 and 10, shows at 9 and 8, and so on, two frames on and two off,
                        // and stays shown at 0.
                        LayoutScreen.drawPriceBadge(g, LayoutScreen.cardsX + LayoutScreen.cardW * BattleMenu.cardCursor + LayoutScreen.cardW / 2 + 3, LayoutScreen.offsetY + LayoutScreen.cardsY + LayoutScreen.cardSize - 6, BattleMenu.buildPrice, BattleMenu.buildPrice > money);
                    }
                    // Tabs for the visible categories; each tab's touch region is set where it is
                    // drawn.
                    for (int i = 0; i < LayoutScreen.gridRowItems; i++) {
                        int frame = 309;
                        int offsetX = 0;
                        int offsetY = 0;
                        int textOffset = 3;
                        if (i == BattleMenu.categoryCursor && BattleMenu.browsing != 0) {
                            frame = 308;
                            offsetX = -6;
                            offsetY = -3;
                            textOffset = 4;
                        }
                        Layout.drawSprite(g, LayoutScreen.leftGap + offsetX, LayoutScreen.offsetY + LayoutScreen.gridTopY + i * LayoutScreen.gridCellH + offsetY, frame);
                        Layout.drawSprite(g, LayoutScreen.leftGap + LayoutScreen.gridCellW / 2 + offsetX / 2 + textOffset, LayoutScreen.offsetY + LayoutScreen.gridTopY + i * LayoutScreen.gridCellH + LayoutScreen.gridCellH / 2,
                                60, BattleMenu.categoryIds[i + BattleMenu.firstVisibleCategory], 3);
                        TouchRegions.setRegion(TouchRegions.categoryRegionStart + i, LayoutScreen.leftGap + offsetX / 2, LayoutScreen.offsetY + LayoutScreen.gridTopY + i * LayoutScreen.gridCellH + offsetY, LayoutScreen.gridCellW, LayoutScreen.gridCellH);
                    }
                    MapRenderer.drawLeftMarker(g, 1);
                }
                if (inBuildingMenu) {
                    LayoutScreen.paintTabs(g);
                    MapRenderer.drawLeftMarker(g, 1);
                }
                if (inCardGame || inRouletteGame) {
                    HudLayout.render(g);
                    if (!panelOpen) {
                        MapRenderer.drawLeftMarker(g, 10);
                    }
                }
                if (inResearchList) {
                    LayoutScreen.paintList(g);
                    if (!panelOpen) {
                        MapRenderer.drawLeftMarker(g, 10);
                    }
                }
                if (inPayoutPanel) {
                    Layout.drawPanel(g, LayoutScreen.startX - 12, LayoutScreen.baseY - 12, LayoutScreen.itemWidth + 24, LayoutScreen.popupHeight + 24, 316, -1, 16777215, true);
                    TouchRegions.setRegion(TouchRegions.popupRegion, LayoutScreen.startX - 12, LayoutScreen.baseY - 12, LayoutScreen.itemWidth + 24, LayoutScreen.popupHeight + 24);
                    if (infoPanel != null) {
                        infoPanel.paint(g, LayoutScreen.startX, LayoutScreen.baseY, 20);
                    }
                    MapRenderer.drawLeftMarker(g, 10);
                }
                if (inLookEditor) {
                    MapRenderer.drawUnitBar(g);
                    MapRenderer.drawLeftMarker(g, 1);
                    MapRenderer.drawRightMarker(g, 0);
                }
                if (panelOpen) {
                    MapRenderer.drawDialog(g);
                    if (meterDirection == 0) {
                        MapRenderer.drawLeftMarker(g, 1);
                        MapRenderer.drawRightMarker(g, 0);
                    }
                } else if (!inLookEditor) {
                    MapRenderer.drawRightMarker(g, 2);
                }
                if (inStaffList) {
                    MapRenderer.drawLeftMarker(g, 10);
                }
                if (showPreview && !panelOpen) {
                    if (controlMode == 0) {
                        LayoutScreen.paintStats(g, BattleMenu.targetIndex, 0, 0, false, false);
                    } else {
                        LayoutScreen.paintStats(g, BattleMenu.targetIndex, 0, 0, false, true);
                    }
                } else {
                    // the staff card is gone: its arrows must not catch taps on the command bar or the build menu
                    TouchRegions.setRegion(TouchRegions.prevPageRegion, -1, -1, -1, -1);
                    TouchRegions.setRegion(TouchRegions.nextPageRegion, -1, -1, -1, -1);
                }
                // The build marker blinks 10 ticks on and 10 off on turnTicks until flag 128 is
                // set or goalMoney is negative, after which it stays on; during placement marker 9
                // is shown instead.
                if (!TileMap.isBusy() && !inCardGame && !inRouletteGame || dragMode || placeMode) {
                    if (!dragMode && !placeMode) {
                        if (TileMap.hasFlag(128) || goalMoney < 0 || turnTicks % 20 >= 10) {
                            MapRenderer.drawLeftMarker(g, 4);
                        }
                    } else {
                        MapRenderer.drawLeftMarker(g, 9);
                    }
                }
                Layout.drawSprite(g, Layout.width / 2, Layout.height, 327, 0, 33);
                TouchRegions.setRegion(TouchRegions.bottomButtonRegion, Layout.width / 2 - Layout.getSpriteWidth(327) / 2, Layout.height - Layout.getSpriteHeight(327), Layout.getSpriteWidth(327), Layout.getSpriteHeight(327));
                // Once the view has reached its target, scrollLocked is released.
                if (scrollLocked && targetX == actorX && targetY == actorY) {
                    scrollLocked = false;
                    return;
                }
                break;
            case 1:
                ModuleBridge.paintOverlay(g);
                break;
            default:
                break;
        }
    }

    /**
     * Same delay of 20 for every s.
     */
    public static int getDelay(int s) {
        return 20;
    }

    /**
     * Draws a bar about two thirds of the screen wide, rounded to whole 48-pixel tiles, near the
     * bottom, fills it with sprite 24 up to percent and draws the label below; offsetX moves the
     * bar left and the label right by the same amount.
     */
    private static void drawLoadingBar(Graphics graphics, int percent, int offsetX) {
        // Example: width 240 gives 480 / 3 / 48 + 1 = 4 tiles, 192 pixels.
        int barWidth = ((Layout.width << 1) / 3 / 48 + 1) * 48;
        int barX = (Layout.width - barWidth) / 2 - offsetX;
        int fillWidth = (barWidth - 12) * percent / 100;
        int textHeight = Layout.fontHeight(2);
        int barY;
        int textY = (barY = Layout.height - 48 - textHeight) + textHeight;
        Layout.drawBar(graphics, barX, barY, barWidth, 23);
        // Only whole fill sprites that fit inside fillWidth are drawn, so the fill grows in
        // sprite-width steps.
        for (int i = 0; i < fillWidth - Layout.getSpriteWidth(24); i += Layout.getSpriteWidth(24)) {
            Layout.drawSprite(graphics, barX + i + 6, barY - 9, 24);
        }
        String label = TextWrapper.format(TextWrapper.getText(65681));
        Layout.drawText(graphics, Layout.width / 2 + offsetX, textY, label, 2, 17, 2, 16777215, 3342336);
    }

    /**
     * Draws two curtains and two top pieces closing in from the sides as progress runs from 0 to
     * 1000; speed sets how far the curtain edges sway.
     */
    public static void drawCurtains(Graphics graphics, int progress, int speed) {
        int doorX = 0;
        int curtainWidth = 0;
        if (progress < 200) {
            curtainWidth = progress - 200;
        }
        // From 200 on, each curtain grows to half the width at 1000: width 240 at progress 600
        // gives 120 * 400 / 800 = 60.
        if (progress >= 200) {
            curtainWidth = Layout.width / 2 * (progress - 200) / 800;
        }
        int edgeX = curtainWidth;
        graphics.setColor(3279636);
        graphics.fillRect(0, 0, curtainWidth, Layout.height);
        graphics.fillRect(Layout.width - curtainWidth, 0, curtainWidth, Layout.height);
        int wave = 0;
        int y = 0;
        // Edge sprites are stacked down the screen; while progress is below 900 each row shifts by
        // a further speed * 10000 / (progress + 1000) tenths of a pixel, so the sway shrinks as
        // progress rises and stops at 900.
        while (y < Layout.height) {
            Layout.drawSprite(graphics, edgeX + wave / 10, y, 10, 0, 24);
            Layout.drawSprite(graphics, Layout.width - (edgeX + wave / 10), y, 10, 512, 20);
            y += Layout.getSpriteHeight(10);
            if (progress < 900) {
                wave -= speed * 10000 / (progress + 1000);
            }
        }
        // Sprite 6 slides in from off screen before 200, travels toward the centre between 200 and
        // 900 (halfway at 550), and stays there afterwards.
        if (progress < 200) {
            doorX = 0 - Layout.getSpriteWidth(6) * (200 - progress) / 200;
        }
        if (progress >= 200 && progress < 900) {
            doorX = (Layout.width / 2 - Layout.getSpriteWidth(6)) * (progress - 200) / 700;
        }
        if (progress >= 900) {
            doorX = Layout.width / 2 - Layout.getSpriteWidth(6);
        }
        graphics.setColor(3279636);
        graphics.fillRect(0, 0, doorX, Layout.getSpriteHeight(6) - 36);
        graphics.fillRect(Layout.width - doorX, 0, doorX, Layout.getSpriteHeight(6) - 36);
        Layout.drawSprite(graphics, doorX, 0, 6, 0, 20);
        Layout.drawSprite(graphics, doorX - Layout.getSpriteWidth(8), 144, 8, 0, 20);
        Layout.drawSprite(graphics, Layout.width - doorX, 0, 6, 512, 24);
        Layout.drawSprite(graphics, Layout.width - doorX + Layout.getSpriteWidth(8), 144, 8, 512, 24);
    }

    /**
     * Maps elapsed over total to a curtain progress of 0..1000 and slides the loading bar in from
     * an offset of three screen widths down to 0. 1000 / total is integer division, so total 1000
     * gives a factor of 1 and total 400 gives 2.
     */
    public static void drawTransition(Graphics graphics, int unused, int elapsed, int total, int speed) {
        drawCurtains(graphics, elapsed * (1000 / total), speed);
        drawLoadingBar(graphics, 0, Layout.width * 3 - elapsed * Layout.width * 3 / total);
    }

    /**
     * Shows panel 25 when TileMap.isBusy() is false and no table game runs; if panel 25 is open
     * and at rest, it starts closing it.
     */
    private static void triggerEvent() {
        if (!TileMap.isBusy() && !inRouletteGame && !inCardGame) {
            TileMap.showPanel(25);
        }
        if (panelOpen && panelId == 25 && meterDirection == 0) {
            meterDirection = 1;
        }
    }

    /**
     * Wraps two texts to the screen width minus 10 and draws them bottom-up as a block centred on
     * the screen.
     */
    public static void paintMessage(Graphics g) {
        ScreenPainter.paintBackground(g);
        String[] lines = TextWrapper.wrap(TextWrapper.getText(65726) + "\n" + TextWrapper.getText(196617), Layout.getFont(2),
                Layout.width - 10);
        int lineHeight = Layout.fontHeight(1);
        int lineStep = Layout.fontHeight(1);
        // Example: 3 lines of 16 pixels on a 320-pixel screen put the last line at 176, then 160
        // and 144.
        int y = (Layout.height + (lines.length - 1) * lineHeight) / 2;
        int length = lines.length;
        while (--length >= 0) {
            Layout.drawText(g, Layout.width / 2, y, lines[length], 1, 17, 2, 16777215, 3342336);
            y -= lineStep;
        }
    }

    /**
     * Mode 0 shows the splash image centred on white with a thin progress bar and label below it;
     * mode 2 shows fully closed curtains with the loading bar at percent.
     */
    public static void paintLoading(Graphics graphics, int mode, int percent) {
        int barWidth = (Layout.width << 1) / 3;
        int barX = (Layout.width - barWidth) / 2;
        int fillWidth = barWidth * percent / 100;
        switch (mode) {
            case 0:
                {
                    Image splash = HG.getSplash();
                    Layout.fillBackground(graphics, 16777215);
                    if (splash != null) {
                        graphics.drawImage(splash, Layout.width / 2, Layout.height / 2, 3);
                    }
                    // The bar sits 10 pixels below the centred splash's bottom edge: height 320
                    // and splash 100 give 220; with no splash it is 10 below the centre.
                    int barY = (Layout.height + (splash != null ? splash.getHeight() : 0)) / 2 + 10;
                    graphics.setColor(Layout.progressColor(percent));
                    graphics.drawRect(barX - 2, barY - 2, barWidth + 3, 8);
                    graphics.fillRect(barX, barY, fillWidth, 5);
                    // Any exception while fetching or drawing the label ends the frame without it.
                    try {
                        String label = TextWrapper.format(TextWrapper.getText(65681));
                        Layout.drawText(graphics, Layout.width / 2, barY + 5 + 5, label, 2, 17, 0, 6916527, 6916527);
                        return;
                    } catch (Exception ex) {
                        return;
                    }
                }
            case 2:
                Layout.fillBackground(graphics, 3932208);
                drawTransition(graphics, 0, 1000, 1000, 0);
                drawLoadingBar(graphics, percent, 0);
                break;
            default:
                break;
        }
    }
}
