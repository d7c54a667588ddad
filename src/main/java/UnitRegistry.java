/**
 * Keeps a fixed table of 100 building slots, one column per slot and one row per property,
 * together with counts per building type, per class and per group. addBuilding claims the first
 * free slot, marks the building's tile footprint and, for buildings with several parts, calls
 * itself once for each extra part, linking each part to the root slot through row 8.
 * removeSelectedBuilding frees every occupied slot whose tile lies in the TileMap selection and
 * detaches any units assigned to those slots. findNearestFreeBuilding and the wear methods read
 * and write the class, condition and row-3 data in the same table.
 */
public final class UnitRegistry {
	/**
	 * Counters are bytes, so they wrap after 127.
	 */
	public static byte[] buildingCount;
    public static byte[] groupCount;
    public static byte[] classCount;
    /**
     * Rows: 0 type (0 means the slot is free), 1 and 2 tile x and y, 3 and 4 zeroed when a
     * building is added, 5 facing, 6 class, 7 condition, 8 parent slot (negative for a root
     * building).
     */
    public static byte[][] buildingSlots;
    public static int slotCursor;
	
    public static int wearPriceRow(int buildingClass) {
    	int result = -1;
    	// Only class 6 has a row; any other class returns -1.
    	switch (buildingClass) {
    		case 6:
    			result = 0;
    			break;
    	}
    	return result;
    }
    
    public static int getCondition(int slot) { return buildingSlots[7][slot]; }
    public static void applyWear(int slot) {
    	// A condition of 127 is never reduced. Otherwise row 5 keeps only its low bit and gains 8,
    	// so a facing of 1 becomes 9.
    	if (buildingSlots[7][slot] != 127) {
    		buildingSlots[7][slot]--;
            buildingSlots[5][slot] = (byte) ((buildingSlots[5][slot] & 1) + 8);
    	}
    }
    
	public static boolean addBuilding(int buildingType, int tileX, int tileY, int condition, int facingDirection, int parentSlot) {
		boolean added = false;
		int spawnOffset;
		
		for (int slot = 0; slot < 100; ++slot) {
			// Only the first free slot is used, because slot is set to 100 afterwards. If all 100
			// slots are taken, nothing is added and the method returns false.
			if (buildingSlots[0][slot] == 0) {
				
				// initialize the building's slot
				buildingSlots[0][slot] = (byte) buildingType;
				buildingSlots[6][slot] = (byte) GameData.buildings[buildingType][17];
				buildingSlots[1][slot] = (byte) tileX;
				buildingSlots[2][slot] = (byte) tileY;
				buildingSlots[5][slot] = (byte) facingDirection;
				buildingSlots[7][slot] = (byte) condition;
				buildingSlots[3][slot] = 0;
				buildingSlots[4][slot] = 0;
				buildingSlots[8][slot] = (byte) parentSlot;
				added = true;
				
				// register the root building (not its parts)
				if (parentSlot < 0) {
					buildingCount[buildingType]++;
					classCount[GameData.buildings[buildingType][17]]++;
					int dwide = GameData.buildings[buildingType][0];
					int dhigh = GameData.buildings[buildingType][1];
					// Any non-zero facing swaps the footprint, so a building 3 wide and 2 high is
					// marked 2 wide and 3 high.
					if (facingDirection > 0) {
						spawnOffset = dhigh;
						dhigh = dwide;
						dwide = spawnOffset;
					}
					
					for (int dx = 0; dx < dwide; ++dx) {
						for (int dy = 0; dy < dhigh; ++dy) {
							// The first tile gets the first flag and the last tile gets the
							// second; a 1x1 building gets both on its only tile.
							if (dwide == 1 && dhigh == 1) {
								TileMap.setTileMarker(tileX + dx, tileY + dy, slot, true, true);
							} else if (dx == 0 && dy == 0) {
								TileMap.setTileMarker(tileX + dx, tileY + dy, slot, true, false);
							} else if (dx == dwide - 1 && dy == dhigh - 1) {
								TileMap.setTileMarker(tileX + dx, tileY + dy, slot, false, true);
							} else {
								TileMap.setTileMarker(tileX + dx, tileY + dy, slot, false, false);
							}
						}
					}
				}
				// Counted for every slot, parts included, which matches removeSelectedBuilding
				// decrementing it once per freed slot.
				groupCount[GameData.buildings[buildingType][17]]++;
				
				
				// add the building's further parts
				if (GameData.buildings[buildingType][23] > 1 && parentSlot < 0) {
					for (int part = 1; part < GameData.buildings[buildingType][23]; ++part) {
						spawnOffset = part;
						int partY = tileY;
						int partX = tileX;
						// Parts are laid along the longer side. With facing 0, a wide building
						// grows toward larger x, and a facing of 1 grows toward smaller y.
						if (GameData.buildings[buildingType][0] > GameData.buildings[buildingType][1]) {
							if (facingDirection == 0) partX = tileX + spawnOffset;
							if (facingDirection == 1) partY = tileY - spawnOffset;
						} else {
							if (facingDirection == 0) partY = tileY + spawnOffset;
							if (facingDirection == 1) partX = tileX + spawnOffset;
						}
						// Packs and then unpacks the part's position: x 5 and y 3 give 773, which
						// gives back 773 % 256 = 5 and 773 / 256 = 3.
						int packed = partX + (partY << 8);
						// The recursive call passes this slot as the parent, so it skips the
						// footprint and type counts and searches again from slot 0 for the next
						// free slot.
						addBuilding(buildingType, packed % 256, packed / 256, condition, facingDirection, slot);
					}
				}
				slot = 100;
			}
		}
		return added;
	}	
    
