public final class UnitAi {

    public static int spawnCount;
    public static int summonCount;
    /** per-slot unit state; filled in spawnSlot(). */
    public static short[][] slotStats;
    public static short[][] summonSlots;

    // ===== per-unit behavior =====

    public static void updateUnit(int i) {
        boolean moved = false;
        boolean leave = false;
        short unitId = UnitMover.units[i][0];

        if (UnitMover.units[i][14] == 112) {
            UnitMover.removeUnit(i);
        } else if (UnitMover.units[i][14] == 111) {
            if (unitId >= 100 && unitId < 200) {
                adjustStat(unitId - 100);
            }
            int route = RandomUtil.nextInt(GameData.routes[GameScreen2.levelIndex].length);
            byte startX = GameData.routes[GameScreen2.levelIndex][route][0];
            byte startY = GameData.routes[GameScreen2.levelIndex][route][1];
            UnitMover.units[i][14] = 112;
            UnitMover.units[i][7] = 10000;
            UnitMover.units[i][20] = (short) (route + 128 + ((GameData.routes[GameScreen2.levelIndex][route].length
                    / 2 - 1) << 8));
            UnitMover.tryMoveTo(i, startX, startY, true);
        } else if (UnitMover.units[i][14] == 10) {
            if (unitId >= 100 && unitId < 200) {
                if (UnitRegistry.unitStats[3][UnitMover.units[i][25]] < 2) {
                    int slot = unitId - 100;
                    int buildingType = UnitRegistry.unitStats[0][UnitMover.units[i][25]];
                    int kind = GameData.buildings[buildingType][17];
                    int variant = GameData.buildings[buildingType][18];
                    if (kind == 9 || kind == 10) {
                        UnitMover.units[i][14] = 20;
                        UnitMover.units[i][7] = (short) GameScreen2.guestWaitTime;
                        UnitMover.updateFacing(i, UnitMover.units[i][25]);
                    }
                    if (kind == 11) {
                        UnitMover.units[i][14] = 11;
                        UnitMover.units[i][7] = (short) (GameData.cooldownTable[variant] << 1);
                        UnitMover.updateFacing(i, UnitMover.units[i][25]);
                        if (!GameScreen2.inCardGame && !GameScreen2.inRouletteGame) {
                            EntryCache.queueSlot(10);
                        }
                    }
                    if (kind == 1) {
                        UnitMover.units[i][14] = 11;
                        UnitMover.units[i][7] = 100;
                    }
                    if (kind == 6 || kind == 4 || kind == 3) {
                        UnitMover.units[i][14] = 11;
                        UnitMover.units[i][7] = 70;
                        if (!GameScreen2.inCardGame && !GameScreen2.inRouletteGame) {
                            if (kind == 6 || kind == 3) {
                                EntryCache.queueSlot(14);
                            } else {
                                EntryCache.queueSlot(15);
                            }
                        }
                        UnitMover.updateFacing(i, UnitMover.units[i][25]);
                    }
                    UnitRegistry.unitStats[3][UnitMover.units[i][25]] = 2;
                    setActionFor(slot, kind, true);
                    if (kind == 1) {
                        UnitMover.setPosition(i, UnitRegistry.unitStats[1][UnitMover.units[i][25]],
                                UnitRegistry.unitStats[2][UnitMover.units[i][25]], true);
                    }
                } else {
                    short posX = UnitMover.units[i][1];
                    short posY = UnitMover.units[i][2];
                    UnitMover.units[i][8] = posX;
                    UnitMover.units[i][9] = posY;
                }
            }
            if (unitId >= 200) {
                int staff = unitId - 200;
                if (UnitRegistry.unitStats[4][UnitMover.units[i][25]] < 2 && summonSlots[staff][1] == 4
                        || UnitRegistry.unitStats[3][UnitMover.units[i][25]] < 2 && summonSlots[staff][1] != 4) {
                    int buildingType = UnitRegistry.unitStats[0][UnitMover.units[i][25]];
                    int kind = GameData.buildings[buildingType][17];
                    if (kind == 10 || kind == 9) {
                        UnitMover.units[i][14] = 30;
                        UnitMover.units[i][7] = 30000;
                        UnitMover.updateFacing(i, UnitMover.units[i][25]);
                        UnitRegistry.unitStats[4][UnitMover.units[i][25]] = 2;
                    }
                    if (kind == 12) {
                        UnitMover.units[i][14] = 11;
                        UnitMover.units[i][7] = 30000;
                        UnitMover.updateFacing(i, UnitMover.units[i][25]);
                        UnitRegistry.unitStats[4][UnitMover.units[i][25]] = 2;
                    }
                }
            }
        } else if (UnitMover.units[i][14] == 11) {
            if (unitId >= 100 && unitId < 200) {
                int slot = unitId - 100;
                int kind = GameData.buildings[UnitRegistry.unitStats[0][UnitMover.units[i][25]]][17];
                int variant = GameData.buildings[UnitRegistry.unitStats[0][UnitMover.units[i][25]]][18];
                if (kind == 6) {
                    if (UnitRegistry.getHitPoints(UnitMover.units[i][25]) > 0) {
                        int drop = pickDrop(0);
                        TileMap.addMoney(drop);
                        GameScreen2.taxHistory[GameScreen2.turnCount % 7] += drop;
                        slotStats[slot][12] += 8000;
                        UnitRegistry.applyDamage(UnitMover.units[i][25]);
                    }
                    UnitMover.units[i][14] = 0;
                }
                if (kind == 3) {
                    if (UnitRegistry.getHitPoints(UnitMover.units[i][25]) > 0) {
                        int drop = pickDrop(3);
                        TileMap.addMoney(drop);
                        GameScreen2.taxHistory[GameScreen2.turnCount % 7] += drop;
                        slotStats[slot][10] += 8000;
                        UnitRegistry.applyDamage(UnitMover.units[i][25]);
                    }
                    UnitMover.units[i][14] = 0;
                }
                if (kind == 4) {
                    if (UnitRegistry.getHitPoints(UnitMover.units[i][25]) > 0) {
                        int drop = pickDrop(variant + 1);
                        TileMap.addMoney(drop);
                        GameScreen2.taxHistory[GameScreen2.turnCount % 7] += drop;
                        slotStats[slot][8] += GameData.costTable[variant];
                        UnitRegistry.applyDamage(UnitMover.units[i][25]);
                    }
                    UnitMover.units[i][14] = 0;
                }
                if (kind == 1) {
                    slotStats[slot][10] += 6000;
                    UnitMover.units[i][14] = 0;
                    UnitMover.moveUnit(i);
                }
                if (kind == 9) {
                    if (slotStats[slot][24] < 4096 && slotStats[slot][24] != 0) {
                        int score = slotStats[slot][24] & 1023;
                        int level = slotStats[slot][24] / 1024;
                        onPlayerKill(i, UnitMover.units[i][25], 100, score, level);
                    } else if ((slotStats[slot][24] & 4096) == 4096) {
                        int score = -(slotStats[slot][24] & 1023);
                        int level = (slotStats[slot][24] & 4095) / 1024;
                        if ((slotStats[slot][24] & 8192) == 8192) {
                            onSkillKill(i, UnitMover.units[i][25], 100, score, level);
                        } else {
                            onSkillKill(i, UnitMover.units[i][25], -101, score, level);
                        }
                    } else if (slotStats[slot][24] == 0) {
                        UnitMover.units[i][14] = 0;
                        UnitMover.units[i][25] = -1;
                    }
                }
                if (kind == 10) {
                    if (slotStats[slot][24] < 4096 && slotStats[slot][24] != 0) {
                        int score = slotStats[slot][24] & 1023;
                        int level = slotStats[slot][24] / 1024;
                        onAllyKill(i, UnitMover.units[i][25], 100, score, level);
                    } else if ((slotStats[slot][24] & 4096) == 4096) {
                        int score = -(slotStats[slot][24] & 1023);
                        int level = (slotStats[slot][24] & 4095) / 1024;
                        if ((slotStats[slot][24] & 8192) == 8192) {
                            onTrapKill(i, UnitMover.units[i][25], 100, score, level);
                        } else {
                            onTrapKill(i, UnitMover.units[i][25], -101, score, level);
                        }
                    } else if (slotStats[slot][24] == 0) {
                        UnitMover.units[i][14] = 0;
                        UnitMover.units[i][25] = -1;
                    }
                }
                if (kind == 11) {
                    boolean hit = false;
                    if (GameScreen2.jackpotCooldown <= 0 && RandomUtil.nextInt(100) < 50) {
                        hit = true;
                    }
                    if (hit) {
                        ScrollController.scrollBy(-(RandomUtil.nextRange(25, 75) * GameScreen2.popularityParts[3] / 100));
                        GameScreen2.jackpotCooldown = GameScreen2.jackpotInterval << 1;
                        setSlotAction(slot, 14);
                        if (!TileMap.hasFlag(1) && TileMap.isIdle()) {
                            TileMap.showPanel(101);
                            TileMap.setFlag(1);
                        }
                    } else {
                        int cost = GameData.priceTable[variant];
                        ScrollController.distributeTicks(cost);
                        GameScreen2.expenseHistory[GameScreen2.turnCount % 7] += cost;
                        slotStats[slot][7] -= cost;
                        slotStats[slot][5] -= 2500;
                        UnitMover.units[i][14] = 0;
                    }
                }
            }
            if (unitId >= 200) {
                int buildingType = UnitRegistry.unitStats[0][UnitMover.units[i][25]];
                int kind = GameData.buildings[buildingType][17];
                if (kind == 9) {
                    UnitMover.units[i][14] = 30;
                    UnitMover.units[i][7] = 30000;
                    UnitRegistry.unitStats[4][UnitMover.units[i][25]] = 2;
                }
                if (kind == 10) {
                    UnitMover.units[i][14] = 30;
                    UnitMover.units[i][7] = 30000;
                    UnitRegistry.unitStats[4][UnitMover.units[i][25]] = 2;
                }
                if (kind == 12) {
                    UnitMover.units[i][14] = 0;
                }
            }
        } else if (UnitMover.units[i][14] == 12) {
            UnitMover.units[i][14] = 0;
            UnitMover.units[i][25] = -1;
        } else if (UnitMover.units[i][14] == 20) {
            if (unitId >= 100 && unitId < 200) {
                short current = UnitMover.units[i][25];
                if (UnitRegistry.unitStats[8][current] >= 0) {
                    current = UnitRegistry.unitStats[8][current];
                }
                if (UnitRegistry.unitStats[4][current] > 0
                        || GameScreen2.cellSlot == current && GameScreen2.lastState == 10) {
                    UnitMover.units[i][7] = 10;
                    UnitRegistry.unitStats[3][UnitMover.units[i][25]] = 2;
                } else {
                    int slot = unitId - 100;
                    int buildingType = UnitRegistry.unitStats[0][UnitMover.units[i][25]];
                    int kind = GameData.buildings[buildingType][17];
                    boolean flag = true;
                    if (!TileMap.hasFlag(4) && TileMap.isIdle() && kind == 9) {
                        TileMap.showPanel(103);
                        TileMap.setFlag(4);
                        UnitMover.units[i][7] = (short) GameScreen2.guestWaitTime;
                        flag = false;
                    }
                    if (!TileMap.hasFlag(8) && TileMap.isIdle() && kind == 10) {
                        TileMap.showPanel(104);
                        TileMap.setFlag(8);
                        UnitMover.units[i][7] = (short) GameScreen2.guestWaitTime;
                        flag = false;
                    }
                    if (flag) {
                        slotStats[slot][3] -= 2500;
                        slotStats[slot][5] -= 4000;
                        UnitMover.units[i][14] = 0;
                        setSlotAction(slot, 205);
                    } else {
                        UnitRegistry.unitStats[3][UnitMover.units[i][25]] = 1;
                    }
                }
            }
        } else if (UnitMover.units[i][14] == 30) {
            if (unitId >= 200) {
                UnitMover.units[i][7] = 30000;
            }
        } else {
            if (unitId >= 100 && unitId < 200) {
                UnitMover.units[i][14] = 0;
                int slot = unitId - 100;
                if (UnitMover.units[i][16] < 9400) {
                    if (RandomUtil.nextInt(20) > 18) {
                        leave = true;
                    }
                    if (UnitMover.units[i][16] < 7000) {
                        leave = true;
                    }
                }
                if (slotStats[slot][3] < 555) {
                    leave = true;
                }
                if (slotStats[slot][7] <= 0) {
                    leave = true;
                }
                if (!leave) {
                    boolean found = false;
                    // cumulative roll bounds: combat kinds, then 6, then 1/3, then 4, then idle
                    int playLimit = 0;
                    int limit6 = 0;
                    int limit13 = 0;
                    int limit4 = 0;
                    int weightSum = 0;
                    if (slotStats[slot][5] > 6000) {
                        playLimit = (8000 + (slotStats[slot][5] - 6000)) / 3;
                        limit6 = playLimit;
                        limit13 = playLimit;
                        limit4 = playLimit;
                        weightSum = playLimit;
                    }
                    if (slotStats[slot][12] < 3000) {
                        int score = 3000 - slotStats[slot][12];
                        limit6 += score;
                        limit13 += score;
                        limit4 += score;
                        weightSum += score;
                    }
                    if (slotStats[slot][10] < 3000) {
                        int score = 3000 - slotStats[slot][10];
                        limit13 += score;
                        limit4 += score;
                        weightSum += score;
                    }
                    if (slotStats[slot][8] < 3000) {
                        int score = 3000 - slotStats[slot][8];
                        limit4 += score;
                        weightSum += score;
                    }
                    weightSum += 313;
                    int fallback = -1;
                    int chosen = -1;
                    for (int attempt = 0; attempt < 3; ++attempt) {
                        int roll = RandomUtil.nextInt(weightSum);
                        if (roll < playLimit) {
                            int pick = RandomUtil.nextInt(
                                slotStats[slot][14] + slotStats[slot][16] + slotStats[slot][15]);
                            if (pick < slotStats[slot][14]) {
                                chosen = 11;
                            } else if (pick < slotStats[slot][14] + slotStats[slot][16]) {
                                chosen = 10;
                            } else {
                                chosen = 9;
                            }
                        }
                        if (roll >= playLimit && roll < limit6) {
                            chosen = 6;
                        }
                        if (roll >= limit6 && roll < limit13) {
                            if (RandomUtil.nextInt(slotStats[slot][17] + slotStats[slot][18])
                                    < slotStats[slot][17]) {
                                chosen = 1;
                            } else {
                                chosen = 3;
                            }
                        }
                        if (roll >= limit13 && roll < limit4) {
                            chosen = 4;
                        }
                        if (roll >= limit4) {
                            attempt = 3;
                        }
                        if (chosen >= 0) {
                            if (UnitRegistry.groupCount[chosen] > 0) {
                                int target = UnitRegistry.findUnitAt(i, chosen);
                                if (target >= 0) {
                                    found = true;
                                    fallback = -1;
                                    UnitMover.advanceUnit(i, target, RandomUtil.nextInt(25) + 150 << 1);
                                    moved = true;
                                    attempt = 3;
                                } else {
                                    fallback = chosen;
                                    chosen = -1;
                                }
                            } else {
                                fallback = chosen;
                                chosen = -1;
                            }
                        }
                    }
                    if (chosen >= 0 || fallback >= 0) {
                        if (chosen >= 0) {
                            setActionFor(slot, chosen, true);
                        } else {
                            setActionFor(slot, fallback, false);
                            slotStats[slot][3] -= 2500;
                        }
                    }
                    if (!found) {
                        for (; !moved; ) {
                            moved = UnitMover.tryMoveTo(i, (short) RandomUtil.nextInt(TileMap.mapCols),
                                (short) RandomUtil.nextInt(TileMap.mapRows), false);
                        }
                        UnitMover.units[i][7] = (short) ((RandomUtil.nextInt(25) + 50) << 1);
                    }
                } else {
                    UnitMover.tryMoveTo(i, TileMap.doorCol, TileMap.doorRow, false);
                    UnitMover.units[i][7] = 10000;
                    UnitMover.units[i][14] = 111;
                }
            }
            if (unitId >= 200) {
                if (UnitMover.units[i][14] == 101) {
                    refreshSummon(i);
                }
                UnitMover.units[i][14] = 0;
                int staff = unitId - 200;
                for (; !moved; ) {
                    moved = UnitMover.tryMoveTo(i, (short) (UnitMover.units[0][1] + RandomUtil.nextInt(10) - 5),
                        (short) (UnitMover.units[0][2] + RandomUtil.nextInt(10) - 5), false);
                }
                UnitMover.units[i][7] = (short) ((RandomUtil.nextInt(25) + 25) << 1);
                setSummonAction(staff, 9);
                if (leave) {
                    UnitMover.tryMoveTo(i, TileMap.doorCol, TileMap.doorRow, false);
                    UnitMover.units[i][7] = 10000;
                    UnitMover.units[i][14] = 111;
                }
            }
        }
    }

