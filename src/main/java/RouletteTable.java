import javax.microedition.lcdui.Graphics;

public final class RouletteTable {
  private static int[] wheelOrder = { 0, 32, 15, 19, 4, 21, 2, 25, 17, 34, 6, 27, 13, 36, 11, 30, 8, 23, 10, 5, 24, 16, 33, 1, 20, 14, 31, 9, 22, 18, 29, 7, 28, 12, 35, 3, 26 };
  private static int[] phaseDurations = { 0, 60, 120, 50, 100, 100, 80, 100 };
  private static int[] tX;
  private static int[][] betChips;
  private static int[][] betNumbers;
  private static int[][][] betPositions;
  // Indices into a bet's position record: start x/y and target x/y.
  private static int X = 1;
  private static int Y = 2;
  private static int Z = 3;
  private static int U = 4;
  private static int slotCount = 5;
  private static boolean[][] betWon;
  private static int[] groupCounts;
  private static int winningNumber;
  private static int selectedSlot;
  private static int wheelIndex;
  private static int lastSpinIndex;
  private static int ballOffsetX;
  private static int ballHeight;
  private static int slideOffset;
  private static int ballAngle;
  private static int Time;
  private static int frameStep;
  private static int ballSpriteId;
  private static int ballFrame;
  private static int frameDelay;
  private static int boardLeft;
  private static int boardTop;
  private static int tableWidth;
  private static int tableHeight;
  private static int ballBaseY;
  public static int highlightedBet;
  private static boolean cueQueued;

  public static void initialize() {
    HudLayout.reset(1);
    CheatMeter.multiplier = 100;
    betChips = new int[CheatMeter.partySize][3];
    betNumbers = new int[CheatMeter.partySize][3];
    betPositions = new int[CheatMeter.partySize][3][slotCount];
    betWon = new boolean[CheatMeter.partySize][3];
    groupCounts = new int[6];
    tX = new int[3];
    reset();
  }

  public static void layoutBoard() {
    int rowSum = 6 + Layout.getSpriteHeight(34) + 6 + Layout.getSpriteHeight(40) + 24 + Layout.getSpriteHeight(44);
    int available = Layout.height - Layout.getSpriteHeight(28) - rowSum;
    for (int i = 0; i < CheatMeter.partySize; i++) {
      HudLayout.seatTop[i] = Layout.getSpriteHeight(28) + 6 + (available << 1) / 12;
    }
    tableWidth = Layout.getSpriteWidth(40);
    tableHeight = Layout.getSpriteHeight(40);
    boardLeft = Layout.width / 2 - tableWidth / 2;
    boardTop = HudLayout.seatTop[0] + Layout.getSpriteHeight(34) + 6 + (available << 1) / 12;
    ballBaseY = HudLayout.boxTop = boardTop + tableHeight + 24 + (available << 1) / 12;
  }

  private static void clearBets() {
    for (int i = 0; i < CheatMeter.partySize; i++) {
      for (int j = 0; j < 3; j++) {
        betChips[i][j] = 0;
        betNumbers[i][j] = -1;
        betPositions[i][j][0] = -1;
        betPositions[i][j][X] = 0;
        betPositions[i][j][Y] = 0;
        betPositions[i][j][Z] = 0;
        betPositions[i][j][U] = 0;
        betWon[i][j] = false;
      }
    }
  }

  private static void reset() {
    clearBets();
    for (int i = 0; i < CheatMeter.partySize; i++) {
      for (int j = 0; j < 3; j++) {
        tX[j] = -1;
      }
      for (int j = 0; j < 6; j++) {
        groupCounts[j] = 0;
      }
    }
    winningNumber = -1;
    selectedSlot = 1;
    ballSpriteId = 42;
    ballFrame = 0;
    frameStep = 0;
    frameDelay = 0;
    Time = 0;
    ballAngle = 0;
    cueQueued = false;
    CheatMeter.setPulse(1, 0);
  }

  public static void moveSelection(int n) {
    selectedSlot = n;
    winningNumber = tX[selectedSlot];
    if (n == 0) {
      wheelIndex = (wheelIndex + 37 - 1) % 37;
      slideOffset = -54;
    }
    if (n == 2) {
      wheelIndex = (wheelIndex + 37 + 1) % 37;
      slideOffset = 54;
    }
    CheatMeter.setPulse(5, 0);
    CheatMeter.active = false;
    Time = 0;
  }

  public static void centerSelection() {
    selectedSlot = 1;
    winningNumber = tX[selectedSlot];
    CheatMeter.active = false;
    CheatMeter.pulseLevel = 0;
    startPlayerBets();
    Time = 0;
  }