	public static int findNearestFreeBuilding(int unit, int buildingClass) {
        int bestDist = 9999;
        int bestSlot = -1;
        for (int slot = 0; slot < 100; ++slot) {
        	// Only slots of the given class with a condition above 0 and row 3 at zero are
        	// candidates.
        	if (buildingSlots[6][slot] == buildingClass && buildingSlots[7][slot] > 0) {
                int dist;
                // Uses Manhattan distance from the unit's tile. Ties keep the lower slot, and -1
                // is returned if there is no match.
                if ((dist = Math.abs((UnitMover.units[unit][1]) - buildingSlots[1][slot])
                		+ Math.abs((UnitMover.units[unit][2]) - buildingSlots[2][slot]))
                		< bestDist && buildingSlots[3][slot] == 0) {
                    bestDist = dist;
                    bestSlot = slot;
                }
            }
        }
        return bestSlot;
    }

	public static void removeSelectedBuilding() {
		int selCol = TileMap.selCol;
        int selRow = TileMap.selRow;
        int targetCol = TileMap.selEndCol;
        int targetRow = TileMap.selEndRow;
        // Type and class counts drop once per call, while group counts drop once per slot matched
        // inside the selection.
        buildingCount[GameScreen2.hitKind]--;
        classCount[GameData.buildings[GameScreen2.hitKind][17]]--;
        for (int slot = 0; slot < 100; ++slot) {
            // The selection bounds are inclusive on both axes.
            if (buildingSlots[0][slot] > 0 && buildingSlots[1][slot] >= selCol && buildingSlots[1][slot] <= targetCol
            && buildingSlots[2][slot] >= selRow && buildingSlots[2][slot] <= targetRow) {
                groupCount[GameData.buildings[GameScreen2.hitKind][17]]--;
                for (int unit = 0; unit < 35; ++unit) {
                    if (UnitMover.units[unit][25] == slot && (UnitMover.units[unit][14] == 11
                    || UnitMover.units[unit][14] == 10 || UnitMover.units[unit][14] == 12
                    || UnitMover.units[unit][14] == 30 || UnitMover.units[unit][14] == 31
                    || UnitMover.units[unit][14] == 20)) {
                        // Units tied to this slot with one of the listed activity codes are
                        // returned to code 0 and unassigned.
                        UnitMover.units[unit][14] = 0;
                        UnitMover.units[unit][25] = -1;
                        UnitMover.units[unit][7] = 0;
                    }
                }
                if (GameScreen2.cellSlot == slot) {
                	UnitMover.units[0][14] = 0;
                	UnitMover.units[0][7] = 0;
                    GameScreen2.lastState = 0;
                    GameScreen2.cellSlot = -1;
                    GameScreen2.sourceSlot = -1;
                    GameScreen2.destSlot = -1;
                    GameScreen2.listSelection = -1;
                }
                // Only the type, condition and class rows are cleared; a zero type is enough for
                // addBuilding to reuse the slot.
                buildingSlots[0][slot] = 0;
                buildingSlots[7][slot] = 0;
                buildingSlots[6][slot] = 0;
            }
        }
    }

}
