/**
 * Keeps the map as static per-tile byte records, a zone table and a link table, and drives
 * building placement, route finding and the game's info panels around them. loadMap allocates
 * everything, lets LevelSetup.build fill the map and then smooths layer-0 terrain values in three
 * neighbour passes. Placement follows a fixed order: prepareBuild or prepareRelocate calls
 * markPlacements, then saveState, and commitPlacement, cancelDrag or endRelocate later call
 * restoreState and clearMarks before any final placeFootprint. findRoute searches the zone link
 * graph for the first zone to step into. The second half builds ScrollPanel content for popup
 * panels and loads and checks the current step's goals, sharing almost all of its state through
 * GameScreen2 statics.
 */
public final class TileMap {

    // Tile layers: 0 terrain, 1 and 2 edge pieces along the two axes, 3 building slot,
    // 4 flag bits (0-1 facing, 2 fixed, 3 blocked, 4-5 rotation, 6 placeable),
    // 5 marker value, 6 decor (bits 0-4) and plants (bits 5-6), 7 blocking counter, 8 marker flags
    private static byte[][][] tiles = null;
    // Zone records: 0 zone number, 1 start col, 2 start row, 3 end col, 4 end row,
    // 5 extra value, 6 1 for floor zones, 7 floor style
    public static byte[][] zones = null;
    /**
     * One row per link: byte 0 is the from-zone number, byte 1 the to-zone number, and byte 2 is
     * set to 0 by linkZones; linkCount rows are in use.
     */
    private static byte[][] links = null;
    // Door cells of each link, stored as (col, row) pairs
    public static byte[][] linkDoors = null;
    /**
     * findRoute fills it with 1 for zones a route may not enter, and searchRoute reuses the same
     * array for its backtracking marks.
     */
    private static byte[] zoneBlocked = null;    // visited marks per zone during route search
    /**
     * addZone sets value 1 for indoor zones and value 2 for open zones, and openZone sets value 2
     * later; hasZoneFlag reads them by zone table index.
     */
    public static byte[] zoneFlags = null; // bit 0 and bit 1 per-zone state
    /**
     * Map width in tiles; loops run 0..mapCols-1, while the tile array has one extra column so
     * reads at mapCols stay in bounds.
     */
    public static int mapCols = 0;
    /**
     * Map height in tiles, with one spare row in the tile array in the same way as mapCols.
     */
    public static int mapRows = 0;
    /**
     * Number of rows of zones in use; addZone appends at this index, so at most 14 zones fit.
     */
    public static int zoneCount = 0;
    /**
     * Number of rows of links in use; linkZones writes at this index and then increments it, up to
     * 42.
     */
    private static int linkCount = 0;
    /**
     * Lowest hop count found so far by searchRoute; findRoute resets it to 9999 before each
     * search.
     */
    private static int bestCost;
    /**
     * Result of findRoute: the zone number to enter first, or -1 when no allowed route reached the
     * target.
     */
    public static int nextZone;
    /**
     * Count of anchor tiles markPlacements judged valid, minus those later cleared because a unit
     * stands in the footprint.
     */
    public static int placementCount = 0;
    // First and last tile of the currently selected building.
    public static int selCol = -1;
    public static int selRow = -1;
    public static int selEndCol = -1;
    public static int selEndRow = -1;
    /**
     * Door position recorded by linkZones for the last link whose two zones differ in flag 1;
     * confirmPanel sends a dismissed staff unit here.
     */
    public static int doorCol;
    /**
     * Row of that door; linkZones stores it as one past the middle row of the shared boundary.
     */
    public static int doorRow;
    /**
     * Columns of cells beside crossing-link doors, filled by addDoorTile; the array holds up to 10
     * entries.
     */
    public static int[] doorTilesX;
    /**
     * Rows matching doorTilesX entry for entry.
     */
    public static int[] doorTilesY;
    /**
     * Number of entries in doorTilesX and doorTilesY; loadMap resets it to 0.
     */
    public static int doorTileCount;
    public static boolean unitAtDoor;
    public static int doorFrame;
    /**
     * Snapshot of layers 3 to 7 of each tile, written by saveState and copied back by
     * restoreState.
     */
    private static byte[][][] savedState = null;
    /**
     * Scratch list of column offsets shared by buildOffsets, markPlacements, placeFootprint and
     * removeBuilding; each call overwrites it from index 0.
     */
    public static int[] offsetX;
    /**
     * Row offsets matching offsetX entry for entry.
     */
    public static int[] offsetY;
    /**
     * Total entries markPlacements puts in the offset lists: access cells, then footprint cells,
     * then the one-tile ring around the footprint.
     */
    private static int offsetCount;
    /**
     * Row of styleTable or iconTextStyles that the next addEntry uses; setStyle changes it and
     * showPanel starts each panel at 4.
     */
    private static int styleIndex = 0;
    public static int[] gapStyle;
    public static int[] sectionGapStyle;
    public static int[] barStyle;
    public static int[] separatorStyle;
    public static int[] sliderStyle;
    /**
     * Text style rows indexed by styleIndex; resetTextLayout rebuilds it, filling rows 1 and 3 to
     * 7 and leaving rows 0 and 2 zero.
     */
    private static int[][] styleTable;
    /**
     * Style array passed to ScrollPanel.addImage for icons; resetTextLayout recreates it on every
     * call.
     */
    public static int[] iconBounds;
    /**
     * Style rows for icon-plus-text blocks; index 3 selects the font, index 8 is padding, and
     * addEntry writes the block width and height into indexes 1 and 2.
     */
    private static int[][] iconTextStyles;
    /**
     * First slot id assigned to the last building type in GameData.buildings; findSpanStart and
     * findBuildingCorners only walk across slot ids below it.
     */
    private static int lastTypeFirstCell;
    // Slot index -> building type
    public static byte[] cellBuildingType;


    /**
     * Clears the per-zone flag bits for all 14 zone slots; loadMap does not reset zoneFlags and
     * addZone only ORs bits in, so this has to run before a new map is built or flags from an
     * earlier map remain.
     */
    public static void initZoneFlags() {
        TileMap.zoneFlags = new byte[14];
    }

