public final class TileMap {

    // Tile layers: 0 terrain, 1 and 2 edge pieces along the two axes, 3 building slot,
    // 4 flag bits (0-1 facing, 2 fixed, 3 blocked, 4-5 status, 6 placeable),
    // 5 marker value, 6 level (bits 0-4) and group (bits 5-6), 7 blocking counter, 8 marker flags
    private static byte[][][] tiles = null;
    // Zone records: 0 zone number, 1 start col, 2 start row, 3 end col, 4 end row,
    // 5 extra value, 6 1 for floor zones, 7 floor style
    public static byte[][] zones = null;
    private static byte[][] links = null;
    // Door cells of each link, stored as (col, row) pairs
    public static byte[][] linkDoors = null;
    private static byte[] zoneBlocked = null;    // visited marks per zone during route search
    public static byte[] zoneFlags = null; // bit 0 and bit 1 per-zone state
    public static int mapCols = 0;
    public static int mapRows = 0;
    public static int zoneCount = 0;
    private static int linkCount = 0;
    private static int bestCost;
    public static int nearestTarget;
    public static int placementCount = 0;
    // First and last tile of the currently selected building.
    public static int selCol = -1;
    public static int selRow = -1;
    public static int targetCol = -1;
    public static int targetRow = -1;
    public static int markCol;
    public static int markRow;
    public static int[] queueX;
    public static int[] queueY;
    public static int queueSize;
    public static boolean mapLoaded;
    public static int scrollBase;
    private static byte[][][] savedState = null;
    public static int[] offsetX;
    public static int[] offsetY;
    private static int offsetCount;
    private static int styleIndex = 0;
    public static int[] headerIcons;
    public static int[] textIcons;
    public static int[] barPalette;
    public static int[] menuIcons;
    public static int[] spareBuffer;
    private static int[][] styleTable;
    public static int[] iconBounds;
    private static int[][] buttonStyles;
    private static int maxCellCost;
    // Slot index -> building type
    public static byte[] tileZone;


    static {
        short[] array = { 0, 0 };
    }

    public static void initZoneFlags() {
        TileMap.zoneFlags = new byte[14];
    }

    public static void loadMap(int mapCols, int mapRows, int levelSeed, boolean mirror) {
        TileMap.mapCols = mapCols;
        TileMap.mapRows = mapRows;
        TileMap.tiles = new byte[TileMap.mapCols + 1][TileMap.mapRows + 1][9];
        TileMap.zones = new byte[14][9];
        TileMap.zoneBlocked = new byte[14];
        TileMap.links = new byte[42][5];
        TileMap.linkDoors = new byte[42][];
        TileMap.savedState = new byte[TileMap.mapCols][TileMap.mapRows][5];
        TileMap.tileZone = new byte[127];
        TileMap.offsetX = new int[32];
        TileMap.offsetY = new int[32];
        TileMap.queueX = new int[10];
        TileMap.queueY = new int[10];
        TileMap.queueSize = 0;
        TileMap.linkCount = 0;
        TileMap.zoneCount = 0;
        int i = 1;
        for (int j = 0; j < GameData.buildings.length; ++j) {
            if (j == GameData.buildings.length - 1) {
                TileMap.maxCellCost = i;
            }
            if (GameData.buildings[j].length > 0) {
                for (int k = GameData.buildings[j][0] * GameData.buildings[j][1], l = 0; l < k; ++l) {
                    TileMap.tileZone[i] = (byte)j;
                    ++i;
                }
            }
        }
        for (int j = 0; j < mapCols; ++j) {
            for (int k = 0; k < mapRows; ++k) {
                setTileMarker(j, k, -1, false, false);
            }
        }
        GameState.minX = GameState.centerX + Renderer.tileWidth / 2 - TileMap.mapRows * (Renderer.tileWidth / 2);
        GameState.maxX = -(GameState.centerX + Renderer.tileWidth / 2) + TileMap.mapCols * (Renderer.tileWidth / 2);
        GameState.minY = GameState.centerY + Renderer.tileHeight / 2 - 120;
        GameState.maxY = -(GameState.centerY + Renderer.tileHeight) + TileMap.mapCols * (Renderer.tileHeight / 2) + TileMap.mapRows * (Renderer.tileHeight / 2);
        GameState.minX -= Screen.width / 2;
        GameState.maxX = GameState.maxX + Screen.width / 2 + Renderer.tileWidth / 2;
        GameState.minY -= Screen.height / 2 - 120;
        GameState.maxY = GameState.maxY + Screen.height / 2 + Renderer.tileHeight / 2;
        if (GameState.minX > GameState.maxX) {
            GameState.lockX = true;
        }
        else {
            GameState.lockX = false;
        }
        if (GameState.minY > GameState.maxY) {
            GameState.lockY = true;
        }
        else {
            GameState.lockY = false;
        }
        LevelBuilder.build(levelSeed, mirror);
        for (int j = 0; j < TileMap.mapCols; ++j) {
            for (int k = 0; k < TileMap.mapRows; ++k) {
                if (TileMap.tiles[j][k][0] == 91) {
                    if (k < TileMap.mapRows - 1 && j < TileMap.mapCols - 1 && TileMap.tiles[j][k + 1][0] == 91 && TileMap.tiles[j + 1][k][0] == 91 && TileMap.tiles[j + 1][k + 1][0] == 90) {
                        TileMap.tiles[j][k][0] = 104;
                    }
                    if (k > 0 && j > 0 && TileMap.tiles[j][k - 1][0] == 91 && TileMap.tiles[j - 1][k][0] == 91 && TileMap.tiles[j - 1][k - 1][0] == 90) {
                        TileMap.tiles[j][k][0] = 106;
                    }
                    if (k < TileMap.mapRows - 1 && j > 0 && TileMap.tiles[j][k + 1][0] == 91 && TileMap.tiles[j - 1][k][0] == 91 && TileMap.tiles[j - 1][k + 1][0] == 90) {
                        TileMap.tiles[j][k][0] = 105;
                    }
                    if (k > 0 && j < TileMap.mapCols - 1 && TileMap.tiles[j][k - 1][0] == 91 && TileMap.tiles[j + 1][k][0] == 91 && TileMap.tiles[j + 1][k - 1][0] == 90) {
                        TileMap.tiles[j][k][0] = 103;
                    }
                }
            }
        }
        for (int j = 0; j < TileMap.mapCols; ++j) {
            for (int k = 0; k < TileMap.mapRows; ++k) {
                if (TileMap.tiles[j][k][0] == 91) {
                    boolean b = false;
                    if (j > 0 && k < TileMap.mapRows - 1 && TileMap.tiles[j - 1][k][0] == 90 && TileMap.tiles[j][k + 1][0] == 90) {
                        TileMap.tiles[j][k][0] = 99;
                        b = true;
                    }
                    if (j < TileMap.mapCols - 1 && k < TileMap.mapRows - 1 && TileMap.tiles[j + 1][k][0] == 90 && TileMap.tiles[j][k + 1][0] == 90) {
                        TileMap.tiles[j][k][0] = 102;
                        b = true;
                    }
                    if (j < TileMap.mapCols - 1 && k > 0 && TileMap.tiles[j + 1][k][0] == 90 && TileMap.tiles[j][k - 1][0] == 90) {
                        TileMap.tiles[j][k][0] = 101;
                        b = true;
                    }
                    if (j > 0 && k > 0 && TileMap.tiles[j - 1][k][0] == 90 && TileMap.tiles[j][k - 1][0] == 90) {
                        TileMap.tiles[j][k][0] = 100;
                        b = true;
                    }
                    if (!b) {
                        if (k < TileMap.mapRows - 1 && TileMap.tiles[j][k + 1][0] == 90) {
                            TileMap.tiles[j][k][0] = 98;
                        }
                        if (k > 0 && TileMap.tiles[j][k - 1][0] == 90) {
                            TileMap.tiles[j][k][0] = 96;
                        }
                        if (j < TileMap.mapCols - 1 && TileMap.tiles[j + 1][k][0] == 90) {
                            TileMap.tiles[j][k][0] = 97;
                        }
                        if (j > 0 && TileMap.tiles[j - 1][k][0] == 90) {
                            TileMap.tiles[j][k][0] = 95;
                        }
                    }
                }
            }
        }
        for (int j = 0; j < TileMap.mapCols; ++j) {
            for (int k = 0; k < TileMap.mapRows; ++k) {
                if (TileMap.tiles[j][k][0] == 91) {
                    if (k > 0 && TileMap.tiles[j][k - 1][0] < 90) {
                        TileMap.tiles[j][k][0] = 113;
                    }
                    if (k < TileMap.mapRows - 1 && TileMap.tiles[j][k + 1][0] < 90) {
                        TileMap.tiles[j][k][0] = 111;
                    }
                    if (j > 0 && TileMap.tiles[j - 1][k][0] < 90) {
                        TileMap.tiles[j][k][0] = 112;
                    }
                    if (j < TileMap.mapCols - 1 && TileMap.tiles[j + 1][k][0] < 90) {
                        TileMap.tiles[j][k][0] = 110;
                    }
                }
                if (TileMap.tiles[j][k][0] == 91) {
                    if (k > 0 && j > 0 && TileMap.tiles[j - 1][k - 1][0] < 90) {
                        TileMap.tiles[j][k][0] = 117;
                    }
                    if (k < TileMap.mapRows - 1 && j > 0 && TileMap.tiles[j - 1][k + 1][0] < 90) {
                        TileMap.tiles[j][k][0] = 116;
                    }
                    if (k > 0 && j < TileMap.mapCols - 1 && TileMap.tiles[j + 1][k - 1][0] < 90) {
                        TileMap.tiles[j][k][0] = 114;
                    }
                    if (k < TileMap.mapRows - 1 && j < TileMap.mapCols - 1 && TileMap.tiles[j + 1][k + 1][0] < 90) {
                        TileMap.tiles[j][k][0] = 115;
                    }
                }
                if (TileMap.tiles[j][k][0] >= 110 && TileMap.tiles[j][k][0] < 114) {
                    if (k > 0 && j > 0 && TileMap.tiles[j - 1][k][0] < 90 && TileMap.tiles[j][k - 1][0] < 90) {
                        TileMap.tiles[j][k][0] = 119;
                    }
                    if (k < TileMap.mapRows - 1 && j > 0 && TileMap.tiles[j - 1][k][0] < 90 && TileMap.tiles[j][k + 1][0] < 90) {
                        TileMap.tiles[j][k][0] = 118;
                    }
                    if (k > 0 && j < TileMap.mapCols - 1 && TileMap.tiles[j + 1][k][0] < 90 && TileMap.tiles[j][k - 1][0] < 90) {
                        TileMap.tiles[j][k][0] = 120;
                    }
                    if (k < TileMap.mapRows - 1 && j < TileMap.mapCols - 1 && TileMap.tiles[j + 1][k][0] < 90 && TileMap.tiles[j][k + 1][0] < 90) {
                        TileMap.tiles[j][k][0] = 121;
                    }
                }
            }
        }
    }

    private static void saveState() {
        for (int i = 0; i < TileMap.mapCols; ++i) {
            for (int j = 0; j < TileMap.mapRows; ++j) {
                TileMap.savedState[i][j][0] = TileMap.tiles[i][j][3];
                TileMap.savedState[i][j][1] = TileMap.tiles[i][j][4];
                TileMap.savedState[i][j][2] = TileMap.tiles[i][j][5];
                TileMap.savedState[i][j][3] = TileMap.tiles[i][j][6];
                TileMap.savedState[i][j][4] = TileMap.tiles[i][j][7];
            }
        }
    }

    public static void restoreState() {
        for (int i = 0; i < TileMap.mapCols; ++i) {
            for (int j = 0; j < TileMap.mapRows; ++j) {
                TileMap.tiles[i][j][3] = TileMap.savedState[i][j][0];
                TileMap.tiles[i][j][4] = TileMap.savedState[i][j][1];
                TileMap.tiles[i][j][5] = TileMap.savedState[i][j][2];
                TileMap.tiles[i][j][6] = TileMap.savedState[i][j][3];
                TileMap.tiles[i][j][7] = TileMap.savedState[i][j][4];
            }
        }
    }

    public static void cancelDrag() {
        TileMap.restoreState();
        TileMap.clearMarks();
        GameState.dragMode = false;
    }

    public static void clearAttackState() {
        TileMap.restoreState();
        TileMap.clearMarks();
        GameState.placeMode = false;
    }

    public static void closeSlotMenu() {
        GameState.slotMenuOpen = false;
    }

    public static void clearPendingFlag() {
        GameState.carryingItem = false;
    }

    public static void clearSelectFlag() {
        GameState.inLeftPanel = false;
    }

    public static void resetHud() {
        GameState.inCraftMenu = false;
        GameState.loadFromSave = false;
        GameState.leaderStat = Crew.units[0][22];
        if (GameState.level) {
            drawPanel(1);
        }
    }

    public static void syncViewState() {
        GameState.showPreview = false;
        GameState.inSelectPanel = false;
        GameState.targetSelected = false;
        GameState.targetX = GameState.scratchB;
        GameState.targetY = GameState.scratchC;
        GameState.cursorX = GameState.pendingSpawns;
        GameState.cursorY = GameState.spareCounterR;
    }

    public static void prepareBuild(final int value) {
        GameState.cycleIndex = 0;
        GameState.cycleCount = GameData.buildings[value][3];
        GameState.hudOffsetA = 127;
        GameState.useAltScreen = false;
        if (GameData.buildings[value][17] == 13) {
            GameState.useAltScreen = true;
        }
        markPlacements(value, GameState.useAltScreen);
        TileMap.saveState();
        GameState.dragMode = true;
        GameState.selectedItem = value;
    }

    public static void prepareRelocate(final int value) {
        GameState.cycleIndex = TileMap.getTileStatus(TileMap.selCol, TileMap.selRow);
        final int col = TileMap.selCol;
        final int row = TileMap.selRow;
        int match = -1;
        final byte[] spanStart = findSpanStart(col, row);
        for (int i = 0; i < 100; ++i) {
            if (BuildingList.unitStats[0][i] > 0 && BuildingList.unitStats[1][i] == spanStart[0] && BuildingList.unitStats[2][i] == spanStart[1]) {
                match = i;
            }
        }
        GameState.hudOffsetA = BuildingList.unitStats[7][match];
        GameState.useAltScreen = false;
        if (GameData.buildings[value][17] == 13) {
            GameState.useAltScreen = true;
        }
        GameState.dragTileX = TileMap.selCol;
        GameState.dragTileY = TileMap.selRow;
        GameState.dragTurn = GameState.cycleIndex;
        removeBuilding(TileMap.selCol, TileMap.selRow, GameState.hitKind);
        BuildingList.removeUnitsInView();
        GameState.cycleCount = GameData.buildings[value][3];
        markPlacements(value, GameState.useAltScreen);
        TileMap.saveState();
        GameState.placeMode = true;
        GameState.selectedItem = value;
    }

    public static void applyPending() {
        TileMap.restoreState();
        TileMap.clearMarks();
        markPlacements(GameState.selectedItem, GameState.useAltScreen);
        TileMap.saveState();
    }

    public static byte getTerrain(final int n, final int n2) {
        return TileMap.tiles[n][n2][0];
    }

