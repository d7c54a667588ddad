/**
 * Builds and drives the building, research and staff menus, all through static state that the rest
 * of the game reads. updateFlags turns the current level step's bit mask into flags for which
 * building types are offered and which categories and building classes are enabled. The other
 * builders read those flags to fill category tables, command code lists, staff lists and research
 * selections. The panel builders write text into GameScreen2's title and info panels. handleAction
 * carries out a command code against GameScreen2.hitSlot and hitKind. Research progress is kept in
 * researchWorkLeft, where -9999 means finished.
 */
public final class BattleMenu {
    /**
     * Row j holds building type ids for category categoryIds[j]; only the first categorySizes[j]
     * entries are filled, and each row is sized to the full building table.
     */
    public static byte[][] categoryBuildings;
    public static byte[] categorySizes;
    public static byte[] categoryIds;
    public static int categoryCount;
    public static byte[] commandCodes;
    public static int commandCount;
    public static byte[] selectableIndices;
    public static int selectableCount;
    /**
     * Remaining work per research item, initialised by initResearchWork; the value -9999 marks the
     * item as finished, and isResearched tests for exactly that value.
     */
    public static int[] researchWorkLeft;
    public static int itemTotal;
    /**
     * Staff type ids collected by buildList; only the first listCount entries are valid, and
     * findSlot maps a position here to a staff slot.
     */
    public static byte[] listIndices;
    public static int listCount;
    private static boolean[] categoryEnabled;
    private static boolean[] buildingOffered;
    private static boolean[] typeEnabled;
    public static boolean cardsOverflow;
    public static boolean hasCost;
    public static boolean needsScrollbar;
    public static boolean anyUnresearched;
    /**
     * First cell code of each building type, filled by buildCellCodeBases; types with no data keep
     * 0.
     */
    public static int[] cellCodeBases;
    public static int browsing;
    /**
     * Relative to firstVisibleCategory; the absolute category index is categoryCursor +
     * firstVisibleCategory, as used by buildCategoryTable and buildDetailPanel.
     */
    public static int categoryCursor;
    public static int firstVisibleCategory;
    public static int cardCursor;
    public static int firstVisibleCard;
    public static int ratingGain;
    public static int buildPrice;
    private static int decorLevel;
    public static int priceBlinkTimer;
    public static int payoutSteps;
    public static int payoutLevel;
    public static int cursor;
    private static boolean forBuilding;
    /**
     * selectedPos + selectedIndex is the position in selectableIndices that confirmSelection acts
     * on.
     */
    public static int selectedPos;
    public static int selectedIndex;
    /**
     * Position in listIndices that buildList chooses in mode 2; confirmSelection passes it to
     * findSlot.
     */
    public static int targetIndex;

    /**
     * Gives each building type a block of consecutive codes, one per footprint cell, with the
     * footprint taken as entry 0 times entry 1. Blocks start at 1 and are laid end to end in type
     * order. For example, if type 1 is 2x2 and type 2 is 3x1, type 1 gets base 1, type 2 gets base
     * 5, and the next type with data gets base 8.
     */
    public static void buildCellCodeBases() {
        int offset = 1;
        cellCodeBases = new int[GameData.buildings.length];

        // Type 0 is skipped, and empty rows neither get a base nor advance the offset.
        for(int i = 1; i < GameData.buildings.length; ++i) {
            if (GameData.buildings[i].length > 0) {
                int val = GameData.buildings[i][0] * GameData.buildings[i][1];
                cellCodeBases[i] = offset;
                offset += val;
            }
        }

    }

    /**
     * Recomputes buildingOffered, typeEnabled and categoryEnabled from the level's per-step bit
     * masks. Every array is reallocated here, so callers must run this before reading any of the
     * three flag arrays. buildCategoryTable, buildSelectables and buildTooltip do that themselves.
     */
    private static void updateFlags() {
        buildingOffered = new boolean[GameData.buildings.length];
        typeEnabled = new boolean[17];
        categoryEnabled = new boolean[5];
        categoryIds = new byte[5];

        int i;
        for(i = 0; i < 17; ++i) {
            typeEnabled[i] = false;
        }

        for(i = 0; i < 5; ++i) {
            categoryEnabled[i] = false;
        }

        for(i = 0; i < GameData.buildings.length; ++i) {
            buildingOffered[i] = false;
        }

        // one bit per building type, starting with type 1
        long mask = 1L;
        int currentStep;
        int finalStep;
        // In sandbox mode both the offered set and the enabled classes come from the sandbox step.
        // Otherwise the enabled classes come from the level's last step, taken as levelConfig
        // entry 2 minus one.
        if (GameScreen2.sandboxMode) {
            currentStep = GameScreen2.sandboxStep;
            finalStep = GameScreen2.sandboxStep;
        } else {
            currentStep = GameScreen2.stepIndex;
            finalStep = GameData.levelConfig[GameScreen2.levelIndex][2] - 1;
        }

        for(i = 1; i < GameData.buildings.length; ++i) {
            // Bit i-1 of the step's mask stands for building type i, so the mask reaches at most
            // 64 types.
            if ((GameData.levelFlags[GameScreen2.levelIndex][currentStep] & mask) == mask) {
                buildingOffered[i] = true;
                // A type whose entry 9 is 100 or more opens its category only while
                // UnitRegistry.buildingCount for it is zero.
                if (GameData.buildings[i][9] < 100 || UnitRegistry.buildingCount[i] == 0) {
                    categoryEnabled[GameData.buildings[i][5]] = true;
                }
            }

            if ((GameData.levelFlags[GameScreen2.levelIndex][finalStep] & mask) == mask) {
                // A building class (entry 17) counts as enabled if any type of that class is
                // unlocked by the final step, even if it is not offered yet.
                typeEnabled[GameData.buildings[i][17]] = true;
            }

            mask <<= 1;
        }

    }

