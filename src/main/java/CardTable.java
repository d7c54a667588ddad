import javax.microedition.lcdui.Graphics;

// The card table (CheatMeter mode 2): a 21-based game. The players at the seats play against the house;
// when a player asks for a card the dealer is shown the top three cards of the shoe and deals the middle
// one (honest) or the left/right one (cheat).
public final class CardTable {
  // Ticks of a phase = 2000 / duration. 1 shuffle, 2 bet, 3 deal from the shoe, 4 choice cards come in,
  // 5 chosen card to the player, 6 house draws, 7 chips of one player settled, 8 round over.
  private static int[] phaseDurations = { 0, 60, 120, 200, 200, 200, 200, 120, 60 };
  // Card codes 1..52: (code - 1) % 13 = rank (0 ace .. 12 king), (code - 1) / 13 = suit.
  private static int[] deck;
  /**
   * Index of the next card in the shoe; deck[0..deckPos-1] are the cards already dealt this round.
   */
  private static int deckPos;
  // Hands 0..seatedGuests-1 are the players', hand seatedGuests is the house's.
  private static int[][] hands;
  private static int[] handSize;
  private static int[] bet;
  private static int[] win;
  // The three cards offered to the dealer (left, middle = top of the shoe, right); choice[1] == 0: none shown.
  private static int[] choice;
  private static int dealt;
  private static int flyCard;
  private static int flyX;
  private static int flyY;
  private static int boardLeft;
  private static int boardTop;
  private static int playerY;
  private static int spotY;
  private static int houseY;
  private static int shoeX;

  public static void initialize() {
    HudLayout.reset(2);
    // More choices per round than at roulette, so each one moves the cheat meter less
    CheatMeter.multiplier = 50;
    // Eleven slots per hand: the eleven lowest cards already total 21, so a hand that keeps asking
    // below its stand value never reaches a twelfth.
    hands = new int[CheatMeter.seatedGuests + 1][11];
    handSize = new int[CheatMeter.seatedGuests + 1];
    bet = new int[CheatMeter.seatedGuests];
    win = new int[CheatMeter.seatedGuests];
    choice = new int[3];
    deck = new int[52];
    for (int i = 0; i < 52; i++) {
      deck[i] = i + 1;
    }
    reset();
  }

  public static void layout() {
    // Seats, board, and the three choice cards centred at boxTop + 36
    int rowSum = 6 + Layout.getSpriteHeight(34) + 6 + Layout.getSpriteHeight(47) + 24 + 12 + Layout.getSpriteHeight(48);
    int available = Layout.height - Layout.getSpriteHeight(28) - rowSum;
    for (int i = 0; i < CheatMeter.seatedGuests; i++) {
      // Each of the three vertical gaps gets a sixth of the spare height; for example, available
      // 120 gives gaps of 20.
      HudLayout.seatTop[i] = Layout.getSpriteHeight(28) + 6 + (available << 1) / 12;
    }
    boardLeft = Layout.width / 2 - Layout.getSpriteWidth(47) / 2;
    boardTop = HudLayout.seatTop[0] + Layout.getSpriteHeight(34) + 6 + (available << 1) / 12;
    playerY = boardTop + 6 + Layout.getSpriteHeight(48) / 2;
    houseY = boardTop + Layout.getSpriteHeight(47) - 6 - Layout.getSpriteHeight(48) / 2;
    spotY = (playerY + houseY) / 2;
    shoeX = boardLeft + Layout.getSpriteWidth(47) - 6 - Layout.getSpriteWidth(48) / 2;
    HudLayout.boxTop = boardTop + Layout.getSpriteHeight(47) + 24 + (available << 1) / 12;
  }

  private static void reset() {
    for (int h = 0; h <= CheatMeter.seatedGuests; h++) {
      handSize[h] = 0;
    }
    for (int p = 0; p < CheatMeter.seatedGuests; p++) {
      // handValues stays -1 until the player's first card is added.
      CheatMeter.handValues[p] = -1;
      bet[p] = 0;
    }
    // Card codes start at 1, so 0 in the middle slot hides all three choice cards.
    choice[1] = 0;
    flyCard = 0;
    CheatMeter.startStep(1, 0);
  }

