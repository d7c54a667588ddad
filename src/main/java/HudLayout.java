/*
 * Lays out and paints the table-game screen from CheatMeter state. reset sizes the seat arrays and
 * derives panel, bar and box geometry from screen and sprite sizes; showMessage fills
 * GameScreen2.infoPanel and fits messageHeight to its content; render draws everything each frame,
 * back to front. render indexes seatLeft and seatTop by seat up to CheatMeter.seatedGuests and
 * uses the geometry from reset, so reset must run once the guest count and mode are known and
 * before the first render. Mode 1 hands the table to RouletteTable, mode 2 to CardTable, and mode
 * 2 also enables the hand-value display.
 */
import javax.microedition.lcdui.Graphics;

public final class HudLayout {
    public static int boxRight;
    private static int barWidth;
    public static int[] seatTop;
    private static int panelX;
    public static int boxTop;
    public static int[] seatLeft;
    public static int boxBottom;
    private static int pad;
    public static int boxLeft;
    private static int panelY;
    private static int messageHeight;
    private static int messageMinHeight;
    private static int messageMaxHeight;

    public static void reset(int mode) {
        // The 6-pixel pad sets the panel margins and, doubled, the gap between barWidth and the
        // screen width.
        pad = 6;
        // The message panel is at least three font-1 lines tall and at most the height left after
        // the top strip (sprite 28), sprite 2 and two pads.
        messageMinHeight = Layout.fontHeight(1) * 3;
        messageMaxHeight = Layout.height - (Layout.getSpriteHeight(28) + pad * 2 + Layout.getSpriteHeight(2));
        messageHeight = messageMinHeight;
        // The panel starts one pad below the top strip, whose height comes from sprite 28.
        panelY = Layout.getSpriteHeight(28) + pad;
        panelX = pad;
        barWidth = Layout.width - pad * 2;
        // Both arrays are reallocated on each reset and sized to the current guest count.
        seatLeft = new int[CheatMeter.seatedGuests];
        seatTop = new int[CheatMeter.seatedGuests];
        int seatWidth = Layout.getSpriteWidth(34);
        // Seats get equal gaps at both ends and between them: with a 240-pixel screen, 3 guests
        // and 40-pixel seats the gap is (240 - 120) / 4 = 30, giving left edges 30, 100 and 170.
        int gap = (Layout.width - CheatMeter.seatedGuests * seatWidth) / (CheatMeter.seatedGuests + 1);
        int x = gap;
        // The table layout runs before boxBottom is derived, so boxBottom uses whatever boxTop
        // holds after it.
        if (mode == 2) {
            CardTable.layout();
        }

        if (mode == 1) {
            RouletteTable.layoutBoard();
        }

        // The choice box is 72 pixels wide, centred, and up to 96 tall, stopping one pad above the
        // screen bottom.
        boxBottom = Math.min(boxTop + 96, Layout.height - pad);
        boxLeft = Layout.width / 2 - 36;
        boxRight = Layout.width / 2 + 36;

        for (int seat = 0; seat < CheatMeter.seatedGuests; ++seat) {
            seatLeft[seat] = x;
            x += seatWidth + gap;
        }
    }

    /**
     * Replaces the info panel on each call, creating it with the previous messageHeight and
     * correcting its height once the content is measured; it is 24 pixels narrower than the bar,
     * leaving the 12-pixel inset that render paints it at.
     */
    public static void showMessage(String message) {
        (GameScreen2.infoPanel = new ScrollPanel(barWidth - 24, messageHeight - 24, 0)).setPause(0);
        GameScreen2.infoPanel.arrowX = barWidth - 36 + (Layout.getSpriteWidth(298) << 1) / 2 - 4;
        int[] altStyle = new int[7];
        int[] textStyle = new int[7];
        altStyle[0] = 17;
        altStyle[2] = Layout.fontHeight(1);
        altStyle[3] = 1;
        altStyle[4] = 0;
        altStyle[5] = Layout.getColor(27);
        altStyle[6] = 0;
        // Style array for the message text, set from the font-1 height and colour 27.
        textStyle[0] = 17;
        textStyle[2] = Layout.fontHeight(1);
        textStyle[3] = 2;
        textStyle[4] = 0;
        textStyle[5] = Layout.getColor(27);
        textStyle[6] = 0;
        GameScreen2.infoPanel.addText(message, textStyle);
        // Text, a 12-pixel gap, image 2 and another gap are stacked in that order, and
        // contentHeight is read only after all four are added.
        GameScreen2.infoPanel.addGap(new Byte((byte) 12), TileMap.gapStyle);
        GameScreen2.infoPanel.addImage(2, 1, TileMap.iconBounds);
        GameScreen2.infoPanel.addGap(new Byte((byte) 12), TileMap.gapStyle);
        // Clamps to the range set in reset: with a 45-pixel minimum and a 200-pixel maximum,
        // content of 30 gives 45, 120 gives 120 and 300 gives 200.
        messageHeight = messageMinHeight;
        if (GameScreen2.infoPanel.contentHeight > messageHeight) {
            messageHeight = GameScreen2.infoPanel.contentHeight;
        }

        if (messageHeight > messageMaxHeight) {
            messageHeight = messageMaxHeight;
        }

        GameScreen2.infoPanel.height = messageHeight;
    }

