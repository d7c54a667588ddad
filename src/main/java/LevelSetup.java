/**
 * Fills TileMap with the zone rectangles, zone links and buildings of one of six hard-coded
 * levels, 0 to 5, and spawns the player unit with GameScreen2.playerLook. Each level adds all its
 * zones first, then links zones by index, then places its objects; a level number outside 0 to 5
 * adds nothing. Read as column, row, width and height, the second to fifth zone arguments of each
 * level have areas that sum exactly to its bounding rectangle, for example 20 by 22 for level 1.
 */
public final class LevelSetup {
    // Builds the zones of the given level; buildings and the starting unit are placed only when skipObjects is false.
    public static void build(int level, boolean skipObjects) {
        // Level 0 has four zones on a 16 by 16 grid, two links and four buildings. Zone 0 (columns
        // 8 to 15, rows 0 to 7) meets zone 2 along column 8 and zone 1 along row 8, and both pairs
        // are linked below.
        if (level == 0) {
            // In every call in this class, zones with the small codes 1 to 3 pass true for the
            // first, second and fourth flags, while zones with codes of 65 and up pass 100 and
            // false for the fourth flag.
            TileMap.addZone(0, 8, 0, 8, 8, 2, 2, true, true, true, true, -1);
            TileMap.addZone(1, 4, 8, 12, 8, 3, 1, true, true, true, true, -1);
            TileMap.addZone(2, 0, 0, 8, 8, 104, 100, false, false, true, false, -1);
            TileMap.addZone(3, 0, 8, 4, 8, 82, 100, false, false, true, false, -1);
            // The third link argument is always 1, 2 or 3 in this class.
            TileMap.linkZones(0, 2, 1);
            TileMap.linkZones(0, 1, 1);
            if (!skipObjects) {
                // In every level, the first two arguments here and of spawnPlayer fall inside the
                // level's grid; the player spawns at (10, 10).
                TileMap.placeBuilding(8, 14, 19, true);
                TileMap.placeBuilding(10, 3, 21, true);
                TileMap.placeBuilding(5, 8, 26, true);
                TileMap.placeBuilding(0, 0, 31, false);
                UnitMover.spawnPlayer(10, 10, GameScreen2.playerLook);
            }
        }

        // Level 1 has ten zones on a 20 by 22 grid, three links among zones 0, 1, 2 and 4, and
        // eight buildings.
        if (level == 1) {
            TileMap.addZone(0, 4, 6, 8, 8, 3, 2, true, true, true, true, -1);
            TileMap.addZone(1, 4, 0, 6, 6, 2, 1, true, true, true, true, -1);
            TileMap.addZone(2, 10, 0, 10, 6, 1, 2, true, true, true, true, -1);
            TileMap.addZone(3, 0, 0, 4, 8, 82, 100, false, false, true, false, -1);
            TileMap.addZone(4, 0, 8, 4, 4, 68, 100, false, false, true, false, -1);
            TileMap.addZone(5, 0, 12, 4, 2, 82, 100, false, false, true, false, -1);
            TileMap.addZone(6, 0, 14, 4, 8, 81, 100, false, false, true, false, -1);
            TileMap.addZone(7, 4, 14, 8, 8, 81, 100, true, false, true, false, -1);
            TileMap.addZone(8, 12, 14, 8, 8, 104, 100, false, false, true, false, -1);
            TileMap.addZone(9, 12, 6, 8, 8, 107, 100, true, true, true, false, -1);
            TileMap.linkZones(0, 1, 1);
            TileMap.linkZones(1, 2, 2);
            TileMap.linkZones(0, 4, 2);
            if (!skipObjects) {
                TileMap.placeBuilding(14, 3, 17, false);
                TileMap.placeBuilding(5, 8, 20, false);
                TileMap.placeBuilding(5, 12, 20, false);
                TileMap.placeBuilding(6, 2, 4, false);
                TileMap.placeBuilding(3, 21, 31, false);
                TileMap.placeBuilding(9, 21, 31, false);
                TileMap.placeBuilding(15, 21, 31, false);
                TileMap.placeBuilding(19, 17, 31, true);
                UnitMover.spawnPlayer(8, 8, GameScreen2.playerLook);
            }
        }

        // Level 2 covers 20 by 18. Its first two zones pass false for the third flag with a
        // trailing 4; throughout this class the trailing value is -1 exactly when the third flag
        // is true.
        if (level == 2) {
            TileMap.addZone(0, 0, 8, 6, 6, 3, 2, true, true, false, true, 4);
            TileMap.addZone(1, 6, 8, 6, 6, 2, 1, true, true, false, true, 4);
            TileMap.addZone(2, 0, 14, 12, 4, 1, 1, true, true, true, true, -1);
            TileMap.addZone(3, 16, 8, 4, 4, 2, 2, true, true, true, true, -1);
            TileMap.addZone(4, 12, 12, 8, 6, 3, 2, true, true, true, true, -1);
            TileMap.addZone(5, 0, 0, 4, 8, 67, 100, false, false, true, false, -1);
            TileMap.addZone(6, 4, 0, 8, 8, 105, 100, false, false, true, false, -1);
            TileMap.addZone(7, 12, 0, 8, 8, 81, 100, false, false, true, false, -1);
            TileMap.addZone(8, 12, 8, 4, 4, 68, 100, false, true, true, false, -1);
            TileMap.linkZones(0, 2, 1);
            TileMap.linkZones(1, 2, 2);
            TileMap.linkZones(2, 4, 3);
            TileMap.linkZones(3, 4, 2);
            // Links are not limited to small-code zones: zone 8 (code 68) is linked to zone 3.
            TileMap.linkZones(8, 3, 1);
            if (!skipObjects) {
                TileMap.placeBuilding(13, 12, 20, false);
                TileMap.placeBuilding(19, 15, 1, true);
                TileMap.placeBuilding(5, 14, 27, true);
                TileMap.placeBuilding(2, 3, 30, false);
                TileMap.placeBuilding(1, 6, 30, true);
                TileMap.placeBuilding(13, 0, 31, false);
                TileMap.placeBuilding(19, 0, 31, false);
                UnitMover.spawnPlayer(15, 13, GameScreen2.playerLook);
            }
        }

        // Level 3 has thirteen zones over 24 by 22, the most of any level, with five links and
        // eight buildings; zones 2 and 3 share the trailing value 7.
        if (level == 3) {
            TileMap.addZone(0, 0, 4, 10, 6, 3, 2, true, true, true, true, -1);
            TileMap.addZone(1, 10, 0, 6, 10, 2, 1, true, true, true, true, -1);
            TileMap.addZone(2, 16, 0, 8, 6, 1, 2, true, true, false, true, 7);
            TileMap.addZone(3, 0, 10, 6, 8, 1, 1, true, true, false, true, 7);
            TileMap.addZone(4, 6, 10, 10, 4, 3, 1, true, true, true, true, -1);
            TileMap.addZone(5, 0, 0, 6, 4, 66, 100, false, false, true, false, -1);
            TileMap.addZone(6, 6, 0, 4, 4, 70, 100, false, false, true, false, -1);
            TileMap.addZone(7, 0, 18, 6, 4, 67, 100, true, false, true, false, -1);
            TileMap.addZone(8, 6, 14, 2, 4, 67, 100, true, true, true, false, -1);
            TileMap.addZone(9, 6, 18, 2, 4, 67, 100, false, false, true, false, -1);
            TileMap.addZone(10, 8, 14, 8, 8, 107, 100, true, false, true, false, -1);
            TileMap.addZone(11, 16, 6, 8, 8, 107, 100, true, true, true, false, -1);
            TileMap.addZone(12, 16, 14, 8, 8, 104, 100, false, false, true, false, -1);
            TileMap.linkZones(0, 4, 1);
            TileMap.linkZones(1, 2, 2);
            TileMap.linkZones(1, 4, 3);
            TileMap.linkZones(0, 3, 2);
            // Zone 6 (code 70) is linked to zone 0, and here the larger index comes first, unlike
            // the other links of this level.
            TileMap.linkZones(6, 0, 2);
            if (!skipObjects) {
                TileMap.placeBuilding(12, 2, 21, false);
                TileMap.placeBuilding(2, 4, 11, false);
                TileMap.placeBuilding(9, 10, 17, true);
                TileMap.placeBuilding(13, 13, 20, false);
                TileMap.placeBuilding(3, 20, 30, false);
                TileMap.placeBuilding(8, 18, 31, true);
                TileMap.placeBuilding(18, 21, 31, false);
                TileMap.placeBuilding(23, 17, 31, true);
                UnitMover.spawnPlayer(6, 6, GameScreen2.playerLook);
            }
        }

        // Level 4 covers 26 by 24 and has four zones with the third flag false; the player is
        // spawned before its nine buildings.
        if (level == 4) {
            TileMap.addZone(0, 0, 4, 6, 12, 3, 1, true, true, false, true, 8);
            TileMap.addZone(1, 9, 8, 10, 4, 1, 2, true, true, true, true, -1);
            TileMap.addZone(2, 0, 16, 6, 8, 3, 1, true, true, false, true, 5);
            TileMap.addZone(3, 6, 12, 14, 12, 2, 2, true, true, true, true, -1);
            TileMap.addZone(4, 20, 12, 6, 6, 1, 1, true, true, false, true, 4);
            TileMap.addZone(5, 20, 18, 6, 6, 1, 2, true, true, false, true, 4);
            TileMap.addZone(6, 0, 0, 10, 4, 66, 100, false, false, true, false, -1);
            TileMap.addZone(7, 6, 4, 4, 4, 67, 100, false, true, true, false, -1);
            TileMap.addZone(8, 6, 8, 3, 4, 67, 100, false, true, true, false, -1);
            TileMap.addZone(9, 10, 0, 8, 8, 105, 100, false, false, true, false, -1);
            TileMap.addZone(10, 18, 0, 8, 8, 81, 100, false, false, true, false, -1);
            TileMap.addZone(11, 19, 8, 7, 4, 67, 100, false, true, true, false, -1);
            TileMap.linkZones(0, 3, 1);
            TileMap.linkZones(2, 3, 2);
            TileMap.linkZones(1, 3, 1);
            // Zone 3 is the hub here: zones 0, 1, 2, 4 and 5 each link to it.
            TileMap.linkZones(3, 4, 3);
            TileMap.linkZones(3, 5, 3);
            TileMap.linkZones(9, 1, 2);
            if (!skipObjects) {
                UnitMover.spawnPlayer(14, 10, GameScreen2.playerLook);
                TileMap.placeBuilding(10, 8, 11, true);
                TileMap.placeBuilding(10, 16, 16, true);
                TileMap.placeBuilding(16, 16, 1, true);
                TileMap.placeBuilding(14, 20, 14, false);
                TileMap.placeBuilding(17, 13, 12, true);
                TileMap.placeBuilding(9, 19, 8, true);
                TileMap.placeBuilding(20, 0, 31, false);
                TileMap.placeBuilding(7, 5, 30, false);
                TileMap.placeBuilding(22, 10, 30, true);
            }
        }

        // Level 5 covers 28 by 22 with nine zones and seven links, the most links of any level;
        // zone 2 reaches zone 4 both directly and through zone 3.
        if (level == 5) {
            TileMap.addZone(0, 8, 0, 6, 6, 2, 1, true, true, true, true, -1);
            TileMap.addZone(1, 14, 0, 8, 6, 1, 2, true, true, true, true, -1);
            TileMap.addZone(2, 8, 6, 14, 8, 3, 1, true, true, false, true, 12);
            TileMap.addZone(3, 22, 0, 6, 10, 3, 2, true, true, true, true, -1);
            TileMap.addZone(4, 22, 10, 6, 12, 2, 1, true, true, false, true, 7);
            TileMap.addZone(5, 0, 0, 8, 14, 65, 100, false, false, true, false, -1);
            TileMap.addZone(6, 0, 14, 8, 8, 97, 100, false, false, true, false, -1);
            TileMap.addZone(7, 8, 14, 6, 8, 81, 100, true, false, true, false, -1);
            TileMap.addZone(8, 14, 14, 8, 8, 106, 100, true, false, true, false, -1);
            TileMap.linkZones(0, 1, 1);
            TileMap.linkZones(0, 2, 2);
            TileMap.linkZones(1, 3, 1);
            TileMap.linkZones(2, 3, 1);
            TileMap.linkZones(3, 4, 2);
            TileMap.linkZones(2, 4, 1);
            TileMap.linkZones(0, 5, 3);
            // As in level 4, the player spawns before the buildings.
            if (!skipObjects) {
                UnitMover.spawnPlayer(10, 3, GameScreen2.playerLook);
                TileMap.placeBuilding(13, 5, 20, true);
                TileMap.placeBuilding(25, 3, 4, false);
                TileMap.placeBuilding(25, 7, 7, false);
                TileMap.placeBuilding(14, 0, 17, false);
                TileMap.placeBuilding(11, 21, 31, false);
                TileMap.placeBuilding(0, 11, 31, true);
                TileMap.placeBuilding(0, 6, 31, true);
            }
        }
    }
}
