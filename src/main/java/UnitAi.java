/**
 * Runs the behaviour of guests and staff in a venue simulation. updateUnit advances one unit's
 * state, held in column 14 of its UnitMover.units row. updateGuests and updateStaff give each
 * active guest and staff row a staggered tick that shifts guest needs, picks status badges and
 * moves research along. A unit's id is in column 0 of its row: 100 plus a guestStats row, or 200
 * plus a staffStats row, and each of those rows points back to its unit in column 0. playTableAt
 * settles a table round and packs each guest's result into guest column 24; updateUnit later
 * unpacks it for the four on...House handlers, which book money, ratings and counters. Building
 * use is shared through UnitRegistry.buildingSlots row 3 (guest side) and row 4 (staff side),
 * which are set to 1 or 2 and cleared to 0.
 */
public final class UnitAi {

    /**
     * Counts guests added by spawnGuest; spawnGuest increments it and nothing here lowers it.
     */
    public static int guestCount;
    /**
     * Counts staff added by spawnStaff; spawnStaff increments it and nothing here lowers it.
     */
    public static int staffCount;
    /** per-guest state; filled in spawnGuest(). */
    public static short[][] guestStats;
    /**
     * One row per staff slot; the loops here cover slots 0 to 9. Column 0 is the unit row, 1 the
     * hire state (4 once hired), 4 and 5 the skills read for roulette and cards, 6 the power used
     * by tables, 7 the research rate, 9 the hiring fee, 10 the research item, 11 to 13 the badge
     * and its time stamp, and 14 the staff type.
     */
    public static short[][] staffStats;

    // ===== per-unit behavior =====