    private static void refreshSummon(int i) {
        int staff = UnitMover.units[i][0] - 200;
        if (staff >= 0) {
            TileMap.addMoney(-(GameScreen2.summonCost = summonSlots[staff][9]));
            GameScreen2.upkeepHistory[GameScreen2.turnCount % 7] += GameScreen2.summonCost;
            summonSlots[staff][1] = 4;
            GameScreen2.tileVisited[summonSlots[staff][14]] = 4;
            UnitMover.units[i][14] = 0;
            UnitMover.units[i][7] = 50;
        }
        if (GameScreen2.tutorialMode) {
            if (countSlotsOfType(4) >= GameData.stepSpawns[GameScreen2.levelIndex][GameScreen2.stepIndex][4]) {
                retreatAll();
            }
        }
        if (GameScreen2.sandboxMode) {
            short limit = 0;
            for (int step = 0; step <= GameScreen2.sandboxStep; ++step) {
                short stageLimit;
                if (GameScreen2.popularityTotal >= GameData.stepSpawns[GameScreen2.levelIndex][step][5]
                        && (stageLimit = GameData.stepSpawns[GameScreen2.levelIndex][step][4]) > limit) {
                    limit = stageLimit;
                }
            }
            if (countSlotsOfType(4) > limit) {
                retreatAll();
            }
        }
    }