    /**
     * Paints back to front, so each step covers the ones before it: background, table, seats,
     * message panel, box arrows, then the top strip with its counters and meter. The meter divides
     * by CheatMeter.maxCheat, which must be non-zero.
     */
    public static void render(Graphics graphics) {
        // Tiled background
        for (int y = 0; y < Layout.height; y += Layout.getSpriteHeight(27)) {
            for (int x = 0; x < Layout.width; x += Layout.getSpriteWidth(27)) {
                // Tiles step by the sprite's own size from the origin, so the last row and column
                // may overhang the screen edge.
                Layout.drawSprite(graphics, x, y, 27, 17, 20);
            }
        }

        // Only modes 1 and 2 draw a table; any other mode shows only the background and the seats.
        if (CheatMeter.mode == 2) {
            CardTable.render(graphics);
        }

        if (CheatMeter.mode == 1) {
            RouletteTable.render(graphics);
        }

        // Each seat draws its own sprite, 34 plus the seat index, then the guest's icon decoded
        // from field 22 of the unit record found through CheatMeter.guestUnits.
        for (int seat = 0; seat < CheatMeter.seatedGuests; ++seat) {
            Layout.drawSprite(graphics, seatLeft[seat], seatTop[seat], seat + 34, 0, 20);
            int iconX = seatLeft[seat] + 15;
            int iconY = seatTop[seat] + 18;
            int level = UnitMover.getIndexPart(UnitMover.units[CheatMeter.guestUnits[seat]][22]);
            int overlaySprite = -1;
            int baseSprite = -1;
            // Look kinds 0 and 1 choose a base and overlay sprite pair, with kind 1 sitting 4
            // pixels higher; any other kind leaves both at -1.
            switch (UnitMover.getLookKind(UnitMover.units[CheatMeter.guestUnits[seat]][22])) {
                case 0:
                    overlaySprite = 216;
                    baseSprite = 220;
                    break;
                case 1:
                    overlaySprite = 217;
                    baseSprite = 221;
                    iconY -= 4;
                    break;
                default:
                    break;
            }

            Layout.drawSprite(graphics, iconX, iconY, baseSprite, 0, 3);
            int frame;
            // The overlay frame is the index part minus one, so an index part of 0 draws only the
            // base and 3 draws overlay frame 2.
            if ((frame = level - 1) >= 0) {
                Layout.drawSprite(graphics, iconX, iconY - 3, overlaySprite, frame, 3);
            }

            if (CheatMeter.mode == 2) {
                // Hand values 0 to 41 are printed; 22 to 41 also get one animation on top, and 42
                // gets a separate animation in place of the number.
                if (CheatMeter.handValues[seat] >= 0 && CheatMeter.handValues[seat] < 42) {
                    Layout.drawNumber(graphics, seatLeft[seat] + 36, seatTop[seat] + 9, CheatMeter.handValues[seat], 17, 64);
                }

                if (CheatMeter.handValues[seat] >= 22 && CheatMeter.handValues[seat] < 42) {
                    int sprite = 53;
                    int animFrame;
                    // Over a 16-tick cycle of four 4-tick steps this shows sprite 53 frame 0, then
                    // sprite 54 frames 0, 1 and 0, because step 3 becomes frame 2 and wraps to 0.
                    if ((animFrame = CheatMeter.tickCount / 4 % 4) > 0) {
                        --animFrame;
                        ++sprite;
                        if (animFrame == 2) {
                            animFrame = 0;
                        }
                    }

                    // Centres the sprite vertically on the digit row by offsetting half the
                    // difference between the digit height (sprite 64) and the sprite's own height.
                    Layout.drawSprite(graphics, seatLeft[seat] + 36, seatTop[seat] + 9 + Layout.getSpriteHeight(64) / 2 - Layout.getSpriteHeight(sprite) / 2, sprite, animFrame, 17);
                }

                if (CheatMeter.handValues[seat] == 42) {
                    int sprite = 55;
                    int animFrame;
                    // Three 4-tick steps show sprite 55 frame 0, then sprite 56 frames 0 and 1.
                    if ((animFrame = CheatMeter.tickCount / 4 % 3) > 0) {
                        --animFrame;
                        ++sprite;
                    }

                    Layout.drawSprite(graphics, seatLeft[seat] + 36, seatTop[seat] + 9 + Layout.getSpriteHeight(64) / 2 - Layout.getSpriteHeight(sprite) / 2, sprite, animFrame, 17);
                }
            }
        }

        if (CheatMeter.messageShown && !CheatMeter.timedEvent) {
            // The panel is drawn 24 pixels taller than messageHeight to match the 12-pixel inset
            // at which the content is painted.
            Layout.drawPanel(graphics, panelX, panelY, barWidth, messageHeight + 24, 298, -1, 16316141, true);
            if (GameScreen2.infoPanel != null) {
                GameScreen2.infoPanel.paint(graphics, panelX + 12, panelY + 12, 20);
            }
        }

        // Pulsing arrows around the box
        if (!CheatMeter.tableOver && CheatMeter.choiceOpen && !CheatMeter.messageShown) {
            // The arrows appear only while a choice is open, the table is not over and no message
            // is shown. The offset cycles from 0 to 4 pixels every 20 ticks, pushing each arrow
            // away from the box; read as MIDP Graphics anchor sums, 10 (RIGHT|VCENTER) places the
            // left arrow outside boxLeft, 6 (LEFT|VCENTER) the right arrow outside boxRight and 33
            // (HCENTER|BOTTOM) the top arrow above boxTop.
            int offset = CheatMeter.tickCount / 4 % 5;
            Layout.drawSprite(graphics, boxLeft - offset, (boxTop + boxBottom) / 2, 33, 1, 10);
            Layout.drawSprite(graphics, boxRight + offset, (boxTop + boxBottom) / 2, 33, 2, 6);
            Layout.drawSprite(graphics, (boxLeft + boxRight) / 2, boxTop - offset, 33, 0, 33);
        }

        Layout.drawBar(graphics, 0, 0, Layout.width, 28);
        // The round counter is 1-based and clamped: with a limit of 5, 2 rounds played shows 3,
        // and 5 played still shows 5 rather than 6.
        Layout.drawNumber(graphics, 6, 18, Math.min(CheatMeter.roundsPlayed + 1, CheatMeter.roundLimit), 6, 62);
        int hitX = 6 + Layout.getSpriteWidth(62);
        // Frame 8 of sprite 65 separates the current round from the limit.
        Layout.drawSprite(graphics, hitX, 18, 65, 8, 6);
        Layout.drawNumber(graphics, hitX + Layout.getSpriteWidth(65), 18, CheatMeter.roundLimit, 6, 62);
        int cheatX = Layout.width - 6;
        // Winnings are printed right-aligned by magnitude, and the cursor then steps left past the
        // digits plus 3 pixels. For -250 it moves three digit widths and 3 pixels, draws the minus
        // (sprite 65 frame 5), then steps left again for the sprite 30 icon.
        Layout.drawNumber(graphics, cheatX, 18, Math.abs(CheatMeter.shownWinnings), 10, 62);
        cheatX -= MapRenderer.countDigits(Math.abs(CheatMeter.shownWinnings)) * Layout.getSpriteWidth(62) + 3;
        if (CheatMeter.shownWinnings < 0) {
            Layout.drawSprite(graphics, cheatX, 18, 65, 5, 10);
            cheatX -= Layout.getSpriteWidth(65);
        }

        Layout.drawSprite(graphics, cheatX, 18, 30, 0, 10);
        // The meter's inner area is inset 6 pixels on every side and ends at three quarters of the
        // screen width minus 18, so it ends at pixel 162 on a 240-pixel screen.
        int barLeft = Layout.width / 4 + Layout.getSpriteWidth(30) - 12;
        int barOuterWidth = Layout.width / 2 - pad - Layout.getSpriteWidth(30);
        int innerWidth = barOuterWidth - 12;
        int innerHeight = Layout.getSpriteHeight(31) - 12;
        int barTop = 18 - Layout.getSpriteHeight(31) / 2;
        int innerTop = barTop + 6;
        int innerLeft = barLeft + 6;
        Layout.drawBar(graphics, barLeft, barTop, barOuterWidth, 31);
        Layout.drawSprite(graphics, barLeft - pad / 2, 18, 30, 1, 10);
        // The clip limits every fill below to the cheatLevel share of the inner width, so level 30
        // of 100 on a 100-pixel interior shows 30 pixels.
        graphics.setClip(innerLeft, innerTop, CheatMeter.cheatLevel * innerWidth / CheatMeter.maxCheat, innerHeight);
        // heat comes from wobble, with negative values counting as 0. The base fill runs from
        // green (0,192,0) at heat 0 to red (255,0,0) at heat 100 and covers the cheatBorder share.
        int heat = Math.max(CheatMeter.wobble, 0);
        int calm = 100 - heat;
        graphics.setColor(heat * 255 / 100, calm * 192 / 100, 0);
        graphics.fillRect(innerLeft, innerTop, innerWidth * CheatMeter.cheatBorder / CheatMeter.maxCheat, innerHeight);
        int filled = innerWidth * CheatMeter.cheatBorder / CheatMeter.maxCheat;

        // Colour gradient past the border, then the remainder in red
        for (int step = 0; step < 8; ++step) {
            graphics.setColor((heat * 255 + calm * (step * 24 + 64)) / 100, calm * (192 - step * 24) / 100, 0);
            graphics.fillRect(innerLeft + filled, innerTop, 6, innerHeight);
            filled += 6;
            if (filled > innerWidth) {
                step = 8;
            }
        }

        // Any width still unfilled is red, moving from (255,0,0) at heat 0 toward (255,63,63) at
        // heat 100.
        if (filled < innerWidth) {
            graphics.setColor(255, heat * 63 / 100, heat * 63 / 100);
            graphics.fillRect(innerLeft + filled, innerTop, innerWidth - filled, innerWidth);
        }

        // The clip is restored so the fill clip does not cut off the marker line or the border
        // sprite.
        Layout.resetClip(graphics);
        graphics.setColor(0, 0, 0);
        graphics.drawLine(innerLeft + CheatMeter.cheatLevel * innerWidth / CheatMeter.maxCheat, innerTop, innerLeft + CheatMeter.cheatLevel * innerWidth / CheatMeter.maxCheat, innerTop + innerHeight - 1);
        // The border sprite sits at barLeft plus the cheatBorder share of the outer bar width.
        Layout.drawSprite(graphics, Layout.width / 4 + Layout.getSpriteWidth(30) - 12 + CheatMeter.cheatBorder * barOuterWidth / CheatMeter.maxCheat, 18, 32, 0, 3);
    }