    public static byte getTileSubtype(final int n, final int n2) {
        return TileMap.tiles[n][n2][1];
    }

    public static byte getTileVariant(final int n, final int n2) {
        return TileMap.tiles[n][n2][2];
    }

    public static void updateCursorTarget() {
        boolean b = false;
        byte slot;
        if ((slot = findTileAt(GameState.tileCol, GameState.tileRow, true)) > 0 && GameData.buildings[TileMap.tileZone[slot]][17] < 15) {
            b = true;
        }
        if (b) {
            TileMap.findRoadEnds(GameState.tileCol, GameState.tileRow);
        }
        else {
            TileMap.selCol = -1;
            TileMap.selRow = -1;
            TileMap.targetCol = -1;
            TileMap.targetRow = -1;
        }
    }

    public static byte findTileAt(int col, int row, final boolean b) {
        if (b) {
            // Probe upwards from the cursor for a building tall enough to cover it
            for (int i = 0; i < 25; ++i) {
                final int packed;
                final int n = (packed = unpackTilePosition(GameState.cursorX, GameState.cursorY + (i << 1) * 6 / 2)) % 128;
                final int n2;
                if ((n2 = packed / 128) < TileMap.mapRows && n2 >= 0 && n < TileMap.mapCols && n >= 0 && TileMap.tiles[n][n2][3] > 0) {
                    final byte b2 = TileMap.tileZone[TileMap.tiles[n][n2][3]];
                    if (b2 > 0 && GameData.buildings[b2][24] >= (i << 1) * 6 / 2) {
                        col = (GameState.tileCol = n);
                        row = (GameState.tileRow = n2);
                        GameState.tileType = TileMap.getZoneAt(GameState.tileCol, GameState.tileRow);
                        i = 99;
                    }
                }
            }
        }
        if (col >= 0 && col < TileMap.mapCols && row >= 0 && row < TileMap.mapRows) {
            return TileMap.tiles[col][row][3];
        }
        return 0;
    }

    public static byte getTileLevel(final int n, final int n2) {
        return (byte)(TileMap.tiles[n][n2][6] & 0x1F);
    }

    public static byte getTileGroup(final int n, final int n2) {
        return (byte)((TileMap.tiles[n][n2][6] & 0x60) / 32);
    }

    public static byte getTileStatus(final int n, final int n2) {
        return (byte)((TileMap.tiles[n][n2][4] & 0x30) / 16);
    }

    public static byte getTileFacing(final int n, final int n2) {
        return (byte)(TileMap.tiles[n][n2][4] & 0x3);
    }

    private static void setTileStatus(final int n, final int n2, final int n3) {
        TileMap.tiles[n][n2][4] = (byte)((TileMap.tiles[n][n2][4] & 0x4F) + (n3 << 4));
    }

    public static void setTileMarker(final int n, final int n2, final int n3, final boolean b, final boolean b2) {
        TileMap.tiles[n][n2][5] = (byte)n3;
        if (b) {
            final byte[] array = TileMap.tiles[n][n2];
            final int n4 = 8;
            array[n4] |= 0x1;
        }
        else {
            final byte[] array2 = TileMap.tiles[n][n2];
            final int n5 = 8;
            array2[n5] &= 0x7E;
        }
        if (b2) {
            final byte[] array3 = TileMap.tiles[n][n2];
            final int n6 = 8;
            array3[n6] |= 0x2;
        }
        else {
            final byte[] array4 = TileMap.tiles[n][n2];
            final int n7 = 8;
            array4[n7] &= 0x7D;
        }
    }

    public static boolean isFixed(final int n, final int n2) {
        return (TileMap.tiles[n][n2][4] & 0x4) == 0x4;
    }

    public static boolean isOccupied(final int n, final int n2) {
        return (TileMap.tiles[n][n2][4] & 0x40) == 0x40;
    }

    public static boolean isMarked(final int n, final int n2) {
        return (TileMap.tiles[n][n2][8] & 0x40) == 0x40;
    }

    public static boolean isWalkable(final int n, final int n2) {
        return (TileMap.tiles[n][n2][4] & 0x8) == 0x0;
    }

    private static void setTileLevel(final int n, final int n2, final int n3) {
        final byte[] array = TileMap.tiles[n][n2];
        final int n4 = 6;
        array[n4] &= 0x60;
        final byte[] array2 = TileMap.tiles[n][n2];
        final int n5 = 6;
        array2[n5] |= (byte)n3;
    }

    private static void setTileGroup(final int n, final int n2, final int n3) {
        final byte[] array = TileMap.tiles[n][n2];
        final int n4 = 6;
        array[n4] &= 0x1F;
        final byte[] array2 = TileMap.tiles[n][n2];
        final int n5 = 6;
        array2[n5] |= (byte)(n3 << 5);
    }

    public static void markOccupied(final int n, final int n2) {
        final byte[] array = TileMap.tiles[n][n2];
        final int n3 = 4;
        array[n3] |= 0x40;
    }

    private static void clearTileFlags(final int n, final int n2) {
        final byte[] array = TileMap.tiles[n][n2];
        final int n3 = 4;
        array[n3] &= 0x77;
    }

    private static void setTileFixed(final int n, final int n2) {
        final byte[] array = TileMap.tiles[n][n2];
        final int n3 = 4;
        array[n3] |= 4;
    }

    private static void setZoneFlag(final int n, final int n2) {
        final byte[] zoneFlags = TileMap.zoneFlags;
        final int n3 = n;
        zoneFlags[n3] |= (byte)n2;
    }

    public static boolean hasZoneFlag(final int n, final int n2) {
        boolean b = false;
        if (n >= 0 && (TileMap.zoneFlags[n] & n2) == n2) {
            b = true;
        }
        return b;
    }

    public static void clearZone(final int n) {
        for (int i = TileMap.zones[n][1]; i < TileMap.zones[n][3]; ++i) {
            for (int j = TileMap.zones[n][2]; j < TileMap.zones[n][4]; ++j) {
                clearTileFlags(i, j);
            }
        }
        setZoneFlag(n, 2);
    }

    public static int countCompletedZones() {
        int n = 0;
        for (int i = 0; i < 14; ++i) {
            if (hasZoneFlag(i, 2) && hasZoneFlag(i, 1)) {
                ++n;
            }
        }
        return n;
    }

    private static boolean clearOccupied(final int n, final int n2) {
        boolean b = false;
        if (n >= 0 && n2 >= 0 && n < TileMap.mapCols && n2 < TileMap.mapRows && isOccupied(n, n2)) {
            final byte[] array = TileMap.tiles[n][n2];
            final int n3 = 4;
            array[n3] &= 0x3F;
            b = true;
        }
        return b;
    }

    public static void clearMarks() {
        for (int i = 0; i < TileMap.mapCols; ++i) {
            for (int j = 0; j < TileMap.mapRows; ++j) {
                clearOccupied(i, j);
                if (i >= 0 && j >= 0 && i < TileMap.mapCols && j < TileMap.mapRows && isMarked(i, j)) {
                    final byte[] array = TileMap.tiles[i][j];
                    final int n3 = 8;
                    array[n3] &= 0x3F;
                }
            }
        }
    }

    public static int manhattanDistance(final int n, final int n2, final int n3, final int n4) {
        return Math.abs(n - n3) + Math.abs(n2 - n4);
    }

    private static byte[] findSpanStart(int col, int row) {
        final byte[] array = new byte[2];
        boolean done = false;
        while (col > 0 && row >= 0 && row < TileMap.mapRows && !done) {
            if (findTileAt(col - 1, row, false) > 0 && findTileAt(col - 1, row, false) < TileMap.maxCellCost && getTileVariant(col, row) == 0) {
                --col;
            }
            else {
                done = true;
            }
        }
        done = false;
        while (row > 0 && col >= 0 && col < TileMap.mapCols && !done) {
            if (findTileAt(col, row - 1, false) > 0 && findTileAt(col, row - 1, false) < TileMap.maxCellCost && getTileSubtype(col, row) == 0) {
                --row;
            }
            else {
                done = true;
            }
        }
        array[0] = (byte)col;
        array[1] = (byte)row;
        return array;
    }

    public static void findRoadEnds(int col, int row) {
        final byte[] start = findSpanStart(col, row);
        final byte[] array = new byte[2];
        boolean done = false;
        while (col < TileMap.mapCols - 1 && row >= 0 && row < TileMap.mapRows && !done) {
            if (findTileAt(col + 1, row, false) > 0 && findTileAt(col + 1, row, false) < TileMap.maxCellCost && getTileVariant(col + 1, row) == 0) {
                ++col;
            }
            else {
                done = true;
            }
        }
        done = false;
        while (row < TileMap.mapRows - 1 && row >= 0 && col < TileMap.mapCols && !done) {
            if (findTileAt(col, row + 1, false) > 0 && findTileAt(col, row + 1, false) < TileMap.maxCellCost && getTileSubtype(col, row + 1) == 0) {
                ++row;
            }
            else {
                done = true;
            }
        }
        array[0] = (byte)col;
        array[1] = (byte)row;
        final byte[] end = array;
        TileMap.selCol = start[0];
        TileMap.selRow = start[1];
        TileMap.targetCol = end[0];
        TileMap.targetRow = end[1];
    }

    // Records a link between two zones and puts a door where their areas touch.
    public static void linkZones(final int fromZone, final int toZone, int style) {
        int fromIdx = 0;
        int toIdx = 0;
        final byte[][] overlap = new byte[TileMap.mapCols + 1][TileMap.mapRows + 1];
        int firstCol = -1;
        int firstRow = -1;
        int lastCol = -1;
        int lastRow = -1;
        int farSlot = 0;
        int nearSlot = 0;
        boolean crossesArea = false;
        if (style > 2) {
            style = style % 2 + 1;
        }
        TileMap.links[TileMap.linkCount][0] = (byte)fromZone;
        TileMap.links[TileMap.linkCount][1] = (byte)toZone;
        TileMap.links[TileMap.linkCount][2] = 0;
        for (int i = 0; i < TileMap.zoneCount; ++i) {
            if (TileMap.zones[i][0] == fromZone) {
                fromIdx = i;
            }
        }
        for (int col = TileMap.zones[fromIdx][1]; col <= TileMap.zones[fromIdx][3]; ++col) {
            for (int row = TileMap.zones[fromIdx][2]; row <= TileMap.zones[fromIdx][4]; ++row) {
                if (col <= TileMap.mapCols && row <= TileMap.mapRows) {
                    overlap[col][row] = 1;
                }
            }
        }
        for (int i = 0; i < TileMap.zoneCount; ++i) {
            if (TileMap.zones[i][0] == toZone) {
                toIdx = i;
                if (hasZoneFlag(fromIdx, 1) && !hasZoneFlag(toIdx, 1) || hasZoneFlag(toIdx, 1) && !hasZoneFlag(fromIdx, 1)) {
                    crossesArea = true;
                }
            }
        }
        for (int col = TileMap.zones[toIdx][1]; col <= TileMap.zones[toIdx][3]; ++col) {
            for (int row = TileMap.zones[toIdx][2]; row <= TileMap.zones[toIdx][4]; ++row) {
                if (col <= TileMap.mapCols && row <= TileMap.mapRows && overlap[col][row] == 1) {
                    if (firstCol == -1 && firstRow == -1) {
                        firstCol = col;
                        firstRow = row;
                    }
                    else {
                        lastCol = col;
                        lastRow = row;
                        if (firstCol == lastCol) {
                            if (col == TileMap.zones[fromIdx][1]) {
                                farSlot = 2;
                                nearSlot = 0;
                            }
                            else {
                                farSlot = 0;
                                nearSlot = 2;
                            }
                        }
                        if (firstRow == lastRow) {
                            if (row == TileMap.zones[fromIdx][2]) {
                                farSlot = 2;
                                nearSlot = 0;
                            }
                            else {
                                farSlot = 0;
                                nearSlot = 2;
                            }
                        }
                    }
                }
            }
        }
        if (firstCol != -1 && lastCol != -1) {
            if (firstCol == lastCol) {
                TileMap.linkDoors[TileMap.linkCount] = new byte[4];
                final int piece = 6 + style * 10;
                final int mid = (lastRow + firstRow - 1) / 2;
                TileMap.tiles[firstCol][mid - 1][7] = -1;
                TileMap.tiles[firstCol][mid][7] = -1;
                TileMap.tiles[firstCol][mid + 1][7] = -1;
                TileMap.linkDoors[TileMap.linkCount][nearSlot] = (byte)firstCol;
                TileMap.linkDoors[TileMap.linkCount][nearSlot + 1] = (byte)mid;
                TileMap.linkDoors[TileMap.linkCount][farSlot] = (byte)(firstCol - 1);
                TileMap.linkDoors[TileMap.linkCount][farSlot + 1] = (byte)mid;
                if (firstCol > 0) {
                    TileMap.tiles[firstCol - 1][mid - 1][7] = -1;
                    TileMap.tiles[firstCol - 1][mid][7] = -1;
                    TileMap.tiles[firstCol - 1][mid + 1][7] = -1;
                }
                if (piece >= 10) {
                    if (!crossesArea) {
                        TileMap.tiles[firstCol][mid + 1][2] = (byte)piece;
                        TileMap.tiles[firstCol][mid][2] = (byte)(piece + 1);
                        TileMap.tiles[firstCol][mid - 1][2] = (byte)(piece + 2);
                    }
                    else {
                        TileMap.tiles[firstCol][mid + 2][2] = 106;
                        TileMap.tiles[firstCol][mid + 1][2] = 107;
                        TileMap.tiles[firstCol][mid][2] = 108;
                        TileMap.tiles[firstCol][mid - 1][2] = 109;
                        TileMap.tiles[firstCol][mid + 2][7] = -1;
                        TileMap.markCol = firstCol;
                        TileMap.markRow = mid + 1;
                        queueTile(TileMap.markCol, TileMap.markRow - 1);
                        queueTile(TileMap.markCol, TileMap.markRow);
                        queueTile(TileMap.markCol - 1, TileMap.markRow - 1);
                        queueTile(TileMap.markCol - 1, TileMap.markRow);
                        TileMap.linkDoors[TileMap.linkCount][nearSlot + 1] = (byte)(mid + 1);
                        TileMap.linkDoors[TileMap.linkCount][farSlot + 1] = (byte)(mid + 1);
                    }
                }
            }
            else {
                TileMap.linkDoors[TileMap.linkCount] = new byte[4];
                final int piece = 6 + style * 10;
                final int mid = (lastCol + firstCol - 1) / 2;
                TileMap.tiles[mid - 1][firstRow][7] = -1;
                TileMap.tiles[mid][firstRow][7] = -1;
                TileMap.tiles[mid + 1][firstRow][7] = -1;
                TileMap.linkDoors[TileMap.linkCount][nearSlot] = (byte)mid;
                TileMap.linkDoors[TileMap.linkCount][nearSlot + 1] = (byte)firstRow;
                TileMap.linkDoors[TileMap.linkCount][farSlot] = (byte)mid;
                TileMap.linkDoors[TileMap.linkCount][farSlot + 1] = (byte)(firstRow - 1);
                if (firstRow > 0) {
                    TileMap.tiles[mid - 1][firstRow - 1][7] = -1;
                    TileMap.tiles[mid][firstRow - 1][7] = -1;
                    TileMap.tiles[mid + 1][firstRow - 1][7] = -1;
                }
                if (piece >= 10) {
                    if (!crossesArea) {
                        TileMap.tiles[mid + 1][firstRow][1] = (byte)piece;
                        TileMap.tiles[mid][firstRow][1] = (byte)(piece + 1);
                        TileMap.tiles[mid - 1][firstRow][1] = (byte)(piece + 2);
                    }
                    else {
                        TileMap.tiles[mid - 1][firstRow][1] = 109;
                        TileMap.tiles[mid][firstRow][1] = 108;
                        TileMap.tiles[mid + 1][firstRow][1] = 107;
                        TileMap.tiles[mid + 2][firstRow][1] = 106;
                        TileMap.tiles[mid + 2][firstRow][7] = -1;
                        TileMap.markCol = mid + 1;
                        TileMap.markRow = firstRow;
                        queueTile(TileMap.markCol - 1, TileMap.markRow);
                        queueTile(TileMap.markCol, TileMap.markRow);
                        queueTile(TileMap.markCol - 1, TileMap.markRow - 1);
                        queueTile(TileMap.markCol, TileMap.markRow - 1);
                        TileMap.linkDoors[TileMap.linkCount][nearSlot] = (byte)(mid + 1);
                        TileMap.linkDoors[TileMap.linkCount][farSlot] = (byte)(mid + 1);
                    }
                }
            }
        }
        ++TileMap.linkCount;
    }