  // The player's bet: up to three chips out of a budget, as at roulette
  private static void placeBet(int p) {
    // For example, a stat of 100 with three guests gives 100 / 20 + 10 + 6 = 21.
    int base = UnitAi.guestStats[UnitMover.units[CheatMeter.guestUnits[p]][0] - 100][25] / 20 + 10 + (CheatMeter.seatedGuests - 1) * 3;
    // With base 30 this is 0..19 plus 10, so 10..29 before betBonus.
    int budget = RandomUtil.nextInt(base) * 2 / 3 + base / 3 + CheatMeter.betBonus;
    bet[p] = 0;
    // Greedy and capped at three chips, so the bet never exceeds 60; a budget of 27 bets 20 + 5 +
    // 2, and 45 bets only 20 + 20 + 5.
    for (int n = 0; n < 3 && budget > 0; n++) {
      int chip = budget >= 20 ? 20 : budget >= 10 ? 10 : budget >= 5 ? 5 : budget >= 2 ? 2 : 1;
      bet[p] += chip;
      budget -= chip;
    }
  }

  // Hand value with an ace as 11 when it fits; 42 = two cards making 21 (blackjack); 22..41 = bust
  private static int score(int h) {
    int total = 0;
    boolean ace = false;
    for (int i = 0; i < handSize[h]; i++) {
      int rank = (hands[h][i] - 1) % 13;
      if (rank == 0) {
        ace = true;
      }
      total += rank >= 9 ? 10 : rank + 1;
    }
    // At most one ace can count 11, since two would make 22; A, A, 9 is 11 + 1 + 9 = 21.
    if (ace && total <= 11) {
      total += 10;
    }
    // Ace + king gives 42, but a three-card 21 stays 21, so 42 beats it at payout.
    if (total == 21 && handSize[h] == 2) {
      total = 42;
    }
    return total;
  }

  private static boolean isBust(int v) {
    // 42 is excluded, so a blackjack is never taken for a bust.
    return v > 21 && v < 42;
  }

  private static boolean bustsWith(int p, int card) {
    // Trial draw: the card is appended and handSize is put back, leaving the hand unchanged.
    hands[p][handSize[p]++] = card;
    boolean bust = isBust(score(p));
    handSize[p]--;
    return bust;
  }

  // Skilled players (skillThreeQuarter %) stand at 17, and (skillHalf %) at 12 against a house card of 2..6;
  // the others stand at a whim between 13 and 20
  private static boolean wantsCard(int p) {
    int stand = 17;
    if (RandomUtil.nextInt(100) >= CheatMeter.skillThreeQuarter[p]) {
      stand = 13 + RandomUtil.nextInt(8);
    } else if (RandomUtil.nextInt(100) < CheatMeter.skillHalf[p] && score(CheatMeter.seatedGuests) < 7) {
      stand = 12;
    }
    return score(p) < stand;
  }

  private static void hint(int flag, int ev) {
    if (!TileMap.hasFlag(flag)) {
      TileMap.setFlag(flag);
      CheatMeter.enqueueEvent(ev);
    }
  }

  private static void deal(int phase, int h) {
    // The card flies from the shoe; update adds it to hand h when the phase ends.
    flyCard = deck[deckPos++];
    flyX = shoeX;
    flyY = houseY;
    CheatMeter.startStep(phase, h);
  }

  private static void addCard(int h) {
    hands[h][handSize[h]++] = flyCard;
    flyCard = 0;
    if (h < CheatMeter.seatedGuests) {
      int v = CheatMeter.handValues[h] = score(h);
      if (v == 42) {
        hint(2097152, 35);
      }
      if (isBust(v)) {
        hint(1048576, 34);
      }
    }
  }

  // The next player from p who wants a card gets the choice; when nobody does, the house plays
  private static void startTurn(int p) {
    while (p < CheatMeter.seatedGuests && !wantsCard(p)) {
      p++;
    }
    if (p == CheatMeter.seatedGuests) {
      deal(6, p);
      return;
    }
    for (int c = 0; c < 3; c++) {
      // The index (c + 2) % 3 maps c 0, 1, 2 to offsets 2, 0, 1, so the middle card is the top of
      // the shoe. Needs deckPos + 2 below 52.
      choice[c] = deck[deckPos + (c + 2) % 3];
    }
    CheatMeter.startStep(4, p);
  }

  private static void startPayout(int p) {
    if (p == CheatMeter.seatedGuests) {
      CheatMeter.startStep(8, 0);
      return;
    }
    int v = score(p);
    int house = score(CheatMeter.seatedGuests);
    // A busted player loses even when the house also busts; a busted house loses to every standing
    // player.
    if (isBust(v) || !isBust(house) && house > v) {
      win[p] = -bet[p];
    } else if (v == house) {
      win[p] = 0;
      hint(8388608, 37);
    } else {
      // Blackjack pays 3:2, rounded down: a bet of 5 wins 7.
      win[p] = v == 42 ? bet[p] * 3 / 2 : bet[p];
    }
    CheatMeter.startStep(7, p);
  }

