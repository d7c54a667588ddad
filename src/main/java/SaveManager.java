import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Calendar;
import java.util.TimeZone;

public final class SaveManager {

    public static boolean pending = false;
    public static int saveStep = 0;

    public static int screenCode;
    public static int returnState;
    public static int defaultReturnState = 10;

    public static int currentSlot;
    public static boolean loadedFlag;

    public static int slotCount;
    public static int savedSlotMask;
    public static int selectedSlot;
    public static int[][] saveTimestamps;

    public static boolean saveProgress() {
        try {
            DataOutputStream out = RandomUtil.openWriter(1);
            out.writeInt(GameScreen2.bestTurn);
            for (int i = 0; i <= GameScreen2.slotCount; i++) {
                out.writeInt(GameScreen2.levelSlots[i]);
            }
            RandomUtil.closeStore();
            return true;
        } catch (Throwable ignored) {
            return false;
        }
    }

    public static boolean loadProgress() {
        if (!RandomUtil.hasSave(1)) {
            return false;
        }
        try {
            DataInputStream in = RandomUtil.openReader(1);
            GameScreen2.bestTurn = in.readInt();
            for (int i = 0; i <= GameScreen2.slotCount; i++) {
                GameScreen2.levelSlots[i] = in.readInt();
            }
            return true;
        } catch (Throwable ignored) {
            return false;
        }
    }

    public static boolean saveMeta() {
        try {
            DataOutputStream out = RandomUtil.openWriter(2);
            out.writeInt(savedSlotMask);
            out.writeInt(selectedSlot);
            for (int s = 0; s < 3; s++) {
                for (int f = 0; f < 5; f++) {
                    out.writeInt(saveTimestamps[s][f]);
                }
            }
            RandomUtil.closeStore();
            return true;
        } catch (Throwable ignored) {
            return false;
        }
    }

    public static boolean loadMeta() {
        if (!RandomUtil.hasSave(2)) {
            return false;
        }
        try {
            DataInputStream in = RandomUtil.openReader(2);
            savedSlotMask = in.readInt();
            selectedSlot = in.readInt();
            for (int s = 0; s < 3; s++) {
                for (int f = 0; f < 5; f++) {
                    saveTimestamps[s][f] = in.readInt();
                }
            }
            return true;
        } catch (Throwable ignored) {
            return false;
        }
    }

    public static void renderTiles() {
        for (int zone = 0; zone < 14; zone++) {
            if (TileMap.hasZoneFlag(zone, 2)) {
                TileMap.clearZone(zone);
            }
        }
        for (int c = 0; c < TileMap.mapCols; c++) {
            for (int r = 0; r < TileMap.mapRows; r++) {
                TileMap.markOccupied(c, r);
            }
        }
        for (int slot = 0; slot < 100; slot++) {
            byte kind = UnitRegistry.unitStats[0][slot];
            if (UnitRegistry.unitStats[8][slot] != -1 || kind <= 0) {
                continue;
            }
            byte px = UnitRegistry.unitStats[1][slot];
            byte py = UnitRegistry.unitStats[2][slot];
            GameScreen2.cycleIndex = UnitRegistry.unitStats[5][slot] & 1;
            TileMap.placeFootprint(px, py, kind, false, false);
            int w = GameData.buildings[kind][0];
            int h = GameData.buildings[kind][1];
            if (GameScreen2.cycleIndex > 0) {
                int t = h;
                h = w;
                w = t;
            }
            for (int x = 0; x < w; x++) {
                for (int y = 0; y < h; y++) {
                    if (w == 1 && h == 1) {
                        TileMap.setTileMarker(px + x, py + y, slot, true, true);
                    } else if (x == 0 && y == 0) {
                        TileMap.setTileMarker(px + x, py + y, slot, true, false);
                    } else if (x == w - 1 && y == h - 1) {
                        TileMap.setTileMarker(px + x, py + y, slot, false, true);
                    } else {
                        TileMap.setTileMarker(px + x, py + y, slot, false, false);
                    }
                }
            }
        }
        TileMap.clearMarks();
        TileMap.applyBuildingEffects();
    }