    // Returns the link index, or for a reversed link the index plus 128 and the door count in the high byte.
    public static short findLink(final int fromZone, final int toZone) {
        short s = -1;
        for (int i = 0; i < TileMap.linkCount; ++i) {
            if (TileMap.links[i][0] == fromZone && TileMap.links[i][1] == toZone) {
                s = (short)i;
            }
            if (TileMap.links[i][1] == fromZone && TileMap.links[i][0] == toZone) {
                s = (short)(i + 128 + (TileMap.linkDoors[i].length / 2 - 1 << 8));
            }
        }
        return s;
    }

    private static void queueTile(final int col, final int row) {
        TileMap.queueX[TileMap.queueSize] = col;
        TileMap.queueY[TileMap.queueSize] = row;
        ++TileMap.queueSize;
    }

    // Finds the first zone to step into on the shortest link path from one zone to another.
    public static void findRoute(final int fromZone, final int toZone, final boolean ignoreLocks) {
        TileMap.bestCost = 9999;
        TileMap.nearestTarget = -1;
        for (int i = 0; i < TileMap.zoneCount; ++i) {
            if (!hasZoneFlag(i, 1) && !ignoreLocks || !hasZoneFlag(i, 2)) {
                TileMap.zoneBlocked[i] = 1;
            }
            else {
                TileMap.zoneBlocked[i] = 0;
            }
        }
        for (int i = 0; i < TileMap.linkCount; ++i) {
            if (TileMap.links[i][0] == fromZone || TileMap.links[i][1] == fromZone) {
                if (TileMap.links[i][0] == fromZone && TileMap.zoneBlocked[TileMap.links[i][1]] == 0) {
                    searchRoute(0, TileMap.links[i][1], TileMap.links[i][0], TileMap.links[i][1], toZone, TileMap.zoneBlocked);
                }
                if (TileMap.links[i][1] == fromZone && TileMap.zoneBlocked[TileMap.links[i][0]] == 0) {
                    searchRoute(0, TileMap.links[i][0], TileMap.links[i][1], TileMap.links[i][0], toZone, TileMap.zoneBlocked);
                }
            }
        }
    }

    private static void searchRoute(final int cost, final int firstStep, final int fromZone, final int zone, final int target, final byte[] visited) {
        visited[fromZone] = 1;
        if (zone == target) {
            if (cost < TileMap.bestCost) {
                TileMap.bestCost = cost;
                TileMap.nearestTarget = firstStep;
            }
        }
        else {
            for (int i = 0; i < TileMap.linkCount; ++i) {
                if (TileMap.links[i][0] == zone || TileMap.links[i][1] == zone) {
                    if (TileMap.links[i][0] == zone && visited[TileMap.links[i][1]] == 0) {
                        searchRoute(cost + 1, firstStep, zone, TileMap.links[i][1], target, visited);
                    }
                    if (TileMap.links[i][1] == zone && visited[TileMap.links[i][0]] == 0) {
                        searchRoute(cost + 1, firstStep, zone, TileMap.links[i][0], target, visited);
                    }
                }
            }
        }
        visited[fromZone] = 0;
    }

    public static byte getZoneAt(final int col, final int row) {
        byte zone = -1;
        for (int i = 0; i < TileMap.zoneCount; ++i) {
            if (col >= TileMap.zones[i][1] && row >= TileMap.zones[i][2] && col < TileMap.zones[i][3] && row < TileMap.zones[i][4]) {
                zone = TileMap.zones[i][0];
                i = TileMap.zoneCount;
            }
        }
        return zone;
    }

    public static void addZone(final int n, final int n2, final int n3, final int n4, final int n5, final int n6, final int n7, final boolean b, final boolean b2, final boolean b3, final boolean b4, final int n8) {
        int n9 = 0;
        int n10 = 0;
        int n11 = 0;
        TileMap.zones[TileMap.zoneCount][0] = (byte)n;
        TileMap.zones[TileMap.zoneCount][1] = (byte)n2;
        TileMap.zones[TileMap.zoneCount][2] = (byte)n3;
        TileMap.zones[TileMap.zoneCount][3] = (byte)(n2 + n4);
        TileMap.zones[TileMap.zoneCount][4] = (byte)(n3 + n5);
        TileMap.zones[TileMap.zoneCount][5] = (byte)n8;
        if (b4) {
            setZoneFlag(TileMap.zoneCount, 1);
        }
        if (b3) {
            setZoneFlag(TileMap.zoneCount, 2);
        }
        ++TileMap.zoneCount;
        int n12;
        if (n7 != 100) {
            n12 = (GameData.levelStyles[GameState.levelIndex][1][n7 - 1] - 1) % 3 + 1;
        }
        else {
            n12 = GameData.levelStyles[GameState.levelIndex][1][GameData.levelStyles[GameState.levelIndex][1].length - 1];
        }
        boolean b5;
        if (n6 < 64) {
            TileMap.zones[TileMap.zoneCount - 1][7] = (byte)((GameData.levelStyles[GameState.levelIndex][0][n6 - 1] - 1) % 5 + 1);
            b5 = false;
        }
        else {
            TileMap.zones[TileMap.zoneCount - 1][7] = 0;
            b5 = true;
        }
        while (n10 < n5) {
            n11 = 0;
            while (n11 < n4) {
                byte b6;
                if (!b5) {
                    b6 = (byte)((byte)(TileMap.zones[TileMap.zoneCount - 1][7] * 10) + Rand.next(1));
                    TileMap.zones[TileMap.zoneCount - 1][6] = 1;
                }
                else {
                    n9 = n6 - 64;
                    b6 = (byte)(92 + Rand.next(3));
                    if (n9 == 1) {
                        if (n11 == n4 - 3 || n11 == n4 - 2 || n11 == n4 - 1 || n11 == 1 || n11 == 0) {
                            b6 = (byte)(91 + Rand.next(1));
                        }
                        if (n11 >= n4 / 4 && n11 < n4 * 3 / 4) {
                            b6 = 90;
                            if (n11 == n4 / 2 - 1 && n10 % 2 == 0) {
                                b6 = 108;
                            }
                        }
                    }
                    if (n9 == 2 && (n10 == 1 || n10 == 2)) {
                        b6 = (byte)(91 + Rand.next(1));
                    }
                    if (n9 == 5 && (n10 == 3 || n10 == 4)) {
                        b6 = (byte)(91 + Rand.next(1));
                    }
                    if (n9 == 3) {
                        b6 = (byte)(92 + Rand.next(3));
                    }
                    if (n9 == 4 && ((n10 == 1 || n10 == 2) && n11 > 2 || n11 == 1 || n11 == 2)) {
                        b6 = (byte)(91 + Rand.next(1));
                    }
                    if (n9 == 6 && ((n11 == 1 || n11 == 2) && n10 > 2 || n10 == 1 || n10 == 2)) {
                        b6 = (byte)(91 + Rand.next(1));
                    }
                    if (n9 == 17) {
                        if (n10 == n5 - 3 || n10 == n5 - 2 || n10 == n5 - 1 || n10 == 1 || n10 == 0) {
                            b6 = (byte)(91 + Rand.next(1));
                        }
                        if (n10 >= n5 / 4 && n10 < n5 * 3 / 4) {
                            b6 = 90;
                            if (n10 == n5 / 2 - 1 && n11 % 2 == 0) {
                                b6 = 107;
                            }
                        }
                    }
                    if (n9 == 18 && (n11 == n4 - 2 || n11 == n4 - 3)) {
                        b6 = (byte)(91 + Rand.next(1));
                    }
                    if (n9 == 33) {
                        if (n11 == n4 - 3 || n11 == n4 - 2 || n11 == n4 - 1 || n11 == 1 || n11 == 0) {
                            b6 = (byte)(91 + Rand.next(1));
                        }
                        if (n10 == n5 - 3 || n10 == n5 - 2 || n10 == n5 - 1 || n10 == 1 || n10 == 0) {
                            b6 = (byte)(91 + Rand.next(1));
                        }
                        if (n11 >= n4 / 4 && n11 < n4 * 3 / 4) {
                            b6 = 90;
                            if (n11 == n4 / 2 - 1 && n10 % 2 == 0) {
                                b6 = 108;
                            }
                        }
                        if (n10 >= n5 / 4 && n10 < n5 * 3 / 4) {
                            b6 = 90;
                            if (n10 == n5 / 2 - 1 && n11 % 2 == 0) {
                                b6 = 107;
                            }
                        }
                    }
                    if (n9 >= 40) {
                        for (int n13 = n4 / 4, n14 = n4 * 3 / 4, n15 = n5 * 3 / 4, n16 = n5 / 4, n17 = 0, n18 = n4, n19 = 0, n20 = n5, n21 = 0; n21 < 1; ++n21) {
                            if (n9 == 40) {
                                n13 = 0;
                                n16 = 0;
                                n18 = n4 / 2 - 1;
                                n20 = n5 / 2 - 1;
                            }
                            if (n9 == 41) {
                                n14 = n4;
                                n16 = 0;
                                n17 = n4 / 2 - 1;
                                n20 = n5 / 2 - 1;
                            }
                            if (n9 == 42) {
                                n13 = 0;
                                n15 = n5;
                                n18 = n4 / 2 - 1;
                                n19 = n5 / 2 - 1;
                            }
                            if (n9 == 43) {
                                n14 = n4;
                                n15 = n5;
                                n17 = n4 / 2 - 1;
                                n19 = n5 / 2 - 1;
                            }
                            if (n11 == n4 - 3 || n11 == n4 - 2 || n11 == n4 - 1 || n11 == 1 || n11 == 0) {
                                b6 = (byte)(91 + Rand.next(1));
                            }
                            if (n10 == n5 - 3 || n10 == n5 - 2 || n10 == n5 - 1 || n10 == 1 || n10 == 0) {
                                b6 = (byte)(91 + Rand.next(1));
                            }
                            if (n11 >= n4 / 4 && n11 < n4 * 3 / 4 && n10 >= n16 && n10 < n15) {
                                b6 = 90;
                                if (n11 == n4 / 2 - 1 && n10 % 2 == 0 && n10 >= n19 && n10 <= n20) {
                                    b6 = 108;
                                }
                            }
                            if (n10 >= n5 / 4 && n10 < n5 * 3 / 4 && n11 >= n13 && n11 < n14) {
                                b6 = 90;
                                if (n10 == n5 / 2 - 1 && n11 % 2 == 0 && n11 >= n17 && n11 <= n18) {
                                    b6 = 107;
                                }
                            }
                        }
                    }
                    TileMap.zones[TileMap.zoneCount - 1][6] = 0;
                }
                TileMap.tiles[n2 + n11][n3 + n10][0] = b6;
                if (b3) {
                    clearTileFlags(n2 + n11, n3 + n10);
                }
                else {
                    final byte[][] array = TileMap.tiles[n2 + n11];
                    final int n22 = n3 + n10;
                    final byte[] array2 = array[n22];
                    final int n23 = 4;
                    array2[n23] |= 8;
                }
                if (n10 == 0 && b) {
                    final byte n24 = (byte)(n12 * 10);
                    byte b7;
                    if (n11 <= 0) {
                        b7 = (byte)(n24 + (5 - n11));
                    }
                    else if (n11 >= n4 - 1) {
                        b7 = (byte)(n24 + (5 - (1 - (n4 - n11) + 1 + 4)));
                    }
                    else {
                        b7 = (byte)(n24 + (Rand.next(4) + 1));
                    }
                    TileMap.tiles[n2 + n11][n3 + n10][1] = b7;
                }
                if (n11 == 0 && b2) {
                    final byte n25 = (byte)(n12 * 10);
                    byte b8;
                    if (n10 <= 0) {
                        b8 = (byte)(n25 + (5 - n10));
                    }
                    else if (n10 >= n5 - 1) {
                        b8 = (byte)(n25 + (5 - (1 - (n5 - n10) + 1 + 4)));
                    }
                    else {
                        b8 = (byte)(n25 + (Rand.next(4) + 1));
                    }
                    TileMap.tiles[n2 + n11][n3 + n10][2] = b8;
                }
                ++n11;
            }
            n11 = 0;
            ++n10;
        }
    }

    private static int buildOffsets(final int n) {
        int n2 = 0;
        if (GameData.buildings[n][19] != 0 || GameData.buildings[n][20] != 0) {
            int n3 = GameData.buildings[n][19];
            int n4 = GameData.buildings[n][20];
            for (int i = 0; i < GameData.buildings[n][23]; ++i) {
                TileMap.offsetX[n2] = n3;
                TileMap.offsetY[n2] = n4;
                if (GameData.buildings[n][0] > GameData.buildings[n][1]) {
                    ++n3;
                }
                else {
                    ++n4;
                }
                ++n2;
            }
        }
        if (GameData.buildings[n][21] != 0 || GameData.buildings[n][22] != 0) {
            TileMap.offsetX[n2] = GameData.buildings[n][21];
            TileMap.offsetY[n2] = GameData.buildings[n][22];
            ++n2;
        }
        if (GameState.cycleIndex % 2 == 1) {
            for (int j = 0; j < n2; ++j) {
                final int n5 = TileMap.offsetX[j];
                TileMap.offsetX[j] = TileMap.offsetY[j];
                TileMap.offsetY[j] = n5;
            }
        }
        return n2;
    }