    /**
     * Draws icon sprite 37 plus icon, then the count in sprite-63 digits centred on the same
     * point. With digit width w, 7 draws one digit at x, while 42 draws 4 at x - w/2 + 1 and 2 at
     * x + w/2 - 1; at most two digits are drawn, with count / 10 used as the tens frame.
     */
    public static void drawCount(Graphics graphics, int x, int y, int count, int icon) {
        int offset = 0;
        Layout.drawSprite(graphics, x, y, icon + 37, 0, 3);
        if (count >= 10) {
            Layout.drawSprite(graphics, x + (-Layout.getSpriteWidth(63) / 2 + 1), y, 63, count / 10, 3);
            offset = Layout.getSpriteWidth(63) / 2 - 1;
        }

        Layout.drawSprite(graphics, x + offset, y, 63, count % 10, 3);
    }

    /**
     * Draws four glyphs 3 pixels above y: digit 0, frame 7 of sprite 65, then the tens and units
     * of value, so 37 shows as 0, separator, 3, 7. The start is shifted left by half the width of
     * two digits plus the separator.
     */
    public static void drawPair(Graphics graphics, int x, int y, int value) {
        x -= (2 * Layout.getSpriteWidth(62) + Layout.getSpriteWidth(65)) / 2;
        Layout.drawSprite(graphics, x, y - 3, 62, 0, 3);
        x += Layout.getSpriteWidth(62);
        // Offsetting by half the width difference puts the separator's centre half of both widths
        // past the first digit's centre, so the two glyphs abut; the next digit is stepped the
        // same way.
        Layout.drawSprite(graphics, x + (Layout.getSpriteWidth(65) - Layout.getSpriteWidth(62)) / 2, y - 3, 65, 7, 3);
        x += Layout.getSpriteWidth(65);
        Layout.drawSprite(graphics, x, y - 3, 62, value / 10, 3);
        Layout.drawSprite(graphics, x + Layout.getSpriteWidth(62), y - 3, 62, value % 10, 3);
    }
}
