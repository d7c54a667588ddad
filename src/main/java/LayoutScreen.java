/*
 * Computes screen geometry for three menu layouts and paints two of them. The layouts are a build
 * grid (a category column beside a row of cards and an info box), a command tab strip with a
 * detail panel that can open, and a scrolling research list. Each layout method fills the public
 * static fields and creates fresh GameScreen2 titlePanel and infoPanel scroll panels, so it must
 * run before the matching paint method. Shared fields such as offsetY, gap and gridCellW are
 * overwritten by whichever layout ran last. paintStats draws staff stat gauges and registers the
 * touch regions for them.
 */
import javax.microedition.lcdui.Graphics;

public final class LayoutScreen {
    /**
     * Width and height left for the grid panel: the screen minus a 12-pixel side margin, and minus
     * 36 pixels and the height of sprite 310 vertically. Only layoutGrid uses these.
     */
    private static int areaWidth;
    private static int areaHeight;
    /**
     * Left edge of the card panel, just right of the category column (leftGap + gridCellW).
     */
    public static int gridPanelX;
    public static int topMargin;
    public static int panelDrawW;
    public static int panelDrawH;
    public static int leftGap;
    public static int gridTopY;
    public static int gridCellH;
    public static int gridCellW;
    private static int rightGap;
    public static int cardColumns;
    private static int gridVisibleRows;
    /**
     * Vertical shift that the paint methods add to every y coordinate. layoutGrid sets it from
     * sprite 310; layoutTabs and layoutList reset it to 0.
     */
    public static int offsetY;
    public static int gridRowItems;
    public static int reservedY;
    public static int bodyPanelX;
    public static int bodyPanelY;
    public static int bodyPanelW;
    public static int bodyPanelH;
    public static int cardsX;
    public static int cardsY;
    private static int cardsW;
    public static int cardW;
    public static int cardSize;
    private static int cardMinW;
    public static int infoX;
    public static int infoY;
    public static int infoW;
    public static int infoH;
    public static int availableH;
    /**
     * Height of the detail panel under the tabs. paintTabs draws that panel and the larger lift
     * only while this value is above 0. layoutTabs sets it, detailTargetH and detailDir back to 0.
     */
    public static int detailH;
    public static int detailTargetH;
    public static int detailDir;
    public static int tabsX;
    public static int tabsY;
    public static int tabsGap;
    private static int listX;
    private static int listY;
    private static int listW;
    private static int listH;
    private static int rowInsetX;
    private static int rowW;
    public static int rowH;
    private static int listHeaderH;
    private static int iconInsetX;
    private static int iconInsetY;
    private static int iconSize;
    private static int iconBoxW;
    private static int barX;
    private static int barY;
    private static int barW;
    private static int barH;
    private static int statsX;
    private static int statsY;
    private static int statsH;
    /**
     * Number of list rows on screen. It is capped at BattleMenu.selectableCount, and paintList
     * loops over exactly this many rows.
     */
    public static int visibleRowCount;
    private static int gaugeH;
    public static int arrowH;
    public static int arrowOffsetY;
    public static int gap;
    /**
     * Seven-slot text style arrays passed to ScrollPanel.addText. layoutList fills slot 2 with a
     * font height and slots 5 and 6 with colours from Layout.getColor. paintList reuses
     * rowTextStyle when it rebuilds scrolling row text.
     */
    private static int[] titleStyle;
    static int[] rowTextStyle;
    static int[] extraStyle;
    // Payout popup of a slot machine (built by BattleMenu, painted by GameScreen2)
    public static int startX;
    public static int startY;
    public static int baseX;
    public static int baseY;
    public static int itemWidth;
    public static int panelWidth;
    public static int headerHeight;
    public static int popupHeight;
    public static int[] popupTextStyle;
    public static int[] popupTitleStyle;
    // Build menu: cards shown in the row
    public static int visibleItems;

