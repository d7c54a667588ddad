/*
 * Runs a roulette round for the seated guests as a chain of timed steps kept in CheatMeter: the
 * wheel spins (1), each seat in turn places up to three chips on six even-money fields (2), the
 * ball drops (3), and the landed pocket and its two wheel neighbours are revealed under a cup (4),
 * after which play waits for a choice. moveSelection or centerSelection picks which of the three
 * numbers wins, the cup slides (5), each seat's chips are settled against the house one seat at a
 * time (6), and the table clears (7) before reset starts again. update advances the current step
 * each tick, and render draws from the same static state, interpolating chip, ball and cup
 * positions from stepTimer. initialize must run first, and layoutBoard before bets are placed,
 * since chip targets use its board origin.
 */
import javax.microedition.lcdui.Graphics;

public final class RouletteTable {
  /**
   * Pockets in wheel order; a pocket's colour comes from its index here, with odd indices red and
   * even nonzero ones black.
   */
  private static int[] wheelOrder = { 0, 32, 15, 19, 4, 21, 2, 25, 17, 34, 6, 27, 13, 36, 11, 30, 8, 23, 10, 5, 24, 16, 33, 1, 20, 14, 31, 9, 22, 18, 29, 7, 28, 12, 35, 3, 26 };
  /**
   * Amount taken off stepTimer per update, indexed by tableStep; step 0 is unused. The
   * interpolations treat 2000 as a full step, so if a step starts there, step 2 at 120 per update
   * lasts 17 updates.
   */
  private static int[] phaseDurations = { 0, 60, 120, 50, 100, 100, 80, 100 };
  /**
   * The three revealed numbers: left neighbour, landed pocket, right neighbour. They are -1 before
   * a spin, which hides the choice boxes.
   */
  private static int[] choiceNumbers;
  private static int[][] betChips;
  /**
   * Field (0-5) of each bet, or -1 when the slot is empty; isBetWinning gives the field meanings.
   */
  private static int[][] betKinds;
  /**
   * Per seat and bet, element 0 is the chip's slot within its field (0-3, or -1 when empty),
   * followed by the from and to points that render interpolates between.
   */
  private static int[][][] betPositions;
  // Indices into a bet's position record: start x/y and target x/y.
  private static int chipFromX = 1;
  private static int chipFromY = 2;
  private static int chipToX = 3;
  private static int chipToY = 4;
  private static int betRecordLength = 5;
  /**
   * Set during settlement for losing bets, so their chips fly to the cup instead of back to the
   * seat.
   */
  private static boolean[][] betLost;
  /**
   * Chips already on each field. A field holds at most four, laid out 2 by 2.
   */
  private static int[] groupCounts;
  /**
   * Decides every bet. A value of -1 makes isBetWinning false for all fields.
   */
  private static int winningNumber;
  private static int selectedSlot;
  private static int wheelIndex;
  /**
   * Index rolled at the spin. render colours the choice boxes from it, so they keep their colours
   * after wheelIndex shifts.
   */
  private static int lastSpinIndex;
  private static int ballOffsetX;
  private static int cupLift;
  /**
   * End point for ballOffsetX in step 5: -54 or 54, one choice-box width.
   */
  private static int slideOffset;
  private static int ballAngle;
  private static int orbitRadius;
  private static int frameStep;
  private static int wheelSprite;
  private static int wheelFrame;
  private static int frameDelay;
  private static int boardLeft;
  private static int boardTop;
  private static int tableWidth;
  private static int tableHeight;
  private static int wheelTop;
  /**
   * Field to flash on the board, stored as field index plus one; 0 highlights nothing.
   */
  public static int highlightedBet;
  /**
   * Limits the spin sound to one play per round.
   */
  private static boolean cueQueued;

  /**
   * Sizes every per-seat array from CheatMeter.seatedGuests. It must run again if the seat count
   * changes. reset then empties the arrays and starts step 1.
   */
  public static void initialize() {
    HudLayout.reset(1);
    CheatMeter.multiplier = 100;
    betChips = new int[CheatMeter.seatedGuests][3];
    betKinds = new int[CheatMeter.seatedGuests][3];
    betPositions = new int[CheatMeter.seatedGuests][3][betRecordLength];
    betLost = new boolean[CheatMeter.seatedGuests][3];
    groupCounts = new int[6];
    choiceNumbers = new int[3];
    reset();
  }