    // Marks every position where building n fits and counts them.
    public static void markPlacements(final int n, final boolean b) {
        TileMap.placementCount = 0;
        TileMap.offsetCount = 0;
        final int buildOffsets = buildOffsets(n);
        int width;
        int height;
        if (GameState.cycleIndex % 2 == 0) {
            width = GameData.buildings[n][0];
            height = GameData.buildings[n][1];
        }
        else {
            width = GameData.buildings[n][1];
            height = GameData.buildings[n][0];
        }
        TileMap.offsetCount = buildOffsets;
        GameState.footprintW = width;
        GameState.footprintH = height;
        for (int row = 0; row < height; ++row) {
            for (int col = 0; col < width; ++col) {
                TileMap.offsetX[TileMap.offsetCount] = col;
                TileMap.offsetY[TileMap.offsetCount] = row;
                ++TileMap.offsetCount;
            }
        }
        final int footprintEnd = TileMap.offsetCount;
        for (int row = -1; row < height + 1; ++row) {
            for (int col = -1; col < width + 1; ++col) {
                if (row == -1 || row == height || col == -1 || col == width) {
                    TileMap.offsetX[TileMap.offsetCount] = col;
                    TileMap.offsetY[TileMap.offsetCount] = row;
                    ++TileMap.offsetCount;
                }
            }
        }
        for (int c0 = 0; c0 <= TileMap.mapCols - width; ++c0) {
            for (int r0 = 0; r0 <= TileMap.mapRows - height; ++r0) {
                boolean b2 = true;
                final byte zone = getZoneAt(c0, r0);
                for (int k = 0; k < TileMap.offsetCount; ++k) {
                    final int col = c0 + TileMap.offsetX[k];
                    final int row = r0 + TileMap.offsetY[k];
                    if (col >= 0 && row >= 0 && col < TileMap.mapCols && row < TileMap.mapRows) {
                        if (k < footprintEnd) {
                            if (!isWalkable(col, row) || TileMap.tiles[col][row][3] > 0 || TileMap.tiles[col][row][7] < 0 || (TileMap.tiles[col][row][1] > 0 && row > r0) || (TileMap.tiles[col][row][2] > 0 && col > c0)) {
                                b2 = false;
                            }
                            if (k < buildOffsets && zone != getZoneAt(col, row)) {
                                b2 = false;
                            }
                            if (TileMap.tiles[col][row][0] >= 60) {
                                b2 = false;
                            }
                        }
                        else if (TileMap.tiles[col][row][7] <= -10 && zone == getZoneAt(col, row)) {
                            b2 = false;
                        }
                    }
                    else if (k < footprintEnd) {
                        b2 = false;
                    }
                }
                if (b && b2) {
                    if (GameState.cycleIndex == 0) {
                        for (int k = 0; k < height; ++k) {
                            if (getTileVariant(c0, r0 + k) == 0) {
                                b2 = false;
                            }
                        }
                    }
                    if (GameState.cycleIndex == 1) {
                        for (int k = 0; k < width; ++k) {
                            if (getTileSubtype(c0 + k, r0) == 0) {
                                b2 = false;
                            }
                        }
                    }
                }
                boolean subtypeStart = false;
                boolean subtypeEnd = false;
                boolean variantStart = false;
                boolean variantEnd = false;
                if (b2) {
                    if (getTileVariant(c0, r0) > 0) {
                        variantStart = true;
                    }
                    if (getTileVariant(c0 + width, r0) > 0) {
                        variantEnd = true;
                    }
                    if (getTileSubtype(c0, r0) > 0) {
                        subtypeStart = true;
                    }
                    if (getTileSubtype(c0, r0 + height) > 0) {
                        subtypeEnd = true;
                    }
                    if (variantStart && variantEnd && !subtypeStart && !subtypeEnd) {
                        b2 = false;
                    }
                    if (subtypeStart && subtypeEnd && !variantStart && !variantEnd) {
                        b2 = false;
                    }
                }
                if (b2) {
                    markOccupied(c0, r0);
                    for (int dx = 0; dx < width; ++dx) {
                        for (int dy = 0; dy < height; ++dy) {
                            final int col = c0 + dx;
                            final int row = r0 + dy;
                            if (col >= 0 && row >= 0 && col < TileMap.mapCols && row < TileMap.mapRows) {
                                final byte[] array = TileMap.tiles[col][row];
                                final int n14 = 8;
                                array[n14] |= 64;
                            }
                        }
                    }
                    ++TileMap.placementCount;
                }
            }
        }
        final boolean ignoreUnits = GameData.buildings[n][2] == 0;
        if (!ignoreUnits) {
            for (int i = 0; i < 35; ++i) {
                for (int dx = 0; dx < width; ++dx) {
                    for (int dy = 0; dy < height; ++dy) {
                        if (Crew.units[i][0] != 0 && clearOccupied(Crew.units[i][1] - dx, Crew.units[i][2] - dy)) {
                            --TileMap.placementCount;
                        }
                    }
                }
            }
        }
    }

    public static boolean placeFootprint(final int n, final int n2, final int n3, final boolean b, final boolean overlayCount) {
        boolean b2 = false;
        final int buildOffsets = buildOffsets(n3);
        if (overlayCount) {
            Renderer.overlayCount = buildOffsets;
        }
        else {
            Renderer.overlayCount = 0;
        }
        int n4;
        int n5;
        if (GameState.cycleIndex % 2 == 0) {
            n4 = GameData.buildings[n3][0];
            n5 = GameData.buildings[n3][1];
        }
        else {
            n4 = GameData.buildings[n3][1];
            n5 = GameData.buildings[n3][0];
        }
        final int n6 = Shop.slotOffsets[n3];
        boolean b3;
        if (GameData.buildings[n3][2] == 1) {
            b3 = true;
        }
        else {
            b3 = false;
        }
        byte b4 = (byte)n6;
        if (n >= 0 && n2 >= 0 && n2 <= TileMap.mapRows - n5 && n <= TileMap.mapCols - n4 && (isOccupied(n, n2) || b)) {
            b2 = true;
            for (int i = n2 - 1; i < n2 + n5 + 1; ++i) {
                for (int j = n - 1; j < n + n4 + 1; ++j) {
                    if (j >= n && j < n + n4 && i >= n2 && i < n2 + n5) {
                        TileMap.tiles[j][i][3] = b4;
                        ++b4;
                        setTileMarker(j, i, -1, false, false);
                        if (b3) {
                            final byte[] array = TileMap.tiles[j][i];
                            final int n7 = 4;
                            array[n7] &= 0x7B;
                        }
                        else {
                            setTileFixed(j, i);
                        }
                        setTileStatus(j, i, GameState.cycleIndex);
                    }
                    else if (!b && j >= 0 && i >= 0 && j < TileMap.mapCols && i < TileMap.mapRows) {
                        int n8 = 1;
                        for (int k = 0; k < buildOffsets; ++k) {
                            if (j == TileMap.offsetX[k] + n && i == TileMap.offsetY[k] + n2) {
                                n8 = 10;
                            }
                        }
                        if (j < n && i >= n2 && i < n2 + n5 && TileMap.tiles[j + 1][i][2] == 0 && TileMap.tiles[j][i][7] <= 0) {
                            final byte[] array2 = TileMap.tiles[j][i];
                            final int n9 = 7;
                            array2[n9] -= (byte)n8;
                        }
                        if (j < n && i < n2 && TileMap.tiles[j + 1][i][2] == 0 && TileMap.tiles[j][i + 1][1] == 0 && TileMap.tiles[j][i][7] <= 0) {
                            final byte[] array3 = TileMap.tiles[j][i];
                            final int n10 = 7;
                            array3[n10] -= (byte)n8;
                        }
                        if (j < n && i >= n2 + n5 && TileMap.tiles[j + 1][i][2] == 0 && TileMap.tiles[j][i][1] == 0 && TileMap.tiles[j][i][7] <= 0) {
                            final byte[] array4 = TileMap.tiles[j][i];
                            final int n11 = 7;
                            array4[n11] -= (byte)n8;
                        }
                        if (i < n2 && j >= n && j < n + n4 && TileMap.tiles[j][i + 1][1] == 0 && TileMap.tiles[j][i][7] <= 0) {
                            final byte[] array5 = TileMap.tiles[j][i];
                            final int n12 = 7;
                            array5[n12] -= (byte)n8;
                        }
                        if (i >= n2 + n5 && j >= n && j < n + n4 && TileMap.tiles[j][i][1] == 0 && TileMap.tiles[j][i][7] <= 0) {
                            final byte[] array6 = TileMap.tiles[j][i];
                            final int n13 = 7;
                            array6[n13] -= (byte)n8;
                        }
                        if (j >= n + n4 && i >= n2 && i < n2 + n5 && TileMap.tiles[j][i][2] == 0 && TileMap.tiles[j][i][7] <= 0) {
                            final byte[] array7 = TileMap.tiles[j][i];
                            final int n14 = 7;
                            array7[n14] -= (byte)n8;
                        }
                        if (j >= n + n4 && i < n2 && TileMap.tiles[j][i][2] == 0 && TileMap.tiles[j][i + 1][1] == 0 && TileMap.tiles[j][i][7] <= 0) {
                            final byte[] array8 = TileMap.tiles[j][i];
                            final int n15 = 7;
                            array8[n15] -= (byte)n8;
                        }
                        if (j >= n + n4 && i >= n2 + n5 && TileMap.tiles[j][i][2] == 0 && TileMap.tiles[j][i][1] == 0 && TileMap.tiles[j][i][7] <= 0) {
                            final byte[] array9 = TileMap.tiles[j][i];
                            final int n16 = 7;
                            array9[n16] -= (byte)n8;
                        }
                    }
                }
            }
        }
        return b2;
    }

    private static void removeBuilding(final int n, final int n2, final int n3) {
        int width;
        int height;
        if ((GameState.cycleIndex = TileMap.getTileStatus(n, n2)) == 0) {
            width = GameData.buildings[n3][0];
            height = GameData.buildings[n3][1];
        }
        else {
            width = GameData.buildings[n3][1];
            height = GameData.buildings[n3][0];
        }
        final int buildOffsets = buildOffsets(n3);
        for (int i = n2 - 1; i < n2 + height + 1; ++i) {
            for (int j = n - 1; j < n + width + 1; ++j) {
                if (j >= n && j < n + width && i >= n2 && i < n2 + height) {
                    TileMap.tiles[j][i][3] = 0;
                    final byte[] array = TileMap.tiles[j][i];
                    final int n4 = 4;
                    array[n4] &= 0x7C;
                    setTileFixed(j, i);
                    setTileStatus(j, i, 0);
                    setTileMarker(j, i, -1, false, false);
                }
                else if (j >= 0 && i >= 0 && j < TileMap.mapCols && i < TileMap.mapRows) {
                    int n5 = 1;
                    for (int k = 0; k < buildOffsets; ++k) {
                        if (j == TileMap.offsetX[k] + n && i == TileMap.offsetY[k] + n2) {
                            n5 = 10;
                        }
                    }
                    if (j < n && i >= n2 && i < n2 + height && TileMap.tiles[j + 1][i][2] == 0 && TileMap.tiles[j][i][7] < 0) {
                        final byte[] array2 = TileMap.tiles[j][i];
                        final int n6 = 7;
                        array2[n6] += (byte)n5;
                    }
                    if (j < n && i < n2 && TileMap.tiles[j + 1][i][2] == 0 && TileMap.tiles[j][i + 1][1] == 0 && TileMap.tiles[j][i][7] < 0) {
                        final byte[] array3 = TileMap.tiles[j][i];
                        final int n7 = 7;
                        array3[n7] += (byte)n5;
                    }
                    if (j < n && i >= n2 + height && TileMap.tiles[j + 1][i][2] == 0 && TileMap.tiles[j][i][1] == 0 && TileMap.tiles[j][i][7] < 0) {
                        final byte[] array4 = TileMap.tiles[j][i];
                        final int n8 = 7;
                        array4[n8] += (byte)n5;
                    }
                    if (i < n2 && j >= n && j < n + width && TileMap.tiles[j][i + 1][1] == 0 && TileMap.tiles[j][i][7] < 0) {
                        final byte[] array5 = TileMap.tiles[j][i];
                        final int n9 = 7;
                        array5[n9] += (byte)n5;
                    }
                    if (i >= n2 + height && j >= n && j < n + width && TileMap.tiles[j][i][1] == 0 && TileMap.tiles[j][i][7] < 0) {
                        final byte[] array6 = TileMap.tiles[j][i];
                        final int n10 = 7;
                        array6[n10] += (byte)n5;
                    }
                    if (j >= n + width && i >= n2 && i < n2 + height && TileMap.tiles[j][i][2] == 0 && TileMap.tiles[j][i][7] < 0) {
                        final byte[] array7 = TileMap.tiles[j][i];
                        final int n11 = 7;
                        array7[n11] += (byte)n5;
                    }
                    if (j >= n + width && i < n2 && TileMap.tiles[j][i][2] == 0 && TileMap.tiles[j][i + 1][1] == 0 && TileMap.tiles[j][i][7] < 0) {
                        final byte[] array8 = TileMap.tiles[j][i];
                        final int n12 = 7;
                        array8[n12] += (byte)n5;
                    }
                    if (j >= n + width && i >= n2 + height && TileMap.tiles[j][i][2] == 0 && TileMap.tiles[j][i][1] == 0 && TileMap.tiles[j][i][7] < 0) {
                        final byte[] array9 = TileMap.tiles[j][i];
                        final int n13 = 7;
                        array9[n13] += (byte)n5;
                    }
                }
            }
        }
    }

    // Spreads each building's level and group values over rings of surrounding tiles.
    public static void applyBuildingEffects() {
        for (int i = 0; i < TileMap.mapCols; ++i) {
            for (int j = 0; j < TileMap.mapRows; ++j) {
                setTileLevel(i, j, 0);
                setTileGroup(i, j, 0);
            }
        }
        for (int i = 0; i < TileMap.mapCols; ++i) {
            for (int j = 0; j < TileMap.mapRows; ++j) {
                final byte slot;
                if ((slot = findTileAt(i, j, false)) > 0) {
                    for (int k = 1; k < Shop.slotOffsets.length; ++k) {
                        if (slot == Shop.slotOffsets[k]) {
                            final byte tileFacing = getTileFacing(i, j);
                            int group = 0;
                            int groupStep = 0;
                            int groupRings = 0;
                            if (GameData.buildings[k][17] == 2) {
                                group = 30;
                                groupRings = 5;
                                groupStep = 5;
                            }
                            int level = GameData.buildings[k][10] * 10 * 100 / (100 + tileFacing * 5);
                            final int levelStep = GameData.buildings[k][11] * level / 100;
                            int levelRings = GameData.buildings[k][12] + 1;
                            int left = i;
                            int top = j;
                            int right = i + GameData.buildings[k][0];
                            int bottom = j + GameData.buildings[k][1];
                            boolean first = true;
                            while (groupRings > 0 || levelRings > 0) {
                                for (int col = left; col <= right; ++col) {
                                    for (int row = top; row <= bottom; ++row) {
                                        if (col >= 0 && row >= 0 && col < TileMap.mapCols && row < TileMap.mapRows && (col == left || col == right || row == top || row == bottom)) {
                                            if (levelRings > 0 && level > 0) {
                                                int value;
                                                if ((value = getTileLevel(col, row) + level / 10) > 31) {
                                                    value = 31;
                                                }
                                                setTileLevel(col, row, value);
                                            }
                                            if (groupRings > 0 && group > 0) {
                                                int value;
                                                if ((value = getTileGroup(col, row) + group / 10) > 3) {
                                                    value = 3;
                                                }
                                                setTileGroup(col, row, value);
                                            }
                                        }
                                    }
                                }
                                --groupRings;
                                --levelRings;
                                --left;
                                --top;
                                ++right;
                                ++bottom;
                                if (first) {
                                    first = false;
                                    continue;
                                }
                                level -= levelStep;
                                group -= groupStep;
                            }
                        }
                    }
                }
            }
        }
    }