    /**
     * Lists the enabled categories in ascending id order and fills each one's row of offered
     * building types. Afterwards it resets the card cursor and the price blink, and pulls the
     * category cursor back if it now points past the end.
     */
    public static void buildCategoryTable() {
        int step = GameScreen2.stepIndex;
        updateFlags();
        int b = 0;

        int i;
        // Compacts the enabled ids. For example, if categories 0, 2 and 3 are enabled, categoryIds
        // starts with 0, 2, 3 and categoryCount is 3.
        for(i = 0; i < 5; ++i) {
            if (categoryEnabled[i]) {
                categoryIds[b] = (byte)i;
                ++b;
            }
        }
        categoryCount = b;

        categorySizes = new byte[categoryCount];
        categoryBuildings = new byte[categoryCount][GameData.buildings.length];
        long mask = 1L;
        if (GameScreen2.sandboxMode) {
            step = GameScreen2.sandboxStep;
        }

        for(i = 1; i < GameData.buildings.length; ++i) {
            // Uses the same offer test as updateFlags, but with the current step, so each
            // category's row matches the categories counted above.
            if ((GameData.levelFlags[GameScreen2.levelIndex][step] & mask) == mask
                    && (GameData.buildings[i][9] < 100 || UnitRegistry.buildingCount[i] == 0)) {
                b = GameData.buildings[i][5];

                // Each type's category (entry 5) is matched against the compacted ids to find its
                // row.
                for(int j = 0; j < categoryCount; ++j) {
                    if (categoryIds[j] == b) {
                        categoryBuildings[j][categorySizes[j]] = (byte)i;
                        categorySizes[j]++;
                    }
                }

                categoryEnabled[GameData.buildings[i][5]] = true;
            }

            mask <<= 1;
        }

        cardCursor = 0;
        firstVisibleCard = 0;
        priceBlinkTimer = 0;
        // If categories disappeared under the cursor, the window scrolls back first, and only then
        // does the cursor move. For example, with count now 2, cursor 2 and window 0, the cursor
        // becomes 1.
        if (categoryCursor + firstVisibleCategory >= categoryCount) {
            if (firstVisibleCategory > 0) {
                firstVisibleCategory--;
            } else {
                categoryCursor--;
            }

            // The cursor only goes negative when it started at 0 with the window at 0. It is then
            // reset to 0 and the window index is decremented.
            if (categoryCursor < 0) {
                categoryCursor = 0;
                firstVisibleCategory--;
            }
        }

    }

    /**
     * Collects research items for the research list and picks the starting selection. Modes 0 and
     * 1 scan all itemTotal items; any other mode leaves the list empty. An item is listed only if
     * the building class for its kind is enabled. The selection is the last chosen item if it is
     * still unresearched, otherwise the first unresearched entry.
     */
    public static void buildSelectables(int mode) {
        boolean notfound = true;
        anyUnresearched = true;
        int count = 0;
        // Fixed capacity of 25 entries.
        selectableIndices = new byte[25];
        selectableCount = 0;
        updateFlags();
        switch(mode) {
            case 0:
            case 1:
                notfound = true;
                count = itemTotal;
                break;
            default:
                break;
        }

        for(int item = 0; item < count; ++item) {
            int type = -1;
            // Item kind 0 maps to building class 9 and kind 1 to class 10.
            switch(GameData.itemInfo[item][4]) {
                case 0:
                    type = 9;
                    break;
                case 1:
                    type = 10;
                    break;
                default:
                    break;
            }

            if (typeEnabled[type]) {
                if (isResearched(item)) {
                    selectableIndices[selectableCount++] = (byte)item;
                } else if (!isResearched(item)) {
                    selectableIndices[selectableCount++] = (byte)item;
                }
            }
        }

        selectedPos = 0;
        selectedIndex = 0;
        int b;
        // Setting b to selectableCount ends the scan at the first match.
        if (GameScreen2.lastListChoice >= 0) {
            for(b = 0; b < selectableCount; ++b) {
                if (selectableIndices[b] == GameScreen2.lastListChoice && !isResearched(selectableIndices[b])) {
                    selectedIndex = b;
                    b = selectableCount;
                    notfound = false;
                }
            }
        }

        // anyUnresearched ends up false only when no earlier choice matched and every listed item
        // is already researched; selectedIndex then stays 0.
        if (notfound) {
            anyUnresearched = false;

            for(b = 0; b < selectableCount; ++b) {
                if (!isResearched(selectableIndices[b])) {
                    selectedIndex = b;
                    b = selectableCount;
                    anyUnresearched = true;
                }
            }
        }

        GameScreen2.redrawFlag = true;
    }