  public static void layoutBoard() {
    // Fixed heights of the seat row, board and cup row, plus their 6, 6 and 24 pixel gaps.
    // Whatever height is left over is spread as extra gap.
    int rowSum = 6 + Layout.getSpriteHeight(34) + 6 + Layout.getSpriteHeight(40) + 24 + Layout.getSpriteHeight(44);
    int available = Layout.height - Layout.getSpriteHeight(28) - rowSum;
    for (int i = 0; i < CheatMeter.seatedGuests; i++) {
      // Each of the three gaps gets available*2/12, which is a sixth of the spare height. For
      // example, available 150 adds 25 pixels above the seats, the board and the wheel. All seats
      // share one top.
      HudLayout.seatTop[i] = Layout.getSpriteHeight(28) + 6 + (available << 1) / 12;
    }
    tableWidth = Layout.getSpriteWidth(40);
    tableHeight = Layout.getSpriteHeight(40);
    boardLeft = Layout.width / 2 - tableWidth / 2;
    boardTop = HudLayout.seatTop[0] + Layout.getSpriteHeight(34) + 6 + (available << 1) / 12;
    // The wheel and the choice-box area below it share this top.
    wheelTop = HudLayout.boxTop = boardTop + tableHeight + 24 + (available << 1) / 12;
  }

  private static void clearBets() {
    for (int i = 0; i < CheatMeter.seatedGuests; i++) {
      for (int j = 0; j < 3; j++) {
        betChips[i][j] = 0;
        betKinds[i][j] = -1;
        // Slot -1 and field -1 make render skip the bet.
        betPositions[i][j][0] = -1;
        betPositions[i][j][chipFromX] = 0;
        betPositions[i][j][chipFromY] = 0;
        betPositions[i][j][chipToX] = 0;
        betPositions[i][j][chipToY] = 0;
        betLost[i][j] = false;
      }
    }
  }

  private static void reset() {
    clearBets();
    for (int i = 0; i < CheatMeter.seatedGuests; i++) {
      for (int j = 0; j < 3; j++) {
        choiceNumbers[j] = -1;
      }
      for (int j = 0; j < 6; j++) {
        groupCounts[j] = 0;
      }
    }
    winningNumber = -1;
    selectedSlot = 1;
    wheelSprite = 42;
    wheelFrame = 0;
    frameStep = 0;
    frameDelay = 0;
    orbitRadius = 0;
    ballAngle = 0;
    cueQueued = false;
    // Starts step 1, the spin, with seat 0.
    CheatMeter.startStep(1, 0);
  }

  /**
   * Called with 0 or 2 while the choice is open. The winner becomes that neighbour, wheelIndex
   * steps one pocket toward it, and the cup is set to slide one box width that way in step 5. For
   * example, n = 2 with wheelIndex 36 gives (36+38)%37 = 0.
   */
  public static void moveSelection(int n) {
    selectedSlot = n;
    winningNumber = choiceNumbers[selectedSlot];
    if (n == 0) {
      wheelIndex = (wheelIndex + 37 - 1) % 37;
      slideOffset = -54;
    }
    if (n == 2) {
      wheelIndex = (wheelIndex + 37 + 1) % 37;
      slideOffset = 54;
    }
    CheatMeter.startStep(5, 0);
    CheatMeter.choiceOpen = false;
    orbitRadius = 0;
  }

  /**
   * Keeps the landed pocket as the winner, skips the cup slide and goes straight to settling seat
   * 0.
   */
  public static void centerSelection() {
    selectedSlot = 1;
    winningNumber = choiceNumbers[selectedSlot];
    CheatMeter.choiceOpen = false;
    CheatMeter.stepSeat = 0;
    startSettlement();
    orbitRadius = 0;
  }

