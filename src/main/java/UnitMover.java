/**
 * Keeps a fixed table of 35 unit records, each a row of shorts, and moves those units across the
 * tile map one tick at a time. addUnit and removeUnit claim and free slots, keeping RankedList and
 * the UnitAi stats tables in step. tryMoveTo and sendToBuilding set a destination and a first
 * waypoint, taken from zone link doors or from the level's route table. updateUnit runs one tick
 * for one unit: it hands control to UnitAi, steers toward the waypoint, switches to a detour
 * around blocked tiles, and turns velocity into pixel offsets and tile steps. It reorders
 * RankedList as the unit moves, and the look helpers pack four appearance fields into one short.
 */
public final class UnitMover
{
  // Unit record layout (units [a][n]):
  // 0 id, 1-2 tile position, 3-4 pixel offset, 5-6 sub-pixel accumulators,
  // 7 action delay, 8-9 next waypoint, 10 steering mode (1 direct, 2 detour),
  // 11 detour direction, 12-13 velocity, 14 state, 15 alternate direction,
  // 16 step counter, 18-19 destination, 20 link route code, 21 facing,
  // 22 packed look, 23-24 detour corner, 25 target entity
  public static short [][]units;
  /**
   * Incremented by addUnit and decremented by removeUnit; slots are found by scanning for id 0,
   * never through this count.
   */
  public static int unitCount;
  
  /**
   * Every member is static, so an instance carries no state.
   */
  public UnitMover ()
  {
    
  }
  
  /**
   * Each row holds three ints. The first column steps through the groups 0-3, 16-19, 32-35 and
   * 48-51, and the last row has -1 there.
   */
  public static final int [][]badgeIcons =
  {
    {0,       -1,     1},
    {1,        0,     3},
    {2,        2,     3},
    {3,        4,     3},
    {16,      -1,     1},
    {17,      -1,     1},
    {18,       6,     3},
    {19,      -1,     1},
    {32,      -1,     1},
    {33,       8,     3},
    {34,      -1,     1},
    {35,      -1,     1},
    {48,      -1,     1},
    {49,      -1,     1},
    {50,      -1,     1},
    {51,      10,     4},
    {-1,      -1,     1}
  };
  
  /**
   * Must run before any other method, since units is null until then. A slot whose id (column 0)
   * is 0 counts as free, and a new array starts all zero. The staff and guest tables have 10 and
   * 25 rows, matching the uID - 200 and uID - 100 row indexing used for ids from 200 and from 100
   * to 199.
   */
  public static void reset ()
  {
    // 27 columns: column 26 is cleared by addUnit and setPosition besides the fields listed above.
    units = new short [35][27];
    unitCount = 0;
    UnitAi.staffStats = new short [10][16];
    UnitAi.guestStats = new short [25][27];
  }
  
  /**
   * Id 1 is the player. On an empty table addUnit returns slot 0, which loadPlayerLook,
   * sendToBuilding and updateUnit treat as the player's slot. RankedList.order holds unit ids, so
   * the id is what gets inserted.
   */
  public static void spawnPlayer (int x, int y, int look)
  {
    addUnit (x, y, 1, look);
    RankedList.insertSorted (1);
  }
  
  /**
   * Takes the unit's id out of RankedList.order by shifting the later entries one place left.
   * Example: order 5,1,7 with count 3, removing id 1, gives count 2 and order 5,7. Guest ids
   * (100-199) and staff ids (200 and up) then free their stats row by zeroing column 1 and lower
   * the matching counter.
   */
  public static void removeUnit (int a)
  {
    short uID = units [a][0];
    
    for (int i = 0; i < RankedList.count; i++)
    {
      if (RankedList.order [i] == uID)
      {
        RankedList.count--;
        
        for (int r = i; r < RankedList.count; r++)
        {
          RankedList.order [r] = RankedList.order [r + 1];
        }
        
        // Pushing i past the new count ends the loop, so only the first matching entry is removed.
        i = RankedList.count + 1;
      }
    }
    
    // A guest id maps to its stats row by subtracting 100, e.g. id 105 uses row 5.
    if (uID >= 100 && uID < 200)
    {
      UnitAi.guestStats [uID - 100][1] = 0;
      UnitAi.guestCount--;
    }
    
    if (uID >= 200)
    {
      UnitAi.staffStats [uID - 200][1] = 0;
      UnitAi.staffCount--;
    }
    
    // Only the id is cleared; the other columns keep their values until addUnit rewrites them.
    units [a][0] = 0;
    unitCount--;
  }
  
  /**
   * Claims the first slot whose id is 0 and returns its index. With all 35 slots taken, the scan
   * runs past the array and throws ArrayIndexOutOfBoundsException.
   */
  public static int addUnit (int startX, int startY, int unitID, int look)
  {
    int a = 0;
    
    while (units [a][0] != 0)
    {
      a++;
    }
    
    units [a][0] = (short) unitID;
    units [a][1] = (short) startX;
    units [a][2] = (short) startY;
    // The waypoint starts on the spawn tile, so the first tick of updateUnit sees the tile move as
    // already complete.
    units [a][8] = (short) startX;
    units [a][9] = (short) startY;
    units [a][3] = 0;
    units [a][4] = 0;
    units [a][5] = 0;
    units [a][6] = 0;
    // 10000 is the same value updateUnit restores when this counter runs down to zero.
    units [a][16] = 10000;
    units [a][7] = 0;
    units [a][15] = 0;
    // 1 selects direct steering toward the waypoint; 2 would make updateUnit follow the detour
    // direction in column 11.
    units [a][10] = 1;
    units [a][14] = 0;
    // -1 means no link route, and updateUnit only walks a link when this is at least 0.
    units [a][20] = -1;
    units [a][22] = (short) look;
    // -1 means no building slot is targeted; placeAtBuilding and setPosition with faceBuilding
    // index buildingSlots with this value, so it must be set first.
    units [a][25] = -1;
    units [a][26] = 0;
    
    unitCount++;
    return a;
  }
 
  /**
   * Moves the unit at once onto the guest spot (building columns 19-20) or the staff spot (columns
   * 21-22) of the building slot in column 25. Ids 100-199 take the guest spot and all other ids
   * the staff spot. When bit 0 of slot row 5 is set, the x and y offsets swap. Example: a building
   * at (10,4) with guest offsets 2,1 gives (12,5), or (11,6) with the bit set.
   */
  public static void placeAtBuilding (int a)
  {
    short xDest = 0, yDest = 0;
    short x = UnitRegistry.buildingSlots [1][units [a][25]];
    short y = UnitRegistry.buildingSlots [2][units [a][25]];
    byte buildingType = UnitRegistry.buildingSlots [0][units [a][25]];
    
    if ((UnitRegistry.buildingSlots [5][units [a][25]] & 1) == 0)
    {
      if (units [a][0] >= 100 && units [a][0] < 200)
      {
        xDest = (short)(x + GameData.buildings [buildingType][19]);
        yDest = (short)(y + GameData.buildings [buildingType][20]);
      }
      else
      {
        xDest = (short)(x + GameData.buildings [buildingType][21]);
        yDest = (short)(y + GameData.buildings [buildingType][22]);
      }
    }
    else
    {
      if (units [a][0] >= 100 && units [a][0] < 200)
      {
        yDest = (short)(y + GameData.buildings [buildingType][19]);
        xDest = (short)(x + GameData.buildings [buildingType][20]);
      }
      else
      {
        yDest = (short)(y + GameData.buildings [buildingType][21]);
        xDest = (short)(x + GameData.buildings [buildingType][22]);
      }
    }
    // Passing false leaves the facing in column 21 unchanged.
    setPosition (a, xDest, yDest, false);
  }
  
