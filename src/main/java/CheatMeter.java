/**
 * Runs one session at a roulette table (mode 1) or a card table (mode 2). start sets up per-guest
 * skill values, the detection border, item bonuses and a queue of hint messages. update is called
 * once per tick: phase 1 plays the table, and phase 2 slides the guests off and settles the
 * result. While choiceOpen is true, onDealerChoice turns player input into a higher or lower
 * cheatGain, and cheatLevel then eases toward cheatGain each tick. Messages go through a 20-slot
 * first-in-first-out queue: enqueueEvent shows an event at once when nothing is displayed,
 * otherwise dequeueEvent shows it later.
 */
public final class CheatMeter {

    public static int[] guestUnits;
    public static int tableSlot;
    public static int seatedGuests;
    /**
     * Half and three quarters of each guest's skill stat, rounded down by integer division; a
     * skill of 37 gives 18 and 27.
     */
    public static int[] skillHalf;
    public static int[] skillThreeQuarter;
    public static int[] handValues;
    private static int turnDelay;
    public static int shownWinnings;
    public static int houseWinnings;
    public static boolean tableOver;
    private static boolean failed;
    private static boolean caughtCheating;
    /**
     * 1 while the table is being played and 2 while guests leave and the result is settled.
     */
    public static int phase;
    private static int pauseTimer;
    private static int cooldown;
    private static int queueSize;
    private static int hintPauseTimer;
    private static int[] eventQueue;
    public static boolean messageShown;
    public static boolean timedEvent;
    private static boolean hintPauseActive;
    public static int mode;
    public static int averageSkill;
    public static int tickCount;
    public static int cheatLevel = 0;
    /**
     * Target that cheatLevel eases toward; update clamps it to 0..1000 every tick.
     */
    private static int cheatGain = 0;
    /**
     * Detection starts only above this; start sets it to 700 minus four times the average guest
     * skill.
     */
    public static int cheatBorder = 0;
    public static int maxCheat;
    public static int decisionTimer;
    public static int decisionTime;
    public static int multiplier = 100;
    public static int betBonus;
    private static int decisionTimeBonus;
    private static int stealthBonus;
    private static int gainBase = 300;
    /**
     * Oscillates by wobbleStep (starting at 5) between targetCheat - 100 and targetCheat,
     * reversing direction at each end.
     */
    public static int wobble;
    private static int targetCheat;
    private static int wobbleStep;
    public static int roundsPlayed = 0;
    public static int roundLimit;
    public static boolean choiceOpen;
    public static boolean animating;
    public static int stepTimer;
    public static int tableStep;
    public static int stepSeat;
    public static boolean hardMode;