    /**
     * Lays out the build grid with fixed 48x48 category cells. It grows the panel until it can
     * show every category and a minimum content height, recentring it if the screen is too short.
     * It then divides the remaining width into card columns and places the info box below them. It
     * also creates both scroll panels and builds the detail panel for the current selection, so
     * the BattleMenu cursors must index valid entries before the call.
     */
    public static void layoutGrid() {
        offsetY = 6 + Layout.getSpriteHeight(310);
        gap = 6;
        arrowOffsetY = (arrowH = Layout.getSpriteHeight(2)) - 24;
        gridCellW = 48;
        gridCellH = 48;
        leftGap = 12;
        rightGap = 12;
        gridPanelX = leftGap + gridCellW;
        cardMinW = 84;
        areaWidth = Layout.width - 12;
        areaHeight = Layout.height - 36 - Layout.getSpriteHeight(310);
        topMargin = 6;
        panelDrawW = areaWidth - leftGap - gridCellW - rightGap;
        // The panel keeps 12 pixels inside it, and each cell is 48 pixels tall. For example,
        // panelDrawH 300 gives (300 - 12) / 48 = 6 visible category rows.
        gridVisibleRows = ((panelDrawH = areaHeight - topMargin - 12) - 12) / gridCellH;
        // This is the content height the panel must reach: 192 plus two and a half font lines,
        // multiplied before dividing. With a font height of 14 it is 192 + 70 / 2 = 227.
        int minHeight = 192 + 5 * Layout.fontHeight(1) / 2;
        // When fewer rows fit than there are categories, every category is forced visible. The
        // required height becomes at least categoryCount * 48; with 5 categories, that is 240.
        if (gridVisibleRows < BattleMenu.categoryCount) {
            minHeight = Math.max((gridVisibleRows = BattleMenu.categoryCount) * gridCellH, minHeight);
        }
        // If the required height exceeds the panel, the panel grows to it plus 12. If that still
        // does not fit below offsetY, offsetY is pulled up by 30 pixels (sprite height minus 24
        // instead of plus 6). The panel is then centred through topMargin.
        if (minHeight > panelDrawH) {
            gridVisibleRows = BattleMenu.categoryCount;
            if ((panelDrawH = minHeight + 12) > Layout.height - offsetY - topMargin - 24) {
                offsetY = Layout.getSpriteHeight(310) - 24;
                // The formula reads the old topMargin (6) as part of the space it subtracts.
                topMargin = (Layout.height - offsetY - topMargin - 12 - panelDrawH) / 2;
                // Shrink the panel until it leaves a top margin of at least 3 pixels.
                while (topMargin < 3) {
                    // Each pass computes topMargin before shrinking the panel. The loop therefore
                    // ends with panelDrawH one pixel below the height that produced the final
                    // margin. Shrinking always raises the margin, so the loop terminates.
                    topMargin = (Layout.height - offsetY - topMargin - 12 - panelDrawH) / 2;
                    panelDrawH--;
                }
            }
        }
        bodyPanelX = gridPanelX;
        bodyPanelY = topMargin + 6;
        bodyPanelW = panelDrawW;
        bodyPanelH = Layout.fontHeight(1);
        cardsX = gridPanelX + gap;
        // The columns are as many 84-pixel minimum cards as fit. The next line widens each card to
        // fill the space and trims cardsW to a whole multiple. For example, panelDrawW 300 gives
        // cardsW 294, 3 columns, cardW 98 and cardSize 92. panelDrawW - gap must be at least 84,
        // otherwise cardColumns is 0 and the next line divides by zero.
        cardColumns = (cardsW = panelDrawW - gap) / cardMinW;
        cardsW = (cardW = cardsW / cardColumns) * cardColumns;
        cardSize = cardW - 6;
        // Centres the category column vertically inside the panel. For example, panelDrawH 300
        // with 5 rows gives topMargin + (300 - 240) / 2 = topMargin + 30.
        gridTopY = topMargin + (panelDrawH - gridVisibleRows * gridCellH) / 2;
        cardsY = bodyPanelY + bodyPanelH + 6;
        infoX = gridPanelX + 1 * gap;
        // The info box starts two gaps below the card row. It takes the panel height left after
        // the title line, the cards and three gaps.
        infoY = cardsY + cardSize + 2 * gap;
        infoW = panelDrawW - 2 * gap;
        infoH = panelDrawH - cardSize - bodyPanelH - 3 * gap;
        // By this point gridVisibleRows is never below categoryCount, so this evaluates to
        // categoryCount.
        if ((gridRowItems = BattleMenu.categoryCount) > gridVisibleRows) {
            gridRowItems = gridVisibleRows;
        }
        BattleMenu.browsing = 1;
        GameScreen2.titleHeight = Layout.fontHeight(1);
        (GameScreen2.titlePanel = new ScrollPanel(bodyPanelW - 18, GameScreen2.titleHeight, 5)).setPause(20);
        GameScreen2.infoHeight = infoH - 24;
        (GameScreen2.infoPanel = new ScrollPanel(infoW - 24, GameScreen2.infoHeight, 0)).setPause(0);
        // Puts the scroll arrow of the info panel just past its text width, offset by half the
        // width of sprite 298.
        GameScreen2.infoPanel.arrowX = infoW - 24 + Layout.getSpriteWidth(298) / 2 - 4;
        // The building shown is picked by the absolute category and card indexes: each on-screen
        // cursor plus the index of the first visible entry.
        BattleMenu.buildDetailPanel(BattleMenu.categoryBuildings[BattleMenu.categoryCursor + BattleMenu.firstVisibleCategory][BattleMenu.cardCursor + BattleMenu.firstVisibleCard]);
    }