  /**
   * Snaps the unit to the centre of tile (x,y) and sets waypoint and destination to the same tile,
   * so updateUnit treats it as arrived. The depth key is compared before and after the move, and
   * the unit's RankedList entry moves up or down by one moveEntry call if the key changed.
   */
  public static void setPosition (int a, int x, int y, boolean faceBuilding)
  {
    // Draw-order key built from the tile position and pixel offsets
    int startDepth = units [a][2] * 1000000 + units [a][4] * 100 + (units [a][1] * 10000 + units [a][3]);
    int newDepth;
    short uID = units [a][0];
    
    units [a][1] = (short) x;
    units [a][2] = (short) y;
    units [a][3] = 0;
    units [a][4] = 0;
    units [a][8] = (short) x;
    units [a][9] = (short) y;
    units [a][18] = (short) x;
    units [a][19] = (short) y;
    
    // The facing comes from bit 0 of the targeted building's row 5: 3 when clear, 0 when set.
    if (faceBuilding)
    {
      int d;
      
      if ((UnitRegistry.buildingSlots [5][units [a][25]] & 1) == 0)
      {
        d = 3;
      }
      else
      {
        d = 0;
      }
    
      units [a][21] = (short) d;
    }
    
    // Example: tile (3,2) with zero offsets has key 2*1000000 + 3*10000 = 2030000. Moving to (1,2)
    // gives 2010000, which is smaller, so moveEntry gets true. Equal keys call neither branch.
    if ((newDepth = units [a][2] * 1000000 + units [a][4] * 100 + (units [a][1] * 10000 + units [a][3])) > startDepth)
    {
      RankedList.moveEntry (uID, false);
    }
    
    if (newDepth < startDepth)
    {
      RankedList.moveEntry (uID, true);
    }
    
    // Column 26 is zeroed here as in addUnit.
    units [a][26] = 0;
  }
  
  /**
   * Writes the player look in slot 0 with the same bit layout as packLook, taking the four parts
   * from GameScreen2.lookParts.
   */
  public static void loadPlayerLook ()
  {
    units [0][22] = (short) (GameScreen2.lookParts [0] + 
    (GameScreen2.lookParts [1] << 1) + 
    (GameScreen2.lookParts [2] << 5) + 
    (GameScreen2.lookParts [3] << 8)
    );
  }
  
  /**
   * Bit 0 holds a, bits 1-4 b, bits 5-7 c and bits 8-10 d, matching the getters below. Example:
   * (1,3,2,4) gives 1 + 6 + 64 + 1024 = 1095. Parts are not masked, so a value too wide for its
   * field spills into the next one.
   */
  public static int packLook (int a, int b, int c, int d)
  {
    return a + (b << 1) + (c << 5) + (d << 8);
  }
  
  /**
   * Splits a packed look and wraps each part into the range the lookChoices table allows for that
   * kind, then repacks it. Example: 1095 splits into 1,3,2,4. If lookChoices[1] were 2,3,2,3, that
   * gives 1,0,0,1 and repacks to 257. A zero count in the table throws ArithmeticException.
   */
  public static int normalizeLook (int compact)
  {
    int a, b, c, d;
    
    a = getLookKind (compact);
    b = getIndexPart (compact);
    c = getMidPart (compact);
    d = getHighPart (compact);
    
    // The kind is still unreduced when it picks the row, so it must already be a valid row index,
    // which the single-bit mask guarantees for 0 and 1.
    a = a % GameScreen2.lookChoices [a][0];
    
    b = b % GameScreen2.lookChoices [a][1];
    c = c % GameScreen2.lookChoices [a][2];
    d = d % GameScreen2.lookChoices [a][3];
    
    compact = packLook (a, b, c, d);
    return compact;
  }
  
  public static int getLookKind (int compact)
  {
    return (compact & 0x01);
  }
  
  /**
   * Bits 1-4, range 0-15; e.g. 1095 & 0x1E = 6, giving 3.
   */
  public static int getIndexPart (int compact)
  {
     return (compact & 0x1E) / 2;
  }
  
  /**
   * Bits 5-7, range 0-7; e.g. 1095 & 0xE0 = 64, giving 2.
   */
  public static int getMidPart (int compact)
  {
    return (compact & 0xE0) / 32;
  }
  
  /**
   * Bits 8-10, range 0-7; e.g. 1095 & 0x700 = 1024, giving 4.
   */
  public static int getHighPart (int compact)
  {
    return (compact & 0x700) / 256;
  }
  
  /**
   * Sets the velocity (columns 12-13) to 600 or -600 along one axis only, the one with the larger
   * difference, and 0 on the other. Ties go to the y axis because the else branch clears dX.
   * Example: (5,5) to (7,4) gives (600,0), and (5,5) to (6,4) gives (0,-600). Equal points give
   * zero velocity.
   */
  private static void setDirection (int a, int x1, int y1, int x2, int y2)
  {
    int dX = 0;
    int dY = 0;
    
    if (x2 - x1 > 0)
    {
      dX = 600;
    }
    
    if (x2 - x1 < 0)
    {
      dX = -600;
    }
    
    if (y2 - y1 > 0)
    {
      dY = 600;
    }
    
    if (y2 - y1 < 0)
    {        
      dY = -600;
    }
    
    // updateUnit adds 600 per tick to an accumulator that yields a pixel per 100, so a moving unit
    // advances 6 pixels per tick.
    if (Math.abs (x2 - x1) > Math.abs (y2 - y1))
    {
      dY = 0;
    }
    else
    {
      dX = 0;
    }
    
    units [a][12] = (short) dX;
    units [a][13] = (short) dY;
  }
  
  /**
   * Cells outside the map report as not blocked; callers clamp at map edges separately. Inside the
   * map, a cell is blocked if it holds a tile whose building type is below the last
   * GameData.buildings entry and that is not fixed, or if TileMap says it is not walkable.
   */
  private static boolean isBlocked (int x1, int y1)
  {
    boolean blocked = false;
    
    if (x1 >= 0 && y1 >= 0 && x1 < TileMap.mapCols && y1 < TileMap.mapRows)
    {    
      if (TileMap.findTileAt (x1, y1, false) > 0 && TileMap.cellBuildingType [TileMap.findTileAt (x1, y1, false)] < GameData.buildings.length - 1 && !TileMap.isFixed (x1, y1))
      {
        blocked = true;
      }
    
      if (!TileMap.isWalkable (x1, y1))
      {
        blocked = true;
      }    
    } 
    
    return blocked;    
  }
  
  /**
   * Overload taking shorts, so callers can pass their (short) casts; it forwards unchanged.
   */
  private static boolean isBlockedAt (short x1, short y1)
  {
    return isBlocked (x1, y1);
  }
  