  private static void placeBets(int playerIndex) {
    int minBet = UnitAi.guestStats[UnitMover.units[CheatMeter.enemyIds[playerIndex]][0] - 100][25] / 20;
    int budget = RandomUtil.nextInt(minBet + 10 + (CheatMeter.partySize - 1) * 3) * 2 / 3 + (minBet + 10 + (CheatMeter.partySize - 1) * 3) / 3 + CheatMeter.dmgSum;
    int index = 0;
    int bets = 0;
    boolean[] used = new boolean[6];
    for (int i = 0; i < 6; i++) {
      used[i] = false;
    }
    int group;
    do {
      group = RandomUtil.nextInt(6);
    } while (groupCounts[group] >= 4);
    while (bets < 3 && budget > 0) {
      int chipValue;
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
      betNumbers[playerIndex][bets] = group;
      betPositions[playerIndex][bets][0] = groupCounts[group];
      groupCounts[group]++;
      used[group] = true;
      int colW = tableWidth / 9;
      int rowH = tableHeight / 6;
      int baseX = colW + tableWidth / 3 * (betNumbers[playerIndex][bets] / 2);
      int baseY = rowH + tableHeight / 2 * (betNumbers[playerIndex][bets] % 2);
      int offX = baseX + betPositions[playerIndex][bets][0] % 2 * tableWidth / 9;
      int offY = baseY + betPositions[playerIndex][bets][0] / 2 * tableHeight / 6;
      betPositions[playerIndex][bets][Z] = offX + boardLeft;
      betPositions[playerIndex][bets][U] = offY + boardTop;
      betPositions[playerIndex][bets][X] = HudLayout.seatLeft[playerIndex] + Layout.getSpriteWidth(34) / 2;
      betPositions[playerIndex][bets][Y] = HudLayout.seatTop[playerIndex] + Layout.getSpriteHeight(34) / 2;
      budget -= chipValue;
      bets++;
      if (RandomUtil.nextInt(100) < CheatMeter.hpThreeQuarter[playerIndex] || groupCounts[group] >= 4) {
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

  private static boolean isBetWinning(int betType, int winNum) {
    boolean win = false;
    boolean red = false;
    boolean black = false;
    if (winNum > 0) {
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

  private static void startPlayerBets() {
    if (CheatMeter.pulseLevel < CheatMeter.partySize) {
      for (int j = 0; j < 3; j++) {
        betWon[CheatMeter.pulseLevel][j] = false;
        if (betChips[CheatMeter.pulseLevel][j] > 0 && !isBetWinning(betNumbers[CheatMeter.pulseLevel][j], winningNumber)) {
          betWon[CheatMeter.pulseLevel][j] = true;
        }
        if (betWon[CheatMeter.pulseLevel][j]) {
          betPositions[CheatMeter.pulseLevel][j][Z] = Layout.width / 2 + ballOffsetX;
          betPositions[CheatMeter.pulseLevel][j][U] = HudLayout.boxTop + 24;
        } else {
          betPositions[CheatMeter.pulseLevel][j][Z] = HudLayout.seatLeft[CheatMeter.pulseLevel] + Layout.getSpriteWidth(34) / 2;
          betPositions[CheatMeter.pulseLevel][j][U] = HudLayout.seatTop[CheatMeter.pulseLevel] + Layout.getSpriteHeight(34) / 2;
        }
      }
      CheatMeter.setPulse(6, CheatMeter.pulseLevel);
    } else {
      clearBets();
      CheatMeter.setPulse(7, 0);
    }
  }

  public static void update() {
    if (CheatMeter.dirty) {
      CheatMeter.pulseTimer -= phaseDurations[CheatMeter.pulseTarget];
      if (CheatMeter.pulseTimer > 0) {
        switch (CheatMeter.pulseTarget) {
          case 1:
            if (CheatMeter.pulseTimer < 1000) {
              if (!cueQueued) {
                cueQueued = true;
                EntryCache.queueSlot(18);
              }
              highlightedBet = 0;
              frameDelay--;
              if (frameDelay <= 0) {
                int delay = frameStep / 2;
                if (delay >= 2) {
                  delay = 2;
                }
                frameDelay = delay << 2;
                ballFrame = ++frameStep % 2;
                ballSpriteId = 43;
              }
              ballAngle = CheatMeter.pulseTimer * 1536 / 2000 % 512;
              Time = 9000 + CheatMeter.pulseTimer * 1000 / 2000;
            }
            break;
          case 2:
            frameDelay--;
            if (frameDelay <= 0) {
              frameDelay = 4;
              ballFrame = ++frameStep % 2;
              ballSpriteId = 43;
            }
            ballAngle = (CheatMeter.pulseTimer << 9) / 2000 % 512;
            Time = 9000;
            break;
          case 3:
            frameDelay--;
            if (frameDelay <= 0) {
              frameDelay = 1;
              ballFrame = ++frameStep % 2;
              ballSpriteId = 43;
            }
            ballAngle = (CheatMeter.pulseTimer << 9) / 2000 % 512;
            Time = 7000 + CheatMeter.pulseTimer * 2000 / 2000;
            break;
          case 4:
            ballOffsetX = 108 * CheatMeter.pulseTimer / 2000;
            ballHeight = 72 * CheatMeter.pulseTimer / 2000;
            break;
          case 5:
            ballOffsetX = slideOffset * (2000 - CheatMeter.pulseTimer) / 2000;
            if (CheatMeter.pulseTimer > 1333) {
              ballHeight = 108 * (2000 - CheatMeter.pulseTimer) / 2000;
            }
            if (CheatMeter.pulseTimer < 666) {
              ballHeight = 108 * CheatMeter.pulseTimer / 2000;
            }
            break;
          default:
            break;
        }
      }
      if (CheatMeter.pulseTimer <= 0) {
        switch (CheatMeter.pulseTarget) {
          case 1:
            CheatMeter.pulseLevel = 0;
            placeBets(0);
            CheatMeter.setPulse(2, 0);
            return;

          case 2:
            for (int j = 0; j < 3; j++) {
              betPositions[CheatMeter.pulseLevel][j][X] = betPositions[CheatMeter.pulseLevel][j][Z];
              betPositions[CheatMeter.pulseLevel][j][Y] = betPositions[CheatMeter.pulseLevel][j][U];
            }
            if (CheatMeter.pulseLevel < CheatMeter.partySize - 1) {
              CheatMeter.setPulse(2, CheatMeter.pulseLevel + 1);
              placeBets(CheatMeter.pulseLevel);
              return;
            }
            CheatMeter.setPulse(3, 0);
            return;

          case 3:
            lastSpinIndex = wheelIndex = RandomUtil.nextInt(37);
            tX[0] = wheelOrder[(wheelIndex + 36) % 37];
            tX[1] = wheelOrder[(wheelIndex + 37) % 37];
            tX[2] = wheelOrder[(wheelIndex + 38) % 37];
            winningNumber = tX[1];
            ballSpriteId = 42;
            ballFrame = 0;
            ballAngle = 0;
            Time = 7000;
            if (wheelIndex % 2 == 1) {
              ballAngle = 492;
            }
            CheatMeter.setPulse(4, 0);
            return;

          case 4: {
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
            ballHeight = 0;
            ballOffsetX = 0;
            CheatMeter.dirty = false;
            CheatMeter.active = true;
            CheatMeter.spawnTimer = CheatMeter.spawnInterval;
            return;
          }

          case 5:
            ballOffsetX = slideOffset;
            ballHeight = 0;
            CheatMeter.pulseLevel = 0;
            startPlayerBets();
            return;

          case 6:
            for (int j = 0; j < 3; j++) {
              if (betChips[CheatMeter.pulseLevel][j] > 0) {
                if (betWon[CheatMeter.pulseLevel][j]) {
                  CheatMeter.cheatTarget += betChips[CheatMeter.pulseLevel][j];
                }
                if (!betWon[CheatMeter.pulseLevel][j]) {
                  CheatMeter.cheatTarget -= betChips[CheatMeter.pulseLevel][j];
                }
                betChips[CheatMeter.pulseLevel][j] = 0;
              }
            }
            CheatMeter.pulseLevel++;
            startPlayerBets();
            return;

          case 7:
            Time = 0;
            CheatMeter.hitCount++;
            reset();
            break;

          default:
            break;
        }
      }
    }
  }

  public static void render(Graphics g) {
    int mid = (HudLayout.boxLeft + HudLayout.boxRight) / 2;
    int y = HudLayout.boxTop + 36;
    for (int fieldCol = 0; fieldCol < 3; fieldCol++) {
      for (int fieldRow = 0; fieldRow < 2; fieldRow++) {
        if (isBetWinning((fieldCol << 1) + fieldRow, winningNumber) || highlightedBet == 1 + ((fieldCol << 1) + fieldRow) && CheatMeter.tickCount % 24 >= 12 || highlightedBet == 1 + ((fieldCol << 1) + fieldRow) && !CheatMeter.timedEvent) {
          Layout.drawSprite(g, boardLeft + fieldCol * 24 * 6 / 2, boardTop + (fieldRow * 24 * 6) / 2, 41);
        }
      }
    }
    Layout.drawSprite(g, boardLeft, boardTop, 40);
    Layout.drawSprite(g, Layout.width / 2, ballBaseY, ballSpriteId, ballFrame, 17);
    int ballX = Layout.width / 2;
    int ballY = ballBaseY + Layout.getSpriteHeight(ballSpriteId) / 2;
    int rx = RandomUtil.cos(ballAngle) * 66 * (Time / 100) / 6553600;
    int ry = -(RandomUtil.sin(ballAngle)) * 66 * (Time / 100) / 6553600;
    if (Time > 0) {
      Layout.drawSprite(g, ballX + rx, ballY + ry, 16, 0, 3);
    }
    for (int p = 0; p < CheatMeter.partySize; p++) {
      Layout.drawSprite(g, HudLayout.seatLeft[p], HudLayout.seatTop[p], p + 34, 0, 20);
      for (int b = 0; b < 3; b++) {
        if (betChips[p][b] > 0 && betNumbers[p][b] >= 0) {
          boolean visible = true;
          if (CheatMeter.active && winningNumber > 0 && CheatMeter.tickCount % 40 >= 20) {
            visible = false;
            if (!isBetWinning(betNumbers[p][b], winningNumber)) {
              visible = true;
            }
          }
          if (visible) {
            if (CheatMeter.pulseTarget == 6 && isBetWinning(betNumbers[p][b], winningNumber) && CheatMeter.pulseLevel == p) {
              HudLayout.drawCount(g, (betPositions[p][b][Z] * (2000 - CheatMeter.pulseTimer) + betPositions[p][b][X] * CheatMeter.pulseTimer) / 2000, (betPositions[p][b][U] * (2000 - CheatMeter.pulseTimer) + betPositions[p][b][Y] * CheatMeter.pulseTimer) / 2000, betChips[p][b], p);
              HudLayout.drawCount(g, ((betPositions[p][b][Z] + (b - 1) * 12) * (2000 - CheatMeter.pulseTimer) + (mid + (b - 1) * 12) * CheatMeter.pulseTimer) / 2000, (betPositions[p][b][U] * (2000 - CheatMeter.pulseTimer) + y * CheatMeter.pulseTimer) / 2000, betChips[p][b], p);
            } else {
              HudLayout.drawCount(g, (betPositions[p][b][Z] * (2000 - CheatMeter.pulseTimer) + betPositions[p][b][X] * CheatMeter.pulseTimer) / 2000, (betPositions[p][b][U] * (2000 - CheatMeter.pulseTimer) + betPositions[p][b][Y] * CheatMeter.pulseTimer) / 2000, betChips[p][b], p);
            }
          }
        }
      }
    }
    int hy = 0;
    int hoff = -54;
    if (CheatMeter.pulseTarget == 4) {
      hy = Layout.height / 2 * CheatMeter.pulseTimer / 2000;
    }
    if (CheatMeter.pulseTarget == 7) {
      hy = Layout.height / 2 * (2000 - CheatMeter.pulseTimer) / 2000;
    }
    for (int c = 0; c < 3; c++) {
      if (tX[c] != -1) {
        int idx = (lastSpinIndex + 36 + c) % 37;
        if (tX[c] == 0) {
          g.setColor(32768);
        } else if (idx % 2 == 0) {
          g.setColor(0);
        } else {
          g.setColor(16711680);
        }
        g.fillRect(mid + hoff - 27, y - 36 + hy, 54, 72);
        Layout.drawNumber(g, mid + hoff, y - 21 + hy, tX[c], 3, 64);
        int lift = 0;
        if (c == 1) {
          lift = 24;
        }
        TouchRegions.setRegion(TouchRegions.leftChoiceRegion + c, mid + hoff - 27, y - 36 + hy - lift, 54, lift + 72);
        hoff += 54;
      }
    }
    if (tX[0] != -1) {
      g.setClip(mid - Layout.getSpriteWidth(44) / 2, y + hy - Layout.getSpriteHeight(44) / 2, Layout.getSpriteWidth(44), Layout.getSpriteHeight(44));
      Layout.drawSprite(g, mid, y + hy, 44, 0, 3);
      Layout.drawSprite(g, mid + ballOffsetX, y + 12 + hy, 46, 0, 3);
      Layout.drawSprite(g, mid + ballOffsetX, y - ballHeight + 12 + hy, 45, 0, 3);
      Layout.resetClip(g);
    }
    if (CheatMeter.active && CheatMeter.spawnTimer > 0 && CheatMeter.hardMode) {
      Layout.drawSprite(g, Layout.width / 2, boardTop + tableHeight / 2, 57, 0, 3);
      HudLayout.drawPair(g, Layout.width / 2, boardTop + tableHeight / 2, CheatMeter.spawnTimer / 4 / 10);
    }
  }
}