    /**
     * Lays out a horizontal strip of 48x54 command tabs with a text panel directly beneath it. The
     * block of tab strip plus panel is centred vertically on the screen. The detail panel starts
     * closed.
     */
    public static void layoutTabs() {
        offsetY = 0;
        gap = 6;
        tabsX = 24;
        tabsY = 0;
        gridCellW = 48;
        gridCellH = 54;
        // The 24-pixel inset drops to 6 when all tabs plus both insets are wider than the screen
        // minus 12. For example, 6 commands on a 240-wide screen need 288 + 48 = 336 > 228 pixels,
        // so tabsX becomes 6.
        if (BattleMenu.commandCount * gridCellW + 2 * tabsX > Layout.width - 12) {
            tabsX = 6;
        }
        bodyPanelX = tabsX - 6;
        bodyPanelH = Layout.fontHeight(2) + 12;
        bodyPanelW = Layout.width - (bodyPanelX << 1);
        bodyPanelY = (tabsY = (Layout.height - gridCellH - bodyPanelH) / 2) + gridCellH;
        GameScreen2.infoHeight = Layout.fontHeight(1);
        (GameScreen2.infoPanel = new ScrollPanel(bodyPanelW - 24, GameScreen2.infoHeight, 0)).setPause(0);
        GameScreen2.infoPanel.arrowX = bodyPanelW - 24 + 4;
        // Height left under the text panel for the detail panel. It excludes the height of sprite
        // 2 and five gaps.
        availableH = Layout.height - Layout.getSpriteHeight(2) - bodyPanelY - bodyPanelH - 5 * gap;
        detailH = 0;
        detailTargetH = 0;
        detailDir = 0;
        GameScreen2.titleHeight = Layout.fontHeight(2);
        (GameScreen2.titlePanel = new ScrollPanel(bodyPanelW - 3 * gap, GameScreen2.titleHeight, 5)).setPause(20);
    }

    /**
     * Draws a price badge centred on (x, slotCenterY), using sprite 77 when highlighted and 76
     * otherwise. The number is centred at x + 16 and drawn in digit sprite 62. The sprite 65 frame
     * 1 is placed at the number's left edge, which is half the digit count times the digit width
     * left of centre. For example, 3 digits 8 pixels wide span 24 pixels, so the symbol sits at x
     * + 3.
     */
    public static void drawPriceBadge(Graphics graphics, int x, int slotCenterY, int price, boolean highlighted) {
        int spriteIdx = 76;
        if (highlighted) {
            spriteIdx = 77;
        }
        Layout.drawSprite(graphics, x, slotCenterY, spriteIdx, 0, 3);
        Layout.drawSprite(graphics, x + 16 - 1 - Layout.getSpriteWidth(62) * MapRenderer.countDigits(price) / 2, slotCenterY - 1, 65, 1, 10);
        Layout.drawNumber(graphics, x + 16, slotCenterY - 1, price, 3, 62);
    }

    /**
     * Paints the tab strip from the fields set by layoutTabs. The text panel grows by detailH plus
     * a lift of 24 pixels while the detail is open, or 6 pixels while closed. It also re-registers
     * the touch regions for the area below the panel, the area above the tabs and each tab.
     */
    public static void paintTabs(Graphics graphics) {
        int liftY;
        if (detailH > 0) {
            liftY = 4 * gap;
        } else {
            liftY = 6;
        }
        Layout.drawPanel(graphics, bodyPanelX, bodyPanelY + offsetY, bodyPanelW, bodyPanelH + detailH + liftY, 300, -1, 14932906, true);
        // Covers everything from the bottom of the panel to the bottom of the screen, so this
        // region follows the panel as detailH changes.
        TouchRegions.setRegion(TouchRegions.belowPanelRegion, 0, bodyPanelY + offsetY + bodyPanelH + detailH + liftY, Layout.width, Layout.height - (bodyPanelY + offsetY + bodyPanelH + detailH + liftY));
        if (detailH > 0) {
            Layout.drawPanel(graphics, bodyPanelX, bodyPanelY + offsetY + bodyPanelH, bodyPanelW, detailH + 3 * gap, 298, -1, 16316141, true);
            if (GameScreen2.infoPanel != null) {
                GameScreen2.infoPanel.paint(graphics, bodyPanelX + 2 * gap, bodyPanelY + offsetY + bodyPanelH + 3 + gap, 20);
            }
            // (-1, -1, -1, -1) disables a touch region.
            TouchRegions.setRegion(TouchRegions.prevPageRegion, -1, -1, -1, -1);
            TouchRegions.setRegion(TouchRegions.nextPageRegion, -1, -1, -1, -1);
        }
        TouchRegions.setRegion(TouchRegions.aboveTabsRegion, 0, 0, Layout.width, tabsY + offsetY + 3);
        // The selected tab is drawn 6 pixels higher and 3 pixels further left than the others, in
        // sprite 306 instead of 307. Its icon moves up to match. Command code 8 uses sprite 30
        // frame 1; every other code uses sprite 26 frame code % 6.
        for (int tab = 0; tab < BattleMenu.commandCount; tab++) {
            int iconID;
            if (tab == BattleMenu.cursor) {
                iconID = 306;
                Layout.drawSprite(graphics, tabsX + tab * gridCellW - 3, tabsY + offsetY, 306);
                if (BattleMenu.commandCodes[tab] != 8) {
                    Layout.drawSprite(graphics, tabsX + tab * gridCellW + gridCellW / 2, tabsY + offsetY + gridCellH / 2 + 3, 26, BattleMenu.commandCodes[tab] % 6, 3);
                } else {
                    Layout.drawSprite(graphics, tabsX + tab * gridCellW + gridCellW / 2, tabsY + offsetY + gridCellH / 2 + 3, 30, 1, 3);
                }
            } else {
                iconID = 307;
                Layout.drawSprite(graphics, tabsX + tab * gridCellW, tabsY + offsetY + 6, 307);
                if (BattleMenu.commandCodes[tab] != 8) {
                    Layout.drawSprite(graphics, tabsX + tab * gridCellW + gridCellW / 2, tabsY + offsetY + gridCellH / 2 + 6, 26, BattleMenu.commandCodes[tab] % 6, 3);
                } else {
                    Layout.drawSprite(graphics, tabsX + tab * gridCellW + gridCellW / 2, tabsY + offsetY + gridCellH / 2 + 6, 30, 1, 3);
                }
            }
            // The touch box always uses the unselected position, but takes its size from the
            // sprite actually drawn.
            TouchRegions.setRegion(TouchRegions.commandTabRegion + tab, tabsX + tab * gridCellW, tabsY + offsetY + 6, Layout.getSpriteWidth(iconID), Layout.getSpriteHeight(iconID));
        }
        if (GameScreen2.titlePanel != null) {
            GameScreen2.titlePanel.paint(graphics, bodyPanelX + 2 * gap, bodyPanelY + offsetY + 9, 20);
        }
    }