    /**
     * An item is selectable when its id is below 999 and its prerequisite (itemInfo entry 8) is
     * negative or already researched. For example, an item needing item 3 becomes selectable once
     * researchWorkLeft[3] is -9999.
     */
    public static boolean isSelectable(int researchId) {
        boolean retVal = false;
        if (researchId < 999) {
            int required = GameData.itemInfo[researchId][8];
            if (required < 0) {
                retVal = true;
            } else if (isResearched(required)) {
                retVal = true;
            }
        }

        return retVal;
    }

    /**
     * Fills commandCodes with the commands shown for a tapped building or unit and resets the menu
     * cursor. The onBuilding choice is stored so buildTooltip can tell the two cases apart.
     */
    public static void buildCommandCodes(int buildingType, int buildingClass, boolean onBuilding) {
        commandCodes = new byte[6];
        commandCount = 0;
        cursor = 0;
        forBuilding = onBuilding;
        int commandBit = 1;

        for(int command = 0; command < 6; ++command) {
            // On a building, command c is listed when bit c of the type's entry 6 is set. For
            // class 11, command 0 also needs popularityPartCaps[3] above 0. For example, a mask of
            // 5 gives codes 0 and 2.
            if (onBuilding && (command != 0 || buildingClass != 11 || GameScreen2.popularityPartCaps[3] > 0) && (GameData.buildings[buildingType][6] & commandBit) == commandBit) {
                commandCodes[commandCount] = (byte)command;
                commandCount++;
            }

            // Off a building, the commands are remapped: 0 becomes 6 for classes 9 and 10 and 8
            // otherwise, 1 becomes 7 only for classes 9 and 10, and 4 stays 4. A class 9 unit thus
            // gets 6, 7, 4, and any other class gets 8, 4.
            if (!onBuilding && (command == 0 || command == 4 || command == 1 && (buildingClass == 9 || buildingClass == 10))) {
                if (command == 4) {
                    commandCodes[commandCount] = (byte)command;
                }

                if (command == 1) {
                    commandCodes[commandCount] = (byte)(command + 6);
                }

                if (command == 0) {
                    if (buildingClass == 9 || buildingClass == 10) {
                        commandCodes[commandCount] = (byte)(command + 6);
                    } else {
                        commandCodes[commandCount] = 8;
                    }
                }

                ++commandCount;
            }

            commandBit <<= 1;
        }

    }

    /**
     * Lists staff types by mode. Mode 1 lists just the type of the given staff unit, mode 6 lists
     * all types, mode 2 lists types in hire state 4, and mode 4 lists types in hire state 2; other
     * modes list nothing. Mode 2 also picks targetIndex. Every mode ends by saving the actor and
     * cursor positions into GameScreen2's saved fields.
     */
    public static void buildList(int mode, int staffUnit) {
        short firstType = 0;
        int lastType = GameData.staffTypes.length - 1;
        listIndices = new byte[GameData.staffTypes.length];
        listCount = 0;
        targetIndex = 0;
        if (mode == 1) {
            // The unit's entry 0 minus 200 indexes staffStats, and entry 14 of that row is the
            // staff type, so the range collapses to that single type.
            lastType = firstType = UnitAi.staffStats[UnitMover.units[staffUnit][0] - 200][14];
        }

        int choice;
        for(int staffType = firstType; staffType <= lastType; ++staffType) {
            if (mode == 1 || mode == 6) {
                listIndices[listCount] = (byte)staffType;
                listCount++;
            }

            if (mode == 2 && GameScreen2.staffHireStates[staffType] == 4) {
                listIndices[listCount] = (byte)staffType;
                listCount++;
            }

            if (mode == 4 && GameScreen2.staffHireStates[staffType] == 2) {
                listIndices[listCount] = (byte)staffType;
                listCount++;
            }
        }

        // targetIndex becomes the first listed type whose staff member's unit state (entry 14) is
        // 0. Failing that, it is the first whose state is 30 or 31, and failing both it stays 0.
        if (mode == 2) {
            choice = 0;

            // first pass looks for state 0, second pass for states 30/31
            for(int pass = 1; pass <= 2; ++pass) {
                for(int i = 0; i < listCount; ++i) {
                    short member;
                    if ((member = UnitAi.staffStats[findSlot(i)][0]) >= 0) {
                        switch(pass) {
                            case 1:
                                if (UnitMover.units[member][14] == 0) {
                                    choice = i;
                                    i = listCount;
                                    // Setting pass to 3 ends both loops once a choice is made.
                                    pass = 3;
                                }
                                break;
                            case 2:
                                if (UnitMover.units[member][14] == 30 || UnitMover.units[member][14] == 31) {
                                    choice = i;
                                    i = listCount;
                                    pass = 3;
                                }
                                break;
                            default:
                                break;
                        }
                    }
                }
            }

            targetIndex = choice;
        }

        GameScreen2.savedTargetX = GameScreen2.actorX;
        GameScreen2.savedTargetY = GameScreen2.actorY;
        GameScreen2.savedCursorX = GameScreen2.cursorX;
        GameScreen2.savedCursorY = GameScreen2.cursorY;
    }

