import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * One screen on HG's stack: a menu or dialog shown from the menu table below, filled, measured and painted
 * through ScreenPainter's hooks. Opening a sub-menu (openMenu) stays in the same screen and remembers the
 * menu it came from; goBack() goes back one menu, and from the first one closes the screen.
 *
 * Items are int[] records: [0] type, [1] height (written by ScreenPainter.createItemLabel), [2] 1 = disabled,
 * [3..8] by type (ScreenPainter.createItemLabel/drawItem). Types 201-206 can take the focus.
 */
public final class GameScreen {
    // the row being drawn; ScreenPainter.drawItem moves and narrows it in place
    public static int rowX;
    public static int rowY;
    public static int rowWidth;
    public static int rowHeight;
    public static int rowCenterY;

    // menu id -> records; record 0 is {0, kind}, then types 1-3 (title, left and right soft key) and items
    private static int[][][] menus;

    private static int keyTick;

    public boolean opaque;
    // 3 dialog box (popped before a game command runs), 4 logo above the items, 5 wide, 6 plain; 0 menu
    public int kind;
    // id of the menu shown
    public int currentMenu;
    // command sent by any key or tap, -1 none
    public int anyKeyCommand;
    public int leftKey;
    public int leftKeyArg;
    public int leftKeyIcon;
    public int rightKey;
    public int rightKeyArg;
    public int rightKeyIcon;
    // horizontal margin (both sides together) and least box height, set by ScreenPainter.setLayoutSizes
    public int sideMargin;
    public int minHeight;
    // space kept free above and below the box
    public int topPad;
    public int bottomPad;
    public boolean showHeader;
    public int boxX;
    public int boxY;
    public int boxWidth;
    public int boxHeight;
    public boolean showUpArrow;
    public boolean showDownArrow;

    private final Vector items = new Vector();
    private Object[] labels;
    private String title;
    private String[] headerLines;
    private int focus;
    private int scroll;
    private int contentHeight;
    /**
     * At most eight menus to go back through; replaceMenu and clearHistory do not push.
     */
    private final int[] history = new int[8];
    private int depth;
    private boolean sliderDrag;

    public GameScreen() {
    }

    public GameScreen(int menuId) {
        load(menuId);
    }

    /** Shows menu menuId (command group 0x5000; the arg is not used). */
    public void init(int menuId, int arg) {
        load(menuId);
    }

    /** Opens menu menuId in this screen; with push, Back returns to the current one. */
    public void openMenu(int menuId, int arg, boolean push) {
        if (push) {
            history[depth++] = currentMenu;
        }
        load(menuId);
    }

    /** Replaces the current menu, keeping the way back. */
    public void replaceMenu(int menuId) {
        load(menuId);
    }

    /** The menu shown (MoreGamesScreen puts its item at this index, at most 1). */
    public int getMenuId() {
        return currentMenu;
    }

    /** Back: the previous menu, or close the screen from the first one. */
    public void goBack() {
        if (depth == 0) {
            HG.popScreen();
        } else {
            load(history[--depth]);
        }
    }

    /** Forgets the way back, so the current menu becomes the first one (the main menu). */
    public void clearHistory() {
        depth = 0;
    }

    /** Called when pushed; the flag is not used. */
    public void activate(boolean flag) {
        relayout();
    }

    /** True when the screen covers what is below it (ScreenPainter then picks the menu music). */
    public boolean isOpaque() {
        return opaque;
    }

    private void load(int menuId) {
        int[][] def = menus[menuId];
        currentMenu = menuId;
        kind = def[0][1];
        // Dialogs (kind 3) let the screen beneath show through.
        opaque = kind != 3;
        items.removeAllElements();
        title = null;
        // Everything is cleared before the records run, so nothing carries over from the previous
        // menu.
        anyKeyCommand = leftKey = rightKey = -1;
        leftKeyArg = rightKeyArg = 0;
        for (int i = 1; i < def.length; i++) {
            int[] rec = new int[def[i].length];
            System.arraycopy(def[i], 0, rec, 0, rec.length);
            // Records are copied because items get changed in place (height, enabled flag, toggle
            // bit); handleItemEvent may also drop a record by returning false.
            if (ScreenPainter.handleItemEvent(this, rec[0], rec)) {
                items.addElement(rec);
            }
        }
        // buildMenu runs after the items exist so it can edit, insert or remove them; focus is
        // chosen only afterwards, as its first focusable item, or -1 when there is none.
        ScreenPainter.buildMenu(this, menuId);
        focus = nextFocus(-1, 1);
        scroll = 0;
        relayout();
    }