    public static boolean saveGame(int slot) {
        // each slot occupies five consecutive records starting at 3 + slot * 5
        int file = 3 + slot * 5;
        boolean ok = false;

        if (saveStep == 0) {
            saveStep = 3;
            currentSlot = slot;
            saveStep = 1;
            pending = true;
            returnState = defaultReturnState;
            screenCode = 0x10091;
            if (slot == 2) {
                saveStep = 2;
                pending = true;
                returnState = defaultReturnState;
                screenCode = 0x20049;
            }
        }

        if (saveStep == 3) {
            saveStep = 4;
            try {
                DataOutputStream out = RandomUtil.openWriter(file);
                out.writeInt(GameScreen2.actorX);
                out.writeInt(GameScreen2.actorY);
                out.writeInt(GameScreen2.centerX);
                out.writeInt(GameScreen2.centerY);
                out.writeInt(GameScreen2.cursorX);
                out.writeInt(GameScreen2.cursorY);
                out.writeInt(GameScreen2.targetX);
                out.writeInt(GameScreen2.targetY);
                out.writeInt(GameScreen2.hitSlot);
                out.writeInt(GameScreen2.hitKind);
                out.writeInt(GameScreen2.lastState);
                out.writeInt(GameScreen2.cellSlot);
                out.writeInt(GameScreen2.sourceSlot);
                out.writeInt(GameScreen2.destSlot);
                out.writeInt(GameScreen2.scratchD);
                out.writeInt(GameScreen2.listSelection);
                out.writeInt(GameScreen2.idleTimer);
                out.writeInt(GameScreen2.stepIndex);
                out.writeInt(GameScreen2.levelIndex);
                out.writeInt(GameScreen2.lastScore);
                out.writeInt(GameScreen2.energy);
                out.writeInt(GameScreen2.failStreak);
                out.writeInt(GameScreen2.pendingDelta);
                out.writeInt(GameScreen2.turnCount);
                out.writeInt(GameScreen2.levelsPassed);
                out.writeInt(GameScreen2.turnsPerLevel);
                out.writeInt(GameScreen2.turnTicks);
                out.writeInt(GameScreen2.moveLeft);
                out.writeInt(GameScreen2.moveDelay);
                out.writeInt(GameScreen2.mapSeed);
                out.writeInt(GameScreen2.lastCell);
                out.writeInt(GameScreen2.statA);
                out.writeInt(GameScreen2.statB);
                out.writeInt(GameScreen2.statC);
                out.writeInt(GameScreen2.statD);
                out.writeInt(GameScreen2.bonusA);
                out.writeInt(GameScreen2.bonusB);
                out.writeInt(GameScreen2.bonusC);
                out.writeInt(GameScreen2.bonusD);
                out.writeInt(GameScreen2.bonusE);
                out.writeInt(GameScreen2.bonusF);
                out.writeInt(GameScreen2.bonusG);
                out.writeInt(GameScreen2.bonusH);
                out.writeInt(GameScreen2.bonusI);
                out.writeInt(GameScreen2.bonusJ);
                out.writeInt(GameScreen2.bonusK);
                out.writeInt(GameScreen2.bonusL);
                out.writeInt(GameScreen2.bonusM);
                out.writeInt(GameScreen2.bonusN);
                out.writeInt(GameScreen2.bonusO);
                out.writeInt(GameScreen2.bonusP);
                out.writeInt(GameScreen2.bonusQ);
                out.writeInt(GameScreen2.statIron);
                out.writeInt(GameScreen2.turnCap);
                out.writeInt(GameScreen2.statCopper);
                out.writeInt(GameScreen2.statSilver);
                out.writeInt(GameScreen2.cursorIndex);
                out.writeInt(GameScreen2.hintState);
                out.writeInt(GameScreen2.statGold);
                out.writeInt(GameScreen2.highHealthCause);
                out.writeInt(GameScreen2.statTin);
                out.writeInt(GameScreen2.statLead);
                out.writeInt(GameScreen2.statZinc);
                out.writeInt(GameScreen2.statNickel);
                out.writeInt(GameScreen2.statCobalt);
                out.writeInt(GameScreen2.statChrome);
                out.writeInt(GameScreen2.statBronze);
                out.writeInt(GameScreen2.statBrass);
                out.writeInt(GameScreen2.statSteel);
                out.writeInt(GameScreen2.statPewter);
                out.writeInt(GameScreen2.statPlatinum);
                out.writeInt(GameScreen2.statTitanium);
                out.writeInt(GameScreen2.statMercury);
                out.writeInt(GameScreen2.statTungsten);
                out.writeInt(GameScreen2.statBismuth);
                out.writeInt(GameScreen2.lowHealthCause);
                out.writeInt(GameScreen2.pendingIssues);
                out.writeInt(GameScreen2.progressValue);
                out.writeInt(GameScreen2.visitCount);
                out.writeInt(GameScreen2.flagBits);
                out.writeInt(GameScreen2.randomSeed);
                out.writeInt(GameScreen2.stashCooldown);
                out.writeInt(GameScreen2.health);
                out.writeInt(GameScreen2.hpBonusA);
                out.writeInt(GameScreen2.hpBonusB);
                out.writeInt(UnitMover.unitCount);
                out.writeInt(UnitAi.spawnCount);
                out.writeInt(UnitAi.summonCount);
                out.writeInt(UnitRegistry.slotCursor);
                for (int i = 0; i < 4; i++) {
                    out.writeInt(GameScreen2.cooldownTimers[i]);
                }
                for (int i = 0; i < 7; i++) {
                    out.writeInt(GameScreen2.revenueHistory[i]);
                    out.writeInt(GameScreen2.costHistory[i]);
                    out.writeInt(GameScreen2.expenseHistory[i]);
                    out.writeInt(GameScreen2.tradeHistory[i]);
                    out.writeInt(GameScreen2.taxHistory[i]);
                    out.writeInt(GameScreen2.bonusHistory[i]);
                    out.writeInt(GameScreen2.dailyCostHistory[i]);
                    out.writeInt(GameScreen2.upkeepHistory[i]);
                    out.writeInt(GameScreen2.repairHistory[i]);
                    out.writeInt(GameScreen2.salesHistory[i]);
                    out.writeInt(GameScreen2.progressHistory[i]);
                }
                for (int i = 0; i < 4; i++) {
                    out.writeInt(GameScreen2.stashSlots[i]);
                }
                out.writeByte(GameScreen2.lastDir);
                for (int i = 0; i < GameScreen2.tileVisited.length; i++) {
                    out.writeByte(GameScreen2.tileVisited[i]);
                }
                for (int i = 0; i < GameData.buildings.length; i++) {
                    out.writeByte(UnitRegistry.unitCount[i]);
                }
                for (int i = 0; i < 17; i++) {
                    out.writeByte(UnitRegistry.groupCount[i]);
                    out.writeByte(UnitRegistry.classCount[i]);
                }
                for (int i = 0; i < GameData.itemInfo.length; i++) {
                    out.writeInt(BattleMenu.itemScores[i]);
                }
                for (int i = 0; i < 14; i++) {
                    out.writeByte(TileMap.zoneFlags[i]);
                }
                RandomUtil.closeStore();

                DataOutputStream out2 = RandomUtil.openWriter(4 + slot * 5);
                for (int r = 0; r < 35; r++) {
                    for (int c = 0; c < 27; c++) {
                        out2.writeShort(UnitMover.units[r][c]);
                    }
                }
                RandomUtil.closeStore();

                out2 = RandomUtil.openWriter(5 + slot * 5);
                for (int r = 0; r < 25; r++) {
                    for (int c = 0; c < 27; c++) {
                        out2.writeShort(UnitAi.slotStats[r][c]);
                    }
                }
                RandomUtil.closeStore();

                out2 = RandomUtil.openWriter(6 + slot * 5);
                for (int r = 0; r < 10; r++) {
                    for (int c = 0; c < 16; c++) {
                        out2.writeShort(UnitAi.summonSlots[r][c]);
                    }
                }
                RandomUtil.closeStore();

                out2 = RandomUtil.openWriter(7 + slot * 5);
                for (int s = 0; s < 100; s++) {
                    for (int f = 0; f < 9; f++) {
                        out2.writeByte(UnitRegistry.unitStats[f][s]);
                    }
                }
                RandomUtil.closeStore();
                ok = true;
            } catch (Throwable ignored) {
                ok = false;
            }

            if (ok) {
                savedSlotMask |= 1 << slot;
                Calendar cal = Calendar.getInstance(TimeZone.getDefault());
                saveTimestamps[slot][0] = cal.get(1);
                saveTimestamps[slot][1] = cal.get(2) + 1;
                saveTimestamps[slot][2] = cal.get(5);
                saveTimestamps[slot][3] = cal.get(11);
                saveTimestamps[slot][4] = cal.get(12);
                saveMeta();
            }
        }
        return ok;
    }