    /**
     * Must run before any research lookup, since isResearched and the finish methods index
     * researchWorkLeft directly. Each item's work is its itemInfo entry 0 times 100; for example,
     * 5 becomes 500.
     */
    public static void initResearchWork() {
        researchWorkLeft = new int[GameData.itemInfo.length];

        for(int i = 0; i < GameData.itemInfo.length; ++i) {
            researchWorkLeft[i] = GameData.itemInfo[i][0] * 100;
        }

    }

    // -9999 marks an item as disabled
    public static void markResearched(int id) {
        // Unlike finishResearch, this does not increment GameScreen2.itemsResearched.
        researchWorkLeft[id] = -9999;
    }

    public static boolean isResearched(int id) {
        boolean retVal = false;
        if (researchWorkLeft[id] == -9999) {
            retVal = true;
        }

        return retVal;
    }

    /**
     * Clearing lastListChoice keeps buildSelectables from preselecting the item that just
     * finished.
     */
    public static void recordFinishedResearch(int value) {
        GameScreen2.researchedItem = value;
        if (value == GameScreen2.lastListChoice) {
            GameScreen2.lastListChoice = -1;
        }

    }

    /**
     * Marks the item finished with the same -9999 value that isResearched tests, and counts it in
     * GameScreen2.itemsResearched.
     */
    public static void finishResearch(int value) {
        researchWorkLeft[value] = -9999;
        GameScreen2.itemsResearched++;
    }

    /**
     * Scans the 10 staff slots for one whose entry 1 is nonzero and whose type matches
     * listIndices[listPos]. There is no early exit, so the highest matching slot wins, and -1 is
     * returned when none match.
     */
    public static int findSlot(int listPos) {
        int result = -1;
        byte staffType;
        staffType = listIndices[listPos];

        for(int i = 0; i < 10; ++i) {
            if (UnitAi.staffStats[i][1] != 0 && UnitAi.staffStats[i][14] == staffType) {
                result = i;
            }
        }

        return result;
    }

    /**
     * Fills the title panel with the building's name (text id in entry 15) and the info panel with
     * an optional rating and decor row followed by its description (entry 16). It also sets
     * ratingGain, buildPrice and cardsOverflow. It reads categorySizes at the absolute category
     * index, so buildCategoryTable must have run first.
     */
    public static void buildDetailPanel(int buildingType) {
        int headerOffset = 0;
        // Each style is seven ints: entry 1 is the width, entry 2 the height, and the rest hold
        // font, alignment and colours.
        int[] bodyStyle = new int[7];
        int[] titleStyle = new int[7];
        int[] rowStyle = new int[7];
        bodyStyle[0] = 20;
        bodyStyle[2] = Layout.fontHeight(1);
        bodyStyle[3] = 1;
        bodyStyle[4] = 0;
        bodyStyle[5] = Layout.getColor(27);
        bodyStyle[6] = 0;
        titleStyle[0] = 20;
        titleStyle[2] = Layout.fontHeight(2);
        titleStyle[3] = 2;
        titleStyle[4] = 2;
        titleStyle[5] = Layout.getColor(27);
        titleStyle[6] = Layout.getColor(28);
        rowStyle[0] = 20;
        rowStyle[2] = Layout.fontHeight(1);
        rowStyle[3] = 1;
        rowStyle[4] = 0;
        rowStyle[5] = Layout.getColor(27);
        rowStyle[6] = 0;
        // When the category has more cards than fit in one row, the scroll arrows take arrowH away
        // from the info panel's height.
        if (categorySizes[categoryCursor + firstVisibleCategory] > LayoutScreen.cardColumns) {
            headerOffset = LayoutScreen.arrowH;
            cardsOverflow = true;
        } else {
            cardsOverflow = false;
        }

        String itemName;
        itemName = TextWrapper.getText(GameData.buildings[buildingType][15]);
        bodyStyle[1] = Layout.stringWidth(itemName, Layout.getFont(1));
        // The title panel scrolls in steps of 4 after a pause of 20, while the info panel below
        // gets step 0 and no pause.
        GameScreen2.titlePanel.reinit(GameScreen2.titlePanel.width, Layout.fontHeight(1), GameScreen2.titlePanel.flags);
        GameScreen2.titlePanel.resetScroll();
        GameScreen2.titlePanel.scrollStep = 4;
        GameScreen2.titlePanel.setPause(20);
        GameScreen2.titlePanel.height = Layout.fontHeight(1);
        GameScreen2.titlePanel.addText(itemName, titleStyle);
        GameScreen2.infoPanel.reinit(GameScreen2.infoPanel.width, GameScreen2.infoHeight - headerOffset, GameScreen2.infoPanel.flags);
        GameScreen2.infoPanel.resetScroll();
        GameScreen2.infoPanel.scrollStep = 0;
        GameScreen2.infoPanel.setPause(0);
        ratingGain = TileMap.getRatingGain(buildingType, true);
        decorLevel = GameData.buildings[buildingType][10];
        // The rating and decor row is added only when at least one of the two values is positive.
        // Its height is the height of sprite 78, and that height is added to contentHeight by hand
        // because the row is inserted directly into the panel's lists.
        if (ratingGain > 0 || decorLevel > 0) {
            ScrollPanel panel = GameScreen2.infoPanel;
            int rowHeight = Layout.getSpriteHeight(78);
            rowStyle[1] = 0;
            rowStyle[2] = rowHeight;
            panel.items.addElement(new AmountPair((short)ratingGain, (short)decorLevel));
            panel.itemInfo.addElement(rowStyle);
            panel.contentHeight += rowHeight;
        }

        buildPrice = GameData.buildings[buildingType][7];
        itemName = TextWrapper.getText(GameData.buildings[buildingType][16]);
        bodyStyle[1] = Layout.stringWidth(itemName, Layout.getFont(1));
        GameScreen2.infoPanel.addText(itemName, bodyStyle);
    }

