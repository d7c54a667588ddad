public final class UnitAi {

    public static int spawnCount;
    public static int summonCount;
    /** per-slot unit state; filled in spawnSlot(). */
    public static short[][] slotStats;
    public static short[][] summonSlots;

    // ===== per-unit behavior =====

    public static void updateUnit(int i) {
        boolean moved = false;
        boolean retreat = false;
        short tile = UnitMover.units[i][0];

        if (UnitMover.units[i][14] == 112) {
            UnitMover.removeUnit(i);
        } else if (UnitMover.units[i][14] == 111) {
            if (tile >= 100 && tile < 200) {
                adjustStat(tile - 100);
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
            if (tile >= 100 && tile < 200) {
                if (UnitRegistry.unitStats[3][UnitMover.units[i][25]] < 2) {
                    int slot = tile - 100;
                    int cls = UnitRegistry.unitStats[0][UnitMover.units[i][25]];
                    int kind = GameData.buildings[cls][17];
                    int variant = GameData.buildings[cls][18];
                    if (kind == 9 || kind == 10) {
                        UnitMover.units[i][14] = 20;
                        UnitMover.units[i][7] = (short) GameScreen2.spareSound;
                        UnitMover.updateFacing(i, UnitMover.units[i][25]);
                    }
                    if (kind == 11) {
                        UnitMover.units[i][14] = 11;
                        UnitMover.units[i][7] = (short) (GameData.cooldownTable[variant] << 1);
                        UnitMover.updateFacing(i, UnitMover.units[i][25]);
                        if (!GameScreen2.inDialogA && !GameScreen2.inDialogB) {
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
                        if (!GameScreen2.inDialogA && !GameScreen2.inDialogB) {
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
                        UnitMover.setPosition(i, (short) UnitRegistry.unitStats[1][UnitMover.units[i][25]],
                                (short) UnitRegistry.unitStats[2][UnitMover.units[i][25]], true);
                    }
                } else {
                    short posX = UnitMover.units[i][1];
                    short posY = UnitMover.units[i][2];
                    UnitMover.units[i][8] = posX;
                    UnitMover.units[i][9] = posY;
                }
            }
            if (tile >= 200) {
                int summon = tile - 200;
                if (UnitRegistry.unitStats[4][UnitMover.units[i][25]] < 2 && summonSlots[summon][1] == 4
                        || UnitRegistry.unitStats[3][UnitMover.units[i][25]] < 2 && summonSlots[summon][1] != 4) {
                    int cls = UnitRegistry.unitStats[0][UnitMover.units[i][25]];
                    int kind = GameData.buildings[cls][17];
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
            if (tile >= 100 && tile < 200) {
                int slot = tile - 100;
                int kind = GameData.buildings[UnitRegistry.unitStats[0][UnitMover.units[i][25]]][17];
                int variant = GameData.buildings[UnitRegistry.unitStats[0][UnitMover.units[i][25]]][18];
                if (kind == 6) {
                    if (UnitRegistry.getHitPoints(UnitMover.units[i][25]) > 0) {
                        int drop = pickDrop(0);
                        TileMap.addScore(drop);
                        GameScreen2.taxHistory[GameScreen2.turnCount % 7] += drop;
                        slotStats[slot][12] += 8000;
                        UnitRegistry.applyDamage(UnitMover.units[i][25]);
                    }
                    UnitMover.units[i][14] = 0;
                }
                if (kind == 3) {
                    if (UnitRegistry.getHitPoints(UnitMover.units[i][25]) > 0) {
                        int drop = pickDrop(3);
                        TileMap.addScore(drop);
                        GameScreen2.taxHistory[GameScreen2.turnCount % 7] += drop;
                        slotStats[slot][10] += 8000;
                        UnitRegistry.applyDamage(UnitMover.units[i][25]);
                    }
                    UnitMover.units[i][14] = 0;
                }
                if (kind == 4) {
                    if (UnitRegistry.getHitPoints(UnitMover.units[i][25]) > 0) {
                        int drop = pickDrop(variant + 1);
                        TileMap.addScore(drop);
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
                    if (GameScreen2.stashCooldown <= 0 && RandomUtil.nextInt(100) < 50) {
                        hit = true;
                    }
                    if (hit) {
                        ScrollController.scrollBy(-(RandomUtil.nextRange(25, 75) * GameScreen2.cooldownTimers[3] / 100));
                        GameScreen2.stashCooldown = GameScreen2.pendingDamage << 1;
                        setSlotAction(slot, 14);
                        if (!TileMap.hasFlag(1) && TileMap.isIdle()) {
                            TileMap.drawPanel(101);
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
            if (tile >= 200) {
                int cls = UnitRegistry.unitStats[0][UnitMover.units[i][25]];
                int kind = GameData.buildings[cls][17];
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
            if (tile >= 100 && tile < 200) {
                short current = UnitMover.units[i][25];
                if (UnitRegistry.unitStats[8][current] >= 0) {
                    current = UnitRegistry.unitStats[8][current];
                }
                if (UnitRegistry.unitStats[4][current] > 0
                        || GameScreen2.cellSlot == current && GameScreen2.lastState == 10) {
                    UnitMover.units[i][7] = 10;
                    UnitRegistry.unitStats[3][UnitMover.units[i][25]] = 2;
                } else {
                    int slot = tile - 100;
                    int cls = UnitRegistry.unitStats[0][UnitMover.units[i][25]];
                    int kind = GameData.buildings[cls][17];
                    boolean flag = true;
                    if (!TileMap.hasFlag(4) && TileMap.isIdle() && kind == 9) {
                        TileMap.drawPanel(103);
                        TileMap.setFlag(4);
                        UnitMover.units[i][7] = (short) GameScreen2.spareSound;
                        flag = false;
                    }
                    if (!TileMap.hasFlag(8) && TileMap.isIdle() && kind == 10) {
                        TileMap.drawPanel(104);
                        TileMap.setFlag(8);
                        UnitMover.units[i][7] = (short) GameScreen2.spareSound;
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
            if (tile >= 200) {
                UnitMover.units[i][7] = 30000;
            }
        } else {
            if (tile >= 100 && tile < 200) {
                UnitMover.units[i][14] = 0;
                int slot = tile - 100;
                if (UnitMover.units[i][16] < 9400) {
                    if (RandomUtil.nextInt(20) > 18) {
                        retreat = true;
                    }
                    if (UnitMover.units[i][16] < 7000) {
                        retreat = true;
                    }
                }
                if (slotStats[slot][3] < 555) {
                    retreat = true;
                }
                if (slotStats[slot][7] <= 0) {
                    retreat = true;
                }
                if (!retreat) {
                    boolean found = false;
                    // cumulative roll bounds: combat kinds, then 6, then 1/3, then 4, then idle
                    int combatLimit = 0;
                    int limit6 = 0;
                    int limit13 = 0;
                    int limit4 = 0;
                    int weightSum = 0;
                    if (slotStats[slot][5] > 6000) {
                        combatLimit = (8000 + (slotStats[slot][5] - 6000)) / 3;
                        limit6 = combatLimit;
                        limit13 = combatLimit;
                        limit4 = combatLimit;
                        weightSum = combatLimit;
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
                        if (roll < combatLimit) {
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
                        if (roll >= combatLimit && roll < limit6) {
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
                    UnitMover.tryMoveTo(i, TileMap.markCol, TileMap.markRow, false);
                    UnitMover.units[i][7] = 10000;
                    UnitMover.units[i][14] = 111;
                }
            }
            if (tile >= 200) {
                if (UnitMover.units[i][14] == 101) {
                    refreshSummon(i);
                }
                UnitMover.units[i][14] = 0;
                int summon = tile - 200;
                for (; !moved; ) {
                    moved = UnitMover.tryMoveTo(i, (short) (UnitMover.units[0][1] + RandomUtil.nextInt(10) - 5),
                        (short) (UnitMover.units[0][2] + RandomUtil.nextInt(10) - 5), false);
                }
                UnitMover.units[i][7] = (short) ((RandomUtil.nextInt(25) + 25) << 1);
                setSummonAction(summon, 9);
                if (retreat) {
                    UnitMover.tryMoveTo(i, TileMap.markCol, TileMap.markRow, false);
                    UnitMover.units[i][7] = 10000;
                    UnitMover.units[i][14] = 111;
                }
            }
        }
    }

    private static void refreshSummon(int i) {
        int summon = UnitMover.units[i][0] - 200;
        if (summon >= 0) {
            TileMap.addScore(-(GameScreen2.summonCost = summonSlots[summon][9]));
            GameScreen2.upkeepHistory[GameScreen2.turnCount % 7] += GameScreen2.summonCost;
            summonSlots[summon][1] = 4;
            GameScreen2.tileVisited[summonSlots[summon][14]] = 4;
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
            for (int step = 0; step <= GameScreen2.altSlot; ++step) {
                short stageLimit;
                if (GameScreen2.progressValue >= GameData.stepSpawns[GameScreen2.levelIndex][step][5]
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
                    UnitMover.tryMoveTo(u, TileMap.markCol, TileMap.markRow, false);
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
        int uidx;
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
        uidx = -1;
        for (int j = 0; j < 35; ++j) {
            if (UnitMover.units[j][25] == target && UnitMover.units[j][0] >= 200) {
                if (UnitMover.units[j][14] == 30 || UnitMover.units[j][14] == 31) {
                    uidx = j;
                    j = 35;
                }
            }
        }
        if (uidx == -1 && GameScreen2.cellSlot == target) {
            if (GameScreen2.lastState == 11 || GameScreen2.lastState == 10) {
                uidx = 0;
            }
        }
        if (uidx > 0 && memberCount == 0 && UnitMover.units[uidx][14] == 31) {
            UnitMover.units[uidx][14] = 30;
            UnitMover.units[uidx][7] = 30000;
        }
        if (memberCount > 0 && uidx > 0) {
            int skill = 0;
            int stat = 0;
            int flagSkill = 0;
            int bonus = 0;
            int sound = 0;
            int timer = 0;
            int baseDamage = 0;
            int state = 0;
            boolean start = false;
            if (cls == 9 || cls == 10) {
                switch (cls) {
                    case 9:
                        skill = 4;
                        stat = 22;
                        flagSkill = 0;
                        timer = 200;
                        state = 2;
                        baseDamage = 20;
                        bonus = 60;
                        sound = 18;
                        break;
                    case 10:
                        skill = 5;
                        stat = 23;
                        flagSkill = 1;
                        timer = 200;
                        state = 3;
                        baseDamage = 20;
                        bonus = 100;
                        sound = 17;
                        break;
                }
                int summon = UnitMover.units[uidx][0] - 200;
                if (memberCount < capacity) {
                    if (UnitMover.units[uidx][14] == 30) {
                        UnitMover.units[uidx][14] = 31;
                        UnitMover.units[uidx][7] = 30100;
                        setSummonAction(summon, 15);
                    }
                    if (UnitMover.units[uidx][14] == 31) {
                        if (UnitMover.units[uidx][7] < 30000) {
                            start = true;
                        }
                    }
                } else {
                    start = true;
                }
                if (start) {
                    flag = true;
                    UnitRegistry.unitStats[4][UnitMover.units[uidx][25]] = 2;
                    int sum = 0;
                    for (int i = 0; i < memberCount; ++i) {
                        int slot = UnitMover.units[members[i]][0] - 100;
                        sum += slotStats[slot][stat];
                    }
                    int average = sum / memberCount;
                    short defence = summonSlots[summon][skill];
                    int power = summonSlots[summon][6] / 10;
                    int upgrades = 0;
                    for (int i = 0; i < BattleMenu.itemTotal; ++i) {
                        if (BattleMenu.isDisabled(i)) {
                            if (GameData.itemInfo[i][4] == flagSkill) {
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
                    int strength = defence + upgrades * 5;
                    int base = baseDamage + power;
                    int full = base + base * ((memberCount - 1) * bonus) / 100;
                    boolean won = false;
                    boolean routed = false;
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
                    if (hits > 20 - summonSlots[summon][6] / 5) {
                        routed = true;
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
                        } else if (routed) {
                            slotStats[slot][24] = (short) ((Math.abs(outcome) | 4096));
                        } else {
                            slotStats[slot][24] = (short)
                                ((Math.abs(outcome) | 4096 | 8192));
                        }
                        timer = timer * 100 / 100;
                        UnitMover.units[members[i]][14] = 11;
                        UnitMover.units[members[i]][7] = (short) timer;
                        setSlotAction(slot, state);
                    }
                    UnitMover.units[uidx][14] = 11;
                    UnitMover.units[uidx][7] = (short) (timer + 1);
                    setSummonAction(summon, state);
                    if (!GameScreen2.inDialogA && !GameScreen2.inDialogB) {
                        EntryCache.queueSlot(sound);
                    }
                }
            }
        }
        if (memberCount > 0 && uidx == 0) {
            flag = true;
            if (((cls == 9 && !TileMap.isBusy() && !GameScreen2.inDialogB)
                    || (cls == 10 && !TileMap.isBusy() && !GameScreen2.inDialogA))) {
                UnitRegistry.unitStats[4][target] = 2;
                for (int i = 0; i < memberCount; ++i) {
                    UnitMover.units[members[i]][14] = 11;
                    UnitMover.units[members[i]][7] = 30000;
                }
                UnitMover.units[uidx][14] = 11;
                UnitMover.units[uidx][7] = 30000;
                switch (cls) {
                    case 9:
                        GameScreen2.inDialogB = true;
                        CheatMeter.start(1, members, memberCount, target);
                        break;
                    case 10:
                        CheatMeter.start(2, members, memberCount, target);
                        GameScreen2.inDialogA = true;
                        break;
                }
                GameScreen2.freeScroll = false;
            }
        }
        return flag;
    }

    // ===== kill resolution =====

    public static void onPlayerKill(int unit, int target, int spriteIndex,
            int spriteId, int variant) {
        int summon = UnitMover.units[unit][0] - 100;
        TileMap.addScore(spriteId);
        GameScreen2.revenueHistory[GameScreen2.turnCount % 7] += spriteId;
        slotStats[summon][7] -= spriteId;
        slotStats[summon][3] += 1000;
        slotStats[summon][5] -= 5000;
        slotStats[summon][24] = 0;
        UnitMover.units[unit][7] = 20;
        UnitMover.units[unit][14] = 12;
        UnitRegistry.unitStats[4][target] = 0;
        UnitRegistry.unitStats[3][UnitMover.units[unit][25]] = 0;
        ++GameScreen2.statC;
        GameScreen2.bonusO += spriteId;
        setSlotAction(summon, adjustSpeedStat(spriteIndex) + 1500);
        int idleMs;
        if ((idleMs = UnitMover.findUnitForTarget(target)) >= 0) {
            unit = summonSlots[idleMs][0];
            setSummonAction(idleMs, 4);
            UnitMover.units[unit][7] = 1;
            GameScreen2.bonusM += spriteId;
        } else {
            GameScreen2.cellSlot = -1;
            ++GameScreen2.bonusC;
            GameScreen2.bonusI += spriteId;
            if (variant > 1) {
                GameScreen2.bonusJ += spriteId;
            }
            if (variant > 2) {
                GameScreen2.bonusK += spriteId;
            }
        }
    }

    public static void onAllyKill(int unit, int target, int spriteIndex,
            int spriteId, int variant) {
        int summon = UnitMover.units[unit][0] - 100;
        TileMap.addScore(spriteId);
        GameScreen2.costHistory[GameScreen2.turnCount % 7] += spriteId;
        slotStats[summon][7] -= spriteId;
        slotStats[summon][3] += 1000;
        slotStats[summon][5] -= 5000;
        slotStats[summon][24] = 0;
        UnitMover.units[unit][7] = 20;
        UnitMover.units[unit][14] = 12;
        UnitRegistry.unitStats[4][target] = 0;
        UnitRegistry.unitStats[3][UnitMover.units[unit][25]] = 0;
        ++GameScreen2.statA;
        GameScreen2.bonusN += spriteId;
        setSlotAction(summon, adjustSpeedStat(spriteIndex) + 1500);
        int idleMs;
        if ((idleMs = UnitMover.findUnitForTarget(target)) >= 0) {
            unit = summonSlots[idleMs][0];
            setSummonAction(idleMs, 4);
            UnitMover.units[unit][7] = 1;
            GameScreen2.bonusL += spriteId;
        } else {
            GameScreen2.cellSlot = -1;
            ++GameScreen2.bonusB;
            GameScreen2.bonusF += spriteId;
            if (variant > 1) {
                GameScreen2.bonusG += spriteId;
            }
            if (variant > 2) {
                GameScreen2.bonusH += spriteId;
            }
        }
    }

    public static void onSkillKill(int unit, int target, int spriteIndex, int spriteId,
            int variant) {
        int summon = UnitMover.units[unit][0] - 100;
        slotStats[summon][24] = 0;
        UnitMover.units[unit][7] = 20;
        UnitMover.units[unit][14] = 12;
        UnitRegistry.unitStats[4][target] = 0;
        UnitRegistry.unitStats[3][UnitMover.units[unit][25]] = 0;
        ++GameScreen2.statD;
        GameScreen2.bonusO += spriteId;
        setSlotAction(summon, adjustSpeedStat(spriteIndex) + 1500);
        if (spriteIndex < -100) {
            slotStats[summon][3] = 0;
            slotStats[summon][5] = 0;
        } else {
            slotStats[summon][3] += 1000;
            slotStats[summon][5] -= 5000;
        }
        if (!GameScreen2.inDialogA && !GameScreen2.inDialogB) {
            EntryCache.queueSlot(19);
        }
        TileMap.addScore(spriteId);
        GameScreen2.revenueHistory[GameScreen2.turnCount % 7] += spriteId;
        int idleMs;
        if ((idleMs = UnitMover.findUnitForTarget(target)) >= 0) {
            unit = summonSlots[idleMs][0];
            setSummonAction(idleMs, 5);
            UnitMover.units[unit][7] = 1;
            GameScreen2.bonusM += spriteId;
        } else {
            GameScreen2.cellSlot = -1;
            GameScreen2.bonusI += spriteId;
            if (variant > 1) {
                GameScreen2.bonusJ += spriteId;
            }
            if (variant > 2) {
                GameScreen2.bonusK += spriteId;
            }
            if (spriteId < 0 && spriteIndex >= -100) {
                ++GameScreen2.bonusE;
            }
        }
    }

    public static void onTrapKill(int unit, int target, int spriteIndex, int spriteId,
            int variant) {
        int summon = UnitMover.units[unit][0] - 100;
        slotStats[summon][24] = 0;
        UnitMover.units[unit][7] = 20;
        UnitMover.units[unit][14] = 12;
        UnitRegistry.unitStats[3][UnitMover.units[unit][25]] = 0;
        UnitRegistry.unitStats[4][target] = 0;
        ++GameScreen2.statB;
        GameScreen2.bonusN += spriteId;
        setSlotAction(summon, adjustSpeedStat(spriteIndex) + 1500);
        if (spriteIndex < -100) {
            slotStats[summon][3] = 0;
            slotStats[summon][5] = 0;
        } else {
            slotStats[summon][3] += 1000;
            slotStats[summon][5] -= 5000;
        }
        if (!GameScreen2.inDialogA && !GameScreen2.inDialogB) {
            EntryCache.queueSlot(19);
        }
        TileMap.addScore(spriteId);
        GameScreen2.costHistory[GameScreen2.turnCount % 7] += spriteId;
        int idleMs;
        if ((idleMs = UnitMover.findUnitForTarget(target)) >= 0) {
            unit = summonSlots[idleMs][0];
            setSummonAction(idleMs, 5);
            UnitMover.units[unit][7] = 1;
            GameScreen2.bonusL += spriteId;
        } else {
            GameScreen2.cellSlot = -1;
            GameScreen2.bonusF += spriteId;
            if (variant > 1) {
                GameScreen2.bonusG += spriteId;
            }
            if (variant > 2) {
                GameScreen2.bonusH += spriteId;
            }
            if (spriteId < 0 && spriteIndex >= -100) {
                ++GameScreen2.bonusD;
            }
        }
    }

    // ===== cleanup =====

    public static void clearBusyFlag(int causeUnit) {
        short enemy;
        if ((enemy = UnitMover.units[causeUnit][25]) >= 0) {
            if (UnitMover.units[causeUnit][14] == 11 || UnitMover.units[causeUnit][14] == 20) {
                UnitRegistry.unitStats[3][enemy] = 0;
            }
        }
    }

    public static void resetTargetState(int deadUnit) {
        short tile;
        if ((tile = UnitMover.units[deadUnit][25]) >= 0) {
            byte type = UnitRegistry.unitStats[6][tile];
            if (UnitMover.units[deadUnit][14] == 11 || UnitMover.units[deadUnit][14] == 20
                    || UnitMover.units[deadUnit][14] == 31 || UnitMover.units[deadUnit][14] == 30) {
                UnitRegistry.unitStats[4][tile] = 0;
                for (int i = 0; i < 35; ++i) {
                    if (UnitMover.units[i][25] >= 0) {
                        if (UnitMover.units[i][25] == tile
                                || UnitRegistry.unitStats[0][UnitMover.units[i][25]] == tile) {
                            if (UnitMover.units[i][0] >= 100 && UnitMover.units[i][0] < 200) {
                                int summon = UnitMover.units[i][0] - 100;
                                if (slotStats[summon][24] != 0 || (
                                        type != 10 && type != 9)) {
                                    slotStats[summon][24] = 0;
                                    UnitMover.units[i][14] = 20;
                                    UnitMover.units[i][7] = 150;
                                }
                            }
                        }
                    }
                }
            }
            if (UnitMover.units[deadUnit][14] == 10) {
                UnitRegistry.unitStats[4][tile] = 0;
            }
        }
    }

    // ===== per-slot tick =====

    public static void updateSlotStats() {
        for (int summon = 0; summon < 25; ++summon) {
            if (GameScreen2.turnTicks % 10 == summon % 10 && slotStats[summon][1] > 0) {
                short unit = slotStats[summon][0];
                int bonus = 2;
                short x = UnitMover.units[unit][1];
                short y = UnitMover.units[unit][2];
                short status = UnitMover.units[unit][14];
                int elapsed = slotStats[summon][20] + slotStats[summon][21] * 10000 - GameScreen2.idleTimer;
                short last3 = slotStats[summon][3];
                short last5 = slotStats[summon][5];
                short last10 = slotStats[summon][10];
                short last8 = slotStats[summon][8];
                short last12 = slotStats[summon][12];
                if (UnitMover.units[unit][14] == 11 || UnitMover.units[unit][14] == 20) {
                    bonus = 1;
                }
                byte zone = TileMap.getZoneAt(x, y);
                if (TileMap.zones[zone][6] > 0 && UnitMover.units[unit][14] != 111) {
                    int delta = TileMap.getTileLevel(x, y) * 100 / 31 - slotStats[summon][4];
                    slotStats[summon][3] += (delta << 1) * bonus;
                    short newStat10 = slotStats[summon][11];
                    slotStats[summon][10] -= newStat10 * bonus;
                    short newStat8 = slotStats[summon][9];
                    slotStats[summon][8] -= newStat8 * bonus;
                    int adjust = TileMap.getTileGroup(x, y) * 100 / 3 - slotStats[summon][13];
                    slotStats[summon][12] += adjust * bonus;
                    int bonusStat;
                    if (slotStats[summon][3] > 7500) {
                        bonusStat = (slotStats[summon][3] - 7500) * 15 * slotStats[summon][6]
                            / 7500;
                        if (slotStats[summon][5] < 10000) {
                            delta = bonusStat * (10000 - slotStats[summon][5]) / 10000;
                            slotStats[summon][5] += delta / 2 * bonus;
                        }
                    }
                    if (slotStats[summon][10] < 3000) {
                        bonusStat = (3000 - slotStats[summon][10]) * 150 / 3000;
                        slotStats[summon][3] -= bonusStat / 2 * bonus;
                    }
                    if (slotStats[summon][8] < 3000) {
                        bonusStat = (3000 - slotStats[summon][8]) * 150 / 3000;
                        slotStats[summon][3] -= bonusStat / 2 * bonus;
                    }
                    if (slotStats[summon][12] < 3000) {
                        bonusStat = (3000 - slotStats[summon][12]) * 150 / 3000;
                        slotStats[summon][3] -= bonusStat / 2 * bonus;
                    }
                    if (slotStats[summon][3] < 3333) {
                        bonusStat = (3333 - slotStats[summon][3]) * 600 / 3333;
                        slotStats[summon][5] -= bonusStat / 4 * bonus;
                    }
                }
                if (slotStats[summon][3] < 0) {
                    slotStats[summon][3] = 0;
                }
                if (slotStats[summon][3] > 10000) {
                    slotStats[summon][3] = 10000;
                }
                if (slotStats[summon][5] < 0) {
                    slotStats[summon][5] = 0;
                }
                if (slotStats[summon][5] > 10000) {
                    slotStats[summon][5] = 10000;
                }
                if (slotStats[summon][10] < 0) {
                    slotStats[summon][10] = 0;
                }
                if (slotStats[summon][10] > 10000) {
                    slotStats[summon][10] = 10000;
                }
                if (slotStats[summon][8] < 0) {
                    slotStats[summon][8] = 0;
                }
                if (slotStats[summon][8] > 10000) {
                    slotStats[summon][8] = 10000;
                }
                boolean handled = false;
                if (status == 11) {
                    handled = true;
                }
                if (!handled & elapsed > 20) {
                    if (slotStats[summon][3] >= 6666 && last3 < 6666 && !handled
                            && slotStats[summon][19] != 4) {
                        setSlotAction(summon, 4);
                        handled = true;
                    }
                    if (slotStats[summon][3] <= 3333 && last3 > 3333 && !handled
                            && slotStats[summon][19] != 5) {
                        setSlotAction(summon, 5);
                        handled = true;
                    }
                    if (slotStats[summon][5] >= 6000 && last5 < 6000 && !handled
                            && slotStats[summon][19] != 0) {
                        setSlotAction(summon, 0);
                        handled = true;
                    }
                    for (int level = 1; level <= 2; ++level) {
                        if (slotStats[summon][10] < level * 3000 / 3 && !handled
                                && last10 >= level * 3000 / 3) {
                            setSlotAction(summon, 6 + (3 - level) * 100);
                            handled = true;
                        }
                        if (slotStats[summon][8] < level * 3000 / 3 && !handled
                                && last8 >= level * 3000 / 3) {
                            setSlotAction(summon, 7 + (3 - level) * 100);
                            handled = true;
                        }
                        if (slotStats[summon][12] < level * 3000 / 3 && !handled
                                && last12 >= level * 3000 / 3) {
                            setSlotAction(summon, 11 + (3 - level) * 100);
                            handled = true;
                        }
                    }
                }
                if (!handled & elapsed > 60) {
                    if (slotStats[summon][3] < 3333) {
                        if (slotStats[summon][19] % 100 != 5) {
                            setSlotAction(summon, 5);
                            handled = true;
                        }
                    }
                    if (slotStats[summon][3] > 6666) {
                        if (slotStats[summon][19] % 100 != 4) {
                            setSlotAction(summon, 4);
                            handled = true;
                        }
                    }
                    if (slotStats[summon][5] > 8000) {
                        if (slotStats[summon][19] % 100 != 0 && !handled) {
                            setSlotAction(summon, 0);
                            handled = true;
                        }
                    }
                    if (slotStats[summon][10] < 1000) {
                        if (slotStats[summon][19] % 100 != 6 && !handled) {
                            setSlotAction(summon, 206);
                            handled = true;
                        }
                    }
                    if (slotStats[summon][8] < 1000) {
                        if (slotStats[summon][19] % 100 != 7 && !handled) {
                            setSlotAction(summon, 207);
                            handled = true;
                        }
                    }
                    if (slotStats[summon][12] < 1000) {
                        if (slotStats[summon][19] % 100 != 11 && !handled) {
                            setSlotAction(summon, 211);
                            handled = true;
                        }
                    }
                    if (slotStats[summon][5] > 6000) {
                        if (slotStats[summon][19] % 100 != 0 && !handled) {
                            setSlotAction(summon, 0);
                            handled = true;
                        }
                    }
                }
                if (!handled & elapsed > 100) {
                    if (slotStats[summon][3] < 3333) {
                        setSlotAction(summon, 5);
                        handled = true;
                    }
                    if (slotStats[summon][3] > 6666) {
                        setSlotAction(summon, 4);
                        handled = true;
                    }
                    if (slotStats[summon][10] < 1000) {
                        if (!handled) {
                            setSlotAction(summon, 206);
                            handled = true;
                        }
                    }
                    if (slotStats[summon][8] < 1000) {
                        if (!handled) {
                            setSlotAction(summon, 207);
                            handled = true;
                        }
                    }
                    if (slotStats[summon][12] < 1000) {
                        if (!handled) {
                            setSlotAction(summon, 211);
                            handled = true;
                        }
                    }
                    if (slotStats[summon][5] > 8666) {
                        if (!handled) {
                            setSlotAction(summon, 0);
                        }
                    }
                }
            }
        }
    }

    // ===== summon AI tick =====

    public static void updateSummons() {
        int summon;
        short tile;
        for (summon = 0; summon < 10; ++summon) {
            if (GameScreen2.turnTicks % 10 == summon % 10 && summonSlots[summon][1] > 0) {
                tile = summonSlots[summon][0];
                if (summonSlots[summon][1] == 2 || summonSlots[summon][1] == 1
                        || summonSlots[summon][1] == 3) {
                    setSummonAction(summon, 10);
                }
                short enemy;
                if (summonSlots[summon][1] == 4) {
                    if (UnitMover.units[tile][14] == 30 || UnitMover.units[tile][14] == 31) {
                        attackTarget(UnitRegistry.unitStats[1][UnitMover.units[tile][25]],
                            UnitRegistry.unitStats[2][UnitMover.units[tile][25]]);
                    }
                    if (UnitMover.units[tile][14] == 11) {
                        if ((enemy = UnitMover.units[tile][25]) >= 0) {
                            byte type = UnitRegistry.unitStats[0][enemy];
                            int cls;
                            if ((cls = GameData.buildings[type][17]) == 12) {
                                if (BattleMenu.itemScores[summonSlots[summon][10]] <= 0) {
                                    BattleMenu.selectItem(summonSlots[summon][10]);
                                    if (!BattleMenu.isDisabled(summonSlots[summon][10])) {
                                        TileMap.drawPanel(18);
                                        BattleMenu.markUsed(summonSlots[summon][10]);
                                        if (GameData.itemInfo[summonSlots[summon][10]][4] == 0) {
                                            EntryCache.queueSlot(18);
                                        } else {
                                            EntryCache.queueSlot(17);
                                        }
                                    }
                                    UnitMover.units[tile][14] = 12;
                                    UnitMover.units[tile][7] = 30;
                                    UnitRegistry.unitStats[4][enemy] = 0;
                                } else {
                                    if (!BattleMenu.isDisabled(summonSlots[summon][10])) {
                                        BattleMenu.itemScores[summonSlots[summon][10]] -= (summonSlots[summon][7]
                                            + summonSlots[summon][7]) * 10 / 2;
                                        if ((GameScreen2.inDialogB || GameScreen2.inDialogA)
                                                && BattleMenu.itemScores[summonSlots[summon][10]]
                                                    <= 0) {
                                            BattleMenu.itemScores[summonSlots[summon][10]] = 1;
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

    private static void setSlotAction(int slot, int action) {
        slotStats[slot][19] = (short) action;
        slotStats[slot][20] = (short) (GameScreen2.idleTimer % 10000);
        slotStats[slot][21] = (short) (GameScreen2.idleTimer / 10000);
    }

    private static void setSummonAction(int summon, int action) {
        summonSlots[summon][11] = (short) action;
        summonSlots[summon][12] = (short) (GameScreen2.idleTimer % 10000);
        summonSlots[summon][13] = (short) (GameScreen2.idleTimer / 10000);
    }

    private static void setActionFor(int slot, int unitType, boolean friendly) {
        int action = 0;
        switch (unitType) {
            case 1:
                action = 12;
                break;
            case 3:
                action = 13;
                break;
            case 4:
                action = 7;
                break;
            case 6:
                action = 8;
                break;
            case 9:
                action = 2;
                break;
            case 10:
                action = 3;
                break;
            case 11:
                action = 1;
                break;
        }
        if (!friendly) {
            action += 200;
        }
        setSlotAction(slot, action);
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
            part0 = RandomUtil.nextInt(GameScreen2.spawnTable[0][0]);
            part1 = RandomUtil.nextInt(GameScreen2.spawnTable[0][1]);
            part2 = RandomUtil.nextInt(GameScreen2.spawnTable[0][2]);
            for (; part3 == 3; ) {
                part3 = RandomUtil.nextInt(GameScreen2.spawnTable[0][3]);
            }
            for (; part0 == 1 && part1 == 0; ) {
                part1 = RandomUtil.nextInt(GameScreen2.spawnTable[0][1]);
            }
        }
        int appearance = code;
        int step = GameScreen2.stepIndex;
        int local = GameScreen2.levelIndex;
        int summon;
        for (summon = 0; slotStats[summon][1] != 0; ) {
            ++summon;
        }
        int current = RandomUtil.nextInt(GameData.routes[local].length);
        byte startX = GameData.routes[local][current][0];
        byte startY = GameData.routes[local][current][1];
        byte endX = GameData.routes[local][current][GameData.routes[local][current].length - 2];
        byte endY = GameData.routes[local][current][GameData.routes[local][current].length - 1];
        int unit = UnitMover.addUnit(startX, startY, summon + 100, appearance);
        UnitMover.units[unit][14] = 101;
        UnitMover.units[unit][7] = 10000;
        UnitMover.units[unit][20] = (short) current;
        UnitMover.tryMoveTo(unit, endX, endY, true);
        code = 0;
        byte bias = -1;
        if (GameScreen2.tutorialMode) {
            int roll = RandomUtil.nextInt(100);
            for (int i = 0; i < GameData.levelWeights[local][step].length / 2; ++i) {
                code += GameData.levelWeights[local][step][(i << 1) + 1];
                if (roll < code) {
                    bias = GameData.levelWeights[local][step][i << 1];
                    i = GameData.levelWeights[local][step].length / 2;
                }
            }
        }
        if (GameScreen2.sandboxMode) {
            byte[] groupPool = new byte[100];
            for (int i = GameScreen2.levelIndex; i <= GameScreen2.levelIndex; ++i) {
                if (GameData.levelConfig[i].length > 0) {
                    for (int j = 0; j < GameData.levelConfig[i][2]; ++j) {
                        for (int k = 0; k < GameData.levelWeights[i][j].length / 2; ++k) {
                            byte kind = GameData.levelWeights[i][j][k << 1];
                            if (GameScreen2.progressValue
                                    >= GameData.classStats[kind][36] * 50) {
                                if (GameScreen2.progressValue <= GameData.classStats[kind][37] * 50) {
                                    groupPool[code] = (byte) kind;
                                    ++code;
                                }
                            }
                        }
                    }
                }
            }
            bias = groupPool[RandomUtil.nextInt(code)];
        }
        if (bias == -1) {
            bias = 0;
        }
        slotStats[summon][0] = (short) unit;
        slotStats[summon][1] = 1;
        slotStats[summon][2] = 0;
        slotStats[summon][3] = (short) (RandomUtil.nextRange(GameData.classStats[bias][2],
            GameData.classStats[bias][3]) * 100);
        slotStats[summon][4] = (short) RandomUtil.nextRange(GameData.classStats[bias][4],
            GameData.classStats[bias][5]);
        slotStats[summon][5] = (short) (RandomUtil.nextRange(GameData.classStats[bias][6],
            GameData.classStats[bias][7]) * 100);
        slotStats[summon][6] = (short) RandomUtil.nextRange(GameData.classStats[bias][8],
            GameData.classStats[bias][9]);
        slotStats[summon][7] = (short) (RandomUtil.nextRange(GameData.classStats[bias][0],
            GameData.classStats[bias][1]) * 10);
        slotStats[summon][25] = slotStats[summon][7];
        slotStats[summon][10] = (short) (RandomUtil.nextRange(GameData.classStats[bias][14],
            GameData.classStats[bias][15]) * 100);
        slotStats[summon][11] = (short) RandomUtil.nextRange(GameData.classStats[bias][16],
            GameData.classStats[bias][17]);
        slotStats[summon][8] = (short) (RandomUtil.nextRange(GameData.classStats[bias][10],
            GameData.classStats[bias][11]) * 100);
        slotStats[summon][9] = (short) RandomUtil.nextRange(GameData.classStats[bias][12],
            GameData.classStats[bias][13]);
        slotStats[summon][12] = (short) (RandomUtil.nextRange(GameData.classStats[bias][18],
            GameData.classStats[bias][19]) * 100);
        slotStats[summon][13] = (short) RandomUtil.nextRange(GameData.classStats[bias][20],
            GameData.classStats[bias][21]);
        slotStats[summon][21] = (short) (GameScreen2.idleTimer / 10000);
        slotStats[summon][20] = (short) (GameScreen2.idleTimer % 10000);
        slotStats[summon][19] = -1;
        slotStats[summon][14] = (short) RandomUtil.nextRange(GameData.classStats[bias][22],
            GameData.classStats[bias][23]);
        slotStats[summon][15] = (short) RandomUtil.nextRange(GameData.classStats[bias][24],
            GameData.classStats[bias][25]);
        slotStats[summon][16] = (short) RandomUtil.nextRange(GameData.classStats[bias][26],
            GameData.classStats[bias][27]);
        slotStats[summon][17] = (short) RandomUtil.nextRange(GameData.classStats[bias][28],
            GameData.classStats[bias][29]);
        slotStats[summon][18] = (short) RandomUtil.nextRange(GameData.classStats[bias][30],
            GameData.classStats[bias][31]);
        slotStats[summon][22] = (short) RandomUtil.nextRange(GameData.classStats[bias][32],
            GameData.classStats[bias][33]);
        slotStats[summon][23] = (short) RandomUtil.nextRange(GameData.classStats[bias][34],
            GameData.classStats[bias][35]);
        slotStats[summon][26] = 0;
        RankedList.insertSorted(summon + 100);
        ++spawnCount;
    }

    public static void spawnRandom() {
        spawnSummon(-1);
    }

    public static void markUnlocked(int level, int step) {
        for (int i = 0; i < GameData.spawnLists[level][step].length; ++i) {
            byte tile = GameData.spawnLists[level][step][i];
            if (GameScreen2.tileVisited[tile] == 1) {
                GameScreen2.tileVisited[tile] = 2;
                ++GameScreen2.lastDir;
            }
        }
    }

    public static int spawnSummon(int spritetype) {
        int step = 0;
        int local = GameScreen2.stepIndex;
        int i = GameScreen2.levelIndex;
        int code = 0;
        int current;
        byte startX, startY, endX, endY;
        if (GameScreen2.sandboxMode) {
            local = GameScreen2.altSlot;
        }
        if (spritetype == -1) {
            int found;
            for (found = 0; found == 0; ) {
                spritetype = RandomUtil.nextInt(GameData.summonDefs.length);
                for (int j = 0; j < GameData.spawnLists[i][local].length; ++j) {
                    if (spritetype == GameData.spawnLists[i][local][j]) {
                        found = 1;
                        for (int k = 0; k < 10; ++k) {
                            if (summonSlots[k][14] == spritetype && summonSlots[k][1] != 0) {
                                found = 0;
                                k = 10;
                            }
                        }
                        if (found != 0) {
                            j = GameData.spawnLists[i][local].length;
                        }
                    }
                }
            }
            if (GameScreen2.tileVisited[spritetype] == 2) {
                code = 1;
            }
        }

        if (code != 0) {
            return step;
        }
        for (step = 0; summonSlots[step][1] != 0; ) {
            ++step;
        }

        current = RandomUtil.nextInt(GameData.routes[i].length);
        startX = GameData.routes[i][current][0];
        startY = GameData.routes[i][current][1];
        endX = GameData.routes[i][current][
            GameData.routes[i][current].length - 2];
        endY = GameData.routes[i][current][
            GameData.routes[i][current].length - 1];
        int u = UnitMover.addUnit(startX, startY, step + 200, 0);
        UnitMover.units[u][14] = 101;
        UnitMover.units[u][7] = 10000;
        UnitMover.units[u][20] = (short) current;
        UnitMover.tryMoveTo(u, endX, endY, true);
        summonSlots[step][0] = (short) u;
        summonSlots[step][1] = (short) GameScreen2.tileVisited[spritetype];
        summonSlots[step][2] = -1;
        summonSlots[step][3] = -1;
        summonSlots[step][5] = GameData.summonDefs[spritetype][1];
        summonSlots[step][4] = GameData.summonDefs[spritetype][0];
        summonSlots[step][7] = GameData.summonDefs[spritetype][3];
        summonSlots[step][6] = GameData.summonDefs[spritetype][2];
        summonSlots[step][8] = GameData.summonDefs[spritetype][4];
        summonSlots[step][9] = GameData.summonDefs[spritetype][5];
        summonSlots[step][15] = GameData.summonDefs[spritetype][8];
        summonSlots[step][10] = -1;
        summonSlots[step][14] = (short) spritetype;
        UnitMover.units[u][22] = (short) UnitMover.decodeState(GameData.summonDefs[spritetype][6]);
        RankedList.insertSorted(step + 200);
        ++summonCount;
        return step;
    }

    /** sends summon summonIndex to the selected building; a non-negative itemIndex is stored for it. */
    public static void dispatchSummon(int summonIndex, int itemIndex) {
        short unit;
        int offX;
        int offY, kind, track;
        track = GameScreen2.hitSlot;
        kind = GameData.buildings[GameScreen2.hitKind][17];
        unit = summonSlots[summonIndex][0];
        if (kind == 10 || kind == 9 || itemIndex >= 0) {
            resetTargetState(unit);
            offX = GameData.buildings[UnitRegistry.unitStats[0][track]][21];
            offY = GameData.buildings[UnitRegistry.unitStats[0][track]][22];
            if ((UnitRegistry.unitStats[5][track] & 1) == 1) {
                offY = GameData.buildings[UnitRegistry.unitStats[0][track]][21];
                offX = GameData.buildings[UnitRegistry.unitStats[0][track]][22];
            }
            UnitMover.tryMoveTo(unit, (short) (UnitRegistry.unitStats[1][track] + offX),
                (short) (UnitRegistry.unitStats[2][track] + offY), false);
            UnitMover.units[unit][14] = 10;
            UnitMover.units[unit][7] = 1000;
            UnitMover.units[unit][25] = (short) track;
            UnitRegistry.unitStats[4][track] = 1;
            if (itemIndex >= 0) {
                summonSlots[summonIndex][10] = (short) itemIndex;
            }
        }
        if (kind == 12) {
            GameScreen2.inLeftPanel = true;
            GameScreen2.menuFocus = 1;
            BattleMenu.buildSelectables(1);
            LayoutScreen.layoutList(Layout.height - 36 - Layout.getSpriteHeight(310));
        }
    }

    public static int countSlotsOfType(int spritetype) {
        int i;
        int count;
        count = 0;
        for (i = 0; i < GameScreen2.tileVisited.length; ++i) {
            if (GameScreen2.tileVisited[i] == spritetype) {
                ++count;
            }
        }
        return count;
    }

    public static void computeRange(int level, int step) {
        int diff;
        int diff2;
        if (GameData.stepSpawns[level][step][0] > 0) {
            if (GameScreen2.progressValue < GameData.stepSpawns[level][step][2]) {
                GameScreen2.moveDelay = GameData.stepSpawns[level][step][0];
            } else {
                if (GameScreen2.progressValue > GameData.stepSpawns[level][step][3]) {
                    GameScreen2.moveDelay = GameData.stepSpawns[level][step][1];
                } else {
                    diff = GameData.stepSpawns[level][step][0] - GameData.stepSpawns[level][step][1];
                    diff2 = GameData.stepSpawns[level][step][3] - GameData.stepSpawns[level][step][2];
                    GameScreen2.moveDelay = GameData.stepSpawns[level][step][1];
                    GameScreen2.moveDelay += (GameData.stepSpawns[level][step][3] - GameScreen2.progressValue)
                        * diff / diff2;
                }
            }
            GameScreen2.moveDelay <<= 1;
        } else {
            GameScreen2.moveDelay = -1;
        }
    }

    // ===== strike resolution =====

    public static void strikeUnit(int unit) {
        int summon, action, drop;
        summon = UnitMover.units[unit][0] - 100;
        action = RandomUtil.nextInt(100);
        drop = RandomUtil.nextInt(slotStats[summon][7] / 20)
            + Math.max(slotStats[summon][7] / 20, 1);
        if (action >= slotStats[summon][26]) {
            GameScreen2.animState = 16;
            GameScreen2.animTimer = 20;
            slotStats[summon][26] = (short) Math.min(slotStats[summon][26] + 25, 75);
            TileMap.addScore(drop);
            GameScreen2.bonusHistory[GameScreen2.turnCount % 7] += drop;
            GameScreen2.bonusQ += drop;
            EntryCache.queueSlot(16);
        } else {
            GameScreen2.animState = 216;
            GameScreen2.animTimer = 40;
            setSlotAction(summon, 205);
            clearBusyFlag(unit);
            UnitMover.units[unit][14] = 0;
            UnitMover.units[unit][7] = 0;
            slotStats[summon][3] = 0;
            slotStats[summon][5] = 0;
            if (TileMap.isIdle()) {
                if (!TileMap.hasFlag(1 << 26)) {
                    TileMap.drawPanel(112);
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

    private static void adjustStat(int summon) {
        int delta, cls, pool;
        delta = 0;
        cls = slotStats[summon][3];
        int total = GameScreen2.cooldownTimers[2];
        pool = GameScreen2.slotTimers[2];
        if (cls > 6666) {
            delta = (cls - 6666) * ((pool - total) * 100 / pool) * 10 / 333400;
            if (delta < 2 && total < pool) {
                delta = 2;
                if (total + delta > pool) {
                    delta = pool - total;
                }
            }
            TileMap.addResource(delta, 2);
        }
        if (cls < 3333) {
            delta = (3333 - cls) * (total * 100 / pool) * 10 / 333300;
            if (delta == 0 && total > 0) {
                delta = 1;
            }
            TileMap.addResource(-delta, 2);
            delta = -delta;
        }
        if (delta != 0) {
            setSlotAction(summon, delta + 1500);
        }
    }

    /** returns the actual resource delta. */
    private static int adjustSpeedStat(int stat) {
        int diff, total;
        diff = 0;
        total = GameScreen2.cooldownTimers[1];
        int pool = GameScreen2.slotTimers[1];
        if (stat > 0) {
            diff = stat * ((pool - total) * 100 / pool) * 10 / 10000;
            if (diff == 0 && total < pool) {
                diff = 1;
            }
            TileMap.addResource(diff, 1);
        }
        if (stat < 0) {
            diff = stat * (total * 100 / pool) * 10 / 10000;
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