    public static void updateUnit(int i) {
        // moved records whether a walk order was accepted, so the wander loops can stop. leave is
        // set only in the guest branch of the final else. The states handled below are 112, 111,
        // 10, 11, 12, 20 and 30; any other value, including 0 and 101, falls through to the final
        // else.
        boolean moved = false;
        boolean leave = false;
        // Guests have ids 100 to 199 and staff have ids of 200 or more; the branches below test
        // these ranges to pick which stats table to use.
        short unitId = UnitMover.units[i][0];

        // Units reach 112 only through the 111 branch below, so removal happens on the next call
        // after a unit has been routed out.
        if (UnitMover.units[i][14] == 112) {
            UnitMover.removeUnit(i);
        } else if (UnitMover.units[i][14] == 111) {
            if (unitId >= 100 && unitId < 200) {
                // Only guests feed the mood-based popularity change, and they do it once, as they
                // start to leave.
                addMoodRating(unitId - 100);
            }
            int route = RandomUtil.nextInt(GameData.routes[GameScreen2.levelIndex].length);
            byte startX = GameData.routes[GameScreen2.levelIndex][route][0];
            byte startY = GameData.routes[GameScreen2.levelIndex][route][1];
            UnitMover.units[i][14] = 112;
            UnitMover.units[i][7] = 10000;
            // Column 20 packs the exit route: route index plus 128, with the index of the route's
            // last point in the bits from 8 up. Routes are x,y byte pairs, so a 10-byte route 2
            // gives 2 + 128 + (4 << 8) = 1154. spawnGuest and spawnStaff store only the bare
            // index.
            UnitMover.units[i][20] = (short) (route + 128 + ((GameData.routes[GameScreen2.levelIndex][route].length
                    / 2 - 1) << 8));
            UnitMover.tryMoveTo(i, startX, startY, true);
        } else if (UnitMover.units[i][14] == 10) {
            if (unitId >= 100 && unitId < 200) {
                // Row 3 below 2 means no guest holds the spot yet. The taker sets it to 2 further
                // down, so a second guest arriving at the same slot goes to the else branch
                // instead.
                if (UnitRegistry.buildingSlots[3][UnitMover.units[i][25]] < 2) {
                    int slot = unitId - 100;
                    int buildingType = UnitRegistry.buildingSlots[0][UnitMover.units[i][25]];
                    int kind = GameData.buildings[buildingType][17];
                    int variant = GameData.buildings[buildingType][18];
                    // Tables (kinds 9 and 10) do not start at once: the guest waits in state 20
                    // for guestWaitTime until playTableAt seats it in a round.
                    if (kind == 9 || kind == 10) {
                        UnitMover.units[i][14] = 20;
                        UnitMover.units[i][7] = (short) GameScreen2.guestWaitTime;
                        UnitMover.updateFacing(i, UnitMover.units[i][25]);
                    }
                    if (kind == 11) {
                        UnitMover.units[i][14] = 11;
                        // Kind 11 uses its variant's slotPlayTime, doubled; for example a play
                        // time of 40 puts 80 into column 7.
                        UnitMover.units[i][7] = (short) (GameData.slotPlayTime[variant] << 1);
                        UnitMover.updateFacing(i, UnitMover.units[i][25]);
                        // Sounds are queued only while neither the card nor the roulette game is
                        // running; the same guard appears wherever this class queues a play sound.
                        if (!GameScreen2.inCardGame && !GameScreen2.inRouletteGame) {
                            EntryCache.queueSound(10);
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
                                EntryCache.queueSound(14);
                            } else {
                                EntryCache.queueSound(15);
                            }
                        }
                        UnitMover.updateFacing(i, UnitMover.units[i][25]);
                    }
                    // The claim is taken for every kind, including kinds not matched above. For
                    // those the unit stays in state 10 and keeps the spot.
                    UnitRegistry.buildingSlots[3][UnitMover.units[i][25]] = 2;
                    setGuestBadgeFor(slot, kind, true);
                    if (kind == 1) {
                        // Kind 1 also snaps the guest onto the building's own x,y in buildingSlots
                        // rows 1 and 2.
                        UnitMover.setPosition(i, UnitRegistry.buildingSlots[1][UnitMover.units[i][25]],
                                UnitRegistry.buildingSlots[2][UnitMover.units[i][25]], true);
                    }
                } else {
                    short posX = UnitMover.units[i][1];
                    short posY = UnitMover.units[i][2];
                    // When another guest already holds the spot, the unit's current x,y from
                    // columns 1 and 2 is copied into columns 8 and 9.
                    UnitMover.units[i][8] = posX;
                    UnitMover.units[i][9] = posY;
                }
            }
            if (unitId >= 200) {
                int staff = unitId - 200;
                // && binds tighter than ||. Staff in hire state 4 need staff row 4 free of a
                // claim. Staff in any other hire state are tested against guest row 3 instead.
                if (UnitRegistry.buildingSlots[4][UnitMover.units[i][25]] < 2 && staffStats[staff][1] == 4
                        || UnitRegistry.buildingSlots[3][UnitMover.units[i][25]] < 2 && staffStats[staff][1] != 4) {
                    int buildingType = UnitRegistry.buildingSlots[0][UnitMover.units[i][25]];
                    int kind = GameData.buildings[buildingType][17];
                    // At a table the staff member waits in state 30 with 30000 in column 7. Row 4
                    // is set to 2, which guests in state 20 check to see whether a dealer is
                    // present.
                    if (kind == 10 || kind == 9) {
                        UnitMover.units[i][14] = 30;
                        UnitMover.units[i][7] = 30000;
                        UnitMover.updateFacing(i, UnitMover.units[i][25]);
                        UnitRegistry.buildingSlots[4][UnitMover.units[i][25]] = 2;
                    }
                    if (kind == 12) {
                        UnitMover.units[i][14] = 11;
                        UnitMover.units[i][7] = 30000;
                        UnitMover.updateFacing(i, UnitMover.units[i][25]);
                        UnitRegistry.buildingSlots[4][UnitMover.units[i][25]] = 2;
                    }
                }
            }
        } else if (UnitMover.units[i][14] == 11) {
            // In state 11 a guest has finished an activity, and each kind applies its effect. For
            // kinds 6, 3 and 4 the guest returns to state 0 whether or not anything was paid.
            if (unitId >= 100 && unitId < 200) {
                int slot = unitId - 100;
                int kind = GameData.buildings[UnitRegistry.buildingSlots[0][UnitMover.units[i][25]]][17];
                int variant = GameData.buildings[UnitRegistry.buildingSlots[0][UnitMover.units[i][25]]][18];
                if (kind == 6) {
                    // Payment, the need boost and wear happen only while the building's condition
                    // is above 0. A building at 0 still releases the guest, with no charge and no
                    // effect.
                    if (UnitRegistry.getCondition(UnitMover.units[i][25]) > 0) {
                        int drop = servicePrice(0);
                        TileMap.addMoney(drop);
                        // The history arrays are seven-slot rings indexed by turnCount % 7; turn
                        // 15 adds to slot 1.
                        GameScreen2.taxHistory[GameScreen2.turnCount % 7] += drop;
                        guestStats[slot][12] += 8000;
                        UnitRegistry.applyWear(UnitMover.units[i][25]);
                    }
                    UnitMover.units[i][14] = 0;
                }
                if (kind == 3) {
                    if (UnitRegistry.getCondition(UnitMover.units[i][25]) > 0) {
                        int drop = servicePrice(3);
                        TileMap.addMoney(drop);
                        GameScreen2.taxHistory[GameScreen2.turnCount % 7] += drop;
                        guestStats[slot][10] += 8000;
                        UnitRegistry.applyWear(UnitMover.units[i][25]);
                    }
                    UnitMover.units[i][14] = 0;
                }
                if (kind == 4) {
                    if (UnitRegistry.getCondition(UnitMover.units[i][25]) > 0) {
                        int drop = servicePrice(variant + 1);
                        TileMap.addMoney(drop);
                        GameScreen2.taxHistory[GameScreen2.turnCount % 7] += drop;
                        // Kind 4 raises column 8 by its variant's hungerRelief value instead of
                        // the fixed 8000 used for kinds 6 and 3.
                        guestStats[slot][8] += GameData.hungerRelief[variant];
                        UnitRegistry.applyWear(UnitMover.units[i][25]);
                    }
                    UnitMover.units[i][14] = 0;
                }
                // Kind 1 raises column 10 with no charge and no condition check, then
                // placeAtBuilding repositions the guest.
                if (kind == 1) {
                    guestStats[slot][10] += 6000;
                    UnitMover.units[i][14] = 0;
                    UnitMover.placeAtBuilding(i);
                }
                if (kind == 9) {
                    // Column 24 holds the packed table result from playTableAt. A value from 1 to
                    // 4095 books the round through onRouletteHouseWin, with amount = low 10 bits
                    // and players = value / 1024. Bit 4096 books it as a loss, and bit 8192 picks
                    // the mild form (rating effect 100) over the heavy one (-101).
                    if (guestStats[slot][24] < 4096 && guestStats[slot][24] != 0) {
                        int score = guestStats[slot][24] & 1023;
                        int level = guestStats[slot][24] / 1024;
                        onRouletteHouseWin(i, UnitMover.units[i][25], 100, score, level);
                    } else if ((guestStats[slot][24] & 4096) == 4096) {
                        // Example: 4096 | 8192 | 300 = 12588 gives score -300 and level (12588 &
                        // 4095) / 1024 = 0. Bit 8192 is set, so onRouletteHouseLoss receives (100,
                        // -300, 0). Amounts of 1024 or more do not survive this decoding intact.
                        int score = -(guestStats[slot][24] & 1023);
                        int level = (guestStats[slot][24] & 4095) / 1024;
                        if ((guestStats[slot][24] & 8192) == 8192) {
                            onRouletteHouseLoss(i, UnitMover.units[i][25], 100, score, level);
                        } else {
                            onRouletteHouseLoss(i, UnitMover.units[i][25], -101, score, level);
                        }
                    } else if (guestStats[slot][24] == 0) {
                        UnitMover.units[i][14] = 0;
                        UnitMover.units[i][25] = -1;
                    }
                }
                // Same decoding as the roulette branch above, but booked through the card
                // handlers.
                if (kind == 10) {
                    if (guestStats[slot][24] < 4096 && guestStats[slot][24] != 0) {
                        int score = guestStats[slot][24] & 1023;
                        int level = guestStats[slot][24] / 1024;
                        onCardsHouseWin(i, UnitMover.units[i][25], 100, score, level);
                    } else if ((guestStats[slot][24] & 4096) == 4096) {
                        int score = -(guestStats[slot][24] & 1023);
                        int level = (guestStats[slot][24] & 4095) / 1024;
                        if ((guestStats[slot][24] & 8192) == 8192) {
                            onCardsHouseLoss(i, UnitMover.units[i][25], 100, score, level);
                        } else {
                            onCardsHouseLoss(i, UnitMover.units[i][25], -101, score, level);
                        }
                    } else if (guestStats[slot][24] == 0) {
                        UnitMover.units[i][14] = 0;
                        UnitMover.units[i][25] = -1;
                    }
                }
                if (kind == 11) {
                    boolean hit = false;
                    // A hit needs the jackpot cooldown to have run out, plus a roll of
                    // nextInt(100) below 50.
                    if (GameScreen2.jackpotCooldown <= 0 && RandomUtil.nextInt(100) < 50) {
                        hit = true;
                    }
                    if (hit) {
                        // The jackpot points drop by a random share (nextRange(25, 75) percent) of
                        // popularityParts[3].
                        ScrollController.addJackpotPoints(-(RandomUtil.nextRange(25, 75) * GameScreen2.popularityParts[3] / 100));
                        // A hit leaves the guest in state 11, so this branch runs again on the
                        // next pass. The cooldown set here then blocks a second hit unless
                        // jackpotInterval is 0 or less.
                        GameScreen2.jackpotCooldown = GameScreen2.jackpotInterval << 1;
                        setGuestBadge(slot, 14);
                        if (!TileMap.hasFlag(1) && TileMap.isIdle()) {
                            TileMap.showPanel(101);
                            TileMap.setFlag(1);
                        }
                    } else {
                        // With no hit the guest pays the variant's price: the coins go through
                        // splitSlotCoins, the cost is added to expense history and taken from
                        // guest column 7, and column 5 drops by 2500.
                        int cost = GameData.priceTable[variant];
                        ScrollController.splitSlotCoins(cost);
                        GameScreen2.expenseHistory[GameScreen2.turnCount % 7] += cost;
                        guestStats[slot][7] -= cost;
                        guestStats[slot][5] -= 2500;
                        UnitMover.units[i][14] = 0;
                    }
                }
            }
            // A staff member ending state 11 at a table goes back to waiting in state 30 and
            // re-claims row 4. At kind 12 it becomes free (state 0) but keeps its slot in column
            // 25.
            if (unitId >= 200) {
                int buildingType = UnitRegistry.buildingSlots[0][UnitMover.units[i][25]];
                int kind = GameData.buildings[buildingType][17];
                if (kind == 9) {
                    UnitMover.units[i][14] = 30;
                    UnitMover.units[i][7] = 30000;
                    UnitRegistry.buildingSlots[4][UnitMover.units[i][25]] = 2;
                }
                if (kind == 10) {
                    UnitMover.units[i][14] = 30;
                    UnitMover.units[i][7] = 30000;
                    UnitRegistry.buildingSlots[4][UnitMover.units[i][25]] = 2;
                }
                if (kind == 12) {
                    UnitMover.units[i][14] = 0;
                }
            }
        } else if (UnitMover.units[i][14] == 12) {
            // The house handlers and finished research put units in state 12 with a short timer;
            // this branch then frees them and drops their building slot.
            UnitMover.units[i][14] = 0;
            UnitMover.units[i][25] = -1;
        } else if (UnitMover.units[i][14] == 20) {
            if (unitId >= 100 && unitId < 200) {
                short current = UnitMover.units[i][25];
                // Row 8 of a seat slot holds the slot of the table it belongs to, or a negative
                // value. The dealer is therefore looked up on the parent table, not on the seat
                // itself.
                if (UnitRegistry.buildingSlots[8][current] >= 0) {
                    current = UnitRegistry.buildingSlots[8][current];
                }
                if (UnitRegistry.buildingSlots[4][current] > 0
                        || GameScreen2.cellSlot == current && GameScreen2.lastState == 10) {
                    UnitMover.units[i][7] = 10;
                    UnitRegistry.buildingSlots[3][UnitMover.units[i][25]] = 2;
                } else {
                    int slot = unitId - 100;
                    int buildingType = UnitRegistry.buildingSlots[0][UnitMover.units[i][25]];
                    int kind = GameData.buildings[buildingType][17];
                    boolean flag = true;
                    // The first time a wait at a kind 9 (then kind 10) table runs out while the
                    // map is idle, a help panel is shown once, guarded by flag 4 or 8. The guest
                    // is given another full wait.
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
                        // The guest gives up: mood (column 3) drops by 2500, column 5 by 4000, and
                        // the badge is 205, which follows the +200 offset setGuestBadgeFor uses
                        // for unavailable buildings.
                        guestStats[slot][3] -= 2500;
                        guestStats[slot][5] -= 4000;
                        UnitMover.units[i][14] = 0;
                        setGuestBadge(slot, 205);
                    } else {
                        // After a panel the claim goes back to 1 rather than 2.
                        UnitRegistry.buildingSlots[3][UnitMover.units[i][25]] = 1;
                    }
                }
            }
        } else if (UnitMover.units[i][14] == 30) {
            if (unitId >= 200) {
                // A dealer in state 30 only has its timer reset here; updateStaff calls
                // playTableAt each tick to start rounds while it waits.
                UnitMover.units[i][7] = 30000;
            }
        } else {
            if (unitId >= 100 && unitId < 200) {
                // Guests in any state not matched above, including 0 and the 101 set at spawn,
                // decide what to do next.
                UnitMover.units[i][14] = 0;
                int slot = unitId - 100;
                // Unit column 16 below 9400 gives a chance to leave on a random roll above 18 of
                // nextInt(20), and below 7000 the guest always leaves.
                if (UnitMover.units[i][16] < 9400) {
                    if (RandomUtil.nextInt(20) > 18) {
                        leave = true;
                    }
                    if (UnitMover.units[i][16] < 7000) {
                        leave = true;
                    }
                }
                // A mood (column 3) under 555 or no money left (column 7 at 0 or below) also sends
                // the guest out.
                if (guestStats[slot][3] < 555) {
                    leave = true;
                }
                if (guestStats[slot][7] <= 0) {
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
                    // Example: column 5 = 9000 gives playLimit (8000 + 3000) / 3 = 3666. Then
                    // column 12 = 2000 adds 1000 to the later bounds, column 10 = 3000 adds
                    // nothing, and column 8 = 1000 adds 2000 to limit4. That leaves limit6 =
                    // limit13 = 4666, limit4 = 6666 and weightSum 6979, so a roll of 5000 picks
                    // kind 4.
                    if (guestStats[slot][5] > 6000) {
                        playLimit = (8000 + (guestStats[slot][5] - 6000)) / 3;
                        limit6 = playLimit;
                        limit13 = playLimit;
                        limit4 = playLimit;
                        weightSum = playLimit;
                    }
                    if (guestStats[slot][12] < 3000) {
                        int score = 3000 - guestStats[slot][12];
                        limit6 += score;
                        limit13 += score;
                        limit4 += score;
                        weightSum += score;
                    }
                    if (guestStats[slot][10] < 3000) {
                        int score = 3000 - guestStats[slot][10];
                        limit13 += score;
                        limit4 += score;
                        weightSum += score;
                    }
                    if (guestStats[slot][8] < 3000) {
                        int score = 3000 - guestStats[slot][8];
                        limit4 += score;
                        weightSum += score;
                    }
                    // The fixed 313 keeps the weight total above zero and gives the range where no
                    // building is chosen.
                    weightSum += 313;
                    int fallback = -1;
                    int chosen = -1;
                    // At most three tries. Setting attempt to 3 ends the loop early, either on
                    // success or when the roll lands in the no-building range.
                    for (int attempt = 0; attempt < 3; ++attempt) {
                        int roll = RandomUtil.nextInt(weightSum);
                        if (roll < playLimit) {
                            // Columns 14, 16 and 15 weight kinds 11, 10 and 9, in that order along
                            // the pick range.
                            int pick = RandomUtil.nextInt(
                                guestStats[slot][14] + guestStats[slot][16] + guestStats[slot][15]);
                            if (pick < guestStats[slot][14]) {
                                chosen = 11;
                            } else if (pick < guestStats[slot][14] + guestStats[slot][16]) {
                                chosen = 10;
                            } else {
                                chosen = 9;
                            }
                        }
                        if (roll >= playLimit && roll < limit6) {
                            chosen = 6;
                        }
                        if (roll >= limit6 && roll < limit13) {
                            // Columns 17 and 18 weight kind 1 against kind 3.
                            if (RandomUtil.nextInt(guestStats[slot][17] + guestStats[slot][18])
                                    < guestStats[slot][17]) {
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
                            // A kind is tried only when buildings of it exist (groupCount) and
                            // findNearestFreeBuilding returns a slot.
                            if (UnitRegistry.groupCount[chosen] > 0) {
                                int target = UnitRegistry.findNearestFreeBuilding(i, chosen);
                                if (target >= 0) {
                                    found = true;
                                    fallback = -1;
                                    // + binds tighter than <<, so the value passed is (nextInt(25)
                                    // + 150) * 2; a roll of 10 gives 320.
                                    UnitMover.sendToBuilding(i, target, RandomUtil.nextInt(25) + 150 << 1);
                                    moved = true;
                                    attempt = 3;
                                } else {
                                    // The kind that could not be served is remembered so the guest
                                    // can show its unavailable badge after the loop.
                                    fallback = chosen;
                                    chosen = -1;
                                }
                            } else {
                                fallback = chosen;
                                chosen = -1;
                            }
                        }
                    }
                    // A served kind shows its normal badge. If every try failed, the last unserved
                    // kind shows its badge plus 200 and mood drops by 2500.
                    if (chosen >= 0 || fallback >= 0) {
                        if (chosen >= 0) {
                            setGuestBadgeFor(slot, chosen, true);
                        } else {
                            setGuestBadgeFor(slot, fallback, false);
                            guestStats[slot][3] -= 2500;
                        }
                    }
                    if (!found) {
                        // Random tiles are tried until tryMoveTo accepts one; the guest then waits
                        // (nextInt(25) + 50) * 2, which is 100 for a roll of 0.
                        for (; !moved; ) {
                            moved = UnitMover.tryMoveTo(i, (short) RandomUtil.nextInt(TileMap.mapCols),
                                (short) RandomUtil.nextInt(TileMap.mapRows), false);
                        }
                        UnitMover.units[i][7] = (short) ((RandomUtil.nextInt(25) + 50) << 1);
                    }
                } else {
                    // The guest heads for the door in state 111, which the 111 branch handles once
                    // updateUnit next runs for this unit.
                    UnitMover.tryMoveTo(i, TileMap.doorCol, TileMap.doorRow, false);
                    UnitMover.units[i][7] = 10000;
                    UnitMover.units[i][14] = 111;
                }
            }
            if (unitId >= 200) {
                // State 101 is the arrival state set by spawnStaff, so the first pass through here
                // hires the new staff member.
                if (UnitMover.units[i][14] == 101) {
                    hireArrivedStaff(i);
                }
                UnitMover.units[i][14] = 0;
                int staff = unitId - 200;
                for (; !moved; ) {
                    // Staff wander to a random tile from -5 to +4 around the position of unit row
                    // 0, retrying until a move is accepted. The timer set next replaces the 50 set
                    // by hireArrivedStaff.
                    moved = UnitMover.tryMoveTo(i, (short) (UnitMover.units[0][1] + RandomUtil.nextInt(10) - 5),
                        (short) (UnitMover.units[0][2] + RandomUtil.nextInt(10) - 5), false);
                }
                UnitMover.units[i][7] = (short) ((RandomUtil.nextInt(25) + 25) << 1);
                setStaffBadge(staff, 9);
                if (leave) {
                    UnitMover.tryMoveTo(i, TileMap.doorCol, TileMap.doorRow, false);
                    UnitMover.units[i][7] = 10000;
                    UnitMover.units[i][14] = 111;
                }
            }
        }
    }

    /**
     * Charges the hiring fee from staffStats column 9 and logs it as upkeep. The staff row and its
     * type entry in staffHireStates both go to hire state 4. In tutorial and sandbox modes,
     * reaching or passing the hire limit sends the other candidates away. Sandbox example: steps
     * with limit 2 (needs popularity 0) and limit 4 (needs 500) at popularity 300 give a limit of
     * 2, so a third hired type triggers sendAwayUnhiredStaff.
     */
    private static void hireArrivedStaff(int i) {
        int staff = UnitMover.units[i][0] - 200;
        if (staff >= 0) {
            // The assignment stores the fee in lastHiringFee, and the same value is then charged
            // as a negative amount.
            TileMap.addMoney(-(GameScreen2.lastHiringFee = staffStats[staff][9]));
            GameScreen2.upkeepHistory[GameScreen2.turnCount % 7] += GameScreen2.lastHiringFee;
            staffStats[staff][1] = 4;
            GameScreen2.staffHireStates[staffStats[staff][14]] = 4;
            UnitMover.units[i][14] = 0;
            UnitMover.units[i][7] = 50;
        }
        if (GameScreen2.tutorialMode) {
            // Tutorial mode compares the number of hired types with the current step's column 4
            // and sends candidates away once the count reaches that value.
            if (countStaffTypesInState(4) >= GameData.stepSpawns[GameScreen2.levelIndex][GameScreen2.stepIndex][4]) {
                sendAwayUnhiredStaff();
            }
        }
        if (GameScreen2.sandboxMode) {
            short limit = 0;
            // The sandbox limit is the largest column 4 among steps up to sandboxStep whose
            // popularity requirement in column 5 has been met.
            for (int step = 0; step <= GameScreen2.sandboxStep; ++step) {
                short stageLimit;
                if (GameScreen2.popularityTotal >= GameData.stepSpawns[GameScreen2.levelIndex][step][5]
                        && (stageLimit = GameData.stepSpawns[GameScreen2.levelIndex][step][4]) > limit) {
                    limit = stageLimit;
                }
            }
            if (countStaffTypesInState(4) > limit) {
                sendAwayUnhiredStaff();
            }
        }
    }

    /**
     * Sends away every staff row in hire state 1 or 2 whose unit is not already leaving (111 or
     * 112). Its guest-side claim is freed first, then it walks to the door in state 111 like a
     * departing guest.
     */
    private static void sendAwayUnhiredStaff() {
        short u;
        for (int j = 0; j < 10; ++j) {
            if (staffStats[j][1] == 2 || staffStats[j][1] == 1) {
                u = staffStats[j][0];
                if (UnitMover.units[u][14] != 111 && UnitMover.units[u][14] != 112) {
                    clearBusyFlag(u);
                    UnitMover.tryMoveTo(u, TileMap.doorCol, TileMap.doorRow, false);
                    UnitMover.units[u][7] = 10000;
                    UnitMover.units[u][14] = 111;
                }
            }
        }
    }

    // ===== table games =====

    /** deals a round at the table at (x,y) to its seated guests (staff or the player deals); returns true when its dealer is ready. */
    public static boolean playTableAt(int x, int y) {
        // flag becomes true when a staff round starts, or as soon as the player's cell deals to
        // seated guests, even if that game cannot open yet.
        boolean flag = false;
        int target = -1;
        int cls = -1;
        int groupSize = -1;
        int memberCount = 0;
        // The slot is the first of the 100 building slots with a nonzero type at (x, y); setting i
        // to 100 ends the search.
        for (int i = 0; i < 100; ++i) {
            if (UnitRegistry.buildingSlots[0][i] > 0 && UnitRegistry.buildingSlots[1][i] == x && UnitRegistry.buildingSlots[2][i] == y) {
                target = i;
                cls = GameData.buildings[UnitRegistry.buildingSlots[0][i]][17];
                groupSize = GameData.buildings[UnitRegistry.buildingSlots[0][i]][18];
                i = 100;
            }
        }
        // Seats are groupSize + 1. For example, groupSize 2 gives three seats, and a full table
        // starts its round without the waiting window.
        int capacity = groupSize + 1;
        int[] members = new int[capacity];
        boolean group;
        int dealerRow;
        // Checks the 35 unit rows. A unit counts if its slot is the table, or, for grouped tables,
        // a seat whose row 8 names the table. Only guests waiting (20) or playing (11) are
        // collected.
        for (int i = 0; i < 35; ++i) {
            group = false;
            if (UnitMover.units[i][25] == target) {
                group = true;
            } else if (groupSize > 0) {
                for (int j = 0; j < 100; ++j) {
                    if (UnitRegistry.buildingSlots[8][j] == target && UnitMover.units[i][25] == j) {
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
        // The dealer is the first staff unit at the table in state 30 or 31.
        for (int j = 0; j < 35; ++j) {
            if (UnitMover.units[j][25] == target && UnitMover.units[j][0] >= 200) {
                if (UnitMover.units[j][14] == 30 || UnitMover.units[j][14] == 31) {
                    dealerRow = j;
                    j = 35;
                }
            }
        }
        // With no staff dealer, the player's cell stands in as row 0 when it is on this table with
        // lastState 10 or 11.
        if (dealerRow == -1 && GameScreen2.cellSlot == target) {
            if (GameScreen2.lastState == 11 || GameScreen2.lastState == 10) {
                dealerRow = 0;
            }
        }
        // A staff dealer that opened a waiting window (31) with nobody seated drops back to plain
        // waiting (30).
        if (dealerRow > 0 && memberCount == 0 && UnitMover.units[dealerRow][14] == 31) {
            UnitMover.units[dealerRow][14] = 30;
            UnitMover.units[dealerRow][7] = 30000;
        }
        // The dealerRow > 0 test restricts this block to staff dealers; the player's row 0 is
        // handled after it.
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
            // Per game: the staff skill column, the guest stat column averaged against it, the
            // item game used for research bonuses, badge, base win, bonus percent per extra
            // player, and sound.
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
                // Below capacity, the dealer enters 31 with 30100 in column 7. The round starts
                // once that value has fallen below 30000, which gives more guests time to sit
                // down.
                if (memberCount < capacity) {
                    if (UnitMover.units[dealerRow][14] == 30) {
                        UnitMover.units[dealerRow][14] = 31;
                        UnitMover.units[dealerRow][7] = 30100;
                        setStaffBadge(staff, 15);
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
                    UnitRegistry.buildingSlots[4][UnitMover.units[dealerRow][25]] = 2;
                    int sum = 0;
                    for (int i = 0; i < memberCount; ++i) {
                        int slot = UnitMover.units[members[i]][0] - 100;
                        sum += guestStats[slot][stat];
                    }
                    // memberCount is above zero here, so the average is defined.
                    int average = sum / memberCount;
                    short dealerSkill = staffStats[staff][skill];
                    // Power starts at a tenth of staff column 6. Each researched item of this game
                    // adds its column 6, plus one upgrade point for a positive column 5 and one
                    // for a positive column 7.
                    int power = staffStats[staff][6] / 10;
                    int upgrades = 0;
                    for (int i = 0; i < BattleMenu.itemTotal; ++i) {
                        if (BattleMenu.isResearched(i)) {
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
                    // Example: skill 30 and two upgrades give strength 40. Base win 20 plus power
                    // 10 gives base 30. Three players at bonus 60 give full = 30 + 30 * (2 * 60) /
                    // 100 = 66.
                    int strength = dealerSkill + upgrades * 5;
                    int base = baseWin + power;
                    int full = base + base * ((memberCount - 1) * bonus) / 100;
                    boolean won = false;
                    boolean bigLoss = false;
                    int hits = 0;
                    // Each of 20 duels is a hit when the guests' average-based roll beats the
                    // dealer's strength-based roll.
                    for (int i = 0; i < 20; ++i) {
                        if (RandomUtil.nextInt(strength) < RandomUtil.nextInt(average)) {
                            ++hits;
                        }
                    }
                    // Each hit removes a twelfth of full, multiplied out before dividing: 5 hits
                    // on full 66 give 66 - 330 / 12 = 39.
                    int result = full - hits * full / 12;
                    if (result > 0) {
                        won = true;
                    }
                    // More hits than 20 - column 6 / 5 is a heavy loss. With column 6 = 50 that
                    // means 11 or more hits. Any positive result is zeroed and hits * full / 10 is
                    // taken off: 11 hits on 66 give -72.
                    if (hits > 20 - staffStats[staff][6] / 5) {
                        bigLoss = true;
                        if (result > 0) {
                            result = 0;
                        }
                        result = result - hits * full / 10;
                    }
                    int outcome;
                    // Losses are halved (-72 becomes -36). Wins blend 75% of result with 25% of
                    // full: 39 becomes (2925 + 1650) / 100 = 45.
                    if (result <= 0) {
                        won = false;
                        outcome = result / 2;
                    } else {
                        outcome = (result * 75 + full * 25) / 100;
                    }
                    // Wins are stored as the plain amount. Heavy losses are stored as |outcome| |
                    // 4096, and other losses as |outcome| | 4096 | 8192, which updateUnit decodes.
                    // A zero result that is not a heavy loss is stored as 12288, a mild loss of 0.
                    for (int i = 0; i < memberCount; ++i) {
                        int slot = UnitMover.units[members[i]][0] - 100;
                        if (won) {
                            guestStats[slot][24] = (short) outcome;
                        } else if (bigLoss) {
                            guestStats[slot][24] = (short) ((Math.abs(outcome) | 4096));
                        } else {
                            guestStats[slot][24] = (short)
                                ((Math.abs(outcome) | 4096 | 8192));
                        }
                        timer = timer * 100 / 100;
                        // Guests enter state 11 with the round timer. The dealer gets one more
                        // count, so its state 11 runs longer than theirs.
                        UnitMover.units[members[i]][14] = 11;
                        UnitMover.units[members[i]][7] = (short) timer;
                        setGuestBadge(slot, badge);
                    }
                    UnitMover.units[dealerRow][14] = 11;
                    UnitMover.units[dealerRow][7] = (short) (timer + 1);
                    setStaffBadge(staff, badge);
                    if (!GameScreen2.inCardGame && !GameScreen2.inRouletteGame) {
                        EntryCache.queueSound(sound);
                    }
                }
            }
        }
        if (memberCount > 0 && dealerRow == 0) {
            flag = true;
            // The player's own game opens only when the map is not busy and that game is not
            // already running. Until then, callers still see true.
            if (((cls == 9 && !TileMap.isBusy() && !GameScreen2.inRouletteGame)
                    || (cls == 10 && !TileMap.isBusy() && !GameScreen2.inCardGame))) {
                // Everyone at the table is held in state 11 at 30000 while CheatMeter runs the
                // game: mode 1 for roulette, 2 for cards. Scrolling is turned off until the game
                // ends.
                UnitRegistry.buildingSlots[4][target] = 2;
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

    // ===== table results =====

    public static void onRouletteHouseWin(int unit, int target, int ratingEffect,
            int amount, int players) {
        // The guest's round result is booked as money for the house. The amount is added to money
        // and to revenue history and taken from guest column 7; mood rises 1000 and column 5 falls
        // 5000. State 12 with timer 20 has updateUnit free the guest's slot next. Both claim rows
        // are cleared, the table's staff side and the guest's own slot. If findStaffAtBuilding
        // finds a staff dealer, it gets badge 4 and the takings are credited as staff takings;
        // otherwise the player's cell is released and the player totals are updated.
        int guest = UnitMover.units[unit][0] - 100;
        TileMap.addMoney(amount);
        GameScreen2.revenueHistory[GameScreen2.turnCount % 7] += amount;
        guestStats[guest][7] -= amount;
        guestStats[guest][3] += 1000;
        guestStats[guest][5] -= 5000;
        guestStats[guest][24] = 0;
        UnitMover.units[unit][7] = 20;
        UnitMover.units[unit][14] = 12;
        UnitRegistry.buildingSlots[4][target] = 0;
        UnitRegistry.buildingSlots[3][UnitMover.units[unit][25]] = 0;
        ++GameScreen2.rouletteRoundsWon;
        GameScreen2.rouletteTakings += amount;
        // The badge is the popularity change plus 1500, the same offset addMoodRating uses; a
        // change of 3 shows as 1503.
        setGuestBadge(guest, addTableRating(ratingEffect) + 1500);
        int dealer;
        if ((dealer = UnitMover.findStaffAtBuilding(target)) >= 0) {
            // unit is reused as the dealer's unit row, so that dealer's timer can be set to 1.
            unit = staffStats[dealer][0];
            setStaffBadge(dealer, 4);
            UnitMover.units[unit][7] = 1;
            GameScreen2.staffRouletteTakings += amount;
        } else {
            GameScreen2.cellSlot = -1;
            ++GameScreen2.ownRouletteWins;
            GameScreen2.ownRouletteTakings += amount;
            // Player takings are also added to running totals for rounds with more than one and
            // more than two players.
            if (players > 1) {
                GameScreen2.ownRouletteTakingsTwoPlus += amount;
            }
            if (players > 2) {
                GameScreen2.ownRouletteTakingsThreePlus += amount;
            }
        }
    }

    public static void onCardsHouseWin(int unit, int target, int ratingEffect,
            int amount, int players) {
        // Mirrors onRouletteHouseWin for card tables. It books into costHistory and the card
        // counters instead of revenueHistory and the roulette ones.
        int guest = UnitMover.units[unit][0] - 100;
        TileMap.addMoney(amount);
        GameScreen2.costHistory[GameScreen2.turnCount % 7] += amount;
        guestStats[guest][7] -= amount;
        guestStats[guest][3] += 1000;
        guestStats[guest][5] -= 5000;
        guestStats[guest][24] = 0;
        UnitMover.units[unit][7] = 20;
        UnitMover.units[unit][14] = 12;
        UnitRegistry.buildingSlots[4][target] = 0;
        UnitRegistry.buildingSlots[3][UnitMover.units[unit][25]] = 0;
        ++GameScreen2.cardRoundsWon;
        GameScreen2.cardTakings += amount;
        setGuestBadge(guest, addTableRating(ratingEffect) + 1500);
        int dealer;
        if ((dealer = UnitMover.findStaffAtBuilding(target)) >= 0) {
            unit = staffStats[dealer][0];
            setStaffBadge(dealer, 4);
            UnitMover.units[unit][7] = 1;
            GameScreen2.staffCardTakings += amount;
        } else {
            GameScreen2.cellSlot = -1;
            ++GameScreen2.ownCardWins;
            GameScreen2.ownCardTakings += amount;
            if (players > 1) {
                GameScreen2.ownCardTakingsTwoPlus += amount;
            }
            if (players > 2) {
                GameScreen2.ownCardTakingsThreePlus += amount;
            }
        }
    }

    public static void onRouletteHouseLoss(int unit, int target, int ratingEffect, int amount,
            int players) {
        // Books a lost round. The amount arrives negative from updateUnit, so addMoney lowers the
        // money and takings fall. Guest money in column 7 is not touched. A rating effect below
        // -100 (the heavy-loss -101) sets mood and column 5 to 0. Otherwise the guest gets the
        // same +1000 and -5000 as on a win. The player's loss count rises only for a negative
        // amount in a mild loss.
        int guest = UnitMover.units[unit][0] - 100;
        guestStats[guest][24] = 0;
        UnitMover.units[unit][7] = 20;
        UnitMover.units[unit][14] = 12;
        UnitRegistry.buildingSlots[4][target] = 0;
        UnitRegistry.buildingSlots[3][UnitMover.units[unit][25]] = 0;
        ++GameScreen2.rouletteRoundsLost;
        GameScreen2.rouletteTakings += amount;
        setGuestBadge(guest, addTableRating(ratingEffect) + 1500);
        // The rating change is applied first, so the heavy-loss branch zeroes mood after the badge
        // has been set.
        if (ratingEffect < -100) {
            guestStats[guest][3] = 0;
            guestStats[guest][5] = 0;
        } else {
            guestStats[guest][3] += 1000;
            guestStats[guest][5] -= 5000;
        }
        if (!GameScreen2.inCardGame && !GameScreen2.inRouletteGame) {
            EntryCache.queueSound(19);
        }
        TileMap.addMoney(amount);
        GameScreen2.revenueHistory[GameScreen2.turnCount % 7] += amount;
        int dealer;
        if ((dealer = UnitMover.findStaffAtBuilding(target)) >= 0) {
            unit = staffStats[dealer][0];
            setStaffBadge(dealer, 5);
            UnitMover.units[unit][7] = 1;
            GameScreen2.staffRouletteTakings += amount;
        } else {
            GameScreen2.cellSlot = -1;
            GameScreen2.ownRouletteTakings += amount;
            if (players > 1) {
                GameScreen2.ownRouletteTakingsTwoPlus += amount;
            }
            if (players > 2) {
                GameScreen2.ownRouletteTakingsThreePlus += amount;
            }
            if (amount < 0 && ratingEffect >= -100) {
                ++GameScreen2.ownRouletteLosses;
            }
        }
    }

    public static void onCardsHouseLoss(int unit, int target, int ratingEffect, int amount,
            int players) {
        // Card-table version of onRouletteHouseLoss, writing to costHistory and the card counters;
        // the two claim rows are cleared in the opposite order, which has no effect on the result.
        int guest = UnitMover.units[unit][0] - 100;
        guestStats[guest][24] = 0;
        UnitMover.units[unit][7] = 20;
        UnitMover.units[unit][14] = 12;
        UnitRegistry.buildingSlots[3][UnitMover.units[unit][25]] = 0;
        UnitRegistry.buildingSlots[4][target] = 0;
        ++GameScreen2.cardRoundsLost;
        GameScreen2.cardTakings += amount;
        setGuestBadge(guest, addTableRating(ratingEffect) + 1500);
        if (ratingEffect < -100) {
            guestStats[guest][3] = 0;
            guestStats[guest][5] = 0;
        } else {
            guestStats[guest][3] += 1000;
            guestStats[guest][5] -= 5000;
        }
        if (!GameScreen2.inCardGame && !GameScreen2.inRouletteGame) {
            EntryCache.queueSound(19);
        }
        TileMap.addMoney(amount);
        GameScreen2.costHistory[GameScreen2.turnCount % 7] += amount;
        int dealer;
        if ((dealer = UnitMover.findStaffAtBuilding(target)) >= 0) {
            unit = staffStats[dealer][0];
            setStaffBadge(dealer, 5);
            UnitMover.units[unit][7] = 1;
            GameScreen2.staffCardTakings += amount;
        } else {
            GameScreen2.cellSlot = -1;
            GameScreen2.ownCardTakings += amount;
            if (players > 1) {
                GameScreen2.ownCardTakingsTwoPlus += amount;
            }
            if (players > 2) {
                GameScreen2.ownCardTakingsThreePlus += amount;
            }
            if (amount < 0 && ratingEffect >= -100) {
                ++GameScreen2.ownCardLosses;
            }
        }
    }

    // ===== cleanup =====

    public static void clearBusyFlag(int user) {
        // Frees the guest-side claim only while the unit is using the building (11) or waiting at
        // it (20). A unit still walking there (10) has not set row 3, so its slot is left alone.
        short buildingSlot;
        if ((buildingSlot = UnitMover.units[user][25]) >= 0) {
            if (UnitMover.units[user][14] == 11 || UnitMover.units[user][14] == 20) {
                UnitRegistry.buildingSlots[3][buildingSlot] = 0;
            }
        }
    }

    /**
     * Releases the post of a staff unit that is waiting at it, dealing at it or using it (states
     * 30, 31, 11 and 20). Affected guests go back to state 20 with 150 in column 7, so they wait
     * again or give up. Guests at a table (class 9 or 10 in row 6) with no pending result are left
     * as they are. A staff member still walking to the post (10) only gives up the reservation
     * made by sendStaff.
     */
    public static void releaseStaffPost(int staffUnit) {
        short buildingSlot;
        if ((buildingSlot = UnitMover.units[staffUnit][25]) >= 0) {
            byte buildingClass = UnitRegistry.buildingSlots[6][buildingSlot];
            if (UnitMover.units[staffUnit][14] == 11 || UnitMover.units[staffUnit][14] == 20
                    || UnitMover.units[staffUnit][14] == 31 || UnitMover.units[staffUnit][14] == 30) {
                UnitRegistry.buildingSlots[4][buildingSlot] = 0;
                for (int i = 0; i < 35; ++i) {
                    if (UnitMover.units[i][25] >= 0) {
                        if (UnitMover.units[i][25] == buildingSlot
                                || UnitRegistry.buildingSlots[0][UnitMover.units[i][25]] == buildingSlot) {
                            if (UnitMover.units[i][0] >= 100 && UnitMover.units[i][0] < 200) {
                                int guest = UnitMover.units[i][0] - 100;
                                // Any pending round result is dropped without booking, so those
                                // guests are neither charged nor paid.
                                if (guestStats[guest][24] != 0 || (
                                        buildingClass != 10 && buildingClass != 9)) {
                                    guestStats[guest][24] = 0;
                                    UnitMover.units[i][14] = 20;
                                    UnitMover.units[i][7] = 150;
                                }
                            }
                        }
                    }
                }
            }
            if (UnitMover.units[staffUnit][14] == 10) {
                UnitRegistry.buildingSlots[4][buildingSlot] = 0;
            }
        }
    }

    // ===== per-guest tick =====

    public static void updateGuests() {
        // Covers guest rows 0 to 24. Each active row (column 1 above 0) is handled once every 10
        // ticks, when turnTicks % 10 equals guest % 10, so the work is spread evenly across ticks.
        for (int guest = 0; guest < 25; ++guest) {
            if (GameScreen2.turnTicks % 10 == guest % 10 && guestStats[guest][1] > 0) {
                short unit = guestStats[guest][0];
                int bonus = 2;
                short x = UnitMover.units[unit][1];
                short y = UnitMover.units[unit][2];
                short status = UnitMover.units[unit][14];
                // setGuestBadge splits the stamp over columns 20 and 21, and this rejoins it. The
                // result is the stamp minus idleTimer, so it grows as idleTimer falls below the
                // stamp.
                int elapsed = guestStats[guest][20] + guestStats[guest][21] * 10000 - GameScreen2.idleTimer;
                // Values from before this tick, used to detect threshold crossings for badges.
                short last3 = guestStats[guest][3];
                short last5 = guestStats[guest][5];
                short last10 = guestStats[guest][10];
                short last8 = guestStats[guest][8];
                short last12 = guestStats[guest][12];
                // Changes are applied at half rate while the guest is using or waiting at a
                // building.
                if (UnitMover.units[unit][14] == 11 || UnitMover.units[unit][14] == 20) {
                    bonus = 1;
                }
                byte zone = TileMap.getZoneAt(x, y);
                // Needs change only in zones whose column 6 is positive, and not while the guest
                // is heading out in state 111.
                if (TileMap.zones[zone][6] > 0 && UnitMover.units[unit][14] != 111) {
                    // Decor is scaled by 100 / 31 and compared with the guest's preference in
                    // column 4. For example, decor 31 gives 100; against a preference of 40 that
                    // adds 60 * 2 * 2 = 240 to mood at full rate.
                    int delta = TileMap.getTileDecor(x, y) * 100 / 31 - guestStats[guest][4];
                    guestStats[guest][3] += (delta << 1) * bonus;
                    // Columns 10 and 8 fall by the guest's own rates in columns 11 and 9.
                    guestStats[guest][10] -= guestStats[guest][11] * bonus;
                    guestStats[guest][8] -= guestStats[guest][9] * bonus;
                    // Plant cover is scaled by 100 / 3 and compared with column 13, and the
                    // difference changes column 12.
                    int adjust = TileMap.getTilePlants(x, y) * 100 / 3 - guestStats[guest][13];
                    guestStats[guest][12] += adjust * bonus;
                    int bonusStat;
                    // Mood above 7500 pushes column 5 toward 10000, scaled by column 6. Example:
                    // mood 9000 and column 6 = 10 give 1500 * 15 * 10 / 7500 = 30. With column 5
                    // at 4000 that becomes 30 * 6000 / 10000 = 18, and 18 / 2 * 2 = 18 is added.
                    if (guestStats[guest][3] > 7500) {
                        bonusStat = (guestStats[guest][3] - 7500) * 15 * guestStats[guest][6]
                            / 7500;
                        if (guestStats[guest][5] < 10000) {
                            delta = bonusStat * (10000 - guestStats[guest][5]) / 10000;
                            guestStats[guest][5] += delta / 2 * bonus;
                        }
                    }
                    // Each need below 3000 lowers mood by up to 75 per rate unit; an empty need
                    // costs 150 / 2 * 2 = 150 at full rate.
                    if (guestStats[guest][10] < 3000) {
                        bonusStat = (3000 - guestStats[guest][10]) * 150 / 3000;
                        guestStats[guest][3] -= bonusStat / 2 * bonus;
                    }
                    if (guestStats[guest][8] < 3000) {
                        bonusStat = (3000 - guestStats[guest][8]) * 150 / 3000;
                        guestStats[guest][3] -= bonusStat / 2 * bonus;
                    }
                    if (guestStats[guest][12] < 3000) {
                        bonusStat = (3000 - guestStats[guest][12]) * 150 / 3000;
                        guestStats[guest][3] -= bonusStat / 2 * bonus;
                    }
                    // Low mood drains column 5 by up to 600 / 4 = 150 per rate unit.
                    if (guestStats[guest][3] < 3333) {
                        bonusStat = (3333 - guestStats[guest][3]) * 600 / 3333;
                        guestStats[guest][5] -= bonusStat / 4 * bonus;
                    }
                }
                // Mood, column 5 and needs 10 and 8 are kept within 0 to 10000 after every change.
                if (guestStats[guest][3] < 0) {
                    guestStats[guest][3] = 0;
                }
                if (guestStats[guest][3] > 10000) {
                    guestStats[guest][3] = 10000;
                }
                if (guestStats[guest][5] < 0) {
                    guestStats[guest][5] = 0;
                }
                if (guestStats[guest][5] > 10000) {
                    guestStats[guest][5] = 10000;
                }
                if (guestStats[guest][10] < 0) {
                    guestStats[guest][10] = 0;
                }
                if (guestStats[guest][10] > 10000) {
                    guestStats[guest][10] = 10000;
                }
                if (guestStats[guest][8] < 0) {
                    guestStats[guest][8] = 0;
                }
                if (guestStats[guest][8] > 10000) {
                    guestStats[guest][8] = 10000;
                }
                // At most one badge is set per tick. A guest in state 11 keeps its current badge.
                boolean handled = false;
                if (status == 11) {
                    handled = true;
                }
                // After 20 time units since the last badge, a stat that crossed a threshold during
                // this tick earns a badge, unless that badge is already showing.
                if (!handled & elapsed > 20) {
                    if (guestStats[guest][3] >= 6666 && last3 < 6666 && !handled
                            && guestStats[guest][19] != 4) {
                        setGuestBadge(guest, 4);
                        handled = true;
                    }
                    if (guestStats[guest][3] <= 3333 && last3 > 3333 && !handled
                            && guestStats[guest][19] != 5) {
                        setGuestBadge(guest, 5);
                        handled = true;
                    }
                    if (guestStats[guest][5] >= 6000 && last5 < 6000 && !handled
                            && guestStats[guest][19] != 0) {
                        setGuestBadge(guest, 0);
                        handled = true;
                    }
                    // Level 1 checks a threshold of 1000 with badges offset by 200, and level 2
                    // checks 2000 with badges offset by 100. A column 10 drop from 1500 to 900
                    // gives badge 206.
                    for (int level = 1; level <= 2; ++level) {
                        if (guestStats[guest][10] < level * 3000 / 3 && !handled
                                && last10 >= level * 3000 / 3) {
                            setGuestBadge(guest, 6 + (3 - level) * 100);
                            handled = true;
                        }
                        if (guestStats[guest][8] < level * 3000 / 3 && !handled
                                && last8 >= level * 3000 / 3) {
                            setGuestBadge(guest, 7 + (3 - level) * 100);
                            handled = true;
                        }
                        if (guestStats[guest][12] < level * 3000 / 3 && !handled
                                && last12 >= level * 3000 / 3) {
                            setGuestBadge(guest, 11 + (3 - level) * 100);
                            handled = true;
                        }
                    }
                }
                // After 60 units, ongoing conditions show a badge when its base code (badge % 100)
                // differs from the current one, so the 200 and 100 offsets count as the same
                // badge.
                if (!handled & elapsed > 60) {
                    if (guestStats[guest][3] < 3333) {
                        if (guestStats[guest][19] % 100 != 5) {
                            setGuestBadge(guest, 5);
                            handled = true;
                        }
                    }
                    if (guestStats[guest][3] > 6666) {
                        if (guestStats[guest][19] % 100 != 4) {
                            setGuestBadge(guest, 4);
                            handled = true;
                        }
                    }
                    if (guestStats[guest][5] > 8000) {
                        if (guestStats[guest][19] % 100 != 0 && !handled) {
                            setGuestBadge(guest, 0);
                            handled = true;
                        }
                    }
                    if (guestStats[guest][10] < 1000) {
                        if (guestStats[guest][19] % 100 != 6 && !handled) {
                            setGuestBadge(guest, 206);
                            handled = true;
                        }
                    }
                    if (guestStats[guest][8] < 1000) {
                        if (guestStats[guest][19] % 100 != 7 && !handled) {
                            setGuestBadge(guest, 207);
                            handled = true;
                        }
                    }
                    if (guestStats[guest][12] < 1000) {
                        if (guestStats[guest][19] % 100 != 11 && !handled) {
                            setGuestBadge(guest, 211);
                            handled = true;
                        }
                    }
                    if (guestStats[guest][5] > 6000) {
                        if (guestStats[guest][19] % 100 != 0 && !handled) {
                            setGuestBadge(guest, 0);
                            handled = true;
                        }
                    }
                }
                // After 100 units the badge is set again even if unchanged, which refreshes its
                // time stamp. Needs are checked only when mood gave no badge.
                if (!handled & elapsed > 100) {
                    if (guestStats[guest][3] < 3333) {
                        setGuestBadge(guest, 5);
                        handled = true;
                    }
                    if (guestStats[guest][3] > 6666) {
                        setGuestBadge(guest, 4);
                        handled = true;
                    }
                    if (guestStats[guest][10] < 1000) {
                        if (!handled) {
                            setGuestBadge(guest, 206);
                            handled = true;
                        }
                    }
                    if (guestStats[guest][8] < 1000) {
                        if (!handled) {
                            setGuestBadge(guest, 207);
                            handled = true;
                        }
                    }
                    if (guestStats[guest][12] < 1000) {
                        if (!handled) {
                            setGuestBadge(guest, 211);
                            handled = true;
                        }
                    }
                    if (guestStats[guest][5] > 8666) {
                        if (!handled) {
                            setGuestBadge(guest, 0);
                        }
                    }
                }
            }
        }
    }

    // ===== per-staff tick =====

    public static void updateStaff() {
        // Covers staff rows 0 to 9, with the same staggering and active test as updateGuests.
        int staff;
        short staffUnit;
        for (staff = 0; staff < 10; ++staff) {
            if (GameScreen2.turnTicks % 10 == staff % 10 && staffStats[staff][1] > 0) {
                staffUnit = staffStats[staff][0];
                // Staff not yet hired (hire states 1, 2 and 3) keep badge 10.
                if (staffStats[staff][1] == 2 || staffStats[staff][1] == 1
                        || staffStats[staff][1] == 3) {
                    setStaffBadge(staff, 10);
                }
                short buildingSlot;
                if (staffStats[staff][1] == 4) {
                    // Rounds at staffed tables are started from here, using the coordinates of the
                    // dealer's slot.
                    if (UnitMover.units[staffUnit][14] == 30 || UnitMover.units[staffUnit][14] == 31) {
                        playTableAt(UnitRegistry.buildingSlots[1][UnitMover.units[staffUnit][25]],
                            UnitRegistry.buildingSlots[2][UnitMover.units[staffUnit][25]]);
                    }
                    if (UnitMover.units[staffUnit][14] == 11) {
                        if ((buildingSlot = UnitMover.units[staffUnit][25]) >= 0) {
                            if (GameData.buildings[UnitRegistry.buildingSlots[0][buildingSlot]][17] == 12) {
                                // Once the item's remaining work reaches 0 or below, it is
                                // recorded. If not already researched, it is finished with a panel
                                // and a sound: 18 for item game 0 and 17 otherwise, the same
                                // pairing as roulette and cards in playTableAt. The staff member
                                // then leaves through state 12.
                                if (BattleMenu.researchWorkLeft[staffStats[staff][10]] <= 0) {
                                    BattleMenu.recordFinishedResearch(staffStats[staff][10]);
                                    if (!BattleMenu.isResearched(staffStats[staff][10])) {
                                        TileMap.showPanel(18);
                                        BattleMenu.finishResearch(staffStats[staff][10]);
                                        if (GameData.itemInfo[staffStats[staff][10]][4] == 0) {
                                            EntryCache.queueSound(18);
                                        } else {
                                            EntryCache.queueSound(17);
                                        }
                                    }
                                    UnitMover.units[staffUnit][14] = 12;
                                    UnitMover.units[staffUnit][7] = 30;
                                    UnitRegistry.buildingSlots[4][buildingSlot] = 0;
                                } else {
                                    if (!BattleMenu.isResearched(staffStats[staff][10])) {
                                        // Each tick takes (column 7 + column 7) * 10 / 2, that is
                                        // ten times column 7, off the remaining work; column 7 = 3
                                        // removes 30.
                                        BattleMenu.researchWorkLeft[staffStats[staff][10]] -= (staffStats[staff][7]
                                            + staffStats[staff][7]) * 10 / 2;
                                        // While the player is in a table game, work that would
                                        // finish is held at 1, so completion waits until that game
                                        // has closed.
                                        if ((GameScreen2.inRouletteGame || GameScreen2.inCardGame)
                                                && BattleMenu.researchWorkLeft[staffStats[staff][10]]
                                                    <= 0) {
                                            BattleMenu.researchWorkLeft[staffStats[staff][10]] = 1;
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

    private static void setGuestBadge(int slot, int badge) {
        // The stamp is split into its last four digits and the rest so it fits in two shorts; an
        // idleTimer of 123456 is stored as 3456 and 12.
        guestStats[slot][19] = (short) badge;
        guestStats[slot][20] = (short) (GameScreen2.idleTimer % 10000);
        guestStats[slot][21] = (short) (GameScreen2.idleTimer / 10000);
    }

    private static void setStaffBadge(int staff, int badge) {
        // Staff version of setGuestBadge, using staff columns 11 to 13.
        staffStats[staff][11] = (short) badge;
        staffStats[staff][12] = (short) (GameScreen2.idleTimer % 10000);
        staffStats[staff][13] = (short) (GameScreen2.idleTimer / 10000);
    }

    /**
     * Converts a building kind to its badge; kinds not listed give 0. An unavailable building adds
     * 200, so kind 4 gives 207.
     */
    private static void setGuestBadgeFor(int slot, int buildingClass, boolean available) {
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
        setGuestBadge(slot, badge);
    }

    // ===== unit spawning =====

    public static void spawnGuest() {
        // Adds a guest: rolls a look, takes the first free guest row, starts it on a random route
        // and rolls its class and stats.
        int code = -1;
        int part3 = 3;
        int part0;
        int part1;
        int part2;
        // re-roll until the packed look differs from unit 0's
        for (; code == -1 || code == UnitMover.units[0][22]; code = UnitMover.packLook(part0, part1, part2, part3)) {
            part0 = RandomUtil.nextInt(GameScreen2.lookChoices[0][0]);
            part1 = RandomUtil.nextInt(GameScreen2.lookChoices[0][1]);
            part2 = RandomUtil.nextInt(GameScreen2.lookChoices[0][2]);
            // part3 starts at 3 and is re-rolled until it differs. It is never reset, so only the
            // first pass re-rolls it.
            for (; part3 == 3; ) {
                part3 = RandomUtil.nextInt(GameScreen2.lookChoices[0][3]);
            }
            // Part 0 equal to 1 is never paired with part 1 equal to 0.
            for (; part0 == 1 && part1 == 0; ) {
                part1 = RandomUtil.nextInt(GameScreen2.lookChoices[0][1]);
            }
        }
        int appearance = code;
        int step = GameScreen2.stepIndex;
        int levelNo = GameScreen2.levelIndex;
        int guest;
        // The first row with column 1 at 0 is free.
        for (guest = 0; guestStats[guest][1] != 0; ) {
            ++guest;
        }
        // The guest enters at the route's first x,y pair and walks to its last pair in state 101.
        // Column 20 holds the bare route index.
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
        // code is reused as the running weight total.
        code = 0;
        byte guestClass = -1;
        if (GameScreen2.tutorialMode) {
            int roll = RandomUtil.nextInt(100);
            // Weights come in (class, weight) pairs taken cumulatively. For pairs 2,30 and 5,70 a
            // roll of 45 passes 30 and stops under 100, so class 5 is chosen. A roll past every
            // total leaves -1, which becomes class 0 below.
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
            // The outer loop runs only for the current level. Every step up to levelConfig column
            // 2 adds each class whose popularity window, from column 36 to column 37 of classStats
            // times 50, contains popularityTotal. A class listed in several steps is added once
            // for each, which raises its odds.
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
            // In sandbox mode this pick replaces any class chosen by the tutorial roll.
            guestClass = classPool[RandomUtil.nextInt(code)];
        }
        if (guestClass == -1) {
            guestClass = 0;
        }
        guestStats[guest][0] = (short) unit;
        guestStats[guest][1] = 1;
        guestStats[guest][2] = 0;
        // Mood, column 5 and the needs (10, 8, 12) are rolled in class units times 100 to fit the
        // 0 to 10000 scale. Money (column 7) is scaled by 10 and copied to column 25.
        guestStats[guest][3] = (short) (RandomUtil.nextRange(GameData.classStats[guestClass][2],
            GameData.classStats[guestClass][3]) * 100);
        guestStats[guest][4] = (short) RandomUtil.nextRange(GameData.classStats[guestClass][4],
            GameData.classStats[guestClass][5]);
        guestStats[guest][5] = (short) (RandomUtil.nextRange(GameData.classStats[guestClass][6],
            GameData.classStats[guestClass][7]) * 100);
        guestStats[guest][6] = (short) RandomUtil.nextRange(GameData.classStats[guestClass][8],
            GameData.classStats[guestClass][9]);
        guestStats[guest][7] = (short) (RandomUtil.nextRange(GameData.classStats[guestClass][0],
            GameData.classStats[guestClass][1]) * 10);
        guestStats[guest][25] = guestStats[guest][7];
        guestStats[guest][10] = (short) (RandomUtil.nextRange(GameData.classStats[guestClass][14],
            GameData.classStats[guestClass][15]) * 100);
        guestStats[guest][11] = (short) RandomUtil.nextRange(GameData.classStats[guestClass][16],
            GameData.classStats[guestClass][17]);
        guestStats[guest][8] = (short) (RandomUtil.nextRange(GameData.classStats[guestClass][10],
            GameData.classStats[guestClass][11]) * 100);
        guestStats[guest][9] = (short) RandomUtil.nextRange(GameData.classStats[guestClass][12],
            GameData.classStats[guestClass][13]);
        guestStats[guest][12] = (short) (RandomUtil.nextRange(GameData.classStats[guestClass][18],
            GameData.classStats[guestClass][19]) * 100);
        guestStats[guest][13] = (short) RandomUtil.nextRange(GameData.classStats[guestClass][20],
            GameData.classStats[guestClass][21]);
        guestStats[guest][21] = (short) (GameScreen2.idleTimer / 10000);
        guestStats[guest][20] = (short) (GameScreen2.idleTimer % 10000);
        // -1 means no badge yet; the stamp above starts the elapsed count for updateGuests.
        guestStats[guest][19] = -1;
        guestStats[guest][14] = (short) RandomUtil.nextRange(GameData.classStats[guestClass][22],
            GameData.classStats[guestClass][23]);
        guestStats[guest][15] = (short) RandomUtil.nextRange(GameData.classStats[guestClass][24],
            GameData.classStats[guestClass][25]);
        guestStats[guest][16] = (short) RandomUtil.nextRange(GameData.classStats[guestClass][26],
            GameData.classStats[guestClass][27]);
        guestStats[guest][17] = (short) RandomUtil.nextRange(GameData.classStats[guestClass][28],
            GameData.classStats[guestClass][29]);
        guestStats[guest][18] = (short) RandomUtil.nextRange(GameData.classStats[guestClass][30],
            GameData.classStats[guestClass][31]);
        guestStats[guest][22] = (short) RandomUtil.nextRange(GameData.classStats[guestClass][32],
            GameData.classStats[guestClass][33]);
        guestStats[guest][23] = (short) RandomUtil.nextRange(GameData.classStats[guestClass][34],
            GameData.classStats[guestClass][35]);
        // Column 26 is the scam catch chance, starting at 0.
        guestStats[guest][26] = 0;
        RankedList.insertSorted(guest + 100);
        ++guestCount;
    }

    public static void spawnRandomStaff() {
        // Passing -1 lets spawnStaff pick the type itself.
        spawnStaff(-1);
    }

    public static void markUnlocked(int level, int step) {
        // Staff types listed for this level and step move from hire state 1 to 2, and
        // newStaffTypes counts how many changed.
        for (int i = 0; i < GameData.spawnLists[level][step].length; ++i) {
            byte staffType = GameData.spawnLists[level][step][i];
            if (GameScreen2.staffHireStates[staffType] == 1) {
                GameScreen2.staffHireStates[staffType] = 2;
                ++GameScreen2.newStaffTypes;
            }
        }
    }

    /**
     * Adds a staff unit. Given type -1, it rolls types until one is listed for the current step
     * (sandboxStep in sandbox mode) and no active staff row already holds it. A random pick whose
     * type is in hire state 2 adds nothing and returns 0. The new row copies its hire state from
     * staffHireStates and its stats and look from staffTypes, and the unit walks in along a random
     * route in state 101.
     */
    public static int spawnStaff(int staffType) {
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
                staffType = RandomUtil.nextInt(GameData.staffTypes.length);
                for (int j = 0; j < GameData.spawnLists[levelNo][stepNo].length; ++j) {
                    if (staffType == GameData.spawnLists[levelNo][stepNo][j]) {
                        found = 1;
                        for (int k = 0; k < 10; ++k) {
                            // A type already held by an active row is refused, and the roll starts
                            // again.
                            if (staffStats[k][14] == staffType && staffStats[k][1] != 0) {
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
            if (GameScreen2.staffHireStates[staffType] == 2) {
                skip = 1;
            }
        }

        if (skip != 0) {
            return staff;
        }
        // The first staff row with column 1 at 0 is taken.
        for (staff = 0; staffStats[staff][1] != 0; ) {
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
        staffStats[staff][0] = (short) u;
        // The starting hire state comes from the type table; updateUnit moves it to 4 through
        // hireArrivedStaff when the unit arrives.
        staffStats[staff][1] = GameScreen2.staffHireStates[staffType];
        staffStats[staff][2] = -1;
        staffStats[staff][3] = -1;
        staffStats[staff][5] = GameData.staffTypes[staffType][1];
        staffStats[staff][4] = GameData.staffTypes[staffType][0];
        staffStats[staff][7] = GameData.staffTypes[staffType][3];
        staffStats[staff][6] = GameData.staffTypes[staffType][2];
        staffStats[staff][8] = GameData.staffTypes[staffType][4];
        staffStats[staff][9] = GameData.staffTypes[staffType][5];
        staffStats[staff][15] = GameData.staffTypes[staffType][8];
        staffStats[staff][10] = -1;
        staffStats[staff][14] = (short) staffType;
        UnitMover.units[u][22] = (short) UnitMover.normalizeLook(GameData.staffTypes[staffType][6]);
        RankedList.insertSorted(staff + 200);
        ++staffCount;
        return staff;
    }

    /** sends staff member staffIndex to the selected building; a non-negative itemIndex is stored for it. */
    public static void sendStaff(int staffIndex, int itemIndex) {
        // Uses the building under the cursor (hitSlot and hitKind). At a table, or when an item is
        // given, the staff member leaves its old post, walks to the building's offset point and
        // reserves it, with row 4 set to 1. At a kind 12 building the research list is opened so
        // an item can be chosen.
        short unit;
        int offX;
        int offY, kind, buildingSlot;
        buildingSlot = GameScreen2.hitSlot;
        kind = GameData.buildings[GameScreen2.hitKind][17];
        unit = staffStats[staffIndex][0];
        if (kind == 10 || kind == 9 || itemIndex >= 0) {
            releaseStaffPost(unit);
            offX = GameData.buildings[UnitRegistry.buildingSlots[0][buildingSlot]][21];
            offY = GameData.buildings[UnitRegistry.buildingSlots[0][buildingSlot]][22];
            // Bit 0 of row 5 swaps the x and y offsets, so offsets (2, 1) become (1, 2).
            if ((UnitRegistry.buildingSlots[5][buildingSlot] & 1) == 1) {
                offY = GameData.buildings[UnitRegistry.buildingSlots[0][buildingSlot]][21];
                offX = GameData.buildings[UnitRegistry.buildingSlots[0][buildingSlot]][22];
            }
            UnitMover.tryMoveTo(unit, (short) (UnitRegistry.buildingSlots[1][buildingSlot] + offX),
                (short) (UnitRegistry.buildingSlots[2][buildingSlot] + offY), false);
            // State 10 takes the staff member to updateUnit's arrival branch, where it claims the
            // post.
            UnitMover.units[unit][14] = 10;
            UnitMover.units[unit][7] = 1000;
            UnitMover.units[unit][25] = (short) buildingSlot;
            UnitRegistry.buildingSlots[4][buildingSlot] = 1;
            if (itemIndex >= 0) {
                staffStats[staffIndex][10] = (short) itemIndex;
            }
        }
        if (kind == 12) {
            GameScreen2.inResearchList = true;
            GameScreen2.menuFocus = 1;
            BattleMenu.buildSelectables(1);
            LayoutScreen.layoutList(Layout.height - 36 - Layout.getSpriteHeight(310));
        }
    }

    /**
     * Counts staff types, not staff rows, whose entry in staffHireStates equals hireState.
     */
    public static int countStaffTypesInState(int hireState) {
        int i;
        int count;
        count = 0;
        for (i = 0; i < GameScreen2.staffHireStates.length; ++i) {
            if (GameScreen2.staffHireStates[i] == hireState) {
                ++count;
            }
        }
        return count;
    }

    /**
     * Sets the staff spawn timer from stepSpawns: column 0 below the column 2 popularity bound,
     * column 1 above the column 3 bound, and a straight-line blend between them. Example: 600,
     * 200, 100 and 500 at popularity 300 give 200 + (500 - 300) * 400 / 400 = 400, doubled to 800.
     * At popularity 100 the blend gives 600, so it meets the lower range. A column 0 of 0 or less
     * sets -1.
     */
    public static void computeStaffInterval(int level, int step) {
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

    // ===== scam =====

    public static void scamGuest(int unit) {
        // A scam succeeds when catchRoll is at or above column 26. Each success raises that column
        // by 25, capped at 75: 0, 25, 50, then 75, after which only rolls of 75 or more succeed.
        int guest, catchRoll, take;
        guest = UnitMover.units[unit][0] - 100;
        catchRoll = RandomUtil.nextInt(100);
        // The take is a random amount below a twentieth of the guest's money plus that twentieth
        // (at least 1). With 400 money that is nextInt(20) + 20.
        take = RandomUtil.nextInt(guestStats[guest][7] / 20)
            + Math.max(guestStats[guest][7] / 20, 1);
        if (catchRoll >= guestStats[guest][26]) {
            GameScreen2.animState = 16;
            GameScreen2.animTimer = 20;
            guestStats[guest][26] = (short) Math.min(guestStats[guest][26] + 25, 75);
            TileMap.addMoney(take);
            GameScreen2.bonusHistory[GameScreen2.turnCount % 7] += take;
            GameScreen2.scamTakings += take;
            EntryCache.queueSound(16);
        } else {
            // A caught scam releases the guest's claim, resets it to state 0 with timer 0, zeroes
            // mood and column 5, and shows a one-time panel when the map is idle.
            GameScreen2.animState = 216;
            GameScreen2.animTimer = 40;
            setGuestBadge(guest, 205);
            clearBusyFlag(unit);
            UnitMover.units[unit][14] = 0;
            UnitMover.units[unit][7] = 0;
            guestStats[guest][3] = 0;
            guestStats[guest][5] = 0;
            if (TileMap.isIdle()) {
                if (!TileMap.hasFlag(1 << 26)) {
                    TileMap.showPanel(112);
                    TileMap.setFlag(1 << 26);
                }
            }
            EntryCache.queueSound(19);
        }
        // lastState and flag bit 9 are set whether or not the scam was caught.
        GameScreen2.lastState = 16;
        if (!TileMap.hasFlag(1 << 9)) {
            TileMap.setFlag(1 << 9);
        }
    }

    // ===== stat adjusters =====

    private static void addMoodRating(int guest) {
        // Changes popularity part 2 when a guest leaves. Mood above 6666 adds an amount scaled by
        // the room left under the cap. Mood below 3333 removes an amount scaled by the current
        // total. Moods in between change nothing and set no badge.
        int delta, mood, pool;
        delta = 0;
        mood = guestStats[guest][3];
        int total = GameScreen2.popularityParts[2];
        pool = GameScreen2.popularityPartCaps[2];
        if (mood > 6666) {
            // Example: mood 10000, cap 1000 and total 500 give 3334 * 50 * 10 / 333400 = 5. Small
            // results are raised to 2 but never beyond the room left.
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
            // Example: mood 0 at total 500 of 1000 gives 3333 * 50 * 10 / 333300 = 5 removed. A
            // result of 0 becomes 1 while the total is above 0.
            delta = (3333 - mood) * (total * 100 / pool) * 10 / 333300;
            if (delta == 0 && total > 0) {
                delta = 1;
            }
            TileMap.addResource(-delta, 2);
            delta = -delta;
        }
        if (delta != 0) {
            setGuestBadge(guest, delta + 1500);
        }
    }

    /** returns the actual resource delta. */
    private static int addTableRating(int effect) {
        // Changes popularity part 1. Positive effects are scaled by the room left under the cap,
        // negative ones by the current total. A result of 0 is turned into ±1 while there is room
        // or anything left to lose.
        int diff, total;
        diff = 0;
        total = GameScreen2.popularityParts[1];
        int pool = GameScreen2.popularityPartCaps[1];
        if (effect > 0) {
            // Example: effect 100 at total 500 of 1000 gives 100 * 50 * 10 / 10000 = 5.
            diff = effect * ((pool - total) * 100 / pool) * 10 / 10000;
            if (diff == 0 && total < pool) {
                diff = 1;
            }
            TileMap.addResource(diff, 1);
        }
        if (effect < 0) {
            // Example: effect -101 at total 500 gives -50500 / 10000 = -5, because Java division
            // truncates toward zero.
            diff = effect * (total * 100 / pool) * 10 / 10000;
            if (diff == 0 && total > 0) {
                diff = -1;
            }
            TileMap.addResource(diff, 1);
        }
        return diff;
    }

    // ===== service prices =====

    /** returns the first price of the set; the random roll's result is not used. */
    private static int servicePrice(int set) {
        int k = 0;
        // Entry 0 of the price set is the amount charged, and entry 2 is the bound passed to the
        // roll.
        short drop = GameData.servicePrices[set][0];
        short level = GameData.servicePrices[set][2];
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
