public final class BattleMenu {
    public static byte[][] slotIndices;
    public static byte[] slotCounts;
    public static byte[] slotTypes;
    public static int slotTotal;
    public static byte[] commandCodes;
    public static int commandCount;
    public static byte[] selectableIndices;
    public static int selectableCount;
    public static int[] itemScores;
    public static int itemTotal;
    public static byte[] listIndices;
    public static int listCount;
    private static boolean[] slotEnabled;
    private static boolean[] itemFlagged;
    private static boolean[] typeEnabled;
    public static boolean isSpecial;
    public static boolean hasCost;
    public static boolean needsScrollbar;
    public static boolean flagA;
    public static int[] slotOffsets;
    public static int lastCount;
    public static int scrollOffset;
    public static int pageOffset;
    public static int scrollIndex;
    public static int lastIndex;
    public static int lastDamage;
    public static int lastValue;
    private static int lastPrice;
    public static int pageIndex;
    public static int maxSlots;
    public static int slotCap;
    public static int cursor;
    private static boolean useAll;
    public static int selectedPos;
    public static int selectedIndex;
    public static int targetIndex;

    public static void buildSlotOffsets() {
        int offset = 1;
        slotOffsets = new int[GameData.buildings.length];

        for(int i = 1; i < GameData.buildings.length; ++i) {
            if (GameData.buildings[i].length > 0) {
                int val = GameData.buildings[i][0] * GameData.buildings[i][1];
                slotOffsets[i] = offset;
                offset += val;
            }
        }

    }

    private static void updateFlags() {
        itemFlagged = new boolean[GameData.buildings.length];
        typeEnabled = new boolean[17];
        slotEnabled = new boolean[5];
        slotTypes = new byte[5];

        int i;
        for(i = 0; i < 17; ++i) {
            typeEnabled[i] = false;
        }

        for(i = 0; i < 5; ++i) {
            slotEnabled[i] = false;
        }

        for(i = 0; i < GameData.buildings.length; ++i) {
            itemFlagged[i] = false;
        }

        // one bit per unit, starting with unit 1
        long mask = 1L;
        int iterStart;
        int iterEnd;
        if (GameScreen2.sandboxMode) {
            iterStart = GameScreen2.altSlot;
            iterEnd = GameScreen2.altSlot;
        } else {
            iterStart = GameScreen2.stepIndex;
            iterEnd = GameData.levelConfig[GameScreen2.levelIndex][2] - 1;
        }

        for(i = 1; i < GameData.buildings.length; ++i) {
            if ((GameData.levelFlags[GameScreen2.levelIndex][iterStart] & mask) == mask) {
                itemFlagged[i] = true;
                if (GameData.buildings[i][9] < 100 || UnitRegistry.unitCount[i] == 0) {
                    slotEnabled[GameData.buildings[i][5]] = true;
                }
            }

            if ((GameData.levelFlags[GameScreen2.levelIndex][iterEnd] & mask) == mask) {
                typeEnabled[GameData.buildings[i][17]] = true;
            }

            mask <<= 1;
        }

    }

    public static void buildSlotTable() {
        int iterEnd = GameScreen2.stepIndex;
        updateFlags();
        int b = 0;

        int i;
        for(i = 0; i < 5; ++i) {
            if (slotEnabled[i]) {
                slotTypes[b] = (byte)i;
                ++b;
            }
        }
        slotTotal = b;

        slotCounts = new byte[slotTotal];
        slotIndices = new byte[slotTotal][GameData.buildings.length];
        long mask = 1L;
        if (GameScreen2.sandboxMode) {
            iterEnd = GameScreen2.altSlot;
        }

        for(i = 1; i < GameData.buildings.length; ++i) {
            if ((GameData.levelFlags[GameScreen2.levelIndex][iterEnd] & mask) == mask
                    && (GameData.buildings[i][9] < 100 || UnitRegistry.unitCount[i] == 0)) {
                b = GameData.buildings[i][5];

                for(int j = 0; j < slotTotal; ++j) {
                    if (slotTypes[j] == b) {
                        slotIndices[j][slotCounts[j]] = (byte)i;
                        slotCounts[j]++;
                    }
                }

                slotEnabled[GameData.buildings[i][5]] = true;
            }

            mask <<= 1;
        }

        scrollIndex = 0;
        lastIndex = 0;
        pageIndex = 0;
        if (scrollOffset + pageOffset >= slotTotal) {
            if (pageOffset > 0) {
                pageOffset--;
            } else {
                scrollOffset--;
            }

            if (scrollOffset < 0) {
                scrollOffset = 0;
                pageOffset--;
            }
        }

    }