  /**
   * Places up to three chips for one seat. It draws a budget and spends it in the largest chip
   * that fits, keeping chips on one field but sometimes hopping to another. It records where each
   * chip flies from and where it lands.
   */
  private static void placeBets(int playerIndex) {
    // The bet base grows with one of the guest's stats divided by 20, and by 3 for each extra
    // seat.
    int minBet = UnitAi.guestStats[UnitMover.units[CheatMeter.guestUnits[playerIndex]][0] - 100][25] / 20;
    // A third of the base is a floor, to which two thirds of a random draw on the base and the
    // table's bet bonus are added. For example, minBet 10 with one seat gives base 20, so budget =
    // draw*2/3 + 6 + betBonus.
    int budget = RandomUtil.nextInt(minBet + 10 + (CheatMeter.seatedGuests - 1) * 3) * 2 / 3 + (minBet + 10 + (CheatMeter.seatedGuests - 1) * 3) / 3 + CheatMeter.betBonus;
    int bets = 0;
    boolean[] used = new boolean[6];
    for (int i = 0; i < 6; i++) {
      used[i] = false;
    }
    int group;
    // The first chip goes on a random field that still has room.
    do {
      group = RandomUtil.nextInt(6);
    } while (groupCounts[group] >= 4);
    while (bets < 3 && budget > 0) {
      int chipValue;
      // Chips are chosen greedily. A budget of 27 gives a 20, then a 5, then a 2, and a fourth
      // chip is never placed.
      if (budget >= 20) {
        chipValue = 20;
      } else if (budget >= 10) {
        chipValue = 10;
      } else if (budget >= 5) {
        chipValue = 5;
      } else if (budget >= 2) {
        chipValue = 2;
      } else {
        chipValue = 1;
      }
      betChips[playerIndex][bets] = chipValue;
      betKinds[playerIndex][bets] = group;
      betPositions[playerIndex][bets][0] = groupCounts[group];
      groupCounts[group]++;
      used[group] = true;
      int colW = tableWidth / 9;
      int rowH = tableHeight / 6;
      // Fields sit in three columns of two rows, where column = field/2 and row = field%2. For
      // example, tableWidth 216 with field 3 and slot 2 gives x = 24 + 72 + 0 = 96 and y = rowH +
      // tableHeight/2 + tableHeight/6.
      int baseX = colW + tableWidth / 3 * (betKinds[playerIndex][bets] / 2);
      int baseY = rowH + tableHeight / 2 * (betKinds[playerIndex][bets] % 2);
      int offX = baseX + betPositions[playerIndex][bets][0] % 2 * tableWidth / 9;
      int offY = baseY + betPositions[playerIndex][bets][0] / 2 * tableHeight / 6;
      betPositions[playerIndex][bets][chipToX] = offX + boardLeft;
      betPositions[playerIndex][bets][chipToY] = offY + boardTop;
      // Chips start at the centre of the seat's portrait sprite.
      betPositions[playerIndex][bets][chipFromX] = HudLayout.seatLeft[playerIndex] + Layout.getSpriteWidth(34) / 2;
      betPositions[playerIndex][bets][chipFromY] = HudLayout.seatTop[playerIndex] + Layout.getSpriteHeight(34) / 2;
      budget -= chipValue;
      bets++;
      // With the seat's skill value as a percent chance, or when the field is full, the next chip
      // moves to a field whose opposite pair is untouched.
      if (RandomUtil.nextInt(100) < CheatMeter.skillThreeQuarter[playerIndex] || groupCounts[group] >= 4) {
        if (budget <= 0 || bets >= 3) {
          continue;
        }
        // Pick a group whose pair is still untouched and which has room left
        while (used[group / 2 << 1] || used[(group / 2 << 1) + 1] || groupCounts[group] >= 4) {
          group = RandomUtil.nextInt(6);
        }
      }
    }
  }