    /**
     * Allocates all map tables for a mapCols by mapRows grid, gives every building type its block
     * of slot ids, sets the scroll limits, has LevelSetup.build fill the map for the seed and
     * mirror flag, and then replaces layer-0 values of 91 according to their neighbours.
     */
    public static void loadMap(int mapCols, int mapRows, int levelSeed, boolean mirror) {
        TileMap.mapCols = mapCols;
        TileMap.mapRows = mapRows;
        // One spare column and row beyond the map, because markPlacements reads edge pieces at c0
        // + width and r0 + height, which can equal mapCols or mapRows.
        TileMap.tiles = new byte[TileMap.mapCols + 1][TileMap.mapRows + 1][9];
        // Fourteen zone rows of 9 bytes each; the field comment above lists the bytes addZone
        // fills.
        TileMap.zones = new byte[14][9];
        TileMap.zoneBlocked = new byte[14];
        // Room for 42 links, with door cell arrays allocated per link in linkZones.
        TileMap.links = new byte[42][5];
        TileMap.linkDoors = new byte[42][];
        // Only layers 3 to 7 are snapshotted, so five bytes per map tile suffice and the spare row
        // and column are left out.
        TileMap.savedState = new byte[TileMap.mapCols][TileMap.mapRows][5];
        // Slot ids are stored in signed bytes, so 127 entries cover every positive value a tile
        // can hold in layer 3.
        TileMap.cellBuildingType = new byte[127];
        TileMap.offsetX = new int[32];
        TileMap.offsetY = new int[32];
        TileMap.doorTilesX = new int[10];
        TileMap.doorTilesY = new int[10];
        TileMap.doorTileCount = 0;
        TileMap.linkCount = 0;
        TileMap.zoneCount = 0;
        // Slot ids start at 1 so that 0 in layer 3 can mean no building. Each type with a
        // non-empty record gets width times height consecutive ids; for example, if the first two
        // types with records are 2x3 and 1x1, ids 1 to 6 map to the first and id 7 to the second.
        int i = 1;
        for (int j = 0; j < GameData.buildings.length; ++j) {
            // Records where the last type's block starts before its ids are handed out.
            if (j == GameData.buildings.length - 1) {
                TileMap.lastTypeFirstCell = i;
            }
            if (GameData.buildings[j].length > 0) {
                for (int k = GameData.buildings[j][0] * GameData.buildings[j][1], l = 0; l < k; ++l) {
                    TileMap.cellBuildingType[i] = (byte)j;
                    ++i;
                }
            }
        }
        // Sets every tile's marker value to -1 and clears its two marker bits before the level is
        // built.
        for (int j = 0; j < mapCols; ++j) {
            for (int k = 0; k < mapRows; ++k) {
                setTileMarker(j, k, -1, false, false);
            }
        }
        // Scroll bounds come from the isometric extent of the map: moving along rows shifts left
        // by half a tile width per row, moving along columns shifts right by half a tile width per
        // column, and each step down either axis adds half a tile height.
        GameScreen2.minX = GameScreen2.centerX + MapRenderer.tileWidth / 2 - TileMap.mapRows * (MapRenderer.tileWidth / 2);
        GameScreen2.maxX = -(GameScreen2.centerX + MapRenderer.tileWidth / 2) + TileMap.mapCols * (MapRenderer.tileWidth / 2);
        GameScreen2.minY = GameScreen2.centerY + MapRenderer.tileHeight / 2 - 120;
        GameScreen2.maxY = -(GameScreen2.centerY + MapRenderer.tileHeight) + TileMap.mapCols * (MapRenderer.tileHeight / 2) + TileMap.mapRows * (MapRenderer.tileHeight / 2);
        // Widens the bounds by half the screen on each side so any map edge can be scrolled to the
        // screen centre; the -120 in the vertical bounds shifts the top limit by a fixed amount.
        GameScreen2.minX -= Layout.width / 2;
        GameScreen2.maxX = GameScreen2.maxX + Layout.width / 2 + MapRenderer.tileWidth / 2;
        GameScreen2.minY -= Layout.height / 2 - 120;
        GameScreen2.maxY = GameScreen2.maxY + Layout.height / 2 + MapRenderer.tileHeight / 2;
        // When the map is narrower than the padded screen the minimum passes the maximum, so
        // horizontal scrolling is locked rather than clamped.
        if (GameScreen2.minX > GameScreen2.maxX) {
            GameScreen2.lockScrollX = true;
        }
        else {
            GameScreen2.lockScrollX = false;
        }
        // Same test for the vertical axis.
        if (GameScreen2.minY > GameScreen2.maxY) {
            GameScreen2.lockScrollY = true;
        }
        else {
            GameScreen2.lockScrollY = false;
        }
        // The three passes below rewrite layer-0 values of 91 according to the values around them,
        // so they run after this call has filled the map.
        LevelSetup.build(levelSeed, mirror);
        // First pass: a 91 tile with 91 on two perpendicular sides and 90 on the diagonal between
        // them becomes 103 to 106 depending on which diagonal. Neighbour checks read the grid as
        // already rewritten, so a tile changed earlier in the scan no longer counts as 91 for its
        // neighbours, and a later matching test overrides an earlier one.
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
        // Second pass over tiles still at 91: 90 on two perpendicular sides gives 99 to 102;
        // otherwise 90 on a single side gives 95 to 98. The flag b keeps a corner result from
        // being overwritten by the single-side tests.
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
        // Third pass: a tile still at 91 next to any value below 90 becomes 110 to 113; if it is
        // still 91, a diagonal neighbour below 90 gives 114 to 117. Every replacement value is 95
        // or more, so rewriting one tile never makes a neighbour look below 90 and scan order does
        // not change these tests.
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
                // A tile that became 110 to 113 and also has values below 90 on two perpendicular
                // sides is upgraded to one of 118 to 121.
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

    /**
     * Copies layers 3 to 7 of every map tile into savedState. Terrain, edge pieces and layer 8 are
     * not saved, so restoreState cannot undo changes to them.
     */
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

    /**
     * Copies the snapshot back over layers 3 to 7. Because callers take the snapshot right after
     * markPlacements, this restores the placeable bits as well, which is why every caller follows
     * it with clearMarks.
     */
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

    /**
     * Abandons a new-building drag: reverts to the snapshot taken in prepareBuild and removes the
     * placement marks, including the layer-8 highlight that the snapshot does not cover.
     */
    public static void cancelDrag() {
        TileMap.restoreState();
        TileMap.clearMarks();
        GameScreen2.dragMode = false;
    }

    /**
     * Leaves relocate mode the same way; the snapshot was taken after prepareRelocate removed the
     * old footprint, so restoring it does not put that building back into the tiles.
     */
    public static void endRelocate() {
        TileMap.restoreState();
        TileMap.clearMarks();
        GameScreen2.placeMode = false;
    }

    public static void closeSlotMenu() {
        GameScreen2.buildMenuOpen = false;
    }

    public static void closeCommandMenu() {
        GameScreen2.inBuildingMenu = false;
    }

    public static void closeResearchList() {
        GameScreen2.inResearchList = false;
    }

    /**
     * Copies unit 0's look value into playerLook when the editor closes; in tutorial mode it then
     * opens panel 1, which confirmPanel turns into panel 2.
     */
    public static void closeLookEditor() {
        GameScreen2.inLookEditor = false;
        GameScreen2.loadFromSave = false;
        GameScreen2.playerLook = UnitMover.units[0][22];
        if (GameScreen2.tutorialMode) {
            showPanel(1);
        }
    }

    /**
     * Closes the selection view and puts target and cursor back to the positions saved in
     * GameScreen2 before the selection began.
     */
    public static void closeSelectPanel() {
        GameScreen2.showPreview = false;
        GameScreen2.inStaffList = false;
        GameScreen2.targetSelected = false;
        GameScreen2.targetX = GameScreen2.savedTargetX;
        GameScreen2.targetY = GameScreen2.savedTargetY;
        GameScreen2.cursorX = GameScreen2.savedCursorX;
        GameScreen2.cursorY = GameScreen2.savedCursorY;
    }

    /**
     * Starts a drag for building type value. cycleIndex is reset to 0 first because buildOffsets
     * and markPlacements read it for the footprint orientation, and saveState comes after
     * markPlacements so a later restoreState brings back exactly this marked state.
     */
    public static void prepareBuild(final int value) {
        GameScreen2.cycleIndex = 0;
        GameScreen2.cycleCount = GameData.buildings[value][3];
        // 127 is the value later handed to UnitRegistry.addBuilding for a new building;
        // prepareRelocate uses the stored value of the building instead.
        GameScreen2.hudOffsetA = 127;
        GameScreen2.useAltScreen = false;
        // Types whose byte 17 is 13 set useAltScreen, which makes markPlacements also require edge
        // pieces along one side of the footprint.
        if (GameData.buildings[value][17] == 13) {
            GameScreen2.useAltScreen = true;
        }
        markPlacements(value, GameScreen2.useAltScreen);
        TileMap.saveState();
        GameScreen2.dragMode = true;
        GameScreen2.selectedItem = value;
    }

    /**
     * Starts moving the selected building: takes its rotation from the tile, finds its registry
     * slot, lifts the footprint off the map and marks where it can go. removeBuilding runs before
     * markPlacements so the building's own tiles and ring counters do not block its new position.
     */
    public static void prepareRelocate(final int value) {
        GameScreen2.cycleIndex = TileMap.getTileRotation(TileMap.selCol, TileMap.selRow);
        final int col = TileMap.selCol;
        final int row = TileMap.selRow;
        int match = -1;
        // The registry stores buildings by their top-left tile, so the selected tile is first
        // walked back to the start of its span.
        final byte[] spanStart = findSpanStart(col, row);
        // Scans all 100 registry slots and keeps the last live one whose stored column and row
        // match; the code expects a match, since slot -1 would be used otherwise.
        for (int i = 0; i < 100; ++i) {
            if (UnitRegistry.buildingSlots[0][i] > 0 && UnitRegistry.buildingSlots[1][i] == spanStart[0] && UnitRegistry.buildingSlots[2][i] == spanStart[1]) {
                match = i;
            }
        }
        GameScreen2.hudOffsetA = UnitRegistry.buildingSlots[7][match];
        GameScreen2.useAltScreen = false;
        if (GameData.buildings[value][17] == 13) {
            GameScreen2.useAltScreen = true;
        }
        // Remembers where the building was and how it was turned before removeBuilding clears the
        // tiles.
        GameScreen2.dragTileX = TileMap.selCol;
        GameScreen2.dragTileY = TileMap.selRow;
        GameScreen2.dragTurn = GameScreen2.cycleIndex;
        // removeBuilding sets GameScreen2.cycleIndex again from the tile's rotation, which is the
        // same value read above.
        removeBuilding(TileMap.selCol, TileMap.selRow, GameScreen2.hitKind);
        UnitRegistry.removeSelectedBuilding();
        GameScreen2.cycleCount = GameData.buildings[value][3];
        markPlacements(value, GameScreen2.useAltScreen);
        TileMap.saveState();
        GameScreen2.placeMode = true;
        GameScreen2.selectedItem = value;
    }

    /**
     * Rebuilds the placement marks for the current selection and orientation: back to the last
     * snapshot, strip its marks, mark again and take a new snapshot so later restores match the
     * new marks.
     */
    public static void refreshPlacements() {
        TileMap.restoreState();
        TileMap.clearMarks();
        markPlacements(GameScreen2.selectedItem, GameScreen2.useAltScreen);
        TileMap.saveState();
    }

    public static byte getTerrain(final int x, final int y) {
        return TileMap.tiles[x][y][0];
    }

    public static byte getRowEdgePiece(final int x, final int y) {
        return TileMap.tiles[x][y][1];
    }

    public static byte getColEdgePiece(final int x, final int y) {
        return TileMap.tiles[x][y][2];
    }

    /**
     * Sets the selection corners when the cursor is on a building whose type byte 17 is below 15,
     * and resets all four to -1 otherwise. findTileAt with probing may move tileCol and tileRow
     * first, so findBuildingCorners sees the corrected tile.
     */
    public static void updateCursorTarget() {
        boolean b = false;
        byte slot;
        if ((slot = findTileAt(GameScreen2.tileCol, GameScreen2.tileRow, true)) > 0 && GameData.buildings[TileMap.cellBuildingType[slot]][17] < 15) {
            b = true;
        }
        if (b) {
            TileMap.findBuildingCorners(GameScreen2.tileCol, GameScreen2.tileRow);
        }
        else {
            TileMap.selCol = -1;
            TileMap.selRow = -1;
            TileMap.selEndCol = -1;
            TileMap.selEndRow = -1;
        }
    }

    /**
     * Returns the layer-3 slot id at (col, row), or 0 off the map. With b set it first probes
     * screen points below the cursor, 6 pixels apart up to 144, and if a building there is tall
     * enough to reach the cursor it becomes the hit tile and GameScreen2's tile fields are
     * updated.
     */
    public static byte findTileAt(int col, int row, final boolean b) {
        if (b) {
            // Probe upwards from the cursor for a building tall enough to cover it
            for (int i = 0; i < 25; ++i) {
                final int packed;
                // (i << 1) * 6 / 2 equals 6 * i; screenToTile packs col + row * 128, so % 128 and
                // / 128 split it.
                final int n = (packed = screenToTile(GameScreen2.cursorX, GameScreen2.cursorY + (i << 1) * 6 / 2)) % 128;
                final int n2;
                if ((n2 = packed / 128) < TileMap.mapRows && n2 >= 0 && n < TileMap.mapCols && n >= 0 && TileMap.tiles[n][n2][3] > 0) {
                    final byte b2 = TileMap.cellBuildingType[TileMap.tiles[n][n2][3]];
                    // Byte 24 of the type record is compared with the probe distance; for example
                    // at i = 3 the probe is 18 pixels away and a type with 20 there counts as
                    // covering the cursor.
                    if (b2 > 0 && GameData.buildings[b2][24] >= (i << 1) * 6 / 2) {
                        col = (GameScreen2.tileCol = n);
                        row = (GameScreen2.tileRow = n2);
                        GameScreen2.tileType = TileMap.getZoneAt(GameScreen2.tileCol, GameScreen2.tileRow);
                        // Setting i to 99 ends the loop at the first hit, so the nearest covering
                        // building wins.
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

    /**
     * Layer 6 bits 0 to 4, a value from 0 to 31.
     */
    public static byte getTileDecor(final int x, final int y) {
        return (byte)(TileMap.tiles[x][y][6] & 0x1F);
    }

    /**
     * Layer 6 bits 5 and 6 shifted down, a value from 0 to 3.
     */
    public static byte getTilePlants(final int x, final int y) {
        return (byte)((TileMap.tiles[x][y][6] & 0x60) / 32);
    }

    /**
     * Layer 4 bits 4 and 5 shifted down, the quarter-turn index 0 to 3 stored by placeFootprint.
     */
    public static byte getTileRotation(final int x, final int y) {
        return (byte)((TileMap.tiles[x][y][4] & 0x30) / 16);
    }

    /**
     * Layer 4 bits 0 and 1; applyBuildingEffects uses this value to weaken a building's effect.
     */
    public static byte getTileFacing(final int x, final int y) {
        return (byte)(TileMap.tiles[x][y][4] & 0x3);
    }

    /**
     * Mask 0x4F keeps bits 0 to 3 and 6 and clears the old rotation along with bit 7; rotation is
     * expected in 0 to 3, so for example 1 adds 0x10 and 3 adds 0x30.
     */
    private static void setTileRotation(final int x, final int y, final int rotation) {
        TileMap.tiles[x][y][4] = (byte)((TileMap.tiles[x][y][4] & 0x4F) + (rotation << 4));
    }

    /**
     * Stores the marker value in layer 5 and sets or clears layer-8 bits 0 and 1 from the two
     * flags; the clearing masks also clear bit 7 of layer 8.
     */
    public static void setTileMarker(final int x, final int y, final int markerValue, final boolean b, final boolean b2) {
        TileMap.tiles[x][y][5] = (byte)markerValue;
        if (b) {
            TileMap.tiles[x][y][8] |= 0x1;
        }
        else {
            TileMap.tiles[x][y][8] &= 0x7E;
        }
        if (b2) {
            TileMap.tiles[x][y][8] |= 0x2;
        }
        else {
            TileMap.tiles[x][y][8] &= 0x7D;
        }
    }

    public static boolean isFixed(final int x, final int y) {
        return (TileMap.tiles[x][y][4] & 0x4) == 0x4;
    }

    public static boolean isPlaceable(final int x, final int y) {
        return (TileMap.tiles[x][y][4] & 0x40) == 0x40;
    }

    /**
     * Layer-8 bit 6 is the footprint highlight markPlacements sets on every cell of a valid
     * placement.
     */
    public static boolean isMarked(final int x, final int y) {
        return (TileMap.tiles[x][y][8] & 0x40) == 0x40;
    }

    /**
     * A tile counts as walkable while layer-4 bit 3 is clear; addZone sets it for closed zones and
     * clearTileFlags removes it.
     */
    public static boolean isWalkable(final int x, final int y) {
        return (TileMap.tiles[x][y][4] & 0x8) == 0x0;
    }

    /**
     * Keeps the plant bits and ORs in the new decor value, which has to fit in 5 bits;
     * applyBuildingEffects caps it at 31 first.
     */
    private static void setTileDecor(final int x, final int y, final int decor) {
        TileMap.tiles[x][y][6] &= 0x60;
        TileMap.tiles[x][y][6] |= decor;
    }

    /**
     * Keeps the decor bits and ORs in plants shifted to bits 5 and 6, so values above 3 would
     * spill into bit 7.
     */
    private static void setTilePlants(final int x, final int y, final int plants) {
        TileMap.tiles[x][y][6] &= 0x1F;
        TileMap.tiles[x][y][6] |= plants << 5;
    }

    public static void markPlaceable(final int x, final int y) {
        TileMap.tiles[x][y][4] |= 0x40;
    }

    /**
     * Mask 0x77 clears layer-4 bit 3, which makes the tile walkable, and bit 7, while keeping
     * facing, fixed, rotation and placeable bits.
     */
    private static void clearTileFlags(final int x, final int y) {
        TileMap.tiles[x][y][4] &= 0x77;
    }

    private static void setTileFixed(final int x, final int y) {
        TileMap.tiles[x][y][4] |= 4;
    }

    /**
     * ORs bits into a zone's flags; nothing here ever clears them except initZoneFlags.
     */
    private static void setZoneFlag(final int n, final int n2) {
        TileMap.zoneFlags[n] |= n2;
    }

    /**
     * True only when every bit of n2 is set, so asking for 3 needs both flags; a negative zone
     * index returns false instead of failing.
     */
    public static boolean hasZoneFlag(final int n, final int n2) {
        boolean b = false;
        if (n >= 0 && (TileMap.zoneFlags[n] & n2) == n2) {
            b = true;
        }
        return b;
    }

    /**
     * Makes every tile of zone table row n walkable and gives the zone flag 2. The end column and
     * row are exclusive, since addZone stores start plus size there.
     */
    public static void openZone(final int n) {
        for (int i = TileMap.zones[n][1]; i < TileMap.zones[n][3]; ++i) {
            for (int j = TileMap.zones[n][2]; j < TileMap.zones[n][4]; ++j) {
                clearTileFlags(i, j);
            }
        }
        setZoneFlag(n, 2);
    }

    /**
     * Counts zone slots that have both flag values set; unused slots keep zero flags and are never
     * counted.
     */
    public static int countOpenHalls() {
        int n = 0;
        for (int i = 0; i < 14; ++i) {
            if (hasZoneFlag(i, 2) && hasZoneFlag(i, 1)) {
                ++n;
            }
        }
        return n;
    }

    /**
     * Clears layer-4 bits 6 and 7 on an in-map tile that is currently placeable and reports
     * whether it did. The bounds check lets markPlacements pass positions that fall off the map,
     * and the return value makes it lower placementCount once per tile that was actually marked.
     */
    private static boolean clearPlaceable(final int x, final int y) {
        boolean cleared = false;
        if (x >= 0 && y >= 0 && x < TileMap.mapCols && y < TileMap.mapRows && isPlaceable(x, y)) {
            TileMap.tiles[x][y][4] &= 0x3F;
            cleared = true;
        }
        return cleared;
    }

    /**
     * Removes both kinds of placement mark from every map tile: the placeable bit on anchors and
     * the layer-8 footprint highlight, whose mask 0x3F also clears bit 7.
     */
    public static void clearMarks() {
        for (int i = 0; i < TileMap.mapCols; ++i) {
            for (int j = 0; j < TileMap.mapRows; ++j) {
                clearPlaceable(i, j);
                if (i >= 0 && j >= 0 && i < TileMap.mapCols && j < TileMap.mapRows && isMarked(i, j)) {
                    TileMap.tiles[i][j][8] &= 0x3F;
                }
            }
        }
    }

    /**
     * Sum of the column and row distances; for example (1, 2) to (4, 0) gives 3 + 2 = 5.
     */
    public static int manhattanDistance(final int n, final int n2, final int n3, final int n4) {
        return Math.abs(n - n3) + Math.abs(n2 - n4);
    }

    /**
     * Walks from (col, row) to the top-left cell of a building span and returns it as {col, row}.
     * It steps left while the next cell holds a slot id below lastTypeFirstCell and the current
     * cell has no column edge piece, then steps up the same way using row edge pieces.
     */
    private static byte[] findSpanStart(int col, int row) {
        final byte[] array = new byte[2];
        boolean done = false;
        while (col > 0 && row >= 0 && row < TileMap.mapRows && !done) {
            if (findTileAt(col - 1, row, false) > 0 && findTileAt(col - 1, row, false) < TileMap.lastTypeFirstCell && getColEdgePiece(col, row) == 0) {
                --col;
            }
            else {
                done = true;
            }
        }
        done = false;
        while (row > 0 && col >= 0 && col < TileMap.mapCols && !done) {
            if (findTileAt(col, row - 1, false) > 0 && findTileAt(col, row - 1, false) < TileMap.lastTypeFirstCell && getRowEdgePiece(col, row) == 0) {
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

    /**
     * Sets selCol and selRow to the span start and selEndCol and selEndRow to the span end. The
     * end walk goes right and then down from the given tile with the same tests as findSpanStart,
     * but reads the edge piece of the cell being entered, since a piece on a cell sits on its left
     * or top side.
     */
    public static void findBuildingCorners(int col, int row) {
        final byte[] start = findSpanStart(col, row);
        final byte[] array = new byte[2];
        boolean done = false;
        while (col < TileMap.mapCols - 1 && row >= 0 && row < TileMap.mapRows && !done) {
            if (findTileAt(col + 1, row, false) > 0 && findTileAt(col + 1, row, false) < TileMap.lastTypeFirstCell && getColEdgePiece(col + 1, row) == 0) {
                ++col;
            }
            else {
                done = true;
            }
        }
        done = false;
        while (row < TileMap.mapRows - 1 && row >= 0 && col < TileMap.mapCols && !done) {
            if (findTileAt(col, row + 1, false) > 0 && findTileAt(col, row + 1, false) < TileMap.lastTypeFirstCell && getRowEdgePiece(col, row + 1) == 0) {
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
        TileMap.selEndCol = end[0];
        TileMap.selEndRow = end[1];
    }

    // Records a link between two zones and puts a door where their areas touch.
    public static void linkZones(final int fromZone, final int toZone, int style) {
        // Table row of the from zone; it stays 0 when no zone has that number.
        int fromIdx = 0;
        int toIdx = 0;
        // Cells covered by the from zone, marked including its end column and row, so a zone whose
        // start equals the other's end shares that line; for example, cols 0 to 5 and a zone
        // starting at col 5 share col 5.
        final byte[][] overlap = new byte[TileMap.mapCols + 1][TileMap.mapRows + 1];
        int firstCol = -1;
        int firstRow = -1;
        int lastCol = -1;
        int lastRow = -1;
        int farSlot = 0;
        int nearSlot = 0;
        boolean crossesArea = false;
        // Styles above 2 are folded onto 1 or 2: 3 becomes 2 and 4 becomes 1.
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
                // The link crosses an area boundary when exactly one of the two zones has flag 1;
                // such links get the fixed pieces and door bookkeeping below.
                if (hasZoneFlag(fromIdx, 1) && !hasZoneFlag(toIdx, 1) || hasZoneFlag(toIdx, 1) && !hasZoneFlag(fromIdx, 1)) {
                    crossesArea = true;
                }
            }
        }
        // Scans the to zone, also including its end line, for cells inside the from zone's mark.
        // The first hit fixes firstCol and firstRow and each later hit moves lastCol and lastRow,
        // so on a straight shared line they end up at its two ends.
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
                        // Same column at both ends means a vertical shared line. When that line is
                        // the from zone's start column, the from zone lies on the line's side, so
                        // near slots 0 and 1 take the line cell; otherwise the far slots do.
                        // Either way slots 0 and 1 end up holding the cell inside the from zone.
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
                        // Same choice for a horizontal shared line, comparing against the from
                        // zone's start row.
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
        // Only places a door when at least two shared cells were found.
        if (firstCol != -1 && lastCol != -1) {
            if (firstCol == lastCol) {
                TileMap.linkDoors[TileMap.linkCount] = new byte[4];
                // Door piece base: style 0 gives 6, which is below 10 and so adds no pieces; style
                // 1 gives 16 and style 2 gives 26.
                final int piece = 6 + style * 10;
                // Door centre along the shared line; for example, shared rows 2 to 9 give (9 + 2 -
                // 1) / 2 = 5.
                final int mid = (lastRow + firstRow - 1) / 2;
                // Layer 7 is set to -1 on three cells on each side of the door. markPlacements
                // rejects footprints over negative values, so nothing can be built in the doorway,
                // while -1 stays above the -10 that the ring test looks for.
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
                // A plain link writes three door pieces, piece to piece + 2, into the column edge
                // layer from row mid + 1 up to mid - 1.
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
                        TileMap.doorCol = firstCol;
                        TileMap.doorRow = mid + 1;
                        addDoorTile(TileMap.doorCol, TileMap.doorRow - 1);
                        addDoorTile(TileMap.doorCol, TileMap.doorRow);
                        addDoorTile(TileMap.doorCol - 1, TileMap.doorRow - 1);
                        addDoorTile(TileMap.doorCol - 1, TileMap.doorRow);
                        // Both stored door cells move down one row to match the shifted door.
                        TileMap.linkDoors[TileMap.linkCount][nearSlot + 1] = (byte)(mid + 1);
                        TileMap.linkDoors[TileMap.linkCount][farSlot + 1] = (byte)(mid + 1);
                    }
                }
            }
            else {
                // Horizontal shared line: the same steps as above with columns and rows swapped,
                // using the row edge layer and the cell above firstRow as the far side.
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
                        TileMap.doorCol = mid + 1;
                        TileMap.doorRow = firstRow;
                        addDoorTile(TileMap.doorCol - 1, TileMap.doorRow);
                        addDoorTile(TileMap.doorCol, TileMap.doorRow);
                        addDoorTile(TileMap.doorCol - 1, TileMap.doorRow - 1);
                        addDoorTile(TileMap.doorCol, TileMap.doorRow - 1);
                        // Here the door moves one column right, so both stored door columns shift
                        // to mid + 1.
                        TileMap.linkDoors[TileMap.linkCount][nearSlot] = (byte)(mid + 1);
                        TileMap.linkDoors[TileMap.linkCount][farSlot] = (byte)(mid + 1);
                    }
                }
            }
        }
        // The link is counted even when no shared cells were found and no door array was created.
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

    private static void addDoorTile(final int col, final int row) {
        TileMap.doorTilesX[TileMap.doorTileCount] = col;
        TileMap.doorTilesY[TileMap.doorTileCount] = row;
        ++TileMap.doorTileCount;
    }

    // Finds the first zone to step into on the shortest link path from one zone to another.
    public static void findRoute(final int fromZone, final int toZone, final boolean ignoreLocks) {
        TileMap.bestCost = 9999;
        TileMap.nextZone = -1;
        for (int i = 0; i < TileMap.zoneCount; ++i) {
            if (!hasZoneFlag(i, 1) && !ignoreLocks || !hasZoneFlag(i, 2)) {
                TileMap.zoneBlocked[i] = 1;
            }
            else {
                TileMap.zoneBlocked[i] = 0;
            }
        }
        for (int i = 0; i < TileMap.linkCount; ++i) {
            // Each link is usable in both directions, so both ends are checked against fromZone,
            // and each allowed neighbour starts a search at cost 0 with itself as the first step.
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

    /**
     * Recursive search from zone towards target, counting hops in cost and carrying the first step
     * unchanged. It marks the zone it arrived from on entry and unmarks it on return, so every
     * simple path is tried. For example, with links A-B and B-C, searching from A to C reaches C
     * at cost 1 and sets nextZone to B.
     */
    private static void searchRoute(final int cost, final int firstStep, final int fromZone, final int zone, final int target, final byte[] visited) {
        visited[fromZone] = 1;
        // Reaching the target ends this branch; a tie with the best cost so far keeps the earlier
        // first step.
        if (zone == target) {
            if (cost < TileMap.bestCost) {
                TileMap.bestCost = cost;
                TileMap.nextZone = firstStep;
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
        // Backtracking: the mark is removed so other branches may pass through this zone.
        visited[fromZone] = 0;
    }

    /**
     * Returns the zone number of the first zone whose rectangle holds the tile, using exclusive
     * end bounds, or -1 when none does. Setting i to zoneCount ends the loop early.
     */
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

    /**
     * Appends a zone record, sets its flags and fills its rectangle: layer-0 ground from
     * floorKind, walkable or blocked tiles from isOpen, and optional wall pieces along the first
     * row and first column. floorKind below 64 selects an indoor floor style; 64 and above select
     * an outdoor pattern numbered floorKind - 64.
     */
    public static void addZone(final int zoneId, final int startCol, final int startRow, final int zoneWidth, final int zoneHeight, final int floorKind, final int wallKind, final boolean rowWalls, final boolean colWalls, final boolean isOpen, final boolean isIndoor, final int costHundreds) {
        int pattern = 0;
        int rowOff = 0;
        int colOff = 0;
        TileMap.zones[TileMap.zoneCount][0] = (byte)zoneId;
        TileMap.zones[TileMap.zoneCount][1] = (byte)startCol;
        TileMap.zones[TileMap.zoneCount][2] = (byte)startRow;
        TileMap.zones[TileMap.zoneCount][3] = (byte)(startCol + zoneWidth);
        TileMap.zones[TileMap.zoneCount][4] = (byte)(startRow + zoneHeight);
        // costHundreds is stored as a signed byte, so values above 127 would not survive.
        TileMap.zones[TileMap.zoneCount][5] = (byte)costHundreds;
        if (isIndoor) {
            setZoneFlag(TileMap.zoneCount, 1);
        }
        if (isOpen) {
            setZoneFlag(TileMap.zoneCount, 2);
        }
        ++TileMap.zoneCount;
        int wallStyle;
        // Wall style comes from the level's style list for wallKind, folded into 1 to 3; wallKind
        // 100 takes the last entry of the list as it is.
        if (wallKind != 100) {
            wallStyle = (GameData.levelStyles[GameScreen2.levelIndex][1][wallKind - 1] - 1) % 3 + 1;
        }
        else {
            wallStyle = GameData.levelStyles[GameScreen2.levelIndex][1][GameData.levelStyles[GameScreen2.levelIndex][1].length - 1];
        }
        boolean outdoor;
        // Indoor zones store a floor style folded into 1 to 5 in byte 7; outdoor zones store 0
        // there.
        if (floorKind < 64) {
            TileMap.zones[TileMap.zoneCount - 1][7] = (byte)((GameData.levelStyles[GameScreen2.levelIndex][0][floorKind - 1] - 1) % 5 + 1);
            outdoor = false;
        }
        else {
            TileMap.zones[TileMap.zoneCount - 1][7] = 0;
            outdoor = true;
        }
        while (rowOff < zoneHeight) {
            colOff = 0;
            while (colOff < zoneWidth) {
                byte ground;
                if (!outdoor) {
                    // Indoor ground is the floor style times 10 plus RandomUtil.nextInt(1), and
                    // byte 6 marks the zone as a floor zone.
                    ground = (byte)(TileMap.zones[TileMap.zoneCount - 1][7] * 10 + RandomUtil.nextInt(1));
                    TileMap.zones[TileMap.zoneCount - 1][6] = 1;
                }
                else {
                    // Outdoor ground starts at 92 plus a random offset; each pattern below then
                    // overrides some cells with 91, 90, 107 or 108, and later overrides win.
                    pattern = floorKind - 64;
                    ground = (byte)(92 + RandomUtil.nextInt(3));
                    // Pattern 1 is a vertical strip: the first two and last three columns get 91,
                    // the middle half of columns gets 90, and column width/2 - 1 gets 108 on even
                    // rows. With width 12, columns 0, 1, 9, 10 and 11 get 91, columns 3 to 8 get
                    // 90 and column 5 gets 108 on even rows.
                    if (pattern == 1) {
                        if (colOff == zoneWidth - 3 || colOff == zoneWidth - 2 || colOff == zoneWidth - 1 || colOff == 1 || colOff == 0) {
                            ground = (byte)(91 + RandomUtil.nextInt(1));
                        }
                        if (colOff >= zoneWidth / 4 && colOff < zoneWidth * 3 / 4) {
                            ground = 90;
                            if (colOff == zoneWidth / 2 - 1 && rowOff % 2 == 0) {
                                ground = 108;
                            }
                        }
                    }
                    // Patterns 2 and 5 put a two-row band of 91 at rows 1 and 2 or rows 3 and 4.
                    if (pattern == 2 && (rowOff == 1 || rowOff == 2)) {
                        ground = (byte)(91 + RandomUtil.nextInt(1));
                    }
                    if (pattern == 5 && (rowOff == 3 || rowOff == 4)) {
                        ground = (byte)(91 + RandomUtil.nextInt(1));
                    }
                    if (pattern == 3) {
                        ground = (byte)(92 + RandomUtil.nextInt(3));
                    }
                    // Pattern 4 gives 91 to columns 1 and 2 and to rows 1 and 2 right of column 2;
                    // pattern 6 is the same with rows and columns swapped.
                    if (pattern == 4 && ((rowOff == 1 || rowOff == 2) && colOff > 2 || colOff == 1 || colOff == 2)) {
                        ground = (byte)(91 + RandomUtil.nextInt(1));
                    }
                    if (pattern == 6 && ((colOff == 1 || colOff == 2) && rowOff > 2 || rowOff == 1 || rowOff == 2)) {
                        ground = (byte)(91 + RandomUtil.nextInt(1));
                    }
                    // Pattern 17 is pattern 1 turned: border rows get 91, the middle half of rows
                    // gets 90, and row height/2 - 1 gets 107 on even columns.
                    if (pattern == 17) {
                        if (rowOff == zoneHeight - 3 || rowOff == zoneHeight - 2 || rowOff == zoneHeight - 1 || rowOff == 1 || rowOff == 0) {
                            ground = (byte)(91 + RandomUtil.nextInt(1));
                        }
                        if (rowOff >= zoneHeight / 4 && rowOff < zoneHeight * 3 / 4) {
                            ground = 90;
                            if (rowOff == zoneHeight / 2 - 1 && colOff % 2 == 0) {
                                ground = 107;
                            }
                        }
                    }
                    if (pattern == 18 && (colOff == zoneWidth - 2 || colOff == zoneWidth - 3)) {
                        ground = (byte)(91 + RandomUtil.nextInt(1));
                    }
                    // Pattern 33 combines both strips and their borders, with the horizontal strip
                    // written last so it wins where they cross.
                    if (pattern == 33) {
                        if (colOff == zoneWidth - 3 || colOff == zoneWidth - 2 || colOff == zoneWidth - 1 || colOff == 1 || colOff == 0) {
                            ground = (byte)(91 + RandomUtil.nextInt(1));
                        }
                        if (rowOff == zoneHeight - 3 || rowOff == zoneHeight - 2 || rowOff == zoneHeight - 1 || rowOff == 1 || rowOff == 0) {
                            ground = (byte)(91 + RandomUtil.nextInt(1));
                        }
                        if (colOff >= zoneWidth / 4 && colOff < zoneWidth * 3 / 4) {
                            ground = 90;
                            if (colOff == zoneWidth / 2 - 1 && rowOff % 2 == 0) {
                                ground = 108;
                            }
                        }
                        if (rowOff >= zoneHeight / 4 && rowOff < zoneHeight * 3 / 4) {
                            ground = 90;
                            if (rowOff == zoneHeight / 2 - 1 && colOff % 2 == 0) {
                                ground = 107;
                            }
                        }
                    }
                    // Patterns 40 to 43 are pattern 33 with each strip cut short: one end of each
                    // strip stays at the zone edge and the other stops at the three-quarter line,
                    // and the dash marks cover only the half on the same side as that zone edge.
                    // The one-pass loop only holds the bound variables.
                    if (pattern >= 40) {
                        for (int n13 = zoneWidth / 4, n14 = zoneWidth * 3 / 4, n15 = zoneHeight * 3 / 4, n16 = zoneHeight / 4, n17 = 0, n18 = zoneWidth, n19 = 0, n20 = zoneHeight, n21 = 0; n21 < 1; ++n21) {
                            if (pattern == 40) {
                                n13 = 0;
                                n16 = 0;
                                n18 = zoneWidth / 2 - 1;
                                n20 = zoneHeight / 2 - 1;
                            }
                            if (pattern == 41) {
                                n14 = zoneWidth;
                                n16 = 0;
                                n17 = zoneWidth / 2 - 1;
                                n20 = zoneHeight / 2 - 1;
                            }
                            if (pattern == 42) {
                                n13 = 0;
                                n15 = zoneHeight;
                                n18 = zoneWidth / 2 - 1;
                                n19 = zoneHeight / 2 - 1;
                            }
                            if (pattern == 43) {
                                n14 = zoneWidth;
                                n15 = zoneHeight;
                                n17 = zoneWidth / 2 - 1;
                                n19 = zoneHeight / 2 - 1;
                            }
                            if (colOff == zoneWidth - 3 || colOff == zoneWidth - 2 || colOff == zoneWidth - 1 || colOff == 1 || colOff == 0) {
                                ground = (byte)(91 + RandomUtil.nextInt(1));
                            }
                            if (rowOff == zoneHeight - 3 || rowOff == zoneHeight - 2 || rowOff == zoneHeight - 1 || rowOff == 1 || rowOff == 0) {
                                ground = (byte)(91 + RandomUtil.nextInt(1));
                            }
                            if (colOff >= zoneWidth / 4 && colOff < zoneWidth * 3 / 4 && rowOff >= n16 && rowOff < n15) {
                                ground = 90;
                                if (colOff == zoneWidth / 2 - 1 && rowOff % 2 == 0 && rowOff >= n19 && rowOff <= n20) {
                                    ground = 108;
                                }
                            }
                            if (rowOff >= zoneHeight / 4 && rowOff < zoneHeight * 3 / 4 && colOff >= n13 && colOff < n14) {
                                ground = 90;
                                if (rowOff == zoneHeight / 2 - 1 && colOff % 2 == 0 && colOff >= n17 && colOff <= n18) {
                                    ground = 107;
                                }
                            }
                        }
                    }
                    TileMap.zones[TileMap.zoneCount - 1][6] = 0;
                }
                // Layer-0 ground is written for every cell; the rectangle must lie inside the map
                // or the write fails.
                TileMap.tiles[startCol + colOff][startRow + rowOff][0] = ground;
                // Open zones get walkable tiles at once; closed zones get the blocked bit until
                // openZone clears it.
                if (isOpen) {
                    clearTileFlags(startCol + colOff, startRow + rowOff);
                }
                else {
                    TileMap.tiles[startCol + colOff][startRow + rowOff][4] |= 8;
                }
                // Row wall pieces run along the first row: the first cell gets base + 5, the last
                // gets base + 0 and the cells between get base plus a random offset. With wall
                // style 2, the first is 25 and the last 20.
                if (rowOff == 0 && rowWalls) {
                    final byte wallBase = (byte)(wallStyle * 10);
                    byte rowPiece;
                    if (colOff <= 0) {
                        rowPiece = (byte)(wallBase + (5 - colOff));
                    }
                    else if (colOff >= zoneWidth - 1) {
                        rowPiece = (byte)(wallBase + (5 - (1 - (zoneWidth - colOff) + 1 + 4)));
                    }
                    else {
                        rowPiece = (byte)(wallBase + (RandomUtil.nextInt(4) + 1));
                    }
                    TileMap.tiles[startCol + colOff][startRow + rowOff][1] = rowPiece;
                }
                // Column wall pieces follow the same scheme down the first column.
                if (colOff == 0 && colWalls) {
                    final byte wallBase = (byte)(wallStyle * 10);
                    byte colPiece;
                    if (rowOff <= 0) {
                        colPiece = (byte)(wallBase + (5 - rowOff));
                    }
                    else if (rowOff >= zoneHeight - 1) {
                        colPiece = (byte)(wallBase + (5 - (1 - (zoneHeight - rowOff) + 1 + 4)));
                    }
                    else {
                        colPiece = (byte)(wallBase + (RandomUtil.nextInt(4) + 1));
                    }
                    TileMap.tiles[startCol + colOff][startRow + rowOff][2] = colPiece;
                }
                ++colOff;
            }
            colOff = 0;
            ++rowOff;
        }
    }

    /**
     * Fills the start of offsetX and offsetY with a building's access cells and returns how many
     * it wrote. Bytes 19 and 20 give the first cell of an access line of byte 23 cells running
     * along the longer side, and bytes 21 and 22 add one extra cell; an odd cycleIndex swaps x and
     * y for the turned footprint. For example, a 3x1 type with 0 and 1 there and a length of 3
     * gives (0,1), (1,1) and (2,1).
     */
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
        if (GameScreen2.cycleIndex % 2 == 1) {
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
        // Even cycleIndex values use the stored width and height; odd ones swap them.
        if (GameScreen2.cycleIndex % 2 == 0) {
            width = GameData.buildings[n][0];
            height = GameData.buildings[n][1];
        }
        else {
            width = GameData.buildings[n][1];
            height = GameData.buildings[n][0];
        }
        TileMap.offsetCount = buildOffsets;
        GameScreen2.footprintW = width;
        GameScreen2.footprintH = height;
        for (int row = 0; row < height; ++row) {
            for (int col = 0; col < width; ++col) {
                TileMap.offsetX[TileMap.offsetCount] = col;
                TileMap.offsetY[TileMap.offsetCount] = row;
                ++TileMap.offsetCount;
            }
        }
        final int footprintEnd = TileMap.offsetCount;
        // Appends the one-tile ring; a 3x2 footprint adds 6 cells and a 14-cell ring, plus the
        // access cells before them.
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
                    // Ring cells off the map are ignored, while footprint and access cells off the
                    // map reject the anchor.
                    if (col >= 0 && row >= 0 && col < TileMap.mapCols && row < TileMap.mapRows) {
                        if (k < footprintEnd) {
                            // A footprint cell fails when blocked, occupied, in a doorway or near
                            // a building's access cell (layer 7 negative), or when an edge piece
                            // lies inside the footprint; pieces on the first row or column are
                            // allowed since they sit on its outer sides.
                            if (!isWalkable(col, row) || TileMap.tiles[col][row][3] > 0 || TileMap.tiles[col][row][7] < 0 || (TileMap.tiles[col][row][1] > 0 && row > r0) || (TileMap.tiles[col][row][2] > 0 && col > c0)) {
                                b2 = false;
                            }
                            // Access cells must lie in the same zone as the anchor.
                            if (k < buildOffsets && zone != getZoneAt(col, row)) {
                                b2 = false;
                            }
                            // Layer-0 values of 60 or more reject the cell.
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
                // Alt-mode types need edge pieces along the whole left column in orientation 0, or
                // along the whole top row in orientation 1; other orientations are not checked
                // here.
                if (b && b2) {
                    if (GameScreen2.cycleIndex == 0) {
                        for (int k = 0; k < height; ++k) {
                            if (getColEdgePiece(c0, r0 + k) == 0) {
                                b2 = false;
                            }
                        }
                    }
                    if (GameScreen2.cycleIndex == 1) {
                        for (int k = 0; k < width; ++k) {
                            if (getRowEdgePiece(c0 + k, r0) == 0) {
                                b2 = false;
                            }
                        }
                    }
                }
                boolean subtypeStart = false;
                boolean subtypeEnd = false;
                boolean variantStart = false;
                boolean variantEnd = false;
                // Checks edge pieces at the anchor and just past the far column and row. Pieces on
                // both column ends with none on the rows, or on both row ends with none on the
                // columns, reject the anchor.
                if (b2) {
                    if (getColEdgePiece(c0, r0) > 0) {
                        variantStart = true;
                    }
                    if (getColEdgePiece(c0 + width, r0) > 0) {
                        variantEnd = true;
                    }
                    if (getRowEdgePiece(c0, r0) > 0) {
                        subtypeStart = true;
                    }
                    if (getRowEdgePiece(c0, r0 + height) > 0) {
                        subtypeEnd = true;
                    }
                    if (variantStart && variantEnd && !subtypeStart && !subtypeEnd) {
                        b2 = false;
                    }
                    if (subtypeStart && subtypeEnd && !variantStart && !variantEnd) {
                        b2 = false;
                    }
                }
                // A valid anchor gets the placeable bit, and its footprint cells get the layer-8
                // highlight so the whole area can be drawn.
                if (b2) {
                    markPlaceable(c0, r0);
                    for (int dx = 0; dx < width; ++dx) {
                        for (int dy = 0; dy < height; ++dy) {
                            final int col = c0 + dx;
                            final int row = r0 + dy;
                            if (col >= 0 && row >= 0 && col < TileMap.mapCols && row < TileMap.mapRows) {
                                TileMap.tiles[col][row][8] |= 64;
                            }
                        }
                    }
                    ++TileMap.placementCount;
                }
            }
        }
        // For each of the 35 units in use, every anchor whose footprint covers the unit's tile is
        // unmarked. The highlight stays, and an anchor already cleared is not counted twice
        // because clearPlaceable reports false.
        final boolean ignoreUnits = GameData.buildings[n][2] == 0;
        if (!ignoreUnits) {
            for (int i = 0; i < 35; ++i) {
                for (int dx = 0; dx < width; ++dx) {
                    for (int dy = 0; dy < height; ++dy) {
                        if (UnitMover.units[i][0] != 0 && clearPlaceable(UnitMover.units[i][1] - dx, UnitMover.units[i][2] - dy)) {
                            --TileMap.placementCount;
                        }
                    }
                }
            }
        }
    }

    /**
     * Writes building n3 with its anchor at (n, n2) and returns whether it did. It needs the
     * anchor to be placeable unless b forces it; footprint cells get consecutive slot ids, the
     * fixed bit and rotation, and unless forced, ring cells not cut off by an edge piece get 1, or
     * 10 for access cells, subtracted from layer 7.
     */
    public static boolean placeFootprint(final int n, final int n2, final int n3, final boolean b, final boolean overlayCount) {
        boolean b2 = false;
        final int buildOffsets = buildOffsets(n3);
        // overlayCount chooses whether MapRenderer.overlayCount receives the access-cell count or
        // 0.
        if (overlayCount) {
            MapRenderer.overlayCount = buildOffsets;
        }
        else {
            MapRenderer.overlayCount = 0;
        }
        int n4;
        int n5;
        if (GameScreen2.cycleIndex % 2 == 0) {
            n4 = GameData.buildings[n3][0];
            n5 = GameData.buildings[n3][1];
        }
        else {
            n4 = GameData.buildings[n3][1];
            n5 = GameData.buildings[n3][0];
        }
        // The type's first slot id; with rows outer and columns inner, a 2x2 type with base 5 gets
        // 5 and 6 on its top row and 7 and 8 below.
        final int n6 = BattleMenu.cellCodeBases[n3];
        boolean b3;
        if (GameData.buildings[n3][2] == 1) {
            b3 = true;
        }
        else {
            b3 = false;
        }
        byte b4 = (byte)n6;
        if (n >= 0 && n2 >= 0 && n2 <= TileMap.mapRows - n5 && n <= TileMap.mapCols - n4 && (isPlaceable(n, n2) || b)) {
            b2 = true;
            for (int i = n2 - 1; i < n2 + n5 + 1; ++i) {
                for (int j = n - 1; j < n + n4 + 1; ++j) {
                    if (j >= n && j < n + n4 && i >= n2 && i < n2 + n5) {
                        TileMap.tiles[j][i][3] = b4;
                        ++b4;
                        setTileMarker(j, i, -1, false, false);
                        // Types whose byte 2 is 1 get the fixed bit cleared (mask 0x7B, also
                        // clearing bit 7); all other types get it set.
                        if (b3) {
                            TileMap.tiles[j][i][4] &= 0x7B;
                        }
                        else {
                            setTileFixed(j, i);
                        }
                        setTileRotation(j, i, GameScreen2.cycleIndex);
                    }
                    else if (!b && j >= 0 && i >= 0 && j < TileMap.mapCols && i < TileMap.mapRows) {
                        // A ring cell that is also an access cell is weighted 10 so markPlacements
                        // can tell it from a plain ring cell weighted 1.
                        int n8 = 1;
                        for (int k = 0; k < buildOffsets; ++k) {
                            if (j == TileMap.offsetX[k] + n && i == TileMap.offsetY[k] + n2) {
                                n8 = 10;
                            }
                        }
                        // Each test covers one side or corner of the ring and skips the cell if an
                        // edge piece separates it from the footprint. The layer-7 value must be 0
                        // or below, so a positive value stops further counting. For example, a
                        // cell left of the footprint with no column piece between them drops from
                        // 0 to -1, or to -10 for an access cell.
                        if (j < n && i >= n2 && i < n2 + n5 && TileMap.tiles[j + 1][i][2] == 0 && TileMap.tiles[j][i][7] <= 0) {
                            TileMap.tiles[j][i][7] -= n8;
                        }
                        if (j < n && i < n2 && TileMap.tiles[j + 1][i][2] == 0 && TileMap.tiles[j][i + 1][1] == 0 && TileMap.tiles[j][i][7] <= 0) {
                            TileMap.tiles[j][i][7] -= n8;
                        }
                        if (j < n && i >= n2 + n5 && TileMap.tiles[j + 1][i][2] == 0 && TileMap.tiles[j][i][1] == 0 && TileMap.tiles[j][i][7] <= 0) {
                            TileMap.tiles[j][i][7] -= n8;
                        }
                        if (i < n2 && j >= n && j < n + n4 && TileMap.tiles[j][i + 1][1] == 0 && TileMap.tiles[j][i][7] <= 0) {
                            TileMap.tiles[j][i][7] -= n8;
                        }
                        if (i >= n2 + n5 && j >= n && j < n + n4 && TileMap.tiles[j][i][1] == 0 && TileMap.tiles[j][i][7] <= 0) {
                            TileMap.tiles[j][i][7] -= n8;
                        }
                        if (j >= n + n4 && i >= n2 && i < n2 + n5 && TileMap.tiles[j][i][2] == 0 && TileMap.tiles[j][i][7] <= 0) {
                            TileMap.tiles[j][i][7] -= n8;
                        }
                        if (j >= n + n4 && i < n2 && TileMap.tiles[j][i][2] == 0 && TileMap.tiles[j][i + 1][1] == 0 && TileMap.tiles[j][i][7] <= 0) {
                            TileMap.tiles[j][i][7] -= n8;
                        }
                        if (j >= n + n4 && i >= n2 + n5 && TileMap.tiles[j][i][2] == 0 && TileMap.tiles[j][i][1] == 0 && TileMap.tiles[j][i][7] <= 0) {
                            TileMap.tiles[j][i][7] -= n8;
                        }
                    }
                }
            }
        }
        return b2;
    }

    /**
     * Undoes placeFootprint for type n3 anchored at (n, n2). It reads the rotation from the anchor
     * tile into GameScreen2.cycleIndex first, because both the footprint size and buildOffsets
     * depend on it, then clears the footprint cells and adds the ring weights back.
     */
    private static void removeBuilding(final int n, final int n2, final int n3) {
        int width;
        int height;
        if ((GameScreen2.cycleIndex = TileMap.getTileRotation(n, n2)) % 2 == 0) {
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
                    // Clears the slot id and, with mask 0x7C, the facing bits and bit 7, then sets
                    // the fixed bit, rotation 0 and an empty marker.
                    TileMap.tiles[j][i][3] = 0;
                    TileMap.tiles[j][i][4] &= 0x7C;
                    setTileFixed(j, i);
                    setTileRotation(j, i, 0);
                    setTileMarker(j, i, -1, false, false);
                }
                else if (j >= 0 && i >= 0 && j < TileMap.mapCols && i < TileMap.mapRows) {
                    int n5 = 1;
                    for (int k = 0; k < buildOffsets; ++k) {
                        if (j == TileMap.offsetX[k] + n && i == TileMap.offsetY[k] + n2) {
                            n5 = 10;
                        }
                    }
                    // The same side and corner tests as placeFootprint, adding the weight back
                    // only while layer 7 is negative so the value does not rise above 0.
                    if (j < n && i >= n2 && i < n2 + height && TileMap.tiles[j + 1][i][2] == 0 && TileMap.tiles[j][i][7] < 0) {
                        TileMap.tiles[j][i][7] += n5;
                    }
                    if (j < n && i < n2 && TileMap.tiles[j + 1][i][2] == 0 && TileMap.tiles[j][i + 1][1] == 0 && TileMap.tiles[j][i][7] < 0) {
                        TileMap.tiles[j][i][7] += n5;
                    }
                    if (j < n && i >= n2 + height && TileMap.tiles[j + 1][i][2] == 0 && TileMap.tiles[j][i][1] == 0 && TileMap.tiles[j][i][7] < 0) {
                        TileMap.tiles[j][i][7] += n5;
                    }
                    if (i < n2 && j >= n && j < n + width && TileMap.tiles[j][i + 1][1] == 0 && TileMap.tiles[j][i][7] < 0) {
                        TileMap.tiles[j][i][7] += n5;
                    }
                    if (i >= n2 + height && j >= n && j < n + width && TileMap.tiles[j][i][1] == 0 && TileMap.tiles[j][i][7] < 0) {
                        TileMap.tiles[j][i][7] += n5;
                    }
                    if (j >= n + width && i >= n2 && i < n2 + height && TileMap.tiles[j][i][2] == 0 && TileMap.tiles[j][i][7] < 0) {
                        TileMap.tiles[j][i][7] += n5;
                    }
                    if (j >= n + width && i < n2 && TileMap.tiles[j][i][2] == 0 && TileMap.tiles[j][i + 1][1] == 0 && TileMap.tiles[j][i][7] < 0) {
                        TileMap.tiles[j][i][7] += n5;
                    }
                    if (j >= n + width && i >= n2 + height && TileMap.tiles[j][i][2] == 0 && TileMap.tiles[j][i][1] == 0 && TileMap.tiles[j][i][7] < 0) {
                        TileMap.tiles[j][i][7] += n5;
                    }
                }
            }
        }
    }

    // Spreads each building's level and group values over rings of surrounding tiles.
    public static void applyBuildingEffects() {
        for (int i = 0; i < TileMap.mapCols; ++i) {
            for (int j = 0; j < TileMap.mapRows; ++j) {
                setTileDecor(i, j, 0);
                setTilePlants(i, j, 0);
            }
        }
        for (int i = 0; i < TileMap.mapCols; ++i) {
            for (int j = 0; j < TileMap.mapRows; ++j) {
                final byte slot;
                if ((slot = findTileAt(i, j, false)) > 0) {
                    // A slot id equal to a type's first slot id marks that type's anchor tile, so
                    // each building is counted once; index 0 is skipped.
                    for (int k = 1; k < BattleMenu.cellCodeBases.length; ++k) {
                        if (slot == BattleMenu.cellCodeBases[k]) {
                            final byte tileFacing = getTileFacing(i, j);
                            int group = 0;
                            int groupStep = 0;
                            int groupRings = 0;
                            if (GameData.buildings[k][17] == 2) {
                                group = 30;
                                groupRings = 5;
                                groupStep = 5;
                            }
                            // Facing weakens the level; for example, byte 10 of 6 and facing 2
                            // give 6000 / 110 = 54. levelStep is byte 11 percent of that, so 20
                            // gives 10, and byte 12 plus one rings are spread.
                            int level = GameData.buildings[k][10] * 10 * 100 / (100 + tileFacing * 5);
                            final int levelStep = GameData.buildings[k][11] * level / 100;
                            int levelRings = GameData.buildings[k][12] + 1;
                            int left = i;
                            int top = j;
                            // The first ring is the border of the rectangle from the anchor to
                            // anchor plus the type's stored width and height, inclusive on all
                            // sides, so it lies one tile outside the footprint on the right and
                            // bottom.
                            int right = i + GameData.buildings[k][0];
                            int bottom = j + GameData.buildings[k][1];
                            boolean first = true;
                            // Runs while either effect still has rings left; each ring grows the
                            // rectangle by one tile on every side.
                            while (groupRings > 0 || levelRings > 0) {
                                for (int col = left; col <= right; ++col) {
                                    for (int row = top; row <= bottom; ++row) {
                                        if (col >= 0 && row >= 0 && col < TileMap.mapCols && row < TileMap.mapRows && (col == left || col == right || row == top || row == bottom)) {
                                            if (levelRings > 0 && level > 0) {
                                                int value;
                                                if ((value = getTileDecor(col, row) + level / 10) > 31) {
                                                    value = 31;
                                                }
                                                setTileDecor(col, row, value);
                                            }
                                            if (groupRings > 0 && group > 0) {
                                                int value;
                                                if ((value = getTilePlants(col, row) + group / 10) > 3) {
                                                    value = 3;
                                                }
                                                setTilePlants(col, row, value);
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
                                // The first two rings get the same strength because the decrement
                                // is skipped once. With level 54 and step 10, rings add 5, 5, 4, 3
                                // and so on; with group 30 and step 5, plants get 3, 3, 2, 2 and
                                // 1.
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

    /**
     * Returns the screen position of tile (tileX, tileY) relative to the cursor, packed as x +
     * 4096 in the low 13 bits and y + 4096 above them, so x = (v & 8191) - 4096 and y = (v >> 13)
     * - 4096 for values from -4096 to 4095.
     */
    public static int tileToScreen(final int tileX, final int tileY) {
        return tileX * MapRenderer.tileWidth / 2 - tileY * MapRenderer.tileWidth / 2 + MapRenderer.tileWidth / 2 + (GameScreen2.centerX - GameScreen2.cursorX) + 4096 + (tileX * MapRenderer.tileHeight / 2 + tileY * MapRenderer.tileHeight / 2 + MapRenderer.tileHeight / 2 + (GameScreen2.centerY - GameScreen2.cursorY) + 4096 << 13);
    }

    // Converts screen coordinates to a tile position packed as col + row * 128.
    public static int screenToTile(final int screenX, final int screenY) {
        final int halfW = Layout.width / 2;
        final int halfH = Layout.height / 2;
        // Shifts the screen point by the view offset and half a tile width so that it is measured
        // from the map origin.
        final int mapX = screenX + (GameScreen2.actorX - MapRenderer.tileWidth / 2);
        final int mapY = screenY + GameScreen2.actorY;
        final int relX = mapX - halfW;
        final int relY = mapY - halfH;
        // Turns screen axes into the two isometric axes: horizontal distance is halved because a
        // tile is twice as wide as it is tall. Java's division truncates toward zero, so points
        // just left of or above the origin still give index 0.
        final int rowAxis = relX / 2 - relY;
        final int colAxis = relX / 2 + relY;
        final int rowIndex = -(rowAxis / (MapRenderer.tileWidth / 2));
        // Callers decode the result with % 128 and / 128, so columns are expected to stay below
        // 128.
        return colAxis / (MapRenderer.tileWidth / 2) + (rowIndex << 7);
    }

    /**
     * Adds amount to one of the four popularity parts, clamps it between 0 and its cap, and
     * recomputes the total from all four parts.
     */
    public static void addResource(final int amount, final int part) {
        GameScreen2.popularityParts[part] += amount;
        if (GameScreen2.popularityParts[part] > GameScreen2.popularityPartCaps[part]) {
            GameScreen2.popularityParts[part] = GameScreen2.popularityPartCaps[part];
        }
        if (GameScreen2.popularityParts[part] < 0) {
            GameScreen2.popularityParts[part] = 0;
        }
        GameScreen2.popularityTotal = 0;
        for (int i = 0; i < 4; ++i) {
            GameScreen2.popularityTotal += GameScreen2.popularityParts[i];
        }
    }

    /**
     * Returns the rating a building of this type adds, smaller for each copy already built.
     * forNewCopy false excludes the copy being removed from the count. For example, base 50, byte
     * 9 of 20 and two copies give 50 * 60 / 100 = 30, and six or more copies give 0.
     */
    public static int getRatingGain(final int buildingType, final boolean forNewCopy) {
        int gain = 0;
        int baseGain;
        if ((baseGain = GameData.buildings[buildingType][8]) > 0) {
            int copies = UnitRegistry.buildingCount[buildingType];
            if (!forNewCopy) {
                --copies;
            }
            if ((gain = baseGain * (100 - copies * GameData.buildings[buildingType][9]) / 100) < 0) {
                gain = 0;
            }
        }
        return gain;
    }

    /**
     * Money changes are delayed: if the previous change has had time to settle (delayTicks below
     * 8), it is credited and the new amount becomes pending with a sound, otherwise the new amount
     * joins the pending sum. For example, adding 100 and then 50 quickly leaves 150 pending. The
     * balance is capped at 99999 and the delay restarts at 16.
     */
    public static void addMoney(final int pendingDelta) {
        if (GameScreen2.delayTicks < 8) {
            GameScreen2.money += GameScreen2.pendingDelta;
            GameScreen2.pendingDelta = pendingDelta;
            // The credit sound is left out during the card and roulette games.
            if (!GameScreen2.inCardGame && !GameScreen2.inRouletteGame) {
                EntryCache.queueSound(11);
            }
        }
        else {
            GameScreen2.pendingDelta += pendingDelta;
        }
        if (GameScreen2.money > 99999) {
            GameScreen2.money = 99999;
        }
        GameScreen2.delayTicks = 16;
    }

    public static void initResources() {
        GameScreen2.stashSlots = new int[4];
    }

    private static void setStyle(final int n) {
        TileMap.styleIndex = n;
    }

    /**
     * Opens the popup panel for eventCode and fills GameScreen2.panelContent with the entries for
     * that event, then adds a closing gap, icon and gap and resizes the panel. Each event's first
     * entry passes true to addEntry to reset the panel. drawCount is set to four sixths of the
     * content height, so 300 gives 200.
     */
    public static void showPanel(final int eventCode) {
        GameScreen2.panelOpen = true;
        GameScreen2.panelId = eventCode;
        GameScreen2.hudY = Layout.height - 96 - 66;
        GameScreen2.titleHeight = Layout.fontHeight(1);
        setStyle(4);
        // A running meter is restarted in direction -1 at 100.
        if (GameScreen2.meterDirection != 0) {
            GameScreen2.meterDirection = -1;
            GameScreen2.meterValue = 100;
        }
        if (eventCode == 1) {
            // Event 1 shows the current step's text entry from objective column 24.
            addEntry(GameScreen2.panelContent, TextWrapper.getText(TouchRegions.touchTextId(GameData.objectives[GameScreen2.levelIndex][GameScreen2.stepIndex][24])), -1, 0, true, false);
        }
        if (eventCode == 3) {
            addEntry(GameScreen2.panelContent, TextWrapper.getText(GameData.levelConfig[GameScreen2.levelIndex][12]), -1, 0, true, false);
            // Event 3 also clears the entry cache and switches to music 3.
            EntryCache.clearAll();
            EntryCache.selectMusic(3);
        }
        if (eventCode == 2) {
            // Event 2 marks the turn as started and lists the objectives with the footnote but
            // without progress values.
            GameScreen2.inTurn = true;
            addObjectives(GameScreen2.panelContent, true, false, true);
        }
        if (eventCode == 25) {
            if (GameScreen2.inTurn && GameScreen2.tutorialMode) {
                addObjectives(GameScreen2.panelContent, true, true, false);
            }
            if (GameScreen2.sandboxMode) {
                addEntry(GameScreen2.panelContent, TextWrapper.getText(65692), -1, 0, true, false);
            }
        }
        if (eventCode == 4) {
            addEntry(GameScreen2.panelContent, TextWrapper.getText(0), -1, 0, true, false);
            addEntry(GameScreen2.panelContent, new StringBuffer().append("\n").append(TextWrapper.getText(65728)).append(": ").append(GameScreen2.zoneUnlockCost).toString(), -1, 0, false, false);
            // Event 4 offers a zone unlock; pending money counts toward the cost, matching the
            // test confirmPanel makes, and a shortfall is shown in style 1.
            if (GameScreen2.money + GameScreen2.pendingDelta >= GameScreen2.zoneUnlockCost) {
                addEntry(GameScreen2.panelContent, new StringBuffer().append("\n").append(TextWrapper.getText(1)).toString(), -1, 0, false, false);
            }
            else {
                setStyle(1);
                addEntry(GameScreen2.panelContent, new StringBuffer().append("\n").append(TextWrapper.getText(155)).toString(), -1, 0, false, false);
            }
        }
        if (eventCode == 5) {
            addEntry(GameScreen2.panelContent, TextWrapper.getText(65735), -1, 0, true, false);
            addEntry(GameScreen2.panelContent, new StringBuffer().append("\n").append(TextWrapper.getText(65728)).append(": ").append(GameScreen2.zoneUnlockCost).toString(), -1, 0, false, false);
            addEntry(GameScreen2.panelContent, new StringBuffer().append("\n").append(TextWrapper.getText(65736)).toString(), -1, 0, false, false);
        }
        if (eventCode == 6) {
            addEntry(GameScreen2.panelContent, TextWrapper.getText(76), -1, 0, true, false);
            // Events 6 and 7 show a staff entry: its type name from the first list selection and
            // its value, with event 6 adding the unlock cost as a second amount.
            GameScreen2.panelContent.addSeparator(TileMap.separatorStyle);
            addEntry(GameScreen2.panelContent, new StringBuffer().append(TextWrapper.getText(9)).append(": ").append(TextWrapper.getText(GameData.staffTypes[BattleMenu.listIndices[0]][7])).toString(), -1, 0, false, false);
            addEntry(GameScreen2.panelContent, new StringBuffer().append(TextWrapper.getText(128)).append(": $").append(GameScreen2.selectedUnitValue).toString(), -1, 0, false, false);
            addEntry(GameScreen2.panelContent, new StringBuffer().append(TextWrapper.getText(129)).append(": $").append(GameScreen2.zoneUnlockCost).toString(), -1, 0, false, false);
        }
        if (eventCode == 7) {
            addEntry(GameScreen2.panelContent, TextWrapper.getText(31), -1, 0, true, false);
            GameScreen2.panelContent.addSeparator(TileMap.separatorStyle);
            addEntry(GameScreen2.panelContent, new StringBuffer().append(TextWrapper.getText(9)).append(": ").append(TextWrapper.getText(GameData.staffTypes[BattleMenu.listIndices[0]][7])).toString(), -1, 0, false, false);
            addEntry(GameScreen2.panelContent, new StringBuffer().append(TextWrapper.getText(128)).append(": $").append(GameScreen2.selectedUnitValue).toString(), -1, 0, false, false);
            addEntry(GameScreen2.panelContent, new StringBuffer().append("\n").append(TextWrapper.getText(32)).toString(), -1, 0, false, false);
        }
        if (eventCode == 9) {
            addEntry(GameScreen2.panelContent, TextWrapper.getText(158), -1, 0, true, false);
        }
        if (eventCode == 10) {
            addEntry(GameScreen2.panelContent, TextWrapper.getText(8), -1, 0, true, false);
        }
        if (eventCode == 19) {
            addEntry(GameScreen2.panelContent, TextWrapper.getText(UnitAi.staffStats[BattleMenu.findSlot(0)][15]), -1, 0, true, false);
        }
        if (eventCode == 28) {
            // Event 28 picks one of three texts by whether payoutLevel is below, at or above 5.
            if (BattleMenu.payoutLevel < 5) {
                addEntry(GameScreen2.panelContent, TextWrapper.getText(65623), -1, 0, true, false);
            }
            if (BattleMenu.payoutLevel == 5) {
                addEntry(GameScreen2.panelContent, TextWrapper.getText(65624), -1, 0, true, false);
            }
            if (BattleMenu.payoutLevel > 5) {
                addEntry(GameScreen2.panelContent, TextWrapper.getText(65622), -1, 0, true, false);
            }
        }
        // Event 11 is the day report. The 7-entry histories are circular, so (turnCount + 6) % 7
        // is the previous day and (turnCount + 5) % 7 the day before; at turnCount 0 these are 6
        // and 5.
        if (eventCode == 11) {
            setStyle(6);
            addEntry(GameScreen2.panelContent, TextWrapper.getText(65555), -1, 0, true, false);
            GameScreen2.panelContent.addGap(new Byte((byte)12), TileMap.gapStyle);
            if (GameScreen2.bonusCount > 0) {
                setStyle(1);
                addEntry(GameScreen2.panelContent, TextWrapper.getText(65556), 324, 4, false, true);
                GameScreen2.panelContent.addGap(new Byte((byte)12), TileMap.gapStyle);
            }
            setStyle(4);
            int change;
            final String s;
            if ((change = GameScreen2.progressHistory[(GameScreen2.turnCount + 7 - 1) % 7] - GameScreen2.progressHistory[(GameScreen2.turnCount + 7 - 2) % 7]) >= 0) {
                s = "+";
            }
            else {
                s = "";
            }
            addEntry(GameScreen2.panelContent, new StringBuffer().append("").append(TextWrapper.getText(65730)).append(": ").append(s).append(change).toString(), 324, 0, false, true);
            // In sandbox mode a popularity total above the level's stored best is shown with its
            // gain and stored as the new best; otherwise the stored best is shown.
            if (GameScreen2.sandboxMode) {
                if (GameScreen2.levelSlots[GameScreen2.levelIndex] < GameScreen2.popularityTotal) {
                    addEntry(GameScreen2.panelContent, new StringBuffer().append(TextWrapper.getText(65694)).append(" (+").append(GameScreen2.popularityTotal - GameScreen2.levelSlots[GameScreen2.levelIndex]).append(")").toString(), -1, 0, false, false);
                    GameScreen2.levelSlots[GameScreen2.levelIndex] = GameScreen2.popularityTotal;
                }
                else {
                    addEntry(GameScreen2.panelContent, new StringBuffer().append(TextWrapper.getText(65546)).append(": ").append(GameScreen2.levelSlots[GameScreen2.levelIndex]).toString(), -1, 0, false, false);
                }
            }
            // Positive amounts are gathered into one icon block, each on its own line after the
            // first.
            String s4 = "";
            boolean b = false;
            if (GameScreen2.costHistory[(GameScreen2.turnCount + 7 - 1) % 7] > 0) {
                b = true;
                s4 = new StringBuffer().append(s4).append(TextWrapper.getText(156)).append(": $").append(GameScreen2.costHistory[(GameScreen2.turnCount + 7 - 1) % 7]).toString();
            }
            if (GameScreen2.revenueHistory[(GameScreen2.turnCount + 7 - 1) % 7] > 0) {
                if (b) {
                    s4 = new StringBuffer().append(s4).append("\n").toString();
                }
                b = true;
                s4 = new StringBuffer().append(s4).append(TextWrapper.getText(65737)).append(": $").append(GameScreen2.revenueHistory[(GameScreen2.turnCount + 7 - 1) % 7]).toString();
            }
            if (GameScreen2.expenseHistory[(GameScreen2.turnCount + 7 - 1) % 7] > 0) {
                if (b) {
                    s4 = new StringBuffer().append(s4).append("\n").toString();
                }
                b = true;
                s4 = new StringBuffer().append(s4).append(TextWrapper.getText(65740)).append(": $").append(GameScreen2.expenseHistory[(GameScreen2.turnCount + 7 - 1) % 7]).toString();
            }
            if (GameScreen2.bonusHistory[(GameScreen2.turnCount + 7 - 1) % 7] > 0) {
                if (b) {
                    s4 = new StringBuffer().append(s4).append("\n").toString();
                }
                b = true;
                s4 = new StringBuffer().append(s4).append(TextWrapper.getText(65741)).append(": $").append(GameScreen2.bonusHistory[(GameScreen2.turnCount + 7 - 1) % 7]).toString();
            }
            if (GameScreen2.taxHistory[(GameScreen2.turnCount + 7 - 1) % 7] > 0) {
                if (b) {
                    s4 = new StringBuffer().append(s4).append("\n").toString();
                }
                b = true;
                s4 = new StringBuffer().append(s4).append(TextWrapper.getText(65738)).append(": $").append(GameScreen2.taxHistory[(GameScreen2.turnCount + 7 - 1) % 7]).toString();
            }
            if (GameScreen2.tradeHistory[(GameScreen2.turnCount + 7 - 1) % 7] > 0) {
                if (b) {
                    s4 = new StringBuffer().append(s4).append("\n").toString();
                }
                b = true;
                s4 = new StringBuffer().append(s4).append(TextWrapper.getText(65733)).append(": $").append(GameScreen2.tradeHistory[(GameScreen2.turnCount + 7 - 1) % 7]).toString();
            }
            if (b) {
                GameScreen2.panelContent.addGap(new Byte((byte)12), TileMap.gapStyle);
                addEntry(GameScreen2.panelContent, s4, 324, 1, false, true);
            }
            // Negative amounts go into a second block; cost and revenue appear here when below
            // zero, the other items when above zero, and each shows its absolute value.
            String s5 = "";
            boolean b2 = false;
            if (GameScreen2.costHistory[(GameScreen2.turnCount + 7 - 1) % 7] < 0) {
                b2 = true;
                s5 = new StringBuffer().append(s5).append(TextWrapper.getText(156)).append(": $\\-").append(Math.abs(GameScreen2.costHistory[(GameScreen2.turnCount + 7 - 1) % 7])).toString();
            }
            if (GameScreen2.revenueHistory[(GameScreen2.turnCount + 7 - 1) % 7] < 0) {
                if (b2) {
                    s5 = new StringBuffer().append(s5).append("\n").toString();
                }
                b2 = true;
                s5 = new StringBuffer().append(s5).append(TextWrapper.getText(65737)).append(": $\\-").append(Math.abs(GameScreen2.revenueHistory[(GameScreen2.turnCount + 7 - 1) % 7])).toString();
            }
            if (GameScreen2.dailyCostHistory[(GameScreen2.turnCount + 7 - 1) % 7] > 0) {
                if (b2) {
                    s5 = new StringBuffer().append(s5).append("\n").toString();
                }
                b2 = true;
                s5 = new StringBuffer().append(s5).append(TextWrapper.getText(65729)).append(": $\\-").append(GameScreen2.dailyCostHistory[(GameScreen2.turnCount + 7 - 1) % 7]).toString();
            }
            if (GameScreen2.upkeepHistory[(GameScreen2.turnCount + 7 - 1) % 7] > 0) {
                if (b2) {
                    s5 = new StringBuffer().append(s5).append("\n").toString();
                }
                b2 = true;
                s5 = new StringBuffer().append(s5).append(TextWrapper.getText(4)).append(": $\\-").append(GameScreen2.upkeepHistory[(GameScreen2.turnCount + 7 - 1) % 7]).toString();
            }
            if (GameScreen2.repairHistory[(GameScreen2.turnCount + 7 - 1) % 7] > 0) {
                if (b2) {
                    s5 = new StringBuffer().append(s5).append("\n").toString();
                }
                b2 = true;
                s5 = new StringBuffer().append(s5).append(TextWrapper.getText(65733)).append(": $\\-").append(GameScreen2.repairHistory[(GameScreen2.turnCount + 7 - 1) % 7]).toString();
            }
            if (GameScreen2.salesHistory[(GameScreen2.turnCount + 7 - 1) % 7] > 0) {
                if (b2) {
                    s5 = new StringBuffer().append(s5).append("\n").toString();
                }
                b2 = true;
                s5 = new StringBuffer().append(s5).append(TextWrapper.getText(65731)).append(": $\\-").append(GameScreen2.salesHistory[(GameScreen2.turnCount + 7 - 1) % 7]).toString();
            }
            if (b2) {
                GameScreen2.panelContent.addGap(new Byte((byte)12), TileMap.gapStyle);
                addEntry(GameScreen2.panelContent, s5, 324, 2, false, true);
            }
            // The net result adds the income-side histories and subtracts the four expense
            // histories, so it matches the two blocks above.
            final int n5 = GameScreen2.revenueHistory[(GameScreen2.turnCount + 7 - 1) % 7] + GameScreen2.costHistory[(GameScreen2.turnCount + 7 - 1) % 7] + GameScreen2.expenseHistory[(GameScreen2.turnCount + 7 - 1) % 7] + GameScreen2.tradeHistory[(GameScreen2.turnCount + 7 - 1) % 7] + GameScreen2.taxHistory[(GameScreen2.turnCount + 7 - 1) % 7] + GameScreen2.bonusHistory[(GameScreen2.turnCount + 7 - 1) % 7] - GameScreen2.dailyCostHistory[(GameScreen2.turnCount + 7 - 1) % 7] - GameScreen2.upkeepHistory[(GameScreen2.turnCount + 7 - 1) % 7] - GameScreen2.repairHistory[(GameScreen2.turnCount + 7 - 1) % 7] - GameScreen2.salesHistory[(GameScreen2.turnCount + 7 - 1) % 7];
            final String s6 = "";
            GameScreen2.panelContent.addGap(new Byte((byte)12), TileMap.gapStyle);
            addEntry(GameScreen2.panelContent, new StringBuffer().append("").append(TextWrapper.getText(65743)).append(": $").append(s6).append(n5).toString(), 324, 3, false, true);
            if (GameScreen2.tutorialMode) {
                addObjectives(GameScreen2.panelContent, false, true, false);
            }
        }
        // Events 12 and 31 show popularity with a percentage bar and each part against its level
        // target; popularityCap divides here, so it is expected to be nonzero.
        if (eventCode == 12 || eventCode == 31) {
            setStyle(6);
            if (eventCode == 12) {
                addEntry(GameScreen2.panelContent, TextWrapper.getText(65700), -1, 0, true, false);
            }
            else {
                addEntry(GameScreen2.panelContent, TextWrapper.getText(131072), -1, 0, true, false);
            }
            GameScreen2.panelContent.addGap(new Byte((byte)12), TileMap.gapStyle);
            setStyle(4);
            addEntry(GameScreen2.panelContent, new StringBuffer().append(TextWrapper.getText(65744)).append(": ").append(GameScreen2.popularityTotal).append("/").append(GameScreen2.popularityCap).toString(), -1, 0, false, false);
            GameScreen2.panelContent.addBar((short)324, (short)0, GameScreen2.popularityTotal * 100 / GameScreen2.popularityCap, TileMap.barStyle);
            addEntry(GameScreen2.panelContent, new StringBuffer().append("\n").append(TextWrapper.getText(65733)).append(": ").append(GameScreen2.popularityParts[0]).append("/").append(GameData.levelConfig[GameScreen2.levelIndex][8]).toString(), -1, 0, false, false);
            addEntry(GameScreen2.panelContent, new StringBuffer().append("").append(TextWrapper.getText(65732)).append(": ").append(GameScreen2.popularityParts[2]).append("/").append(GameData.levelConfig[GameScreen2.levelIndex][9]).toString(), -1, 0, false, false);
            if (GameData.levelConfig[GameScreen2.levelIndex][11] > 0) {
                addEntry(GameScreen2.panelContent, new StringBuffer().append("").append(TextWrapper.getText(65731)).append(": ").append(GameScreen2.popularityParts[3]).append("/").append(GameData.levelConfig[GameScreen2.levelIndex][11]).toString(), -1, 0, false, false);
            }
            addEntry(GameScreen2.panelContent, new StringBuffer().append("").append(TextWrapper.getText(65739)).append(": ").append(GameScreen2.popularityParts[1]).append("/").append(GameData.levelConfig[GameScreen2.levelIndex][10]).toString(), -1, 0, false, false);
            // Win-rate bars appear only for games actually played, so their divisions never see
            // zero rounds.
            if (GameScreen2.cardRoundsWon + GameScreen2.rouletteRoundsWon + GameScreen2.rouletteRoundsLost + GameScreen2.cardRoundsLost > 0) {
                addEntry(GameScreen2.panelContent, new StringBuffer().append("\n").append(TextWrapper.getText(65742)).append(": ").toString(), -1, 0, false, false);
                if (GameScreen2.rouletteRoundsWon + GameScreen2.rouletteRoundsLost > 0) {
                    GameScreen2.panelContent.addBar((short)66, (short)2, GameScreen2.rouletteRoundsWon * 100 / (GameScreen2.rouletteRoundsLost + GameScreen2.rouletteRoundsWon), TileMap.barStyle);
                }
                if (GameScreen2.cardRoundsWon + GameScreen2.cardRoundsLost > 0) {
                    GameScreen2.panelContent.addBar((short)66, (short)3, GameScreen2.cardRoundsWon * 100 / (GameScreen2.cardRoundsLost + GameScreen2.cardRoundsWon), TileMap.barStyle);
                }
            }
            // Only event 12 adds the level's cost line when it is set and, in tutorial mode, the
            // objectives with progress.
            if (eventCode == 12) {
                if (GameData.levelConfig[GameScreen2.levelIndex][4] > 0) {
                    GameScreen2.panelContent.addGap(new Byte((byte)24), TileMap.sectionGapStyle);
                    addEntry(GameScreen2.panelContent, new StringBuffer().append(TextWrapper.getText(65729)).append(": $").append(GameData.levelConfig[GameScreen2.levelIndex][4]).toString(), -1, 0, false, false);
                }
                if (GameScreen2.tutorialMode) {
                    addObjectives(GameScreen2.panelContent, false, true, false);
                }
            }
        }
        if (eventCode == 13) {
            addEntry(GameScreen2.panelContent, TextWrapper.getText(65688), -1, 0, true, false);
        }
        if (eventCode == 14) {
            addEntry(GameScreen2.panelContent, TextWrapper.getText(65688), -1, 0, true, false);
        }
        if (eventCode == 15) {
            addEntry(GameScreen2.panelContent, TextWrapper.getText(131159), -1, 0, true, false);
            // Event 15 says whether the day limit was reached and chooses the follow-up text by
            // whether this is the first step.
            if (GameScreen2.turnCount >= GameScreen2.dayLimit) {
                addEntry(GameScreen2.panelContent, new StringBuffer().append("\n").append(TextWrapper.getText(131160)).toString(), -1, 0, false, false);
            }
            else {
                addEntry(GameScreen2.panelContent, new StringBuffer().append("\n").append(TextWrapper.getText(65691)).toString(), -1, 0, false, false);
            }
            if (GameScreen2.stepIndex > 0) {
                addEntry(GameScreen2.panelContent, new StringBuffer().append("\n").append(TextWrapper.getText(131175)).toString(), -1, 0, false, false);
            }
            else {
                addEntry(GameScreen2.panelContent, new StringBuffer().append("\n").append(TextWrapper.getText(131174)).toString(), -1, 0, false, false);
            }
        }
        if (eventCode == 17) {
            addEntry(GameScreen2.panelContent, TextWrapper.getText(65647), -1, 0, true, false);
        }
        if (eventCode == 18) {
            setStyle(5);
            // Event 18 announces a researched item with its icon and text, plus a second text when
            // item byte 9 is not negative.
            addEntry(GameScreen2.panelContent, new StringBuffer().append(TextWrapper.getText(141)).append("\n\n").toString(), GameData.itemInfo[GameScreen2.researchedItem][2], GameData.itemInfo[GameScreen2.researchedItem][3], true, false);
            setStyle(7);
            addEntry(GameScreen2.panelContent, TextWrapper.getText(GameData.itemInfo[GameScreen2.researchedItem][1]), -1, 0, false, false);
            if (GameData.itemInfo[GameScreen2.researchedItem][9] >= 0) {
                setStyle(5);
                GameScreen2.panelContent.addGap(new Byte((byte)24), TileMap.sectionGapStyle);
                addEntry(GameScreen2.panelContent, TextWrapper.getText(GameData.itemInfo[GameScreen2.researchedItem][9]), -1, 0, false, false);
            }
        }
        if (eventCode == 26) {
            setStyle(5);
            if (BattleMenu.anyUnresearched) {
                addEntry(GameScreen2.panelContent, TextWrapper.getText(131), -1, 0, true, false);
            }
            else {
                addEntry(GameScreen2.panelContent, TextWrapper.getText(130), -1, 0, true, false);
            }
            EntryCache.queueSound(7);
            Platform.vibrateIfEnabled();
        }
        if (eventCode == 27) {
            setStyle(5);
            addEntry(GameScreen2.panelContent, TextWrapper.getText(157), -1, 0, true, false);
            EntryCache.queueSound(7);
            Platform.vibrateIfEnabled();
        }
        if (eventCode == 21) {
            setStyle(5);
            addEntry(GameScreen2.panelContent, TextWrapper.getText(5), -1, 0, true, false);
        }
        if (eventCode == 22) {
            setStyle(5);
            // Event 22 shows one of five texts picked at random.
            addEntry(GameScreen2.panelContent, TextWrapper.getText(65721 + RandomUtil.nextInt(5)), -1, 0, true, false);
        }
        // Events from 101 up map to consecutive text ids through TouchRegions.touchTextId.
        if (eventCode >= 101) {
            addEntry(GameScreen2.panelContent, TextWrapper.getText(TouchRegions.touchTextId(131182 + (eventCode - 101))), -1, 0, true, false);
        }
        GameScreen2.panelContent.addGap(new Byte((byte)12), TileMap.gapStyle);
        GameScreen2.panelContent.addImage(2, 1, TileMap.iconBounds);
        GameScreen2.panelContent.addGap(new Byte((byte)12), TileMap.gapStyle);
        fitPanel(GameScreen2.panelContent);
        MapRenderer.drawCount = (GameScreen2.panelContent.getContentHeight() << 1 << 1) / 6;
    }

    /**
     * Adds the current step's objectives to scrollPanel, one line per objective column that is not
     * negative. b makes the heading reset the panel (otherwise a section gap comes first), b2 adds
     * current progress as current/target, and b3 appends a footnote. Steps are listed only for
     * level indexes up to 5 and a step index within the level's step count.
     */
    private static void addObjectives(final ScrollPanel scrollPanel, final boolean b, final boolean b2, final boolean b3) {
        if (!b) {
            GameScreen2.panelContent.addGap(new Byte((byte)24), TileMap.sectionGapStyle);
        }
        String s = new StringBuffer().append(TextWrapper.getText(131161)).append(":\n\n").toString();
        addEntry(scrollPanel, s, 324, 5, b, true);
        setStyle(6);
        if (GameScreen2.levelIndex <= 5 && GameScreen2.stepIndex >= 0 && GameScreen2.stepIndex < GameData.levelConfig[GameScreen2.levelIndex][2]) {
            if (GameData.objectives[GameScreen2.levelIndex][GameScreen2.stepIndex][0] >= 0) {
                if (b2) {
                    s = new StringBuffer().append(TextWrapper.getText(65545)).append(": $").append(GameScreen2.money).append("/").append(GameData.objectives[GameScreen2.levelIndex][GameScreen2.stepIndex][0]).toString();
                }
                else {
                    s = new StringBuffer().append(TextWrapper.getText(65545)).append(": $").append(GameData.objectives[GameScreen2.levelIndex][GameScreen2.stepIndex][0]).toString();
                }
                addEntry(scrollPanel, s, -1, 0, false, false);
            }
            if (GameData.objectives[GameScreen2.levelIndex][GameScreen2.stepIndex][1] >= 0) {
                if (b2) {
                    s = new StringBuffer().append(TextWrapper.getText(65730)).append(": ").append(GameScreen2.popularityTotal).append("/").append(GameData.objectives[GameScreen2.levelIndex][GameScreen2.stepIndex][1]).toString();
                }
                else {
                    s = new StringBuffer().append(TextWrapper.getText(65730)).append(": ").append(GameData.objectives[GameScreen2.levelIndex][GameScreen2.stepIndex][1]).toString();
                }
                addEntry(scrollPanel, s, -1, 0, false, false);
            }
            if (GameData.objectives[GameScreen2.levelIndex][GameScreen2.stepIndex][21] >= 0) {
                if (b2) {
                    s = new StringBuffer().append(TextWrapper.getText(131181)).append(": ").append(GameScreen2.zonesOpened).append("/").append(GameData.objectives[GameScreen2.levelIndex][GameScreen2.stepIndex][21]).toString();
                }
                else {
                    s = new StringBuffer().append(TextWrapper.getText(131181)).append(": ").append(GameData.objectives[GameScreen2.levelIndex][GameScreen2.stepIndex][21]).toString();
                }
                addEntry(scrollPanel, s, -1, 0, false, false);
            }
            if (GameData.objectives[GameScreen2.levelIndex][GameScreen2.stepIndex][20] >= 0) {
                if (b2) {
                    s = new StringBuffer().append(TextWrapper.getText(131162)).append(": ").append(GameScreen2.popularityParts[3]).append("/").append(GameData.objectives[GameScreen2.levelIndex][GameScreen2.stepIndex][20]).toString();
                }
                else {
                    s = new StringBuffer().append(TextWrapper.getText(131162)).append(": ").append(GameData.objectives[GameScreen2.levelIndex][GameScreen2.stepIndex][20]).toString();
                }
                addEntry(scrollPanel, s, -1, 0, false, false);
            }
            if (GameData.objectives[GameScreen2.levelIndex][GameScreen2.stepIndex][19] >= 0) {
                if (b2) {
                    s = new StringBuffer().append(TextWrapper.getText(131157)).append(": ").append(UnitAi.countStaffTypesInState(4)).append("/").append(GameData.objectives[GameScreen2.levelIndex][GameScreen2.stepIndex][19]).toString();
                }
                else {
                    s = new StringBuffer().append(TextWrapper.getText(131157)).append(": ").append(GameData.objectives[GameScreen2.levelIndex][GameScreen2.stepIndex][19]).toString();
                }
                addEntry(scrollPanel, s, -1, 0, false, false);
            }
            if (GameData.objectives[GameScreen2.levelIndex][GameScreen2.stepIndex][2] >= 0) {
                if (b2) {
                    s = new StringBuffer().append(TextWrapper.getText(131153)).append(": $").append(GameScreen2.moneyEarned).append("/").append(GameData.objectives[GameScreen2.levelIndex][GameScreen2.stepIndex][2]).toString();
                }
                else {
                    s = new StringBuffer().append(TextWrapper.getText(131153)).append(": $").append(GameData.objectives[GameScreen2.levelIndex][GameScreen2.stepIndex][2]).toString();
                }
                addEntry(scrollPanel, s, -1, 0, false, false);
            }
            if (GameData.objectives[GameScreen2.levelIndex][GameScreen2.stepIndex][3] >= 0) {
                if (b2) {
                    s = new StringBuffer().append(TextWrapper.getText(131165)).append(": ").append(GameScreen2.ownCardWins).append("/").append(GameData.objectives[GameScreen2.levelIndex][GameScreen2.stepIndex][3]).toString();
                }
                else {
                    s = new StringBuffer().append(TextWrapper.getText(131165)).append(": ").append(GameData.objectives[GameScreen2.levelIndex][GameScreen2.stepIndex][3]).toString();
                }
                addEntry(scrollPanel, s, -1, 0, false, false);
            }
            if (GameData.objectives[GameScreen2.levelIndex][GameScreen2.stepIndex][4] >= 0) {
                if (b2) {
                    s = new StringBuffer().append(TextWrapper.getText(131170)).append(": ").append(GameScreen2.ownRouletteWins).append("/").append(GameData.objectives[GameScreen2.levelIndex][GameScreen2.stepIndex][4]).toString();
                }
                else {
                    s = new StringBuffer().append(TextWrapper.getText(131170)).append(": ").append(GameData.objectives[GameScreen2.levelIndex][GameScreen2.stepIndex][4]).toString();
                }
                addEntry(scrollPanel, s, -1, 0, false, false);
            }
            if (GameData.objectives[GameScreen2.levelIndex][GameScreen2.stepIndex][15] >= 0) {
                if (b2) {
                    s = new StringBuffer().append(TextWrapper.getText(131164)).append(": ").append(GameScreen2.ownCardLosses).append("/").append(GameData.objectives[GameScreen2.levelIndex][GameScreen2.stepIndex][15]).toString();
                }
                else {
                    s = new StringBuffer().append(TextWrapper.getText(131164)).append(": ").append(GameData.objectives[GameScreen2.levelIndex][GameScreen2.stepIndex][15]).toString();
                }
                addEntry(scrollPanel, s, -1, 0, false, false);
            }
            if (GameData.objectives[GameScreen2.levelIndex][GameScreen2.stepIndex][16] >= 0) {
                if (b2) {
                    s = new StringBuffer().append(TextWrapper.getText(131169)).append(": ").append(GameScreen2.ownRouletteLosses).append("/").append(GameData.objectives[GameScreen2.levelIndex][GameScreen2.stepIndex][16]).toString();
                }
                else {
                    s = new StringBuffer().append(TextWrapper.getText(131169)).append(": ").append(GameData.objectives[GameScreen2.levelIndex][GameScreen2.stepIndex][16]).toString();
                }
                addEntry(scrollPanel, s, -1, 0, false, false);
            }
            if (GameData.objectives[GameScreen2.levelIndex][GameScreen2.stepIndex][5] >= 0) {
                if (b2) {
                    s = new StringBuffer().append(TextWrapper.getText(131166)).append(": $").append(GameScreen2.ownCardTakings).append("/").append(GameData.objectives[GameScreen2.levelIndex][GameScreen2.stepIndex][5]).toString();
                }
                else {
                    s = new StringBuffer().append(TextWrapper.getText(131166)).append(": $").append(GameData.objectives[GameScreen2.levelIndex][GameScreen2.stepIndex][5]).toString();
                }
                addEntry(scrollPanel, s, -1, 0, false, false);
            }
            if (GameData.objectives[GameScreen2.levelIndex][GameScreen2.stepIndex][6] >= 0) {
                if (b2) {
                    s = new StringBuffer().append(TextWrapper.getText(131167)).append(": $").append(GameScreen2.ownCardTakingsTwoPlus).append("/").append(GameData.objectives[GameScreen2.levelIndex][GameScreen2.stepIndex][6]).toString();
                }
                else {
                    s = new StringBuffer().append(TextWrapper.getText(131167)).append(": $").append(GameData.objectives[GameScreen2.levelIndex][GameScreen2.stepIndex][6]).toString();
                }
                addEntry(scrollPanel, s, -1, 0, false, false);
            }
            if (GameData.objectives[GameScreen2.levelIndex][GameScreen2.stepIndex][7] >= 0) {
                if (b2) {
                    s = new StringBuffer().append(TextWrapper.getText(131168)).append(": $").append(GameScreen2.ownCardTakingsThreePlus).append("/").append(GameData.objectives[GameScreen2.levelIndex][GameScreen2.stepIndex][7]).toString();
                }
                else {
                    s = new StringBuffer().append(TextWrapper.getText(131168)).append(": $").append(GameData.objectives[GameScreen2.levelIndex][GameScreen2.stepIndex][7]).toString();
                }
                addEntry(scrollPanel, s, -1, 0, false, false);
            }
            if (GameData.objectives[GameScreen2.levelIndex][GameScreen2.stepIndex][8] >= 0) {
                if (b2) {
                    s = new StringBuffer().append(TextWrapper.getText(131171)).append(": $").append(GameScreen2.ownRouletteTakings).append("/").append(GameData.objectives[GameScreen2.levelIndex][GameScreen2.stepIndex][8]).toString();
                }
                else {
                    s = new StringBuffer().append(TextWrapper.getText(131171)).append(": $").append(GameData.objectives[GameScreen2.levelIndex][GameScreen2.stepIndex][8]).toString();
                }
                addEntry(scrollPanel, s, -1, 0, false, false);
            }
            if (GameData.objectives[GameScreen2.levelIndex][GameScreen2.stepIndex][9] >= 0) {
                if (b2) {
                    s = new StringBuffer().append(TextWrapper.getText(131172)).append(": $").append(GameScreen2.ownRouletteTakingsTwoPlus).append("/").append(GameData.objectives[GameScreen2.levelIndex][GameScreen2.stepIndex][9]).toString();
                }
                else {
                    s = new StringBuffer().append(TextWrapper.getText(131172)).append(": $").append(GameData.objectives[GameScreen2.levelIndex][GameScreen2.stepIndex][9]).toString();
                }
                addEntry(scrollPanel, s, -1, 0, false, false);
            }
            if (GameData.objectives[GameScreen2.levelIndex][GameScreen2.stepIndex][10] >= 0) {
                if (b2) {
                    s = new StringBuffer().append(TextWrapper.getText(131173)).append(": $").append(GameScreen2.ownRouletteTakingsThreePlus).append("/").append(GameData.objectives[GameScreen2.levelIndex][GameScreen2.stepIndex][10]).toString();
                }
                else {
                    s = new StringBuffer().append(TextWrapper.getText(131173)).append(": $").append(GameData.objectives[GameScreen2.levelIndex][GameScreen2.stepIndex][10]).toString();
                }
                addEntry(scrollPanel, s, -1, 0, false, false);
            }
            if (GameData.objectives[GameScreen2.levelIndex][GameScreen2.stepIndex][11] >= 0) {
                if (b2) {
                    s = new StringBuffer().append(TextWrapper.getText(131155)).append(": $").append(GameScreen2.staffCardTakings).append("/").append(GameData.objectives[GameScreen2.levelIndex][GameScreen2.stepIndex][11]).toString();
                }
                else {
                    s = new StringBuffer().append(TextWrapper.getText(131155)).append(": $").append(GameData.objectives[GameScreen2.levelIndex][GameScreen2.stepIndex][11]).toString();
                }
                addEntry(scrollPanel, s, -1, 0, false, false);
            }
            if (GameData.objectives[GameScreen2.levelIndex][GameScreen2.stepIndex][12] >= 0) {
                if (b2) {
                    s = new StringBuffer().append(TextWrapper.getText(131156)).append(": $").append(GameScreen2.staffRouletteTakings).append("/").append(GameData.objectives[GameScreen2.levelIndex][GameScreen2.stepIndex][12]).toString();
                }
                else {
                    s = new StringBuffer().append(TextWrapper.getText(131156)).append(": $").append(GameData.objectives[GameScreen2.levelIndex][GameScreen2.stepIndex][12]).toString();
                }
                addEntry(scrollPanel, s, -1, 0, false, false);
            }
            if (GameData.objectives[GameScreen2.levelIndex][GameScreen2.stepIndex][13] >= 0) {
                if (b2) {
                    s = new StringBuffer().append(TextWrapper.getText(131177)).append(": $").append(GameScreen2.cardTakings).append("/").append(GameData.objectives[GameScreen2.levelIndex][GameScreen2.stepIndex][13]).toString();
                }
                else {
                    s = new StringBuffer().append(TextWrapper.getText(131177)).append(": $").append(GameData.objectives[GameScreen2.levelIndex][GameScreen2.stepIndex][13]).toString();
                }
                addEntry(scrollPanel, s, -1, 0, false, false);
            }
            if (GameData.objectives[GameScreen2.levelIndex][GameScreen2.stepIndex][14] >= 0) {
                if (b2) {
                    s = new StringBuffer().append(TextWrapper.getText(131178)).append(": $").append(GameScreen2.rouletteTakings).append("/").append(GameData.objectives[GameScreen2.levelIndex][GameScreen2.stepIndex][14]).toString();
                }
                else {
                    s = new StringBuffer().append(TextWrapper.getText(131178)).append(": $").append(GameData.objectives[GameScreen2.levelIndex][GameScreen2.stepIndex][14]).toString();
                }
                addEntry(scrollPanel, s, -1, 0, false, false);
            }
            if (GameData.objectives[GameScreen2.levelIndex][GameScreen2.stepIndex][22] >= 0) {
                if (b2) {
                    s = new StringBuffer().append(TextWrapper.getText(131154)).append(": ").append(GameScreen2.itemsResearched).append("/").append(GameData.objectives[GameScreen2.levelIndex][GameScreen2.stepIndex][22]).toString();
                }
                else {
                    s = new StringBuffer().append(TextWrapper.getText(131154)).append(": ").append(GameData.objectives[GameScreen2.levelIndex][GameScreen2.stepIndex][22]).toString();
                }
                addEntry(scrollPanel, s, -1, 0, false, false);
            }
            if (GameData.objectives[GameScreen2.levelIndex][GameScreen2.stepIndex][17] >= 0) {
                if (b2) {
                    s = new StringBuffer().append(TextWrapper.getText(131176)).append(": $").append(GameScreen2.scamTakings).append("/").append(GameData.objectives[GameScreen2.levelIndex][GameScreen2.stepIndex][17]).toString();
                }
                else {
                    s = new StringBuffer().append(TextWrapper.getText(131176)).append(": $").append(GameData.objectives[GameScreen2.levelIndex][GameScreen2.stepIndex][17]).toString();
                }
                addEntry(scrollPanel, s, -1, 0, false, false);
            }
            // Column 18 selects a build list of triples: item id, required count and kind, where
            // kind 0 counts buildings of that type and kind 1 counts a class.
            if (GameData.objectives[GameScreen2.levelIndex][GameScreen2.stepIndex][18] >= 0) {
                int i = GameData.goalLists[GameScreen2.goalBuildList].length / 3;
                byte b4 = 0;
                addEntry(scrollPanel, new StringBuffer().append(TextWrapper.getText(131163)).append(": ").toString(), -1, 0, false, false);
                for (int j = 0; j < i; ++j) {
                    if (GameData.goalLists[GameScreen2.goalBuildList][j * 3 + 2] == 0) {
                        s = new StringBuffer().append(TextWrapper.getText(GameData.buildings[GameData.goalLists[GameScreen2.goalBuildList][j * 3]][15])).append(": ").toString();
                        b4 = UnitRegistry.buildingCount[GameData.goalLists[GameScreen2.goalBuildList][j * 3]];
                    }
                    if (GameData.goalLists[GameScreen2.goalBuildList][j * 3 + 2] == 1) {
                        s = new StringBuffer().append(TextWrapper.getText(131178 + GameData.goalLists[GameScreen2.goalBuildList][j * 3])).append(": ").toString();
                        b4 = UnitRegistry.classCount[GameData.goalLists[GameScreen2.goalBuildList][j * 3]];
                    }
                    final byte b5 = GameData.goalLists[GameScreen2.goalBuildList][j * 3 + 1];
                    if (b2) {
                        s = new StringBuffer().append(s).append(b4).append("/").append(b5).toString();
                    }
                    else {
                        s = new StringBuffer().append(s).append(b5).toString();
                    }
                    addEntry(scrollPanel, s, -1, 0, false, false);
                }
            }
            // The overlay panel keeps style 6 for the day line; other panels switch to style 4.
            if (scrollPanel != GameScreen2.overlayPanel) {
                setStyle(4);
            }
            if (GameData.objectives[GameScreen2.levelIndex][GameScreen2.stepIndex][23] >= 0) {
                if (b2) {
                    // With progress shown, the day line gives the days left before dayLimit
                    // against the step's allowance.
                    s = new StringBuffer().append("\n").append(TextWrapper.getText(131180)).append(": ").append(GameScreen2.dayLimit - GameScreen2.turnCount).append("/").append(GameData.objectives[GameScreen2.levelIndex][GameScreen2.stepIndex][23]).toString();
                }
                else {
                    s = new StringBuffer().append("\n").append(TextWrapper.getText(131180)).append(": ").append(GameData.objectives[GameScreen2.levelIndex][GameScreen2.stepIndex][23]).toString();
                }
                addEntry(scrollPanel, s, -1, 0, false, false);
            }
            if (b3) {
                scrollPanel.addGap(new Byte((byte)12), TileMap.gapStyle);
                addEntry(scrollPanel, TextWrapper.getText(196608), -1, 0, false, false);
            }
        }
    }

    /**
     * Rebuilds the style tables and icon style from scratch. addEntry calls this on every entry
     * because it writes block sizes into an iconTextStyles row and stores that array in the panel,
     * so fresh arrays keep earlier entries' stored sizes from being overwritten.
     */
    public static void resetTextLayout() {
        TileMap.styleTable = new int[8][7];
        TileMap.iconBounds = new int[6];
        TileMap.iconTextStyles = new int[8][9];
        TileMap.styleTable[1][0] = 20;
        TileMap.styleTable[1][1] = 48;
        TileMap.styleTable[1][2] = GameScreen2.panelBaseHeight;
        TileMap.styleTable[1][3] = 2;
        TileMap.styleTable[1][4] = 0;
        TileMap.styleTable[1][5] = 16711680;
        TileMap.styleTable[1][6] = 8388608;
        TileMap.styleTable[3][0] = 17;
        TileMap.styleTable[3][1] = 48;
        TileMap.styleTable[3][2] = GameScreen2.panelBaseHeight;
        TileMap.styleTable[3][3] = 2;
        TileMap.styleTable[3][4] = 0;
        TileMap.styleTable[3][5] = 16711680;
        TileMap.styleTable[3][6] = 8388608;
        TileMap.styleTable[4][0] = 20;
        TileMap.styleTable[4][1] = 48;
        TileMap.styleTable[4][2] = GameScreen2.panelBaseHeight;
        TileMap.styleTable[4][3] = 1;
        TileMap.styleTable[4][4] = 0;
        TileMap.styleTable[4][5] = 11365164;
        TileMap.styleTable[4][6] = 8421631;
        TileMap.styleTable[5][0] = 17;
        TileMap.styleTable[5][1] = 48;
        TileMap.styleTable[5][2] = GameScreen2.panelBaseHeight;
        TileMap.styleTable[5][3] = 1;
        TileMap.styleTable[5][4] = 0;
        TileMap.styleTable[5][5] = 11365164;
        TileMap.styleTable[5][6] = 8421631;
        TileMap.styleTable[6][0] = 20;
        TileMap.styleTable[6][1] = 48;
        TileMap.styleTable[6][2] = GameScreen2.panelBaseHeight;
        TileMap.styleTable[6][3] = 2;
        TileMap.styleTable[6][4] = 0;
        TileMap.styleTable[6][5] = 11365164;
        TileMap.styleTable[6][6] = 0;
        TileMap.styleTable[7][0] = 17;
        TileMap.styleTable[7][1] = 48;
        TileMap.styleTable[7][2] = GameScreen2.panelBaseHeight;
        TileMap.styleTable[7][3] = 2;
        TileMap.styleTable[7][4] = 0;
        TileMap.styleTable[7][5] = 11365164;
        TileMap.styleTable[7][6] = 0;
        TileMap.iconBounds[0] = 17;
        TileMap.iconBounds[5] = 0;
        TileMap.iconBounds[5] = 0;
        TileMap.iconBounds[3] = 0;
        TileMap.iconTextStyles[4][0] = 20;
        TileMap.iconTextStyles[4][1] = 48;
        TileMap.iconTextStyles[4][8] = 3;
        TileMap.iconTextStyles[4][2] = GameScreen2.panelBaseHeight;
        TileMap.iconTextStyles[4][3] = 1;
        TileMap.iconTextStyles[4][4] = 0;
        TileMap.iconTextStyles[4][5] = 11365164;
        TileMap.iconTextStyles[4][6] = 8421631;
        TileMap.iconTextStyles[5][0] = 17;
        TileMap.iconTextStyles[5][1] = 48;
        TileMap.iconTextStyles[5][8] = 3;
        TileMap.iconTextStyles[5][2] = GameScreen2.panelBaseHeight;
        TileMap.iconTextStyles[5][3] = 1;
        TileMap.iconTextStyles[5][4] = 0;
        TileMap.iconTextStyles[5][5] = 11365164;
        TileMap.iconTextStyles[5][6] = 8421631;
        TileMap.iconTextStyles[1][0] = 20;
        TileMap.iconTextStyles[1][1] = 48;
        TileMap.iconTextStyles[1][8] = 3;
        TileMap.iconTextStyles[1][2] = GameScreen2.panelBaseHeight;
        TileMap.iconTextStyles[1][3] = 2;
        TileMap.iconTextStyles[1][4] = 0;
        TileMap.iconTextStyles[1][5] = 16711680;
        TileMap.iconTextStyles[1][6] = 8388608;
    }

    /**
     * Adds one entry to scrollPanel in the current style. b first resets the panel to its base
     * height, or for the overlay panel to the larger screen side minus 30 and two title lines.
     * Without b2 it adds plain text and, when n is not negative, icon n; with b2 it adds a wrapped
     * text block beside icon n, with n2 stored as the block's kind.
     */
    private static void addEntry(final ScrollPanel scrollPanel, final String s, final int n, final int n2, final boolean b, final boolean b2) {
        resetTextLayout();
        if (b) {
            if (scrollPanel != GameScreen2.overlayPanel) {
                scrollPanel.reinit(scrollPanel.width, GameScreen2.panelBaseHeight, scrollPanel.flags);
            }
            else {
                int n3 = Layout.height;
                if (Layout.width > Layout.height) {
                    n3 = Layout.width;
                }
                scrollPanel.reinit(scrollPanel.width, n3 - 30 - 2 * Layout.fontHeight(1), scrollPanel.flags);
            }
        }
        if (!b2) {
            // An empty string adds no text line, so an entry can consist of just an icon.
            if (s.length() > 0) {
                scrollPanel.addText(s, TileMap.styleTable[TileMap.styleIndex]);
            }
            if (n >= 0) {
                scrollPanel.addImage(n, n2, TileMap.iconBounds);
            }
        }
        if (b2) {
            // Text block with an icon: wrap the text beside the icon and grow the panel
            final int[] style = TileMap.iconTextStyles[TileMap.styleIndex];
            final short kind = (short)n2;
            final short icon = (short)n;
            final int panelIconWidth = Layout.getSpriteWidth(scrollPanel.arrowImage);
            final int iconWidth = Layout.getSpriteWidth(icon);
            final int iconHeight = Layout.getSpriteHeight(icon);
            final int padding = style[8];
            // Wrap width is the panel width minus the arrow image, icon width and padding; for
            // example 324 - 16 - 40 - 3 = 265 pixels.
            final String[] lines = TextWrapper.wrap(s, Layout.getFont(style[3]), scrollPanel.width - panelIconWidth - iconWidth - padding);
            // The block is as tall as its wrapped lines or the icon, whichever is taller.
            final int blockHeight = Math.max(lines.length * Layout.fontHeight(style[3]), iconHeight);
            final int width;
            style[1] = width = scrollPanel.width;
            style[2] = blockHeight;
            final IconText block = new IconText(icon, kind, lines);
            scrollPanel.items.addElement(block);
            scrollPanel.itemInfo.addElement(style);
            scrollPanel.contentHeight += blockHeight;
            scrollPanel.contentWidth = Math.max(scrollPanel.contentWidth, width);
        }
        // Non-overlay panels are resized after every entry so their height follows the content;
        // every panel's scroll position is reset.
        if (scrollPanel != GameScreen2.overlayPanel) {
            fitPanel(scrollPanel);
        }
        scrollPanel.resetScroll();
    }

    /**
     * Sets the panel height to its base height plus any extra content height, but no more than
     * hudY. For example, base 200, content 350 and hudY 300 give 150 extra, clamped to 100, so the
     * height is 300.
     */
    private static void fitPanel(final ScrollPanel scrollPanel) {
        final int contentHeight = scrollPanel.contentHeight;
        final int hudY = GameScreen2.hudY;
        GameScreen2.panelExtraHeight = 0;
        if (contentHeight > GameScreen2.panelBaseHeight) {
            GameScreen2.panelExtraHeight = contentHeight - GameScreen2.panelBaseHeight;
            if (GameScreen2.panelExtraHeight > hudY - GameScreen2.panelBaseHeight) {
                GameScreen2.panelExtraHeight = hudY - GameScreen2.panelBaseHeight;
            }
        }
        scrollPanel.height = GameScreen2.panelExtraHeight + GameScreen2.panelBaseHeight;
    }

    /**
     * Copies the current step's objective columns into the GameScreen2 goal fields and resets the
     * matching counters. Absent goals that checkRequirements compares get -99999 or 0, which a
     * counter at zero or above meets, and the day limit is the step's allowance from today, or
     * 99999 days when none is set.
     */
    public static void loadStepGoals() {
        if (GameData.objectives[GameScreen2.levelIndex][GameScreen2.stepIndex][0] >= 0) {
            GameScreen2.goalMoney = GameData.objectives[GameScreen2.levelIndex][GameScreen2.stepIndex][0];
        }
        else {
            GameScreen2.goalMoney = -99999;
        }
        if (GameData.objectives[GameScreen2.levelIndex][GameScreen2.stepIndex][21] >= 0) {
            GameScreen2.goalZonesOpened = GameData.objectives[GameScreen2.levelIndex][GameScreen2.stepIndex][21];
        }
        else {
            GameScreen2.goalZonesOpened = 0;
        }
        if (GameData.objectives[GameScreen2.levelIndex][GameScreen2.stepIndex][22] >= 0) {
            GameScreen2.goalItemsResearched = GameData.objectives[GameScreen2.levelIndex][GameScreen2.stepIndex][22];
        }
        else {
            GameScreen2.goalItemsResearched = 0;
        }
        if (GameData.objectives[GameScreen2.levelIndex][GameScreen2.stepIndex][17] >= 0) {
            GameScreen2.goalScamTakings = GameData.objectives[GameScreen2.levelIndex][GameScreen2.stepIndex][17];
        }
        else {
            GameScreen2.goalScamTakings = 0;
        }
        // Counters for earnings and game results restart at 0 for a step that tracks them; money,
        // popularity and zone counts are not reset.
        if (GameData.objectives[GameScreen2.levelIndex][GameScreen2.stepIndex][2] >= 0) {
            GameScreen2.goalMoneyEarned = GameData.objectives[GameScreen2.levelIndex][GameScreen2.stepIndex][2];
            GameScreen2.moneyEarned = 0;
        }
        else {
            GameScreen2.goalMoneyEarned = 0;
        }
        if (GameData.objectives[GameScreen2.levelIndex][GameScreen2.stepIndex][3] >= 0) {
            GameScreen2.goalOwnCardWins = GameData.objectives[GameScreen2.levelIndex][GameScreen2.stepIndex][3];
            GameScreen2.ownCardWins = 0;
        }
        else {
            GameScreen2.goalOwnCardWins = 0;
        }
        if (GameData.objectives[GameScreen2.levelIndex][GameScreen2.stepIndex][4] >= 0) {
            GameScreen2.goalOwnRouletteWins = GameData.objectives[GameScreen2.levelIndex][GameScreen2.stepIndex][4];
            GameScreen2.ownRouletteWins = 0;
        }
        else {
            GameScreen2.goalOwnRouletteWins = 0;
        }
        if (GameData.objectives[GameScreen2.levelIndex][GameScreen2.stepIndex][15] >= 0) {
            GameScreen2.goalOwnCardLosses = GameData.objectives[GameScreen2.levelIndex][GameScreen2.stepIndex][15];
            GameScreen2.ownCardLosses = 0;
        }
        else {
            GameScreen2.goalOwnCardLosses = 0;
        }
        if (GameData.objectives[GameScreen2.levelIndex][GameScreen2.stepIndex][16] >= 0) {
            GameScreen2.goalOwnRouletteLosses = GameData.objectives[GameScreen2.levelIndex][GameScreen2.stepIndex][16];
            GameScreen2.ownRouletteLosses = 0;
        }
        else {
            GameScreen2.goalOwnRouletteLosses = 0;
        }
        if (GameData.objectives[GameScreen2.levelIndex][GameScreen2.stepIndex][5] >= 0) {
            GameScreen2.goalOwnCardTakings = GameData.objectives[GameScreen2.levelIndex][GameScreen2.stepIndex][5];
            GameScreen2.ownCardTakings = 0;
        }
        else {
            GameScreen2.goalOwnCardTakings = -99999;
        }
        if (GameData.objectives[GameScreen2.levelIndex][GameScreen2.stepIndex][6] >= 0) {
            GameScreen2.goalOwnCardTakingsTwoPlus = GameData.objectives[GameScreen2.levelIndex][GameScreen2.stepIndex][6];
            GameScreen2.ownCardTakingsTwoPlus = 0;
        }
        else {
            GameScreen2.goalOwnCardTakingsTwoPlus = -99999;
        }
        if (GameData.objectives[GameScreen2.levelIndex][GameScreen2.stepIndex][7] >= 0) {
            GameScreen2.goalOwnCardTakingsThreePlus = GameData.objectives[GameScreen2.levelIndex][GameScreen2.stepIndex][7];
            GameScreen2.ownCardTakingsThreePlus = 0;
        }
        else {
            GameScreen2.goalOwnCardTakingsThreePlus = -99999;
        }
        if (GameData.objectives[GameScreen2.levelIndex][GameScreen2.stepIndex][8] >= 0) {
            GameScreen2.goalOwnRouletteTakings = GameData.objectives[GameScreen2.levelIndex][GameScreen2.stepIndex][8];
            GameScreen2.ownRouletteTakings = 0;
        }
        else {
            GameScreen2.goalOwnRouletteTakings = -99999;
        }
        if (GameData.objectives[GameScreen2.levelIndex][GameScreen2.stepIndex][9] >= 0) {
            GameScreen2.goalOwnRouletteTakingsTwoPlus = GameData.objectives[GameScreen2.levelIndex][GameScreen2.stepIndex][9];
            GameScreen2.ownRouletteTakingsTwoPlus = 0;
        }
        else {
            GameScreen2.goalOwnRouletteTakingsTwoPlus = -99999;
        }
        if (GameData.objectives[GameScreen2.levelIndex][GameScreen2.stepIndex][10] >= 0) {
            GameScreen2.goalOwnRouletteTakingsThreePlus = GameData.objectives[GameScreen2.levelIndex][GameScreen2.stepIndex][10];
            GameScreen2.ownRouletteTakingsThreePlus = 0;
        }
        else {
            GameScreen2.goalOwnRouletteTakingsThreePlus = -99999;
        }
        if (GameData.objectives[GameScreen2.levelIndex][GameScreen2.stepIndex][11] >= 0) {
            GameScreen2.goalStaffCardTakings = GameData.objectives[GameScreen2.levelIndex][GameScreen2.stepIndex][11];
            GameScreen2.staffCardTakings = 0;
        }
        else {
            GameScreen2.goalStaffCardTakings = -99999;
        }
        if (GameData.objectives[GameScreen2.levelIndex][GameScreen2.stepIndex][12] >= 0) {
            GameScreen2.goalStaffRouletteTakings = GameData.objectives[GameScreen2.levelIndex][GameScreen2.stepIndex][12];
            GameScreen2.staffRouletteTakings = 0;
        }
        else {
            GameScreen2.goalStaffRouletteTakings = -99999;
        }
        if (GameData.objectives[GameScreen2.levelIndex][GameScreen2.stepIndex][13] >= 0) {
            GameScreen2.goalCardTakings = GameData.objectives[GameScreen2.levelIndex][GameScreen2.stepIndex][13];
            GameScreen2.cardTakings = 0;
        }
        else {
            GameScreen2.goalCardTakings = -99999;
        }
        if (GameData.objectives[GameScreen2.levelIndex][GameScreen2.stepIndex][14] >= 0) {
            GameScreen2.goalRouletteTakings = GameData.objectives[GameScreen2.levelIndex][GameScreen2.stepIndex][14];
            GameScreen2.rouletteTakings = 0;
        }
        else {
            GameScreen2.goalRouletteTakings = -99999;
        }
        if (GameData.objectives[GameScreen2.levelIndex][GameScreen2.stepIndex][1] >= 0) {
            GameScreen2.goalPopularity = GameData.objectives[GameScreen2.levelIndex][GameScreen2.stepIndex][1];
        }
        else {
            GameScreen2.goalPopularity = 0;
        }
        if (GameData.objectives[GameScreen2.levelIndex][GameScreen2.stepIndex][18] >= 0) {
            GameScreen2.goalBuildList = GameData.objectives[GameScreen2.levelIndex][GameScreen2.stepIndex][18];
        }
        else {
            GameScreen2.goalBuildList = 0;
        }
        if (GameData.objectives[GameScreen2.levelIndex][GameScreen2.stepIndex][19] >= 0) {
            GameScreen2.goalStaffHired = GameData.objectives[GameScreen2.levelIndex][GameScreen2.stepIndex][19];
        }
        else {
            GameScreen2.goalStaffHired = 0;
        }
        if (GameData.objectives[GameScreen2.levelIndex][GameScreen2.stepIndex][20] >= 0) {
            GameScreen2.goalJackpots = GameData.objectives[GameScreen2.levelIndex][GameScreen2.stepIndex][20];
        }
        else {
            GameScreen2.goalJackpots = 0;
        }
        GameScreen2.stepStartDay = GameScreen2.turnCount;
        if (GameData.objectives[GameScreen2.levelIndex][GameScreen2.stepIndex][23] >= 0) {
            GameScreen2.dayLimit = GameScreen2.stepStartDay + GameData.objectives[GameScreen2.levelIndex][GameScreen2.stepIndex][23];
        }
        else {
            GameScreen2.dayLimit = GameScreen2.stepStartDay + 99999;
        }
    }

    /**
     * Applies step-wide settings: the unlocked item count for the current step in tutorial mode or
     * for the level's last step in sandbox mode, and the jackpot interval with a cooldown of twice
     * that interval.
     */
    public static void applyStepSettings() {
        if (GameScreen2.tutorialMode) {
            BattleMenu.itemTotal = GameData.objectives[GameScreen2.levelIndex][GameScreen2.stepIndex][26];
            UnitAi.markUnlocked(GameScreen2.levelIndex, GameScreen2.stepIndex);
        }
        if (GameScreen2.sandboxMode) {
            GameScreen2.sandboxStep = GameData.levelConfig[GameScreen2.levelIndex][2] - 1;
            BattleMenu.itemTotal = GameData.objectives[GameScreen2.levelIndex][GameScreen2.sandboxStep][26];
            UnitAi.markUnlocked(GameScreen2.levelIndex, GameScreen2.sandboxStep);
        }
        GameScreen2.jackpotCooldown = (GameScreen2.jackpotInterval = GameData.objectives[GameScreen2.levelIndex][GameScreen2.stepIndex][25]) << 1;
        GameScreen2.guestWaitTime = (GameData.levelConfig[GameScreen2.levelIndex][5] << 1) / 2;
        GameScreen2.dayReportDue = false;
    }

    /**
     * True when every goal loaded by loadStepGoals is met, including each build-list entry's
     * required count. A set pausedFlag forces a single true result and is cleared.
     */
    public static boolean checkRequirements() {
        boolean b = true;
        if (GameScreen2.money < GameScreen2.goalMoney) {
            b = false;
        }
        if (GameScreen2.popularityTotal < GameScreen2.goalPopularity) {
            b = false;
        }
        if (GameScreen2.zonesOpened < GameScreen2.goalZonesOpened) {
            b = false;
        }
        if (GameScreen2.moneyEarned < GameScreen2.goalMoneyEarned) {
            b = false;
        }
        if (GameScreen2.ownCardWins < GameScreen2.goalOwnCardWins) {
            b = false;
        }
        if (GameScreen2.ownRouletteWins < GameScreen2.goalOwnRouletteWins) {
            b = false;
        }
        if (GameScreen2.ownCardLosses < GameScreen2.goalOwnCardLosses) {
            b = false;
        }
        if (GameScreen2.ownRouletteLosses < GameScreen2.goalOwnRouletteLosses) {
            b = false;
        }
        if (GameScreen2.ownCardTakings < GameScreen2.goalOwnCardTakings) {
            b = false;
        }
        if (GameScreen2.ownCardTakingsTwoPlus < GameScreen2.goalOwnCardTakingsTwoPlus) {
            b = false;
        }
        if (GameScreen2.ownCardTakingsThreePlus < GameScreen2.goalOwnCardTakingsThreePlus) {
            b = false;
        }
        if (GameScreen2.ownRouletteTakings < GameScreen2.goalOwnRouletteTakings) {
            b = false;
        }
        if (GameScreen2.ownRouletteTakingsTwoPlus < GameScreen2.goalOwnRouletteTakingsTwoPlus) {
            b = false;
        }
        if (GameScreen2.ownRouletteTakingsThreePlus < GameScreen2.goalOwnRouletteTakingsThreePlus) {
            b = false;
        }
        if (GameScreen2.staffCardTakings < GameScreen2.goalStaffCardTakings) {
            b = false;
        }
        if (GameScreen2.staffRouletteTakings < GameScreen2.goalStaffRouletteTakings) {
            b = false;
        }
        if (GameScreen2.cardTakings < GameScreen2.goalCardTakings) {
            b = false;
        }
        if (GameScreen2.rouletteTakings < GameScreen2.goalRouletteTakings) {
            b = false;
        }
        if (GameScreen2.itemsResearched < GameScreen2.goalItemsResearched) {
            b = false;
        }
        if (GameScreen2.scamTakings < GameScreen2.goalScamTakings) {
            b = false;
        }
        if (GameScreen2.popularityParts[3] < GameScreen2.goalJackpots) {
            b = false;
        }
        if (UnitAi.countStaffTypesInState(4) < GameScreen2.goalStaffHired) {
            b = false;
        }
        // goalBuildList is set to 0 rather than a negative value when unused, so list 0 is checked
        // in that case.
        if (GameScreen2.goalBuildList >= 0) {
            for (int i = GameData.goalLists[GameScreen2.goalBuildList].length / 3, j = 0; j < i; ++j) {
                if (GameData.goalLists[GameScreen2.goalBuildList][j * 3 + 2] == 0 && UnitRegistry.buildingCount[GameData.goalLists[GameScreen2.goalBuildList][j * 3]] < GameData.goalLists[GameScreen2.goalBuildList][j * 3 + 1]) {
                    b = false;
                }
                if (GameData.goalLists[GameScreen2.goalBuildList][j * 3 + 2] == 1 && UnitRegistry.classCount[GameData.goalLists[GameScreen2.goalBuildList][j * 3]] < GameData.goalLists[GameScreen2.goalBuildList][j * 3 + 1]) {
                    b = false;
                }
            }
        }
        if (GameScreen2.pausedFlag) {
            GameScreen2.pausedFlag = false;
            b = true;
        }
        return b;
    }

    /**
     * True while any menu, panel, editor or placement mode holds the input.
     */
    public static boolean isBusy() {
        return GameScreen2.inBuildingMenu || GameScreen2.buildMenuOpen || GameScreen2.inResearchList || GameScreen2.panelOpen || GameScreen2.inLookEditor || GameScreen2.placeMode || GameScreen2.dragMode || GameScreen2.inPayoutPanel || GameScreen2.inStaffList;
    }

    public static boolean isIdle() {
        return !GameScreen2.inCardGame && !GameScreen2.inRouletteGame && !GameScreen2.panelOpen;
    }

    /**
     * Tests bits of GameScreen2.flagBits; setFlag below only ever sets them, so a flag stays on
     * once raised.
     */
    public static boolean hasFlag(final int n) {
        return (GameScreen2.flagBits & n) > 0;
    }

    public static void setFlag(final int n) {
        GameScreen2.flagBits |= n;
    }

    /**
     * Places building type n3 at (n, n2) without charging money, turned when b is set, then
     * registers it and adds its rating. Types whose byte 17 is 14 or more are forced into place
     * without the placeable check and without ring counters. markPlacements runs first in both
     * cases because placeFootprint reads the offsets it fills, and clearMarks removes its marks
     * afterwards.
     */
    public static void placeBuilding(final int n, final int n2, final int n3, final boolean b) {
        boolean needsFreeTiles = true;
        // The rating is read before the building is registered, so it counts the copies that
        // already exist.
        final int cost = getRatingGain(n3, true);
        if (b) {
            GameScreen2.cycleIndex = 1;
        }
        else {
            GameScreen2.cycleIndex = 0;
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
        UnitRegistry.addBuilding(n3, n, n2, 127, GameScreen2.cycleIndex, -1);
        addResource(cost, 0);
        clearMarks();
    }

    /**
     * Handles the confirm action of the open panel. Most branches act and then set meterDirection
     * to 1; panel 1 moves on to panel 2, panel 3 to panel 31, panel 6 returns with nothing changed
     * and panel 15 closes the panel and dispatches the next command at once.
     */
    public static void confirmPanel() {
        if (GameScreen2.panelId == 1) {
            showPanel(2);
            return;
        }
        if (GameScreen2.panelId != 2) {
            if (GameScreen2.panelId == 4) {
                // Unlocking needs money plus pending money to cover the cost; the cost is then
                // taken from money at once and booked to today's history entry.
                if (GameScreen2.money + GameScreen2.pendingDelta >= GameScreen2.zoneUnlockCost) {
                    ++GameScreen2.zonesOpened;
                    GameScreen2.money -= GameScreen2.zoneUnlockCost;
                    GameScreen2.repairHistory[GameScreen2.turnCount % 7] += GameScreen2.zoneUnlockCost;
                    openZone(GameScreen2.chosenZone);
                }
                GameScreen2.meterDirection = 1;
                return;
            }
            if (GameScreen2.panelId == 6) {
                return;
            }
            if (GameScreen2.panelId == 7) {
                final int s = GameScreen2.selectedIndex;
                int n4;
                // Unit ids of 200 and above are staff; the difference is their staff index. The
                // unit leaves its post, both state tables get 2 and it walks to the last recorded
                // door.
                if ((n4 = UnitMover.units[s][0] - 200) >= 0) {
                    UnitAi.releaseStaffPost(s);
                    UnitAi.staffStats[n4][1] = 2;
                    GameScreen2.staffHireStates[UnitAi.staffStats[n4][14]] = 2;
                    UnitMover.tryMoveTo(s, TileMap.doorCol, TileMap.doorRow, false);
                    UnitMover.units[s][7] = 10000;
                    UnitMover.units[s][14] = 111;
                }
                GameScreen2.showPreview = false;
                GameScreen2.targetSelected = false;
            }
            else if (GameScreen2.panelId == 5) {
                // Selling removes the building, takes back its rating, ends unit detours,
                // recomputes area effects and pays zoneUnlockCost as the sale value.
                removeBuilding(TileMap.selCol, TileMap.selRow, GameScreen2.hitKind);
                UnitRegistry.removeSelectedBuilding();
                addResource(-getRatingGain(GameScreen2.hitKind, false), 0);
                UnitMover.endDetours();
                applyBuildingEffects();
                GameScreen2.money += GameScreen2.zoneUnlockCost;
                GameScreen2.tradeHistory[GameScreen2.turnCount % 7] += GameScreen2.zoneUnlockCost;
            }
            else if (GameScreen2.panelId == 13) {
                // Ending a card or roulette game settles every seated guest as a house win before
                // the game flag is cleared.
                for (int i = 0; i < CheatMeter.seatedGuests; ++i) {
                    UnitAi.onCardsHouseWin(CheatMeter.guestUnits[i], CheatMeter.tableSlot, -101, 0, CheatMeter.seatedGuests);
                }
                GameScreen2.inCardGame = false;
            }
            else if (GameScreen2.panelId == 14) {
                for (int j = 0; j < CheatMeter.seatedGuests; ++j) {
                    UnitAi.onRouletteHouseWin(CheatMeter.guestUnits[j], CheatMeter.tableSlot, -101, 0, CheatMeter.seatedGuests);
                }
                GameScreen2.inRouletteGame = false;
            }
            else {
                if (GameScreen2.panelId == 15) {
                    GameScreen2.meterDirection = 0;
                    GameScreen2.meterValue = 0;
                    GameScreen2.panelOpen = false;
                    // After the first step the level continues with command 8; otherwise command 2
                    // starts the level again by its index.
                    if (GameScreen2.stepIndex > 0) {
                        HG.dispatchCommand(8, 2);
                        return;
                    }
                    HG.dispatchCommand(2, GameScreen2.levelIndex);
                    return;
                }
                if (GameScreen2.panelId == 3) {
                    showPanel(31);
                    return;
                }
            }
        }
        GameScreen2.meterDirection = 1;
    }

    /**
     * Commits a drag or relocate at the cursor tile when tileOkFlag allows it, otherwise vibrates
     * and plays sound 7; either way further input waits 8 ticks. The snapshot is restored and
     * marks cleared first, then markPlacements runs again so the offsets are current and the
     * chosen anchor is placeable when placeFootprint checks it.
     */
    public static void commitPlacement() {
        if (GameScreen2.dragMode) {
            GameScreen2.inputCooldown = 8;
            if (GameScreen2.tileOkFlag) {
                cancelDrag();
                markPlacements(GameScreen2.selectedItem, GameScreen2.useAltScreen);
                placeFootprint(GameScreen2.tileCol, GameScreen2.tileRow, GameScreen2.selectedItem, false, false);
                UnitRegistry.addBuilding(GameScreen2.selectedItem, GameScreen2.tileCol, GameScreen2.tileRow, GameScreen2.hudOffsetA, GameScreen2.cycleIndex, -1);
                // New buildings are charged the build price, booked to today's history, and give
                // their rating; only the drag path charges.
                GameScreen2.money -= BattleMenu.buildPrice;
                GameScreen2.repairHistory[GameScreen2.turnCount % 7] += BattleMenu.buildPrice;
                addResource(BattleMenu.ratingGain, 0);
                // The first time a rated type adds no rating, panel 109 is shown once and flag 256
                // keeps it from showing again.
                if (!hasFlag(256) && BattleMenu.ratingGain <= 0 && GameData.buildings[GameScreen2.selectedItem][8] > 0) {
                    showPanel(109);
                    setFlag(256);
                }
                clearMarks();
                applyBuildingEffects();
                EntryCache.queueSound(8);
                return;
            }
            Platform.vibrateIfEnabled();
            EntryCache.queueSound(7);
            return;
        }
        if (GameScreen2.placeMode) {
            GameScreen2.inputCooldown = 8;
            if (GameScreen2.tileOkFlag) {
                endRelocate();
                markPlacements(GameScreen2.selectedItem, GameScreen2.useAltScreen);
                placeFootprint(GameScreen2.tileCol, GameScreen2.tileRow, GameScreen2.selectedItem, false, false);
                UnitRegistry.addBuilding(GameScreen2.selectedItem, GameScreen2.tileCol, GameScreen2.tileRow, GameScreen2.hudOffsetA, GameScreen2.cycleIndex, -1);
                EntryCache.queueSound(8);
                clearMarks();
                applyBuildingEffects();
                return;
            }
            Platform.vibrateIfEnabled();
            EntryCache.queueSound(7);
        }
    }

    /**
     * Maps n linearly from n2..n4 onto n3..n5, clamping outside that range. The +1 lets values
     * just below n4 come close to n5; for example, with 0..10 onto 0..100, n = 5 gives 5 * 101 /
     * 10 = 50 and n = 9 gives 90.
     */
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