    private static void retreatAll() {
        short u;
        for (int j = 0; j < 10; ++j) {
            if (summonSlots[j][1] == 2 || summonSlots[j][1] == 1) {
                u = summonSlots[j][0];
                if (UnitMover.units[u][14] != 111 && UnitMover.units[u][14] != 112) {
                    clearBusyFlag(u);
                    UnitMover.tryMoveTo(u, TileMap.doorCol, TileMap.doorRow, false);
                    UnitMover.units[u][7] = 10000;
                    UnitMover.units[u][14] = 111;
                }
            }
        }
    }

    // ===== attack trigger =====

    /** resolves a group attack on the building at (x,y); returns true if an attack went in. */
    public static boolean attackTarget(int x, int y) {
        boolean flag = false;
        int target = -1;
        int cls = -1;
        int groupSize = -1;
        int memberCount = 0;
        for (int i = 0; i < 100; ++i) {
            if (UnitRegistry.unitStats[0][i] > 0 && UnitRegistry.unitStats[1][i] == x && UnitRegistry.unitStats[2][i] == y) {
                target = i;
                cls = GameData.buildings[UnitRegistry.unitStats[0][i]][17];
                groupSize = GameData.buildings[UnitRegistry.unitStats[0][i]][18];
                i = 100;
            }
        }
        int capacity = groupSize + 1;
        int[] members = new int[capacity];
        boolean group;
        int dealerRow;
        for (int i = 0; i < 35; ++i) {
            group = false;
            if (UnitMover.units[i][25] == target) {
                group = true;
            } else if (groupSize > 0) {
                for (int j = 0; j < 100; ++j) {
                    if (UnitRegistry.unitStats[8][j] == target && UnitMover.units[i][25] == j) {
                        group = true;
                        j = 100;
                    }
                }
            }
            if (group) {
                if (UnitMover.units[i][0] < 200) {
                    if (UnitMover.units[i][14] == 20 || UnitMover.units[i][14] == 11) {
                        members[memberCount] = i;
                        ++memberCount;
                    }
                }
            }
        }
        dealerRow = -1;
        for (int j = 0; j < 35; ++j) {
            if (UnitMover.units[j][25] == target && UnitMover.units[j][0] >= 200) {
                if (UnitMover.units[j][14] == 30 || UnitMover.units[j][14] == 31) {
                    dealerRow = j;
                    j = 35;
                }
            }
        }
        if (dealerRow == -1 && GameScreen2.cellSlot == target) {
            if (GameScreen2.lastState == 11 || GameScreen2.lastState == 10) {
                dealerRow = 0;
            }
        }
        if (dealerRow > 0 && memberCount == 0 && UnitMover.units[dealerRow][14] == 31) {
            UnitMover.units[dealerRow][14] = 30;
            UnitMover.units[dealerRow][7] = 30000;
        }
        if (memberCount > 0 && dealerRow > 0) {
            int skill = 0;
            int stat = 0;
            int itemGame = 0;
            int bonus = 0;
            int sound = 0;
            int timer = 0;
            int baseWin = 0;
            int badge = 0;
            boolean start = false;
            if (cls == 9 || cls == 10) {
                switch (cls) {
                    case 9:
                        skill = 4;
                        stat = 22;
                        itemGame = 0;
                        timer = 200;
                        badge = 2;
                        baseWin = 20;
                        bonus = 60;
                        sound = 18;
                        break;
                    case 10:
                        skill = 5;
                        stat = 23;
                        itemGame = 1;
                        timer = 200;
                        badge = 3;
                        baseWin = 20;
                        bonus = 100;
                        sound = 17;
                        break;
                }
                int staff = UnitMover.units[dealerRow][0] - 200;
                if (memberCount < capacity) {
                    if (UnitMover.units[dealerRow][14] == 30) {
                        UnitMover.units[dealerRow][14] = 31;
                        UnitMover.units[dealerRow][7] = 30100;
                        setSummonAction(staff, 15);
                    }
                    if (UnitMover.units[dealerRow][14] == 31) {
                        if (UnitMover.units[dealerRow][7] < 30000) {
                            start = true;
                        }
                    }
                } else {
                    start = true;
                }
                if (start) {
                    flag = true;
                    UnitRegistry.unitStats[4][UnitMover.units[dealerRow][25]] = 2;
                    int sum = 0;
                    for (int i = 0; i < memberCount; ++i) {
                        int slot = UnitMover.units[members[i]][0] - 100;
                        sum += slotStats[slot][stat];
                    }
                    int average = sum / memberCount;
                    short dealerSkill = summonSlots[staff][skill];
                    int power = summonSlots[staff][6] / 10;
                    int upgrades = 0;
                    for (int i = 0; i < BattleMenu.itemTotal; ++i) {
                        if (BattleMenu.isDisabled(i)) {
                            if (GameData.itemInfo[i][4] == itemGame) {
                                if (GameData.itemInfo[i][5] > 0) {
                                    ++upgrades;
                                }
                                if (GameData.itemInfo[i][7] > 0) {
                                    ++upgrades;
                                }
                                power += GameData.itemInfo[i][6];
                            }
                        }
                    }
                    int strength = dealerSkill + upgrades * 5;
                    int base = baseWin + power;
                    int full = base + base * ((memberCount - 1) * bonus) / 100;
                    boolean won = false;
                    boolean bigLoss = false;
                    int hits = 0;
                    for (int i = 0; i < 20; ++i) {
                        if (RandomUtil.nextInt(strength) < RandomUtil.nextInt(average)) {
                            ++hits;
                        }
                    }
                    int result = full - hits * full / 12;
                    if (result > 0) {
                        won = true;
                    }
                    if (hits > 20 - summonSlots[staff][6] / 5) {
                        bigLoss = true;
                        if (result > 0) {
                            result = 0;
                        }
                        result = result - hits * full / 10;
                    }
                    int outcome;
                    if (result <= 0) {
                        won = false;
                        outcome = result / 2;
                    } else {
                        outcome = (result * 75 + full * 25) / 100;
                    }
                    for (int i = 0; i < memberCount; ++i) {
                        int slot = UnitMover.units[members[i]][0] - 100;
                        if (won) {
                            slotStats[slot][24] = (short) outcome;
                        } else if (bigLoss) {
                            slotStats[slot][24] = (short) ((Math.abs(outcome) | 4096));
                        } else {
                            slotStats[slot][24] = (short)
                                ((Math.abs(outcome) | 4096 | 8192));
                        }
                        timer = timer * 100 / 100;
                        UnitMover.units[members[i]][14] = 11;
                        UnitMover.units[members[i]][7] = (short) timer;
                        setSlotAction(slot, badge);
                    }
                    UnitMover.units[dealerRow][14] = 11;
                    UnitMover.units[dealerRow][7] = (short) (timer + 1);
                    setSummonAction(staff, badge);
                    if (!GameScreen2.inCardGame && !GameScreen2.inRouletteGame) {
                        EntryCache.queueSlot(sound);
                    }
                }
            }
        }
        if (memberCount > 0 && dealerRow == 0) {
            flag = true;
            if (((cls == 9 && !TileMap.isBusy() && !GameScreen2.inRouletteGame)
                    || (cls == 10 && !TileMap.isBusy() && !GameScreen2.inCardGame))) {
                UnitRegistry.unitStats[4][target] = 2;
                for (int i = 0; i < memberCount; ++i) {
                    UnitMover.units[members[i]][14] = 11;
                    UnitMover.units[members[i]][7] = 30000;
                }
                UnitMover.units[dealerRow][14] = 11;
                UnitMover.units[dealerRow][7] = 30000;
                switch (cls) {
                    case 9:
                        GameScreen2.inRouletteGame = true;
                        CheatMeter.start(1, members, memberCount, target);
                        break;
                    case 10:
                        CheatMeter.start(2, members, memberCount, target);
                        GameScreen2.inCardGame = true;
                        break;
                }
                GameScreen2.freeScroll = false;
            }
        }
        return flag;
    }