    public static void buildSelectables(int mode) {
        boolean notfound = true;
        flagA = true;
        int count = 0;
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
                if (isDisabled(item)) {
                    selectableIndices[selectableCount++] = (byte)item;
                } else if (!isDisabled(item)) {
                    selectableIndices[selectableCount++] = (byte)item;
                }
            }
        }

        selectedPos = 0;
        selectedIndex = 0;
        int b;
        if (GameScreen2.lastCell >= 0) {
            for(b = 0; b < selectableCount; ++b) {
                if (selectableIndices[b] == GameScreen2.lastCell && !isDisabled(selectableIndices[b])) {
                    selectedIndex = b;
                    b = selectableCount;
                    notfound = false;
                }
            }
        }

        if (notfound) {
            flagA = false;

            for(b = 0; b < selectableCount; ++b) {
                if (!isDisabled(selectableIndices[b])) {
                    selectedIndex = b;
                    b = selectableCount;
                    flagA = true;
                }
            }
        }

        GameScreen2.redrawFlag = true;
    }

    public static boolean isSelectable(int itemType) {
        boolean retVal = false;
        if (itemType < 999) {
            int required = GameData.itemInfo[itemType][8];
            if (required < 0) {
                retVal = true;
            } else if (isDisabled(required)) {
                retVal = true;
            }
        }

        return retVal;
    }

    public static void buildCommandCodes(int tvalue, int menuIndex, boolean isAlt) {
        commandCodes = new byte[6];
        commandCount = 0;
        cursor = 0;
        useAll = isAlt;
        int tvalue2 = 1;

        for(int iterStart = 0; iterStart < 6; ++iterStart) {
            if (isAlt && (iterStart != 0 || menuIndex != 11 || GameScreen2.slotTimers[3] > 0) && (GameData.buildings[tvalue][6] & tvalue2) == tvalue2) {
                commandCodes[commandCount] = (byte)iterStart;
                commandCount++;
            }

            if (!isAlt && (iterStart == 0 || iterStart == 4 || iterStart == 1 && (menuIndex == 9 || menuIndex == 10))) {
                if (iterStart == 4) {
                    commandCodes[commandCount] = (byte)iterStart;
                }

                if (iterStart == 1) {
                    commandCodes[commandCount] = (byte)(iterStart + 6);
                }

                if (iterStart == 0) {
                    if (menuIndex == 9 || menuIndex == 10) {
                        commandCodes[commandCount] = (byte)(iterStart + 6);
                    } else {
                        commandCodes[commandCount] = 8;
                    }
                }

                ++commandCount;
            }

            tvalue2 <<= 1;
        }

    }

    public static void buildList(int mode, int slotIndex) {
        short iterStart = 0;
        int iterEnd = GameData.summonDefs.length - 1;
        listIndices = new byte[GameData.summonDefs.length];
        listCount = 0;
        targetIndex = 0;
        if (mode == 1) {
            int summon = UnitMover.units[slotIndex][0] - 200;
            iterEnd = iterStart = UnitAi.summonSlots[summon][14];
        }

        int tiletop;
        for(int tile = iterStart; tile <= iterEnd; ++tile) {
            if (mode == 1 || mode == 6) {
                listIndices[listCount] = (byte)tile;
                listCount++;
            }

            if (mode == 2 && GameScreen2.tileVisited[tile] == 4) {
                listIndices[listCount] = (byte)tile;
                listCount++;
            }

            if (mode == 4 && GameScreen2.tileVisited[tile] == 2) {
                listIndices[listCount] = (byte)tile;
                listCount++;
            }
        }

        if (mode == 2) {
            tiletop = 0;

            // first pass looks for state 0, second pass for states 30/31
            for(int pass = 1; pass <= 2; ++pass) {
                for(int i = 0; i < listCount; ++i) {
                    int tvalue = findSlot(i);
                    short slot;
                    if ((slot = UnitAi.summonSlots[tvalue][0]) >= 0) {
                        switch(pass) {
                            case 1:
                                if (UnitMover.units[slot][14] == 0) {
                                    tiletop = i;
                                    i = listCount;
                                    pass = 3;
                                }
                                break;
                            case 2:
                                if (UnitMover.units[slot][14] == 30 || UnitMover.units[slot][14] == 31) {
                                    tiletop = i;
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

            targetIndex = tiletop;
        }

        GameScreen2.scratchTotal = GameScreen2.actorX;
        GameScreen2.scratchLimit = GameScreen2.actorY;
        GameScreen2.pendingSpawns = GameScreen2.cursorX;
        GameScreen2.spareCounter = GameScreen2.cursorY;
    }

    public static void initScores() {
        itemScores = new int[GameData.itemInfo.length];

        for(int i = 0; i < GameData.itemInfo.length; ++i) {
            itemScores[i] = GameData.itemInfo[i][0] * 100;
        }

    }

    // -9999 marks an item as disabled
    public static void disableItem(int id) {
        itemScores[id] = -9999;
    }

    public static boolean isDisabled(int id) {
        boolean retVal = false;
        if (itemScores[id] == -9999) {
            retVal = true;
        }

        return retVal;
    }

    public static void selectItem(int value) {
        GameScreen2.scrollSpeed = value;
        if (value == GameScreen2.lastCell) {
            GameScreen2.lastCell = -1;
        }

    }

    public static void markUsed(int value) {
        itemScores[value] = -9999;
        GameScreen2.bonusP++;
    }

    public static int findSlot(int value) {
        int result = -1;
        byte tvalue;
        tvalue = listIndices[value];

        for(int i = 0; i < 10; ++i) {
            if (UnitAi.summonSlots[i][1] != 0 && UnitAi.summonSlots[i][14] == tvalue) {
                result = i;
            }
        }

        return result;
    }

    public static void buildDetailPanel(int slotIndex) {
        int hp = 0;
        int[] i = new int[7];
        int[] j = new int[7];
        int[] k = new int[7];
        i[0] = 20;
        i[2] = Layout.fontHeight(1);
        i[3] = 1;
        i[4] = 0;
        i[5] = Layout.getColor(27);
        i[6] = 0;
        j[0] = 20;
        j[2] = Layout.fontHeight(2);
        j[3] = 2;
        j[4] = 2;
        j[5] = Layout.getColor(27);
        j[6] = Layout.getColor(28);
        k[0] = 20;
        k[2] = Layout.fontHeight(1);
        k[3] = 1;
        k[4] = 0;
        k[5] = Layout.getColor(27);
        k[6] = 0;
        if (slotCounts[scrollOffset + pageOffset] > LayoutScreen.cardColumns) {
            hp = LayoutScreen.arrowH;
            isSpecial = true;
        } else {
            isSpecial = false;
        }

        String itemName;
        itemName = TextWrapper.getText(GameData.buildings[slotIndex][15]);
        i[1] = Layout.stringWidth(itemName, Layout.getFont(1));
        GameScreen2.playerSprite.reinit(GameScreen2.playerSprite.width, Layout.fontHeight(1), GameScreen2.playerSprite.flags);
        GameScreen2.playerSprite.resetScroll();
        GameScreen2.playerSprite.scrollStep = 4;
        GameScreen2.playerSprite.setPause(20);
        GameScreen2.playerSprite.height = Layout.fontHeight(1);
        GameScreen2.playerSprite.addText(itemName, j);
        GameScreen2.barSprite.reinit(GameScreen2.barSprite.width, GameScreen2.barRange - hp, GameScreen2.barSprite.flags);
        GameScreen2.barSprite.resetScroll();
        GameScreen2.barSprite.scrollStep = 0;
        GameScreen2.barSprite.setPause(0);
        lastDamage = TileMap.getBuildingCost(slotIndex, true);
        lastPrice = GameData.buildings[slotIndex][10];
        if (lastDamage > 0 || lastPrice > 0) {
            ScrollPanel panel = GameScreen2.barSprite;
            int rowHeight = Layout.getSpriteHeight(78);
            k[1] = 0;
            k[2] = rowHeight;
            panel.items.addElement(new AmountPair((short)lastDamage, (short)lastPrice));
            panel.itemInfo.addElement(k);
            panel.contentHeight += rowHeight;
        }

        lastValue = GameData.buildings[slotIndex][7];
        itemName = TextWrapper.getText(GameData.buildings[slotIndex][16]);
        i[1] = Layout.stringWidth(itemName, Layout.getFont(1));
        GameScreen2.barSprite.addText(itemName, i);
    }

    public static void buildTooltip(int slotIndex, int action) {
        int[] a = new int[7];
        int[] i = new int[7];
        String text = "";
        String title;
        byte act = commandCodes[action];
        a[0] = 20;
        a[2] = Layout.fontHeight(1);
        a[3] = 1;
        a[4] = 0;
        a[5] = Layout.getColor(27);
        a[6] = 0;
        i[0] = 20;
        i[2] = Layout.fontHeight(2);
        i[3] = 2;
        i[4] = 2;
        i[5] = Layout.getColor(27);
        i[6] = Layout.getColor(28);
        title = TextWrapper.getText(act + 65695);
        GameScreen2.barSprite.reinit(GameScreen2.barSprite.width, GameScreen2.barRange, GameScreen2.barSprite.flags);
        GameScreen2.barSprite.resetScroll();
        GameScreen2.barSprite.scrollStep = 0;
        GameScreen2.barSprite.setPause(0);
        updateFlags();
        int unitType = GameData.buildings[slotIndex][17];
        switch(act) {
            case 0:
            case 6:
                if (unitType == 8) {
                    text = TextWrapper.getText(81);
                } else if (unitType == 12) {
                    text = TextWrapper.getText(130);
                } else {
                    text = TextWrapper.getText(65704);
                }
                break;
            case 1:
            case 7:
                if (UnitAi.countSlotsOfType(4) == 0) {
                    text = TextWrapper.getText(82);
                } else if (unitType == 12) {
                    text = TextWrapper.getText(130);
                } else {
                    text = TextWrapper.getText(83);
                }
                break;
            case 2:
                text = TextWrapper.getText(65705);
                break;
            case 3:
                if (itemFlagged[slotIndex]) {
                    text = TextWrapper.getText(65705);
                } else {
                    text = TextWrapper.getText(65706);
                }
                break;
            case 4:
                if (useAll) {
                    text = TextWrapper.getText(GameData.buildings[slotIndex][16]);
                } else {
                    text = "";
                    boolean picked = false;
                    int slot = UnitMover.units[GameScreen2.selectedIndex][0] - 100;
                    if (slot >= 0) {
                        if (UnitAi.slotStats[slot][26] > 0 && UnitAi.slotStats[slot][26] < 50) {
                            text = TextWrapper.getText(65549);
                            picked = true;
                        }

                        if (UnitAi.slotStats[slot][26] >= 50 && UnitAi.slotStats[slot][26] < 75) {
                            text = TextWrapper.getText(65550);
                            picked = true;
                        }

                        if (UnitAi.slotStats[slot][26] >= 75) {
                            text = TextWrapper.getText(65551);
                            picked = true;
                        }

                        if (UnitAi.slotStats[slot][12] < 3000) {
                            if (picked) {
                                text = text + " ";
                            }

                            text = text + TextWrapper.getText(2);
                            picked = true;
                        }

                        if (UnitAi.slotStats[slot][8] < 3000) {
                            if (picked) {
                                text = text + " ";
                            }

                            text = text + TextWrapper.getText(3);
                            picked = true;
                        }

                        if (UnitAi.slotStats[slot][10] < 3000) {
                            if (picked) {
                                text = text + " ";
                            }

                            text = text + TextWrapper.getText(65552);
                            picked = true;
                        }

                        if (!picked && UnitAi.slotStats[slot][3] < 3000) {
                            text = TextWrapper.getText(65553);
                            picked = true;
                        }

                        if (!picked && UnitAi.slotStats[slot][5] < 5000) {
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

        GameScreen2.barSprite.addText(text, a);
        GameScreen2.barSprite.height = 0;
        LayoutScreen.detailScrollX = GameScreen2.barSprite.contentHeight;
        if (LayoutScreen.detailScrollX > LayoutScreen.availableH) {
            LayoutScreen.detailScrollX = LayoutScreen.availableH;
        }

        i[1] = Layout.stringWidth(title, Layout.getFont(1));
        GameScreen2.playerSprite.reinit(GameScreen2.playerSprite.width, Layout.fontHeight(1), GameScreen2.playerSprite.flags);
        GameScreen2.playerSprite.resetScroll();
        GameScreen2.playerSprite.scrollStep = 4;
        GameScreen2.playerSprite.setPause(20);
        GameScreen2.playerSprite.height = Layout.fontHeight(1);
        GameScreen2.playerSprite.addText(title, i);
        GameScreen2.barSprite.resetScroll();
    }

    public static boolean handleAction(int action, boolean flag1, boolean flag2) {
        int cid = 0;
        int boat = 0;
        int slotType = 0;
        int hitSlot = GameScreen2.hitSlot;
        int hitKind = GameScreen2.hitKind;
        slotType = GameData.buildings[hitKind][17];

        int i;
        for(i = 0; i < 100; ++i) {
            if (UnitRegistry.unitStats[8][i] == hitSlot || i == hitSlot) {
                if (UnitRegistry.unitStats[3][i] == 2) {
                    cid = 1;
                    i = 100;
                }
            }
        }

        if (action != 8 && action != 4 && action != 5 && flag2) {
            for(i = 0; i < 35; ++i) {
                if (UnitMover.units[i][25] == hitSlot && UnitMover.units[i][0] >= 200) {
                    int bb = UnitMover.units[i][0] - 200;
                    if (UnitAi.summonSlots[bb][1] == 4) {
                        UnitAi.resetTargetState(i);
                        UnitAi.summonSlots[bb][10] = 0;
                        UnitMover.units[i][14] = 0;
                        UnitMover.units[i][7] = 0;
                        UnitMover.units[i][25] = -1;
                        i = 35;
                    }
                }
            }
        }

        switch(action) {
            case 0:
            case 6:
                if (slotType == 1 || slotType == 13 || slotType == 5 || slotType == 14) {
                    LayoutScreen.detailScrollY = 1;
                    break;
                }

                if (slotType == 11) {
                    if (flag1) {
                        GameScreen2.carryingItem = false;
                        GameScreen2.inPopup = true;
                        slotCap = GameScreen2.health / 10;
                        maxSlots = 10;
                        GameScreen2.redrawFlag = true;
                        LayoutScreen.gap = 6;
                        LayoutScreen.startX = 24;
                        LayoutScreen.startY = 0;
                        LayoutScreen.itemWidth = Layout.width - (LayoutScreen.startX << 1);
                        LayoutScreen.baseX = LayoutScreen.startX + 6;
                        LayoutScreen.headerHeight = Layout.fontHeight(1) + 9;
                        LayoutScreen.panelWidth = Layout.width - (LayoutScreen.baseX << 1);
                        LayoutScreen.baseY = 72;
                        LayoutScreen.footerHeight = 72;
                        LayoutScreen.levelCounts = new int[7];
                        LayoutScreen.bonusValues = new int[7];
                        LayoutScreen.levelCounts[0] = 3;
                        LayoutScreen.levelCounts[2] = Layout.fontHeight(1);
                        LayoutScreen.levelCounts[3] = 1;
                        LayoutScreen.levelCounts[4] = 0;
                        LayoutScreen.levelCounts[5] = 1644897;
                        LayoutScreen.levelCounts[6] = 0;
                        LayoutScreen.bonusValues[0] = 3;
                        LayoutScreen.bonusValues[2] = Layout.fontHeight(1);
                        LayoutScreen.bonusValues[3] = 2;
                        LayoutScreen.bonusValues[4] = 0;
                        LayoutScreen.bonusValues[5] = 1644897;
                        LayoutScreen.bonusValues[6] = 0;
                        GameScreen2.barRange = Layout.fontHeight(1);
                        GameScreen2.barSprite = new ScrollPanel(LayoutScreen.itemWidth, LayoutScreen.footerHeight, 0);
                        GameScreen2.barSprite.addText(TextWrapper.getText(65625), LayoutScreen.bonusValues);
                        GameScreen2.barSprite.addByte(new Byte((byte)12), TileMap.textIcons);
                        ScrollPanel panel = GameScreen2.barSprite;
                        int[] style = TileMap.spareBuffer;
                        ProgressBar spacer = new ProgressBar(panel.width);
                        int rowHeight = Layout.getSpriteHeight(322) + 24;
                        style[1] = 0;
                        style[2] = rowHeight;
                        panel.items.addElement(spacer);
                        panel.itemInfo.addElement(style);
                        panel.contentHeight += rowHeight;
                        GameScreen2.barSprite.addText((new StringBuffer()).append(TextWrapper.getText(65626)).append(":").toString(), LayoutScreen.levelCounts);
                        GameScreen2.barSprite.addByte(new Byte((byte)12), TileMap.textIcons);
                        GameScreen2.barSprite.addText((new StringBuffer()).append("").append(GameScreen2.cooldownTimers[3]).append("/").append(GameScreen2.slotTimers[3]).toString(), LayoutScreen.levelCounts);
                        GameScreen2.barSprite.addByte(new Byte((byte)12), TileMap.headerIcons);
                        GameScreen2.barSprite.addIndexed(2, 1, TileMap.iconBounds);
                        GameScreen2.barSprite.addByte(new Byte((byte)12), TileMap.headerIcons);
                        LayoutScreen.footerHeight = GameScreen2.barSprite.contentHeight;
                        if (LayoutScreen.footerHeight > Layout.height - 96) {
                            LayoutScreen.footerHeight = Layout.height - 96;
                        }

                        GameScreen2.barSprite.height = LayoutScreen.footerHeight;
                        GameScreen2.barSprite.offsetX = LayoutScreen.panelWidth - 12 + Layout.getSpriteWidth(298) * 3 / 2 - 4;
                        LayoutScreen.baseY = (Layout.height - LayoutScreen.footerHeight) / 2;
                    }
                } else if (slotType == 12) {
                    if (flag1) {
                        GameScreen2.menuFocus = 0;
                        buildSelectables(0);
                        if (selectableCount > 0) {
                            GameScreen2.inLeftPanel = true;
                            LayoutScreen.layoutList(Layout.height - 36 - Layout.getSpriteHeight(310));
                            GameScreen2.carryingItem = false;
                        } else {
                            LayoutScreen.detailScrollY = 1;
                        }
                    }
                } else if (slotType == 8) {
                    if (UnitAi.countSlotsOfType(2) > 0) {
                        if (flag1) {
                            GameScreen2.showPreview = true;
                            GameScreen2.inSelectPanel = true;
                            GameScreen2.controlMode = 1;
                            buildList(4, -1);
                            LayoutScreen.offsetY = 0;
                            GameScreen2.carryingItem = false;
                            GameScreen2.lastDir = 0;
                        }
                    } else {
                        LayoutScreen.detailScrollY = 1;
                    }
                } else if (flag1) {
                    UnitMover.advanceUnit(0, GameScreen2.hitSlot, 19998);
                    GameScreen2.carryingItem = false;
                }
                break;
            case 1:
            case 7:
                if (UnitAi.countSlotsOfType(4) > 0) {
                    if (slotType != 9 && slotType != 10 && slotType != 12) {
                        LayoutScreen.detailScrollY = 1;
                    } else {
                        if (flag1) {
                            boolean empty = false;
                            if (slotType == 12) {
                                buildSelectables(1);
                                if (selectableCount == 0) {
                                    empty = true;
                                }
                            }

                            if (empty) {
                                LayoutScreen.detailScrollY = 1;
                                break;
                            }

                            GameScreen2.showPreview = true;
                            GameScreen2.inSelectPanel = true;
                            GameScreen2.controlMode = 0;
                            buildList(2, -1);
                            LayoutScreen.offsetY = 0;
                            GameScreen2.carryingItem = false;
                        }
                    }
                } else {
                    LayoutScreen.detailScrollY = 1;
                }
                break;
            case 2:
                if (cid == 0) {
                    if (flag1) {
                        TileMap.prepareRelocate(GameScreen2.hitKind);
                        GameScreen2.carryingItem = false;
                    }
                } else {
                    LayoutScreen.detailScrollY = 1;
                }
                break;
            case 3:
                if (cid == 0 && itemFlagged[hitKind]) {
                    if (flag1) {
                        GameScreen2.zoneUnlockCost = GameData.buildings[GameScreen2.hitKind][7];
                        boat = UnitRegistry.lookupSlot(UnitRegistry.unitStats[6][GameScreen2.hitSlot]);
                        int dmg = 0;
                        short multi = -1;
                        if (boat >= 0) {
                            dmg = 127 - UnitRegistry.getHitPoints(GameScreen2.hitSlot);
                            boat = UnitRegistry.lookupSlot(UnitRegistry.unitStats[6][GameScreen2.hitSlot]);
                            if (boat >= 0) {
                                multi = GameData.weaponTable[boat][1];
                            } else {
                                multi = -1;
                            }

                            GameScreen2.zoneUnlockCost -= dmg * multi;
                            if (GameScreen2.zoneUnlockCost < 0) {
                                GameScreen2.zoneUnlockCost = 0;
                            }
                        }

                        GameScreen2.zoneUnlockCost = GameScreen2.zoneUnlockCost * GameData.levelConfig[GameScreen2.levelIndex][6] / 100;
                        GameScreen2.carryingItem = false;
                        TileMap.drawPanel(5);
                    }
                } else {
                    LayoutScreen.detailScrollY = 1;
                }
                break;
            case 4:
                LayoutScreen.detailScrollY = 1;
                break;
            case 5:
                if (flag1) {
                    GameScreen2.carryingItem = false;
                    TileMap.drawPanel(12);
                }
                break;
            case 8:
                if (flag1) {
                    UnitMover.tryMoveTo(0, UnitMover.units[GameScreen2.selectedIndex][1], UnitMover.units[GameScreen2.selectedIndex][2], false);
                    GameScreen2.lastState = 15;
                    GameScreen2.scratchD = GameScreen2.selectedIndex;
                    GameScreen2.carryingItem = false;
                }
                break;
            default:
                break;
        }

        return true;
    }

    public static boolean moveCursorRight() {
        boolean b = false;
        for(int i = 0; GameScreen2.cursorColumn + i < 4; ++i) {
            if (GameScreen2.spawnTable[0][GameScreen2.cursorColumn + i + 1] > 1) {
                b = true;
                GameScreen2.cursorColumn += i + 1;
                i = 4;
            }
        }

        return b;
    }

    public static boolean moveCursorLeft() {
        boolean b = false;
        for(int i = 0; GameScreen2.cursorColumn - i > 0; ++i) {
            if (GameScreen2.spawnTable[0][GameScreen2.cursorColumn - i - 1] > 1) {
                b = true;
                GameScreen2.cursorColumn -= i + 1;
                i = 5;
            }
        }

        return b;
    }

    public static void confirmSelection() {
        if (GameScreen2.menuFocus == 1 || GameScreen2.menuFocus == 0) {
            if (isSelectable(selectableIndices[selectedPos + selectedIndex])) {
                if (!isDisabled(selectableIndices[selectedPos + selectedIndex])) {
                    int tslot = 0;
                    if (GameScreen2.menuFocus == 0) {
                        GameScreen2.lastCell = GameScreen2.listSelection = selectableIndices[selectedPos + selectedIndex];
                        UnitMover.advanceUnit(0, GameScreen2.hitSlot, 19998);
                    }

                    if (GameScreen2.menuFocus == 1) {
                        tslot = findSlot(targetIndex);
                        UnitAi.dispatchSummon(tslot, selectableIndices[selectedPos + selectedIndex]);
                    }

                    GameScreen2.inLeftPanel = false;
                    EntryCache.queueSlot(12);
                } else {
                    TileMap.drawPanel(26);
                }
            } else {
                TileMap.drawPanel(27);
            }

        }
    }
}
