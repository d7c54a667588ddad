public final class UnitRegistry {
	public static byte[] unitCount;
    public static byte[] groupCount;
    public static byte[] classCount;
    public static byte[][] unitStats;
    public static int slotCursor;
	
    public static int lookupSlot(int buildingClass) {
    	int result = -1;
    	switch (buildingClass) {
    		case 6:
    			result = 0;
    			break;
    	}
    	return result;
    }
    
    public static int getHitPoints(int slot) { return unitStats[7][slot]; }
    public static void applyDamage(int slot) {
    	if (unitStats[7][slot] != 127) {
    		unitStats[7][slot]--;
            unitStats[5][slot] = (byte) ((unitStats[5][slot] & 1) + 8);
    	}
    }
    
	public static boolean addUnit(int buildingType, int tileX, int tileY, int condition, int facingDirection, int parentSlot) {
		boolean added = false;
		int spawnOffset;
		
		for (int slot = 0; slot < 100; ++slot) {
			if (unitStats[0][slot] == 0) {
				
				// initialize unit stats
				unitStats[0][slot] = (byte) buildingType;
				unitStats[6][slot] = (byte) GameData.buildings[buildingType][17];
				unitStats[1][slot] = (byte) tileX;
				unitStats[2][slot] = (byte) tileY;
				unitStats[5][slot] = (byte) facingDirection;
				unitStats[7][slot] = (byte) condition;
				unitStats[3][slot] = 0;
				unitStats[4][slot] = 0;
				unitStats[8][slot] = (byte) parentSlot;
				added = true;
				
				// register root unit (not spawned units)
				if (parentSlot < 0) {
					unitCount[buildingType]++;
					classCount[GameData.buildings[buildingType][17]]++;
					int dwide = GameData.buildings[buildingType][0];
					int dhigh = GameData.buildings[buildingType][1];
					if (facingDirection > 0) {
						spawnOffset = dhigh;
						dhigh = dwide;
						dwide = spawnOffset;
					}
					
					for (int dx = 0; dx < dwide; ++dx) {
						for (int dy = 0; dy < dhigh; ++dy) {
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
				groupCount[GameData.buildings[buildingType][17]]++;
				
				
				// spawn additional units (horde parts)
				if (GameData.buildings[buildingType][23] > 1 && parentSlot < 0) {
					for (int part = 1; part < GameData.buildings[buildingType][23]; ++part) {
						spawnOffset = part;
						int partY = tileY;
						int partX = tileX;
						if (GameData.buildings[buildingType][0] > GameData.buildings[buildingType][1]) {
							if (facingDirection == 0) partX = tileX + spawnOffset;
							if (facingDirection == 1) partY = tileY - spawnOffset;
						} else {
							if (facingDirection == 0) partY = tileY + spawnOffset;
							if (facingDirection == 1) partX = tileX + spawnOffset;
						}
						int packed = partX + (partY << 8);
						addUnit(buildingType, packed % 256, packed / 256, condition, facingDirection, slot);
					}
				}
				slot = 100;
			}
		}
		return added;
	}	
    
	public static int findUnitAt(int unit, int buildingClass) {
        int bestDist = 9999;
        int bestSlot = -1;
        for (int slot = 0; slot < 100; ++slot) {
        	if (unitStats[6][slot] == buildingClass && unitStats[7][slot] > 0) {
                int dist;
                if ((dist = Math.abs((UnitMover.units[unit][1]) - unitStats[1][slot])
                		+ Math.abs((UnitMover.units[unit][2]) - unitStats[2][slot]))
                		< bestDist && unitStats[3][slot] == 0) {
                    bestDist = dist;
                    bestSlot = slot;
                }
            }
        }
        return bestSlot;
    }

	public static void removeUnitsInView() {
		int selCol = TileMap.selCol;
        int selRow = TileMap.selRow;
        int targetCol = TileMap.selEndCol;
        int targetRow = TileMap.selEndRow;
        unitCount[GameScreen2.hitKind]--;
        classCount[GameData.buildings[GameScreen2.hitKind][17]]--;
        for (int slot = 0; slot < 100; ++slot) {
            if (unitStats[0][slot] > 0 && unitStats[1][slot] >= selCol && unitStats[1][slot] <= targetCol
            && unitStats[2][slot] >= selRow && unitStats[2][slot] <= targetRow) {
                groupCount[GameData.buildings[GameScreen2.hitKind][17]]--;
                for (int unit = 0; unit < 35; ++unit) {
                    if (UnitMover.units[unit][25] == slot && (UnitMover.units[unit][14] == 11
                    || UnitMover.units[unit][14] == 10 || UnitMover.units[unit][14] == 12
                    || UnitMover.units[unit][14] == 30 || UnitMover.units[unit][14] == 31
                    || UnitMover.units[unit][14] == 20)) {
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
                unitStats[0][slot] = 0;
                unitStats[7][slot] = 0;
                unitStats[6][slot] = 0;
            }
        }
    }

}