  /**
   * Sets the facing from which side of the building footprint the unit stands on: 1 right, 3 left,
   * 2 below, 0 above. The y tests run last and win, so a unit below and to the right gets 2. A
   * unit inside the footprint keeps the default 0.
   */
  public static void updateFacing (int a, int e)
  {
    byte buildingType = UnitRegistry.buildingSlots [0][e];
    int d = 0;
    short x = units [a][1];
    short y = units [a][2];
    byte buildingX = UnitRegistry.buildingSlots [1][e];
    byte buildingY = UnitRegistry.buildingSlots [2][e];
    
    int sizeW, sizeH;
    
    // Footprint columns 0 and 1 give width and height, swapped when bit 0 of row 5 is set.
    // Example: a 2x3 building at (10,4) with the bit clear; a unit at (12,5) has x >= 12 and y
    // inside 4..6, so the facing is 1.
    if ((UnitRegistry.buildingSlots [5][e] & 1) > 0)
    {       
      sizeW = GameData.buildings [buildingType][1];
      sizeH = GameData.buildings [buildingType][0];
    }
    else
    {
      sizeH = GameData.buildings [buildingType][1];
      sizeW = GameData.buildings [buildingType][0];
    }
    
    if (x >= buildingX + sizeW)
    {
      d = 1;
    }
    if (x < buildingX)
    {        
      d = 3;
    }
    
    if (y >= buildingY + sizeH)
    {
      d = 2;
    }
    if (y < buildingY)
    {        
      d = 0;
    }
    units [a][21] = (short) d;
  }
  
  /**
   * Sets a destination and a first waypoint, and returns false, leaving the route fields
   * untouched, when the target is off the map or fails a zone or tile check. Link codes keep the
   * link index in bits 0-6, the walking direction in bit 7 and the position along the link from
   * bit 8. Example: 643 is link 3, direction 1, position 2, so its coordinates are at columns 4
   * and 5.
   */
  public static boolean tryMoveTo (int a, int x, int y, boolean ignoreBlock)
  {
    byte startZ;
    byte endZ;
    boolean movePossible = true;
    short newLink;
        
    if (x >= 0 && y >= 0 && x < TileMap.mapCols && y < TileMap.mapRows)
    {        
      startZ = TileMap.getZoneAt (units [a][1], units [a][2]);
      endZ = TileMap.getZoneAt (x, y);
      
      // States 101 and 112 follow the level's route table
      if (units [a][14] == 101 || units [a][14] == 112)
      {   
        // This path trusts the link code already in column 20 and skips the zone and tile checks
        // below.
        newLink = units [a][20];
        units [a][8] = GameData.routes [GameScreen2.levelIndex][newLink & 0x7f][(newLink / 256) << 1];
        units [a][9] = GameData.routes [GameScreen2.levelIndex][newLink & 0x7f][((newLink / 256) << 1) + 1];
        units [a][10] = 1;
        
        units [a][18] = (short) x;
        units [a][19] = (short) y;            
      }
      else        
      {
        // The target zone must carry flag 2, and a tile-free target cell is needed further down.
        if (TileMap.hasZoneFlag (endZ, 2))
        {
          if (TileMap.findTileAt (x, y, false) <= 0)
          {  
            // Zone flag 1 is also required unless ignoreBlock is set.
            if (TileMap.hasZoneFlag (endZ, 1) || ignoreBlock)
            {                
              if (startZ != endZ)
              {
                // findRoute leaves its answer in TileMap.nextZone, which is read at once; -1 means
                // no next zone.
                TileMap.findRoute (startZ, endZ, ignoreBlock);
                
                if (TileMap.nextZone != -1)
                {
                  // The first door of the link to the next zone becomes the waypoint; updateUnit
                  // walks the remaining doors and plans each later leg.
                  units [a][20] = TileMap.findLink (startZ, TileMap.nextZone);  
                  units [a][8] = TileMap.linkDoors [units [a][20] & 0x7f][(units [a][20] / 256) << 1];
                  units [a][9] = TileMap.linkDoors [units [a][20] & 0x7f][((units [a][20] / 256) << 1) + 1];              
                  units [a][10] = 1;
                  
                  units [a][18] = (short) x;
                  units [a][19] = (short) y;          
                }
                else
                {
                  // No link leads out of the current zone
                  movePossible = false;
                }
              }
              else
              {
                // Same zone: no link is needed, so the target itself is the waypoint.
                units [a][20] = -1;
                units [a][8] = (short) x;
                units [a][9] = (short) y;    
                units [a][10] = 1;
                        
                units [a][18] = (short) x;
                units [a][19] = (short) y;
              }
            }
            else
            {
              movePossible = false;
            }
          }
          else
          {
            // Target tile is occupied
            movePossible = false;          
          }
        }
        else
        {
          // Target zone is not reachable
          movePossible = false;
        }
      }
    }
    else
    {
      movePossible = false;
    }
    return movePossible;
  }
  
  /**
   * Sends a unit to a building's guest spot or staff spot and starts the building work. Slot 0,
   * and staff whose stats column 1 is 4, use the staff spot; every other unit uses the guest spot.
   * For slot 0 the building and its action code are recorded in GameScreen2 for updateUnit to act
   * on on arrival. Other units get the action delay, state 10 and the building as target.
   */
  public static void sendToBuilding (int a, int e, int duration)
  {
    byte buildingType = UnitRegistry.buildingSlots [0][e];
    int x = UnitRegistry.buildingSlots [1][e];
    int y = UnitRegistry.buildingSlots [2][e];
    byte f = UnitRegistry.buildingSlots [5][e];
    boolean useGuestSpot = false, useStaffSpot = false;
    short uID;
    
    if (a == 0)
    {
      useStaffSpot = true;
    }
    else
    {
      if ((uID = units [a][0]) >= 200 && UnitAi.staffStats [uID - 200][1] == 4)
      {
        useStaffSpot = true;
      }
      else
      {
        useGuestSpot = true;
      }
    }
    
    if (useGuestSpot)
    {
      // With bit 0 of row 5 set, the two offsets swap axes, matching placeAtBuilding.
      if ((f & 1) == 0)
      {
        x += GameData.buildings [buildingType][19];
        y += GameData.buildings [buildingType][20];
      }
      else
      {        
        x += GameData.buildings [buildingType][20];
        y += GameData.buildings [buildingType][19];                
      }
    }
    
    if (useStaffSpot)
    {
      if ((f & 1) == 0)
      {
        x += GameData.buildings [buildingType][21];
        y += GameData.buildings [buildingType][22];
      }
      else
      {        
        x += GameData.buildings [buildingType][22];
        y += GameData.buildings [buildingType][21];                
      }        
    }
    // The result is ignored; if no route exists, the unit's previous route stays in place.
    tryMoveTo (a, x, y, false);
    
    if (a == 0)
    {
      // A building left in state 10 or 11 has its slot row 4 flag cleared before the new one is
      // taken.
      if (GameScreen2.lastState == 11 || GameScreen2.lastState == 10)
      {
        if (GameScreen2.cellSlot >= 0)
        {
          UnitRegistry.buildingSlots [4][GameScreen2.cellSlot] = 0;
        }
      }
      GameScreen2.lastState = 10;
      GameScreen2.cellSlot = e;
      GameScreen2.selectedType = buildingType;
      // Building column 17 is the action code that updateUnit switches on when the player arrives.
      GameScreen2.selectedAction = GameData.buildings [GameScreen2.selectedType][17];
    }
    if (a > 0)
    {
      units [a][7] = (short) duration;
      units [a][14] = 10; 
      units [a][25] = (short) e;     
      // Row 3 of the slot is set to 1 when a non-player unit is sent there.
      UnitRegistry.buildingSlots [3][e] = 1;
    }
  }
  