    /** Lays the screen out for the current screen size. */
    public void relayout() {
        showHeader = true;
        // The margins set here feed boxWidth, which the header and label wrapping depend on.
        ScreenPainter.setLayoutSizes(this);
        boxX = sideMargin / 2;
        boxWidth = Layout.width - sideMargin;
        int top = topPad;
        headerLines = null;
        if (title != null && showHeader) {
            headerLines = TextWrapper.wrap(title, Layout.getFont(1), boxWidth);
            top += headerLines.length * Layout.fontHeight(1);
        }
        int n = items.size();
        // A fresh array on every layout, so createItemLabel has to rebuild each label for the new
        // width.
        labels = new Object[n];
        for (int i = 0; i < n; i++) {
            int[] rec = getItemSpec(i);
            ScreenPainter.createItemLabel(this, i, rec[0], rec);
        }
        measure();
        int room = Layout.height - bottomPad - top;
        // minHeight wins over the room left: content 300, room 200 and min 100 give 200; a box
        // taller than the room spills past it.
        boxHeight = Math.max(minHeight, Math.min(contentHeight, room));
        // The box is centred in the room; room 200 with a box of 150 starts 25 below top.
        boxY = top + (room - boxHeight) / 2;
        // Re-clamps the old scroll against the new sizes.
        scrollTo(scroll);
    }

    private void measure() {
        contentHeight = 0;
        for (int i = 0; i < items.size(); i++) {
            int[] rec = getItemSpec(i);
            // The focused item may measure differently, so a change of focus calls for a new
            // measure.
            ScreenPainter.measureItem(this, i, rec[0], rec, i == focus);
            contentHeight += rec[1];
        }
    }

    private void scrollTo(int y) {
        scroll = Numbers.clamp(y, contentHeight - boxHeight);
        // The arrows show only when content lies beyond the box above or below.
        showUpArrow = scroll > 0;
        showDownArrow = scroll < contentHeight - boxHeight;
    }

    private int itemTop(int index) {
        int y = 0;
        for (int i = 0; i < index; i++) {
            y += getItemSpec(i)[1];
        }
        return y;
    }

    private int itemAt(int y) {
        if (y < boxY || y >= boxY + boxHeight) {
            return -1;
        }
        // Item positions are on screen, offset by the scroll.
        int pos = boxY - scroll;
        for (int i = 0; i < items.size(); i++) {
            pos += getItemSpec(i)[1];
            if (y < pos) {
                return i;
            }
        }
        return -1;
    }

    private boolean canFocus(int i) {
        int[] rec = getItemSpec(i);
        // Only types 201 and up that are not disabled can take the focus.
        return rec[0] >= 201 && rec[2] == 0;
    }

    private int nextFocus(int from, int dir) {
        // From -1 with dir 1 this finds the first focusable item; it does not wrap around.
        for (int i = from + dir; i >= 0 && i < items.size(); i += dir) {
            if (canFocus(i)) {
                return i;
            }
        }
        return -1;
    }

    private void setFocus(int i) {
        focus = i;
        // Measured first, because the focused item's height feeds itemTop and the fit check below.
        measure();
        int top = itemTop(i);
        int y = scroll;
        if (top + getItemSpec(i)[1] > y + boxHeight) {
            y = top + getItemSpec(i)[1] - boxHeight;
        }
        // Checked last, so for an item taller than the box its top wins.
        if (top < y) {
            y = top;
        }
        scrollTo(y);
    }

    // up/down: focus the next item when it is in view or close to it, otherwise scroll the text
    private void moveFocus(int dir) {
        int step = 2 * Layout.fontHeight(1);
        int next = nextFocus(focus, dir);
        if (next != -1) {
            int top = itemTop(next);
            // Focus moves only when the next focusable item starts within one step below the box
            // (down) or ends within one step above it (up). Otherwise the view scrolls, so long
            // text between items can still be read. With fontHeight 10 the step is 20.
            if (dir > 0 ? top < scroll + boxHeight + step : top + getItemSpec(next)[1] > scroll - step) {
                setFocus(next);
                return;
            }
        }
        scrollTo(scroll + dir * step);
    }

