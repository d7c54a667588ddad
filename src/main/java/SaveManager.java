/*
 * Saves game state to numbered store records through RandomUtil and restores it into static fields
 * of other classes. Record 1 holds level progress, and record 2 holds the slot mask, unlocked
 * levels and per-slot timestamps. Save slot n uses the five records 3 + n * 5 through 7 + n * 5.
 * Each reader must consume exactly the types and order its writer produced, since the records
 * carry no field tags. saveGame advances through saveStep and, after a successful write, stamps
 * the slot and rewrites record 2. placeSavedBuildings rebuilds tile markers from
 * UnitRegistry.buildingSlots, so it relies on those having been loaded.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * All members are static, so every method reads and writes shared fields of this and other classes
 * directly rather than working on an instance.
 */
public final class SaveManager {

    /**
     * Set true whenever saveGame arms a save, together with the status text and countdown; nothing
     * in this class clears it.
     */
    public static boolean pending = false;
    /**
     * saveGame arms from 0, leaving 1, or 2 for slot 2. It performs the actual write only when
     * entered at 3, and it moves the step to 4 at that point.
     */
    public static int saveStep = 0;

    /**
     * One of two text ids chosen by saveGame depending on whether the slot is 2.
     */
    public static int statusTextId;
    /**
     * Countdown for the status text, reloaded from statusDuration each time saveGame arms a save.
     */
    public static int statusTicks;
    public static int statusDuration = 10;

    /**
     * Recorded when saveGame arms from step 0; the write itself uses the slot argument of the call
     * that runs step 3.
     */
    public static int currentSlot;
    public static boolean loadedFlag;

    public static int slotToLoad;
    /**
     * Bit n is set once save slot n has been written successfully; the mask is stored in record 2.
     */
    public static int savedSlotMask;
    /**
     * Stored in and restored from record 2 next to the slot mask; this class does nothing else
     * with it.
     */
    public static int unlockedLevels;
    /**
     * Per slot: the year, month 1 to 12, day of month, hour of day and minute of the last
     * successful save. It needs at least 3 rows of 5 before saveMeta, loadMeta or saveGame touch
     * it, since nothing in this class allocates it.
     */
    public static int[][] saveTimestamps;