    public static int packTilePosition(final int n, final int n2) {
        return n * Renderer.tileWidth / 2 - n2 * Renderer.tileWidth / 2 + Renderer.tileWidth / 2 + (GameState.centerX - GameState.cursorX) + 4096 + (n * Renderer.tileHeight / 2 + n2 * Renderer.tileHeight / 2 + Renderer.tileHeight / 2 + (GameState.centerY - GameState.cursorY) + 4096 << 13);
    }

    // Converts screen coordinates to a tile position packed as col + row * 128.
    public static int unpackTilePosition(final int n, final int n2) {
        final int n3 = Screen.width / 2;
        final int n4 = Screen.height / 2;
        final int n5 = n + (GameState.actorX - Renderer.tileWidth / 2);
        final int n6 = n2 + GameState.actorY;
        final int n7 = n5 - n3;
        final int n8 = n6 - n4;
        final int n9 = n7 / 2 - n8;
        final int n10 = n7 / 2 + n8;
        final int n11 = -(n9 / (Renderer.tileWidth / 2));
        return n10 / (Renderer.tileWidth / 2) + (n11 << 7);
    }

    public static void addResource(final int n, final int n2) {
        GameState.resources[n2] += n;
        if (GameState.resources[n2] > GameState.resourceCaps[n2]) {
            GameState.resources[n2] = GameState.resourceCaps[n2];
        }
        if (GameState.resources[n2] < 0) {
            GameState.resources[n2] = 0;
        }
        GameState.resourceTotal = 0;
        for (int i = 0; i < 4; ++i) {
            GameState.resourceTotal += GameState.resources[i];
        }
    }

    public static int getBuildingCost(final int n, final boolean b) {
        int n2 = 0;
        int baseCost;
        if ((baseCost = GameData.buildings[n][8]) > 0) {
            int n3 = BuildingList.unitCount[n];
            if (!b) {
                --n3;
            }
            if ((n2 = baseCost * (100 - n3 * GameData.buildings[n][9]) / 100) < 0) {
                n2 = 0;
            }
        }
        return n2;
    }

    public static void addScore(final int pendingDelta) {
        if (GameState.delayTicks < 8) {
            GameState.energy += GameState.pendingDelta;
            GameState.pendingDelta = pendingDelta;
            if (!GameState.inDialogA && !GameState.inDialogB) {
                Sound.queueSlot(11);
            }
        }
        else {
            GameState.pendingDelta += pendingDelta;
        }
        if (GameState.energy > 99999) {
            GameState.energy = 99999;
        }
        GameState.delayTicks = 16;
    }

    public static void initResources() {
        GameState.stashSlots = new int[4];
    }

    private static void setStyle(final int n) {
        TileMap.styleIndex = n;
    }

    public static void drawPanel(final int eventCode) {
        GameState.inBattle = true;
        GameState.eventCode = eventCode;
        GameState.hudY = Screen.height - 96 - 66;
        GameState.playerRange = Screen.fontHeight(1);
        setStyle(4);
        if (GameState.meterDirection != 0) {
            GameState.meterDirection = -1;
            GameState.meterValue = 100;
        }
        if (eventCode == 1) {
            addEntry(GameState.cursorSprite, Text.get(Lang.resolve(GameData.objectives[GameState.levelIndex][GameState.stepIndex][24])), -1, 0, true, false);
        }
        if (eventCode == 3) {
            addEntry(GameState.cursorSprite, Text.get(GameData.levelInfo[GameState.levelIndex][12]), -1, 0, true, false);
            Sound.clearAll();
            Sound.selectEntry(3);
        }
        if (eventCode == 2) {
            GameState.inTurn = true;
            addObjectives(GameState.cursorSprite, true, false, true);
        }
        if (eventCode == 25) {
            if (GameState.inTurn && GameState.level) {
                addObjectives(GameState.cursorSprite, true, true, false);
            }
            if (GameState.hasSecondary) {
                addEntry(GameState.cursorSprite, Text.get(65692), -1, 0, true, false);
            }
        }
        if (eventCode == 4) {
            addEntry(GameState.cursorSprite, Text.get(0), -1, 0, true, false);
            addEntry(GameState.cursorSprite, new StringBuffer().append("\n").append(Text.get(65728)).append(": ").append(GameState.actionPrice).toString(), -1, 0, false, false);
            if (GameState.energy + GameState.pendingDelta >= GameState.actionPrice) {
                addEntry(GameState.cursorSprite, new StringBuffer().append("\n").append(Text.get(1)).toString(), -1, 0, false, false);
            }
            else {
                setStyle(1);
                addEntry(GameState.cursorSprite, new StringBuffer().append("\n").append(Text.get(155)).toString(), -1, 0, false, false);
            }
        }
        if (eventCode == 5) {
            addEntry(GameState.cursorSprite, Text.get(65735), -1, 0, true, false);
            addEntry(GameState.cursorSprite, new StringBuffer().append("\n").append(Text.get(65728)).append(": ").append(GameState.actionPrice).toString(), -1, 0, false, false);
            addEntry(GameState.cursorSprite, new StringBuffer().append("\n").append(Text.get(65736)).toString(), -1, 0, false, false);
        }
        if (eventCode == 6) {
            addEntry(GameState.cursorSprite, Text.get(76), -1, 0, true, false);
            GameState.cursorSprite.addSeparator(TileMap.menuIcons);
            addEntry(GameState.cursorSprite, new StringBuffer().append(Text.get(9)).append(": ").append(Text.get(GameData.items[Shop.listIndices[0]][7])).toString(), -1, 0, false, false);
            addEntry(GameState.cursorSprite, new StringBuffer().append(Text.get(128)).append(": $").append(GameState.offerPrice).toString(), -1, 0, false, false);
            addEntry(GameState.cursorSprite, new StringBuffer().append(Text.get(129)).append(": $").append(GameState.actionPrice).toString(), -1, 0, false, false);
        }
        if (eventCode == 7) {
            addEntry(GameState.cursorSprite, Text.get(31), -1, 0, true, false);
            GameState.cursorSprite.addSeparator(TileMap.menuIcons);
            addEntry(GameState.cursorSprite, new StringBuffer().append(Text.get(9)).append(": ").append(Text.get(GameData.items[Shop.listIndices[0]][7])).toString(), -1, 0, false, false);
            addEntry(GameState.cursorSprite, new StringBuffer().append(Text.get(128)).append(": $").append(GameState.offerPrice).toString(), -1, 0, false, false);
            addEntry(GameState.cursorSprite, new StringBuffer().append("\n").append(Text.get(32)).toString(), -1, 0, false, false);
        }
        if (eventCode == 9) {
            addEntry(GameState.cursorSprite, Text.get(158), -1, 0, true, false);
        }
        if (eventCode == 10) {
            addEntry(GameState.cursorSprite, Text.get(8), -1, 0, true, false);
        }
        if (eventCode == 19) {
            addEntry(GameState.cursorSprite, Text.get(Visitors.summonSlots[Shop.findSlot(0)][15]), -1, 0, true, false);
        }
        if (eventCode == 28) {
            if (Shop.slotCap < 5) {
                addEntry(GameState.cursorSprite, Text.get(65623), -1, 0, true, false);
            }
            if (Shop.slotCap == 5) {
                addEntry(GameState.cursorSprite, Text.get(65624), -1, 0, true, false);
            }
            if (Shop.slotCap > 5) {
                addEntry(GameState.cursorSprite, Text.get(65622), -1, 0, true, false);
            }
        }
        if (eventCode == 11) {
            setStyle(6);
            addEntry(GameState.cursorSprite, Text.get(65555), -1, 0, true, false);
            GameState.cursorSprite.addByte(new Byte((byte)12), TileMap.headerIcons);
            if (GameState.bonusCount > 0) {
                setStyle(1);
                addEntry(GameState.cursorSprite, Text.get(65556), 324, 4, false, true);
                GameState.cursorSprite.addByte(new Byte((byte)12), TileMap.headerIcons);
            }
            setStyle(4);
            int change;
            final String s;
            if ((change = GameState.dailyTotals[(GameState.turnCount + 7 - 1) % 7] - GameState.dailyTotals[(GameState.turnCount + 7 - 2) % 7]) >= 0) {
                s = "+";
            }
            else {
                s = "";
            }
            addEntry(GameState.cursorSprite, new StringBuffer().append("").append(Text.get(65730)).append(": ").append(s).append(change).toString(), 324, 0, false, true);
            if (GameState.hasSecondary) {
                if (GameState.bestTotals[GameState.levelIndex] < GameState.resourceTotal) {
                    addEntry(GameState.cursorSprite, new StringBuffer().append(Text.get(65694)).append(" (+").append(GameState.resourceTotal - GameState.bestTotals[GameState.levelIndex]).append(")").toString(), -1, 0, false, false);
                    GameState.bestTotals[GameState.levelIndex] = GameState.resourceTotal;
                }
                else {
                    addEntry(GameState.cursorSprite, new StringBuffer().append(Text.get(65546)).append(": ").append(GameState.bestTotals[GameState.levelIndex]).toString(), -1, 0, false, false);
                }
            }
            String s4 = "";
            boolean b = false;
            if (GameState.balanceLog[(GameState.turnCount + 7 - 1) % 7] > 0) {
                b = true;
                s4 = new StringBuffer().append(s4).append(Text.get(156)).append(": $").append(GameState.balanceLog[(GameState.turnCount + 7 - 1) % 7]).toString();
            }
            if (GameState.tradeLog[(GameState.turnCount + 7 - 1) % 7] > 0) {
                if (b) {
                    s4 = new StringBuffer().append(s4).append("\n").toString();
                }
                b = true;
                s4 = new StringBuffer().append(s4).append(Text.get(65737)).append(": $").append(GameState.tradeLog[(GameState.turnCount + 7 - 1) % 7]).toString();
            }
            if (GameState.rentLog[(GameState.turnCount + 7 - 1) % 7] > 0) {
                if (b) {
                    s4 = new StringBuffer().append(s4).append("\n").toString();
                }
                b = true;
                s4 = new StringBuffer().append(s4).append(Text.get(65740)).append(": $").append(GameState.rentLog[(GameState.turnCount + 7 - 1) % 7]).toString();
            }
            if (GameState.bonusLog[(GameState.turnCount + 7 - 1) % 7] > 0) {
                if (b) {
                    s4 = new StringBuffer().append(s4).append("\n").toString();
                }
                b = true;
                s4 = new StringBuffer().append(s4).append(Text.get(65741)).append(": $").append(GameState.bonusLog[(GameState.turnCount + 7 - 1) % 7]).toString();
            }
            if (GameState.rewardLog[(GameState.turnCount + 7 - 1) % 7] > 0) {
                if (b) {
                    s4 = new StringBuffer().append(s4).append("\n").toString();
                }
                b = true;
                s4 = new StringBuffer().append(s4).append(Text.get(65738)).append(": $").append(GameState.rewardLog[(GameState.turnCount + 7 - 1) % 7]).toString();
            }
            if (GameState.saleLog[(GameState.turnCount + 7 - 1) % 7] > 0) {
                if (b) {
                    s4 = new StringBuffer().append(s4).append("\n").toString();
                }
                b = true;
                s4 = new StringBuffer().append(s4).append(Text.get(65733)).append(": $").append(GameState.saleLog[(GameState.turnCount + 7 - 1) % 7]).toString();
            }
            if (b) {
                GameState.cursorSprite.addByte(new Byte((byte)12), TileMap.headerIcons);
                addEntry(GameState.cursorSprite, s4, 324, 1, false, true);
            }
            String s5 = "";
            boolean b2 = false;
            if (GameState.balanceLog[(GameState.turnCount + 7 - 1) % 7] < 0) {
                b2 = true;
                s5 = new StringBuffer().append(s5).append(Text.get(156)).append(": $\\-").append(Math.abs(GameState.balanceLog[(GameState.turnCount + 7 - 1) % 7])).toString();
            }
            if (GameState.tradeLog[(GameState.turnCount + 7 - 1) % 7] < 0) {
                if (b2) {
                    s5 = new StringBuffer().append(s5).append("\n").toString();
                }
                b2 = true;
                s5 = new StringBuffer().append(s5).append(Text.get(65737)).append(": $\\-").append(Math.abs(GameState.tradeLog[(GameState.turnCount + 7 - 1) % 7])).toString();
            }
            if (GameState.upkeepLog[(GameState.turnCount + 7 - 1) % 7] > 0) {
                if (b2) {
                    s5 = new StringBuffer().append(s5).append("\n").toString();
                }
                b2 = true;
                s5 = new StringBuffer().append(s5).append(Text.get(65729)).append(": $\\-").append(GameState.upkeepLog[(GameState.turnCount + 7 - 1) % 7]).toString();
            }
            if (GameState.wageLog[(GameState.turnCount + 7 - 1) % 7] > 0) {
                if (b2) {
                    s5 = new StringBuffer().append(s5).append("\n").toString();
                }
                b2 = true;
                s5 = new StringBuffer().append(s5).append(Text.get(4)).append(": $\\-").append(GameState.wageLog[(GameState.turnCount + 7 - 1) % 7]).toString();
            }
            if (GameState.spendLog[(GameState.turnCount + 7 - 1) % 7] > 0) {
                if (b2) {
                    s5 = new StringBuffer().append(s5).append("\n").toString();
                }
                b2 = true;
                s5 = new StringBuffer().append(s5).append(Text.get(65733)).append(": $\\-").append(GameState.spendLog[(GameState.turnCount + 7 - 1) % 7]).toString();
            }
            if (GameState.feeLog[(GameState.turnCount + 7 - 1) % 7] > 0) {
                if (b2) {
                    s5 = new StringBuffer().append(s5).append("\n").toString();
                }
                b2 = true;
                s5 = new StringBuffer().append(s5).append(Text.get(65731)).append(": $\\-").append(GameState.feeLog[(GameState.turnCount + 7 - 1) % 7]).toString();
            }
            if (b2) {
                GameState.cursorSprite.addByte(new Byte((byte)12), TileMap.headerIcons);
                addEntry(GameState.cursorSprite, s5, 324, 2, false, true);
            }
            final int n5 = GameState.tradeLog[(GameState.turnCount + 7 - 1) % 7] + GameState.balanceLog[(GameState.turnCount + 7 - 1) % 7] + GameState.rentLog[(GameState.turnCount + 7 - 1) % 7] + GameState.saleLog[(GameState.turnCount + 7 - 1) % 7] + GameState.rewardLog[(GameState.turnCount + 7 - 1) % 7] - GameState.upkeepLog[(GameState.turnCount + 7 - 1) % 7] - GameState.wageLog[(GameState.turnCount + 7 - 1) % 7] - GameState.spendLog[(GameState.turnCount + 7 - 1) % 7] - GameState.feeLog[(GameState.turnCount + 7 - 1) % 7];
            final String s6 = "";
            GameState.cursorSprite.addByte(new Byte((byte)12), TileMap.headerIcons);
            addEntry(GameState.cursorSprite, new StringBuffer().append("").append(Text.get(65743)).append(": $").append(s6).append(n5).toString(), 324, 3, false, true);
            if (GameState.level) {
                addObjectives(GameState.cursorSprite, false, true, false);
            }
        }
        if (eventCode == 12 || eventCode == 31) {
            setStyle(6);
            if (eventCode == 12) {
                addEntry(GameState.cursorSprite, Text.get(65700), -1, 0, true, false);
            }
            else {
                addEntry(GameState.cursorSprite, Text.get(131072), -1, 0, true, false);
            }
            GameState.cursorSprite.addByte(new Byte((byte)12), TileMap.headerIcons);
            setStyle(4);
            addEntry(GameState.cursorSprite, new StringBuffer().append(Text.get(65744)).append(": ").append(GameState.resourceTotal).append("/").append(GameState.resourceTotalCap).toString(), -1, 0, false, false);
            GameState.cursorSprite.addBar((short)324, (short)0, GameState.resourceTotal * 100 / GameState.resourceTotalCap, TileMap.barPalette);
            addEntry(GameState.cursorSprite, new StringBuffer().append("\n").append(Text.get(65733)).append(": ").append(GameState.resources[0]).append("/").append(GameData.levelInfo[GameState.levelIndex][8]).toString(), -1, 0, false, false);
            addEntry(GameState.cursorSprite, new StringBuffer().append("").append(Text.get(65732)).append(": ").append(GameState.resources[2]).append("/").append(GameData.levelInfo[GameState.levelIndex][9]).toString(), -1, 0, false, false);
            if (GameData.levelInfo[GameState.levelIndex][11] > 0) {
                addEntry(GameState.cursorSprite, new StringBuffer().append("").append(Text.get(65731)).append(": ").append(GameState.resources[3]).append("/").append(GameData.levelInfo[GameState.levelIndex][11]).toString(), -1, 0, false, false);
            }
            addEntry(GameState.cursorSprite, new StringBuffer().append("").append(Text.get(65739)).append(": ").append(GameState.resources[1]).append("/").append(GameData.levelInfo[GameState.levelIndex][10]).toString(), -1, 0, false, false);
            if (GameState.statA + GameState.statC + GameState.statA + GameState.statB > 0) {
                addEntry(GameState.cursorSprite, new StringBuffer().append("\n").append(Text.get(65742)).append(": ").toString(), -1, 0, false, false);
                if (GameState.statC + GameState.statD > 0) {
                    final int n6 = GameState.statC * 100 / (GameState.statD + GameState.statC);
                    GameState.cursorSprite.addBar((short)66, (short)2, n6, TileMap.barPalette);
                }
                if (GameState.statA + GameState.statB > 0) {
                    final int n6 = GameState.statA * 100 / (GameState.statB + GameState.statA);
                    GameState.cursorSprite.addBar((short)66, (short)3, n6, TileMap.barPalette);
                }
            }
            if (eventCode == 12) {
                if (GameData.levelInfo[GameState.levelIndex][4] > 0) {
                    GameState.cursorSprite.addByte(new Byte((byte)24), TileMap.textIcons);
                    addEntry(GameState.cursorSprite, new StringBuffer().append(Text.get(65729)).append(": $").append(GameData.levelInfo[GameState.levelIndex][4]).toString(), -1, 0, false, false);
                }
                if (GameState.level) {
                    addObjectives(GameState.cursorSprite, false, true, false);
                }
            }
        }
        if (eventCode == 13) {
            addEntry(GameState.cursorSprite, Text.get(65688), -1, 0, true, false);
        }
        if (eventCode == 14) {
            addEntry(GameState.cursorSprite, Text.get(65688), -1, 0, true, false);
        }
        if (eventCode == 15) {
            addEntry(GameState.cursorSprite, Text.get(131159), -1, 0, true, false);
            if (GameState.turnCount >= GameState.turnCap) {
                addEntry(GameState.cursorSprite, new StringBuffer().append("\n").append(Text.get(131160)).toString(), -1, 0, false, false);
            }
            else {
                addEntry(GameState.cursorSprite, new StringBuffer().append("\n").append(Text.get(65691)).toString(), -1, 0, false, false);
            }
            if (GameState.stepIndex > 0) {
                addEntry(GameState.cursorSprite, new StringBuffer().append("\n").append(Text.get(131175)).toString(), -1, 0, false, false);
            }
            else {
                addEntry(GameState.cursorSprite, new StringBuffer().append("\n").append(Text.get(131174)).toString(), -1, 0, false, false);
            }
        }
        if (eventCode == 17) {
            addEntry(GameState.cursorSprite, Text.get(65647), -1, 0, true, false);
        }
        if (eventCode == 18) {
            setStyle(5);
            addEntry(GameState.cursorSprite, new StringBuffer().append(Text.get(141)).append("\n\n").toString(), GameData.tips[GameState.scrollSpeed][2], GameData.tips[GameState.scrollSpeed][3], true, false);
            setStyle(7);
            addEntry(GameState.cursorSprite, Text.get(GameData.tips[GameState.scrollSpeed][1]), -1, 0, false, false);
            if (GameData.tips[GameState.scrollSpeed][9] >= 0) {
                setStyle(5);
                GameState.cursorSprite.addByte(new Byte((byte)24), TileMap.textIcons);
                addEntry(GameState.cursorSprite, Text.get(GameData.tips[GameState.scrollSpeed][9]), -1, 0, false, false);
            }
        }
        if (eventCode == 26) {
            setStyle(5);
            if (Shop.hasSelection) {
                addEntry(GameState.cursorSprite, Text.get(131), -1, 0, true, false);
            }
            else {
                addEntry(GameState.cursorSprite, Text.get(130), -1, 0, true, false);
            }
            Sound.queueSlot(7);
            Vibration.vibrate2();
        }
        if (eventCode == 27) {
            setStyle(5);
            addEntry(GameState.cursorSprite, Text.get(157), -1, 0, true, false);
            Sound.queueSlot(7);
            Vibration.vibrate2();
        }
        if (eventCode == 21) {
            setStyle(5);
            addEntry(GameState.cursorSprite, Text.get(5), -1, 0, true, false);
        }
        if (eventCode == 22) {
            setStyle(5);
            addEntry(GameState.cursorSprite, Text.get(65721 + Rand.next(5)), -1, 0, true, false);
        }
        if (eventCode >= 101) {
            addEntry(GameState.cursorSprite, Text.get(Lang.resolve(131182 + (eventCode - 101))), -1, 0, true, false);
        }
        GameState.cursorSprite.addByte(new Byte((byte)12), TileMap.headerIcons);
        GameState.cursorSprite.addIndexed(2, 1, TileMap.iconBounds);
        GameState.cursorSprite.addByte(new Byte((byte)12), TileMap.headerIcons);
        fitPanel(GameState.cursorSprite);
        Renderer.drawCount = (GameState.cursorSprite.getContentHeight() << 1 << 1) / 6;
    }