  /**
   * The six fields are even-money bets: 0 is 1-18, 1 is 19-36, 2 even, 3 odd, 4 red and 5 black,
   * so pairs 0-1, 2-3 and 4-5 are opposites. Zero loses on every field, and -1 wins none because
   * Java's -1 % 2 is -1.
   */
  private static boolean isBetWinning(int betType, int winNum) {
    boolean win = false;
    boolean red = false;
    boolean black = false;
    if (winNum > 0) {
      // Colour comes from position: 32 sits at index 1 and is red, while 15 at index 2 is black.
      for (int i = 0; i < wheelOrder.length; i++) {
        if (winNum == wheelOrder[i]) {
          if (i % 2 == 1) {
            red = true;
          } else {
            black = true;
          }
        }
      }
    }
    if (betType == 0 && winNum <= 18 && winNum > 0) {
      win = true;
    }
    if (betType == 1 && winNum > 18) {
      win = true;
    }
    if (betType == 2 && winNum % 2 == 0) {
      win = true;
    }
    if (betType == 3 && winNum % 2 == 1) {
      win = true;
    }
    if (betType == 4 && red) {
      win = true;
    }
    if (betType == 5 && black) {
      win = true;
    }
    if (winNum == 0) {
      win = false;
    }
    return win;
  }

  /**
   * Settles the seat in CheatMeter.stepSeat by aiming losing chips at the cup and winning ones
   * back at the seat, then runs step 6. Step 6 advances stepSeat and calls back here, so once
   * every seat is done the board is cleared and step 7 begins.
   */
  private static void startSettlement() {
    if (CheatMeter.stepSeat < CheatMeter.seatedGuests) {
      for (int j = 0; j < 3; j++) {
        betLost[CheatMeter.stepSeat][j] = false;
        if (betChips[CheatMeter.stepSeat][j] > 0 && !isBetWinning(betKinds[CheatMeter.stepSeat][j], winningNumber)) {
          betLost[CheatMeter.stepSeat][j] = true;
        }
        if (betLost[CheatMeter.stepSeat][j]) {
          // Lost chips fly to the cup wherever it ended up after sliding.
          betPositions[CheatMeter.stepSeat][j][chipToX] = Layout.width / 2 + ballOffsetX;
          betPositions[CheatMeter.stepSeat][j][chipToY] = HudLayout.boxTop + 24;
        } else {
          betPositions[CheatMeter.stepSeat][j][chipToX] = HudLayout.seatLeft[CheatMeter.stepSeat] + Layout.getSpriteWidth(34) / 2;
          betPositions[CheatMeter.stepSeat][j][chipToY] = HudLayout.seatTop[CheatMeter.stepSeat] + Layout.getSpriteHeight(34) / 2;
        }
      }
      CheatMeter.startStep(6, CheatMeter.stepSeat);
    } else {
      clearBets();
      CheatMeter.startStep(7, 0);
    }
  }