    /**
     * Fills the info panel with help text for the command at commandIndex and the title panel with
     * that command's name. The detail height is then capped at LayoutScreen.availableH. The title
     * text id is offset from the command code.
     */
    public static void buildTooltip(int buildingType, int commandIndex) {
        int[] bodyStyle = new int[7];
        int[] titleStyle = new int[7];
        String text = "";
        String title;
        byte command = commandCodes[commandIndex];
        bodyStyle[0] = 20;
        bodyStyle[2] = Layout.fontHeight(1);
        bodyStyle[3] = 1;
        bodyStyle[4] = 0;
        bodyStyle[5] = Layout.getColor(27);
        bodyStyle[6] = 0;
        titleStyle[0] = 20;
        titleStyle[2] = Layout.fontHeight(2);
        titleStyle[3] = 2;
        titleStyle[4] = 2;
        titleStyle[5] = Layout.getColor(27);
        titleStyle[6] = Layout.getColor(28);
        title = TextWrapper.getText(command + 65695);
        GameScreen2.infoPanel.reinit(GameScreen2.infoPanel.width, GameScreen2.infoHeight, GameScreen2.infoPanel.flags);
        GameScreen2.infoPanel.resetScroll();
        GameScreen2.infoPanel.scrollStep = 0;
        GameScreen2.infoPanel.setPause(0);
        // Refreshes buildingOffered, which command 3 below depends on.
        updateFlags();
        int buildingClass = GameData.buildings[buildingType][17];
        switch(command) {
            case 0:
            case 6:
                if (buildingClass == 8) {
                    text = TextWrapper.getText(81);
                } else if (buildingClass == 12) {
                    text = TextWrapper.getText(130);
                } else {
                    text = TextWrapper.getText(65704);
                }
                break;
            case 1:
            case 7:
                // When no staff type is in state 4, one fixed text is shown regardless of the
                // building class.
                if (UnitAi.countStaffTypesInState(4) == 0) {
                    text = TextWrapper.getText(82);
                } else if (buildingClass == 12) {
                    text = TextWrapper.getText(130);
                } else {
                    text = TextWrapper.getText(83);
                }
                break;
            case 2:
                text = TextWrapper.getText(65705);
                break;
            case 3:
                if (buildingOffered[buildingType]) {
                    text = TextWrapper.getText(65705);
                } else {
                    text = TextWrapper.getText(65706);
                }
                break;
            case 4:
                if (forBuilding) {
                    text = TextWrapper.getText(GameData.buildings[buildingType][16]);
                } else {
                    text = "";
                    boolean picked = false;
                    // A unit's entry 0 minus 100 is its guest row; a negative result leaves the
                    // text empty.
                    int guest = UnitMover.units[GameScreen2.selectedIndex][0] - 100;
                    if (guest >= 0) {
                        // Stat 26 picks at most one of three texts: 1 to 49, 50 to 74, or 75 and
                        // up.
                        if (UnitAi.guestStats[guest][26] > 0 && UnitAi.guestStats[guest][26] < 50) {
                            text = TextWrapper.getText(65549);
                            picked = true;
                        }

                        if (UnitAi.guestStats[guest][26] >= 50 && UnitAi.guestStats[guest][26] < 75) {
                            text = TextWrapper.getText(65550);
                            picked = true;
                        }

                        if (UnitAi.guestStats[guest][26] >= 75) {
                            text = TextWrapper.getText(65551);
                            picked = true;
                        }

                        // Each of stats 12, 8 and 10 below 3000 appends its own text, joined by
                        // spaces. For example, stat 26 of 60 with stat 12 of 2000 gives two texts
                        // separated by one space.
                        if (UnitAi.guestStats[guest][12] < 3000) {
                            if (picked) {
                                text = text + " ";
                            }

                            text = text + TextWrapper.getText(2);
                            picked = true;
                        }

                        if (UnitAi.guestStats[guest][8] < 3000) {
                            if (picked) {
                                text = text + " ";
                            }

                            text = text + TextWrapper.getText(3);
                            picked = true;
                        }

                        if (UnitAi.guestStats[guest][10] < 3000) {
                            if (picked) {
                                text = text + " ";
                            }

                            text = text + TextWrapper.getText(65552);
                            picked = true;
                        }

                        // Stats 3 and 5 are checked only if nothing was picked so far, and the
                        // last branch is the fallback when every check failed.
                        if (!picked && UnitAi.guestStats[guest][3] < 3000) {
                            text = TextWrapper.getText(65553);
                            picked = true;
                        }

                        if (!picked && UnitAi.guestStats[guest][5] < 5000) {
                            text = TextWrapper.getText(65547);
                            picked = true;
                        }

                        if (!picked) {
                            text = TextWrapper.getText(65548);
                        }
                    }
                }
                break;
            default:
                break;
        }

        GameScreen2.infoPanel.addText(text, bodyStyle);
        // Height 0 here lets contentHeight decide the detail target height, which is then capped
        // at availableH.
        GameScreen2.infoPanel.height = 0;
        LayoutScreen.detailTargetH = GameScreen2.infoPanel.contentHeight;
        if (LayoutScreen.detailTargetH > LayoutScreen.availableH) {
            LayoutScreen.detailTargetH = LayoutScreen.availableH;
        }

        titleStyle[1] = Layout.stringWidth(title, Layout.getFont(1));
        GameScreen2.titlePanel.reinit(GameScreen2.titlePanel.width, Layout.fontHeight(1), GameScreen2.titlePanel.flags);
        GameScreen2.titlePanel.resetScroll();
        GameScreen2.titlePanel.scrollStep = 4;
        GameScreen2.titlePanel.setPause(20);
        GameScreen2.titlePanel.height = Layout.fontHeight(1);
        GameScreen2.titlePanel.addText(title, titleStyle);
        GameScreen2.infoPanel.resetScroll();
    }