    // ===== kill resolution =====

    public static void onPlayerKill(int unit, int target, int ratingEffect,
            int amount, int players) {
        int guest = UnitMover.units[unit][0] - 100;
        TileMap.addMoney(amount);
        GameScreen2.revenueHistory[GameScreen2.turnCount % 7] += amount;
        slotStats[guest][7] -= amount;
        slotStats[guest][3] += 1000;
        slotStats[guest][5] -= 5000;
        slotStats[guest][24] = 0;
        UnitMover.units[unit][7] = 20;
        UnitMover.units[unit][14] = 12;
        UnitRegistry.unitStats[4][target] = 0;
        UnitRegistry.unitStats[3][UnitMover.units[unit][25]] = 0;
        ++GameScreen2.rouletteRoundsWon;
        GameScreen2.rouletteTakings += amount;
        setSlotAction(guest, adjustSpeedStat(ratingEffect) + 1500);
        int dealer;
        if ((dealer = UnitMover.findUnitForTarget(target)) >= 0) {
            unit = summonSlots[dealer][0];
            setSummonAction(dealer, 4);
            UnitMover.units[unit][7] = 1;
            GameScreen2.staffRouletteTakings += amount;
        } else {
            GameScreen2.cellSlot = -1;
            ++GameScreen2.ownRouletteWins;
            GameScreen2.ownRouletteTakings += amount;
            if (players > 1) {
                GameScreen2.bonusJ += amount;
            }
            if (players > 2) {
                GameScreen2.bonusK += amount;
            }
        }
    }

    public static void onAllyKill(int unit, int target, int ratingEffect,
            int amount, int players) {
        int guest = UnitMover.units[unit][0] - 100;
        TileMap.addMoney(amount);
        GameScreen2.costHistory[GameScreen2.turnCount % 7] += amount;
        slotStats[guest][7] -= amount;
        slotStats[guest][3] += 1000;
        slotStats[guest][5] -= 5000;
        slotStats[guest][24] = 0;
        UnitMover.units[unit][7] = 20;
        UnitMover.units[unit][14] = 12;
        UnitRegistry.unitStats[4][target] = 0;
        UnitRegistry.unitStats[3][UnitMover.units[unit][25]] = 0;
        ++GameScreen2.cardRoundsWon;
        GameScreen2.cardTakings += amount;
        setSlotAction(guest, adjustSpeedStat(ratingEffect) + 1500);
        int dealer;
        if ((dealer = UnitMover.findUnitForTarget(target)) >= 0) {
            unit = summonSlots[dealer][0];
            setSummonAction(dealer, 4);
            UnitMover.units[unit][7] = 1;
            GameScreen2.staffCardTakings += amount;
        } else {
            GameScreen2.cellSlot = -1;
            ++GameScreen2.ownCardWins;
            GameScreen2.ownCardTakings += amount;
            if (players > 1) {
                GameScreen2.bonusG += amount;
            }
            if (players > 2) {
                GameScreen2.bonusH += amount;
            }
        }
    }

    public static void onSkillKill(int unit, int target, int ratingEffect, int amount,
            int players) {
        int guest = UnitMover.units[unit][0] - 100;
        slotStats[guest][24] = 0;
        UnitMover.units[unit][7] = 20;
        UnitMover.units[unit][14] = 12;
        UnitRegistry.unitStats[4][target] = 0;
        UnitRegistry.unitStats[3][UnitMover.units[unit][25]] = 0;
        ++GameScreen2.rouletteRoundsLost;
        GameScreen2.rouletteTakings += amount;
        setSlotAction(guest, adjustSpeedStat(ratingEffect) + 1500);
        if (ratingEffect < -100) {
            slotStats[guest][3] = 0;
            slotStats[guest][5] = 0;
        } else {
            slotStats[guest][3] += 1000;
            slotStats[guest][5] -= 5000;
        }
        if (!GameScreen2.inCardGame && !GameScreen2.inRouletteGame) {
            EntryCache.queueSlot(19);
        }
        TileMap.addMoney(amount);
        GameScreen2.revenueHistory[GameScreen2.turnCount % 7] += amount;
        int dealer;
        if ((dealer = UnitMover.findUnitForTarget(target)) >= 0) {
            unit = summonSlots[dealer][0];
            setSummonAction(dealer, 5);
            UnitMover.units[unit][7] = 1;
            GameScreen2.staffRouletteTakings += amount;
        } else {
            GameScreen2.cellSlot = -1;
            GameScreen2.ownRouletteTakings += amount;
            if (players > 1) {
                GameScreen2.bonusJ += amount;
            }
            if (players > 2) {
                GameScreen2.bonusK += amount;
            }
            if (amount < 0 && ratingEffect >= -100) {
                ++GameScreen2.ownRouletteLosses;
            }
        }
    }