    private static void addObjectives(final ScrollPanel scrollPanel, final boolean b, final boolean b2, final boolean b3) {
        if (!b) {
            GameState.cursorSprite.addByte(new Byte((byte)24), TileMap.textIcons);
        }
        String s = new StringBuffer().append(Text.get(131161)).append(":\n\n").toString();
        addEntry(scrollPanel, s, 324, 5, b, true);
        setStyle(6);
        if (GameState.levelIndex <= 5 && GameState.stepIndex >= 0 && GameState.stepIndex < GameData.levelInfo[GameState.levelIndex][2]) {
            if (GameData.objectives[GameState.levelIndex][GameState.stepIndex][0] >= 0) {
                if (b2) {
                    s = new StringBuffer().append(Text.get(65545)).append(": $").append(GameState.energy).append("/").append(GameData.objectives[GameState.levelIndex][GameState.stepIndex][0]).toString();
                }
                else {
                    s = new StringBuffer().append(Text.get(65545)).append(": $").append(GameData.objectives[GameState.levelIndex][GameState.stepIndex][0]).toString();
                }
                addEntry(scrollPanel, s, -1, 0, false, false);
            }
            if (GameData.objectives[GameState.levelIndex][GameState.stepIndex][1] >= 0) {
                if (b2) {
                    s = new StringBuffer().append(Text.get(65730)).append(": ").append(GameState.resourceTotal).append("/").append(GameData.objectives[GameState.levelIndex][GameState.stepIndex][1]).toString();
                }
                else {
                    s = new StringBuffer().append(Text.get(65730)).append(": ").append(GameData.objectives[GameState.levelIndex][GameState.stepIndex][1]).toString();
                }
                addEntry(scrollPanel, s, -1, 0, false, false);
            }
            if (GameData.objectives[GameState.levelIndex][GameState.stepIndex][21] >= 0) {
                if (b2) {
                    s = new StringBuffer().append(Text.get(131181)).append(": ").append(GameState.mapSeed).append("/").append(GameData.objectives[GameState.levelIndex][GameState.stepIndex][21]).toString();
                }
                else {
                    s = new StringBuffer().append(Text.get(131181)).append(": ").append(GameData.objectives[GameState.levelIndex][GameState.stepIndex][21]).toString();
                }
                addEntry(scrollPanel, s, -1, 0, false, false);
            }
            if (GameData.objectives[GameState.levelIndex][GameState.stepIndex][20] >= 0) {
                if (b2) {
                    s = new StringBuffer().append(Text.get(131162)).append(": ").append(GameState.resources[3]).append("/").append(GameData.objectives[GameState.levelIndex][GameState.stepIndex][20]).toString();
                }
                else {
                    s = new StringBuffer().append(Text.get(131162)).append(": ").append(GameData.objectives[GameState.levelIndex][GameState.stepIndex][20]).toString();
                }
                addEntry(scrollPanel, s, -1, 0, false, false);
            }
            if (GameData.objectives[GameState.levelIndex][GameState.stepIndex][19] >= 0) {
                if (b2) {
                    s = new StringBuffer().append(Text.get(131157)).append(": ").append(Visitors.countWithState(4)).append("/").append(GameData.objectives[GameState.levelIndex][GameState.stepIndex][19]).toString();
                }
                else {
                    s = new StringBuffer().append(Text.get(131157)).append(": ").append(GameData.objectives[GameState.levelIndex][GameState.stepIndex][19]).toString();
                }
                addEntry(scrollPanel, s, -1, 0, false, false);
            }
            if (GameData.objectives[GameState.levelIndex][GameState.stepIndex][2] >= 0) {
                if (b2) {
                    s = new StringBuffer().append(Text.get(131153)).append(": $").append(GameState.bonusA).append("/").append(GameData.objectives[GameState.levelIndex][GameState.stepIndex][2]).toString();
                }
                else {
                    s = new StringBuffer().append(Text.get(131153)).append(": $").append(GameData.objectives[GameState.levelIndex][GameState.stepIndex][2]).toString();
                }
                addEntry(scrollPanel, s, -1, 0, false, false);
            }
            if (GameData.objectives[GameState.levelIndex][GameState.stepIndex][3] >= 0) {
                if (b2) {
                    s = new StringBuffer().append(Text.get(131165)).append(": ").append(GameState.bonusB).append("/").append(GameData.objectives[GameState.levelIndex][GameState.stepIndex][3]).toString();
                }
                else {
                    s = new StringBuffer().append(Text.get(131165)).append(": ").append(GameData.objectives[GameState.levelIndex][GameState.stepIndex][3]).toString();
                }
                addEntry(scrollPanel, s, -1, 0, false, false);
            }
            if (GameData.objectives[GameState.levelIndex][GameState.stepIndex][4] >= 0) {
                if (b2) {
                    s = new StringBuffer().append(Text.get(131170)).append(": ").append(GameState.bonusC).append("/").append(GameData.objectives[GameState.levelIndex][GameState.stepIndex][4]).toString();
                }
                else {
                    s = new StringBuffer().append(Text.get(131170)).append(": ").append(GameData.objectives[GameState.levelIndex][GameState.stepIndex][4]).toString();
                }
                addEntry(scrollPanel, s, -1, 0, false, false);
            }
            if (GameData.objectives[GameState.levelIndex][GameState.stepIndex][15] >= 0) {
                if (b2) {
                    s = new StringBuffer().append(Text.get(131164)).append(": ").append(GameState.bonusD).append("/").append(GameData.objectives[GameState.levelIndex][GameState.stepIndex][15]).toString();
                }
                else {
                    s = new StringBuffer().append(Text.get(131164)).append(": ").append(GameData.objectives[GameState.levelIndex][GameState.stepIndex][15]).toString();
                }
                addEntry(scrollPanel, s, -1, 0, false, false);
            }
            if (GameData.objectives[GameState.levelIndex][GameState.stepIndex][16] >= 0) {
                if (b2) {
                    s = new StringBuffer().append(Text.get(131169)).append(": ").append(GameState.bonusE).append("/").append(GameData.objectives[GameState.levelIndex][GameState.stepIndex][16]).toString();
                }
                else {
                    s = new StringBuffer().append(Text.get(131169)).append(": ").append(GameData.objectives[GameState.levelIndex][GameState.stepIndex][16]).toString();
                }
                addEntry(scrollPanel, s, -1, 0, false, false);
            }
            if (GameData.objectives[GameState.levelIndex][GameState.stepIndex][5] >= 0) {
                if (b2) {
                    s = new StringBuffer().append(Text.get(131166)).append(": $").append(GameState.bonusF).append("/").append(GameData.objectives[GameState.levelIndex][GameState.stepIndex][5]).toString();
                }
                else {
                    s = new StringBuffer().append(Text.get(131166)).append(": $").append(GameData.objectives[GameState.levelIndex][GameState.stepIndex][5]).toString();
                }
                addEntry(scrollPanel, s, -1, 0, false, false);
            }
            if (GameData.objectives[GameState.levelIndex][GameState.stepIndex][6] >= 0) {
                if (b2) {
                    s = new StringBuffer().append(Text.get(131167)).append(": $").append(GameState.bonusG).append("/").append(GameData.objectives[GameState.levelIndex][GameState.stepIndex][6]).toString();
                }
                else {
                    s = new StringBuffer().append(Text.get(131167)).append(": $").append(GameData.objectives[GameState.levelIndex][GameState.stepIndex][6]).toString();
                }
                addEntry(scrollPanel, s, -1, 0, false, false);
            }
            if (GameData.objectives[GameState.levelIndex][GameState.stepIndex][7] >= 0) {
                if (b2) {
                    s = new StringBuffer().append(Text.get(131168)).append(": $").append(GameState.bonusH).append("/").append(GameData.objectives[GameState.levelIndex][GameState.stepIndex][7]).toString();
                }
                else {
                    s = new StringBuffer().append(Text.get(131168)).append(": $").append(GameData.objectives[GameState.levelIndex][GameState.stepIndex][7]).toString();
                }
                addEntry(scrollPanel, s, -1, 0, false, false);
            }
            if (GameData.objectives[GameState.levelIndex][GameState.stepIndex][8] >= 0) {
                if (b2) {
                    s = new StringBuffer().append(Text.get(131171)).append(": $").append(GameState.bonusI).append("/").append(GameData.objectives[GameState.levelIndex][GameState.stepIndex][8]).toString();
                }
                else {
                    s = new StringBuffer().append(Text.get(131171)).append(": $").append(GameData.objectives[GameState.levelIndex][GameState.stepIndex][8]).toString();
                }
                addEntry(scrollPanel, s, -1, 0, false, false);
            }
            if (GameData.objectives[GameState.levelIndex][GameState.stepIndex][9] >= 0) {
                if (b2) {
                    s = new StringBuffer().append(Text.get(131172)).append(": $").append(GameState.bonusJ).append("/").append(GameData.objectives[GameState.levelIndex][GameState.stepIndex][9]).toString();
                }
                else {
                    s = new StringBuffer().append(Text.get(131172)).append(": $").append(GameData.objectives[GameState.levelIndex][GameState.stepIndex][9]).toString();
                }
                addEntry(scrollPanel, s, -1, 0, false, false);
            }
            if (GameData.objectives[GameState.levelIndex][GameState.stepIndex][10] >= 0) {
                if (b2) {
                    s = new StringBuffer().append(Text.get(131173)).append(": $").append(GameState.bonusK).append("/").append(GameData.objectives[GameState.levelIndex][GameState.stepIndex][10]).toString();
                }
                else {
                    s = new StringBuffer().append(Text.get(131173)).append(": $").append(GameData.objectives[GameState.levelIndex][GameState.stepIndex][10]).toString();
                }
                addEntry(scrollPanel, s, -1, 0, false, false);
            }
            if (GameData.objectives[GameState.levelIndex][GameState.stepIndex][11] >= 0) {
                if (b2) {
                    s = new StringBuffer().append(Text.get(131155)).append(": $").append(GameState.bonusL).append("/").append(GameData.objectives[GameState.levelIndex][GameState.stepIndex][11]).toString();
                }
                else {
                    s = new StringBuffer().append(Text.get(131155)).append(": $").append(GameData.objectives[GameState.levelIndex][GameState.stepIndex][11]).toString();
                }
                addEntry(scrollPanel, s, -1, 0, false, false);
            }
            if (GameData.objectives[GameState.levelIndex][GameState.stepIndex][12] >= 0) {
                if (b2) {
                    s = new StringBuffer().append(Text.get(131156)).append(": $").append(GameState.bonusM).append("/").append(GameData.objectives[GameState.levelIndex][GameState.stepIndex][12]).toString();
                }
                else {
                    s = new StringBuffer().append(Text.get(131156)).append(": $").append(GameData.objectives[GameState.levelIndex][GameState.stepIndex][12]).toString();
                }
                addEntry(scrollPanel, s, -1, 0, false, false);
            }
            if (GameData.objectives[GameState.levelIndex][GameState.stepIndex][13] >= 0) {
                if (b2) {
                    s = new StringBuffer().append(Text.get(131177)).append(": $").append(GameState.bonusN).append("/").append(GameData.objectives[GameState.levelIndex][GameState.stepIndex][13]).toString();
                }
                else {
                    s = new StringBuffer().append(Text.get(131177)).append(": $").append(GameData.objectives[GameState.levelIndex][GameState.stepIndex][13]).toString();
                }
                addEntry(scrollPanel, s, -1, 0, false, false);
            }
            if (GameData.objectives[GameState.levelIndex][GameState.stepIndex][14] >= 0) {
                if (b2) {
                    s = new StringBuffer().append(Text.get(131178)).append(": $").append(GameState.bonusO).append("/").append(GameData.objectives[GameState.levelIndex][GameState.stepIndex][14]).toString();
                }
                else {
                    s = new StringBuffer().append(Text.get(131178)).append(": $").append(GameData.objectives[GameState.levelIndex][GameState.stepIndex][14]).toString();
                }
                addEntry(scrollPanel, s, -1, 0, false, false);
            }
            if (GameData.objectives[GameState.levelIndex][GameState.stepIndex][22] >= 0) {
                if (b2) {
                    s = new StringBuffer().append(Text.get(131154)).append(": ").append(GameState.bonusP).append("/").append(GameData.objectives[GameState.levelIndex][GameState.stepIndex][22]).toString();
                }
                else {
                    s = new StringBuffer().append(Text.get(131154)).append(": ").append(GameData.objectives[GameState.levelIndex][GameState.stepIndex][22]).toString();
                }
                addEntry(scrollPanel, s, -1, 0, false, false);
            }
            if (GameData.objectives[GameState.levelIndex][GameState.stepIndex][17] >= 0) {
                if (b2) {
                    s = new StringBuffer().append(Text.get(131176)).append(": $").append(GameState.bonusQ).append("/").append(GameData.objectives[GameState.levelIndex][GameState.stepIndex][17]).toString();
                }
                else {
                    s = new StringBuffer().append(Text.get(131176)).append(": $").append(GameData.objectives[GameState.levelIndex][GameState.stepIndex][17]).toString();
                }
                addEntry(scrollPanel, s, -1, 0, false, false);
            }
            if (GameData.objectives[GameState.levelIndex][GameState.stepIndex][18] >= 0) {
                int i = GameData.goalLists[GameState.goalList].length / 3;
                byte b4 = 0;
                addEntry(scrollPanel, new StringBuffer().append(Text.get(131163)).append(": ").toString(), -1, 0, false, false);
                for (int j = 0; j < i; ++j) {
                    if (GameData.goalLists[GameState.goalList][j * 3 + 2] == 0) {
                        s = new StringBuffer().append(Text.get(GameData.buildings[GameData.goalLists[GameState.goalList][j * 3]][15])).append(": ").toString();
                        b4 = BuildingList.unitCount[GameData.goalLists[GameState.goalList][j * 3]];
                    }
                    if (GameData.goalLists[GameState.goalList][j * 3 + 2] == 1) {
                        s = new StringBuffer().append(Text.get(131178 + GameData.goalLists[GameState.goalList][j * 3])).append(": ").toString();
                        b4 = BuildingList.classCount[GameData.goalLists[GameState.goalList][j * 3]];
                    }
                    final byte b5 = GameData.goalLists[GameState.goalList][j * 3 + 1];
                    if (b2) {
                        s = new StringBuffer().append(s).append(b4).append("/").append(b5).toString();
                    }
                    else {
                        s = new StringBuffer().append(s).append(b5).toString();
                    }
                    addEntry(scrollPanel, s, -1, 0, false, false);
                }
            }
            if (scrollPanel != GameState.overlaySprite) {
                setStyle(4);
            }
            if (GameData.objectives[GameState.levelIndex][GameState.stepIndex][23] >= 0) {
                if (b2) {
                    s = new StringBuffer().append("\n").append(Text.get(131180)).append(": ").append(GameState.turnCap - GameState.turnCount).append("/").append(GameData.objectives[GameState.levelIndex][GameState.stepIndex][23]).toString();
                }
                else {
                    s = new StringBuffer().append("\n").append(Text.get(131180)).append(": ").append(GameData.objectives[GameState.levelIndex][GameState.stepIndex][23]).toString();
                }
                addEntry(scrollPanel, s, -1, 0, false, false);
            }
            if (b3) {
                scrollPanel.addByte(new Byte((byte)12), TileMap.headerIcons);
                addEntry(scrollPanel, Text.get(196608), -1, 0, false, false);
            }
        }
    }