    /**
     * Lays out the research list inside listAreaH pixels: a header line, then rows tall enough for
     * a 72-pixel icon or for a name bar plus a stats line. It sets the visible row count and
     * whether a scrollbar is needed. It also builds the title and info scrollers and clamps the
     * scroll window so that it never runs past the last entry.
     */
    public static void layoutList(int listAreaH) {
        offsetY = 0;
        gap = 6;
        BattleMenu.needsScrollbar = false;
        listHeaderH = gap * 3 + Layout.fontHeight(2);
        rowInsetX = gap * 3;
        int rowsHeight = listAreaH - (listHeaderH + gap);
        listX = 2 * gap;
        listW = Layout.width - 4 * gap;
        iconSize = 72;
        iconInsetY = gap;
        barY = gap;
        barH = Layout.fontHeight(1) + gap;
        statsY = gap + barH + gap;
        statsH = 24 + gap;
        // rowH is the larger of the icon and bar + stats, plus three gaps. With a font height of
        // 14, barH is 20 and statsH is 30; their sum of 50 is below 72, so rowH = 72 + 18 = 90.
        if ((rowH = iconSize) < barH + statsH) {
            rowH = barH + statsH;
        }
        rowH += 3 * gap;
        rowW = (rowW = listW - 5 * gap) - (0 + gap);
        // A single fitting row is raised to two. Zero stays zero. The count is then capped at the
        // number of selectable entries, and any shortfall turns on the scrollbar.
        if ((visibleRowCount = rowsHeight / rowH) == 1) {
            visibleRowCount = 2;
        }
        if (visibleRowCount > BattleMenu.selectableCount) {
            visibleRowCount = BattleMenu.selectableCount;
        }
        if (visibleRowCount < BattleMenu.selectableCount) {
            BattleMenu.needsScrollbar = true;
        }
        iconBoxW = 72;
        barX = (iconInsetX = gap) + iconBoxW + gap;
        barW = rowW - iconBoxW - iconInsetX - 2 * gap;
        statsX = iconInsetX + iconBoxW + gap;
        // Centres the rows vertically within rowsHeight, then shifts them down by the height of
        // sprite 310.
        listY = (listY = (rowsHeight - visibleRowCount * rowH) / 2) + Layout.getSpriteHeight(310);
        listH = visibleRowCount * rowH + listHeaderH + (gap << 1);
        GameScreen2.titleHeight = Layout.fontHeight(2);
        (GameScreen2.titlePanel = new ScrollPanel(listW - 30, GameScreen2.titleHeight, 5)).setPause(20);
        GameScreen2.infoHeight = Layout.fontHeight(1);
        (GameScreen2.infoPanel = new ScrollPanel(barW - 6, GameScreen2.infoHeight, 5)).setPause(0);
        // Only menu focus 0 or 1 gets header text 142; any other focus leaves the title empty.
        String title = "";
        if (GameScreen2.menuFocus == 1 || GameScreen2.menuFocus == 0) {
            title = TextWrapper.getText(142);
        }
        titleStyle = new int[7];
        rowTextStyle = new int[7];
        titleStyle[0] = 20;
        titleStyle[2] = Layout.fontHeight(2);
        titleStyle[3] = 2;
        titleStyle[4] = 2;
        titleStyle[5] = Layout.getColor(27);
        titleStyle[6] = Layout.getColor(28);
        rowTextStyle[0] = 6;
        rowTextStyle[2] = Layout.fontHeight(1);
        rowTextStyle[3] = 1;
        rowTextStyle[4] = 0;
        rowTextStyle[5] = Layout.getColor(27);
        rowTextStyle[6] = 0;
        GameScreen2.titlePanel.resetScroll();
        GameScreen2.titlePanel.scrollStep = 4;
        GameScreen2.titlePanel.setPause(20);
        // Overrides the two-font-line height given to the constructor above with one small-font
        // line.
        GameScreen2.titlePanel.height = Layout.fontHeight(1);
        GameScreen2.titlePanel.addText(title, titleStyle);
        GameScreen2.infoPanel.resetScroll();
        GameScreen2.infoPanel.scrollStep = 4;
        GameScreen2.infoPanel.setPause(20);
        GameScreen2.infoPanel.height = Layout.fontHeight(1) + 2;
        // When the window would run past the end, it is pulled back to the last full page.
        // selectedPos is replaced so that the highlight lands on the old selectedIndex. For
        // example, 10 entries, 4 visible and selectedIndex 8 give selectedIndex 6 and selectedPos
        // 2.
        if (BattleMenu.selectedIndex + visibleRowCount > BattleMenu.selectableCount) {
            BattleMenu.selectedPos = BattleMenu.selectedIndex - (BattleMenu.selectableCount - visibleRowCount);
            BattleMenu.selectedIndex = BattleMenu.selectableCount - visibleRowCount;
        }
    }