  /**
   * Ticks the current step. While the timer is positive it animates, and once the timer reaches
   * zero it performs the step's transition. Nothing happens while animating is false, which is how
   * the table waits for the player's choice.
   */
  public static void update() {
    if (CheatMeter.animating) {
      CheatMeter.stepTimer -= phaseDurations[CheatMeter.tableStep];
      if (CheatMeter.stepTimer > 0) {
        switch (CheatMeter.tableStep) {
          case 1:
            // The wheel and ball move only in the second half of step 1. For example, at stepTimer
            // 1000 the ball sits at radius 9500 and angle 768 % 512 = 256.
            if (CheatMeter.stepTimer < 1000) {
              if (!cueQueued) {
                cueQueued = true;
                EntryCache.queueSound(18);
              }
              highlightedBet = 0;
              frameDelay--;
              if (frameDelay <= 0) {
                // Frame gaps grow 0, 0, 4, 4, 8 updates and then stay at 8, so the wheel starts
                // fast and slows.
                int delay = frameStep / 2;
                if (delay >= 2) {
                  delay = 2;
                }
                frameDelay = delay << 2;
                wheelFrame = ++frameStep % 2;
                wheelSprite = 43;
              }
              ballAngle = CheatMeter.stepTimer * 1536 / 2000 % 512;
              orbitRadius = 9000 + CheatMeter.stepTimer * 1000 / 2000;
            }
            break;
          case 2:
            frameDelay--;
            if (frameDelay <= 0) {
              frameDelay = 4;
              wheelFrame = ++frameStep % 2;
              wheelSprite = 43;
            }
            ballAngle = (CheatMeter.stepTimer << 9) / 2000 % 512;
            orbitRadius = 9000;
            break;
          case 3:
            frameDelay--;
            if (frameDelay <= 0) {
              frameDelay = 1;
              wheelFrame = ++frameStep % 2;
              wheelSprite = 43;
            }
            ballAngle = (CheatMeter.stepTimer << 9) / 2000 % 512;
            // The ball falls inward from 9000 to 7000 as the timer runs out, while the wheel
            // advances a frame every update.
            orbitRadius = 7000 + CheatMeter.stepTimer * 2000 / 2000;
            break;
          case 4:
            // Both values shrink to zero, so the cup arrives lowered over the centre. render
            // slides the choice panel in during this same step.
            ballOffsetX = 108 * CheatMeter.stepTimer / 2000;
            cupLift = 72 * CheatMeter.stepTimer / 2000;
            break;
          case 5:
            // Slides the cup from the centre to slideOffset. It rises during the first third,
            // holds, and lowers in the last third; for example, at stepTimer 1400 it is lifted
            // 108*600/2000 = 32.
            ballOffsetX = slideOffset * (2000 - CheatMeter.stepTimer) / 2000;
            if (CheatMeter.stepTimer > 1333) {
              cupLift = 108 * (2000 - CheatMeter.stepTimer) / 2000;
            }
            if (CheatMeter.stepTimer < 666) {
              cupLift = 108 * CheatMeter.stepTimer / 2000;
            }
            break;
          default:
            break;
        }
      }
      if (CheatMeter.stepTimer <= 0) {
        switch (CheatMeter.tableStep) {
          case 1:
            CheatMeter.stepSeat = 0;
            placeBets(0);
            CheatMeter.startStep(2, 0);
            return;

          case 2:
            for (int j = 0; j < 3; j++) {
              // Landed chips keep their place: their start becomes their target, so later
              // interpolation leaves them still.
              betPositions[CheatMeter.stepSeat][j][chipFromX] = betPositions[CheatMeter.stepSeat][j][chipToX];
              betPositions[CheatMeter.stepSeat][j][chipFromY] = betPositions[CheatMeter.stepSeat][j][chipToY];
            }
            if (CheatMeter.stepSeat < CheatMeter.seatedGuests - 1) {
              CheatMeter.startStep(2, CheatMeter.stepSeat + 1);
              placeBets(CheatMeter.stepSeat);
              return;
            }
            CheatMeter.startStep(3, 0);
            return;

          case 3:
            // The landed pocket is random, and the two choices beside it are its wheel neighbours,
            // wrapping at both ends. For example, index 0 (pocket 0) gives 26, 0 and 32.
            lastSpinIndex = wheelIndex = RandomUtil.nextInt(37);
            choiceNumbers[0] = wheelOrder[(wheelIndex + 36) % 37];
            choiceNumbers[1] = wheelOrder[(wheelIndex + 37) % 37];
            choiceNumbers[2] = wheelOrder[(wheelIndex + 38) % 37];
            winningNumber = choiceNumbers[1];
            wheelSprite = 42;
            wheelFrame = 0;
            ballAngle = 0;
            orbitRadius = 7000;
            // Odd wheel indices are red pockets. The ball is parked at angle 492 for them and at 0
            // otherwise.
            if (wheelIndex % 2 == 1) {
              ballAngle = 492;
            }
            CheatMeter.startStep(4, 0);
            return;

          case 4: {
            // If every chip at the table is on a single field, a one-time flag and event are
            // raised depending on whether that field wins or loses.
            int groupsUsed = 0;
            int lastGroup = 0;
            for (int k = 0; k < 6; k++) {
              if (groupCounts[k] > 0) {
                groupsUsed++;
                lastGroup = k;
              }
            }
            if (groupsUsed == 1) {
              if (!TileMap.hasFlag(32768) && isBetWinning(lastGroup, winningNumber)) {
                TileMap.setFlag(32768);
                CheatMeter.enqueueEvent(15);
              }
              if (!TileMap.hasFlag(16384) && !isBetWinning(lastGroup, winningNumber)) {
                TileMap.setFlag(16384);
                CheatMeter.enqueueEvent(14);
              }
            }
            cupLift = 0;
            ballOffsetX = 0;
            // Animation stops here with the decision timer refilled, and the table waits for
            // moveSelection or centerSelection.
            CheatMeter.animating = false;
            CheatMeter.choiceOpen = true;
            CheatMeter.decisionTimer = CheatMeter.decisionTime;
            return;
          }

          case 5:
            // Snaps to the exact slide end, since the last animated tick can stop short of it.
            ballOffsetX = slideOffset;
            cupLift = 0;
            CheatMeter.stepSeat = 0;
            startSettlement();
            return;

          case 6:
            // Bets pay even money: a lost chip's value goes to the house, and a won chip's value
            // is paid by it.
            for (int j = 0; j < 3; j++) {
              if (betChips[CheatMeter.stepSeat][j] > 0) {
                if (betLost[CheatMeter.stepSeat][j]) {
                  CheatMeter.houseWinnings += betChips[CheatMeter.stepSeat][j];
                }
                if (!betLost[CheatMeter.stepSeat][j]) {
                  CheatMeter.houseWinnings -= betChips[CheatMeter.stepSeat][j];
                }
                betChips[CheatMeter.stepSeat][j] = 0;
              }
            }
            CheatMeter.stepSeat++;
            startSettlement();
            return;

          case 7:
            orbitRadius = 0;
            // The round is finished, and reset starts the next spin.
            CheatMeter.roundsPlayed++;
            reset();
            break;

          default:
            break;
        }
      }
    }
  }