    /**
     * Writes record 1 as fewestDays followed by slotCount + 1 levelSlots entries, because the loop
     * bound is inclusive; with slotCount 9 the record holds 11 ints. Any Throwable, including an
     * index error when levelSlots is shorter, yields false.
     */
    public static boolean saveProgress() {
        try {
            DataOutputStream out = RandomUtil.openWriter(1);
            out.writeInt(GameScreen2.fewestDays);
            for (int i = 0; i <= GameScreen2.slotCount; i++) {
                out.writeInt(GameScreen2.levelSlots[i]);
            }
            RandomUtil.closeStore();
            return true;
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Reads record 1 in the order saveProgress wrote it, and slotCount must equal its value at
     * save time. It returns false without changes when the record is absent, but a failure partway
     * keeps the fields already assigned.
     */
    public static boolean loadProgress() {
        if (!RandomUtil.hasSave(1)) {
            return false;
        }
        try {
            DataInputStream in = RandomUtil.openReader(1);
            GameScreen2.fewestDays = in.readInt();
            for (int i = 0; i <= GameScreen2.slotCount; i++) {
                GameScreen2.levelSlots[i] = in.readInt();
            }
            return true;
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Writes record 2 as the mask, unlockedLevels, then 15 timestamp ints row by row: slot 0
     * fields 0 to 4, then slot 1, then slot 2.
     */
    public static boolean saveMeta() {
        try {
            DataOutputStream out = RandomUtil.openWriter(2);
            out.writeInt(savedSlotMask);
            out.writeInt(unlockedLevels);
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

    /**
     * Mirror of saveMeta. It returns false with nothing changed if record 2 is absent, and a read
     * failure partway keeps the values already read.
     */
    public static boolean loadMeta() {
        if (!RandomUtil.hasSave(2)) {
            return false;
        }
        try {
            DataInputStream in = RandomUtil.openReader(2);
            savedSlotMask = in.readInt();
            unlockedLevels = in.readInt();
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

    /**
     * Rebuilds map occupancy from the loaded building slots. It opens flagged zones, resets every
     * cell to placeable, and stamps each live building's footprint and per-tile markers.
     * clearMarks and applyBuildingEffects then run once over the finished layout.
     */
    public static void placeSavedBuildings() {
        // Only zones for which hasZoneFlag(zone, 2) holds are opened; 14 matches the number of
        // zoneFlags bytes saved and loaded by this class.
        for (int zone = 0; zone < 14; zone++) {
            if (TileMap.hasZoneFlag(zone, 2)) {
                TileMap.openZone(zone);
            }
        }
        // Runs over every column and row before any footprint is placed, so the footprints below
        // are applied after this reset.
        for (int c = 0; c < TileMap.mapCols; c++) {
            for (int r = 0; r < TileMap.mapRows; r++) {
                TileMap.markPlaceable(c, r);
            }
        }
        // buildingSlots is indexed [field][slot]. Field 0 is the kind, fields 1 and 2 give the
        // tile position, and field 5 supplies the orientation bit. Field 8 must be -1 for the slot
        // to be placed, and a kind of 0 or below is skipped.
        for (int slot = 0; slot < 100; slot++) {
            byte kind = UnitRegistry.buildingSlots[0][slot];
            if (UnitRegistry.buildingSlots[8][slot] != -1 || kind <= 0) {
                continue;
            }
            byte px = UnitRegistry.buildingSlots[1][slot];
            byte py = UnitRegistry.buildingSlots[2][slot];
            // Only the low bit counts, so a field value of 3 gives 1 and swaps width and height
            // below. The bit is set before placeFootprint is called, and after the loop it still
            // holds the last placed building's bit.
            GameScreen2.cycleIndex = UnitRegistry.buildingSlots[5][slot] & 1;
            TileMap.placeFootprint(px, py, kind, false, false);
            // Example: a kind listed as 3 wide and 2 high with orientation bit 1 becomes w = 2 and
            // h = 3, so tiles px to px + 1 across and py to py + 2 down are marked.
            int w = GameData.buildings[kind][0];
            int h = GameData.buildings[kind][1];
            if (GameScreen2.cycleIndex > 0) {
                int t = h;
                h = w;
                w = t;
            }
            // A 1x1 building gets both marker flags true on its single tile. Otherwise the
            // top-left tile gets only the first flag, the bottom-right tile only the second, and
            // every other tile neither, so each footprint has exactly one tile of each end.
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

    /**
     * Works in two phases. A call entered with saveStep 0 only arms the status display and returns
     * false. The records are written only by a call entered with saveStep 3.
     */
    public static boolean saveGame(int slot) {
        // each slot occupies five consecutive records starting at 3 + slot * 5
        int file = 3 + slot * 5;
        boolean ok = false;

        // When arming, saveStep ends at 1, or 2 for slot 2, never at 3, so the same call never
        // falls through into the write block below.
        if (saveStep == 0) {
            saveStep = 3;
            currentSlot = slot;
            saveStep = 1;
            pending = true;
            statusTicks = statusDuration;
            statusTextId = 0x10091;
            if (slot == 2) {
                saveStep = 2;
                pending = true;
                statusTicks = statusDuration;
                statusTextId = 0x20049;
            }
        }

        // The main record holds 89 single ints, then popularityParts, the interleaved history rows
        // and stashSlots. Byte counters, per-item research ints and 14 zone flag bytes follow, and
        // loadGame reads everything in the same order.
        if (saveStep == 3) {
            // The step becomes 4 whether or not the write succeeds, so later calls skip this block
            // until saveStep is set to 3 again.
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
                out.writeInt(GameScreen2.playerLook);
                out.writeInt(GameScreen2.money);
                out.writeInt(GameScreen2.failStreak);
                out.writeInt(GameScreen2.pendingDelta);
                out.writeInt(GameScreen2.turnCount);
                out.writeInt(GameScreen2.daysPlayed);
                out.writeInt(GameScreen2.turnsPerLevel);
                out.writeInt(GameScreen2.turnTicks);
                out.writeInt(GameScreen2.guestTimer);
                out.writeInt(GameScreen2.staffTimer);
                out.writeInt(GameScreen2.zonesOpened);
                out.writeInt(GameScreen2.lastListChoice);
                out.writeInt(GameScreen2.cardRoundsWon);
                out.writeInt(GameScreen2.cardRoundsLost);
                out.writeInt(GameScreen2.rouletteRoundsWon);
                out.writeInt(GameScreen2.rouletteRoundsLost);
                out.writeInt(GameScreen2.moneyEarned);
                out.writeInt(GameScreen2.ownCardWins);
                out.writeInt(GameScreen2.ownRouletteWins);
                out.writeInt(GameScreen2.ownCardLosses);
                out.writeInt(GameScreen2.ownRouletteLosses);
                out.writeInt(GameScreen2.ownCardTakings);
                out.writeInt(GameScreen2.ownCardTakingsTwoPlus);
                out.writeInt(GameScreen2.ownCardTakingsThreePlus);
                out.writeInt(GameScreen2.ownRouletteTakings);
                out.writeInt(GameScreen2.ownRouletteTakingsTwoPlus);
                out.writeInt(GameScreen2.ownRouletteTakingsThreePlus);
                out.writeInt(GameScreen2.staffCardTakings);
                out.writeInt(GameScreen2.staffRouletteTakings);
                out.writeInt(GameScreen2.cardTakings);
                out.writeInt(GameScreen2.rouletteTakings);
                out.writeInt(GameScreen2.itemsResearched);
                out.writeInt(GameScreen2.scamTakings);
                out.writeInt(GameScreen2.goalZonesOpened);
                out.writeInt(GameScreen2.dayLimit);
                out.writeInt(GameScreen2.goalItemsResearched);
                out.writeInt(GameScreen2.goalOwnCardWins);
                out.writeInt(GameScreen2.goalOwnRouletteWins);
                out.writeInt(GameScreen2.goalMoney);
                out.writeInt(GameScreen2.goalOwnCardTakings);
                out.writeInt(GameScreen2.goalMoneyEarned);
                out.writeInt(GameScreen2.goalOwnCardTakingsTwoPlus);
                out.writeInt(GameScreen2.goalOwnCardTakingsThreePlus);
                out.writeInt(GameScreen2.goalOwnCardLosses);
                out.writeInt(GameScreen2.goalOwnRouletteLosses);
                out.writeInt(GameScreen2.goalOwnRouletteTakings);
                out.writeInt(GameScreen2.goalOwnRouletteTakingsTwoPlus);
                out.writeInt(GameScreen2.goalOwnRouletteTakingsThreePlus);
                out.writeInt(GameScreen2.goalStaffCardTakings);
                out.writeInt(GameScreen2.goalStaffRouletteTakings);
                out.writeInt(GameScreen2.goalCardTakings);
                out.writeInt(GameScreen2.goalRouletteTakings);
                out.writeInt(GameScreen2.goalPopularity);
                out.writeInt(GameScreen2.goalBuildList);
                out.writeInt(GameScreen2.goalStaffHired);
                out.writeInt(GameScreen2.stepStartDay);
                out.writeInt(GameScreen2.goalJackpots);
                out.writeInt(GameScreen2.goalScamTakings);
                out.writeInt(GameScreen2.popularityTotal);
                out.writeInt(GameScreen2.visitCount);
                out.writeInt(GameScreen2.flagBits);
                out.writeInt(GameScreen2.randomSeed);
                out.writeInt(GameScreen2.jackpotCooldown);
                out.writeInt(GameScreen2.payoutPercent);
                out.writeInt(GameScreen2.coinsKept);
                out.writeInt(GameScreen2.coinsPaidOut);
                out.writeInt(UnitMover.unitCount);
                out.writeInt(UnitAi.guestCount);
                out.writeInt(UnitAi.staffCount);
                out.writeInt(UnitRegistry.slotCursor);
                for (int i = 0; i < 4; i++) {
                    out.writeInt(GameScreen2.popularityParts[i]);
                }
                // The histories are written by day index: day 0 of all eleven arrays, then day 1,
                // and so on. Readers must interleave the same way rather than reading one array at
                // a time.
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
                // From here values are bytes. writeByte keeps only the low 8 bits and readByte
                // sign-extends, so values must stay within -128 to 127; a count of 200 would
                // reload as -56.
                out.writeByte(GameScreen2.newStaffTypes);
                // The number of values written follows staffHireStates.length, buildings.length
                // and itemInfo.length. If any of these differs between save and load, every later
                // field is read from the wrong offset.
                for (int i = 0; i < GameScreen2.staffHireStates.length; i++) {
                    out.writeByte(GameScreen2.staffHireStates[i]);
                }
                for (int i = 0; i < GameData.buildings.length; i++) {
                    out.writeByte(UnitRegistry.buildingCount[i]);
                }
                for (int i = 0; i < 17; i++) {
                    out.writeByte(UnitRegistry.groupCount[i]);
                    out.writeByte(UnitRegistry.classCount[i]);
                }
                for (int i = 0; i < GameData.itemInfo.length; i++) {
                    out.writeInt(BattleMenu.researchWorkLeft[i]);
                }
                for (int i = 0; i < 14; i++) {
                    out.writeByte(TileMap.zoneFlags[i]);
                }
                RandomUtil.closeStore();

                // Each auxiliary record is opened after the previous one is closed. Record 4 +
                // slot * 5 holds units as 35 by 27 shorts, 5 + slot * 5 guest stats as 25 by 27, 6
                // + slot * 5 staff stats as 10 by 16, and 7 + slot * 5 nine bytes per building
                // slot. For slot 1 these are records 9 to 12.
                DataOutputStream out2 = RandomUtil.openWriter(4 + slot * 5);
                for (int r = 0; r < 35; r++) {
                    for (int c = 0; c < 27; c++) {
                        // Shorts keep 16 bits, so each entry must fit within -32768 to 32767 to
                        // reload unchanged.
                        out2.writeShort(UnitMover.units[r][c]);
                    }
                }
                RandomUtil.closeStore();

                out2 = RandomUtil.openWriter(5 + slot * 5);
                for (int r = 0; r < 25; r++) {
                    for (int c = 0; c < 27; c++) {
                        out2.writeShort(UnitAi.guestStats[r][c]);
                    }
                }
                RandomUtil.closeStore();

                out2 = RandomUtil.openWriter(6 + slot * 5);
                for (int r = 0; r < 10; r++) {
                    for (int c = 0; c < 16; c++) {
                        out2.writeShort(UnitAi.staffStats[r][c]);
                    }
                }
                RandomUtil.closeStore();

                out2 = RandomUtil.openWriter(7 + slot * 5);
                // Slot-major order: all 9 fields of slot 0, then slot 1, and so on. loadGame uses
                // the same order with its loop variables named the other way round.
                for (int s = 0; s < 100; s++) {
                    for (int f = 0; f < 9; f++) {
                        out2.writeByte(UnitRegistry.buildingSlots[f][s]);
                    }
                }
                RandomUtil.closeStore();
                // Reached only after all five records were written; any Throwable before this
                // leaves ok false and skips the mask, timestamp and meta update.
                ok = true;
            } catch (Throwable ignored) {
                ok = false;
            }

            if (ok) {
                // Example: a mask of 1, with only slot 0 saved, becomes 1 | 4 = 5 after saving
                // slot 2.
                savedSlotMask |= 1 << slot;
                // These are Calendar's constants: 1 is YEAR, 2 is MONTH (zero-based, hence the +
                // 1), 5 is DAY_OF_MONTH, 11 is HOUR_OF_DAY and 12 is MINUTE, read in the default
                // time zone.
                Calendar cal = Calendar.getInstance(TimeZone.getDefault());
                saveTimestamps[slot][0] = cal.get(1);
                saveTimestamps[slot][1] = cal.get(2) + 1;
                saveTimestamps[slot][2] = cal.get(5);
                saveTimestamps[slot][3] = cal.get(11);
                saveTimestamps[slot][4] = cal.get(12);
                // Rewrites record 2 so the new mask bit and timestamp persist. Its result is not
                // checked, so ok stays true even if this write fails.
                saveMeta();
            }
        }
        return ok;
    }

    /**
     * Returns false and changes nothing when the main record 3 + slot * 5 is absent. Otherwise it
     * reads that record and each auxiliary record that exists. A missing auxiliary record leaves
     * its array as it was without affecting ok. A read failure sets ok false, but the remaining
     * records are still attempted.
     */
    public static boolean loadGame(int slot) {
        int file = 3 + slot * 5;
        boolean ok = RandomUtil.hasSave(file);

        if (ok) {
            try {
                // Reads the exact sequence saveGame wrote; a failure partway leaves the fields
                // before that point replaced and the rest unchanged.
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
                GameScreen2.playerLook = in.readInt();
                GameScreen2.money = in.readInt();
                GameScreen2.failStreak = in.readInt();
                GameScreen2.pendingDelta = in.readInt();
                GameScreen2.turnCount = in.readInt();
                GameScreen2.daysPlayed = in.readInt();
                GameScreen2.turnsPerLevel = in.readInt();
                GameScreen2.turnTicks = in.readInt();
                GameScreen2.guestTimer = in.readInt();
                GameScreen2.staffTimer = in.readInt();
                GameScreen2.zonesOpened = in.readInt();
                GameScreen2.lastListChoice = in.readInt();
                GameScreen2.cardRoundsWon = in.readInt();
                GameScreen2.cardRoundsLost = in.readInt();
                GameScreen2.rouletteRoundsWon = in.readInt();
                GameScreen2.rouletteRoundsLost = in.readInt();
                GameScreen2.moneyEarned = in.readInt();
                GameScreen2.ownCardWins = in.readInt();
                GameScreen2.ownRouletteWins = in.readInt();
                GameScreen2.ownCardLosses = in.readInt();
                GameScreen2.ownRouletteLosses = in.readInt();
                GameScreen2.ownCardTakings = in.readInt();
                GameScreen2.ownCardTakingsTwoPlus = in.readInt();
                GameScreen2.ownCardTakingsThreePlus = in.readInt();
                GameScreen2.ownRouletteTakings = in.readInt();
                GameScreen2.ownRouletteTakingsTwoPlus = in.readInt();
                GameScreen2.ownRouletteTakingsThreePlus = in.readInt();
                GameScreen2.staffCardTakings = in.readInt();
                GameScreen2.staffRouletteTakings = in.readInt();
                GameScreen2.cardTakings = in.readInt();
                GameScreen2.rouletteTakings = in.readInt();
                GameScreen2.itemsResearched = in.readInt();
                GameScreen2.scamTakings = in.readInt();
                GameScreen2.goalZonesOpened = in.readInt();
                GameScreen2.dayLimit = in.readInt();
                GameScreen2.goalItemsResearched = in.readInt();
                GameScreen2.goalOwnCardWins = in.readInt();
                GameScreen2.goalOwnRouletteWins = in.readInt();
                GameScreen2.goalMoney = in.readInt();
                GameScreen2.goalOwnCardTakings = in.readInt();
                GameScreen2.goalMoneyEarned = in.readInt();
                GameScreen2.goalOwnCardTakingsTwoPlus = in.readInt();
                GameScreen2.goalOwnCardTakingsThreePlus = in.readInt();
                GameScreen2.goalOwnCardLosses = in.readInt();
                GameScreen2.goalOwnRouletteLosses = in.readInt();
                GameScreen2.goalOwnRouletteTakings = in.readInt();
                GameScreen2.goalOwnRouletteTakingsTwoPlus = in.readInt();
                GameScreen2.goalOwnRouletteTakingsThreePlus = in.readInt();
                GameScreen2.goalStaffCardTakings = in.readInt();
                GameScreen2.goalStaffRouletteTakings = in.readInt();
                GameScreen2.goalCardTakings = in.readInt();
                GameScreen2.goalRouletteTakings = in.readInt();
                GameScreen2.goalPopularity = in.readInt();
                GameScreen2.goalBuildList = in.readInt();
                GameScreen2.goalStaffHired = in.readInt();
                GameScreen2.stepStartDay = in.readInt();
                GameScreen2.goalJackpots = in.readInt();
                GameScreen2.goalScamTakings = in.readInt();
                GameScreen2.popularityTotal = in.readInt();
                GameScreen2.visitCount = in.readInt();
                GameScreen2.flagBits = in.readInt();
                GameScreen2.randomSeed = in.readInt();
                GameScreen2.jackpotCooldown = in.readInt();
                GameScreen2.payoutPercent = in.readInt();
                GameScreen2.coinsKept = in.readInt();
                GameScreen2.coinsPaidOut = in.readInt();
                UnitMover.unitCount = in.readInt();
                UnitAi.guestCount = in.readInt();
                UnitAi.staffCount = in.readInt();
                UnitRegistry.slotCursor = in.readInt();
                for (int i = 0; i < 4; i++) {
                    GameScreen2.popularityParts[i] = in.readInt();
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
                GameScreen2.newStaffTypes = in.readByte();
                for (int i = 0; i < GameScreen2.staffHireStates.length; i++) {
                    GameScreen2.staffHireStates[i] = in.readByte();
                }
                for (int i = 0; i < GameData.buildings.length; i++) {
                    UnitRegistry.buildingCount[i] = in.readByte();
                }
                for (int i = 0; i < 17; i++) {
                    UnitRegistry.groupCount[i] = in.readByte();
                    UnitRegistry.classCount[i] = in.readByte();
                }
                for (int i = 0; i < GameData.itemInfo.length; i++) {
                    BattleMenu.researchWorkLeft[i] = in.readInt();
                }
                for (int i = 0; i < 14; i++) {
                    TileMap.zoneFlags[i] = in.readByte();
                }
            } catch (Throwable ignored) {
                ok = false;
            }

            // Each auxiliary record is read whatever happened to the main record, so a partly
            // failed main read can still be followed by complete unit, stat and building arrays.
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
                            UnitAi.guestStats[r][c] = in.readShort();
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
                            UnitAi.staffStats[r][c] = in.readShort();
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
                    // Same slot-major order as the writer: here c is the slot and r the field.
                    for (int c = 0; c < 100; c++) {
                        for (int r = 0; r < 9; r++) {
                            UnitRegistry.buildingSlots[r][c] = in.readByte();
                        }
                    }
                } catch (Throwable ignored) {
                    ok = false;
                }
            }
        }

        // inTurn is set only when every attempted read succeeded. On failure it keeps its old
        // value, although partial data may already be in place.
        if (ok) {
            GameScreen2.inTurn = true;
        }
        return ok;
    }

    /**
     * Resets progress in memory only, setting fewestDays to -1 and slotCount + 1 levelSlots
     * entries to 0. Record 1 keeps its contents until saveProgress runs.
     */
    public static void clearProgress() {
        GameScreen2.fewestDays = -1;
        for (int i = 0; i <= GameScreen2.slotCount; i++) {
            GameScreen2.levelSlots[i] = 0;
        }
    }

}