    /**
     * Paints the list from the fields set by layoutList: the panel and header, an optional
     * scrollbar, then each visible row with its icon, name or progress bar, first stat and
     * remaining work. Every row also gets a touch region.
     */
    public static void paintList(Graphics graphics) {
        graphics.setColor(127, 0, 0);
        Layout.drawPanel(graphics, listX, listY + offsetY, listW, listH, 298, -1, 16316141, true);
        if (GameScreen2.titlePanel != null) {
            GameScreen2.titlePanel.paint(graphics, listX + gap * 3, listY + (gap << 1) + offsetY, 20);
        }
        int rowY = listY + listHeaderH;
        if (BattleMenu.needsScrollbar) {
            Layout.drawSprite(graphics, listX + listW - 4, listY + listHeaderH + 3 + offsetY, 2, 5, 17);
            Layout.drawSprite(graphics, listX + listW - 4, listY + listH - 2 * gap - 3 + offsetY, 2, 6, 33);
            TouchRegions.setRegion(TouchRegions.scrollRightRegion, listX + listW - 4 - Layout.getSpriteWidth(2) / 2, listY + listHeaderH + 3 + offsetY, Layout.getSpriteWidth(2), Layout.getSpriteHeight(2));
            TouchRegions.setRegion(TouchRegions.scrollLeftRegion, listX + listW - 4 - Layout.getSpriteWidth(2) / 2, listY + listH - 2 * gap - 3 + offsetY - Layout.getSpriteHeight(2), Layout.getSpriteWidth(2), Layout.getSpriteHeight(2));
            int lastEntry = BattleMenu.selectableCount - 1;
            // The track is the list height minus the header, the padding and both arrows. The
            // thumb height is track² / (entries * rowH), but never below 12. For example, a track
            // of 200 with 10 rows of 90 gives 44.
            int scrollbarTrackH = listH - listHeaderH - 2 * gap - 12 - 2 * Layout.getSpriteHeight(2);
            int thumbH;
            if ((thumbH = scrollbarTrackH * scrollbarTrackH / (BattleMenu.selectableCount * rowH)) < 12) {
                thumbH = 12;
            }
            // The thumb offset is proportional to the absolute selected entry. The last entry puts
            // the thumb's bottom exactly at the track end.
            int scrollbarOffsetYPos = (BattleMenu.selectedIndex + BattleMenu.selectedPos) * (scrollbarTrackH - thumbH) / lastEntry;
            // Draws the thumb in three layers: a 13-pixel outer bar, an 11-pixel inner bar and a
            // 5-pixel stripe on its left side.
            graphics.setColor(Layout.getColor(29));
            graphics.fillRect(listX + listW - 6 - 4, listY + listHeaderH + 6 + scrollbarOffsetYPos + Layout.getSpriteHeight(2) + offsetY, 13, thumbH);
            graphics.setColor(Layout.getColor(30));
            graphics.fillRect(listX + listW - 6 - 4 + 1, listY + listHeaderH + 6 + scrollbarOffsetYPos + Layout.getSpriteHeight(2) + 1 + offsetY, 11, thumbH - 2);
            graphics.setColor(Layout.getColor(31));
            graphics.fillRect(listX + listW - 6 - 4 + 1, listY + listHeaderH + 6 + scrollbarOffsetYPos + Layout.getSpriteHeight(2) + 2 + offsetY, 5, thumbH - 3);
        } else {
            TouchRegions.setRegion(TouchRegions.scrollRightRegion, -1, -1, -1, -1);
            TouchRegions.setRegion(TouchRegions.scrollLeftRegion, -1, -1, -1, -1);
        }
        for (int row = 0; row < visibleRowCount; row++) {
            // Maps the on-screen row to an item index through the current scroll offset.
            byte rowIdx = BattleMenu.selectableIndices[BattleMenu.selectedIndex + row];
            graphics.setColor(14272655);
            // The selected row first gets a darker backing rectangle extending gap/2 beyond it,
            // then its own fill colour changes.
            if (BattleMenu.selectedPos == row) {
                graphics.setColor(6320963);
                graphics.fillRect(listX + rowInsetX - gap / 2, rowY - gap / 2 + offsetY, rowW + gap, rowH);
                graphics.setColor(14080922);
            }
            graphics.fillRect(listX + rowInsetX, rowY + offsetY, rowW, rowH - gap);
            TouchRegions.setRegion(TouchRegions.listRegionStart + row, listX + rowInsetX, rowY + offsetY, rowW, rowH - gap);
            int iconImage = GameData.itemInfo[rowIdx][2];
            int iconFrame = GameData.itemInfo[rowIdx][3];
            // Sprite 75 frame 0 forms the icon background; the item icon is drawn over it at the
            // end of the row.
            Layout.drawSprite(graphics, listX + rowInsetX + iconInsetX + iconBoxW / 2, rowY + iconInsetY + iconBoxW / 2, 75, 0, 3);
            graphics.setColor(11783307);
            graphics.fillRect(listX + rowInsetX + barX, rowY + barY + offsetY, barW, barH);
            graphics.setColor(6508079);
            graphics.drawRect(listX + rowInsetX + barX, rowY + barY + offsetY, barW - 1, barH - 1);
            int barInnerW = barW - 4;
            int percent = 0;
            int fillW = barInnerW;
            // Progress is measured against itemInfo column 0 times 100. For example, cost 50 with
            // 2000 work left: the bar is 60% filled, percent is 40, and the label reads 100 - 40 =
            // 60%.
            if (!BattleMenu.isResearched(rowIdx)) {
                fillW = barInnerW - BattleMenu.researchWorkLeft[rowIdx] * barInnerW / (GameData.itemInfo[rowIdx][0] * 100);
                percent = BattleMenu.researchWorkLeft[rowIdx] / GameData.itemInfo[rowIdx][0];
            }
            if (fillW > 0) {
                graphics.setColor(16777215);
                graphics.fillRect(listX + rowInsetX + barX + 2, rowY + barY + 2 + offsetY, fillW, barH - 4);
            }
            String str = "";
            // Clips to the bar interior with 3 pixels of padding on each side. The full screen
            // clip is restored after the text.
            graphics.setClip(listX + rowInsetX + barX + 3, rowY + barY + offsetY, barW - 6, barH);
            // The item name shows when percent is exactly 0 or 100; any percent strictly between
            // them shows completion instead.
            if (percent == 0 || percent == 100) {
                str = TextWrapper.getText(GameData.itemInfo[rowIdx][1]);
            }
            if (percent > 0 && percent < 100) {
                str = new StringBuffer().append("").append(100 - percent).append("%").toString();
            }
            int textAnchor = 3;
            int strPosX = barW / 2;
            boolean scrolling = false;
            // Text wider than the bar scrolls, but only on the selected row.
            if (Layout.stringWidth(str, Layout.getFont(1)) > barW - 6) {
                textAnchor = 6;
                strPosX = 3;
                if (BattleMenu.selectedPos == row) {
                    scrolling = true;
                }
            }
            if (scrolling) {
                // The scroller is rebuilt only when redrawFlag is set and the flag is then
                // cleared, so the same text is not added again on every frame.
                if (GameScreen2.redrawFlag) {
                    GameScreen2.infoPanel.reinit(barW - 6, GameScreen2.infoHeight, 5);
                    GameScreen2.infoPanel.addText(str, rowTextStyle);
                    GameScreen2.infoPanel.resetScroll();
                    GameScreen2.infoPanel.scrollStep = 4;
                    GameScreen2.redrawFlag = false;
                }
                if (GameScreen2.infoPanel != null) {
                    GameScreen2.infoPanel.paint(graphics, listX + rowInsetX + barX + strPosX, rowY + barY + barH / 2 + offsetY, textAnchor);
                }
            } else {
                Layout.drawText(graphics, listX + rowInsetX + barX + strPosX, rowY + barY + barH / 2 + offsetY, TextWrapper.format(str), 1, textAnchor, 0, 11365164, 0);
            }
            graphics.setClip(0, 0, Layout.width, Layout.height);
            int statX = listX + rowInsetX + statsX + gap / 2;
            // Columns 5 to 7 of itemInfo are three stats. A stat is drawn with sprite 74 at frame
            // j, then sprite 65 frame 6, then its number.
            for (int j = 0; j < 3; j++) {
                if (GameData.itemInfo[rowIdx][j + 5] > 0) {
                    Layout.drawFrame(graphics, statX, rowY + statsY + gap / 2 + offsetY, 74, j);
                    int signX = statX + (Layout.getSpriteWidth(74) + gap / 2);
                    Layout.drawFrame(graphics, signX, rowY + statsY + offsetY, 65, 6);
                    statX = signX + Layout.getSpriteWidth(65);
                    Layout.drawNumber(graphics, statX, rowY + statsY + gap / 2 + offsetY, GameData.itemInfo[rowIdx][j + 5], 20, 62);
                    // Only the first positive stat is shown.
                    j = 3;
                }
            }
            // Remaining work divided by 1000. It is drawn right-aligned at the bar's end with
            // sprite 65 frame 2 in front, and only while the research has progress.
            int costGoldVal = BattleMenu.researchWorkLeft[rowIdx] / 1000;
            // Icon variants: iconImage + 1 for an in-progress item that isSelectable accepts,
            // iconImage + 2 for other in-progress items, and the plain iconImage otherwise.
            if (percent > 0) {
                Layout.drawNumber(graphics, listX + rowInsetX + barW + barX - gap / 2, rowY + statsY + gap / 2 + offsetY, costGoldVal, 24, 62);
                Layout.drawSprite(graphics, listX + rowInsetX + barW + barX - gap / 2 - Layout.getSpriteWidth(62) * MapRenderer.countDigits(costGoldVal), rowY + statsY + gap / 2 + offsetY, 65, 2, 24);
                if (BattleMenu.isSelectable(rowIdx)) {
                    Layout.drawSprite(graphics, listX + rowInsetX + iconInsetX + iconBoxW / 2, rowY + iconInsetY + iconBoxW / 2, iconImage + 1, iconFrame, 3);
                } else {
                    Layout.drawSprite(graphics, listX + rowInsetX + iconInsetX + iconBoxW / 2, rowY + iconInsetY + iconBoxW / 2, iconImage + 2, iconFrame, 3);
                }
            } else {
                Layout.drawSprite(graphics, listX + rowInsetX + iconInsetX + iconBoxW / 2, rowY + iconInsetY + iconBoxW / 2, iconImage, iconFrame, 3);
            }
            rowY += rowH;
        }
    }