  // The dealer deals card n of the three (0 left, 1 middle = honest, 2 right) to the waiting player
  public static void advance(int n) {
    // Same offset mapping as startTurn. The chosen card is swapped to deckPos, so the dealt prefix
    // stays contiguous and the two cards not taken stay in the shoe. n = 1 swaps a card with
    // itself.
    int i = deckPos + (n + 2) % 3;
    flyCard = deck[i];
    deck[i] = deck[deckPos];
    deck[deckPos++] = flyCard;
    flyX = Layout.width / 2 + (n - 1) * (Layout.getSpriteWidth(48) + 6);
    flyY = HudLayout.boxTop + 36;
    choice[1] = 0;
    CheatMeter.choiceOpen = false;
    CheatMeter.startStep(5, CheatMeter.stepSeat);
  }

  public static void finish() {
    // When the decision ends without a choice, the honest middle card is dealt.
    advance(1);
  }

  public static void update() {
    if (!CheatMeter.animating) {
      return;
    }
    CheatMeter.stepTimer -= phaseDurations[CheatMeter.tableStep];
    if (CheatMeter.stepTimer > 0) {
      return;
    }
    int p = CheatMeter.stepSeat;
    int n = CheatMeter.seatedGuests;
    switch (CheatMeter.tableStep) {
      case 1:
        // Fisher-Yates shuffle of all 52 cards each round; deckPos restarts at 0, so every round
        // draws from a full deck.
        for (int i = 51; i > 0; i--) {
          int j = RandomUtil.nextInt(i + 1);
          int c = deck[i];
          deck[i] = deck[j];
          deck[j] = c;
        }
        deckPos = 0;
        placeBet(0);
        CheatMeter.startStep(2, 0);
        break;

      case 2:
        if (p < n - 1) {
          CheatMeter.startStep(2, p + 1);
          placeBet(p + 1);
          break;
        }
        // Two cards to each player and one to the house, in turn
        dealt = 0;
        deal(3, 0);
        break;

      case 3:
        addCard(p);
        dealt++;
        // dealt counts the cards added so far. The next hand is dealt for 1..n (seats 1..n-1, then
        // the house at n) and dealt - n - 1 after that; with n = 2 the order is 0, 1, house, 0, 1,
        // which makes 2n + 1 cards.
        if (dealt <= 2 * n) {
          deal(3, dealt <= n ? dealt : dealt - n - 1);
        } else {
          startTurn(0);
        }
        break;

      case 4:
        // A bust by the honest card gives its hint first; the hint for bust by a side card comes
        // only when the middle card is safe.
        if (bustsWith(p, choice[1])) {
          hint(65536, 16);
        } else if (bustsWith(p, choice[0]) || bustsWith(p, choice[2])) {
          hint(131072, 17);
        }
        // Animation stops here until advance() takes the dealer's pick.
        CheatMeter.animating = false;
        CheatMeter.choiceOpen = true;
        CheatMeter.decisionTimer = CheatMeter.decisionTime;
        break;

      case 5:
        addCard(p);
        // The same player is asked again, since they may want another card.
        startTurn(p);
        break;

      case 6:
        addCard(n);
        // The house stands on every 17, including one with an ace counted as 11.
        if (score(n) < 17) {
          deal(6, n);
          break;
        }
        if (isBust(score(n))) {
          hint(4194304, 36);
        }
        startPayout(0);
        break;

      case 7:
        // + = the house wins the bet
        CheatMeter.houseWinnings -= win[p];
        bet[p] = 0;
        startPayout(p + 1);
        break;

      case 8:
        CheatMeter.roundsPlayed++;
        reset();
        break;

      default:
        break;
    }
  }

  // From a (at the phase's start) to b (at its end)
  private static int move(int a, int b) {
    // stepTimer 2000 gives a and 0 gives b; for example, a = 0 and b = 100 at stepTimer 500 gives
    // 75.
    return (a * CheatMeter.stepTimer + b * (2000 - CheatMeter.stepTimer)) / 2000;
  }

  private static int handX(int h) {
    if (h < CheatMeter.seatedGuests) {
      return HudLayout.seatLeft[h] + Layout.getSpriteWidth(34) / 2;
    }
    return Layout.width / 2;
  }