    private void fire(int[] rec) {
        if (rec[0] == 205) {
            // Toggles bit 0 of rec[7]; a slider (206) does nothing on fire.
            rec[7] ^= 1;
            ScreenPainter.applyItemValue(205, rec);
        } else if (rec[0] != 206) {
            HG.dispatchCommand(rec[4], rec[5]);
        }
    }

    /** HG action codes: 2 up, 5 down, 3 left, 4 right, 6 fire, 7 left soft key, 9 right soft key. */
    public boolean onKey(int action, boolean repeat) {
        if (anyKeyCommand != -1) {
            if (!repeat) {
                HG.dispatchCommand(anyKeyCommand, 0);
            }
            // Repeats are swallowed but still handled, so a held key sends the command once.
            return true;
        }
        int[] rec = focus != -1 ? getItemSpec(focus) : null;
        switch (action) {
            case 2:
            case 5:
                // a held key repeats every frame: wait 300 ms, then move every 100 ms
                if (!repeat) {
                    keyTick = HG.frameTicks;
                } else if (HG.frameTicks - keyTick < 300) {
                    return true;
                } else {
                    // Stepping from the old tick keeps the 100 ms rhythm even when frames come
                    // late, and never moves more than once per frame.
                    keyTick += 100;
                }
                moveFocus(action == 2 ? -1 : 1);
                return true;
            case 3:
            case 4:
                if (rec != null && rec[0] == 206) {
                    ScreenPainter.adjustSlider(this, 206, rec, action, repeat);
                    return true;
                }
                // False leaves left and right to the caller when no slider is focused.
                return false;
            case 6:
                if (rec == null || repeat) {
                    return false;
                }
                fire(rec);
                return true;
            case 7:
                if (leftKey == -1) {
                    return false;
                }
                HG.dispatchCommand(leftKey, leftKeyArg);
                return true;
            case 9:
                if (rightKey == -1) {
                    return false;
                }
                HG.dispatchCommand(rightKey, rightKeyArg);
                return true;
            default:
                return false;
        }
    }

    /**
     * Press focuses the item under the finger (a slider follows it) and returns false so that the release
     * comes; the release activates the item under the finger. False for places without an item.
     */
    public boolean handlePointer(int x, int y, boolean released) {
        if (anyKeyCommand != -1) {
            if (released) {
                HG.dispatchCommand(anyKeyCommand, 0);
            }
            // The press returns false, so the release comes and sends the command.
            return released;
        }
        // also on release: the press of the next gesture may not come here
        sliderDrag = false;
        int i = itemAt(y);
        if (i == -1 || !canFocus(i)) {
            return false;
        }
        int[] rec = getItemSpec(i);
        if (!released) {
            setFocus(i);
            if (rec[0] == 206) {
                sliderDrag = true;
                ScreenPainter.setSliderFromPointer(this, x, rec);
            }
            return false;
        }
        // after a handled release InputTracker passes the next press on as a hold, not here: the release focuses too
        if (i != focus) {
            setFocus(i);
        }
        if (rec[0] == 206) {
            ScreenPainter.setSliderFromPointer(this, x, rec);
        } else {
            fire(rec);
        }
        return true;
    }

    /** Drag from (prevX, prevY) to (x, y): moves a slider touched at press, otherwise scrolls. */
    public boolean handleDrag(int x, int y, int prevX, int prevY) {
        if (sliderDrag) {
            ScreenPainter.setSliderFromPointer(this, x, getItemSpec(focus));
        } else {
            // Dragging up (y below prevY) scrolls the content down; from 100 to 80 scrolls 20.
            scrollTo(scroll + prevY - y);
        }
        // false: the next drag step starts here, and the release is not a tap
        return false;
    }

    public int getItemCount() {
        return items.size();
    }

    public int[] getItemSpec(int index) {
        return (int[]) items.elementAt(index);
    }

    /** Removes item index. */
    public void removeItem(int index) {
        items.removeElementAt(index);
    }

    public void addItem(int[] item) {
        items.addElement(item);
    }

    public void addItem(int[] item, int index) {
        items.insertElementAt(item, index);
    }

    /** Enables (true) or disables item index. */
    public void setItemEnabled(int index, boolean enabled) {
        getItemSpec(index)[2] = enabled ? 0 : 1;
    }