    /**
     * Carries out a command code on the hit building or unit and always returns true. Where a
     * command is unavailable, it sets LayoutScreen.detailDir to 1 instead of acting. With perform
     * false, the branches only make the availability checks and set detailDir; the staff release
     * below still runs when releaseStaff is true.
     */
    public static boolean handleAction(int command, boolean perform, boolean releaseStaff) {
        int inUse = 0;
        int wearRow = 0;
        int buildingClass = 0;
        int hitSlot = GameScreen2.hitSlot;
        int hitKind = GameScreen2.hitKind;
        buildingClass = GameData.buildings[hitKind][17];

        int i;
        // The building counts as in use if any of the 100 slots linked to hitSlot (through row 8,
        // or the slot itself) is in state 2. Moving it (command 2) and command 3 both need it not
        // in use.
        for(i = 0; i < 100; ++i) {
            if (UnitRegistry.buildingSlots[8][i] == hitSlot || i == hitSlot) {
                if (UnitRegistry.buildingSlots[3][i] == 2) {
                    inUse = 1;
                    i = 100;
                }
            }
        }

        // Commands 4, 5 and 8 never release staff. For the others, at most one staff unit posted
        // at hitSlot with staffStats entry 1 equal to 4 is released, and its unit fields and post
        // link are reset to -1.
        if (command != 8 && command != 4 && command != 5 && releaseStaff) {
            for(i = 0; i < 35; ++i) {
                if (UnitMover.units[i][25] == hitSlot && UnitMover.units[i][0] >= 200) {
                    int staffSlot = UnitMover.units[i][0] - 200;
                    if (UnitAi.staffStats[staffSlot][1] == 4) {
                        UnitAi.releaseStaffPost(i);
                        UnitAi.staffStats[staffSlot][10] = 0;
                        UnitMover.units[i][14] = 0;
                        UnitMover.units[i][7] = 0;
                        UnitMover.units[i][25] = -1;
                        i = 35;
                    }
                }
            }
        }

        switch(command) {
            case 0:
            case 6:
                // These classes have no action for command 0 or 6.
                if (buildingClass == 1 || buildingClass == 13 || buildingClass == 5 || buildingClass == 14) {
                    LayoutScreen.detailDir = 1;
                    break;
                }

                if (buildingClass == 11) {
                    if (perform) {
                        GameScreen2.inBuildingMenu = false;
                        GameScreen2.inPayoutPanel = true;
                        // The payout slider starts at the payout percent in tens: for example, 70
                        // percent gives level 7 of 10 steps.
                        payoutLevel = GameScreen2.payoutPercent / 10;
                        payoutSteps = 10;
                        GameScreen2.redrawFlag = true;
                        LayoutScreen.gap = 6;
                        LayoutScreen.startX = 24;
                        LayoutScreen.startY = 0;
                        // Width minus twice startX, which is 48 pixels narrower than the screen.
                        LayoutScreen.itemWidth = Layout.width - (LayoutScreen.startX << 1);
                        LayoutScreen.baseX = LayoutScreen.startX + 6;
                        LayoutScreen.headerHeight = Layout.fontHeight(1) + 9;
                        // baseX is startX + 6, so the panel is 60 pixels narrower than the screen.
                        LayoutScreen.panelWidth = Layout.width - (LayoutScreen.baseX << 1);
                        LayoutScreen.baseY = 72;
                        LayoutScreen.popupHeight = 72;
                        LayoutScreen.popupTextStyle = new int[7];
                        LayoutScreen.popupTitleStyle = new int[7];
                        LayoutScreen.popupTextStyle[0] = 3;
                        LayoutScreen.popupTextStyle[2] = Layout.fontHeight(1);
                        LayoutScreen.popupTextStyle[3] = 1;
                        LayoutScreen.popupTextStyle[4] = 0;
                        LayoutScreen.popupTextStyle[5] = 1644897;
                        LayoutScreen.popupTextStyle[6] = 0;
                        LayoutScreen.popupTitleStyle[0] = 3;
                        LayoutScreen.popupTitleStyle[2] = Layout.fontHeight(1);
                        LayoutScreen.popupTitleStyle[3] = 2;
                        LayoutScreen.popupTitleStyle[4] = 0;
                        LayoutScreen.popupTitleStyle[5] = 1644897;
                        LayoutScreen.popupTitleStyle[6] = 0;
                        GameScreen2.infoHeight = Layout.fontHeight(1);
                        GameScreen2.infoPanel = new ScrollPanel(LayoutScreen.itemWidth, LayoutScreen.popupHeight, 0);
                        GameScreen2.infoPanel.addText(TextWrapper.getText(65625), LayoutScreen.popupTitleStyle);
                        GameScreen2.infoPanel.addGap(new Byte((byte)12), TileMap.sectionGapStyle);
                        ScrollPanel panel = GameScreen2.infoPanel;
                        int[] style = TileMap.sliderStyle;
                        ProgressBar payoutSlider = new ProgressBar(panel.width);
                        int rowHeight = Layout.getSpriteHeight(322) + 24;
                        style[1] = 0;
                        style[2] = rowHeight;
                        panel.items.addElement(payoutSlider);
                        panel.itemInfo.addElement(style);
                        panel.contentHeight += rowHeight;
                        GameScreen2.infoPanel.addText((new StringBuffer()).append(TextWrapper.getText(65626)).append(":").toString(), LayoutScreen.popupTextStyle);
                        GameScreen2.infoPanel.addGap(new Byte((byte)12), TileMap.sectionGapStyle);
                        GameScreen2.infoPanel.addText((new StringBuffer()).append("").append(GameScreen2.popularityParts[3]).append("/").append(GameScreen2.popularityPartCaps[3]).toString(), LayoutScreen.popupTextStyle);
                        GameScreen2.infoPanel.addGap(new Byte((byte)12), TileMap.gapStyle);
                        GameScreen2.infoPanel.addImage(2, 1, TileMap.iconBounds);
                        GameScreen2.infoPanel.addGap(new Byte((byte)12), TileMap.gapStyle);
                        // The popup takes its content height but at most screen height minus 96,
                        // and is then centred vertically. For example, on a 320-pixel screen,
                        // content of 250 is cut to 224 and baseY becomes 48.
                        LayoutScreen.popupHeight = GameScreen2.infoPanel.contentHeight;
                        if (LayoutScreen.popupHeight > Layout.height - 96) {
                            LayoutScreen.popupHeight = Layout.height - 96;
                        }

                        GameScreen2.infoPanel.height = LayoutScreen.popupHeight;
                        GameScreen2.infoPanel.arrowX = LayoutScreen.panelWidth - 12 + Layout.getSpriteWidth(298) * 3 / 2 - 4;
                        LayoutScreen.baseY = (Layout.height - LayoutScreen.popupHeight) / 2;
                    }
                } else if (buildingClass == 12) {
                    if (perform) {
                        GameScreen2.menuFocus = 0;
                        // buildSelectables resets the research selection; the list opens only if
                        // it found items.
                        buildSelectables(0);
                        if (selectableCount > 0) {
                            GameScreen2.inResearchList = true;
                            LayoutScreen.layoutList(Layout.height - 36 - Layout.getSpriteHeight(310));
                            GameScreen2.inBuildingMenu = false;
                        } else {
                            LayoutScreen.detailDir = 1;
                        }
                    }
                } else if (buildingClass == 8) {
                    // Hire state 2 is the same state buildList mode 4 lists, so the hiring list
                    // opens only when it would have entries.
                    if (UnitAi.countStaffTypesInState(2) > 0) {
                        if (perform) {
                            GameScreen2.showPreview = true;
                            GameScreen2.inStaffList = true;
                            GameScreen2.controlMode = 1;
                            buildList(4, -1);
                            LayoutScreen.offsetY = 0;
                            GameScreen2.inBuildingMenu = false;
                            GameScreen2.newStaffTypes = 0;
                        }
                    } else {
                        LayoutScreen.detailDir = 1;
                    }
                } else if (perform) {
                    UnitMover.sendToBuilding(0, GameScreen2.hitSlot, 19998);
                    GameScreen2.inBuildingMenu = false;
                }
                break;
            case 1:
            case 7:
                // Staff types in state 4 are the ones buildList mode 2 offers, and assigning staff
                // is allowed only for classes 9, 10 and 12.
                if (UnitAi.countStaffTypesInState(4) > 0) {
                    if (buildingClass != 9 && buildingClass != 10 && buildingClass != 12) {
                        LayoutScreen.detailDir = 1;
                    } else {
                        if (perform) {
                            boolean empty = false;
                            // For class 12, an empty research list blocks the assignment.
                            if (buildingClass == 12) {
                                buildSelectables(1);
                                if (selectableCount == 0) {
                                    empty = true;
                                }
                            }

                            if (empty) {
                                LayoutScreen.detailDir = 1;
                                break;
                            }

                            GameScreen2.showPreview = true;
                            GameScreen2.inStaffList = true;
                            GameScreen2.controlMode = 0;
                            buildList(2, -1);
                            LayoutScreen.offsetY = 0;
                            GameScreen2.inBuildingMenu = false;
                        }
                    }
                } else {
                    LayoutScreen.detailDir = 1;
                }
                break;
            case 2:
                if (inUse == 0) {
                    if (perform) {
                        TileMap.prepareRelocate(GameScreen2.hitKind);
                        GameScreen2.inBuildingMenu = false;
                    }
                } else {
                    LayoutScreen.detailDir = 1;
                }
                break;
            case 3:
                if (inUse == 0 && buildingOffered[hitKind]) {
                    if (perform) {
                        // The price starts at the type's entry 7. When a wear row exists, it is
                        // reduced by wear times that row's loss, where wear is 127 minus the
                        // condition, and floored at 0. It is then scaled by the level's percent in
                        // levelConfig entry 6. For example, price 1000, condition 100 and loss 10
                        // give 730, and a 50 percent level gives 365.
                        GameScreen2.zoneUnlockCost = GameData.buildings[GameScreen2.hitKind][7];
                        wearRow = UnitRegistry.wearPriceRow(UnitRegistry.buildingSlots[6][GameScreen2.hitSlot]);
                        int wear = 0;
                        short lossPerWear = -1;
                        if (wearRow >= 0) {
                            wear = 127 - UnitRegistry.getCondition(GameScreen2.hitSlot);
                            wearRow = UnitRegistry.wearPriceRow(UnitRegistry.buildingSlots[6][GameScreen2.hitSlot]);
                            if (wearRow >= 0) {
                                lossPerWear = GameData.wearPriceLoss[wearRow][1];
                            } else {
                                lossPerWear = -1;
                            }

                            GameScreen2.zoneUnlockCost -= wear * lossPerWear;
                            if (GameScreen2.zoneUnlockCost < 0) {
                                GameScreen2.zoneUnlockCost = 0;
                            }
                        }

                        GameScreen2.zoneUnlockCost = GameScreen2.zoneUnlockCost * GameData.levelConfig[GameScreen2.levelIndex][6] / 100;
                        GameScreen2.inBuildingMenu = false;
                        TileMap.showPanel(5);
                    }
                } else {
                    LayoutScreen.detailDir = 1;
                }
                break;
            case 4:
                LayoutScreen.detailDir = 1;
                break;
            case 5:
                if (perform) {
                    GameScreen2.inBuildingMenu = false;
                    TileMap.showPanel(12);
                }
                break;
            case 8:
                if (perform) {
                    // Sends unit 0 to the selected unit's position and records state 15 with the
                    // selected unit index in scratchD.
                    UnitMover.tryMoveTo(0, UnitMover.units[GameScreen2.selectedIndex][1], UnitMover.units[GameScreen2.selectedIndex][2], false);
                    GameScreen2.lastState = 15;
                    GameScreen2.scratchD = GameScreen2.selectedIndex;
                    GameScreen2.inBuildingMenu = false;
                }
                break;
            default:
                break;
        }

        return true;
    }