    /**
     * guestTotal must be at least 1, because averageSkill is divided by it, and guests must hold
     * at least that many unit indexes. game selects roulette (1) or cards (2).
     */
    public static void start(int game, int[] guests, int guestTotal, int table) {
        guestUnits = guests;
        tableSlot = table;
        seatedGuests = guestTotal;
        skillHalf = new int[seatedGuests];
        skillThreeQuarter = new int[seatedGuests];
        handValues = new int[seatedGuests];
        eventQueue = new int[20];
        messageShown = false;
        queueSize = 0;
        failed = false;
        caughtCheating = false;
        averageSkill = 0;
        for (int i = 0; i < seatedGuests; i++) {
            int skill = 0;
            // Units store their guest row offset by 100, so this gives the row in
            // UnitAi.guestStats.
            int slot = UnitMover.units[guestUnits[i]][0] - 100;
            // mode is only assigned inside this loop, so the mode checks later in start depend on
            // at least one guest being seated.
            mode = game;
            // Roulette reads stat column 22 and cards read column 23; any other game leaves the
            // skill at 0.
            if (game == 1) {
                skill = UnitAi.guestStats[slot][22];
            }
            if (mode == 2) {
                skill = UnitAi.guestStats[slot][23];
            }
            averageSkill += skill;
            skillHalf[i] = skill * 50 / 100;
            skillThreeQuarter[i] = skill * 75 / 100;
            handValues[i] = -1;
        }
        averageSkill /= seatedGuests;
        tableOver = false;
        hardMode = true;
        // Only difficulty 2 or higher enables hardMode, which update uses to run the decision
        // countdown.
        if (GameScreen2.difficulty < 2) {
            hardMode = false;
        }
        shownWinnings = 0;
        houseWinnings = 0;
        cheatLevel = 0;
        maxCheat = 1000;
        cheatGain = 0;
        // With an average skill of 50, the border is 700 - 200 = 500, which leaves 500 of the 1000
        // maximum as the detection range. An average above 175 makes the border negative, so even
        // a level of 0 is above it.
        cheatBorder = 700 - (averageSkill << 2);
        roundsPlayed = 0;
        roundLimit = 5;
        turnDelay = 10;
        wobble = 0;
        targetCheat = 0;
        wobbleStep = 5;
        tickCount = 0;
        int itemGame = 0;
        // Roulette shows intro event 0 at once. The first time ever (flag 524288 unset) it also
        // queues the tutorial events 19 and 21 to 33, in which even numbers show a message and odd
        // numbers pause. The flag is set after queueing, so the tutorial runs only once.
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
        // Cards show intro event 1, plus hint 20 the first time only (flag 262144).
        if (mode == 2) {
            CardTable.initialize();
            enqueueEvent(1);
            itemGame = 1;
            if (!TileMap.hasFlag(262144)) {
                enqueueEvent(20);
                TileMap.setFlag(262144);
            }
        }
        betBonus = 0;
        decisionTimeBonus = 0;
        stealthBonus = 0;
        // Adds up the bonuses of every researched item whose column 4 matches this game (0
        // roulette, 1 cards). Columns 5, 6 and 7 feed stealth, bet and decision time.
        for (int i = 0; i < BattleMenu.itemTotal; i++) {
            if (BattleMenu.isResearched(i) && GameData.itemInfo[i][4] == itemGame) {
                stealthBonus += GameData.itemInfo[i][5];
                betBonus += GameData.itemInfo[i][6];
                decisionTimeBonus += GameData.itemInfo[i][7];
            }
        }
        phase = 1;
        pauseTimer = 0;
        cooldown = 0;
        // With no bonus this is 40 * 5 = 200; each bonus point adds 40.
        decisionTime = 40 * (5 + decisionTimeBonus);
        choiceOpen = false;
        animating = true;
    }

