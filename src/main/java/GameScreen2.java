import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen2 {
    public static int actorX;
    public static int actorY;
    public static int minX;
    public static int maxX;
    public static int minY;
    public static int maxY;
    public static int viewLeft;
    public static int viewTop;
    public static int viewRight;
    public static int viewBottom;
    public static int centerX;
    public static int centerY;
    private static int moveStep = 1;
    private static int defaultMoveStep = 1;
    private static int maxMoveStep = 4;
    public static int cursorX = Gfx.screenWidth / 2;
    public static int pendingSpawns;
    public static int tileCol = -1;
    public static int tileRow = -1;
    public static int cursorY = Gfx.screenHeight / 2;
    public static int spareCounter;
    public static int selectedIndex = -1;
    public static int pendingTicks;
    public static int scratchValue;
    public static int targetX;
    public static int targetY;
    public static int scratchTotal;
    public static int scratchLimit;
    private static int packedTile;
    public static int tileType;
    public static int hitSlot;
    public static int hitKind;
    private static int pendingLevel;
    public static int spareSlot;
    public static int lastState;
    public static int cellSlot;
    public static int sourceSlot;
    public static int destSlot;
    public static int listSelection;
    public static int animState;
    public static int animTimer;
    public static int maxEnergy = 100;
    public static boolean lockScrollX;
    public static boolean lockScrollY;
    private static boolean alwaysDrawMap = true;
    public static int frameTick = 0;
    public static int idleTimer = 2000000;
    public static int spareSound;
    public static boolean tutorialMode = false;
    public static boolean sandboxMode = false;
    public static boolean skipIntro = false;
    public static int stepIndex = 0;
    public static int levelIndex = 0;
    public static int energy = 500;
    public static int failStreak = 0;
    public static int lastScore = 0;
    public static int pendingDelta = 0;
    public static int delayTicks = 0;
    public static int pendingScroll = 0;
    public static int pendingVert = 0;
    public static int turnCount = 0;
    public static int levelsPassed = 0;
    public static int turnsPerLevel = 30;
    public static int turnLimit = 2400;
    public static int turnTicks = 0;
    public static int moveLeft = 0;
    public static int moveDelay = 0;
    public static int mapSeed = 0;
    public static int bonusA = 0;
    public static int bonusB = 0;
    public static int bonusC = 0;
    public static int bonusD = 0;
    public static int bonusE = 0;
    public static int bonusF = 0;
    public static int bonusG = 0;
    public static int bonusH = 0;
    public static int bonusI = 0;
    public static int bonusJ = 0;
    public static int bonusK = 0;
    public static int bonusL = 0;
    public static int bonusM = 0;
    public static int bonusN = 0;
    public static int bonusO = 0;
    public static int bonusP = 0;
    public static int bonusQ = 0;
    public static int altSlot = 0;
    public static int statA = 0;
    public static int statB = 0;
    public static int statC = 0;
    public static int statD = 0;
    public static int scrollSpeed;
    public static int lastCell;
    public static int statIron = 0;
    public static int turnCap = 0;
    public static int statCopper = 0;
    public static int statSilver = 0;
    public static int cursorIndex = 0;
    public static int hintState = 0;
    public static int statGold = 0;
    public static int highHealthCause = 0;
    public static int statTin = 0;
    public static int statLead = 0;
    public static int statZinc = 0;
    public static int statNickel = 0;
    public static int statCobalt = 0;
    public static int statChrome = 0;
    public static int statBronze = 0;
    public static int statBrass = 0;
    public static int statSteel = 0;
    public static int statPewter = 0;
    public static int statPlatinum = 0;
    public static int statTitanium = 0;
    public static int statMercury = 0;
    public static int statTungsten = 0;
    public static int lowHealthCause = 0;
    public static int statBismuth = 0;
    public static int pendingIssues = 0;
    public static int zoneUnlockCost = 0;
    public static int selectedUnitValue = 0;
    public static int chosenZone = 0;
    public static int progressValue = 0;
    public static int slotTimerSum = 0;
    public static int[] cooldownTimers;
    public static int[] slotTimers;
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
    public static int slotCount = 5;
    public static int[] cursorSlots;
    public static int[][] spawnTable;
    public static int cursorColumn;
    public static int[] stashSlots;
    public static int pendingDamage;
    public static int stashCooldown;
    public static int health = 50;
    public static int hpBonusA = 0;
    public static int hpBonusB = 0;
    public static boolean dragMode = false;
    public static boolean placeMode = false;
    public static boolean slotMenuOpen = false;
    public static boolean carryingItem = false;
    public static boolean inDialogA = false;
    public static boolean inDialogB = false;
    public static boolean inLeftPanel = false;
    public static boolean inSelectPanel = false;
    public static boolean showPreview = false;
    public static boolean inPopup = false;
    public static boolean inCraftMenu = false;
    public static boolean pendingAttack = false;
    public static boolean loadFromSave = false;
    public static boolean scrollLocked = false;
    public static boolean freeScroll = false;
    public static boolean cursorFollows = false;
    public static boolean inBattle = false;
    public static int eventCode = -1;
    public static int hudY = 0;
    public static boolean targetSelected = false;
    public static boolean hasNextStep = false;
    public static int menuFocus = 0;
    public static byte lastDir = 0;
    public static int controlMode = 0;
    public static boolean tileOkFlag = false;
    public static boolean useAltScreen = false;
    public static int selectedItem;
    public static int cycleIndex;
    public static int cycleCount;
    public static int hudOffsetA;
    public static int hudOffsetB;
    public static int hudOffsetC;
    public static int dragTileX;
    public static int dragTileY;
    public static int dragTurn;
    public static int bestTurn;
    public static int[] levelSlots;
    public static boolean pausedFlag = false;
    private static boolean resetFlag = false;
    public static int flagBits;
    public static boolean redrawFlag = false;
    public static ScrollPanel playerSprite;
    public static int playerRange;
    public static ScrollPanel barSprite;
    public static int barRange;
    public static ScrollPanel cursorSprite;
    public static int cursorPanelY;
    public static int cursorPanelX;
    public static int hudWidth;
    public static int hudLeft;
    public static ScrollPanel overlaySprite;
    public static int meterValue;
    public static int meterDirection;
    public static int inputCooldown = 0;
    public static byte[] tileVisited;
    public static int visitCount;
    public static boolean inTurn = false;
    private static boolean showFullHud = false;
    public static int randomSeed = 0;

    public static void update() {
        switch (HG.getLevel()) {
            case 0:
                {
                    if (inputCooldown > 0) {
                        inputCooldown--;
                    }
                    if (Menus.pageIndex > 0) {
                        Menus.pageIndex--;
                    }
                    frameTick++;
                    if (frameTick > 999999) {
                        frameTick = 0;
                    }
                    if (!freeScroll) {
                        if (cursorX > centerX && actorX < maxX) {
                            int step = (cursorX - centerX) / 4;
                            if (step == 0) {
                                step = 1;
                            }
                            cursorX -= step;
                            actorX += step;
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
                    if (!freeScroll) {
                        if (cursorX < 0) {
                            cursorX = 0;
                        }
                        if (cursorY < 0) {
                            cursorY = 0;
                        }
                        if (cursorY >= Gfx.screenHeight) {
                            cursorY = Gfx.screenHeight;
                        }
                        if (cursorX >= Gfx.screenWidth) {
                            cursorX = Gfx.screenWidth;
                        }
                    }
                    if (lockScrollX) {
                        actorX = (minX + maxX) / 2;
                    }
                    if (lockScrollY) {
                        actorY = (minY + maxY) / 2;
                    }
                    if (carryingItem) {
                        if (MenuLayout.expandDirection == 1) {
                            MenuLayout.expandHeight += Gfx.fontHeight(1) / 2;
                            if (MenuLayout.expandHeight >= MenuLayout.expandMax) {
                                MenuLayout.expandHeight = MenuLayout.expandMax;
                                MenuLayout.expandDirection = 0;
                            }
                        }
                        if (MenuLayout.expandDirection == -1) {
                            MenuLayout.expandHeight -= Gfx.fontHeight(1) / 2;
                            if (MenuLayout.expandHeight <= 0) {
                                MenuLayout.expandHeight = 0;
                                MenuLayout.expandDirection = 0;
                            }
                        }
                        if (barSprite != null) {
                            barSprite.setHeight(MenuLayout.expandHeight);
                        }
                    }
                    // packed tile index: column + row * 128
                    packedTile = World.screenToTile(cursorX, cursorY);
                    tileCol = packedTile % 128;
                    tileRow = packedTile / 128;
                    tileType = World.zoneAt(tileCol, tileRow);
                    if (dragMode || placeMode) {
                        World.restoreTileState();
                        if (tileCol >= 0 && tileCol < World.mapCols && tileRow >= 0 && tileRow < World.mapRows) {
                            if (Touch.placingCursor) {
                                tileOkFlag = World.tryPlaceBuilding(tileCol, tileRow, selectedItem, false, true);
                            }
                        } else {
                            tileOkFlag = false;
                        }
                    }
                    if (!carryingItem && !dragMode && !placeMode && !inSelectPanel) {
                        World.updateCursorTarget();
                    }
                    int centerTile = World.screenToTile(centerX, centerY);
                    int cellX = centerTile % 128;
                    int cellY = centerTile / 128;
                    byte zoneId = World.zoneAt(cellX, cellY);
                    viewLeft = Math.max(cellX - 6, 1);
                    viewRight = cellX + 8;
                    viewTop = Math.max(cellY - 6, 1);
                    viewBottom = cellY + 8;
                    if (zoneId >= 0) {
                        viewLeft = Math.max(World.zones[zoneId][1] + 1, viewLeft);
                        viewTop = Math.max(World.zones[zoneId][2] + 1, viewTop);
                    } else {
                        viewLeft = -1;
                        viewRight = -1;
                        viewTop = -1;
                        viewBottom = -1;
                    }
                    if (inBattle) {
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
                        if (meterDirection == 1) {
                            int step = meterValue / 2;
                            if (step <= 0) {
                                step = 1;
                            }
                            meterValue += step;
                            if (meterValue >= 100) {
                                meterValue = 100;
                                inBattle = false;
                                if (eventCode == 17) {
                                    inCraftMenu = true;
                                }
                                if (eventCode == 31) {
                                    SaveData.unlockedLevels |= 1 << levelIndex;
                                    SaveData.saveUnlocks();
                                    if (levelIndex == slotCount) {
                                        if (levelIndex == slotCount && (bestTurn == -1 || bestTurn > levelsPassed)) {
                                            bestTurn = levelsPassed;
                                            SaveData.saveRecords();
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
                        if (eventCode == 6 || eventCode == 7) {
                            MenuLayout.scrollOffset = meterValue * Gfx.screenHeight / 100;
                        }
                        if (Hud.drawCount > 0) {
                            Hud.drawCount--;
                            Rng.next(2);
                        } else if (Hud.drawTotal > 0) {
                            Hud.drawTotal--;
                        } else if (Rng.next(20) == 0) {
                            Rng.next(2);
                            Hud.drawTotal = 10;
                        }
                        if ((eventCode == 14 || eventCode == 13) && Battle.active && !Battle.queueIdle && Battle.spawnTimer > 1) {
                            Battle.spawnTimer--;
                        }
                    } else if (!World.isBusy()) {
                        if (inDialogB || inDialogA) {
                            Battle.update();
                        }
                        idleTimer--;
                        if (idleTimer < 0) {
                            idleTimer = 10000;
                        }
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
                        if (!inDialogA && !inDialogB || idleTimer % 2 == 0 && !Battle.active && !Battle.queueIdle) {
                            turnTicks++;
                            if (!World.hasFlag(2) && energy + pendingDelta < 50 && World.isIdle()) {
                                World.showPanel(102);
                                World.setFlag(2);
                            }
                            if (turnTicks % 600 == 0 && !World.hasFlag(128)) {
                                World.showPanel(108);
                            } else if (turnTicks % 600 == 0 && health < 60 && lowHealthCause != 0 && World.isIdle() && !World.hasFlag(16777216)) {
                                World.showPanel(110);
                            } else if (turnTicks % 600 == 0 && health > 40 && highHealthCause != 0 && World.isIdle() && !World.hasFlag(33554432)) {
                                World.showPanel(111);
                            } else if (turnTicks % 600 == 0 && World.isIdle() && pendingIssues > 0 && !World.hasFlag(512)) {
                                World.showPanel(114);
                            } else if (turnTicks >= turnLimit) {
                                pendingAttack = true;
                                int summonPower = 0;
                                int dailyCost = GameData.levelConfig[levelIndex][4];
                                dailyCostHistory[turnCount % 7] = dailyCost;
                                progressHistory[turnCount % 7] = progressValue;
                                for (int i = 0; i < 10; i++) {
                                    if (Units.units[i][1] == 4) {
                                        summonPower += Units.units[i][8];
                                    }
                                }
                                upkeepHistory[turnCount % 7] += summonPower;
                                if (energy < 0) {
                                    failStreak++;
                                } else {
                                    failStreak = 0;
                                }
                                World.addMoney(-(dailyCost + summonPower));
                                dailyCostHistory[(turnCount + 1) % 7] = 0;
                                upkeepHistory[(turnCount + 1) % 7] = 0;
                                repairHistory[(turnCount + 1) % 7] = 0;
                                salesHistory[(turnCount + 1) % 7] = 0;
                                tradeHistory[(turnCount + 1) % 7] = 0;
                                revenueHistory[(turnCount + 1) % 7] = 0;
                                costHistory[(turnCount + 1) % 7] = 0;
                                taxHistory[(turnCount + 1) % 7] = 0;
                                expenseHistory[(turnCount + 1) % 7] = 0;
                                turnTicks = 0;
                                turnCount++;
                                levelsPassed++;
                            }
                            World.alarmRaised = false;
                            Actors.updateActor(0);
                            targetSelected = false;
                            hasNextStep = false;
                            for (int i = 1; i < 35; i++) {
                                if (Actors.actors[i][0] > 0) {
                                    Actors.updateActor(i);
                                }
                            }
                            if (World.alarmRaised) {
                                if (World.alarmLevel == 0 && !inDialogA && !inDialogB) {
                                    Sound.playSound(13);
                                }
                                World.alarmLevel++;
                                if (World.alarmLevel > 2) {
                                    World.alarmLevel = 2;
                                }
                            } else {
                                World.alarmLevel--;
                                if (World.alarmLevel < 0) {
                                    World.alarmLevel = 0;
                                }
                            }
                            Units.updateUnits();
                            Units.updateSpawns();
                            if (cooldownTimers[3] > 0) {
                                stashCooldown--;
                            }
                            if (tutorialMode) {
                                int quota = World.computeQuota(progressValue, GameData.stepQuotas[levelIndex][stepIndex][2], GameData.stepQuotas[levelIndex][stepIndex][4], GameData.stepQuotas[levelIndex][stepIndex][3], GameData.stepQuotas[levelIndex][stepIndex][5]);
                                if (moveLeft > 0 && Units.activeCount < quota && progressValue >= GameData.stepQuotas[levelIndex][stepIndex][6]) {
                                    moveLeft--;
                                }
                                if (moveLeft == 0) {
                                    Units.startWave();
                                    if (progressValue < GameData.stepQuotas[levelIndex][stepIndex][2]) {
                                        moveLeft = GameData.stepQuotas[levelIndex][stepIndex][0];
                                    } else if (progressValue > GameData.stepQuotas[levelIndex][stepIndex][3]) {
                                        moveLeft = GameData.stepQuotas[levelIndex][stepIndex][1];
                                    } else {
                                        int range = GameData.stepQuotas[levelIndex][stepIndex][0] - GameData.stepQuotas[levelIndex][stepIndex][1];
                                        int span = GameData.stepQuotas[levelIndex][stepIndex][3] - GameData.stepQuotas[levelIndex][stepIndex][2];
                                        moveLeft = GameData.stepQuotas[levelIndex][stepIndex][1] + (GameData.stepQuotas[levelIndex][stepIndex][3] - progressValue) * range / span;
                                    }
                                    moveLeft <<= 1;
                                }
                            }
                            if (sandboxMode) {
                                int quota = World.computeQuota(progressValue, GameData.stepQuotas[levelIndex][0][2], GameData.stepQuotas[levelIndex][0][4], GameData.stepQuotas[levelIndex][altSlot][3], GameData.stepQuotas[levelIndex][altSlot][5]);
                                if (quota <= 0) {
                                    quota = 1;
                                }
                                if (moveLeft > 0 && Units.activeCount < quota && progressValue >= GameData.stepQuotas[levelIndex][0][6]) {
                                    moveLeft--;
                                }
                                if (moveLeft == 0) {
                                    Units.startWave();
                                    if (progressValue < GameData.stepQuotas[levelIndex][altSlot][2]) {
                                        moveLeft = GameData.stepQuotas[levelIndex][altSlot][0];
                                    } else if (progressValue > GameData.stepQuotas[levelIndex][altSlot][3]) {
                                        moveLeft = GameData.stepQuotas[levelIndex][altSlot][1];
                                    } else {
                                        int range = GameData.stepQuotas[levelIndex][altSlot][0] - GameData.stepQuotas[levelIndex][altSlot][1];
                                        int span = GameData.stepQuotas[levelIndex][altSlot][3] - GameData.stepQuotas[levelIndex][altSlot][2];
                                        moveLeft = GameData.stepQuotas[levelIndex][altSlot][1] + (GameData.stepQuotas[levelIndex][altSlot][3] - progressValue) * range / span;
                                    }
                                    moveLeft <<= 1;
                                }
                            }
                            if (moveDelay > 0) {
                                moveDelay--;
                            }
                            boolean canSummon = false;
                            if (sandboxMode && moveDelay == 0) {
                                int bestSlot = 0;
                                for (int i = 0; i <= altSlot; i++) {
                                    if (progressValue >= GameData.stepSpawns[levelIndex][i][5] && Units.spawnedCount < GameData.stepSpawns[levelIndex][i][4]) {
                                        canSummon = true;
                                        bestSlot = i;
                                    }
                                }
                                if (canSummon) {
                                    Units.prepareSpawn();
                                    Units.configureWave(levelIndex, bestSlot);
                                }
                            }
                            if (tutorialMode && moveDelay == 0 && progressValue >= GameData.stepSpawns[levelIndex][stepIndex][5] && Units.spawnedCount < GameData.stepSpawns[levelIndex][stepIndex][4]) {
                                Units.prepareSpawn();
                                Units.configureWave(levelIndex, stepIndex);
                            }
                        }
                        if (!inDialogB && !inDialogA && !inLeftPanel && !inBattle) {
                            if (World.checkRequirements() && tutorialMode) {
                                if (resetFlag) {
                                    stepIndex = GameData.levelConfig[levelIndex][2] - 2;
                                    resetFlag = false;
                                }
                                if (stepIndex < GameData.levelConfig[levelIndex][2] - 1) {
                                    if (levelIndex > 0 || skipIntro) {
                                        SaveData.saveStatus = 0;
                                        SaveData.saveGame(2);
                                    }
                                    stepIndex++;
                                    World.setupTutorialStep();
                                    World.applyLevelLimits();
                                    World.showPanel(1);
                                } else {
                                    stepIndex++;
                                    World.showPanel(3);
                                }
                            } else if (pendingAttack) {
                                if (turnCount < turnCap && failStreak < 2) {
                                    World.showPanel(11);
                                    if (sandboxMode) {
                                        SaveData.saveRecords();
                                    }
                                } else {
                                    World.showPanel(15);
                                }
                                pendingAttack = false;
                            }
                        }
                    }
                    if (inSelectPanel) {
                        int screenPos;
                        int slot = Menus.findSlot(Menus.targetIndex);
                        if (slot >= 0) {
                            short unit = Units.units[slot][0];
                            screenPos = World.tileToScreen(Actors.actors[unit][1], Actors.actors[unit][2]);
                            selectedIndex = unit;
                            targetSelected = true;
                        } else {
                            screenPos = World.tileToScreen(Buildings.unitStats[1][hitSlot], Buildings.unitStats[2][hitSlot]);
                            selectedIndex = 0;
                            targetSelected = false;
                        }
                        // both axes are stored with a bias of 4096
                        targetX = screenPos % 8192 - 4096;
                        targetY = screenPos / 8192 - 4096;
                    }
                    if (pendingDelta != 0) {
                        if (hudOffsetB > 0 || !inBattle) {
                            if (delayTicks <= 0) {
                                int step = pendingDelta / 3;
                                if (pendingDelta < 0) {
                                    step--;
                                } else {
                                    step++;
                                }
                                pendingDelta -= step;
                                energy += step;
                            } else {
                                delayTicks--;
                            }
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
                    if (pendingScroll == 0 && pendingVert == 0) {
                        if (hudOffsetC > 0) {
                            hudOffsetC -= 24;
                            if (hudOffsetC < 0) {
                                hudOffsetC = 0;
                            }
                        }
                        break;
                    }
                    if (hudOffsetC <= 0 && inBattle) {
                        break;
                    }
                    if (pendingVert <= 20 && pendingScroll != 0) {
                        int step = pendingScroll / 3;
                        if (pendingScroll < 0) {
                            step--;
                        } else {
                            step++;
                        }
                        pendingScroll -= step;
                        World.addResource(step, 3);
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
            case 1:
                PauseMenu.onPause();
                break;
            default:
                break;
        }
        switch (HG.getLevel() & 0xff) {
            case 1:
                PauseMenu.onPause();
                break;
            default:
                break;
        }
    }

    public static void startLoadingScreen() {
        HG.pushScreen(new GameScreen(11));
    }

    public static int enterState(int st) {
        switch (st) {
            case 0:
                Gfx.loadGroup(1);
                Gfx.loadGroup(2);
                Gfx.loadGroup(16);
                Gfx.loadImage(111, true);
                Gfx.loadImage(136, true);
                Sound.loadSound(0);
                Sound.loadSound(3);
                Sound.loadSound(2);
                Sound.loadSound(1);
                Sound.loadSound(4);
                Sound.loadSound(5);
                GameData.load();
                Menus.buildSlotOffsets();
                Touch.initRegions();
                cooldownTimers = new int[4];
                slotTimers = new int[4];
                levelSlots = new int[slotCount + 1];
                spawnTable = new int[2][5];
                World.initStyles();
                Effects.particles = new int[20][3];
                Effects.effects = new int[40][8];
                spawnTable[0][0] = 2;
                spawnTable[0][1] = 13;
                spawnTable[0][2] = 1;
                spawnTable[0][3] = 7;
                spawnTable[1][0] = 2;
                spawnTable[1][1] = 13;
                spawnTable[1][2] = 1;
                spawnTable[1][3] = 7;
                SaveData.saveTimestamps = new int[3][5];
                if (!SaveData.loadRecords()) {
                    SaveData.resetRecords();
                }
                if (!SaveData.loadUnlocks()) {
                    SaveData.unlockedLevels = 0;
                    SaveData.savedSlotMask = 0;
                }
                overlaySprite = new ScrollPanel(Gfx.screenWidth - 24, Gfx.screenHeight - 30 - 2 * Gfx.fontHeight(1), 0);
                break;
            case 1:
            case 3:
                PauseMenu.onResume();
                break;
            case 2:
                Gfx.loadGroup(4);
                Gfx.loadGroup(8);
                Gfx.loadGroup(16);
                Gfx.loadImage(1, false);
                return 12288;
            default:
                break;
        }
        return -1;
    }

    public static void loadLevel(int s) {
        switch (s) {
            case 0:
                randomSeed = Rng.next(3);
                World.clearZoneFlags();
                DrawOrder.count = 0;
                DrawOrder.order = new int[100];
                Actors.reset();
                Menus.initScores();
                Buildings.unitCount = new byte[GameData.buildingTypes.length];
                Buildings.groupCount = new byte[17];
                Buildings.classCount = new byte[17];
                Buildings.unitStats = new byte[9][100];
                Buildings.slotCursor = 0;
                World.initResources();
                tileVisited = new byte[GameData.tileDefs.length];
                for (int i = 0; i < tileVisited.length; i++) {
                    tileVisited[i] = 1;
                }
                hudLeft = Gfx.screenWidth - 48;
                hudWidth = 24;
                hudY = Gfx.screenHeight * 3 / 4;
                cursorPanelY = Gfx.fontHeight(1);
                cursorPanelX = 0;
                cursorSprite = new ScrollPanel(hudLeft - 12, cursorPanelY, 0);
                cursorSprite.setPause(0);
                cursorSprite.offsetX = hudLeft - 36 + Gfx.imageWidth(298) * 3 / 2 - 4;
                meterValue = 0;
                meterDirection = -1;
                animState = 0;
                animTimer = 0;
                World.spareBuffer = new int[6];
                World.headerIcons = new int[6];
                World.textIcons = new int[6];
                World.barPalette = new int[6];
                World.menuIcons = new int[6];
                Hud.pendingCount = 0;
                Hud.pendingIndex = new int[25];
                Hud.pendingScreenX = new int[25];
                Hud.pendingScreenY = new int[25];
                Hud.pendingCellX = new int[25];
                Hud.pendingCellY = new int[25];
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
                Menus.scrollIndex = 0;
                Menus.lastIndex = 0;
                Menus.scrollOffset = 0;
                Menus.pageOffset = 0;
                World.alarmLevel = 0;
                World.alarmRaised = false;
                if (SaveData.loadPending) {
                    SaveData.loadGame(SaveData.loadSlot);
                    slotTimers[3] = GameData.levelConfig[levelIndex][11];
                    slotTimers[2] = GameData.levelConfig[levelIndex][9];
                    slotTimers[1] = GameData.levelConfig[levelIndex][10];
                    slotTimers[0] = GameData.levelConfig[levelIndex][8];
                    World.applyLevelLimits();
                    World.loadMap(GameData.levelConfig[levelIndex][0], GameData.levelConfig[levelIndex][1], levelIndex, true);
                    SaveData.afterLoad();
                    for (int i = 0; i < 35; i++) {
                        if (Actors.actors[i][0] != 0) {
                            DrawOrder.insertSorted(Actors.actors[i][0]);
                        }
                    }
                    loadFromSave = false;
                    if (levelIndex == 0) {
                        skipIntro = true;
                    }
                } else {
                    stepIndex = 0;
                    failStreak = 0;
                    turnCount = 1;
                    turnTicks = 0;
                    inTurn = false;
                    idleTimer = 2000000;
                    dragMode = false;
                    placeMode = false;
                    slotMenuOpen = false;
                    carryingItem = false;
                    inDialogA = false;
                    inDialogB = false;
                    inLeftPanel = false;
                    inSelectPanel = false;
                    showPreview = false;
                    inCraftMenu = false;
                    inPopup = false;
                    pendingAttack = false;
                    if (levelIndex == 0) {
                        levelsPassed = 0;
                    }
                    actorX = 0;
                    actorY = 0;
                    centerX = Gfx.screenWidth / 2;
                    centerY = Gfx.screenHeight / 2;
                    cursorSlots = new int[5];
                    cursorColumn = 0;
                    while (spawnTable[0][cursorColumn] < 2) {
                        cursorColumn++;
                    }
                    cursorSlots[0] = 0;
                    cursorSlots[1] = 4 % spawnTable[0][1];
                    cursorSlots[2] = 2 % spawnTable[0][2];
                    cursorSlots[3] = 2 % spawnTable[0][3];
                    if (loadFromSave) {
                        lastScore = Actors.packState(cursorSlots[0], cursorSlots[1], cursorSlots[2], cursorSlots[3]);
                    }
                    bonusA = 0;
                    bonusB = 0;
                    bonusC = 0;
                    bonusD = 0;
                    bonusE = 0;
                    bonusF = 0;
                    bonusG = 0;
                    bonusH = 0;
                    bonusI = 0;
                    bonusJ = 0;
                    bonusK = 0;
                    bonusL = 0;
                    bonusM = 0;
                    bonusN = 0;
                    bonusO = 0;
                    bonusP = 0;
                    bonusQ = 0;
                    health = 50;
                    hpBonusA = 0;
                    hpBonusB = 0;
                    for (int i = 0; i < GameData.levelConfig[levelIndex][7]; i++) {
                        Menus.disableItem(i);
                    }
                    moveLeft = 1;
                    Units.activeCount = 0;
                    moveDelay = 1;
                    Units.spawnedCount = 0;
                    energy = GameData.levelConfig[levelIndex][3];
                    pendingDelta = 0;
                    lastDir = 0;
                    lastState = 0;
                    cellSlot = -1;
                    destSlot = -1;
                    sourceSlot = -1;
                    listSelection = -1;
                    lastCell = -1;
                    for (int i = 0; i < 4; i++) {
                        cooldownTimers[i] = 0;
                    }
                    progressValue = 0;
                    slotTimers[3] = GameData.levelConfig[levelIndex][11];
                    slotTimers[2] = GameData.levelConfig[levelIndex][9];
                    slotTimers[1] = GameData.levelConfig[levelIndex][10];
                    slotTimers[0] = GameData.levelConfig[levelIndex][8];
                    World.applyLevelLimits();
                    World.loadMap(GameData.levelConfig[levelIndex][0], GameData.levelConfig[levelIndex][1], levelIndex, false);
                    mapSeed = World.mapChecksum();
                    cursorX = Gfx.screenWidth / 2;
                    cursorY = Gfx.screenHeight / 2;
                    int screenPos = World.tileToScreen(Actors.actors[0][1], Actors.actors[0][2]);
                    targetX = screenPos % 8192 - 4096;
                    targetY = screenPos / 8192 - 4096;
                    actorX = targetX;
                    actorY = targetY;
                    if (loadFromSave) {
                        World.showPanel(17);
                    } else if (tutorialMode) {
                        World.showPanel(1);
                    }
                    if (tutorialMode) {
                        World.setupTutorialStep();
                    }
                    if (sandboxMode) {
                        turnCap = 99999;
                    }
                }
                slotTimerSum = slotTimers[3] + slotTimers[2] + slotTimers[1] + slotTimers[0];
                viewLeft = -1;
                viewRight = -1;
                viewTop = -1;
                viewBottom = -1;
                if (sandboxMode) {
                    inTurn = false;
                }
                if (tutorialMode) {
                    Units.configureWave(levelIndex, stepIndex);
                }
                if (sandboxMode) {
                    Units.configureWave(levelIndex, altSlot);
                }
                cursorFollows = true;
                Sound.stopSounds();
                Sound.playMusic(2);
                break;
            case 1:
                return;
            default:
                break;
        }
    }

    public static void handleCommand(int cmd, int ms) {
        switch (cmd) {
            case 2:
                levelIndex = ms % 100;
                if (ms % 1000 >= 100) {
                    tutorialMode = true;
                    sandboxMode = false;
                }
                if (ms >= 1000) {
                    flagBits = 0;
                }
                if (ms >= 2000) {
                    flagBits = 268435455;
                }
                SaveData.loadPending = false;
                HG.startHold(true);
                return;
            case 5:
                {
                    if (tutorialMode) {
                        ms = 1;
                    }
                    if (sandboxMode) {
                        ms = 0;
                    }
                    SaveData.saveStatus = 0;
                    SaveData.saveGame(ms);
                }
                // after saving, leave the game screen like command 4
            case 4:
                HG.popScreen();
                HG.pressKey(0);
                return;
            case 7:
                {
                    if (ms == 99) {
                        if (tutorialMode) {
                            ms = 1;
                        }
                        if (sandboxMode) {
                            ms = 0;
                        }
                    }
                    SaveData.saveStatus = 0;
                    SaveData.saveGame(ms);
                    HG.dispatchCommand(4101, 0);
                    return;
                }
            case 8:
                {
                    boolean hold = true;
                    if (ms == 99) {
                        if (tutorialMode) {
                            ms = 1;
                        }
                        if (sandboxMode) {
                            ms = 0;
                        }
                        hold = false;
                    }
                    SaveData.loadSlot = ms;
                    SaveData.loadPending = true;
                    HG.startHold(hold);
                    return;
                }
            case 9:
                World.addMoney(5000);
                return;
            case 10:
                {
                    SaveData.unlockedLevels = (1 << slotCount + 1) - 1;
                    SaveData.saveUnlocks();
                    return;
                }
            case 11:
                pausedFlag = true;
                return;
            case 12:
                pausedFlag = true;
                resetFlag = true;
                return;
            case 13:
                SaveData.loadPending = false;
                HG.startHold(false);
                return;
            case 14:
                {
                    SaveData.resetRecords();
                    SaveData.saveRecords();
                    HG.clearScreens();
                    HG.pushScreen(new GameScreen(0));
                    HG.pressKey(13);
                    return;
                }
            case 17:
                HG.setSaveByte(0, 0);
                if (HG.getSaveByte(4) == 0 && HG.getSaveByte(5) == 0) {
                    HG.setSaveByte(4, 100);
                }
                HG.currentScreen().setMode(0);
                Sound.stopSounds();
                Sound.playLoop(0);
                return;
            case 18:
                HG.setSaveByte(4, 0);
                HG.setSaveByte(5, 0);
                HG.currentScreen().setMode(0);
                break;
            case 19:
                HG.currentScreen().setMode(10);
                return;
            default:
                break;
        }
    }

    public static boolean handleKey(int keyCode) {
        boolean b = false;
        switch (HG.getLevel()) {
            case 0:
                switch (keyCode) {
                    case 2:
                        if (inBattle) {
                            cursorSprite.scrollBy(-Gfx.fontHeight(1) / 2);
                            break;
                        }
                        if (slotMenuOpen) {
                            if (inputCooldown == 0 && Menus.lastCount == 1) {
                                inputCooldown = 6;
                                if (Menus.scrollOffset > 0) {
                                    Menus.scrollOffset--;
                                    Menus.scrollIndex = 0;
                                    Menus.lastIndex = 0;
                                    Menus.buildDetailPanel(Menus.slotIndices[Menus.scrollOffset + Menus.pageOffset][Menus.scrollIndex + Menus.lastIndex]);
                                } else if (Menus.pageOffset > 0) {
                                    Menus.pageOffset--;
                                    Menus.scrollIndex = 0;
                                    Menus.lastIndex = 0;
                                    Menus.buildDetailPanel(Menus.slotIndices[Menus.scrollOffset + Menus.pageOffset][Menus.scrollIndex + Menus.lastIndex]);
                                } else {
                                    Menus.scrollOffset = MenuLayout.visibleCategories - 1;
                                    Menus.pageOffset = Menus.slotTotal - MenuLayout.visibleCategories;
                                    Menus.scrollIndex = 0;
                                    Menus.lastIndex = 0;
                                    Menus.buildDetailPanel(Menus.slotIndices[Menus.scrollOffset + Menus.pageOffset][Menus.scrollIndex + Menus.lastIndex]);
                                }
                            }
                            if (Menus.lastCount == 0) {
                                barSprite.scrollBy(-playerRange / 2);
                            }
                            break;
                        }
                        if (carryingItem) {
                            barSprite.scrollBy(-Gfx.fontHeight(1) / 2);
                            break;
                        }
                        if (inCraftMenu) {
                            if (inputCooldown == 0) {
                                inputCooldown = 6;
                                cursorSlots[cursorColumn] = (cursorSlots[cursorColumn] + spawnTable[0][cursorColumn] - 1) % spawnTable[0][cursorColumn];
                                Actors.refreshAppearance();
                            }
                            break;
                        }
                        if (!inSelectPanel) {
                            if (inLeftPanel) {
                                if (inputCooldown == 0) {
                                    inputCooldown = 6;
                                    if (Menus.selectedPos > 0) {
                                        Menus.selectedPos--;
                                        redrawFlag = true;
                                    } else if (Menus.selectedIndex > 0) {
                                        Menus.selectedIndex--;
                                        redrawFlag = true;
                                    }
                                }
                            } else if (!inDialogA && !inDialogB) {
                                if (inPopup) {
                                    barSprite.scrollBy(-Gfx.fontHeight(1) / 2);
                                } else {
                                    if (freeScroll) {
                                        cursorX = centerX;
                                        cursorY = centerY;
                                        freeScroll = false;
                                    }
                                    Touch.placingCursor = true;
                                    Touch.panning = false;
                                    cursorFollows = false;
                                    cursorY -= 2 * moveStep * 6 / 4;
                                    if (++moveStep > maxMoveStep) {
                                        moveStep--;
                                    }
                                }
                            } else if (inputCooldown == 0) {
                                if (Battle.queueIdle) {
                                    barSprite.scrollBy(-Gfx.fontHeight(1) / 2);
                                } else if (Battle.phase == 1 && inputCooldown <= 0) {
                                    Battle.move(1);
                                }
                            }
                        }
                        break;
                    case 3:
                        if (!inBattle) {
                            if (slotMenuOpen) {
                                if (inputCooldown == 0) {
                                    inputCooldown = 6;
                                    if (Menus.lastCount != 0 && Menus.lastCount == 1) {
                                        if (Menus.scrollIndex > 0) {
                                            Menus.scrollIndex--;
                                            Menus.buildDetailPanel(Menus.slotIndices[Menus.scrollOffset + Menus.pageOffset][Menus.scrollIndex + Menus.lastIndex]);
                                        } else if (Menus.lastIndex > 0) {
                                            Menus.lastIndex--;
                                            Menus.buildDetailPanel(Menus.slotIndices[Menus.scrollOffset + Menus.pageOffset][Menus.scrollIndex + Menus.lastIndex]);
                                        }
                                    }
                                }
                            } else if (!inDialogA && !inDialogB) {
                                if (!inLeftPanel) {
                                    if (inSelectPanel) {
                                        if (inputCooldown == 0) {
                                            inputCooldown = 6;
                                            if (--Menus.targetIndex < 0) {
                                                Menus.targetIndex = Menus.listCount - 1;
                                            }
                                        }
                                    } else if (inCraftMenu) {
                                        if (inputCooldown == 0) {
                                            inputCooldown = 6;
                                            Menus.moveCursorLeft();
                                        }
                                    } else if (carryingItem) {
                                        if (inputCooldown == 0) {
                                            inputCooldown = 6;
                                            Menus.cursor = (Menus.cursor + Menus.commandCount - 1) % Menus.commandCount;
                                            MenuLayout.expandHeight = 0;
                                            MenuLayout.expandDirection = 0;
                                            Menus.buildTooltip(hitKind, Menus.cursor);
                                            Menus.handleAction(Menus.commandCodes[Menus.cursor], false, false);
                                        }
                                    } else if (inPopup) {
                                        if (inputCooldown <= 0) {
                                            inputCooldown = 2;
                                            if (Menus.slotCap > 0) {
                                                Menus.slotCap--;
                                            }
                                        }
                                    } else {
                                        if (freeScroll) {
                                            cursorX = centerX;
                                            cursorY = centerY;
                                            freeScroll = false;
                                        }
                                        Touch.panning = false;
                                        Touch.placingCursor = true;
                                        cursorFollows = false;
                                        cursorX -= 2 * moveStep * 6 / 4;
                                        if (++moveStep > maxMoveStep) {
                                            moveStep--;
                                        }
                                    }
                                }
                            } else if (!Battle.queueIdle && Battle.phase == 1 && inputCooldown <= 0) {
                                Battle.move(0);
                            }
                        }
                        break;
                    case 4:
                        if (!inBattle) {
                            if (slotMenuOpen) {
                                if (inputCooldown == 0) {
                                    inputCooldown = 6;
                                    if (Menus.lastCount != 0 && Menus.lastCount == 1) {
                                        if (Menus.scrollIndex < MenuLayout.visibleItems - 1) {
                                            Menus.scrollIndex++;
                                            Menus.buildDetailPanel(Menus.slotIndices[Menus.scrollOffset + Menus.pageOffset][Menus.scrollIndex + Menus.lastIndex]);
                                        } else if (Menus.lastIndex < Menus.slotCounts[Menus.scrollOffset + Menus.pageOffset] - MenuLayout.visibleItems) {
                                            Menus.lastIndex++;
                                            Menus.buildDetailPanel(Menus.slotIndices[Menus.scrollOffset + Menus.pageOffset][Menus.scrollIndex + Menus.lastIndex]);
                                        }
                                    }
                                }
                            } else if (!inDialogA && !inDialogB) {
                                if (!inLeftPanel) {
                                    if (inSelectPanel) {
                                        if (inputCooldown == 0) {
                                            inputCooldown = 6;
                                            if (++Menus.targetIndex >= Menus.listCount) {
                                                Menus.targetIndex = 0;
                                            }
                                        }
                                    } else if (inCraftMenu) {
                                        if (inputCooldown == 0) {
                                            inputCooldown = 6;
                                            Menus.moveCursorRight();
                                        }
                                    } else if (carryingItem) {
                                        if (inputCooldown == 0) {
                                            inputCooldown = 6;
                                            Menus.cursor = (Menus.cursor + 1) % Menus.commandCount;
                                            MenuLayout.expandHeight = 0;
                                            MenuLayout.expandDirection = 0;
                                            Menus.buildTooltip(hitKind, Menus.cursor);
                                            Menus.handleAction(Menus.commandCodes[Menus.cursor], false, false);
                                        }
                                    } else if (inPopup) {
                                        if (inputCooldown <= 0) {
                                            inputCooldown = 2;
                                            if (Menus.slotCap < Menus.maxSlots) {
                                                Menus.slotCap++;
                                            }
                                        }
                                    } else {
                                        if (freeScroll) {
                                            cursorX = centerX;
                                            cursorY = centerY;
                                            freeScroll = false;
                                        }
                                        Touch.panning = false;
                                        Touch.placingCursor = true;
                                        cursorFollows = false;
                                        cursorX += 2 * moveStep * 6 / 4;
                                        if (++moveStep > maxMoveStep) {
                                            moveStep--;
                                        }
                                    }
                                }
                            } else if (!Battle.queueIdle && Battle.phase == 1 && inputCooldown <= 0) {
                                Battle.move(2);
                            }
                        }
                        break;
                    case 5:
                        if (inBattle) {
                            cursorSprite.scrollBy(Gfx.fontHeight(1) / 2);
                            break;
                        }
                        if (slotMenuOpen) {
                            if (inputCooldown == 0 && Menus.lastCount == 1) {
                                inputCooldown = 6;
                                if (Menus.scrollOffset < MenuLayout.visibleCategories - 1) {
                                    Menus.scrollOffset++;
                                    Menus.scrollIndex = 0;
                                    Menus.lastIndex = 0;
                                    Menus.buildDetailPanel(Menus.slotIndices[Menus.scrollOffset + Menus.pageOffset][Menus.scrollIndex + Menus.lastIndex]);
                                } else if (Menus.pageOffset < Menus.slotTotal - MenuLayout.visibleCategories) {
                                    Menus.pageOffset++;
                                    Menus.scrollIndex = 0;
                                    Menus.lastIndex = 0;
                                    Menus.buildDetailPanel(Menus.slotIndices[Menus.scrollOffset + Menus.pageOffset][Menus.scrollIndex + Menus.lastIndex]);
                                } else {
                                    Menus.scrollOffset = 0;
                                    Menus.pageOffset = 0;
                                    Menus.scrollIndex = 0;
                                    Menus.lastIndex = 0;
                                    Menus.buildDetailPanel(Menus.slotIndices[Menus.scrollOffset + Menus.pageOffset][Menus.scrollIndex + Menus.lastIndex]);
                                }
                            }
                            if (Menus.lastCount == 0) {
                                barSprite.scrollBy(playerRange / 2);
                            }
                            break;
                        }
                        if (carryingItem) {
                            barSprite.scrollBy(Gfx.fontHeight(1) / 2);
                            break;
                        }
                        if (!inSelectPanel) {
                            if (inCraftMenu) {
                                if (inputCooldown == 0) {
                                    inputCooldown = 6;
                                    cursorSlots[cursorColumn] = (cursorSlots[cursorColumn] + 1) % spawnTable[0][cursorColumn];
                                    Actors.refreshAppearance();
                                }
                            } else if (inLeftPanel) {
                                if (inputCooldown == 0) {
                                    inputCooldown = 6;
                                    if (Menus.selectedPos < MenuLayout.visibleRows - 1) {
                                        Menus.selectedPos++;
                                        redrawFlag = true;
                                    } else if (Menus.selectedPos + Menus.selectedIndex < Menus.selectableCount - 1) {
                                        Menus.selectedIndex++;
                                        redrawFlag = true;
                                    }
                                }
                            } else if (!inDialogA && !inDialogB) {
                                if (inPopup) {
                                    barSprite.scrollBy(Gfx.fontHeight(1) / 2);
                                } else {
                                    if (freeScroll) {
                                        cursorX = centerX;
                                        cursorY = centerY;
                                        freeScroll = false;
                                    }
                                    Touch.panning = false;
                                    Touch.placingCursor = true;
                                    cursorFollows = false;
                                    cursorY += 2 * moveStep * 6 / 4;
                                    if (++moveStep > maxMoveStep) {
                                        moveStep--;
                                    }
                                }
                            } else if (inputCooldown == 0 && Battle.queueIdle) {
                                barSprite.scrollBy(Gfx.fontHeight(1) / 2);
                            }
                        }
                        break;
                    case 6:
                        if (inBattle) {
                            if (inputCooldown <= 0) {
                                inputCooldown = 8;
                                if (meterDirection == -1) {
                                    meterDirection = 0;
                                    meterValue = 0;
                                } else if (meterDirection == 1) {
                                    meterValue = 100;
                                } else if (meterDirection == 0) {
                                    World.advanceDialog();
                                }
                            }
                            break;
                        }
                        if (!inDialogA && !inDialogB) {
                            if (inputCooldown <= 0) {
                                if (!dragMode && !placeMode) {
                                    if (carryingItem) {
                                        inputCooldown = 8;
                                        if (MenuLayout.expandHeight == 0) {
                                            Menus.handleAction(Menus.commandCodes[Menus.cursor], true, true);
                                        } else {
                                            MenuLayout.expandDirection = -1;
                                        }
                                        Sound.playSound(12);
                                    } else if (inSelectPanel) {
                                        inputCooldown = 8;
                                        switch (controlMode) {
                                            case 0:
                                                Units.assignUnit(Menus.findSlot(Menus.targetIndex), -1);
                                                break;
                                            case 1:
                                                listSelection = Menus.listIndices[Menus.targetIndex];
                                                Actors.orderActor(0, hitSlot, 19998);
                                                break;
                                            default:
                                                break;
                                        }
                                        World.closeSelectPanel();
                                        Sound.playSound(12);
                                    } else if (inCraftMenu) {
                                        if (inputCooldown == 0) {
                                            inputCooldown = 8;
                                            if (!Menus.moveCursorRight()) {
                                                World.closeCraftMenu();
                                            }
                                            Sound.playSound(12);
                                        }
                                    } else if (inLeftPanel) {
                                        inputCooldown = 8;
                                        Menus.confirmSelection();
                                    } else if (slotMenuOpen) {
                                        inputCooldown = 8;
                                        if (Menus.lastCount == 1) {
                                            Menus.lastCount = 0;
                                        } else if (Menus.lastValue > energy && Menus.lastValue != 0) {
                                            Sound.playSound(7);
                                            Vibra.vibrate();
                                            Menus.pageIndex = 12;
                                        } else {
                                            World.prepareBuild(selectedItem = Menus.slotIndices[Menus.scrollOffset + Menus.pageOffset][Menus.scrollIndex + Menus.lastIndex]);
                                            World.closeBuildMenu();
                                            Sound.playSound(12);
                                        }
                                    } else if (inPopup) {
                                        if (inputCooldown <= 0) {
                                            inputCooldown = 8;
                                            Actors.orderActor(0, hitSlot, 19998);
                                            inPopup = false;
                                        }
                                    } else {
                                        inputCooldown = 8;
                                        if (tileCol >= 0 && tileRow >= 0 && tileCol < World.mapCols && tileRow < World.mapRows && World.hasZoneFlag(chosenZone = tileType, 1)) {
                                            if (World.hasZoneFlag(chosenZone, 2)) {
                                                if (selectedIndex >= 0) {
                                                    if (Actors.actors[selectedIndex][1] != tileCol || Actors.actors[selectedIndex][2] != tileRow) {
                                                        targetSelected = false;
                                                    }
                                                } else {
                                                    targetSelected = false;
                                                }
                                                if (targetSelected) {
                                                    if (hasNextStep) {
                                                        hitSlot = Actors.actors[selectedIndex][25];
                                                        if (Buildings.unitStats[8][hitSlot] >= 0) {
                                                            hitSlot = Buildings.unitStats[8][hitSlot];
                                                        }
                                                        hitKind = Buildings.unitStats[0][hitSlot];
                                                        pendingLevel = GameData.buildingTypes[hitKind][17];
                                                        Menus.openBuildingInfo(hitKind, pendingLevel, false);
                                                        MenuLayout.resetLayout();
                                                        Menus.buildTooltip(hitKind, Menus.cursor);
                                                        Menus.handleAction(Menus.commandCodes[Menus.cursor], false, false);
                                                        carryingItem = true;
                                                    } else {
                                                        Menus.buildList(1, selectedIndex);
                                                        selectedUnitValue = Units.units[Menus.findSlot(0)][8];
                                                        if (Units.units[Menus.findSlot(0)][15] != -1 && !sandboxMode) {
                                                            showPreview = false;
                                                            World.showPanel(19);
                                                        } else {
                                                            showPreview = true;
                                                            World.showPanel(7);
                                                        }
                                                    }
                                                } else if (World.findTileAt(tileCol, tileRow, false) <= 0) {
                                                    if (lastState == 11) {
                                                        Buildings.unitStats[4][cellSlot] = 0;
                                                    }
                                                    Actors.tryMoveTo(0, tileCol, tileRow, false);
                                                    lastState = 2;
                                                } else {
                                                    World.findRoadEnds(tileCol, tileRow);
                                                    hitSlot = -1;
                                                    hitKind = -1;
                                                    for (int i = 0; i < 100; i++) {
                                                        if (Buildings.unitStats[0][i] > 0 && Buildings.unitStats[1][i] == World.selCol
                                                                && Buildings.unitStats[2][i] == World.selRow) {
                                                            hitSlot = i;
                                                            hitKind = Buildings.unitStats[0][i];
                                                            pendingLevel = GameData.buildingTypes[hitKind][17];
                                                        }
                                                    }
                                                    if (hitSlot >= 0) {
                                                        Menus.openBuildingInfo(hitKind, pendingLevel, true);
                                                        MenuLayout.resetLayout();
                                                        Menus.buildTooltip(hitKind, Menus.cursor);
                                                        Menus.handleAction(Menus.commandCodes[Menus.cursor], false, false);
                                                        carryingItem = true;
                                                    }
                                                }
                                            } else {
                                                zoneUnlockCost = World.zones[chosenZone][5] * 100;
                                                World.showPanel(4);
                                            }
                                        }
                                    }
                                } else {
                                    World.commitDrag();
                                    Actors.refreshPaths();
                                }
                            }
                            break;
                        }
                        if (Battle.queueIdle) {
                            if (inputCooldown <= 0) {
                                Battle.confirm();
                            }
                            break;
                        }
                        if (Battle.phase == 1 && inputCooldown <= 0) {
                            Battle.move(1);
                        }
                        break;
                    case 7:
                        if (inputCooldown <= 0) {
                            inputCooldown = 4;
                            if (inBattle) {
                                if (meterDirection == -1) {
                                    meterDirection = 0;
                                    meterValue = 0;
                                } else if (meterDirection == 1) {
                                    meterValue = 100;
                                } else if (meterDirection == 0) {
                                    World.advanceDialog();
                                }
                            } else if (slotMenuOpen) {
                                if (Menus.lastValue > energy && Menus.lastValue != 0) {
                                    Sound.playSound(7);
                                    Vibra.vibrate();
                                    Menus.pageIndex = 12;
                                } else {
                                    selectedItem = Menus.slotIndices[Menus.scrollOffset + Menus.pageOffset][Menus.scrollIndex + Menus.lastIndex];
                                    World.closeBuildMenu();
                                    World.prepareBuild(selectedItem);
                                    Sound.playSound(12);
                                }
                            } else if (carryingItem) {
                                inputCooldown = 8;
                                if (MenuLayout.expandHeight == 0) {
                                    Menus.handleAction(Menus.commandCodes[Menus.cursor], true, true);
                                } else {
                                    MenuLayout.expandDirection = -1;
                                }
                                Sound.playSound(12);
                            } else if (inDialogB) {
                                HG.clearScreens();
                                HG.pushScreen(new GameScreen(22));
                                inputCooldown = 8;
                            } else if (inDialogA) {
                                HG.clearScreens();
                                HG.pushScreen(new GameScreen(23));
                                inputCooldown = 8;
                            } else if (inCraftMenu) {
                                World.closeCraftMenu();
                                Sound.playSound(12);
                            } else if (inLeftPanel) {
                                HG.clearScreens();
                                HG.pushScreen(new GameScreen(24));
                                inputCooldown = 8;
                            } else if (inSelectPanel) {
                                HG.clearScreens();
                                HG.pushScreen(new GameScreen(21));
                                inputCooldown = 8;
                            } else if (inPopup) {
                                HG.clearScreens();
                                HG.pushScreen(new GameScreen(25));
                                inputCooldown = 8;
                            } else if (!dragMode && !placeMode) {
                                Menus.buildSlotTable();
                                MenuLayout.layoutMain();
                                slotMenuOpen = true;
                                World.setFlag(128);
                            } else if (dragMode || placeMode) {
                                cycleIndex = ++cycleIndex % cycleCount;
                                World.refreshPreview();
                                Sound.playSound(9);
                                Touch.panning = false;
                                Touch.placingCursor = true;
                            }
                        }
                        break;
                    case 9:
                        if (inBattle) {
                            if (meterDirection == -1) {
                                meterDirection = 0;
                                meterValue = 0;
                            }
                            if (meterDirection == 1) {
                                meterValue = 100;
                            }
                            if (meterDirection == 0) {
                                if (eventCode == 1) {
                                    World.showPanel(2);
                                } else if (eventCode == 2) {
                                    Sound.playJingle(2);
                                    meterDirection = 1;
                                } else if (eventCode != 6) {
                                    if (eventCode == 7) {
                                        showPreview = false;
                                        targetSelected = false;
                                        meterDirection = 1;
                                    } else if (eventCode == 15) {
                                        meterDirection = 0;
                                        meterValue = 0;
                                        inBattle = false;
                                        HG.popScreen();
                                        HG.pressKey(0);
                                    } else if (eventCode == 4) {
                                        meterDirection = 1;
                                    } else if (eventCode == 3) {
                                        World.showPanel(31);
                                    } else {
                                        meterDirection = 1;
                                    }
                                }
                            }
                            break;
                        }
                        if (slotMenuOpen) {
                            if (Menus.lastCount == 0) {
                                Menus.lastCount = 1;
                                break;
                            }
                            World.closeBuildMenu();
                            break;
                        }
                        if (carryingItem) {
                            World.closeInfoPanel();
                            break;
                        }
                        if (inLeftPanel) {
                            World.closeListPanel();
                            break;
                        }
                        if (inSelectPanel) {
                            World.closeSelectPanel();
                            break;
                        }
                        if (inCraftMenu) {
                            World.closeCraftMenu();
                            break;
                        }
                        if (inDialogB) {
                            World.showPanel(14);
                            break;
                        }
                        if (inDialogA) {
                            World.showPanel(13);
                            break;
                        }
                        if (inPopup) {
                            if (inputCooldown <= 0) {
                                inputCooldown = 8;
                                inPopup = false;
                            }
                            break;
                        }
                        if (!dragMode && !placeMode) {
                            HG.pressKey(7);
                            break;
                        }
                        if (dragMode) {
                            World.cancelMove();
                            if (!World.hasFlag(32) && World.pendingMoves <= 0) {
                                World.showPanel(106);
                                World.setFlag(32);
                            }
                            break;
                        }
                        if (placeMode) {
                            World.endPlacement();
                            cycleIndex = dragTurn;
                            World.setupBuilding(selectedItem, useAltScreen);
                            World.tryPlaceBuilding(dragTileX, dragTileY, selectedItem, false, false);
                            Buildings.addUnit(selectedItem, dragTileX, dragTileY, hudOffsetA, dragTurn, -1);
                            World.refreshMap();
                            World.refreshStats();
                        }
                        break;
                    case 11:
                        if (!World.isBusy() && !inDialogB && !inDialogA || placeMode || dragMode) {
                            Touch.panning = false;
                            Touch.placingCursor = true;
                            cursorFollows = false;
                            cursorX -= 2 * moveStep * 6 / 4;
                            cursorY -= 2 * moveStep * 6 / 8;
                            if (++moveStep > maxMoveStep) {
                                moveStep--;
                            }
                        }
                        break;
                    case 13:
                        if (!World.isBusy() && !inDialogB && !inDialogA || placeMode || dragMode) {
                            Touch.panning = false;
                            Touch.placingCursor = true;
                            cursorFollows = false;
                            if (!World.isBusy() && !inDialogB && !inDialogA || placeMode || dragMode) {
                                cursorX += 2 * moveStep * 6 / 4;
                                cursorY -= 2 * moveStep * 6 / 8;
                                if (++moveStep > maxMoveStep) {
                                    moveStep--;
                                }
                            }
                        }
                        break;
                    case 17:
                        if (!World.isBusy() && !inDialogB && !inDialogA || placeMode || dragMode) {
                            Touch.panning = false;
                            Touch.placingCursor = true;
                            cursorFollows = false;
                            if (!World.isBusy() && !inDialogB && !inDialogA || placeMode || dragMode) {
                                cursorX -= 2 * moveStep * 6 / 4;
                                cursorY += 2 * moveStep * 6 / 8;
                                if (++moveStep > maxMoveStep) {
                                    moveStep--;
                                }
                            }
                        }
                        break;
                    case 19:
                        if (!World.isBusy() && !inDialogB && !inDialogA || placeMode || dragMode) {
                            Touch.panning = false;
                            Touch.placingCursor = true;
                            cursorFollows = false;
                            if (!World.isBusy() && !inDialogB && !inDialogA || placeMode || dragMode) {
                                cursorX += 2 * moveStep * 6 / 4;
                                cursorY += 2 * moveStep * 6 / 8;
                                if (++moveStep > maxMoveStep) {
                                    moveStep--;
                                }
                            }
                        }
                        break;
                    case 20:
                        triggerEvent();
                        break;
                    case 21:
                        if (!World.isBusy() && !inDialogB && !inDialogA) {
                            freeScroll = false;
                            cursorX = centerX;
                            cursorY = centerY;
                            int screenPos = World.tileToScreen(Actors.actors[0][1], Actors.actors[0][2]);
                            targetX = screenPos % 8192 - 4096;
                            targetY = screenPos / 8192 - 4096;
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 1:
                b = PauseMenu.consumeKey(keyCode);
                break;
            default:
                break;
        }
        return b;
    }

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

    public static boolean handlePointer(int x, int y, boolean ended) {
        boolean b = false;
        boolean b2 = true;
        cursorFollows = true;
        if (!ended) {
            Touch.touchStartY = y;
            Touch.touchStartX = x;
            Touch.touchLastY = y;
            if ((placeMode || dragMode) && !Touch.hitTest(Touch.toolbarRegion, x, y) && !Touch.hitTest(Touch.backRegion, x, y) && !Touch.hitTest(0, x, y)) {
                Touch.placingCursor = false;
                Touch.panning = true;
                packedTile = World.screenToTile(x, y);
                int col = packedTile % 128;
                int row = packedTile / 128;
                if (col >= 0 && col < World.mapCols && row >= 0 && row < World.mapRows) {
                    if (World.isOccupied(col, row)) {
                        Touch.placingCursor = true;
                        Touch.panning = false;
                    }
                    cursorX = col;
                    cursorY = row;
                }
            }
        }
        if (ended) {
            if (Touch.hitTest(0, x, y)) {
                HG.onKey(7, false, false);
                b = true;
            } else if (Touch.hitTest(Touch.backRegion, x, y)) {
                HG.onKey(9, false, false);
                b = true;
            } else if (Touch.hitTest(Touch.bottomButtonRegion, x, y)) {
                HG.onKey(1, false, false);
                b = true;
            } else if (inBattle) {
                Touch.release(99, x, y);
                b = true;
            } else {
                if (!World.isBusy() && !inDialogA && !inDialogB) {
                    if (Touch.hitTest(Touch.eventRegion, x, y)) {
                        triggerEvent();
                        b2 = false;
                        b = true;
                    } else {
                        freeScroll = true;
                        cursorX = x;
                        cursorY = y;
                        packedTile = World.screenToTile(cursorX, cursorY);
                        tileCol = packedTile % 128;
                        tileRow = packedTile / 128;
                        tileType = World.zoneAt(tileCol, tileRow);
                        World.updateCursorTarget();
                        for (int i = 1; i < 35; i++) {
                            Actors.notifyTap(i, tileCol, tileRow);
                        }
                        b2 = true;
                        b = true;
                    }
                }
                if (!dragMode && !placeMode) {
                    if (slotMenuOpen) {
                        Touch.release(1, x, y);
                        b2 = false;
                    }
                    if (inLeftPanel) {
                        Touch.release(2, x, y);
                        b2 = false;
                    }
                    if (carryingItem) {
                        Touch.release(3, x, y);
                        b2 = false;
                    }
                    if (inCraftMenu) {
                        Touch.release(4, x, y);
                        b2 = false;
                    }
                    if (inSelectPanel) {
                        Touch.release(5, x, y);
                        b2 = false;
                    }
                    if (inDialogB || inDialogA) {
                        Touch.release(6, x, y);
                        b2 = false;
                    }
                    if (inPopup) {
                        b2 = !Touch.release(7, x, y);
                    }
                } else {
                    if (!Touch.hitTest(Touch.toolbarRegion, x, y)) {
                        cursorX = x;
                        cursorY = y;
                        packedTile = World.screenToTile(cursorX, cursorY);
                        tileCol = packedTile % 128;
                        tileRow = packedTile / 128;
                        if (Touch.lastTileCol != packedTile % 128 || Touch.lastTileRow != packedTile / 128) {
                            b2 = false;
                        }
                        Touch.lastTileCol = packedTile % 128;
                        Touch.lastTileRow = packedTile / 128;
                    }
                    tileType = World.zoneAt(tileCol, tileRow);
                    tileOkFlag = World.tryPlaceBuilding(tileCol, tileRow, selectedItem, false, false);
                    if (b2) {
                        World.commitDrag();
                        b2 = false;
                    }
                    Touch.placingCursor = true;
                    Touch.panning = false;
                    b = true;
                }
                if (b2) {
                    HG.onKey(6, false, false);
                }
            }
            inputCooldown = 0;
        }
        return b;
    }

    public static boolean handlePointerDrag(int x, int y) {
        if (inBattle) {
            Touch.drag(99, x, y);
        } else if (slotMenuOpen) {
            Touch.drag(1, x, y);
        } else if (inLeftPanel) {
            Touch.drag(2, x, y);
        } else if (carryingItem) {
            Touch.drag(3, x, y);
        } else if (!inDialogA && !inDialogB) {
            if (!inPopup && !Touch.hitTest(Touch.eventRegion, x, y)) {
                if (!dragMode && !placeMode) {
                    scrollLocked = true;
                } else {
                    Touch.drag(8, x, y);
                }
                freeScroll = true;
            }
        } else {
            Touch.drag(6, x, y);
        }
        return false;
    }

    public static boolean handleDragScroll(int x, int y, int touchX, int touchY) {
        if (inBattle) {
            if (Touch.hitTest(Touch.dialogRegion, x, y)) {
                Touch.dialogPressed = true;
                Touch.press(99, x, y);
            }
        } else {
            if (!placeMode && !dragMode) {
                if (!World.isBusy() && !inDialogA && !inDialogB) {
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
                if (Touch.placingCursor) {
                    cursorX = x;
                    cursorY = y;
                    Touch.lastTileCol = (packedTile = World.screenToTile(cursorX, cursorY)) % 128;
                    Touch.lastTileRow = packedTile / 128;
                    tileCol = packedTile % 128;
                    tileRow = packedTile / 128;
                    tileType = World.zoneAt(tileCol, tileRow);
                    tileOkFlag = World.tryPlaceBuilding(tileCol, tileRow, selectedItem, false, false);
                    scrollLocked = false;
                    freeScroll = true;
                }
                if (Touch.panning) {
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
                    Touch.lastTileCol = -1;
                    Touch.lastTileRow = -1;
                }
            }
            if (slotMenuOpen || inDialogB || inDialogA || carryingItem) {
                if (Touch.hitTest(Touch.dialogRegion, x, y)) {
                    Touch.menuPressed = true;
                    Touch.press(1, x, y);
                }
                for (int i = 0; i < MenuLayout.visibleItems; i++) {
                    if (Touch.hitTest(Touch.itemRegionBase + i, x, y)) {
                        Touch.itemPressed = true;
                        Touch.press(1, x, y);
                    }
                }
            }
            if (inLeftPanel) {
                for (int i = 0; i < MenuLayout.visibleRows; i++) {
                    if (Touch.hitTest(Touch.listRowRegionBase + i, x, y)) {
                        Touch.listPressed = true;
                        Touch.press(2, x, y);
                    }
                }
            }
            if (inPopup && Touch.hitTest(Touch.popupScrollRegion, x, y)) {
                Touch.popupPressed = true;
                Touch.press(7, x, y);
            }
        }
        return false;
    }

    public static void clearPointerFlags() {
        Touch.menuPressed = false;
        Touch.dialogPressed = false;
        Touch.listPressed = false;
        Touch.itemPressed = false;
        Touch.popupPressed = false;
    }

    public static void onCheatCode(long code) {
        if (code == 4479013L) {
            HG.pressKey(8);
            HG.setPaused(false);
        }
    }

    public static void paint(Graphics g) {
        switch (HG.getLevel()) {
            case 0:
                showFullHud = true;
                if (inDialogA || inDialogB) {
                    showFullHud = false;
                }
                if (showFullHud) {
                    Gfx.clear(g, 2162714);
                    Hud.drawMap(g, actorX, actorY);
                } else {
                    Effects.drawBattleBackground(g);
                }
                if (!inDialogA && !inDialogB || alwaysDrawMap) {
                    Hud.drawTopBar(g);
                }
                if (slotMenuOpen) {
                    int headerOffset = 0;
                    g.setColor(14932906);
                    g.fillRect(MenuLayout.menuX, MenuLayout.scrollOffset + MenuLayout.menuY, MenuLayout.menuWidth, MenuLayout.menuHeight + (MenuLayout.menuPadding << 1));
                    g.setColor(14058286);
                    g.drawRect(MenuLayout.menuX + 1, MenuLayout.scrollOffset + MenuLayout.menuY + 1, MenuLayout.menuWidth - 3, MenuLayout.menuHeight + (MenuLayout.menuPadding << 1) - 3);
                    g.setColor(14932906);
                    g.drawRect(MenuLayout.menuX, MenuLayout.scrollOffset + MenuLayout.menuY, MenuLayout.menuWidth - 1, MenuLayout.menuHeight + (MenuLayout.menuPadding << 1) - 1);
                    g.setColor(16316141);
                    for (int i = 0; i < 3; i++) {
                        g.drawRect(MenuLayout.menuX - 1 - i, MenuLayout.scrollOffset + MenuLayout.menuY - 1 - i, MenuLayout.menuWidth + 1 + (i << 1),
                                MenuLayout.menuHeight + (MenuLayout.menuPadding << 1) + 1 + (i << 1));
                    }
                    if (playerSprite != null) {
                        playerSprite.paint(g, MenuLayout.titleX + 9, MenuLayout.scrollOffset + MenuLayout.baseY, 20);
                    }
                    if ((MenuLayout.visibleItems = Menus.slotCounts[Menus.scrollOffset + Menus.pageOffset]) > MenuLayout.maxVisibleItems) {
                        MenuLayout.visibleItems = MenuLayout.maxVisibleItems;
                    }
                    for (int i = 0; i < MenuLayout.visibleItems; i++) {
                        byte item = Menus.slotIndices[Menus.scrollOffset + Menus.pageOffset][i + Menus.lastIndex];
                        int frame = 305;
                        int color = 2907197;
                        if (i == Menus.scrollIndex) {
                            frame = 304;
                            color = 5812060;
                            if (Menus.lastCount == 0) {
                                frame = 305;
                                color = 2907197;
                            }
                        }
                        Gfx.drawFrame(g, MenuLayout.itemsX + MenuLayout.itemSpacing * i, MenuLayout.scrollOffset + MenuLayout.itemsY, MenuLayout.itemSpacing - 6, MenuLayout.itemHeight, frame, -1, color, true);
                        Touch.setRegion(Touch.itemRegionBase + i, MenuLayout.itemsX + MenuLayout.itemSpacing * i, MenuLayout.scrollOffset + MenuLayout.itemsY, MenuLayout.itemSpacing - 6, MenuLayout.itemHeight);
                        Gfx.drawSprite(g, MenuLayout.itemsX + MenuLayout.itemSpacing * i + MenuLayout.itemHeight / 2, MenuLayout.scrollOffset + MenuLayout.itemsY + MenuLayout.itemSpacing / 2, GameData.buildingTypes[item][13],
                                GameData.buildingTypes[item][14], 3);
                    }
                    if (Menus.hasScrollbar) {
                        Gfx.drawSprite(g, MenuLayout.detailX + 3, MenuLayout.scrollOffset + MenuLayout.detailY + MenuLayout.scrollbarHeight / 2, 2, 7, 6);
                        Gfx.drawSprite(g, MenuLayout.detailX + MenuLayout.detailWidth - 3, MenuLayout.scrollOffset + MenuLayout.detailY + MenuLayout.scrollbarHeight / 2, 2, 8, 10);
                        Touch.setRegion(Touch.scrollLeftRegion, MenuLayout.detailX + 3, MenuLayout.scrollOffset + MenuLayout.detailY + MenuLayout.scrollbarHeight / 2 - Gfx.imageHeight(2) / 2, Gfx.imageWidth(2), Gfx.imageHeight(2));
                        Touch.setRegion(Touch.scrollRightRegion, MenuLayout.detailX + MenuLayout.detailWidth - 3 - Gfx.imageWidth(2), MenuLayout.scrollOffset + MenuLayout.detailY + MenuLayout.scrollbarHeight / 2 - Gfx.imageHeight(2) / 2, Gfx.imageWidth(2), Gfx.imageHeight(2));
                        int lastItem = Menus.slotCounts[Menus.scrollOffset + Menus.pageOffset] - 1;
                        int trackWidth = MenuLayout.detailWidth - 12 - 2 * Gfx.imageWidth(2) - 48;
                        int thumbX = (Menus.scrollIndex + Menus.lastIndex) * trackWidth / lastItem;
                        g.setColor(Gfx.paletteColor(29));
                        g.fillRect(MenuLayout.detailX + 6 + Gfx.imageWidth(2) + thumbX, MenuLayout.scrollOffset + MenuLayout.detailY + 6 + MenuLayout.scrollbarInset / 2, 48, MenuLayout.scrollbarHeight - 12 - MenuLayout.scrollbarInset);
                        g.setColor(Gfx.paletteColor(30));
                        g.fillRect(MenuLayout.detailX + 6 + Gfx.imageWidth(2) + thumbX + 1, MenuLayout.scrollOffset + MenuLayout.detailY + 6 + MenuLayout.scrollbarInset / 2 + 1, 46,
                                MenuLayout.scrollbarHeight - 12 - 2 - MenuLayout.scrollbarInset);
                        g.setColor(Gfx.paletteColor(31));
                        g.fillRect(MenuLayout.detailX + 6 + Gfx.imageWidth(2) + thumbX + 2, MenuLayout.scrollOffset + MenuLayout.detailY + 6 + MenuLayout.scrollbarInset / 2 + 1 + 4, 45,
                                MenuLayout.scrollbarHeight - 16 - 2 - MenuLayout.scrollbarInset);
                        headerOffset = MenuLayout.scrollbarHeight;
                    } else {
                        Touch.setRegion(Touch.scrollLeftRegion, -1, -1, -1, -1);
                        Touch.setRegion(Touch.scrollRightRegion, -1, -1, -1, -1);
                    }
                    if (Menus.lastCount == 1) {
                        Gfx.drawFrame(g, MenuLayout.detailX, MenuLayout.scrollOffset + MenuLayout.detailY + headerOffset, MenuLayout.detailWidth, MenuLayout.detailHeight - headerOffset, 299, -1, 14932906, true);
                    } else {
                        Gfx.drawFrame(g, MenuLayout.detailX, MenuLayout.scrollOffset + MenuLayout.detailY + headerOffset, MenuLayout.detailWidth, MenuLayout.detailHeight - headerOffset, 298, -1, 16316141, true);
                    }
                    if (barSprite != null) {
                        barSprite.paint(g, MenuLayout.detailX + 12, MenuLayout.scrollOffset + MenuLayout.detailY + 12 + headerOffset, 20);
                    }
                    // the price blinks while the error timer runs
                    if (Menus.pageIndex % 4 < 2) {
                        MenuLayout.drawCost(g, MenuLayout.itemsX + MenuLayout.itemSpacing * Menus.scrollIndex + MenuLayout.itemSpacing / 2 + 3, MenuLayout.scrollOffset + MenuLayout.itemsY + MenuLayout.itemHeight - 6, Menus.lastValue, Menus.lastValue > energy);
                    }
                    for (int i = 0; i < MenuLayout.visibleCategories; i++) {
                        int frame = 309;
                        int offsetX = 0;
                        int offsetY = 0;
                        int textOffset = 3;
                        if (i == Menus.scrollOffset && Menus.lastCount != 0) {
                            frame = 308;
                            offsetX = -6;
                            offsetY = -3;
                            textOffset = 4;
                        }
                        Gfx.drawImage(g, MenuLayout.tabsX + offsetX, MenuLayout.scrollOffset + MenuLayout.tabsY + i * MenuLayout.tabHeight + offsetY, frame);
                        Gfx.drawSprite(g, MenuLayout.tabsX + MenuLayout.itemWidth / 2 + offsetX / 2 + textOffset, MenuLayout.scrollOffset + MenuLayout.tabsY + i * MenuLayout.tabHeight + MenuLayout.tabHeight / 2,
                                60, Menus.categoryIcons[i + Menus.pageOffset], 3);
                        Touch.setRegion(Touch.tabRegionBase + i, MenuLayout.tabsX + offsetX / 2, MenuLayout.scrollOffset + MenuLayout.tabsY + i * MenuLayout.tabHeight + offsetY, MenuLayout.itemWidth, MenuLayout.tabHeight);
                    }
                    Hud.drawSoftKeys(g, 1);
                }
                if (carryingItem) {
                    MenuLayout.drawInfoPanel(g);
                    Hud.drawSoftKeys(g, 1);
                }
                if (inDialogA || inDialogB) {
                    BattleView.paint(g);
                    if (!inBattle) {
                        Hud.drawSoftKeys(g, 10);
                    }
                }
                if (inLeftPanel) {
                    MenuLayout.drawListPanel(g);
                    if (!inBattle) {
                        Hud.drawSoftKeys(g, 10);
                    }
                }
                if (inPopup) {
                    Gfx.drawFrame(g, MenuLayout.startX - 12, MenuLayout.baseY - 12, MenuLayout.itemWidth + 24, MenuLayout.footerHeight + 24, 316, -1, 16777215, true);
                    Touch.setRegion(Touch.popupFrameRegion, MenuLayout.startX - 12, MenuLayout.baseY - 12, MenuLayout.itemWidth + 24, MenuLayout.footerHeight + 24);
                    if (barSprite != null) {
                        barSprite.paint(g, MenuLayout.startX, MenuLayout.baseY, 20);
                    }
                    Hud.drawSoftKeys(g, 10);
                }
                if (inCraftMenu) {
                    Hud.drawCraftPanel(g);
                    Hud.drawSoftKeys(g, 1);
                    Hud.drawStatus(g, 0);
                }
                if (inBattle) {
                    Hud.drawDialog(g);
                    if (meterDirection == 0) {
                        Hud.drawSoftKeys(g, 1);
                        Hud.drawStatus(g, 0);
                    }
                } else if (!inCraftMenu) {
                    Hud.drawStatus(g, 2);
                }
                if (inSelectPanel) {
                    Hud.drawSoftKeys(g, 10);
                }
                if (showPreview && !inBattle) {
                    if (controlMode == 0) {
                        MenuLayout.drawUnitCard(g, Menus.targetIndex, 0, 0, false, false);
                    } else {
                        MenuLayout.drawUnitCard(g, Menus.targetIndex, 0, 0, false, true);
                    }
                }
                if (!World.isBusy() && !inDialogA && !inDialogB || dragMode || placeMode) {
                    if (!dragMode && !placeMode) {
                        if (World.hasFlag(128) || hintState < 0 || turnTicks % 20 >= 10) {
                            Hud.drawSoftKeys(g, 4);
                        }
                    } else {
                        Hud.drawSoftKeys(g, 9);
                    }
                }
                Gfx.drawSprite(g, Gfx.screenWidth / 2, Gfx.screenHeight, 327, 0, 33);
                Touch.setRegion(Touch.bottomButtonRegion, Gfx.screenWidth / 2 - Gfx.imageWidth(327) / 2, Gfx.screenHeight - Gfx.imageHeight(327), Gfx.imageWidth(327), Gfx.imageHeight(327));
                if (scrollLocked && targetX == actorX && targetY == actorY) {
                    scrollLocked = false;
                    return;
                }
                break;
            case 1:
                PauseMenu.paintOverlay(g);
                break;
            default:
                break;
        }
    }

    public static int getDelay(int s) {
        return 20;
    }

    private static void drawLoadingBar(Graphics graphics, int percent, int offsetX) {
        int barWidth = ((Gfx.screenWidth << 1) / 3 / 48 + 1) * 48;
        int barX = (Gfx.screenWidth - barWidth) / 2 - offsetX;
        int fillWidth = (barWidth - 12) * percent / 100;
        int textHeight = Gfx.fontHeight(2);
        int barY;
        int textY = (barY = Gfx.screenHeight - 48 - textHeight) + textHeight;
        Gfx.drawStrip(graphics, barX, barY, barWidth, 23);
        for (int i = 0; i < fillWidth - Gfx.imageWidth(24); i += Gfx.imageWidth(24)) {
            Gfx.drawImage(graphics, barX + i + 6, barY - 9, 24);
        }
        String label = Text.format(Text.get(65681));
        Gfx.drawText(graphics, Gfx.screenWidth / 2 + offsetX, textY, label, 2, 17, 2, 16777215, 3342336);
    }

    public static void drawCurtains(Graphics graphics, int progress, int speed) {
        int doorX = 0;
        int curtainWidth = 0;
        if (progress < 200) {
            curtainWidth = progress - 200;
        }
        if (progress >= 200) {
            curtainWidth = Gfx.screenWidth / 2 * (progress - 200) / 800;
        }
        int edgeX = curtainWidth;
        graphics.setColor(3279636);
        graphics.fillRect(0, 0, curtainWidth, Gfx.screenHeight);
        graphics.fillRect(Gfx.screenWidth - curtainWidth, 0, curtainWidth, Gfx.screenHeight);
        int wave = 0;
        int y = 0;
        while (y < Gfx.screenHeight) {
            Gfx.drawSprite(graphics, edgeX + wave / 10, y, 10, 0, 24);
            Gfx.drawSprite(graphics, Gfx.screenWidth - (edgeX + wave / 10), y, 10, 512, 20);
            y += Gfx.imageHeight(10);
            if (progress < 900) {
                wave -= speed * 10000 / (progress + 1000);
            }
        }
        if (progress < 200) {
            doorX = 0 - Gfx.imageWidth(6) * (200 - progress) / 200;
        }
        if (progress >= 200 && progress < 900) {
            doorX = (Gfx.screenWidth / 2 - Gfx.imageWidth(6)) * (progress - 200) / 700;
        }
        if (progress >= 900) {
            doorX = Gfx.screenWidth / 2 - Gfx.imageWidth(6);
        }
        graphics.setColor(3279636);
        graphics.fillRect(0, 0, doorX, Gfx.imageHeight(6) - 36);
        graphics.fillRect(Gfx.screenWidth - doorX, 0, doorX, Gfx.imageHeight(6) - 36);
        Gfx.drawSprite(graphics, doorX, 0, 6, 0, 20);
        Gfx.drawSprite(graphics, doorX - Gfx.imageWidth(8), 144, 8, 0, 20);
        Gfx.drawSprite(graphics, Gfx.screenWidth - doorX, 0, 6, 512, 24);
        Gfx.drawSprite(graphics, Gfx.screenWidth - doorX + Gfx.imageWidth(8), 144, 8, 512, 24);
    }

    public static void drawTransition(Graphics graphics, int unused, int elapsed, int total, int speed) {
        drawCurtains(graphics, elapsed * (1000 / total), speed);
        drawLoadingBar(graphics, 0, Gfx.screenWidth * 3 - elapsed * Gfx.screenWidth * 3 / total);
    }

    private static void triggerEvent() {
        if (!World.isBusy() && !inDialogB && !inDialogA) {
            World.showPanel(25);
        }
        if (inBattle && eventCode == 25 && meterDirection == 0) {
            meterDirection = 1;
        }
    }

    public static void paintMessage(Graphics g) {
        Effects.drawBackground(g);
        String[] lines = Text.wrap(Text.get(65726) + "\n" + Text.get(196617), Gfx.font(2),
                Gfx.screenWidth - 10);
        int lineHeight = Gfx.fontHeight(1);
        int lineStep = Gfx.fontHeight(1);
        int y = (Gfx.screenHeight - (lines.length - 1) * lineHeight) / 2;
        int length = lines.length;
        while (--length >= 0) {
            Gfx.drawText(g, Gfx.screenWidth / 2, y, lines[length], 1, 17, 2, 16777215, 3342336);
            y -= lineStep;
        }
    }

    public static void paintLoading(Graphics graphics, int mode, int percent) {
        int barWidth = (Gfx.screenWidth << 1) / 3;
        int barX = (Gfx.screenWidth - barWidth) / 2;
        int fillWidth = barWidth * percent / 100;
        switch (mode) {
            case 0:
                {
                    Image splash = HG.getSplash();
                    Gfx.clear(graphics, 16777215);
                    if (splash != null) {
                        graphics.drawImage(splash, Gfx.screenWidth / 2, Gfx.screenHeight / 2, 3);
                    }
                    int barY = (Gfx.screenHeight + (splash != null ? splash.getHeight() : 0)) / 2 + 10;
                    graphics.setColor(Gfx.progressColor(percent));
                    graphics.drawRect(barX - 2, barY - 2, barWidth + 3, 8);
                    graphics.fillRect(barX, barY, fillWidth, 5);
                    try {
                        String label = Text.format(Text.get(65681));
                        Gfx.drawText(graphics, Gfx.screenWidth / 2, barY + 5 + 5, label, 2, 17, 0, 6916527, 6916527);
                        return;
                    } catch (Exception ex) {
                        return;
                    }
                }
            case 2:
                Gfx.clear(graphics, 3932208);
                drawTransition(graphics, 0, 1000, 1000, 0);
                drawLoadingBar(graphics, percent, 0);
                break;
            default:
                break;
        }
    }
}