    public static void onTrapKill(int unit, int target, int ratingEffect, int amount,
            int players) {
        int guest = UnitMover.units[unit][0] - 100;
        slotStats[guest][24] = 0;
        UnitMover.units[unit][7] = 20;
        UnitMover.units[unit][14] = 12;
        UnitRegistry.unitStats[3][UnitMover.units[unit][25]] = 0;
        UnitRegistry.unitStats[4][target] = 0;
        ++GameScreen2.cardRoundsLost;
        GameScreen2.cardTakings += amount;
        setSlotAction(guest, adjustSpeedStat(ratingEffect) + 1500);
        if (ratingEffect < -100) {
            slotStats[guest][3] = 0;
            slotStats[guest][5] = 0;
        } else {
            slotStats[guest][3] += 1000;
            slotStats[guest][5] -= 5000;
        }
        if (!GameScreen2.inCardGame && !GameScreen2.inRouletteGame) {
            EntryCache.queueSlot(19);
        }
        TileMap.addMoney(amount);
        GameScreen2.costHistory[GameScreen2.turnCount % 7] += amount;
        int dealer;
        if ((dealer = UnitMover.findUnitForTarget(target)) >= 0) {
            unit = summonSlots[dealer][0];
            setSummonAction(dealer, 5);
            UnitMover.units[unit][7] = 1;
            GameScreen2.staffCardTakings += amount;
        } else {
            GameScreen2.cellSlot = -1;
            GameScreen2.ownCardTakings += amount;
            if (players > 1) {
                GameScreen2.bonusG += amount;
            }
            if (players > 2) {
                GameScreen2.bonusH += amount;
            }
            if (amount < 0 && ratingEffect >= -100) {
                ++GameScreen2.ownCardLosses;
            }
        }
    }

    // ===== cleanup =====

    public static void clearBusyFlag(int user) {
        short buildingSlot;
        if ((buildingSlot = UnitMover.units[user][25]) >= 0) {
            if (UnitMover.units[user][14] == 11 || UnitMover.units[user][14] == 20) {
                UnitRegistry.unitStats[3][buildingSlot] = 0;
            }
        }
    }

    public static void resetTargetState(int staffUnit) {
        short buildingSlot;
        if ((buildingSlot = UnitMover.units[staffUnit][25]) >= 0) {
            byte buildingClass = UnitRegistry.unitStats[6][buildingSlot];
            if (UnitMover.units[staffUnit][14] == 11 || UnitMover.units[staffUnit][14] == 20
                    || UnitMover.units[staffUnit][14] == 31 || UnitMover.units[staffUnit][14] == 30) {
                UnitRegistry.unitStats[4][buildingSlot] = 0;
                for (int i = 0; i < 35; ++i) {
                    if (UnitMover.units[i][25] >= 0) {
                        if (UnitMover.units[i][25] == buildingSlot
                                || UnitRegistry.unitStats[0][UnitMover.units[i][25]] == buildingSlot) {
                            if (UnitMover.units[i][0] >= 100 && UnitMover.units[i][0] < 200) {
                                int guest = UnitMover.units[i][0] - 100;
                                if (slotStats[guest][24] != 0 || (
                                        buildingClass != 10 && buildingClass != 9)) {
                                    slotStats[guest][24] = 0;
                                    UnitMover.units[i][14] = 20;
                                    UnitMover.units[i][7] = 150;
                                }
                            }
                        }
                    }
                }
            }
            if (UnitMover.units[staffUnit][14] == 10) {
                UnitRegistry.unitStats[4][buildingSlot] = 0;
            }
        }
    }

    // ===== per-slot tick =====

    public static void updateSlotStats() {
        for (int guest = 0; guest < 25; ++guest) {
            if (GameScreen2.turnTicks % 10 == guest % 10 && slotStats[guest][1] > 0) {
                short unit = slotStats[guest][0];
                int bonus = 2;
                short x = UnitMover.units[unit][1];
                short y = UnitMover.units[unit][2];
                short status = UnitMover.units[unit][14];
                int elapsed = slotStats[guest][20] + slotStats[guest][21] * 10000 - GameScreen2.idleTimer;
                short last3 = slotStats[guest][3];
                short last5 = slotStats[guest][5];
                short last10 = slotStats[guest][10];
                short last8 = slotStats[guest][8];
                short last12 = slotStats[guest][12];
                if (UnitMover.units[unit][14] == 11 || UnitMover.units[unit][14] == 20) {
                    bonus = 1;
                }
                byte zone = TileMap.getZoneAt(x, y);
                if (TileMap.zones[zone][6] > 0 && UnitMover.units[unit][14] != 111) {
                    int delta = TileMap.getTileDecor(x, y) * 100 / 31 - slotStats[guest][4];
                    slotStats[guest][3] += (delta << 1) * bonus;
                    slotStats[guest][10] -= slotStats[guest][11] * bonus;
                    slotStats[guest][8] -= slotStats[guest][9] * bonus;
                    int adjust = TileMap.getTilePlants(x, y) * 100 / 3 - slotStats[guest][13];
                    slotStats[guest][12] += adjust * bonus;
                    int bonusStat;
                    if (slotStats[guest][3] > 7500) {
                        bonusStat = (slotStats[guest][3] - 7500) * 15 * slotStats[guest][6]
                            / 7500;
                        if (slotStats[guest][5] < 10000) {
                            delta = bonusStat * (10000 - slotStats[guest][5]) / 10000;
                            slotStats[guest][5] += delta / 2 * bonus;
                        }
                    }
                    if (slotStats[guest][10] < 3000) {
                        bonusStat = (3000 - slotStats[guest][10]) * 150 / 3000;
                        slotStats[guest][3] -= bonusStat / 2 * bonus;
                    }
                    if (slotStats[guest][8] < 3000) {
                        bonusStat = (3000 - slotStats[guest][8]) * 150 / 3000;
                        slotStats[guest][3] -= bonusStat / 2 * bonus;
                    }
                    if (slotStats[guest][12] < 3000) {
                        bonusStat = (3000 - slotStats[guest][12]) * 150 / 3000;
                        slotStats[guest][3] -= bonusStat / 2 * bonus;
                    }
                    if (slotStats[guest][3] < 3333) {
                        bonusStat = (3333 - slotStats[guest][3]) * 600 / 3333;
                        slotStats[guest][5] -= bonusStat / 4 * bonus;
                    }
                }
                if (slotStats[guest][3] < 0) {
                    slotStats[guest][3] = 0;
                }
                if (slotStats[guest][3] > 10000) {
                    slotStats[guest][3] = 10000;
                }
                if (slotStats[guest][5] < 0) {
                    slotStats[guest][5] = 0;
                }
                if (slotStats[guest][5] > 10000) {
                    slotStats[guest][5] = 10000;
                }
                if (slotStats[guest][10] < 0) {
                    slotStats[guest][10] = 0;
                }
                if (slotStats[guest][10] > 10000) {
                    slotStats[guest][10] = 10000;
                }
                if (slotStats[guest][8] < 0) {
                    slotStats[guest][8] = 0;
                }
                if (slotStats[guest][8] > 10000) {
                    slotStats[guest][8] = 10000;
                }
                boolean handled = false;
                if (status == 11) {
                    handled = true;
                }
                if (!handled & elapsed > 20) {
                    if (slotStats[guest][3] >= 6666 && last3 < 6666 && !handled
                            && slotStats[guest][19] != 4) {
                        setSlotAction(guest, 4);
                        handled = true;
                    }
                    if (slotStats[guest][3] <= 3333 && last3 > 3333 && !handled
                            && slotStats[guest][19] != 5) {
                        setSlotAction(guest, 5);
                        handled = true;
                    }
                    if (slotStats[guest][5] >= 6000 && last5 < 6000 && !handled
                            && slotStats[guest][19] != 0) {
                        setSlotAction(guest, 0);
                        handled = true;
                    }
                    for (int level = 1; level <= 2; ++level) {
                        if (slotStats[guest][10] < level * 3000 / 3 && !handled
                                && last10 >= level * 3000 / 3) {
                            setSlotAction(guest, 6 + (3 - level) * 100);
                            handled = true;
                        }
                        if (slotStats[guest][8] < level * 3000 / 3 && !handled
                                && last8 >= level * 3000 / 3) {
                            setSlotAction(guest, 7 + (3 - level) * 100);
                            handled = true;
                        }
                        if (slotStats[guest][12] < level * 3000 / 3 && !handled
                                && last12 >= level * 3000 / 3) {
                            setSlotAction(guest, 11 + (3 - level) * 100);
                            handled = true;
                        }
                    }
                }
                if (!handled & elapsed > 60) {
                    if (slotStats[guest][3] < 3333) {
                        if (slotStats[guest][19] % 100 != 5) {
                            setSlotAction(guest, 5);
                            handled = true;
                        }
                    }
                    if (slotStats[guest][3] > 6666) {
                        if (slotStats[guest][19] % 100 != 4) {
                            setSlotAction(guest, 4);
                            handled = true;
                        }
                    }
                    if (slotStats[guest][5] > 8000) {
                        if (slotStats[guest][19] % 100 != 0 && !handled) {
                            setSlotAction(guest, 0);
                            handled = true;
                        }
                    }
                    if (slotStats[guest][10] < 1000) {
                        if (slotStats[guest][19] % 100 != 6 && !handled) {
                            setSlotAction(guest, 206);
                            handled = true;
                        }
                    }
                    if (slotStats[guest][8] < 1000) {
                        if (slotStats[guest][19] % 100 != 7 && !handled) {
                            setSlotAction(guest, 207);
                            handled = true;
                        }
                    }
                    if (slotStats[guest][12] < 1000) {
                        if (slotStats[guest][19] % 100 != 11 && !handled) {
                            setSlotAction(guest, 211);
                            handled = true;
                        }
                    }
                    if (slotStats[guest][5] > 6000) {
                        if (slotStats[guest][19] % 100 != 0 && !handled) {
                            setSlotAction(guest, 0);
                            handled = true;
                        }
                    }
                }
                if (!handled & elapsed > 100) {
                    if (slotStats[guest][3] < 3333) {
                        setSlotAction(guest, 5);
                        handled = true;
                    }
                    if (slotStats[guest][3] > 6666) {
                        setSlotAction(guest, 4);
                        handled = true;
                    }
                    if (slotStats[guest][10] < 1000) {
                        if (!handled) {
                            setSlotAction(guest, 206);
                            handled = true;
                        }
                    }
                    if (slotStats[guest][8] < 1000) {
                        if (!handled) {
                            setSlotAction(guest, 207);
                            handled = true;
                        }
                    }
                    if (slotStats[guest][12] < 1000) {
                        if (!handled) {
                            setSlotAction(guest, 211);
                            handled = true;
                        }
                    }
                    if (slotStats[guest][5] > 8666) {
                        if (!handled) {
                            setSlotAction(guest, 0);
                        }
                    }
                }
            }
        }
    }