    /**
     * Moves lookPart right to the next part with more than one choice in lookChoices row 0,
     * skipping single-choice parts. For example, from part 1, if part 2 has 1 choice and part 3
     * has 4, lookPart becomes 3. It returns false and leaves lookPart unchanged when no such part
     * exists up to part 4.
     */
    public static boolean moveCursorRight() {
        boolean moved = false;
        for(int i = 0; GameScreen2.lookPart + i < 4; ++i) {
            if (GameScreen2.lookChoices[0][GameScreen2.lookPart + i + 1] > 1) {
                moved = true;
                GameScreen2.lookPart += i + 1;
                i = 4;
            }
        }

        return moved;
    }

    /**
     * Mirror of moveCursorRight: it searches down toward part 0 and stops at the first part with
     * more than one choice.
     */
    public static boolean moveCursorLeft() {
        boolean moved = false;
        for(int i = 0; GameScreen2.lookPart - i > 0; ++i) {
            if (GameScreen2.lookChoices[0][GameScreen2.lookPart - i - 1] > 1) {
                moved = true;
                GameScreen2.lookPart -= i + 1;
                i = 5;
            }
        }

        return moved;
    }

    /**
     * Acts on the research item at selectedPos + selectedIndex when the menu focus is 0 or 1. An
     * item whose prerequisite is unmet shows panel 27, and an already researched item shows panel
     * 26. Otherwise the list closes with sound 12.
     */
    public static void confirmSelection() {
        if (GameScreen2.menuFocus == 1 || GameScreen2.menuFocus == 0) {
            if (isSelectable(selectableIndices[selectedPos + selectedIndex])) {
                if (!isResearched(selectableIndices[selectedPos + selectedIndex])) {
                    int staffSlot = 0;
                    // Focus 0 remembers the choice for the next buildSelectables call and sends
                    // unit 0 to the building.
                    if (GameScreen2.menuFocus == 0) {
                        GameScreen2.lastListChoice = GameScreen2.listSelection = selectableIndices[selectedPos + selectedIndex];
                        UnitMover.sendToBuilding(0, GameScreen2.hitSlot, 19998);
                    }

                    if (GameScreen2.menuFocus == 1) {
                        // Focus 1 sends the staff member found from targetIndex to work on the
                        // item.
                        staffSlot = findSlot(targetIndex);
                        UnitAi.sendStaff(staffSlot, selectableIndices[selectedPos + selectedIndex]);
                    }

                    GameScreen2.inResearchList = false;
                    EntryCache.queueSound(12);
                } else {
                    TileMap.showPanel(26);
                }
            } else {
                TileMap.showPanel(27);
            }

        }
    }
}