  private static int cardX(int h, int i) {
    // Offsets of -w/6, +w/6, +w/2 and so on: each card sits a third of a card width right of the
    // one before, so the corner stays visible.
    return handX(h) + (2 * i - 1) * (Layout.getSpriteWidth(48) / 3) / 2;
  }

  // Centred at x,y; rank and suit in the top left corner, which stays visible in a fanned hand
  private static void drawCard(Graphics g, int x, int y, int card) {
    x -= Layout.getSpriteWidth(48) / 2;
    y -= Layout.getSpriteHeight(48) / 2;
    Layout.drawSprite(g, x, y, 48, 0, 20);
    Layout.drawSprite(g, x + 1, y + 2, 49, (card - 1) % 13, 20);
    Layout.drawSprite(g, x + 1, y + 4 + Layout.getSpriteHeight(49), 50, (card - 1) / 13, 20);
  }

  // A card centred at x, y (ScreenPainter's item 107).
  public static void draw(Graphics g, int x, int y, int card, boolean faceUp, boolean centred) {
    drawCard(g, x, y, card);
  }

  public static void render(Graphics g) {
    int n = CheatMeter.seatedGuests;
    Layout.drawSprite(g, boardLeft, boardTop, 47);
    Layout.drawSprite(g, shoeX, houseY, 48, 1, 3);
    for (int h = 0; h <= n; h++) {
      for (int i = 0; i < handSize[h]; i++) {
        drawCard(g, cardX(h, i), h < n ? playerY : houseY, hands[h][i]);
      }
    }
    if (handSize[n] > 0) {
      int v = score(n);
      // A blackjack shows as 21.
      Layout.drawNumber(g, boardLeft + 6, houseY, v == 42 ? 21 : v, 6, 64);
    }
    if (CheatMeter.animating && flyCard > 0) {
      int h = CheatMeter.stepSeat;
      // The flying card lands on the hand's next free slot.
      drawCard(g, move(flyX, cardX(h, handSize[h])), move(flyY, h < n ? playerY : houseY), flyCard);
    }
    for (int p = 0; p < n; p++) {
      if (bet[p] > 0) {
        int seatX = HudLayout.seatLeft[p] + Layout.getSpriteWidth(34) / 2;
        int seatY = HudLayout.seatTop[p] + Layout.getSpriteHeight(34) / 2;
        int x = handX(p);
        int y = spotY;
        if (CheatMeter.animating && CheatMeter.stepSeat == p && CheatMeter.tableStep == 2) {
          x = move(seatX, handX(p));
          y = move(seatY, spotY);
        }
        if (CheatMeter.animating && CheatMeter.stepSeat == p && CheatMeter.tableStep == 7) {
          // Lost chips go to the house, the others back to the seat with the winnings
          if (win[p] < 0) {
            seatX = Layout.width / 2;
            seatY = houseY;
          }
          if (win[p] > 0) {
            HudLayout.drawCount(g, move(Layout.width / 2, seatX), move(houseY, seatY), win[p], p);
          }
          x = move(handX(p), seatX);
          y = move(spotY, seatY);
        }
        HudLayout.drawCount(g, x, y, bet[p], p);
      }
    }
    if (choice[1] > 0) {
      int cw = Layout.getSpriteWidth(48);
      int ch = Layout.getSpriteHeight(48);
      int y = HudLayout.boxTop + 36;
      if (CheatMeter.animating && CheatMeter.tableStep == 4) {
        // During phase 4 the choice cards slide up from half a screen below.
        y += Layout.height / 2 * CheatMeter.stepTimer / 2000;
      }
      for (int c = 0; c < 3; c++) {
        int x = Layout.width / 2 + (c - 1) * (cw + 6);
        drawCard(g, x, y, choice[c]);
        int lift = 0;
        if (c == 1) {
          // The middle card's touch area reaches 24 pixels higher, so it takes taps above the row.
          lift = 24;
        }
        TouchRegions.setRegion(TouchRegions.leftChoiceRegion + c, x - cw / 2, y - ch / 2 - lift, cw, ch + lift);
      }
    }
    if (CheatMeter.choiceOpen && CheatMeter.decisionTimer > 0 && CheatMeter.hardMode) {
      Layout.drawSprite(g, Layout.width / 2, boardTop + Layout.getSpriteHeight(47) / 2, 57, 0, 3);
      HudLayout.drawPair(g, Layout.width / 2, boardTop + Layout.getSpriteHeight(47) / 2, CheatMeter.decisionTimer / 4 / 10);
    }
  }
}