    // ===== summon AI tick =====

    public static void updateSummons() {
        int staff;
        short staffUnit;
        for (staff = 0; staff < 10; ++staff) {
            if (GameScreen2.turnTicks % 10 == staff % 10 && summonSlots[staff][1] > 0) {
                staffUnit = summonSlots[staff][0];
                if (summonSlots[staff][1] == 2 || summonSlots[staff][1] == 1
                        || summonSlots[staff][1] == 3) {
                    setSummonAction(staff, 10);
                }
                short buildingSlot;
                if (summonSlots[staff][1] == 4) {
                    if (UnitMover.units[staffUnit][14] == 30 || UnitMover.units[staffUnit][14] == 31) {
                        attackTarget(UnitRegistry.unitStats[1][UnitMover.units[staffUnit][25]],
                            UnitRegistry.unitStats[2][UnitMover.units[staffUnit][25]]);
                    }
                    if (UnitMover.units[staffUnit][14] == 11) {
                        if ((buildingSlot = UnitMover.units[staffUnit][25]) >= 0) {
                            if (GameData.buildings[UnitRegistry.unitStats[0][buildingSlot]][17] == 12) {
                                if (BattleMenu.itemScores[summonSlots[staff][10]] <= 0) {
                                    BattleMenu.selectItem(summonSlots[staff][10]);
                                    if (!BattleMenu.isDisabled(summonSlots[staff][10])) {
                                        TileMap.showPanel(18);
                                        BattleMenu.markUsed(summonSlots[staff][10]);
                                        if (GameData.itemInfo[summonSlots[staff][10]][4] == 0) {
                                            EntryCache.queueSlot(18);
                                        } else {
                                            EntryCache.queueSlot(17);
                                        }
                                    }
                                    UnitMover.units[staffUnit][14] = 12;
                                    UnitMover.units[staffUnit][7] = 30;
                                    UnitRegistry.unitStats[4][buildingSlot] = 0;
                                } else {
                                    if (!BattleMenu.isDisabled(summonSlots[staff][10])) {
                                        BattleMenu.itemScores[summonSlots[staff][10]] -= (summonSlots[staff][7]
                                            + summonSlots[staff][7]) * 10 / 2;
                                        if ((GameScreen2.inRouletteGame || GameScreen2.inCardGame)
                                                && BattleMenu.itemScores[summonSlots[staff][10]]
                                                    <= 0) {
                                            BattleMenu.itemScores[summonSlots[staff][10]] = 1;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    // ===== action helpers =====

    private static void setSlotAction(int slot, int badge) {
        slotStats[slot][19] = (short) badge;
        slotStats[slot][20] = (short) (GameScreen2.idleTimer % 10000);
        slotStats[slot][21] = (short) (GameScreen2.idleTimer / 10000);
    }

    private static void setSummonAction(int staff, int badge) {
        summonSlots[staff][11] = (short) badge;
        summonSlots[staff][12] = (short) (GameScreen2.idleTimer % 10000);
        summonSlots[staff][13] = (short) (GameScreen2.idleTimer / 10000);
    }

    private static void setActionFor(int slot, int buildingClass, boolean available) {
        int badge = 0;
        switch (buildingClass) {
            case 1:
                badge = 12;
                break;
            case 3:
                badge = 13;
                break;
            case 4:
                badge = 7;
                break;
            case 6:
                badge = 8;
                break;
            case 9:
                badge = 2;
                break;
            case 10:
                badge = 3;
                break;
            case 11:
                badge = 1;
                break;
        }
        if (!available) {
            badge += 200;
        }
        setSlotAction(slot, badge);
    }

    // ===== unit spawning =====

    public static void spawnSlot() {
        int code = -1;
        int part3 = 3;
        int part0;
        int part1;
        int part2;
        // re-roll until the packed look differs from unit 0's
        for (; code == -1 || code == UnitMover.units[0][22]; code = UnitMover.packState(part0, part1, part2, part3)) {
            part0 = RandomUtil.nextInt(GameScreen2.lookChoices[0][0]);
            part1 = RandomUtil.nextInt(GameScreen2.lookChoices[0][1]);
            part2 = RandomUtil.nextInt(GameScreen2.lookChoices[0][2]);
            for (; part3 == 3; ) {
                part3 = RandomUtil.nextInt(GameScreen2.lookChoices[0][3]);
            }
            for (; part0 == 1 && part1 == 0; ) {
                part1 = RandomUtil.nextInt(GameScreen2.lookChoices[0][1]);
            }
        }
        int appearance = code;
        int step = GameScreen2.stepIndex;
        int levelNo = GameScreen2.levelIndex;
        int guest;
        for (guest = 0; slotStats[guest][1] != 0; ) {
            ++guest;
        }
        int current = RandomUtil.nextInt(GameData.routes[levelNo].length);
        byte startX = GameData.routes[levelNo][current][0];
        byte startY = GameData.routes[levelNo][current][1];
        byte endX = GameData.routes[levelNo][current][GameData.routes[levelNo][current].length - 2];
        byte endY = GameData.routes[levelNo][current][GameData.routes[levelNo][current].length - 1];
        int unit = UnitMover.addUnit(startX, startY, guest + 100, appearance);
        UnitMover.units[unit][14] = 101;
        UnitMover.units[unit][7] = 10000;
        UnitMover.units[unit][20] = (short) current;
        UnitMover.tryMoveTo(unit, endX, endY, true);
        code = 0;
        byte guestClass = -1;
        if (GameScreen2.tutorialMode) {
            int roll = RandomUtil.nextInt(100);
            for (int i = 0; i < GameData.levelWeights[levelNo][step].length / 2; ++i) {
                code += GameData.levelWeights[levelNo][step][(i << 1) + 1];
                if (roll < code) {
                    guestClass = GameData.levelWeights[levelNo][step][i << 1];
                    i = GameData.levelWeights[levelNo][step].length / 2;
                }
            }
        }
        if (GameScreen2.sandboxMode) {
            byte[] classPool = new byte[100];
            for (int i = GameScreen2.levelIndex; i <= GameScreen2.levelIndex; ++i) {
                if (GameData.levelConfig[i].length > 0) {
                    for (int j = 0; j < GameData.levelConfig[i][2]; ++j) {
                        for (int k = 0; k < GameData.levelWeights[i][j].length / 2; ++k) {
                            byte kind = GameData.levelWeights[i][j][k << 1];
                            if (GameScreen2.popularityTotal
                                    >= GameData.classStats[kind][36] * 50) {
                                if (GameScreen2.popularityTotal <= GameData.classStats[kind][37] * 50) {
                                    classPool[code] = kind;
                                    ++code;
                                }
                            }
                        }
                    }
                }
            }
            guestClass = classPool[RandomUtil.nextInt(code)];
        }
        if (guestClass == -1) {
            guestClass = 0;
        }
        slotStats[guest][0] = (short) unit;
        slotStats[guest][1] = 1;
        slotStats[guest][2] = 0;
        slotStats[guest][3] = (short) (RandomUtil.nextRange(GameData.classStats[guestClass][2],
            GameData.classStats[guestClass][3]) * 100);
        slotStats[guest][4] = (short) RandomUtil.nextRange(GameData.classStats[guestClass][4],
            GameData.classStats[guestClass][5]);
        slotStats[guest][5] = (short) (RandomUtil.nextRange(GameData.classStats[guestClass][6],
            GameData.classStats[guestClass][7]) * 100);
        slotStats[guest][6] = (short) RandomUtil.nextRange(GameData.classStats[guestClass][8],
            GameData.classStats[guestClass][9]);
        slotStats[guest][7] = (short) (RandomUtil.nextRange(GameData.classStats[guestClass][0],
            GameData.classStats[guestClass][1]) * 10);
        slotStats[guest][25] = slotStats[guest][7];
        slotStats[guest][10] = (short) (RandomUtil.nextRange(GameData.classStats[guestClass][14],
            GameData.classStats[guestClass][15]) * 100);
        slotStats[guest][11] = (short) RandomUtil.nextRange(GameData.classStats[guestClass][16],
            GameData.classStats[guestClass][17]);
        slotStats[guest][8] = (short) (RandomUtil.nextRange(GameData.classStats[guestClass][10],
            GameData.classStats[guestClass][11]) * 100);
        slotStats[guest][9] = (short) RandomUtil.nextRange(GameData.classStats[guestClass][12],
            GameData.classStats[guestClass][13]);
        slotStats[guest][12] = (short) (RandomUtil.nextRange(GameData.classStats[guestClass][18],
            GameData.classStats[guestClass][19]) * 100);
        slotStats[guest][13] = (short) RandomUtil.nextRange(GameData.classStats[guestClass][20],
            GameData.classStats[guestClass][21]);
        slotStats[guest][21] = (short) (GameScreen2.idleTimer / 10000);
        slotStats[guest][20] = (short) (GameScreen2.idleTimer % 10000);
        slotStats[guest][19] = -1;
        slotStats[guest][14] = (short) RandomUtil.nextRange(GameData.classStats[guestClass][22],
            GameData.classStats[guestClass][23]);
        slotStats[guest][15] = (short) RandomUtil.nextRange(GameData.classStats[guestClass][24],
            GameData.classStats[guestClass][25]);
        slotStats[guest][16] = (short) RandomUtil.nextRange(GameData.classStats[guestClass][26],
            GameData.classStats[guestClass][27]);
        slotStats[guest][17] = (short) RandomUtil.nextRange(GameData.classStats[guestClass][28],
            GameData.classStats[guestClass][29]);
        slotStats[guest][18] = (short) RandomUtil.nextRange(GameData.classStats[guestClass][30],
            GameData.classStats[guestClass][31]);
        slotStats[guest][22] = (short) RandomUtil.nextRange(GameData.classStats[guestClass][32],
            GameData.classStats[guestClass][33]);
        slotStats[guest][23] = (short) RandomUtil.nextRange(GameData.classStats[guestClass][34],
            GameData.classStats[guestClass][35]);
        slotStats[guest][26] = 0;
        RankedList.insertSorted(guest + 100);
        ++spawnCount;
    }

    public static void spawnRandom() {
        spawnSummon(-1);
    }

    public static void markUnlocked(int level, int step) {
        for (int i = 0; i < GameData.spawnLists[level][step].length; ++i) {
            byte staffType = GameData.spawnLists[level][step][i];
            if (GameScreen2.tileVisited[staffType] == 1) {
                GameScreen2.tileVisited[staffType] = 2;
                ++GameScreen2.lastDir;
            }
        }
    }

    public static int spawnSummon(int staffType) {
        int staff = 0;
        int stepNo = GameScreen2.stepIndex;
        int levelNo = GameScreen2.levelIndex;
        int skip = 0;
        int current;
        byte startX, startY, endX, endY;
        if (GameScreen2.sandboxMode) {
            stepNo = GameScreen2.sandboxStep;
        }
        if (staffType == -1) {
            int found;
            for (found = 0; found == 0; ) {
                staffType = RandomUtil.nextInt(GameData.summonDefs.length);
                for (int j = 0; j < GameData.spawnLists[levelNo][stepNo].length; ++j) {
                    if (staffType == GameData.spawnLists[levelNo][stepNo][j]) {
                        found = 1;
                        for (int k = 0; k < 10; ++k) {
                            if (summonSlots[k][14] == staffType && summonSlots[k][1] != 0) {
                                found = 0;
                                k = 10;
                            }
                        }
                        if (found != 0) {
                            j = GameData.spawnLists[levelNo][stepNo].length;
                        }
                    }
                }
            }
            if (GameScreen2.tileVisited[staffType] == 2) {
                skip = 1;
            }
        }

        if (skip != 0) {
            return staff;
        }
        for (staff = 0; summonSlots[staff][1] != 0; ) {
            ++staff;
        }

        current = RandomUtil.nextInt(GameData.routes[levelNo].length);
        startX = GameData.routes[levelNo][current][0];
        startY = GameData.routes[levelNo][current][1];
        endX = GameData.routes[levelNo][current][
            GameData.routes[levelNo][current].length - 2];
        endY = GameData.routes[levelNo][current][
            GameData.routes[levelNo][current].length - 1];
        int u = UnitMover.addUnit(startX, startY, staff + 200, 0);
        UnitMover.units[u][14] = 101;
        UnitMover.units[u][7] = 10000;
        UnitMover.units[u][20] = (short) current;
        UnitMover.tryMoveTo(u, endX, endY, true);
        summonSlots[staff][0] = (short) u;
        summonSlots[staff][1] = GameScreen2.tileVisited[staffType];
        summonSlots[staff][2] = -1;
        summonSlots[staff][3] = -1;
        summonSlots[staff][5] = GameData.summonDefs[staffType][1];
        summonSlots[staff][4] = GameData.summonDefs[staffType][0];
        summonSlots[staff][7] = GameData.summonDefs[staffType][3];
        summonSlots[staff][6] = GameData.summonDefs[staffType][2];
        summonSlots[staff][8] = GameData.summonDefs[staffType][4];
        summonSlots[staff][9] = GameData.summonDefs[staffType][5];
        summonSlots[staff][15] = GameData.summonDefs[staffType][8];
        summonSlots[staff][10] = -1;
        summonSlots[staff][14] = (short) staffType;
        UnitMover.units[u][22] = (short) UnitMover.decodeState(GameData.summonDefs[staffType][6]);
        RankedList.insertSorted(staff + 200);
        ++summonCount;
        return staff;
    }

    /** sends staff member staffIndex to the selected building; a non-negative itemIndex is stored for it. */
    public static void dispatchSummon(int staffIndex, int itemIndex) {
        short unit;
        int offX;
        int offY, kind, buildingSlot;
        buildingSlot = GameScreen2.hitSlot;
        kind = GameData.buildings[GameScreen2.hitKind][17];
        unit = summonSlots[staffIndex][0];
        if (kind == 10 || kind == 9 || itemIndex >= 0) {
            resetTargetState(unit);
            offX = GameData.buildings[UnitRegistry.unitStats[0][buildingSlot]][21];
            offY = GameData.buildings[UnitRegistry.unitStats[0][buildingSlot]][22];
            if ((UnitRegistry.unitStats[5][buildingSlot] & 1) == 1) {
                offY = GameData.buildings[UnitRegistry.unitStats[0][buildingSlot]][21];
                offX = GameData.buildings[UnitRegistry.unitStats[0][buildingSlot]][22];
            }
            UnitMover.tryMoveTo(unit, (short) (UnitRegistry.unitStats[1][buildingSlot] + offX),
                (short) (UnitRegistry.unitStats[2][buildingSlot] + offY), false);
            UnitMover.units[unit][14] = 10;
            UnitMover.units[unit][7] = 1000;
            UnitMover.units[unit][25] = (short) buildingSlot;
            UnitRegistry.unitStats[4][buildingSlot] = 1;
            if (itemIndex >= 0) {
                summonSlots[staffIndex][10] = (short) itemIndex;
            }
        }
        if (kind == 12) {
            GameScreen2.inResearchList = true;
            GameScreen2.menuFocus = 1;
            BattleMenu.buildSelectables(1);
            LayoutScreen.layoutList(Layout.height - 36 - Layout.getSpriteHeight(310));
        }
    }

    public static int countSlotsOfType(int hireState) {
        int i;
        int count;
        count = 0;
        for (i = 0; i < GameScreen2.tileVisited.length; ++i) {
            if (GameScreen2.tileVisited[i] == hireState) {
                ++count;
            }
        }
        return count;
    }

    public static void computeRange(int level, int step) {
        int diff;
        int diff2;
        if (GameData.stepSpawns[level][step][0] > 0) {
            if (GameScreen2.popularityTotal < GameData.stepSpawns[level][step][2]) {
                GameScreen2.staffTimer = GameData.stepSpawns[level][step][0];
            } else {
                if (GameScreen2.popularityTotal > GameData.stepSpawns[level][step][3]) {
                    GameScreen2.staffTimer = GameData.stepSpawns[level][step][1];
                } else {
                    diff = GameData.stepSpawns[level][step][0] - GameData.stepSpawns[level][step][1];
                    diff2 = GameData.stepSpawns[level][step][3] - GameData.stepSpawns[level][step][2];
                    GameScreen2.staffTimer = GameData.stepSpawns[level][step][1];
                    GameScreen2.staffTimer += (GameData.stepSpawns[level][step][3] - GameScreen2.popularityTotal)
                        * diff / diff2;
                }
            }
            GameScreen2.staffTimer <<= 1;
        } else {
            GameScreen2.staffTimer = -1;
        }
    }

    // ===== strike resolution =====

    public static void strikeUnit(int unit) {
        int guest, catchRoll, take;
        guest = UnitMover.units[unit][0] - 100;
        catchRoll = RandomUtil.nextInt(100);
        take = RandomUtil.nextInt(slotStats[guest][7] / 20)
            + Math.max(slotStats[guest][7] / 20, 1);
        if (catchRoll >= slotStats[guest][26]) {
            GameScreen2.animState = 16;
            GameScreen2.animTimer = 20;
            slotStats[guest][26] = (short) Math.min(slotStats[guest][26] + 25, 75);
            TileMap.addMoney(take);
            GameScreen2.bonusHistory[GameScreen2.turnCount % 7] += take;
            GameScreen2.scamTakings += take;
            EntryCache.queueSlot(16);
        } else {
            GameScreen2.animState = 216;
            GameScreen2.animTimer = 40;
            setSlotAction(guest, 205);
            clearBusyFlag(unit);
            UnitMover.units[unit][14] = 0;
            UnitMover.units[unit][7] = 0;
            slotStats[guest][3] = 0;
            slotStats[guest][5] = 0;
            if (TileMap.isIdle()) {
                if (!TileMap.hasFlag(1 << 26)) {
                    TileMap.showPanel(112);
                    TileMap.setFlag(1 << 26);
                }
            }
            EntryCache.queueSlot(19);
        }
        GameScreen2.lastState = 16;
        if (!TileMap.hasFlag(1 << 9)) {
            TileMap.setFlag(1 << 9);
        }
    }

    // ===== stat adjusters =====

    private static void adjustStat(int guest) {
        int delta, mood, pool;
        delta = 0;
        mood = slotStats[guest][3];
        int total = GameScreen2.popularityParts[2];
        pool = GameScreen2.popularityPartCaps[2];
        if (mood > 6666) {
            delta = (mood - 6666) * ((pool - total) * 100 / pool) * 10 / 333400;
            if (delta < 2 && total < pool) {
                delta = 2;
                if (total + delta > pool) {
                    delta = pool - total;
                }
            }
            TileMap.addResource(delta, 2);
        }
        if (mood < 3333) {
            delta = (3333 - mood) * (total * 100 / pool) * 10 / 333300;
            if (delta == 0 && total > 0) {
                delta = 1;
            }
            TileMap.addResource(-delta, 2);
            delta = -delta;
        }
        if (delta != 0) {
            setSlotAction(guest, delta + 1500);
        }
    }

    /** returns the actual resource delta. */
    private static int adjustSpeedStat(int effect) {
        int diff, total;
        diff = 0;
        total = GameScreen2.popularityParts[1];
        int pool = GameScreen2.popularityPartCaps[1];
        if (effect > 0) {
            diff = effect * ((pool - total) * 100 / pool) * 10 / 10000;
            if (diff == 0 && total < pool) {
                diff = 1;
            }
            TileMap.addResource(diff, 1);
        }
        if (effect < 0) {
            diff = effect * (total * 100 / pool) * 10 / 10000;
            if (diff == 0 && total > 0) {
                diff = -1;
            }
            TileMap.addResource(diff, 1);
        }
        return diff;
    }

    // ===== drop table lookup =====

    /** returns the first drop entry of the set; the random roll's result is not used. */
    private static int pickDrop(int set) {
        int k = 0;
        short drop = GameData.dropTable[set][0];
        short level = GameData.dropTable[set][2];
        int[] drops = new int[10];
        int[] levels = new int[10];
        if (drop > 0) {
            drops[0] = drop;
            levels[0] = level;
            ++k;
        }
        RandomUtil.nextInt(levels[k - 1]);
        return drops[0];
    }
}