    /**
     * Does nothing unless a choice is open. Events 0 and 2 forward the input to the active table,
     * then may trigger detection or otherwise raise cheatGain; event 1 finishes or recenters the
     * table and lowers cheatGain. Any other value does nothing.
     */
    public static void onDealerChoice(int ev) {
        if (!choiceOpen) {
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
                EntryCache.queueSound(16);
                {
                    boolean spotted = false;
                    int spottedRolls = 0;
                    System.out.println(new StringBuffer().append("Cheat Level:").append(cheatLevel).append(" cheatBorder:").append(cheatBorder).toString());
                    // Detection makes five rolls over the range maxCheat - cheatBorder, and each
                    // roll counts when the excess above the border is larger than it. Three or
                    // more hits mean the player is spotted. With border 500 and level 750, the
                    // excess of 250 is compared against rolls from a range of 500.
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
                    // Being spotted ends the table: phase 2, any positive house winnings cut to 0
                    // (losses stay), event 2 shown, and hint 10 the first time only (flag 1024).
                    if (spotted) {
                        caughtCheating = true;
                        failed = true;
                        phase = 2;
                        if (houseWinnings > 0) {
                            houseWinnings = 0;
                        }
                        enqueueEvent(2);
                        if (!TileMap.hasFlag(1024)) {
                            TileMap.setFlag(1024);
                            enqueueEvent(10);
                        }
                    } else {
                        // At zero stealth this adds 300 * 100 * 100 / 10000 = 300; a stealth of 20
                        // gives 240.
                        cheatGain += gainBase * multiplier * (100 - stealthBonus) / 10000;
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

                // At zero stealth this removes 300 * 100 * 100 / 40000 = 75, a quarter of an
                // unnoticed raise; a stealth of 20 removes 90.
                cheatGain -= gainBase * multiplier * (100 + stealthBonus) / 40000;
                GameScreen2.inputCooldown = 20;
                EntryCache.queueSound(12);
                break;
        }
    }

    public static void update() {
        // While a message is displayed, play is frozen and only a timed hint pause counts down;
        // when it reaches 0, the next queued event is shown.
        if (messageShown) {
            if (hintPauseActive) {
                hintPauseTimer--;
                if (hintPauseTimer <= 0) {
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
                // Scales the excess over the border so that level 1000 gives 200, then caps it at
                // 100. With border 500 and level 625: 125 * 200 / 500 = 50.
                targetCheat = (cheatLevel - cheatBorder) * 200 / (1000 - cheatBorder);
                if (targetCheat > 100) {
                    targetCheat = 100;
                }
            }
            // Clamping wobble to the band and flipping the step makes it bounce back and forth;
            // with no excess the band is -100..0.
            if (wobble < targetCheat - 100) {
                wobble = targetCheat - 100;
                wobbleStep = -wobbleStep;
            }
            if (wobble > targetCheat) {
                wobble = targetCheat;
                wobbleStep = -wobbleStep;
            }

            // In hard mode, the first open choice shows hint 13 (flag 8192). When decisionTimer
            // drops below 0, event 1 is forced as if the player had chosen it.
            if (choiceOpen && hardMode) {
                if (!TileMap.hasFlag(8192)) {
                    TileMap.setFlag(8192);
                    enqueueEvent(13);
                }
                decisionTimer -= 1;
                if (decisionTimer < 0) {
                    onDealerChoice(1);
                }
            }
            // The table ends after roundLimit rounds or as soon as the player is caught.
            if (roundsPlayed >= roundLimit || caughtCheating) {
                tableOver = true;
                choiceOpen = false;
            }
            // On ending, phase 2 gets a 60-tick exit. Hint 12 appears once if the house lost. Hint
            // 18 appears once if the house won while the goal counter for own losses in this game
            // is positive.
            if (tableOver) {
                phase = 2;
                turnDelay = 60;
                if (!caughtCheating && houseWinnings < 0 && !TileMap.hasFlag(4096)) {
                    TileMap.setFlag(4096);
                    enqueueEvent(12);
                }
                if (!caughtCheating && houseWinnings > 0 && ((GameScreen2.goalOwnCardLosses > 0 && mode == 2) || (GameScreen2.goalOwnRouletteLosses > 0 && mode == 1)) && !TileMap.hasFlag(16)) {
                    TileMap.setFlag(16);
                    enqueueEvent(18);
                }
            }
        } else if (phase == 2) {
            turnDelay -= 1;
            // Guests' seats rise 4 pixels per tick, and the exit ends early once the first seat
            // leaves the top of the screen.
            for (int i = 0; i < seatedGuests; i++) {
                HudLayout.seatTop[i] -= 4;
            }
            if (HudLayout.seatTop[0] < 0) {
                turnDelay = 0;
            }
            if (turnDelay <= 0) {
                // outcome is 100 for a normal end and -101 when caught; a house loss or being
                // caught counts as failure.
                int outcome = 100;
                if (houseWinnings < 0 || caughtCheating) {
                    failed = true;
                }
                if (caughtCheating) {
                    outcome = -101;
                    if (houseWinnings > 0) {
                        houseWinnings = 0;
                    }
                }
                GameScreen2.animTimer = 0;
                if (mode == 1) {
                    GameScreen2.inRouletteGame = false;
                    if (failed) {
                        settleGuests(mode, false, outcome);
                    } else {
                        settleGuests(mode, true, outcome);
                    }
                }
                if (mode == 2) {
                    GameScreen2.inCardGame = false;
                    if (failed) {
                        settleGuests(mode, false, outcome);
                    } else {
                        settleGuests(mode, true, outcome);
                    }
                }
            }
        }

        // Runs in every branch, including while a message is shown. Each tick, cheatLevel moves a
        // quarter of its gap to cheatGain, at least 1 and never past it. From level 0 with gain
        // 300 it goes 75, 131, 173 and so on.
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

        // The displayed winnings ease toward the real total in the same quarter-gap steps.
        if (shownWinnings < houseWinnings) {
            int d = (houseWinnings - shownWinnings) / 4;
            if (d == 0) {
                d = 1;
            }
            shownWinnings += d;
        }
        if (shownWinnings > houseWinnings) {
            int d = (shownWinnings - houseWinnings) / 4;
            if (d == 0) {
                d = 1;
            }
            shownWinnings -= d;
        }

        if (cooldown > 0) {
            cooldown -= 1;
        }
        if (pauseTimer > 0) {
            pauseTimer -= 1;
        }
    }

    /**
     * Splits houseWinnings evenly, and the last guest takes whatever remains, so the parts always
     * sum to the total. 100 over 3 guests gives 33, 33, 34; -100 gives -33, -33, -34 because
     * division truncates toward zero.
     */
    private static void settleGuests(int game, boolean succeeded, int outcome) {
        int share = houseWinnings / seatedGuests;
        int rest = houseWinnings;
        for (int i = 0; i < seatedGuests; i++) {
            int amount = share;
            if (i == seatedGuests - 1) {
                amount = rest;
            }
            rest -= amount;
            if (!succeeded && game == 1) {
                UnitAi.onRouletteHouseLoss(guestUnits[i], tableSlot, outcome, amount, seatedGuests);
            }
            if (succeeded && game == 1) {
                UnitAi.onRouletteHouseWin(guestUnits[i], tableSlot, outcome, amount, seatedGuests);
            }
            if (!succeeded && game == 2) {
                UnitAi.onCardsHouseLoss(guestUnits[i], tableSlot, outcome, amount, seatedGuests);
            }
            if (succeeded && game == 2) {
                UnitAi.onCardsHouseWin(guestUnits[i], tableSlot, outcome, amount, seatedGuests);
            }
        }
    }

    /**
     * Starts a table animation step for one seat, with stepTimer set to 2000.
     */
    public static void startStep(int step, int seat) {
        animating = true;
        tableStep = step;
        stepTimer = 2000;
        stepSeat = seat;
    }

    /**
     * The queue holds 20 pending events; adding a 21st throws ArrayIndexOutOfBoundsException. When
     * nothing is displayed, the event is shown immediately.
     */
    public static void enqueueEvent(int ev) {
        eventQueue[queueSize] = ev;
        queueSize += 1;
        if (!messageShown) {
            dequeueEvent();
        }
    }

    /**
     * Shows the head event, shifts the rest forward and marks a message as shown. An empty queue
     * clears messageShown instead. Every call sets the 20-tick input cooldown and returns false.
     * An unlisted event is still consumed and marks a message as shown without displaying anything
     * new.
     */
    public static boolean dequeueEvent() {
        if (queueSize > 0) {
            timedEvent = false;
            hintPauseActive = false;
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
                    // Events 14 to 17 route their text id through TouchRegions.touchTextId before
                    // lookup.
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
                    // Even events 22 to 32 step through consecutive texts and highlight bets 1 to
                    // 6: event 22 gives text 131209 and bet 1, and event 32 gives text 131214 and
                    // bet 6.
                    HudLayout.showMessage(TextWrapper.getText(131209 + ((ev - 22) / 2)));
                    RouletteTable.highlightedBet = 1 + ((ev + 1 - 23) / 2);
                    break;
                case 23:
                case 25:
                case 27:
                case 29:
                case 31:
                case 33:
                    // Odd events 23 to 33 show nothing and start a 60-tick pause, after which
                    // update dequeues the next event.
                    timedEvent = true;
                    hintPauseActive = true;
                    hintPauseTimer = 60;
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
            messageShown = true;
        } else {
            messageShown = false;
        }
        GameScreen2.inputCooldown = 20;
        return false;
    }
}