  /**
   * Returns the staff stats row (id - 200) of a staff unit working at the building, or -1 if none.
   * Example: id 203 gives 3. A slot with row 8 at 0 or above redirects the search to that slot.
   * States 11, 30 and 31 count as working, and the last matching slot wins.
   */
  public static int findStaffAtBuilding (int building)
  {
    int staffIndex = -1;
    
    if (UnitRegistry.buildingSlots [8][building] >= 0)
    {
      building = UnitRegistry.buildingSlots [8][building];
    }
   
    for (int i = 0; i < 35; i++)
    {
      if (units [i][25] == building && units [i][0] >= 200 &&
      (units [i][14] == 11 || 
        units [i][14] == 30 ||
        units [i][14] == 31
      )
      )
      {
        staffIndex = units [i][0] - 200;
      }
    }
    return staffIndex;
  }
  
  /**
   * Runs one tick for the unit in slot a; free slots do nothing. Steps: door flag, delay
   * countdown, destination check, player building actions, the UnitAi hook, then waypoint steering
   * while centred on a tile. After that come edge clamping, detour choice when the next tile is
   * blocked, the stop checks, and finally the sub-pixel motion with RankedList updates.
   */
  public static void updateUnit (int a)
  {
    short xNxt = 0, yNxt = 0, uID;
    boolean []candidate = new boolean [4];
    
    if ((uID = units [a][0]) > 0) // Does the unit handle exist?
    {
      short x = units [a][1];
      short y = units [a][2];
    
      // Once any unit has set the flag, later calls skip the scan; nothing in this class clears
      // it.
      if (!TileMap.unitAtDoor)
      {
        for (int i = 0; i < TileMap.doorTileCount; i++)
        {
          if (x == TileMap.doorTilesX [i] && y == TileMap.doorTilesY [i])
          {
            TileMap.unitAtDoor = true;
          }
        }            
      }
    
      if (units [a][7] > 0)
      {
        units [a][7]--;      
      }  
    
      // Destination became occupied: stop where the unit stands
      if (TileMap.findTileAt (units [a][18], units [a][19], false) != 0 &&
        units [a][14] != 10 && 
        units [a][14] != 11
       )
      {
        // States 10 and 11 are exempt so units going to or at a building keep that destination.
        // Here the waypoint equals the tile and the offsets are zero, so the centred branch below
        // finds the move complete and zeroes the velocity.
        units [a][18] = units [a][1];
        units [a][19] = units [a][2];
        units [a][8] = units [a][1];
        units [a][9] = units [a][2];
        units [a][3] = 0;
        units [a][4] = 0;    
        units [a][14] = 0;     
      }
      else
      {
        // Player standing still at its destination
        if (uID == 1 && units [a][1] == units [a][18] && 
        units [a][2] == units [a][19] &&
        units [a][3] == 0 &&
        units [a][4] == 0 
        )
        {
          // Building actions run only while state 10 is active and a building slot is selected,
          // and at the end of each such tick the player turns to face the building.
          if (GameScreen2.lastState == 10 && GameScreen2.cellSlot >= 0)
          {
            switch (GameScreen2.selectedAction)
            {
              case 8:
                // Staff limit: column 4 of the current step's spawn row.
                int p = GameData.stepSpawns [GameScreen2.levelIndex][GameScreen2.stepIndex][4];
                
                if (GameScreen2.sandboxMode)
                {
                  p = 0;
                  // In sandbox mode, the limit is the largest column 4 among steps 0 to
                  // sandboxStep whose popularity threshold (column 5) is met. Example: thresholds
                  // 0,50,100 with limits 2,3,5, popularity 60 and sandboxStep 2 give 3.
                  for (int k = 0; k <= GameScreen2.sandboxStep; k++)
                  {
                    if (GameScreen2.popularityTotal >= GameData.stepSpawns [GameScreen2.levelIndex][k][5]
                    && p < GameData.stepSpawns [GameScreen2.levelIndex][k][4])
                    {
                      p = GameData.stepSpawns [GameScreen2.levelIndex][k][4];
                    }
                  }
                }
                
                // Staff in stats states 4 and 3 count against the limit; at or over it, panel 9 is
                // shown and nothing is hired.
                if ((UnitAi.countStaffTypesInState (4) + 
                  UnitAi.countStaffTypesInState (3)) >= p
                )
                {
                  TileMap.showPanel (9);
                  GameScreen2.lastState = 0;                      
                }
                else
                {              
                  // Looks for a staff row in state 2 whose column 14 equals the chosen list entry;
                  // a match shows panel 21 instead of spawning another.
                  int found = -1;
                  for (int k = 0; k < 10; k++)
                  {
                    if (UnitAi.staffStats [k][1] == 2 &&
                    UnitAi.staffStats [k][14] == GameScreen2.listSelection)
                    {
                      found = UnitAi.staffStats [k][0];
                    }
                  }
                  if (found < 0)
                  {
                    // p is reused to hold the new staff row, which is then put in state 3 along
                    // with its hire state.
                    p = UnitAi.spawnStaff (GameScreen2.listSelection);
                    TileMap.showPanel (10);
                    UnitAi.staffStats [p][1] = 3;
                    GameScreen2.staffHireStates [UnitAi.staffStats [p][14]] = 3;
                    GameScreen2.lastState = 0;                       
                  }
                  else
                  {                              
                    TileMap.showPanel (21);
                    GameScreen2.lastState = 0;                                        
                  }                    
                }              
                break;
              case 9:
              case 10:
                // The animation restarts only after the previous timer has run out, so it isn't
                // reset every tick.
                if (GameScreen2.animTimer <= 0)
                {
                  GameScreen2.animState = 15;
                  GameScreen2.animTimer = 16;
                }
                // lastState stays 10 until playTableAt reports success, so the call repeats on
                // later ticks.
                if (UnitAi.playTableAt (UnitRegistry.buildingSlots [1][GameScreen2.cellSlot], UnitRegistry.buildingSlots [2][GameScreen2.cellSlot]))
                {
                  GameScreen2.lastState = 0;
                }
                break;
              case 11:
                GameScreen2.lastState = 0;
                ScrollController.applyPayoutSetting ();
                TileMap.showPanel (28);
                break;
              case 12:
                // Unfinished research moves to state 11 and marks the building's row 4 with 2; the
                // state 11 branch below then does the work.
                if (!BattleMenu.isResearched (GameScreen2.listSelection))
                {
                  GameScreen2.lastState = 11;
                  UnitRegistry.buildingSlots [4][GameScreen2.cellSlot] = 2;              
                }
                else
                {
                  GameScreen2.lastState = 0;
                  GameScreen2.listSelection = -1; 
                }
                break;
              default:
                break;
            }
            updateFacing (0, GameScreen2.cellSlot);           
          }
          else
          {
            if (GameScreen2.lastState == 11)
            {
              switch (GameScreen2.selectedAction)
              {
                case 12:
                  // (rate << 1) / 2 equals researchRate for any rate that doesn't overflow when
                  // doubled.
                  BattleMenu.researchWorkLeft [GameScreen2.listSelection] -= (GameScreen2.researchRate << 1) / 2;
                  if (BattleMenu.researchWorkLeft [GameScreen2.listSelection] <= 0)
                  {
                    // During the card or roulette game, completion is held back by pinning the
                    // work left at 1, so it finishes on the first tick after the game ends.
                    if (!GameScreen2.inCardGame && !GameScreen2.inRouletteGame)
                    {              
                      BattleMenu.recordFinishedResearch (GameScreen2.listSelection);
                      if (!BattleMenu.isResearched (GameScreen2.listSelection))
                      {
                        TileMap.showPanel (18);
                        BattleMenu.finishResearch (GameScreen2.listSelection);
                        // Item column 4 chooses between the two completion sounds.
                        if (GameData.itemInfo [GameScreen2.listSelection][4] == 0)
                        {
                          EntryCache.queueSound (18);
                        }
                        else
                        {
                          EntryCache.queueSound (17);
                        }
                      }
                      GameScreen2.lastState = 0;
                      UnitRegistry.buildingSlots [4][GameScreen2.cellSlot] = 0;                            
                    }
                    else
                    {
                      BattleMenu.researchWorkLeft [GameScreen2.listSelection] = 1;
                    }
                  }
                  break;
                default:
                  break;
              }
            }
          }
        }
      
        // Only guests and staff reach UnitAi, and only when the action delay has run out or the
        // unit stands centred on its destination; && binds tighter than ||, so the four position
        // tests form one alternative. The player (id 1) never enters.
        if (uID >= 100 && (units [a][7] <= 0 ||
        units [a][1] == units [a][18] && units [a][2] == units [a][19] && units [a][3] == 0 && units [a][4] == 0
        ))
        {      
          if (uID >= 100 && uID < 200)
          {
            // In these guest states the unit is first checked against the selected tile, and
            // UnitAi runs only once the delay is over, after its busy flag is cleared.
            if (units [a][14] == 1 ||
            units [a][14] == 20 ||
            units [a][14] == 11 ||
            units [a][14] == 12
            )
            {
              selectUnitAt (a, GameScreen2.tileCol, GameScreen2.tileRow);         
              if (units [a][7] <= 0)
              {
                UnitAi.clearBusyFlag (a);
                UnitAi.updateUnit (a);     
              }    
            }
            else
            {
              UnitAi.updateUnit (a);
            }  
          }
   
          if (uID >= 200)
          {
            // Staff whose stats column 1 is 4 can be picked by selecting their tile.
            if (UnitAi.staffStats [units [a][0] - 200][1] == 4)
            {
              selectUnitAt (a, GameScreen2.tileCol, GameScreen2.tileRow);    
            }
          
            // Staff outside the listed states hand over to UnitAi on every entry here, while the
            // listed states wait for the delay; state 11 releases its post before the AI decides
            // again.
            if (units [a][14] != 1 &&
            units [a][14] != 0 &&
            units [a][14] != 20 &&
            units [a][14] != 30 &&
            units [a][14] != 31 &&
            units [a][14] != 11
            ) 
            {
              UnitAi.updateUnit (a);
            }
            else if (units [a][7] <= 0)
            {
              if (units [a][14] == 11)
              {
                UnitAi.releaseStaffPost (a);
              }
              UnitAi.updateUnit (a);
            }
          }
        }
        
        // The waypoint is read after UnitAi, so a route set by the AI takes effect this same tick.
        xNxt = units [a][8];
        yNxt = units [a][9];
      }
      // Set when the unit reaches its destination; it skips all movement for the rest of the tick.
      boolean finalMove = false;
      // Zero pixel offsets mean the unit sits exactly on its tile centre; steering and replanning
      // happen only then.
      if (!(units [a][3] != 0 || units [a][4] != 0))
      {
        if (units [a][10] == 1)
        {
          setDirection (a, x, y, xNxt, yNxt);
        }
        else
        {
          // Detour directions: 0 up, 1 right, 2 down, 3 left; any other value gives zero velocity.
          switch (units [a][11])
          {         
            case 0:
              setDirection (a, x, y, x, y - 1);
              break;
            case 1:
              setDirection (a, x, y, x + 1, y);
              break;
            case 2:
              setDirection (a, x, y, x, y + 1);
              break;
            case 3:
              setDirection (a, x, y, x - 1, y);
              break;
            default:
              setDirection (a, x, y, x, y);
              break;
          }
        } 
        // On the waypoint, direct steering resumes; if the waypoint is also the destination, the
        // route ends.
        if (units [a][1] == units [a][8] && units [a][2] == units [a][9]) // Tile move complete?
        {    
          units [a][10] = 1;
        
          if (units [a][18] == units [a][8] && units [a][19] == units [a][9])
          {
            units [a][20] = -1;
            units [a][12] = 0;
            units [a][13] = 0;
            
            finalMove = true;
          }
          else        
          {     
            // A link is being followed: step to its next door in the link's direction, or plan a
            // new leg at its end.
            if (units [a][20] >= 0)
            {
              int linkPos = units [a][20] / 256;
              int linkIndex = units [a][20] & 0x7f;
              int directionFlag = (units [a][20] & 0x80) / 128;
              int lastPos;
          
              // States 101 and 112 read their points from the level route table, all others from
              // TileMap.linkDoors.
              if (units [a][14] != 101 && units [a][14] != 112)
              {
                // Points are stored as x,y pairs, so the last position is half the length minus 1.
                // Example: 8 entries give positions 0 to 3.
                lastPos = TileMap.linkDoors [units [a][20] & 0x7f].length / 2 - 1;
              }
              else
              {
                lastPos = GameData.routes [GameScreen2.levelIndex][linkIndex].length / 2 - 1;                                  
              }          
              // Direction 0 walks positions upward to the last one, direction 1 downward to 0.
              if ((directionFlag == 0 && linkPos < lastPos) || (directionFlag == 1 && linkPos > 0))
              {
                if (directionFlag == 0)
                {
                  linkPos++;
                }
                else
                {
                  linkPos--;
                }
                // Repacks the code. Example: link 3, direction 0, new position 2 gives 3 + 0 + 512
                // = 515.
                units [a][20] = (short) (linkIndex + (directionFlag << 7) + (linkPos << 8));
              
                if (units [a][14] != 101 && units [a][14] != 112)
                {
                  units [a][8] = TileMap.linkDoors [units [a][20] & 0x7f][(units [a][20] / 256) << 1];
                  units [a][9] = TileMap.linkDoors [units [a][20] & 0x7f][((units [a][20] / 256) << 1) + 1];
                }
                else
                {
                  units [a][8] = GameData.routes [GameScreen2.levelIndex][linkIndex][linkPos << 1];
                  units [a][9] = GameData.routes [GameScreen2.levelIndex][linkIndex][(linkPos << 1) + 1];
                }
              }
              else
              {
                // End of the link reached: plan the next leg
                byte startZ = TileMap.getZoneAt (units [a][1], units [a][2]);
                byte endZ = TileMap.getZoneAt (units [a][18], units [a][19]);
              
                // Still in another zone: route to the next zone and take the first door of that
                // link. The player routes without ignoreBlock, other units with it.
                if (startZ != endZ)
                {
                  if (uID == 1)
                  {
                    TileMap.findRoute (startZ, endZ, false);
                  }
                  else
                  {
                    TileMap.findRoute (startZ, endZ, true); 
                  }
                
                  units [a][20] = TileMap.findLink (startZ, TileMap.nextZone);                
                  units [a][8] = TileMap.linkDoors [units [a][20] & 0x7f][(units [a][20] / 256) << 1];
                  units [a][9] = TileMap.linkDoors [units [a][20] & 0x7f][((units [a][20] / 256) << 1) + 1];                
                }
                else
                {
                  // Same zone as the destination, so the last leg goes straight to it.
                  units [a][8] = units [a][18];
                  units [a][9] = units [a][19];     
                  units [a][20] = -1;
                }
              }
            }
          }
        }      
      }
        
      // nextX and nextY become the sign (-1, 0 or 1) of each velocity component, i.e. the
      // neighbour the unit is heading into.
      int nextX = 0;
      int nextY = 0;
          
      if (units [a][12] > 1 || units [a][12] < -1)
      {
        nextX = units [a][12] / Math.abs (units [a][12]);
      }
      if (units [a][13] > 1 || units [a][13] < -1)
      {
        nextY = units [a][13] / Math.abs (units [a][13]);
      }        
    
      // While centred, a step that would leave the map zeroes that axis, so units stop at the map
      // edge rather than walk off it.
      if ((x + nextX > TileMap.mapCols - 1 && units [a][12] > 1 && units [a][3] == 0 && units [a][4] == 0) || 
      (x + nextX < 0 && units [a][12] < -1 && units [a][3] == 0 && units [a][4] == 0)
      )
      {
        nextX = 0;              
        units [a][12] = 0;
      }
      if ((y + nextY > TileMap.mapRows - 1 && units [a][13] > 1 && units [a][3] == 0 && units [a][4] == 0) || 
      (y + nextY < 0 && units [a][13] < -1 && units [a][3] == 0 && units [a][4] == 0)
      )
      {
        nextY = 0;             
        units [a][13] = 0;
      }
      
      // Everything from here to the end of the tick is skipped on the tick the destination is
      // reached.
      if (!finalMove)
      {   
        // The blocking test runs only while centred, so a unit already between tiles always
        // finishes its step.
        if (isBlockedAt ((short) (x + nextX), (short) (y + nextY))
        && units [a][3] == 0 && units [a][4] == 0
        )
        {
          // Direct steering switches to a detour and picks a direction; a unit already detouring
          // alternates directions instead.
          if (units [a][10] == 1)
          {              
            units [a][10] = 2; // Start a detour

            // Candidates are indexed by detour direction: 0 up, 1 right, 2 down, 3 left.
            for (byte dir = 0; dir < 4; dir++)
            {
              candidate [dir] = true;            
            }          
  
            //Attempting to take the corner into a tile                     
            if (!isBlockedAt ((short) (x + nextX), y) &&
            !isBlockedAt (x, (short) (y + nextY))
            )     
            {
              // These tests remove candidates by the signs of both velocity components.
              if (units [a][12] > 0 && units [a][13] > 0)
              {
                candidate [3] = false;
                candidate [0] = false;
              }
              if (units [a][12] < 0 && units [a][13] > 0)
              {
                candidate [1] = false;
                candidate [0] = false;
              }
              if (units [a][12] < 0 && units [a][13] < 0)
              {
                candidate [1] = false;
                candidate [2] = false;
              }
              if (units [a][12] > 0 && units [a][13] < 0)
              {
                candidate [3] = false;
                candidate [2] = false;
              }                              
            }
                       
            //Single Passable Path
                          
            if (isBlockedAt ((short) (x + nextX), y)
            &&
            !isBlockedAt (x, (short) (y + nextY))
            )
            {
              // Only the x step is blocked: the horizontal directions are removed. Example: moving
              // right into a wall gives nextY 0, so (x, y) is the unit's own open tile and only up
              // and down remain.
              candidate [1] = false;
              candidate [3] = false;
            }
                            
            // Only the y step is blocked: the vertical directions are removed.
            if (!isBlockedAt ((short) (x + nextX), y)
            &&
            isBlockedAt (x, (short) (y + nextY))
            )
            {
              candidate [2] = false;
              candidate [0] = false;
            }
                                
            //Freedom:
                          
            if (isBlockedAt ((short) (x + nextX), y)
            &&
            isBlockedAt (x, (short) (y + nextY))
            )
            {                
              // Both single-axis steps blocked: candidates are removed by the velocity signs.
              if (units [a][12] > 0 && units [a][13] > 0)
              {
                candidate [1] = false;
                candidate [2] = false;
              }
              if (units [a][12] < 0 && units [a][13] > 0)
              {
                candidate [3] = false;
                candidate [2] = false;
              }
              if (units [a][12] < 0 && units [a][13] < 0)
              {
                candidate [3] = false;
                candidate [0] = false;
              }
              if (units [a][12] > 0 && units [a][13] < 0)
              {
                candidate [1] = false;
                candidate [0] = false;
              }                              
            }     
          
            // Find the corners of the blocking area and keep the one nearest the waypoint
            
            if (isBlocked ((short) (x + nextX), (short) (y + nextY)))
            {                       
              // The blocked area is grown from the blocked cell: west while the cell to the west
              // holds a tile with no column edge piece between, then north from that column. East
              // and south are grown the same way from the start cell.
              int startX = x + nextX;
              int startY = y + nextY;
              int maxRows = TileMap.mapRows;
              int maxCols = TileMap.mapCols;
              byte startZ = TileMap.getZoneAt (startX, startY);
                
              // Cull west
                  
              boolean stop = false;
              int westX = startX;
              int northY = startY; 
              while (westX > 0 && northY >= 0 && northY < maxRows && !stop)
              {                    
                if (TileMap.findTileAt (westX - 1, northY, false) > 0 && TileMap.getColEdgePiece (westX, northY) == 0)
                {
                  westX--;
                }
                else
                {
                  stop = true;
                }
              }
                  
              // Cull north
                  
              stop = false;
              while (northY > 0 && westX >= 0 && westX < maxCols && !stop)
              {                    
                if (TileMap.findTileAt (westX, northY - 1, false) > 0 && TileMap.getRowEdgePiece (westX, northY) == 0)
                {
                  northY--;
                }
                else
                {
                  stop = true;
                }
              }                
                  
              // Cull east
                  
              stop = false;
              int eastX = startX;
              int southY = startY;
              while (eastX < maxCols - 1 && southY >= 0 && southY < maxRows && !stop)
              {                    
                if (TileMap.findTileAt (eastX + 1, southY, false) > 0 && TileMap.getColEdgePiece (eastX + 1, southY) == 0)
                {
                  eastX++;
                }
                else
                {
                  stop = true;
                }                                                 
              }
                                      
              // Cull south
                  
              stop = false;
              while (southY < maxRows - 1 && southY >= 0 && eastX < maxCols && !stop)
              {                    
                if (TileMap.findTileAt (eastX, southY + 1, false) > 0 && TileMap.getRowEdgePiece (eastX, southY + 1) == 0)
                {                  
                  southY++;
                }
                else
                {
                  stop = true;
                }                  
              }
                            
              // One step outward from each extent gives the cells just outside the blocked area's
              // corners.
              westX--;
              eastX++;
              northY--;
              southY++;
              
              int distTarg = 99999;
              
              // Among the four corners in the same zone as the blocked cell, the one with the
              // smallest Manhattan distance to the waypoint is kept in columns 23-24 as the detour
              // target.
              if (TileMap.manhattanDistance (units [a][8], units [a][9], westX, northY) < 99999 && TileMap.getZoneAt (westX, northY) == startZ)
              {
                distTarg = TileMap.manhattanDistance (units [a][8], units [a][9], westX, northY);
                units [a][23] = (short) westX;
                units [a][24] = (short) northY;
              }
              if (TileMap.manhattanDistance (units [a][8], units [a][9], westX, southY) < distTarg && TileMap.getZoneAt (westX, southY) == startZ)
              {
                distTarg = TileMap.manhattanDistance (units [a][8], units [a][9], westX, southY);
                units [a][23] = (short) westX;
                units [a][24] = (short) southY;
              }
              if (TileMap.manhattanDistance (units [a][8], units [a][9], eastX, southY) < distTarg && TileMap.getZoneAt (eastX, southY) == startZ)
              {
                distTarg = TileMap.manhattanDistance (units [a][8], units [a][9], eastX, southY);            
                units [a][23] = (short) eastX;
                units [a][24] = (short) southY;                    
              }
              if (TileMap.manhattanDistance (units [a][8], units [a][9], eastX, northY) < distTarg && TileMap.getZoneAt (eastX, northY) == startZ)
              {
                distTarg = TileMap.manhattanDistance (units [a][8], units [a][9], eastX, northY);
                units [a][23] = (short) eastX;
                units [a][24] = (short) northY;
              }
            }
            else
            {  
              // With no corner, directions are scored against the waypoint instead.
              units [a][23] = -1;
              units [a][24] = -1;
            }
          
            //Path Decision: pick the open direction closest to the target
          
            int best = -1;
            // If every candidate has been removed, best stays -1 and the switch below gives zero
            // velocity.
            int lowest = 999999;
            int dist = 0;
                  
            // Each open direction is scored by the Manhattan distance from the neighbouring tile
            // to the corner, or to the waypoint without one; the lowest wins, and earlier indices
            // win ties.
            for (byte sel = 0; sel < 4; sel++)
            {
              if (candidate [sel])
              {
                if (units [a][23] == -1 && units [a][24] == -1)
                {
                  switch (sel)
                  {
                    case 0:
                      dist = TileMap.manhattanDistance (units [a][1], units [a][2] - 1, units [a][8], units [a][9]);
                      break;
                    case 1:
                      dist = TileMap.manhattanDistance (units [a][1] + 1, units [a][2], units [a][8], units [a][9]);
                      break;
                    case 2:
                      dist = TileMap.manhattanDistance (units [a][1], units [a][2] + 1, units [a][8], units [a][9]);                                
                      break;
                    case 3:
                      dist = TileMap.manhattanDistance (units [a][1] - 1, units [a][2], units [a][8], units [a][9]);                                                           
                      break;
                    default:
                      break;
                  }
                }
                else
                {
                  switch (sel)
                  {
                    case 0:
                      dist = TileMap.manhattanDistance (units [a][1], units [a][2] - 1, units [a][23], units [a][24]);
                      break;
                    case 1:
                      dist = TileMap.manhattanDistance (units [a][1] + 1, units [a][2], units [a][23], units [a][24]);                              
                      break;
                    case 2:
                      dist = TileMap.manhattanDistance (units [a][1], units [a][2] + 1, units [a][23], units [a][24]);                              
                      break;
                    case 3:
                      dist = TileMap.manhattanDistance (units [a][1] - 1, units [a][2], units [a][23], units [a][24]);                                                            
                      break;
                    default:
                      break;
                  }
                }
                if (dist < lowest)
                {
                  lowest = dist;
                  best = sel;
                }
              }
            }
          
            // Column 15 then stores the alternate direction, taken from the velocity the unit had
            // before the detour.
            units [a][11] = (short) best;
                    
            //Set Blame Cycle based on Path Taken              
          
            if (units [a][11] == 0 || units [a][11] == 2)
            {
              // For a vertical detour the alternate is the original horizontal heading: right if
              // vx > 0, else left. Example: heading right and detouring up gives direction 0 with
              // alternate 1.
              if (units [a][12] > 0)
              {
                units [a][15] = 1;
              }
              else
              {             
                units [a][15] = 3;
              }
            }
          
            // For a horizontal detour the alternate is the vertical heading: down if vy > 0, else
            // up.
            if (units [a][11] == 1 || units [a][11] == 3)
            {
              if (units [a][13] > 0)
              {
                units [a][15] = 2;
              }
              else
              {              
                units [a][15] = 0;
              }
            }
          }
          else 
          {
            if (units [a][10] == 2) // Responding to this deviation, alternate
            {
              short oldDir = units [a][11];
          
              // Still blocked while detouring: the new direction is the opposite of the alternate,
              // and the alternate becomes the old direction. Example: direction 0 with alternate 1
              // becomes direction 3 with alternate 0.
              units [a][11] = (short) ((units [a][15] + 2) % 4);
              units [a][15] = oldDir;
            }
          }
                  
          // The velocity is set from the detour direction chosen above.
          switch (units [a][11])
          {         
            case 0:
              setDirection (a, x, y, x, y - 1);
              break;
            case 1:
              setDirection (a, x, y, x + 1, y);
              break;
            case 2:
              setDirection (a, x, y, x, y + 1);
              break;
            case 3:
              setDirection (a, x, y, x - 1, y);
              break;
            default:
              setDirection (a, x, y, x, y);
              break;
          }            
        }
    
        boolean stop = false;
        boolean enteringDest = false;
        
        // True when the unit is one tile short of the destination and moving straight onto it.
        if (units [a][12] > 1 && units [a][1] == units [a][18] - 1
        && units [a][2] == units [a][19]
        )
        {
          enteringDest = true;
        }    
        if (units [a][12] < -1 && units [a][1] == units [a][18] + 1
        && units [a][2] == units [a][19]
        )
        {
          enteringDest = true;
        }          
        if (units [a][13] > 1 && units [a][2] == units [a][19] - 1
        && units [a][1] == units [a][18]
        )
        {
          enteringDest = true;
        }          
        if (units [a][13] < -1 && units [a][2] == units [a][19] + 1
        && units [a][1] == units [a][18]
        )
        {
          enteringDest = true;
        }   
      
        if (enteringDest)
        {
          // Stop if another unit already stands on the destination tile
          for (int p = 0; p < 35; p++)
          {
            // Slot 0 counts even with id 0. The first other unit found on the destination tile
            // stops this unit in place, and setting p to 35 ends the scan.
            if ((units [p][0] != 0 || p == 0) && p != a &&
            units [p][1] == units [a][18] &&
            units [p][2] == units [a][19] 
            )
            {
              units [a][12] = 0;
              units [a][13] = 0;
              units [a][5] = 0;
              units [a][6] = 0;
              units [a][3] = 0;
              units [a][4] = 0;            
              
              // While in state 15, the player reaching the unit in slot scratchD calls scamGuest
              // and ends its route on the current tile.
              if (a == 0 && GameScreen2.lastState == 15 && p == GameScreen2.scratchD)
              {
                UnitAi.scamGuest (GameScreen2.scratchD);
  
                units [0][18] = units [0][1];
                units [0][19] = units [0][2];
                units [0][8] = units [0][1];
                units [0][9] = units [0][2];
              } 
            
              // A guest in state 10 blocked by the player shows panel 113 once, guarded by the
              // TileMap flag, and only while TileMap is idle.
              if (!TileMap.hasFlag (134217728) && TileMap.isIdle () && p == 0 &&
              units [a][0] >= 100 && units [a][0] < 200 && units [a][14] == 10)
              {
                TileMap.setFlag (134217728);
                TileMap.showPanel (113);
              }
                      
              stop = true;
              p = 35;
            }
          }
        }  
              
        // The paired bounds reduce to equality, so this checks for staff whose stats column 1 is 4
        // standing on the selected tile in states 2, 0, 10, 31 or 1; such staff stop there and
        // become the selection.
        if (uID >= 200 &&
        UnitAi.staffStats [units [a][0] - 200][1] == 4 &&
        units [a][1] >= GameScreen2.tileCol && units [a][1] <= GameScreen2.tileCol &&
        units [a][2] >= GameScreen2.tileRow && units [a][2] <= GameScreen2.tileRow &&
        (units [a][14] == 2 || units [a][14] == 0 || units [a][14] == 10 || units [a][14] == 31 || units [a][14] == 1)
        )
        {
          stop = true;
                
          if (units [a][1] == GameScreen2.tileCol && units [a][2] == GameScreen2.tileRow)
          {
            GameScreen2.targetSelected = true;
            GameScreen2.hasNextStep = false;
            GameScreen2.selectedIndex = a;       
          }
        }
          
        if (!stop)
        {
          // Velocities of -1, 0 and 1 are ignored, matching the sign test for nextX and nextY.
          if (units [a][12] > 1 || units [a][12] < -1)
          {
            units [a][5] += units [a][12];
          }
          if (units [a][13] > 1 || units [a][13] < -1)
          {              
            units [a][6] += units [a][13];
          }
                
          boolean reduce = false;
          boolean lower = false;
          int pixelsMoved = 0;
                                        
          // Positive for moving right or down, negative for left or up, since setDirection keeps
          // one axis zero. This sign decides which way the RankedList entry moves, as in
          // setPosition.
          if (units [a][12] + units [a][13] * 10000 > 0)
          {
            lower = true;
          }
          if (units [a][12] + units [a][13] * 10000 < 0)
          {
            reduce = true;
          }      
          // Each 100 in the accumulator is one pixel, and the remainder carries to the next tick.
          // Past half a tile width, the offset wraps by a tile width and the tile index steps.
          // Example: with a tile width of 24, offsets 6, 12 and 18 wrap to -6 on the next tile,
          // then reach 0.
          if (units [a][5] >= 100) // Whole pixels gathered from the accumulator
          {
            units [a][3] += units [a][5] / 100;
            pixelsMoved += units [a][5] / 100;
            units [a][5] = (short) (units [a][5] % 100);
                  
            if (units [a][3] > MapRenderer.tileWidth / 2)
            {
              units [a][3] -= MapRenderer.tileWidth;
              units [a][1]++;
            }
          }
          // Negative accumulators move left; Java's truncating division and remainder keep the
          // sign, e.g. -600 gives 6 pixels left with 0 carried.
          if (units [a][5] <= -100)
          {
            units [a][3] += units [a][5] / 100;
            pixelsMoved -= units [a][5] / 100;
            units [a][5] = (short) (units [a][5] % 100);
                  
            if (units [a][3] < -MapRenderer.tileWidth / 2)
            {
              units [a][3] += MapRenderer.tileWidth;
              units [a][1]--;
            }
          }
                
          if (units [a][6] >= 100)
          {
            units [a][4] += units [a][6] / 100;
            pixelsMoved += units [a][6] / 100;
            units [a][6] = (short) (units [a][6] % 100);
                  
            if (units [a][4] > MapRenderer.tileWidth / 2)
            {
              units [a][4] -= MapRenderer.tileWidth;
              units [a][2]++;
            }
          }
                
          if (units [a][6] <= -100)
          {
            units [a][4] += units [a][6] / 100;
            pixelsMoved -= units [a][6] / 100;
            units [a][6] = (short) (units [a][6] % 100);
                  
            if (units [a][4] < -MapRenderer.tileWidth / 2)
            {
              units [a][4] += MapRenderer.tileWidth;
              units [a][2]--;
            }
          }
          
          // The tile is captured after the crossing so the detour checks below use the tile the
          // unit now stands on.
          int tileX = units [a][1];
          int tileY = units [a][2];              
          if (reduce)
          {
            RankedList.moveEntry (units [a][0], true);   
          }                
          if (lower)
          {
            RankedList.moveEntry (units [a][0], false);   
          }            
          // The counter falls by one for each tick with more than 3 pixels of motion and resets to
          // 10000 when it reaches 0.
          if (pixelsMoved > 3)
          {
            units [a][16]--;            
          }
            
          if (units [a][16] <= 0)
          {
            units [a][16] = 10000;       
          }
          
          // The detour is re-checked only when centred again after moving.
          if (units [a][10] == 2 && units [a][3] == 0 && units [a][4] == 0)
          {
            // If the current direction is one turn away from the alternate and the tile on that
            // side is open, the unit turns back to the alternate. Example: moving up (nextX 0,
            // nextY -1) with alternate 1 checks the tile to the right; if it is open, the
            // direction becomes 1 and the alternate 2.
            if ((units [a][11] + 4) % 4 == (units [a][15] + 3) % 4 && !isBlockedAt ((short) (tileX - nextY), (short) (tileY + nextX))
            || (units [a][11] + 4) % 4 == (units [a][15] + 5) % 4 && !isBlockedAt ((short) (tileX + nextY), (short) (tileY - nextX)))
            {
              short flip = units [a][11];
              units [a][11] = units [a][15];
              units [a][15] = (short) ((flip + 2) % 4);
            }
            // Reaching the detour corner or the waypoint returns the unit to direct steering.
            if (units [a][23] == units [a][1] && units [a][24] == units [a][2])
            {
              units [a][10] = 1;
            }
            if (units [a][1] == units [a][8] && units [a][2] == units [a][9])
            {
              units [a][10] = 1;
            }
          }
        }
      }
    }
  }
  