  /**
   * Draws the board, wheel and ball, the seats with their chips, the three choice boxes with the
   * cup, and the hard-mode countdown. Chips are drawn between their from and to points by
   * stepTimer, sitting at from when it is 2000 and at to when it reaches 0.
   */
  public static void render(Graphics g) {
    int mid = (HudLayout.boxLeft + HudLayout.boxRight) / 2;
    int y = HudLayout.boxTop + 36;
    for (int fieldCol = 0; fieldCol < 3; fieldCol++) {
      for (int fieldRow = 0; fieldRow < 2; fieldRow++) {
        // A field lights when it wins. It also lights when it is the highlighted bet, blinking
        // every 12 ticks during a timed event and shown steadily otherwise.
        if (isBetWinning((fieldCol << 1) + fieldRow, winningNumber) || highlightedBet == 1 + ((fieldCol << 1) + fieldRow) && CheatMeter.tickCount % 24 >= 12 || highlightedBet == 1 + ((fieldCol << 1) + fieldRow) && !CheatMeter.timedEvent) {
          Layout.drawSprite(g, boardLeft + fieldCol * 24 * 6 / 2, boardTop + (fieldRow * 24 * 6) / 2, 41);
        }
      }
    }
    Layout.drawSprite(g, boardLeft, boardTop, 40);
    Layout.drawSprite(g, Layout.width / 2, wheelTop, wheelSprite, wheelFrame, 17);
    int ballX = Layout.width / 2;
    int ballY = wheelTop + Layout.getSpriteHeight(wheelSprite) / 2;
    // The divisor 6553600 is 65536 × 100. If sine and cosine are scaled to 65536, a radius of 9000
    // puts the ball 66 × 90 / 100 ≈ 59 pixels from the wheel centre.
    int rx = RandomUtil.cos(ballAngle) * 66 * (orbitRadius / 100) / 6553600;
    int ry = -(RandomUtil.sin(ballAngle)) * 66 * (orbitRadius / 100) / 6553600;
    if (orbitRadius > 0) {
      Layout.drawSprite(g, ballX + rx, ballY + ry, 16, 0, 3);
    }
    for (int p = 0; p < CheatMeter.seatedGuests; p++) {
      Layout.drawSprite(g, HudLayout.seatLeft[p], HudLayout.seatTop[p], p + 34, 0, 20);
      for (int b = 0; b < 3; b++) {
        if (betChips[p][b] > 0 && betKinds[p][b] >= 0) {
          boolean visible = true;
          // While the choice is open, chips on winning fields vanish for half of each 40-tick
          // cycle, which shows the player which bets the current number pays.
          if (CheatMeter.choiceOpen && winningNumber > 0 && CheatMeter.tickCount % 40 >= 20) {
            visible = false;
            if (!isBetWinning(betKinds[p][b], winningNumber)) {
              visible = true;
            }
          }
          if (visible) {
            // For the seat being settled, a winning bet draws two stacks: the stake returning to
            // the seat, and a matching payout flying in from beside the cup, spread 12 pixels
            // apart by slot.
            if (CheatMeter.tableStep == 6 && isBetWinning(betKinds[p][b], winningNumber) && CheatMeter.stepSeat == p) {
              HudLayout.drawCount(g, (betPositions[p][b][chipToX] * (2000 - CheatMeter.stepTimer) + betPositions[p][b][chipFromX] * CheatMeter.stepTimer) / 2000, (betPositions[p][b][chipToY] * (2000 - CheatMeter.stepTimer) + betPositions[p][b][chipFromY] * CheatMeter.stepTimer) / 2000, betChips[p][b], p);
              HudLayout.drawCount(g, ((betPositions[p][b][chipToX] + (b - 1) * 12) * (2000 - CheatMeter.stepTimer) + (mid + (b - 1) * 12) * CheatMeter.stepTimer) / 2000, (betPositions[p][b][chipToY] * (2000 - CheatMeter.stepTimer) + y * CheatMeter.stepTimer) / 2000, betChips[p][b], p);
            } else {
              HudLayout.drawCount(g, (betPositions[p][b][chipToX] * (2000 - CheatMeter.stepTimer) + betPositions[p][b][chipFromX] * CheatMeter.stepTimer) / 2000, (betPositions[p][b][chipToY] * (2000 - CheatMeter.stepTimer) + betPositions[p][b][chipFromY] * CheatMeter.stepTimer) / 2000, betChips[p][b], p);
            }
          }
        }
      }
    }
    // hy pushes the choice panel down. It goes from half the screen to 0 as the panel appears in
    // step 4, and back out again during step 7.
    int hy = 0;
    int hoff = -54;
    if (CheatMeter.tableStep == 4) {
      hy = Layout.height / 2 * CheatMeter.stepTimer / 2000;
    }
    if (CheatMeter.tableStep == 7) {
      hy = Layout.height / 2 * (2000 - CheatMeter.stepTimer) / 2000;
    }
    for (int c = 0; c < 3; c++) {
      if (choiceNumbers[c] != -1) {
        // Colours follow the spun pocket's neighbours rather than the moved wheelIndex: green for
        // 0, red for odd wheel indices and black otherwise.
        int idx = (lastSpinIndex + 36 + c) % 37;
        if (choiceNumbers[c] == 0) {
          g.setColor(32768);
        } else if (idx % 2 == 0) {
          g.setColor(0);
        } else {
          g.setColor(16711680);
        }
        // Boxes are 54 wide and centred at mid-54, mid and mid+54, matching the ±54 cup slide.
        g.fillRect(mid + hoff - 27, y - 36 + hy, 54, 72);
        Layout.drawNumber(g, mid + hoff, y - 21 + hy, choiceNumbers[c], 3, 64);
        int lift = 0;
        if (c == 1) {
          lift = 24;
        }
        // The centre box's touch area reaches 24 pixels higher than the others.
        TouchRegions.setRegion(TouchRegions.leftChoiceRegion + c, mid + hoff - 27, y - 36 + hy - lift, 54, lift + 72);
        hoff += 54;
      }
    }
    if (choiceNumbers[0] != -1) {
      // Clips to the cup-area sprite so the sliding ball and cup are not drawn outside it.
      g.setClip(mid - Layout.getSpriteWidth(44) / 2, y + hy - Layout.getSpriteHeight(44) / 2, Layout.getSpriteWidth(44), Layout.getSpriteHeight(44));
      Layout.drawSprite(g, mid, y + hy, 44, 0, 3);
      Layout.drawSprite(g, mid + ballOffsetX, y + 12 + hy, 46, 0, 3);
      Layout.drawSprite(g, mid + ballOffsetX, y - cupLift + 12 + hy, 45, 0, 3);
      Layout.resetClip(g);
    }
    if (CheatMeter.choiceOpen && CheatMeter.decisionTimer > 0 && CheatMeter.hardMode) {
      Layout.drawSprite(g, Layout.width / 2, boardTop + tableHeight / 2, 57, 0, 3);
      HudLayout.drawPair(g, Layout.width / 2, boardTop + tableHeight / 2, CheatMeter.decisionTimer / 4 / 10);
    }
  }
}