    /** Sets the title. */
    public void setTitle(String text) {
        title = text;
    }

    /** The title's lines, or null when there is none or it is hidden. */
    public String[] getHeader() {
        return headerLines;
    }

    public void drawHeader(Graphics g, int width, int lineHeight, int color, int outlineColor) {
        g.setClip(0, 0, width, Layout.height);
        // Lines end right above the box; only call this while getHeader() is not null.
        int y = boxY - headerLines.length * lineHeight;
        for (int i = 0; i < headerLines.length; i++) {
            Layout.drawText(g, width / 2, y, headerLines[i], 1, Graphics.TOP | Graphics.HCENTER, 1, color,
                    outlineColor);
            y += lineHeight;
        }
    }

    /** Height of the soft-key icons at the bottom, 0 without soft keys. */
    public int getFooterHeight() {
        return leftKey != -1 || rightKey != -1 ? Layout.getSpriteHeight(2) : 0;
    }

    /** Draws the items that are in the box; yOffset moves them down. */
    public void drawContent(Graphics g, int yOffset) {
        // Enabled and focused styles appear only while this screen is on top.
        boolean active = HG.currentScreen() == this;
        int y = boxY + yOffset - scroll;
        for (int i = 0; i < items.size(); i++) {
            int[] rec = getItemSpec(i);
            // Only rows overlapping the box are drawn.
            if (y + rec[1] > boxY && y < boxY + boxHeight) {
                rowX = boxX;
                rowY = y;
                rowWidth = boxWidth;
                rowHeight = rec[1];
                rowCenterY = y + rec[1] / 2;
                ScreenPainter.drawItem(g, this, y, i, rec[0], active && rec[2] == 0, active && i == focus, rec);
            }
            y += rec[1];
        }
        // drawItem may narrow the clip; it is reset for later painting.
        g.setClip(0, 0, Layout.width, Layout.height);
    }

    public static String[] toLines(Object label) {
        return (String[]) label;
    }

    public String[] getLabelLines(int index) {
        return (String[]) labels[index];
    }

    /** Wraps text to the box width in font and keeps it as item index's label. */
    public Object createLabel(int index, String text, int font) {
        return createLabel(index, text, font, boxWidth, 0, 0);
    }

    /** The same, with the first sideLines lines narrowed by indent (text beside an icon). */
    public Object createLabel(int index, String text, int font, int width, int sideLines, int indent) {
        String[] lines = null;
        if (text != null) {
            Font f = Layout.getFont(font);
            // The first sideLines lines wrap at width - indent. The rest is joined with spaces and
            // wrapped again at full width, so text below the icon uses the whole row.
            lines = TextWrapper.wrap(text, f, sideLines > 0 ? width - indent : width);
            if (sideLines > 0 && lines.length > sideLines) {
                StringBuffer rest = new StringBuffer();
                for (int i = sideLines; i < lines.length; i++) {
                    rest.append(lines[i]).append(' ');
                }
                String[] below = TextWrapper.wrap(rest.toString().trim(), f, width);
                String[] all = new String[sideLines + below.length];
                System.arraycopy(lines, 0, all, 0, sideLines);
                System.arraycopy(below, 0, all, sideLines, below.length);
                lines = all;
            }
        }
        labels[index] = lines;
        return lines;
    }

    public void drawLabel(Graphics g, String[] lines, int font, int anchor, int style, int color, int bg) {
        drawLabel(g, lines, 0, lines.length, font, anchor, style, color, bg);
    }

    /** Draws lines [from, to) from rowY down, placed across the row by the anchor's horizontal part. */
    public void drawLabel(Graphics g, String[] lines, int from, int to, int font, int anchor, int style, int color,
            int bg) {
        // Any vertical anchor part is replaced by TOP, since lines run down from rowY.
        anchor = horizontal(anchor) | Graphics.TOP;
        int y = rowY;
        for (int i = from; i < to && i < lines.length; i++) {
            Layout.drawText(g, anchorX(anchor), y, lines[i], font, anchor, style, color, bg);
            y += Layout.fontHeight(font);
        }
    }

    /** One line in font 2 at rowCenterY (callers pass anchor 3 or 17); focused is not used, long texts are clipped. */
    public void drawLabel(Graphics g, String text, int anchor, int style, int color, int bg, boolean focused) {
        Layout.drawText(g, anchorX(anchor), rowCenterY, text, 2, anchor, style, color, bg);
    }