  /**
   * Puts every occupied slot that is detouring back on direct steering, so each aims at its
   * waypoint again on its next centred tick.
   */
  public static void endDetours ()
  {
    for (int a = 0; a < 35; a++)
    {
      if (units [a][10] == 2 && units [a][0] > 0)
      {
        units [a][10] = 1;            
      }
    }
  }
  
  /**
   * Makes slot a the selection when it stands on tile (x,y) with no tile there and is in state 20,
   * 12, 30, 11, 31 or 1. Staff (ids from 200) clear hasNextStep, all others set it.
   */
  public static void selectUnitAt (int a, int x, int y)
  {
    if (units [a][1] == x && units [a][2] == y
    && TileMap.findTileAt (units [a][1], units [a][2], false) == 0 &&
    (
      units [a][14] == 20 ||
      units [a][14] == 12 ||
      units [a][14] == 30 ||
      units [a][14] == 11 ||
      units [a][14] == 31 ||
      units [a][14] == 1
    )
    )
    {
      if (units [a][1] == x && units [a][2] == y)
      {
        if (units [a][0] >= 200)
        {
          GameScreen2.hasNextStep = false;
        }
        else
        {
          GameScreen2.hasNextStep = true;
        }
        GameScreen2.targetSelected = true;        
        GameScreen2.selectedIndex = a;
      }
    }    
  }
}