    public static void resetTextLayout() {
        TileMap.styleTable = new int[8][7];
        TileMap.iconBounds = new int[6];
        TileMap.buttonStyles = new int[8][9];
        TileMap.styleTable[1][0] = 20;
        TileMap.styleTable[1][1] = 48;
        TileMap.styleTable[1][2] = GameState.cursorY2;
        TileMap.styleTable[1][3] = 2;
        TileMap.styleTable[1][4] = 0;
        TileMap.styleTable[1][5] = 16711680;
        TileMap.styleTable[1][6] = 8388608;
        TileMap.styleTable[3][0] = 17;
        TileMap.styleTable[3][1] = 48;
        TileMap.styleTable[3][2] = GameState.cursorY2;
        TileMap.styleTable[3][3] = 2;
        TileMap.styleTable[3][4] = 0;
        TileMap.styleTable[3][5] = 16711680;
        TileMap.styleTable[3][6] = 8388608;
        TileMap.styleTable[4][0] = 20;
        TileMap.styleTable[4][1] = 48;
        TileMap.styleTable[4][2] = GameState.cursorY2;
        TileMap.styleTable[4][3] = 1;
        TileMap.styleTable[4][4] = 0;
        TileMap.styleTable[4][5] = 11365164;
        TileMap.styleTable[4][6] = 8421631;
        TileMap.styleTable[5][0] = 17;
        TileMap.styleTable[5][1] = 48;
        TileMap.styleTable[5][2] = GameState.cursorY2;
        TileMap.styleTable[5][3] = 1;
        TileMap.styleTable[5][4] = 0;
        TileMap.styleTable[5][5] = 11365164;
        TileMap.styleTable[5][6] = 8421631;
        TileMap.styleTable[6][0] = 20;
        TileMap.styleTable[6][1] = 48;
        TileMap.styleTable[6][2] = GameState.cursorY2;
        TileMap.styleTable[6][3] = 2;
        TileMap.styleTable[6][4] = 0;
        TileMap.styleTable[6][5] = 11365164;
        TileMap.styleTable[6][6] = 0;
        TileMap.styleTable[7][0] = 17;
        TileMap.styleTable[7][1] = 48;
        TileMap.styleTable[7][2] = GameState.cursorY2;
        TileMap.styleTable[7][3] = 2;
        TileMap.styleTable[7][4] = 0;
        TileMap.styleTable[7][5] = 11365164;
        TileMap.styleTable[7][6] = 0;
        TileMap.iconBounds[0] = 17;
        TileMap.iconBounds[5] = 0;
        TileMap.iconBounds[5] = 0;
        TileMap.iconBounds[3] = 0;
        TileMap.buttonStyles[4][0] = 20;
        TileMap.buttonStyles[4][1] = 48;
        TileMap.buttonStyles[4][8] = 3;
        TileMap.buttonStyles[4][2] = GameState.cursorY2;
        TileMap.buttonStyles[4][3] = 1;
        TileMap.buttonStyles[4][4] = 0;
        TileMap.buttonStyles[4][5] = 11365164;
        TileMap.buttonStyles[4][6] = 8421631;
        TileMap.buttonStyles[5][0] = 17;
        TileMap.buttonStyles[5][1] = 48;
        TileMap.buttonStyles[5][8] = 3;
        TileMap.buttonStyles[5][2] = GameState.cursorY2;
        TileMap.buttonStyles[5][3] = 1;
        TileMap.buttonStyles[5][4] = 0;
        TileMap.buttonStyles[5][5] = 11365164;
        TileMap.buttonStyles[5][6] = 8421631;
        TileMap.buttonStyles[1][0] = 20;
        TileMap.buttonStyles[1][1] = 48;
        TileMap.buttonStyles[1][8] = 3;
        TileMap.buttonStyles[1][2] = GameState.cursorY2;
        TileMap.buttonStyles[1][3] = 2;
        TileMap.buttonStyles[1][4] = 0;
        TileMap.buttonStyles[1][5] = 16711680;
        TileMap.buttonStyles[1][6] = 8388608;
    }

    private static void addEntry(final ScrollPanel scrollPanel, final String s, final int n, final int n2, final boolean b, final boolean b2) {
        resetTextLayout();
        if (b) {
            if (scrollPanel != GameState.overlaySprite) {
                scrollPanel.reinit(scrollPanel.width, GameState.cursorY2, scrollPanel.flags);
            }
            else {
                int n3 = Screen.height;
                if (Screen.width > Screen.height) {
                    n3 = Screen.width;
                }
                scrollPanel.reinit(scrollPanel.width, n3 - 30 - 2 * Screen.fontHeight(1), scrollPanel.flags);
            }
        }
        if (!b2) {
            if (s.length() > 0) {
                scrollPanel.addText(s, TileMap.styleTable[TileMap.styleIndex]);
            }
            if (n >= 0) {
                scrollPanel.addIndexed(n, n2, TileMap.iconBounds);
            }
        }
        if (b2) {
            // Text block with an icon: wrap the text beside the icon and grow the panel
            final int[] style = TileMap.buttonStyles[TileMap.styleIndex];
            final short kind = (short)n2;
            final short icon = (short)n;
            final int panelIconWidth = Screen.iconWidth(scrollPanel.icon);
            final int iconWidth = Screen.iconWidth(icon);
            final int iconHeight = Screen.iconHeight(icon);
            final int padding = style[8];
            final String[] lines = Text.wrap(s, Screen.getFont(style[3]), scrollPanel.width - panelIconWidth - iconWidth - padding);
            final int blockHeight = Math.max(lines.length * Screen.fontHeight(style[3]), iconHeight);
            final int width;
            style[1] = width = scrollPanel.width;
            style[2] = blockHeight;
            final TextBlock block = new TextBlock(icon, kind, lines);
            scrollPanel.items.addElement(block);
            scrollPanel.itemInfo.addElement(style);
            scrollPanel.contentHeight += blockHeight;
            scrollPanel.contentWidth = Math.max(scrollPanel.contentWidth, width);
        }
        if (scrollPanel != GameState.overlaySprite) {
            fitPanel(scrollPanel);
        }
        scrollPanel.resetScroll();
    }

    private static void fitPanel(final ScrollPanel scrollPanel) {
        final int contentHeight = scrollPanel.contentHeight;
        final int hudY = GameState.hudY;
        GameState.cursorX2 = 0;
        if (contentHeight > GameState.cursorY2) {
            GameState.cursorX2 = contentHeight - GameState.cursorY2;
            if (GameState.cursorX2 > hudY - GameState.cursorY2) {
                GameState.cursorX2 = hudY - GameState.cursorY2;
            }
        }
        scrollPanel.height = GameState.cursorX2 + GameState.cursorY2;
    }

