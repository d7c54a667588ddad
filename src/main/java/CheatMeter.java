public final class CheatMeter {

    public static int[] enemyIds;
    public static int unitCount;
    public static int partySize;
    public static int[] hpHalf;
    public static int[] hpThreeQuarter;
    public static int[] lastTarget;
    private static int turnDelay;
    public static int displayedCheat;
    public static int cheatTarget;
    public static boolean caught;
    private static boolean failed;
    private static boolean forcedFail;
    public static int phase;
    private static int pauseTimer;
    private static int cooldown;
    private static int queueSize;
    private static int alarmTimer;
    private static int[] eventQueue;
    public static boolean queueIdle;
    public static boolean timedEvent;
    private static boolean alarmActive;
    public static int mode;
    public static int avgHp;
    public static int tickCount;
    public static int cheatLevel = 0;
    private static int cheatGain = 0;
    public static int cheatBorder = 0;
    public static int maxCheat;
    public static int spawnTimer;
    public static int spawnInterval;
    public static int multiplier = 100;
    public static int dmgSum;
    private static int alarmSum;
    private static int bonusSum;
    private static int gainBase = 300;
    public static int wobble;
    private static int targetCheat;
    private static int wobbleStep;
    public static int hitCount = 0;
    public static int hitLimit;
    public static boolean active;
    public static boolean dirty;
    public static int pulseTimer;
    public static int pulseTarget;
    public static int pulseLevel;
    public static boolean hardMode;

    public static void start(int game, int[] guests, int guestTotal, int table) {
        enemyIds = guests;
        unitCount = table;
        partySize = guestTotal;
        hpHalf = new int[partySize];
        hpThreeQuarter = new int[partySize];
        lastTarget = new int[partySize];
        eventQueue = new int[20];
        queueIdle = false;
        queueSize = 0;
        failed = false;
        forcedFail = false;
        avgHp = 0;
        for (int i = 0; i < partySize; i++) {
            int skill = 0;
            int slot = UnitMover.units[enemyIds[i]][0] - 100;
            mode = game;
            if (game == 1) {
                skill = UnitAi.guestStats[slot][22];
            }
            if (mode == 2) {
                skill = UnitAi.guestStats[slot][23];
            }
            avgHp += skill;
            hpHalf[i] = skill * 50 / 100;
            hpThreeQuarter[i] = skill * 75 / 100;
            lastTarget[i] = -1;
        }
        avgHp /= partySize;
        caught = false;
        hardMode = true;
        if (GameScreen2.difficulty < 2) {
            hardMode = false;
        }
        displayedCheat = 0;
        cheatTarget = 0;
        cheatLevel = 0;
        maxCheat = 1000;
        cheatGain = 0;
        cheatBorder = 700 - (avgHp << 2);
        hitCount = 0;
        hitLimit = 5;
        turnDelay = 10;
        wobble = 0;
        targetCheat = 0;
        wobbleStep = 5;
        tickCount = 0;
        int itemGame = 0;
        if (mode == 1) {
            RouletteTable.initialize();
            enqueueEvent(0);
            itemGame = 0;
            if (!TileMap.hasFlag(524288)) {
                enqueueEvent(19);
                enqueueEvent(21);
                enqueueEvent(22);
                enqueueEvent(23);
                enqueueEvent(24);
                enqueueEvent(25);
                enqueueEvent(26);
                enqueueEvent(27);
                enqueueEvent(28);
                enqueueEvent(29);
                enqueueEvent(30);
                enqueueEvent(31);
                enqueueEvent(32);
                enqueueEvent(33);
                TileMap.setFlag(524288);
            }
        }
        if (mode == 2) {
            CardTable.initialize();
            enqueueEvent(1);
            itemGame = 1;
            if (!TileMap.hasFlag(262144)) {
                enqueueEvent(20);
                TileMap.setFlag(262144);
            }
        }
        dmgSum = 0;
        alarmSum = 0;
        bonusSum = 0;
        for (int i = 0; i < BattleMenu.itemTotal; i++) {
            if (BattleMenu.isResearched(i) && GameData.itemInfo[i][4] == itemGame) {
                bonusSum += GameData.itemInfo[i][5];
                dmgSum += GameData.itemInfo[i][6];
                alarmSum += GameData.itemInfo[i][7];
            }
        }
        phase = 1;
        pauseTimer = 0;
        cooldown = 0;
        spawnInterval = 40 * (5 + alarmSum);
        active = false;
        dirty = true;
    }

    public static void onEvent(int ev) {
        if (!active) {
            return;
        }
        switch (ev) {
            case 0:
            case 2:
                if (mode == 2) {
                    CardTable.advance(ev);
                }
                if (mode == 1) {
                    RouletteTable.moveSelection(ev);
                }
                EntryCache.queueSlot(16);
                {
                    boolean spotted = false;
                    int spottedRolls = 0;
                    System.out.println(new StringBuffer().append("Cheat Level:").append(cheatLevel).append(" cheatBorder:").append(cheatBorder).toString());
                    if (cheatLevel > cheatBorder) {
                        for (int i = 0; i < 5; i++) {
                            int r = RandomUtil.nextInt(maxCheat - cheatBorder);
                            if (cheatLevel - cheatBorder > r) {
                                spottedRolls++;
                            }
                        }
                        if (spottedRolls >= 3) {
                            spotted = true;
                        }
                    }
                    if (spotted) {
                        forcedFail = true;
                        failed = true;
                        phase = 2;
                        if (cheatTarget > 0) {
                            cheatTarget = 0;
                        }
                        enqueueEvent(2);
                        if (!TileMap.hasFlag(1024)) {
                            TileMap.setFlag(1024);
                            enqueueEvent(10);
                        }
                    } else {
                        cheatGain += gainBase * multiplier * (100 - bonusSum) / 10000;
                    }
                    GameScreen2.inputCooldown = 20;
                    break;
                }
            case 1:
                if (mode == 2) {
                    CardTable.finish();
                }
                if (mode == 1) {
                    RouletteTable.centerSelection();
                }

                cheatGain -= gainBase * multiplier * (100 + bonusSum) / 40000;
                GameScreen2.inputCooldown = 20;
                EntryCache.queueSlot(12);
                break;
        }
    }

    public static void update() {
        if (queueIdle) {
            if (alarmActive) {
                alarmTimer--;
                if (alarmTimer <= 0) {
                    dequeueEvent();
                    GameScreen2.inputCooldown = 20;
                }
            }
        } else if (phase == 1) {
            if (mode == 2) {
                CardTable.update();
            }
            if (mode == 1) {
                RouletteTable.update();
            }

            wobble += wobbleStep;
            targetCheat = 0;
            if (cheatLevel > cheatBorder) {
                if (!TileMap.hasFlag(2048)) {
                    TileMap.setFlag(2048);
                    enqueueEvent(11);
                }
                targetCheat = (cheatLevel - cheatBorder) * 200 / (1000 - cheatBorder);
                if (targetCheat > 100) {
                    targetCheat = 100;
                }
            }
            if (wobble < targetCheat - 100) {
                wobble = targetCheat - 100;
                wobbleStep = -wobbleStep;
            }
            if (wobble > targetCheat) {
                wobble = targetCheat;
                wobbleStep = -wobbleStep;
            }

            if (active && hardMode) {
                if (!TileMap.hasFlag(8192)) {
                    TileMap.setFlag(8192);
                    enqueueEvent(13);
                }
                spawnTimer -= 1;
                if (spawnTimer < 0) {
                    onEvent(1);
                }
            }
            if (hitCount >= hitLimit || forcedFail) {
                caught = true;
                active = false;
            }
            if (caught) {
                phase = 2;
                turnDelay = 60;
                if (!forcedFail && cheatTarget < 0 && !TileMap.hasFlag(4096)) {
                    TileMap.setFlag(4096);
                    enqueueEvent(12);
                }
                if (!forcedFail && cheatTarget > 0 && ((GameScreen2.goalOwnCardLosses > 0 && mode == 2) || (GameScreen2.goalOwnRouletteLosses > 0 && mode == 1)) && !TileMap.hasFlag(16)) {
                    TileMap.setFlag(16);
                    enqueueEvent(18);
                }
            }
        } else if (phase == 2) {
            turnDelay -= 1;
            for (int i = 0; i < partySize; i++) {
                HudLayout.seatTop[i] -= 4;
            }
            if (HudLayout.seatTop[0] < 0) {
                turnDelay = 0;
            }
            if (turnDelay <= 0) {
                int outcome = 100;
                if (cheatTarget < 0 || forcedFail) {
                    failed = true;
                }
                if (forcedFail) {
                    outcome = -101;
                    if (cheatTarget > 0) {
                        cheatTarget = 0;
                    }
                }
                GameScreen2.animTimer = 0;
                if (mode == 1) {
                    GameScreen2.inRouletteGame = false;
                    if (failed) {
                        applyAction(mode, false, outcome);
                    } else {
                        applyAction(mode, true, outcome);
                    }
                }
                if (mode == 2) {
                    GameScreen2.inCardGame = false;
                    if (failed) {
                        applyAction(mode, false, outcome);
                    } else {
                        applyAction(mode, true, outcome);
                    }
                }
            }
        }

        tickCount += 1;
        if (cheatGain > 1000) {
            cheatGain = 1000;
        }
        if (cheatGain < 0) {
            cheatGain = 0;
        }
        if (cheatLevel < cheatGain) {
            int d = (cheatGain - cheatLevel) / 4;
            if (d == 0) {
                d = 1;
            }
            cheatLevel += d;
        }
        if (cheatLevel > cheatGain) {
            int d = (cheatLevel - cheatGain) / 4;
            if (d == 0) {
                d = 1;
            }
            cheatLevel -= d;
        }

        if (displayedCheat < cheatTarget) {
            int d = (cheatTarget - displayedCheat) / 4;
            if (d == 0) {
                d = 1;
            }
            displayedCheat += d;
        }
        if (displayedCheat > cheatTarget) {
            int d = (displayedCheat - cheatTarget) / 4;
            if (d == 0) {
                d = 1;
            }
            displayedCheat -= d;
        }

        if (cooldown > 0) {
            cooldown -= 1;
        }
        if (pauseTimer > 0) {
            pauseTimer -= 1;
        }
    }

    private static void applyAction(int game, boolean succeeded, int outcome) {
        int share = cheatTarget / partySize;
        int rest = cheatTarget;
        int idx = 0;
        for (int i = 0; i < partySize; i++) {
            int amount = share;
            if (i == partySize - 1) {
                amount = rest;
            }
            rest -= amount;
            if (!succeeded && game == 1) {
                UnitAi.onRouletteHouseLoss(enemyIds[i], unitCount, outcome, amount, partySize);
            }
            if (succeeded && game == 1) {
                UnitAi.onRouletteHouseWin(enemyIds[i], unitCount, outcome, amount, partySize);
            }
            if (!succeeded && game == 2) {
                UnitAi.onCardsHouseLoss(enemyIds[i], unitCount, outcome, amount, partySize);
            }
            if (succeeded && game == 2) {
                UnitAi.onCardsHouseWin(enemyIds[i], unitCount, outcome, amount, partySize);
            }
        }
    }

    public static void setPulse(int step, int seat) {
        dirty = true;
        pulseTarget = step;
        pulseTimer = 2000;
        pulseLevel = seat;
    }

    public static void enqueueEvent(int ev) {
        eventQueue[queueSize] = ev;
        queueSize += 1;
        if (!queueIdle) {
            dequeueEvent();
        }
    }

    public static boolean dequeueEvent() {
        if (queueSize > 0) {
            timedEvent = false;
            alarmActive = false;
            int ev = eventQueue[0];
            switch (ev) {
                case 0:
                    HudLayout.showMessage(TextWrapper.getText(65690));
                    break;
                case 1:
                    HudLayout.showMessage(TextWrapper.getText(78));
                    break;
                case 2:
                    HudLayout.showMessage(TextWrapper.getText(65689));
                    break;
                case 10:
                    HudLayout.showMessage(TextWrapper.getText(131203));
                    break;
                case 11:
                    HudLayout.showMessage(TextWrapper.getText(131199));
                    break;
                case 12:
                    HudLayout.showMessage(TextWrapper.getText(131204));
                    break;
                case 13:
                    HudLayout.showMessage(TextWrapper.getText(131216));
                    break;
                case 14:
                    HudLayout.showMessage(TextWrapper.getText(TouchRegions.touchTextId(131198)));
                    break;
                case 15:
                    HudLayout.showMessage(TextWrapper.getText(TouchRegions.touchTextId(131197)));
                    break;
                case 16:
                    HudLayout.showMessage(TextWrapper.getText(TouchRegions.touchTextId(131215)));
                    break;
                case 17:
                    HudLayout.showMessage(TextWrapper.getText(TouchRegions.touchTextId(131202)));
                    break;
                case 18:
                    HudLayout.showMessage(TextWrapper.getText(131186));
                    break;
                case 19:
                    HudLayout.showMessage(TextWrapper.getText(131207));
                    break;
                case 20:
                    HudLayout.showMessage(TextWrapper.getText(131196));
                    break;
                case 21:
                    HudLayout.showMessage(TextWrapper.getText(131208));
                    break;
                case 22:
                case 24:
                case 26:
                case 28:
                case 30:
                case 32:
                    HudLayout.showMessage(TextWrapper.getText(131209 + ((ev - 22) / 2)));
                    RouletteTable.highlightedBet = 1 + ((ev + 1 - 23) / 2);
                    break;
                case 23:
                case 25:
                case 27:
                case 29:
                case 31:
                case 33:
                    timedEvent = true;
                    alarmActive = true;
                    alarmTimer = 60;
                    break;
                case 34:
                    HudLayout.showMessage(TextWrapper.getText(131200));
                    break;
                case 35:
                    HudLayout.showMessage(TextWrapper.getText(131201));
                    break;
                case 36:
                    HudLayout.showMessage(TextWrapper.getText(131205));
                    break;
                case 37:
                    HudLayout.showMessage(TextWrapper.getText(131206));
                    break;
            }
            for (int i = 0; i < queueSize - 1; i++) {
                eventQueue[i] = eventQueue[i + 1];
            }
            queueSize -= 1;
            queueIdle = true;
        } else {
            queueIdle = false;
        }
        GameScreen2.inputCooldown = 20;
        return false;
    }
}