    public static boolean loadGame(int slot) {
        int file = 3 + slot * 5;
        boolean ok = RandomUtil.hasSave(file);

        if (ok) {
            try {
                DataInputStream in = RandomUtil.openReader(file);
                GameScreen2.actorX = in.readInt();
                GameScreen2.actorY = in.readInt();
                GameScreen2.centerX = in.readInt();
                GameScreen2.centerY = in.readInt();
                GameScreen2.cursorX = in.readInt();
                GameScreen2.cursorY = in.readInt();
                GameScreen2.targetX = in.readInt();
                GameScreen2.targetY = in.readInt();
                GameScreen2.hitSlot = in.readInt();
                GameScreen2.hitKind = in.readInt();
                GameScreen2.lastState = in.readInt();
                GameScreen2.cellSlot = in.readInt();
                GameScreen2.sourceSlot = in.readInt();
                GameScreen2.destSlot = in.readInt();
                GameScreen2.scratchD = in.readInt();
                GameScreen2.listSelection = in.readInt();
                GameScreen2.idleTimer = in.readInt();
                GameScreen2.stepIndex = in.readInt();
                GameScreen2.levelIndex = in.readInt();
                GameScreen2.lastScore = in.readInt();
                GameScreen2.energy = in.readInt();
                GameScreen2.failStreak = in.readInt();
                GameScreen2.pendingDelta = in.readInt();
                GameScreen2.turnCount = in.readInt();
                GameScreen2.levelsPassed = in.readInt();
                GameScreen2.turnsPerLevel = in.readInt();
                GameScreen2.turnTicks = in.readInt();
                GameScreen2.moveLeft = in.readInt();
                GameScreen2.moveDelay = in.readInt();
                GameScreen2.mapSeed = in.readInt();
                GameScreen2.lastCell = in.readInt();
                GameScreen2.statA = in.readInt();
                GameScreen2.statB = in.readInt();
                GameScreen2.statC = in.readInt();
                GameScreen2.statD = in.readInt();
                GameScreen2.bonusA = in.readInt();
                GameScreen2.bonusB = in.readInt();
                GameScreen2.bonusC = in.readInt();
                GameScreen2.bonusD = in.readInt();
                GameScreen2.bonusE = in.readInt();
                GameScreen2.bonusF = in.readInt();
                GameScreen2.bonusG = in.readInt();
                GameScreen2.bonusH = in.readInt();
                GameScreen2.bonusI = in.readInt();
                GameScreen2.bonusJ = in.readInt();
                GameScreen2.bonusK = in.readInt();
                GameScreen2.bonusL = in.readInt();
                GameScreen2.bonusM = in.readInt();
                GameScreen2.bonusN = in.readInt();
                GameScreen2.bonusO = in.readInt();
                GameScreen2.bonusP = in.readInt();
                GameScreen2.bonusQ = in.readInt();
                GameScreen2.statIron = in.readInt();
                GameScreen2.turnCap = in.readInt();
                GameScreen2.statCopper = in.readInt();
                GameScreen2.statSilver = in.readInt();
                GameScreen2.cursorIndex = in.readInt();
                GameScreen2.hintState = in.readInt();
                GameScreen2.statGold = in.readInt();
                GameScreen2.highHealthCause = in.readInt();
                GameScreen2.statTin = in.readInt();
                GameScreen2.statLead = in.readInt();
                GameScreen2.statZinc = in.readInt();
                GameScreen2.statNickel = in.readInt();
                GameScreen2.statCobalt = in.readInt();
                GameScreen2.statChrome = in.readInt();
                GameScreen2.statBronze = in.readInt();
                GameScreen2.statBrass = in.readInt();
                GameScreen2.statSteel = in.readInt();
                GameScreen2.statPewter = in.readInt();
                GameScreen2.statPlatinum = in.readInt();
                GameScreen2.statTitanium = in.readInt();
                GameScreen2.statMercury = in.readInt();
                GameScreen2.statTungsten = in.readInt();
                GameScreen2.statBismuth = in.readInt();
                GameScreen2.lowHealthCause = in.readInt();
                GameScreen2.pendingIssues = in.readInt();
                GameScreen2.progressValue = in.readInt();
                GameScreen2.visitCount = in.readInt();
                GameScreen2.flagBits = in.readInt();
                GameScreen2.randomSeed = in.readInt();
                GameScreen2.stashCooldown = in.readInt();
                GameScreen2.health = in.readInt();
                GameScreen2.hpBonusA = in.readInt();
                GameScreen2.hpBonusB = in.readInt();
                UnitMover.unitCount = in.readInt();
                UnitAi.spawnCount = in.readInt();
                UnitAi.summonCount = in.readInt();
                UnitRegistry.slotCursor = in.readInt();
                for (int i = 0; i < 4; i++) {
                    GameScreen2.cooldownTimers[i] = in.readInt();
                }
                for (int i = 0; i < 7; i++) {
                    GameScreen2.revenueHistory[i] = in.readInt();
                    GameScreen2.costHistory[i] = in.readInt();
                    GameScreen2.expenseHistory[i] = in.readInt();
                    GameScreen2.tradeHistory[i] = in.readInt();
                    GameScreen2.taxHistory[i] = in.readInt();
                    GameScreen2.bonusHistory[i] = in.readInt();
                    GameScreen2.dailyCostHistory[i] = in.readInt();
                    GameScreen2.upkeepHistory[i] = in.readInt();
                    GameScreen2.repairHistory[i] = in.readInt();
                    GameScreen2.salesHistory[i] = in.readInt();
                    GameScreen2.progressHistory[i] = in.readInt();
                }
                for (int i = 0; i < 4; i++) {
                    GameScreen2.stashSlots[i] = in.readInt();
                }
                GameScreen2.lastDir = in.readByte();
                for (int i = 0; i < GameScreen2.tileVisited.length; i++) {
                    GameScreen2.tileVisited[i] = in.readByte();
                }
                for (int i = 0; i < GameData.buildings.length; i++) {
                    UnitRegistry.unitCount[i] = in.readByte();
                }
                for (int i = 0; i < 17; i++) {
                    UnitRegistry.groupCount[i] = in.readByte();
                    UnitRegistry.classCount[i] = in.readByte();
                }
                for (int i = 0; i < GameData.itemInfo.length; i++) {
                    BattleMenu.itemScores[i] = in.readInt();
                }
                for (int i = 0; i < 14; i++) {
                    TileMap.zoneFlags[i] = in.readByte();
                }
            } catch (Throwable ignored) {
                ok = false;
            }

            int f = 4 + slot * 5;
            if (RandomUtil.hasSave(f)) {
                try {
                    DataInputStream in = RandomUtil.openReader(f);
                    for (int r = 0; r < 35; r++) {
                        for (int c = 0; c < 27; c++) {
                            UnitMover.units[r][c] = in.readShort();
                        }
                    }
                } catch (Throwable ignored) {
                    ok = false;
                }
            }
            f = 5 + slot * 5;
            if (RandomUtil.hasSave(f)) {
                try {
                    DataInputStream in = RandomUtil.openReader(f);
                    for (int r = 0; r < 25; r++) {
                        for (int c = 0; c < 27; c++) {
                            UnitAi.slotStats[r][c] = in.readShort();
                        }
                    }
                } catch (Throwable ignored) {
                    ok = false;
                }
            }
            f = 6 + slot * 5;
            if (RandomUtil.hasSave(f)) {
                try {
                    DataInputStream in = RandomUtil.openReader(f);
                    for (int r = 0; r < 10; r++) {
                        for (int c = 0; c < 16; c++) {
                            UnitAi.summonSlots[r][c] = in.readShort();
                        }
                    }
                } catch (Throwable ignored) {
                    ok = false;
                }
            }
            f = 7 + slot * 5;
            if (RandomUtil.hasSave(f)) {
                try {
                    DataInputStream in = RandomUtil.openReader(f);
                    for (int c = 0; c < 100; c++) {
                        for (int r = 0; r < 9; r++) {
                            UnitRegistry.unitStats[r][c] = in.readByte();
                        }
                    }
                } catch (Throwable ignored) {
                    ok = false;
                }
            }
        }

        if (ok) {
            GameScreen2.inTurn = true;
        }
        return ok;
    }

    public static void clearProgress() {
        GameScreen2.bestTurn = -1;
        for (int i = 0; i <= GameScreen2.slotCount; i++) {
            GameScreen2.levelSlots[i] = 0;
        }
    }

}