    public static void loadTileStats() {
        if (GameData.objectives[GameState.levelIndex][GameState.stepIndex][0] >= 0) {
            GameState.goalEnergy = GameData.objectives[GameState.levelIndex][GameState.stepIndex][0];
        }
        else {
            GameState.goalEnergy = -99999;
        }
        if (GameData.objectives[GameState.levelIndex][GameState.stepIndex][21] >= 0) {
            GameState.goalMapSeed = GameData.objectives[GameState.levelIndex][GameState.stepIndex][21];
        }
        else {
            GameState.goalMapSeed = 0;
        }
        if (GameData.objectives[GameState.levelIndex][GameState.stepIndex][22] >= 0) {
            GameState.goalBonusP = GameData.objectives[GameState.levelIndex][GameState.stepIndex][22];
        }
        else {
            GameState.goalBonusP = 0;
        }
        if (GameData.objectives[GameState.levelIndex][GameState.stepIndex][17] >= 0) {
            GameState.goalBonusQ = GameData.objectives[GameState.levelIndex][GameState.stepIndex][17];
        }
        else {
            GameState.goalBonusQ = 0;
        }
        if (GameData.objectives[GameState.levelIndex][GameState.stepIndex][2] >= 0) {
            GameState.goalBonusA = GameData.objectives[GameState.levelIndex][GameState.stepIndex][2];
            GameState.bonusA = 0;
        }
        else {
            GameState.goalBonusA = 0;
        }
        if (GameData.objectives[GameState.levelIndex][GameState.stepIndex][3] >= 0) {
            GameState.goalBonusB = GameData.objectives[GameState.levelIndex][GameState.stepIndex][3];
            GameState.bonusB = 0;
        }
        else {
            GameState.goalBonusB = 0;
        }
        if (GameData.objectives[GameState.levelIndex][GameState.stepIndex][4] >= 0) {
            GameState.goalBonusC = GameData.objectives[GameState.levelIndex][GameState.stepIndex][4];
            GameState.bonusC = 0;
        }
        else {
            GameState.goalBonusC = 0;
        }
        if (GameData.objectives[GameState.levelIndex][GameState.stepIndex][15] >= 0) {
            GameState.goalBonusD = GameData.objectives[GameState.levelIndex][GameState.stepIndex][15];
            GameState.bonusD = 0;
        }
        else {
            GameState.goalBonusD = 0;
        }
        if (GameData.objectives[GameState.levelIndex][GameState.stepIndex][16] >= 0) {
            GameState.goalBonusE = GameData.objectives[GameState.levelIndex][GameState.stepIndex][16];
            GameState.bonusE = 0;
        }
        else {
            GameState.goalBonusE = 0;
        }
        if (GameData.objectives[GameState.levelIndex][GameState.stepIndex][5] >= 0) {
            GameState.goalBonusF = GameData.objectives[GameState.levelIndex][GameState.stepIndex][5];
            GameState.bonusF = 0;
        }
        else {
            GameState.goalBonusF = -99999;
        }
        if (GameData.objectives[GameState.levelIndex][GameState.stepIndex][6] >= 0) {
            GameState.goalBonusG = GameData.objectives[GameState.levelIndex][GameState.stepIndex][6];
            GameState.bonusG = 0;
        }
        else {
            GameState.goalBonusG = -99999;
        }
        if (GameData.objectives[GameState.levelIndex][GameState.stepIndex][7] >= 0) {
            GameState.goalBonusH = GameData.objectives[GameState.levelIndex][GameState.stepIndex][7];
            GameState.bonusH = 0;
        }
        else {
            GameState.goalBonusH = -99999;
        }
        if (GameData.objectives[GameState.levelIndex][GameState.stepIndex][8] >= 0) {
            GameState.goalBonusI = GameData.objectives[GameState.levelIndex][GameState.stepIndex][8];
            GameState.bonusI = 0;
        }
        else {
            GameState.goalBonusI = -99999;
        }
        if (GameData.objectives[GameState.levelIndex][GameState.stepIndex][9] >= 0) {
            GameState.goalBonusJ = GameData.objectives[GameState.levelIndex][GameState.stepIndex][9];
            GameState.bonusJ = 0;
        }
        else {
            GameState.goalBonusJ = -99999;
        }
        if (GameData.objectives[GameState.levelIndex][GameState.stepIndex][10] >= 0) {
            GameState.goalBonusK = GameData.objectives[GameState.levelIndex][GameState.stepIndex][10];
            GameState.bonusK = 0;
        }
        else {
            GameState.goalBonusK = -99999;
        }
        if (GameData.objectives[GameState.levelIndex][GameState.stepIndex][11] >= 0) {
            GameState.goalBonusL = GameData.objectives[GameState.levelIndex][GameState.stepIndex][11];
            GameState.bonusL = 0;
        }
        else {
            GameState.goalBonusL = -99999;
        }
        if (GameData.objectives[GameState.levelIndex][GameState.stepIndex][12] >= 0) {
            GameState.goalBonusM = GameData.objectives[GameState.levelIndex][GameState.stepIndex][12];
            GameState.bonusM = 0;
        }
        else {
            GameState.goalBonusM = -99999;
        }
        if (GameData.objectives[GameState.levelIndex][GameState.stepIndex][13] >= 0) {
            GameState.goalBonusN = GameData.objectives[GameState.levelIndex][GameState.stepIndex][13];
            GameState.bonusN = 0;
        }
        else {
            GameState.goalBonusN = -99999;
        }
        if (GameData.objectives[GameState.levelIndex][GameState.stepIndex][14] >= 0) {
            GameState.goalBonusO = GameData.objectives[GameState.levelIndex][GameState.stepIndex][14];
            GameState.bonusO = 0;
        }
        else {
            GameState.goalBonusO = -99999;
        }
        if (GameData.objectives[GameState.levelIndex][GameState.stepIndex][1] >= 0) {
            GameState.goalTotal = GameData.objectives[GameState.levelIndex][GameState.stepIndex][1];
        }
        else {
            GameState.goalTotal = 0;
        }
        if (GameData.objectives[GameState.levelIndex][GameState.stepIndex][18] >= 0) {
            GameState.goalList = GameData.objectives[GameState.levelIndex][GameState.stepIndex][18];
        }
        else {
            GameState.goalList = 0;
        }
        if (GameData.objectives[GameState.levelIndex][GameState.stepIndex][19] >= 0) {
            GameState.goalVisitors = GameData.objectives[GameState.levelIndex][GameState.stepIndex][19];
        }
        else {
            GameState.goalVisitors = 0;
        }
        if (GameData.objectives[GameState.levelIndex][GameState.stepIndex][20] >= 0) {
            GameState.goalResource = GameData.objectives[GameState.levelIndex][GameState.stepIndex][20];
        }
        else {
            GameState.goalResource = 0;
        }
        GameState.startTurn = GameState.turnCount;
        if (GameData.objectives[GameState.levelIndex][GameState.stepIndex][23] >= 0) {
            GameState.turnCap = GameState.startTurn + GameData.objectives[GameState.levelIndex][GameState.stepIndex][23];
        }
        else {
            GameState.turnCap = GameState.startTurn + 99999;
        }
    }

    public static void updateSelection() {
        if (GameState.level) {
            Shop.itemTotal = GameData.objectives[GameState.levelIndex][GameState.stepIndex][26];
            Visitors.markUnlocked(GameState.levelIndex, GameState.stepIndex);
        }
        if (GameState.hasSecondary) {
            GameState.altSlot = GameData.levelInfo[GameState.levelIndex][2] - 1;
            Shop.itemTotal = GameData.objectives[GameState.levelIndex][GameState.altSlot][26];
            Visitors.markUnlocked(GameState.levelIndex, GameState.altSlot);
        }
        GameState.stashCooldown = (GameState.pendingDamage = GameData.objectives[GameState.levelIndex][GameState.stepIndex][25]) << 1;
        GameState.spareSound = (GameData.levelInfo[GameState.levelIndex][5] << 1) / 2;
        GameState.pendingAttack = false;
    }

    public static boolean checkRequirements() {
        boolean b = true;
        if (GameState.energy < GameState.goalEnergy) {
            b = false;
        }
        if (GameState.resourceTotal < GameState.goalTotal) {
            b = false;
        }
        if (GameState.mapSeed < GameState.goalMapSeed) {
            b = false;
        }
        if (GameState.bonusA < GameState.goalBonusA) {
            b = false;
        }
        if (GameState.bonusB < GameState.goalBonusB) {
            b = false;
        }
        if (GameState.bonusC < GameState.goalBonusC) {
            b = false;
        }
        if (GameState.bonusD < GameState.goalBonusD) {
            b = false;
        }
        if (GameState.bonusE < GameState.goalBonusE) {
            b = false;
        }
        if (GameState.bonusF < GameState.goalBonusF) {
            b = false;
        }
        if (GameState.bonusG < GameState.goalBonusG) {
            b = false;
        }
        if (GameState.bonusH < GameState.goalBonusH) {
            b = false;
        }
        if (GameState.bonusI < GameState.goalBonusI) {
            b = false;
        }
        if (GameState.bonusJ < GameState.goalBonusJ) {
            b = false;
        }
        if (GameState.bonusK < GameState.goalBonusK) {
            b = false;
        }
        if (GameState.bonusL < GameState.goalBonusL) {
            b = false;
        }
        if (GameState.bonusM < GameState.goalBonusM) {
            b = false;
        }
        if (GameState.bonusN < GameState.goalBonusN) {
            b = false;
        }
        if (GameState.bonusO < GameState.goalBonusO) {
            b = false;
        }
        if (GameState.bonusP < GameState.goalBonusP) {
            b = false;
        }
        if (GameState.bonusQ < GameState.goalBonusQ) {
            b = false;
        }
        if (GameState.resources[3] < GameState.goalResource) {
            b = false;
        }
        if (Visitors.countWithState(4) < GameState.goalVisitors) {
            b = false;
        }
        if (GameState.goalList >= 0) {
            for (int i = GameData.goalLists[GameState.goalList].length / 3, j = 0; j < i; ++j) {
                if (GameData.goalLists[GameState.goalList][j * 3 + 2] == 0 && BuildingList.unitCount[GameData.goalLists[GameState.goalList][j * 3]] < GameData.goalLists[GameState.goalList][j * 3 + 1]) {
                    b = false;
                }
                if (GameData.goalLists[GameState.goalList][j * 3 + 2] == 1 && BuildingList.classCount[GameData.goalLists[GameState.goalList][j * 3]] < GameData.goalLists[GameState.goalList][j * 3 + 1]) {
                    b = false;
                }
            }
        }
        if (GameState.pausedFlag) {
            GameState.pausedFlag = false;
            b = true;
        }
        return b;
    }

    public static boolean isBusy() {
        return GameState.carryingItem || GameState.slotMenuOpen || GameState.inLeftPanel || GameState.inBattle || GameState.inCraftMenu || GameState.placeMode || GameState.dragMode || GameState.menuOpen || GameState.inSelectPanel;
    }

    public static boolean isIdle() {
        return !GameState.inDialogA && !GameState.inDialogB && !GameState.inBattle;
    }

    public static boolean hasFlag(final int n) {
        return (GameState.flagBits & n) > 0;
    }

    public static void setFlag(final int n) {
        GameState.flagBits |= n;
    }

    public static void placeBuilding(final int n, final int n2, final int n3, final boolean b) {
        boolean needsFreeTiles = true;
        final int cost = getBuildingCost(n3, true);
        if (b) {
            GameState.cycleIndex = 1;
        }
        else {
            GameState.cycleIndex = 0;
        }
        if (GameData.buildings[n3][17] >= 14) {
            needsFreeTiles = false;
        }
        if (needsFreeTiles) {
            markPlacements(n3, false);
            placeFootprint(n, n2, n3, false, false);
        }
        else {
            markPlacements(n3, false);
            placeFootprint(n, n2, n3, true, false);
        }
        BuildingList.addUnit(n3, n, n2, 127, GameState.cycleIndex, -1);
        addResource(cost, 0);
        clearMarks();
    }

    public static void handleAction() {
        if (GameState.eventCode == 1) {
            drawPanel(2);
            return;
        }
        if (GameState.eventCode != 2) {
            if (GameState.eventCode == 4) {
                if (GameState.energy + GameState.pendingDelta >= GameState.actionPrice) {
                    ++GameState.mapSeed;
                    GameState.energy -= GameState.actionPrice;
                    GameState.spendLog[GameState.turnCount % 7] += GameState.actionPrice;
                    clearZone(GameState.zoneToUnlock);
                }
                GameState.meterDirection = 1;
                return;
            }
            if (GameState.eventCode == 6) {
                return;
            }
            if (GameState.eventCode == 7) {
                final int s = GameState.selectedUnit;
                int n4;
                if ((n4 = Crew.units[s][0] - 200) >= 0) {
                    Visitors.resetTargetState(s);
                    Visitors.summonSlots[n4][1] = 2;
                    GameState.tileVisited[Visitors.summonSlots[n4][14]] = 2;
                    Crew.tryMoveTo(s, TileMap.markCol, TileMap.markRow, false);
                    Crew.units[s][7] = 10000;
                    Crew.units[s][14] = 111;
                }
                GameState.showPreview = false;
                GameState.targetSelected = false;
            }
            else if (GameState.eventCode == 5) {
                removeBuilding(TileMap.selCol, TileMap.selRow, GameState.hitKind);
                BuildingList.removeUnitsInView();
                addResource(-getBuildingCost(GameState.hitKind, false), 0);
                Crew.clearPendingMoves();
                applyBuildingEffects();
                GameState.energy += GameState.actionPrice;
                GameState.saleLog[GameState.turnCount % 7] += GameState.actionPrice;
            }
            else if (GameState.eventCode == 13) {
                for (int i = 0; i < Battle.enemyCount; ++i) {
                    Visitors.onPlayerKill(Battle.enemyIds[i], Battle.unitCount, -101, 0, Battle.enemyCount);
                }
                GameState.inDialogA = false;
            }
            else if (GameState.eventCode == 14) {
                for (int j = 0; j < Battle.enemyCount; ++j) {
                    Visitors.onAllyKill(Battle.enemyIds[j], Battle.unitCount, -101, 0, Battle.enemyCount);
                }
                GameState.inDialogB = false;
            }
            else {
                if (GameState.eventCode == 15) {
                    GameState.meterDirection = 0;
                    GameState.meterValue = 0;
                    GameState.inBattle = false;
                    if (GameState.stepIndex > 0) {
                        HG.dispatchCommand(8, 2);
                        return;
                    }
                    HG.dispatchCommand(2, GameState.levelIndex);
                    return;
                }
                if (GameState.eventCode == 3) {
                    drawPanel(31);
                    return;
                }
            }
        }
        GameState.meterDirection = 1;
    }

    public static void updateAction() {
        if (GameState.dragMode) {
            GameState.inputCooldown = 8;
            if (GameState.tileOkFlag) {
                cancelDrag();
                markPlacements(GameState.selectedItem, GameState.useAltScreen);
                placeFootprint(GameState.tileCol, GameState.tileRow, GameState.selectedItem, false, false);
                BuildingList.addUnit(GameState.selectedItem, GameState.tileCol, GameState.tileRow, GameState.hudOffsetA, GameState.cycleIndex, -1);
                GameState.energy -= Shop.lastValue;
                GameState.spendLog[GameState.turnCount % 7] += Shop.lastValue;
                addResource(Shop.lastDamage, 0);
                if (!hasFlag(256) && Shop.lastDamage <= 0 && GameData.buildings[GameState.selectedItem][8] > 0) {
                    drawPanel(109);
                    setFlag(256);
                }
                clearMarks();
                applyBuildingEffects();
                Sound.queueSlot(8);
                return;
            }
            Vibration.vibrate2();
            Sound.queueSlot(7);
            return;
        }
        if (GameState.placeMode) {
            GameState.inputCooldown = 8;
            if (GameState.tileOkFlag) {
                clearAttackState();
                markPlacements(GameState.selectedItem, GameState.useAltScreen);
                placeFootprint(GameState.tileCol, GameState.tileRow, GameState.selectedItem, false, false);
                BuildingList.addUnit(GameState.selectedItem, GameState.tileCol, GameState.tileRow, GameState.hudOffsetA, GameState.cycleIndex, -1);
                Sound.queueSlot(8);
                clearMarks();
                applyBuildingEffects();
                return;
            }
            Vibration.vibrate2();
            Sound.queueSlot(7);
        }
    }

    public static int interpolate(final int n, final int n2, final int n3, final int n4, final int n5) {
        int n6;
        if (n <= n2) {
            n6 = n3;
        }
        else if (n >= n4) {
            n6 = n5;
        }
        else {
            n6 = n3 + (n - n2) * (n5 - n3 + 1) / (n4 - n2);
        }
        return n6;
    }
}