    private static int horizontal(int anchor) {
        // HCENTER takes precedence over RIGHT; with neither, the anchor is LEFT.
        return (anchor & Graphics.HCENTER) != 0 ? Graphics.HCENTER
                : (anchor & Graphics.RIGHT) != 0 ? Graphics.RIGHT : Graphics.LEFT;
    }

    private static int anchorX(int anchor) {
        if ((anchor & Graphics.HCENTER) != 0) {
            return rowX + rowWidth / 2;
        }
        if ((anchor & Graphics.RIGHT) != 0) {
            return rowX + rowWidth;
        }
        return rowX;
    }

    /** Loads the menu table. Words are text ids of TextWrapper. */
    public static void loadMenus() {
        // Slots without a table stay null; only ids filled here can be loaded. Each table starts
        // with {0, kind}.
        menus = new int[29][][];
        // main menu; ModuleBridge inserts "More games" at 0
        menus[0] = new int[][] {{0, 0},
            {201, 0, 0, 65761, 0x4001, 0},      // Play
            {201, 0, 0, 65762, 0x400C, 0},      // Settings
            {201, 0, 0, 65763, 0x400D, 0},      // Records
            {201, 0, 0, 65764, 0x400F, 0},      // Help
            {201, 0, 0, 65765, 0x401A, 0},      // About
            {201, 0, 0, 65766, 0x1004, 0}};     // Exit
        // play; buildMenu: item 0 -> new campaign (menu 4) without campaign saves, item 1 -> level select
        // (menu 6) without a free-play save, item 1 removed while no level is finished
        menus[1] = new int[][] {{0, 0}, {1, 0, 0, 65761}, {3, 0, 0, 2, 0x1005, 0},
            {201, 0, 0, 131144, 0x4002, 0},     // Campaign
            {201, 0, 0, 65660, 0x4005, 0}};     // Free play
        // campaign with saves; buildMenu loads the only save directly
        menus[2] = new int[][] {{0, 0}, {1, 0, 0, 131144}, {3, 0, 0, 2, 0x1005, 0},
            {201, 0, 0, 131147, 0x4003, 0},     // Continue
            {201, 0, 0, 65686, 0x4004, 0}};     // New game
        // the two campaign saves: slot 1 (saved from the game menu), slot 2 (saved after each step)
        menus[3] = new int[][] {{0, 0}, {1, 0, 0, 65667}, {3, 0, 0, 2, 0x1005, 0},
            {204, 0, 0, 65767, 8, 1},           // Saved game
            {204, 0, 0, 65768, 8, 2}};          // Autosave
        // new campaign: level 0 with the tutorial, hints reset
        menus[4] = new int[][] {{0, 0}, {1, 0, 0, 131144}, {3, 0, 0, 2, 0x1005, 0},
            {102, 0, 0, 65769, 17},
            {109, 0, 0, 10},
            {201, 0, 0, 65770, 2, 1100}};       // Start
        // free play with a save (slot 0); buildMenu starts level 0 directly when there is one level
        menus[5] = new int[][] {{0, 0}, {1, 0, 0, 65660}, {3, 0, 0, 2, 0x1005, 0},
            {204, 0, 0, 131147, 8, 0},          // Continue
            {201, 0, 0, 65686, 0x4006, 0}};     // New game
        // level select for free play; buildMenu disables the levels not finished yet
        menus[6] = new int[][] {{0, 0}, {1, 0, 0, 65771}, {3, 0, 0, 2, 0x1005, 0},
            {201, 0, 0, 65537, 2, 0},
            {201, 0, 0, 65538, 2, 1},
            {201, 0, 0, 65539, 2, 2},
            {201, 0, 0, 65540, 2, 3},
            {201, 0, 0, 65541, 2, 4},
            {201, 0, 0, 65542, 2, 5}};
        // game menu; buildMenu replaces or removes Load, and on the first campaign level turns
        // Load, Save and Save and quit into Quit (dialog 28)
        menus[7] = new int[][] {{0, 3}, {3, 0, 0, 2, 0x1005, 0},
            {201, 0, 0, 65772, 0x1005, 0},      // Resume
            {201, 0, 0, 65667, 0x4003, 0},      // Load game
            {201, 0, 0, 65773, 7, 99},          // Save game
            {201, 0, 0, 65764, 0x400F, 0},      // Help
            {201, 0, 0, 65774, 5, 99}};         // Save and quit
        // cheats
        menus[8] = new int[][] {{0, 0}, {3, 0, 0, 2, 0x1005, 0},
            {201, 0, 0, 65775, 9, 0},           // +5000 money
            {201, 0, 0, 65776, 10, 0},          // Unlock all levels
            {201, 0, 0, 65777, 11, 0},          // Complete this step
            {201, 0, 0, 65778, 12, 0}};         // Complete this level
        // sound prompt after the title
        menus[10] = new int[][] {{0, 0},
            {102, 0, 0, 65779, 17},
            {109, 0, 0, 10},
            {201, 0, 0, 65780, 17, 0},          // Yes
            {201, 0, 0, 65781, 18, 0}};         // No
        // title; buildMenu sets anyKeyCommand 0x400A (menu 10)
        menus[11] = new int[][] {{0, 0},
            {109, 0, 0, 20},
            {102, 0, 0, 65782, 17}};
        // settings: music and effects volume (bytes 4, 5), vibration (byte 6)
        menus[12] = new int[][] {{0, 0}, {1, 0, 0, 65762}, {3, 0, 0, 2, 0x1003, 0},
            {102, 0, 0, 65783, 17},
            {206, 0, 0, 0, 100, 0, 4, 10, 0},
            {102, 0, 0, 65784, 17},
            {206, 0, 0, 0, 100, 0, 5, 10, 0},
            {205, 0, 0, 65785, 0, 6, 1, 0},
            {201, 0, 0, 65786, 0x1002, 0},      // OK
            {201, 0, 0, 65787, 0x1003, 0}};     // Cancel
        // records; buildMenu adds them and the left key to dialog 14
        menus[13] = new int[][] {{0, 0}, {1, 0, 0, 65763}, {3, 0, 0, 2, 0x1005, 0}};
        menus[14] = new int[][] {{0, 3}, {3, 0, 0, 2, 0x1005, 0},
            {102, 0, 0, 65788, 17},
            {109, 0, 0, 10},
            {201, 0, 0, 65780, 14, 0},          // Yes
            {201, 0, 0, 65781, 0x1005, 0}};     // No
        menus[15] = new int[][] {{0, 0}, {1, 0, 0, 65764}, {3, 0, 0, 2, 0x1005, 0},
            {102, 0, 0, 65789, 20},
            {109, 0, 0, 10},
            {104, 0, 0, 65790, 20, 1},
            {104, 0, 0, 65791, 20, 2},
            {104, 0, 0, 65792, 20, 3},
            {104, 0, 0, 65793, 20, 4},
            {104, 0, 0, 65794, 20, 5},
            {104, 0, 0, 65795, 20, 7}};
        // in-game help for the open panel; buildMenu adds the Back key
        menus[21] = new int[][] {{0, 6}, {1, 0, 0, 65796}, {102, 0, 0, 65797, 20}};
        menus[22] = new int[][] {{0, 6}, {1, 0, 0, 65798}, {102, 0, 0, 65799, 20}};
        menus[23] = new int[][] {{0, 6}, {1, 0, 0, 65800}, {102, 0, 0, 65801, 20}};
        menus[24] = new int[][] {{0, 6}, {1, 0, 0, 65802}, {102, 0, 0, 65803, 20}};
        menus[25] = new int[][] {{0, 6}, {1, 0, 0, 65804}, {102, 0, 0, 65805, 20}};
        // about; buildMenu inserts the copyright at 0 and MIDlet-Version at 3
        menus[26] = new int[][] {{0, 0}, {1, 0, 0, 65765}, {3, 0, 0, 2, 0x1005, 0},
            {102, 0, 0, 65806, 20},
            {102, 0, 0, 65807, 20},
            {109, 0, 0, 10},
            {102, 0, 0, 65808, 20}};
        // quit without saving, from the game menu on the first campaign level
        menus[28] = new int[][] {{0, 3}, {3, 0, 0, 2, 0x1005, 0},
            {102, 0, 0, 65809, 17},
            {109, 0, 0, 10},
            {201, 0, 0, 65780, 4, 0},           // Yes
            {201, 0, 0, 65781, 0x1005, 0}};     // No
    }
}