    /**
     * Draws one vertical 60-pixel gauge for each positive stat among the first four columns of the
     * staff type. Hired staff, found through findSlot, show their live values from
     * UnitAi.staffStats columns 4 to 7. In compact mode the gauges start at the given x and 72
     * pixels below the given y. Otherwise the method places them above the bottom controls and
     * also draws the name, page arrows, an optional fee badge and a button.
     */
    public static void paintStats(Graphics graphics, int itemIdx, int drawX, int drawY, boolean compact, boolean showFee) {
        gap = 6;
        gaugeH = 60;
        int hiredSlot = BattleMenu.findSlot(itemIdx);
        int barCount = 0;
        // barCount is counted first so that the bars can be centred before any are drawn.
        for (int statIndex = 0; statIndex < 4; statIndex++) {
            if (GameData.staffTypes[BattleMenu.listIndices[itemIdx]][statIndex] > 0) {
                barCount++;
            }
        }
        if (!compact) {
            // Leaves room at the bottom for a 6-pixel margin, the height of sprite 2, the 48-pixel
            // gauge row and a name line. The fee badge takes the height of sprite 76 more.
            int bottomY = Layout.height - 6 - Layout.getSpriteHeight(2) - 48 - Layout.fontHeight(1);
            if (showFee) {
                bottomY -= Layout.getSpriteHeight(76);
            }
            int areaTop = bottomY - Layout.getSpriteHeight(327);
            // The gauge area is 192 pixels plus three gaps wide: four 48-pixel bars. With two
            // bars, drawX moves right by 2 * 54 / 2 = 54.
            int areaX = (Layout.width - 192 - 3 * gap) / 2;
            drawY = areaTop - (Layout.getSpriteHeight(2) + 3);
            TouchRegions.setRegion(TouchRegions.cardStatsRegion, areaX, drawY - Layout.getSpriteHeight(303), 192, 48 + Layout.getSpriteHeight(303) + Layout.fontHeight(1));
            // Center the visible bars inside the four-bar area.
            drawX = areaX + (4 - barCount) * (48 + gap) / 2;
        } else {
            drawY += 72;
        }
        for (int statIndex = 0; statIndex < 4; statIndex++) {
            if (GameData.staffTypes[BattleMenu.listIndices[itemIdx]][statIndex] > 0) {
                short value;
                if (hiredSlot >= 0) {
                    value = UnitAi.staffStats[hiredSlot][statIndex + 4];
                } else {
                    value = GameData.staffTypes[BattleMenu.listIndices[itemIdx]][statIndex];
                }
                int researchBonus = 0;
                // Only stats 0 and 1 receive research bonuses. Each researched item whose column 4
                // names this stat adds 5 for a positive column 5 and 5 more for a positive column
                // 7.
                if (statIndex == 0 || statIndex == 1) {
                    for (int research = 0; research < BattleMenu.itemTotal; research++) {
                        if (BattleMenu.isResearched(research) && GameData.itemInfo[research][4] == statIndex) {
                            if (GameData.itemInfo[research][5] > 0) {
                                researchBonus += 5;
                            }
                            if (GameData.itemInfo[research][7] > 0) {
                                researchBonus += 5;
                            }
                        }
                    }
                }
                // The value and bonus are percentages scaled to the 60-pixel gauge, with the bonus
                // cut so that the sum stays within 60. For example, value 80 gives 48 pixels; a
                // bonus of 30 gives 18, which is trimmed to 12.
                int valueH = value * gaugeH / 100;
                int barOverH = researchBonus * gaugeH / 100;
                if (valueH + barOverH > 60) {
                    barOverH = 60 - valueH;
                }
                // Drawing order: the white value bar, the bonus bar stacked on top of it, sprite
                // 303, black over the unused top of the gauge, the frame sprite 301, and finally
                // the stat icon (sprite 25, frame statIndex).
                graphics.setColor(16777215);
                graphics.fillRect(drawX + 12, drawY - valueH, 24, valueH);
                graphics.setColor(11992832);
                graphics.fillRect(drawX + 12, drawY - valueH - barOverH, 24, barOverH);
                Layout.drawSprite(graphics, drawX + 24, drawY, 303, 0, 33);
                graphics.setColor(0);
                graphics.fillRect(drawX + 12, drawY - gaugeH, 24, gaugeH - valueH - barOverH);
                Layout.drawSprite(graphics, drawX, drawY, 301);
                Layout.drawSprite(graphics, drawX + 24, drawY + 24, 25, statIndex, 3);
                drawX += 48 + gap;
            }
        }
        if (!compact) {
            int nameY = drawY + 48 + 6;
            String staffName = TextWrapper.format(TextWrapper.getText(GameData.staffTypes[BattleMenu.listIndices[itemIdx]][7]));
            int nameW = Layout.stringWidth(staffName, Layout.getFont(1));
            Layout.drawText(graphics, Layout.width / 2, nameY, staffName, 1, 17, 1, 16777215, 0);
            // Page arrows and their touch regions appear only when there is more than one entry to
            // page through. Each region is three arrow-widths wide and two arrow-heights tall,
            // beside the name.
            if (BattleMenu.listCount > 1) {
                Layout.drawSprite(graphics, Layout.width / 2 - nameW / 2 - 3, nameY + Layout.fontHeight(1) / 2, 2, 7, 10);
                Layout.drawSprite(graphics, Layout.width / 2 + nameW / 2 + 3, nameY + Layout.fontHeight(1) / 2, 2, 8, 6);
                TouchRegions.setRegion(TouchRegions.prevPageRegion, Layout.width / 2 - nameW / 2 - 3 - (Layout.getSpriteWidth(2) << 1), nameY + Layout.fontHeight(1) / 2 - Layout.getSpriteHeight(2), Layout.getSpriteWidth(2) * 3, Layout.getSpriteHeight(2) << 1);
                TouchRegions.setRegion(TouchRegions.nextPageRegion, Layout.width / 2 + nameW / 2 + 3 - Layout.getSpriteWidth(2), nameY + Layout.fontHeight(1) / 2 - Layout.getSpriteHeight(2), Layout.getSpriteWidth(2) * 3, Layout.getSpriteHeight(2) << 1);
            }
            int buttonY;
            // The button sits under the fee badge when a fee is shown, otherwise 6 pixels under
            // the name.
            if (showFee) {
                short hiringFee = GameData.staffTypes[BattleMenu.listIndices[itemIdx]][5];
                int slotCenterY = nameY + (Layout.fontHeight(1) + Layout.getSpriteHeight(76) / 2 + 3);
                drawPriceBadge(graphics, Layout.width / 2, slotCenterY, hiringFee, false);
                buttonY = slotCenterY + (Layout.getSpriteHeight(76) / 2 + 3);
            } else {
                buttonY = nameY + (Layout.fontHeight(1) + 6);
            }
            Layout.drawSprite(graphics, Layout.width / 2, buttonY, 2, 1, 17);
            // The touch box begins half a sprite left of and above the button's centre and is
            // twice the sprite's size, so it reaches further right and down than up and left.
            TouchRegions.setRegion(TouchRegions.cardButtonRegion, Layout.width / 2 - Layout.getSpriteWidth(2) / 2, buttonY - Layout.getSpriteHeight(2) / 2, 2 * Layout.getSpriteWidth(2), 2 * Layout.getSpriteHeight(2));
        }
    }
}
