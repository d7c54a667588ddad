/*
 * Draws the isometric game map and its on-screen HUD with MIDP Graphics, using Layout for sprites
 * and GameScreen2, TileMap, UnitMover and UnitAi for game state. drawMap paints in fixed passes:
 * floor tiles zone by zone, the placement footprint, fixed building pieces, and then one row-major
 * pass over every cell that draws wall edges, building pieces, markers and units, so later cells
 * paint over earlier ones. Units are taken in RankedList.order through findNextUnit, which caches
 * the next unit's cell in static fields that the pass compares with each cell. drawUnit may queue
 * a seated guest into the pending arrays, and the pass draws it again at a later cell. All state
 * is static and shared: drawMap resets pendingCount when it starts and clears leftover queue slots
 * when it ends, and the remaining methods draw the top bar, the look selector, a sliding dialog,
 * corner markers and a status line.
 */
import javax.microedition.lcdui.Graphics;

public final class MapRenderer
{
    /**
     * Full pixel width and height of one floor diamond; every projection uses half of each, so one
     * column step moves a cell 24 right and 12 down, and one row step moves it 24 left and 12
     * down.
     */
    public static int tileWidth = 48;
    public static int tileHeight = 24;
    /**
     * Cell, units-table row, id and sub-cell offsets of the next unit to draw, filled by
     * findNextUnit and compared with each cell in drawMap's main pass; nextUnitId of -1 means no
     * unit is left.
     */
    private static int nextUnitCol;
    private static int nextUnitRow;
    private static int nextUnitId;
    private static int nextUnitOffsetX;
    private static int nextUnitOffsetY;
    /**
     * Row of UnitMover.units for the cached unit, or -1 when the scanned entry maps to no row.
     */
    private static int nextUnitIndex;
    /**
     * Horizontal shift of a building's status overlay sprite; it is recomputed only in drawMap's
     * rotation-1 branch and, being static, keeps its value between cells and frames.
     */
    private static int itemOffsetX;
    private static int overlaySpriteId;
    public static int drawCount;
    public static int drawTotal;
    /**
     * Queue of seated guests to draw later: slot p holds a units row in pendingIndex (0 marks a
     * free slot), the screen point to draw at, and the cell whose visit triggers the draw;
     * pendingCount counts filled slots.
     */
    public static int pendingCount = 0;
    public static int[] pendingIndex;
    public static int[] pendingScreenX;
    public static int[] pendingScreenY;
    public static int[] pendingCellX;
    public static int[] pendingCellY;
    /**
     * Number of entries in TileMap.offsetX and offsetY drawn as the placement footprint overlay.
     */
    public static int overlayCount;
    public static byte[] typeCodes = new byte[]{1, 1, 1, 2, 3, 10, 21, 100, 16, 100, 13, 100};
    /**
     * Walk frame for each walkPhase 0 to 5 computed in drawUnit.
     */
    private static int[] walkFrames = new int[]{1,0,2,3,0,4};
    /**
     * Vertical bob in pixels for the new-staff counter; drawMap holds each of the 14 entries for
     * two idle ticks, so one full bob takes 28 ticks.
     */
    private static int[] bobTable = new int[]{0,1,2,3,3,2,1,0,-1,-2,-3,-3,-2,-1};
    public static int[] particleFrames = new int[] {0, 1, 2, 2, 1, 0, 0};
    public static int[] fallingFrames = new int[] {0, 1, 2, 3, 4};

    /**
     * Scans RankedList.order from startIndex for the first positive entry and maps it to a units
     * row: id 1 is row 0, ids 100 to 199 go through guestStats[id - 100][0], ids of 200 and above
     * through staffStats[id - 200][0]. It returns the position of the hit, or startIndex unchanged
     * when nothing positive remains, in which case nextUnitId stays -1 and drawMap's unit loop
     * stops. drawMap calls it again with that position plus one, so each entry is taken once and
     * in list order.
     */
    private static int findNextUnit(int startIndex)
    {
        // Reset first so an exhausted scan leaves the -1 markers that end drawMap's unit loop.
        nextUnitId = -1;
        nextUnitIndex = -1;
        int resultIndex = startIndex;
        for (; startIndex < RankedList.count; startIndex++)
        {
            if (RankedList.order[startIndex] > 0)
            {
                if (RankedList.order[startIndex] == 1)
                {
                    nextUnitIndex = 0;
                }
                if (RankedList.order[startIndex] >= 100 && RankedList.order[startIndex] < 200)
                {
                    nextUnitIndex = UnitAi.guestStats[RankedList.order[startIndex] - 100][0];
                }
                if (RankedList.order[startIndex] >= 200)
                {
                    nextUnitIndex = UnitAi.staffStats[RankedList.order[startIndex] - 200][0];
                }
                nextUnitId = RankedList.order[startIndex];
                resultIndex = startIndex;
                // Setting the index to count ends the loop at the first hit; the hit position has
                // already been saved in resultIndex.
                startIndex = RankedList.count;
            }
        }
        // Only an entry that mapped to a row refreshes the cached cell and the sub-cell offsets in
        // fields 3 and 4.
        if (nextUnitIndex >= 0)
        {
            nextUnitCol = UnitMover.units[nextUnitIndex][1];
            nextUnitRow = UnitMover.units[nextUnitIndex][2];
            nextUnitOffsetX = UnitMover.units[nextUnitIndex][3];
            nextUnitOffsetY = UnitMover.units[nextUnitIndex][4];
        }
        return resultIndex;
    }

    /**
     * Draws one unit from UnitMover.units as stacked part sprites at the given screen point, plus
     * any badge, progress bar and selection marker above it. Fields 12 and 13 act as a movement
     * vector: both zero means standing, otherwise the frame comes from walkFrames. A guest whose
     * target slot has class 1 is drawn seated; with drawNow false it is queued in the pending
     * arrays instead of drawn, unless it already stands on the slot's far corner cell, and drawMap
     * calls back with drawNow true when its pass reaches the queued cell.
     */
    private static void drawUnit(Graphics graphics, int unitIndex, int screenX, int screenY, boolean drawNow)
    {
        int facingFront = 1;
        int flipFlag = 1;
        int seated = 0;
        int working = 0;
        int dirCode = -1;
        int flipOffset = 0;
        int extraLift = 0;
        int offsetX1 = 0;
        int offsetY1 = 0;
        int offsetX2 = 0;
        int offsetY2 = 0;
        // Field 22 packs the unit's look: kind picks one of two sprite sets, indexPart is the body
        // frame plus one, midPart the front-facing leg frame, and highPart is added to the head
        // sprite number.
        int kind = UnitMover.getLookKind(UnitMover.units[unitIndex][22]);
        int indexPart = UnitMover.getIndexPart(UnitMover.units[unitIndex][22]);
        int midPart = UnitMover.getMidPart(UnitMover.units[unitIndex][22]);
        int highPart = UnitMover.getHighPart(UnitMover.units[unitIndex][22]);
        int stackOffset = 0;
        // Back-facing units use stackOffset as the leg frame: for kind 0 with midPart 5 it is
        // frame 2, and for every other case it is frame 0.
        if (kind == 0 && midPart > 3)
        {
            stackOffset = midPart - 3;
        }
        // Field 16 feeds the walk cycle; for example 9997 gives (10000 - 9997) % 6 = 3, which
        // selects walkFrames[3] = 3.
        int walkPhase = (10000 - UnitMover.units[unitIndex][16]) % 6;
        // A set bit 0 in field 26 skips the whole drawing of this unit.
        if ((UnitMover.units[unitIndex][26] & 1) == 0)
        {
            int frameIndex;
            if (UnitMover.units[unitIndex][12] == 0 && UnitMover.units[unitIndex][13] == 0)
            {
                frameIndex = 0;
                // Only guests (ids 100 to 199) in state 11 or 20 can be seated; the slot in field
                // 25 names the building they use.
                if (UnitMover.units[unitIndex][0] >= 100 && UnitMover.units[unitIndex][0] < 200 && (UnitMover.units[unitIndex][14] == 11 || UnitMover.units[unitIndex][14] == 20))
                {
                    short targetSlot = UnitMover.units[unitIndex][25];
                    byte targetClass = UnitRegistry.buildingSlots[6][targetSlot];
                    // findTileAt above 0 means a building piece covers the guest's own cell.
                    if (TileMap.findTileAt(UnitMover.units[unitIndex][1], UnitMover.units[unitIndex][2], false) > 0 && targetClass == 1)
                    {
                        frameIndex = 5;
                        seated = 1;
                        // On the first call the seated guest is queued or, when it stands on the
                        // far corner, drawn at once.
                        if (!drawNow)
                        {
                            if (targetClass == 1)
                            {
                                // queue the unit so it is drawn again after the cell in front of it
                                int freeSlot;
                                // Takes the first slot whose pendingIndex is 0; the search has no
                                // bound, so the arrays must keep a free slot for every guest
                                // queued in one frame.
                                for (freeSlot = 0; pendingIndex[freeSlot] > 0; freeSlot++)
                                {
                                }
                                int flipBit = UnitRegistry.buildingSlots[5][targetSlot] & 1;
                                byte baseX = UnitRegistry.buildingSlots[1][targetSlot];
                                byte baseY = UnitRegistry.buildingSlots[2][targetSlot];
                                byte parentSlot;
                                // A slot with a parent (index 0 or above) takes its base cell from
                                // the parent, so the corner test measures from the whole
                                // building's origin.
                                if ((parentSlot = UnitRegistry.buildingSlots[8][targetSlot]) >= 0)
                                {
                                    baseX = UnitRegistry.buildingSlots[1][parentSlot];
                                    baseY = UnitRegistry.buildingSlots[2][parentSlot];
                                }
                                int cellX;
                                int cellY;
                                // The far corner is base + size - 1, with width (column 0) and
                                // depth (column 1) swapped when flip bit 0 is set; base (5,7) with
                                // size 2 by 3 and no flip gives cell (6,9).
                                if (flipBit == 0)
                                {
                                    cellX = baseX + (GameData.buildings[UnitRegistry.buildingSlots[0][targetSlot]][0] - 1);
                                    cellY = baseY + (GameData.buildings[UnitRegistry.buildingSlots[0][targetSlot]][1] - 1);
                                }
                                else
                                {
                                    cellX = baseX + (GameData.buildings[UnitRegistry.buildingSlots[0][targetSlot]][1] - 1);
                                    cellY = baseY + (GameData.buildings[UnitRegistry.buildingSlots[0][targetSlot]][0] - 1);
                                }
                                // A guest off the far corner is queued for the cell one row below
                                // (no flip) or one column to the right (flip), so the main pass
                                // draws it after that cell's pieces and it ends up on top of them.
                                if (cellX != UnitMover.units[unitIndex][1] || cellY != UnitMover.units[unitIndex][2])
                                {
                                    pendingIndex[freeSlot] = unitIndex;
                                    pendingScreenX[freeSlot] = screenX;
                                    pendingScreenY[freeSlot] = screenY;
                                    if (flipBit == 0)
                                    {
                                        pendingCellX[freeSlot] = UnitMover.units[unitIndex][1];
                                        pendingCellY[freeSlot] = UnitMover.units[unitIndex][2] + 1;
                                    }
                                    else
                                    {
                                        pendingCellX[freeSlot] = UnitMover.units[unitIndex][1] + 1;
                                        pendingCellY[freeSlot] = UnitMover.units[unitIndex][2];
                                    }
                                    pendingCount++;
                                }
                                else
                                {
                                    drawNow = true;
                                }
                            }
                            else
                            {
                                drawNow = true;
                            }
                        }
                    }
                }
                // Staff (ids 200 and above) in state 11 are drawn working: an animated head sprite
                // replaces the usual one.
                if (UnitMover.units[unitIndex][0] >= 200 && UnitMover.units[unitIndex][14] == 11)
                {
                    working = 1;
                }
            }
            else
            {
                // Walk frame 2 adds one pixel to the y of the legs and body, but not the head.
                if ((frameIndex = walkFrames[walkPhase]) == 2 || frameIndex == 5)
                {
                    extraLift = 1;
                }
            }
            // A guest queued above skips every draw step on this call and is drawn only on the
            // later call with drawNow true.
            if (seated == 0 || drawNow)
            {
                // The dominant axis of the vector picks one of four facings; the later tests
                // override earlier ones, so a tie such as dx = 2, dy = 2 passes the first test
                // (direction 0) and then the last one, ending as direction 3, facing front and
                // flipped.
                if (UnitMover.units[unitIndex][13] > 0 && UnitMover.units[unitIndex][13] >= Math.abs(UnitMover.units[unitIndex][12]))
                {
                    flipFlag = 0;
                    facingFront = 1;
                    dirCode = 0;
                }
                if (UnitMover.units[unitIndex][12] < 0 && UnitMover.units[unitIndex][12] <= -Math.abs(UnitMover.units[unitIndex][13]))
                {
                    flipFlag = 1;
                    facingFront = 0;
                    dirCode = 1;
                }
                if (UnitMover.units[unitIndex][13] < 0 && UnitMover.units[unitIndex][13] <= -Math.abs(UnitMover.units[unitIndex][12]))
                {
                    flipFlag = 0;
                    facingFront = 0;
                    dirCode = 2;
                }
                if (UnitMover.units[unitIndex][12] > 0 && UnitMover.units[unitIndex][12] >= Math.abs(UnitMover.units[unitIndex][13]))
                {
                    flipFlag = 1;
                    facingFront = 1;
                    dirCode = 3;
                }
                // Field 21 stores the facing so a unit that stops moving keeps its last direction;
                // a standing unit reads it back below.
                if (dirCode >= 0)
                {
                    UnitMover.units[unitIndex][21] = (short)dirCode;
                }
                else
                {
                    switch (UnitMover.units[unitIndex][21])
                    {
                        case 0:
                            flipFlag = 0;
                            facingFront = 1;
                            break;
                        case 1:
                            flipFlag = 1;
                            facingFront = 0;
                            break;
                        case 2:
                            flipFlag = 0;
                            facingFront = 0;
                            break;
                        case 3:
                            flipFlag = 1;
                            facingFront = 1;
                            break;
                    }
                    // Seated guests always face front and shift their parts; both kinds move the
                    // leg layer by (4, 7) before the seat offsets are added.
                    if (seated != 0)
                    {
                        facingFront = 1;
                        switch (kind)
                        {
                            case 0:
                                offsetX2 = 4;
                                offsetY2 = 7;
                                break;
                            case 1:
                                offsetX2 = 4;
                                offsetY2 = 7;
                                break;
                        }
                        int spriteCode = GameData.buildings[UnitRegistry.buildingSlots[0][UnitMover.units[unitIndex][25]]][4];
                        int offX = 0;
                        int offY = 0;
                        switch (spriteCode)
                        {
                            case 115:
                                offX = -3;
                                offY = 5;
                                break;
                            case 132:
                                offX = -3;
                                offY = 5;
                                break;
                        }
                        // The seat offsets are scaled by 1.5 with truncation toward zero: for
                        // sprite 115 or 132, offX -3 becomes -4 and offY 5 becomes 7, giving
                        // offsetX1 = -4, offsetY1 = 7, offsetX2 = 0 and offsetY2 = 14 before a
                        // flip.
                        offsetX1 = 0 + offX * 6 / 4;
                        offsetY1 = 0 + offY * 6 / 4;
                        offsetX2 += offX * 6 / 4;
                        offsetY2 += offY * 6 / 4;
                        // A flipped unit mirrors its horizontal offsets so they stay on the same
                        // side of the body.
                        if (flipFlag != 0)
                        {
                            offsetX2 = -offsetX2;
                            offsetX1 = -offsetX1;
                        }
                    }
                }
                int bodySprite;//216 217 218 219
                int legSprite;
                int headSprite;
                // Front-facing units use body 216 or 217, legs 220 or 221 and head 224 or 231, and
                // back-facing units use 218 or 219, 222 or 223 and 238 or 245, with the second
                // value of each pair for any kind other than 0.
                if (facingFront != 0)
                {
                    if (kind == 0)
                    {
                        bodySprite = 216;
                        legSprite = 220;
                        headSprite = 224;
                        // The working head is sprite 252 for kind 0 (253 otherwise), highPart is
                        // dropped, and the frame alternates between 0 and 1 every four frame
                        // ticks.
                        if (working != 0 && GameScreen2.frameTick % 80 < 80)
                        {
                            headSprite = 252;
                            highPart = 0;
                            frameIndex = GameScreen2.frameTick % 8 / 4;
                        }
                    }
                    else
                    {
                        bodySprite = 217;
                        legSprite = 221;
                        headSprite = 231;
                        if (working != 0 && GameScreen2.frameTick % 80 < 80)
                        {
                            headSprite = 253;
                            highPart = 0;
                            frameIndex = GameScreen2.frameTick % 8 / 4;
                        }
                    }
                }
                else if (kind == 0)
                {
                    bodySprite = 218;
                    legSprite = 222;
                    headSprite = 238;
                }
                else
                {
                    bodySprite = 219;
                    legSprite = 223;
                    headSprite = 245;
                }
                // Flipped units add 512 to every frame number, the same offset drawSpriteParts
                // uses for rotation-1 pieces.
                if (flipFlag != 0)
                {
                    flipOffset = 512;
                }
                int baseY;
                // Facing front, the head sprite is painted first and the leg sprite 12 pixels
                // higher over it; facing away, the order is reversed so the head sprite covers the
                // legs.
                if (facingFront != 0)
                {
                    baseY = screenY - Layout.frameHeight(headSprite, 0);
                    baseY -= 6;
                    Layout.drawFrame(graphics, screenX - Layout.getSpriteWidth(headSprite) / 2 + offsetX1, baseY + offsetY1, headSprite + highPart, frameIndex + flipOffset);
                    baseY -= 12;
                    Layout.drawFrame(graphics, screenX - Layout.getSpriteWidth(legSprite) / 2 + offsetX2, baseY + extraLift + offsetY2, legSprite, flipOffset + midPart);
                    baseY -= 6;
                }
                else
                {
                    // Both branches end with baseY at screenY minus the head sprite height minus
                    // 24, the point the body, badges and bars are placed from.
                    baseY = screenY - Layout.frameHeight(headSprite, 0);
                    baseY -= 6;
                    baseY -= 12;
                    Layout.drawFrame(graphics, screenX - Layout.getSpriteWidth(legSprite) / 2 + offsetX2, baseY + extraLift + offsetY2, legSprite, flipOffset + stackOffset);
                    baseY += 12;
                    Layout.drawFrame(graphics, screenX - Layout.getSpriteWidth(headSprite) / 2 + offsetX1, baseY + offsetY1, headSprite + highPart, frameIndex + flipOffset);
                    baseY -= 18;
                }
                // indexPart 0 draws no body; otherwise frame indexPart - 1 is used.
                if (indexPart > 0)
                {
                    Layout.drawFrame(graphics, screenX - Layout.getSpriteWidth(bodySprite) / 2 + offsetX2, baseY + extraLift + offsetY2, bodySprite, flipOffset + indexPart - 1);
                }
                int barFlag = -1;
                int barWidth = -1;
                if (UnitMover.units[unitIndex][0] >= 100 && UnitMover.units[unitIndex][0] < 200)
                {
                    int slotIdx = UnitMover.units[unitIndex][0] - 100;
                    int timeLeft;
                    // Fields 20 and 21 form one time value with field 21 counting ten-thousands;
                    // for 30 and 2 at idleTimer 20005 the difference is 25, below 40, so the badge
                    // coded in field 19 is drawn with timer 25.
                    if ((timeLeft = UnitAi.guestStats[slotIdx][20] + UnitAi.guestStats[slotIdx][21] * 10000 - GameScreen2.idleTimer) < 40 && UnitAi.guestStats[slotIdx][19] >= 0)
                    {
                        drawBadge(graphics, screenX, baseY, UnitAi.guestStats[slotIdx][19], timeLeft);
                    }
                }
                if (UnitMover.units[unitIndex][0] >= 200)
                {
                    int slotIdx = UnitMover.units[unitIndex][0] - 200;
                    int timeLeft;
                    if ((timeLeft = UnitAi.staffStats[slotIdx][12] + UnitAi.staffStats[slotIdx][13] * 10000 - GameScreen2.idleTimer) < 40 && UnitAi.staffStats[slotIdx][11] >= 0)
                    {
                        drawBadge(graphics, screenX, baseY, UnitAi.staffStats[slotIdx][11], timeLeft);
                    }
                    short targetSlot;
                    // A staff member working (state 11) at a building of class 12 shows a progress
                    // bar for the item in staffStats column 10.
                    if (UnitMover.units[unitIndex][14] == 11 && (targetSlot = UnitMover.units[unitIndex][25]) >= 0)
                    {
                        if (GameData.buildings[UnitRegistry.buildingSlots[0][targetSlot]][17] == 12)
                        {
                            // The bar shows completed work out of 42 pixels: with itemInfo cost 5
                            // (500 units of work) and 250 left, it is 42 - 250 * 42 / 500 = 21
                            // pixels.
                            barWidth = 42 - BattleMenu.researchWorkLeft[UnitAi.staffStats[slotIdx][10]] * 42 / (GameData.itemInfo[UnitAi.staffStats[slotIdx][10]][0] * 100);
                            barFlag = 0;
                        }
                    }
                }
                // Units row 0, the row findNextUnit uses for id 1, also shows the bar for the item
                // picked in the list when the screen is in state 11 with action 12, and the
                // animState badge while animTimer runs.
                if (unitIndex == 0)
                {
                    if (GameScreen2.lastState == 11 && GameScreen2.selectedAction == 12)
                    {
                        barWidth = 42 - BattleMenu.researchWorkLeft[GameScreen2.listSelection] * 42 / (GameData.itemInfo[GameScreen2.listSelection][0] * 100);
                        barFlag = 0;
                    }
                    if (GameScreen2.animTimer > 0)
                    {
                        drawBadge(graphics, screenX, baseY, GameScreen2.animState, GameScreen2.animTimer - 1);
                    }
                }
                // The bar is an outline 45 by 13, a background 44 by 12 and a fill of barWidth by
                // 10, all 30 pixels above baseY; only widths above 42 are clamped.
                if (barFlag >= 0)
                {
                    if (barWidth > 42)
                    {
                        barWidth = 42;
                    }
                    graphics.setColor(6508079);
                    graphics.drawRect(screenX - 21 - 2, baseY - 30 - 1, 45, 13);
                    graphics.setColor(11783307);
                    graphics.fillRect(screenX - 21 - 1, baseY - 30, 44, 12);
                    graphics.setColor(16777215);
                    graphics.fillRect(screenX - 21, baseY - 30 + 1, barWidth, 10);
                }
                // The marker over the selected unit bobs with frameTick % 10 * 6 / 2, from 0 to 27
                // pixels in steps of 3; tick 7 gives 21.
                if (GameScreen2.targetSelected && GameScreen2.selectedIndex == unitIndex)
                {
                    Layout.drawSprite(graphics, screenX, baseY - 75 + GameScreen2.frameTick % 10 * 6 / 2, 325, 0, 17);
                }
            }
        }
    }

    /**
     * Draws a status badge above a unit. Codes below 1000 pick a background frame from the
     * hundreds digit of sprite 61 and an icon from UnitMover.badgeIcons row code % 100, animated
     * by timer. Codes above 1500 show an animated sprite with the number code - 1500, and codes
     * from 1000 to 1499 show another frame with the sign used for negatives and the number 1500 -
     * code; exactly 1500 draws nothing.
     */
    private static void drawBadge(Graphics graphics, int screenX, int screenY, int badgeCode, int timer)
    {
        if (badgeCode < 1000)
        {
            int iconSprite = 66;
            int frame;
            // Column 0 of a badgeIcons row is the still frame; -1 marks a row with no icon frames,
            // and only row 16 then gets a substitute icon.
            if ((frame = UnitMover.badgeIcons[badgeCode % 100][0]) == -1)
            {
                if (badgeCode % 100 == 16)
                {
                    iconSprite = 30;
                    frame = 1;
                }
            }
            else
            {
                int step;
                // Shifting left twice multiplies the frame count in column 2 by 4, so step runs
                // from 0 to count - 1 and advances every four timer ticks; step 0 keeps the still
                // frame on sprite 66.
                if ((step = timer % (UnitMover.badgeIcons[badgeCode % 100][2] << 1 << 1) / 4) > 0)
                {
                    iconSprite++;
                    // Sprite 67 lays its frames out 7 per row with the row in bits 4 and up: start
                    // 5 and step 3 give linear index 7, which is row 1, column 0, frame 16.
                    frame = ((UnitMover.badgeIcons[badgeCode % 100][1] + step - 1) / 7 << 4) + (UnitMover.badgeIcons[badgeCode % 100][1] + step - 1) % 7;
                }
            }
            // For code 316 the background is frame 3 of sprite 61 and the icon comes from
            // badgeIcons row 16, drawn 9 pixels above the background centre.
            Layout.drawSprite(graphics, screenX, screenY - Layout.frameHeight(61, 0) / 2, 61, badgeCode % 1000 / 100, 3);
            Layout.drawSprite(graphics, screenX, screenY - Layout.frameHeight(61, 0) / 2 - 9, iconSprite, frame, 3);
        }
        else
        {
            if (badgeCode > 1500)
            {
                // Frame 0 or 2 alternates every four idle ticks; code 1520 displays 20.
                Layout.drawSprite(graphics, screenX, screenY - Layout.frameHeight(61, 0) / 3 - 12, 326, 0 + 2 * (GameScreen2.idleTimer % 8 / 4), 3);
                Layout.drawNumber(graphics, screenX, screenY - Layout.frameHeight(61, 0) / 3 - 9, badgeCode - 1500, 3, 62);
            }
            if (badgeCode < 1500)
            {
                Layout.drawSprite(graphics, screenX, screenY - Layout.frameHeight(61, 0) / 3 - 12, 326, 1, 3);
                // Frame 5 of sprite 65, the same frame drawTopBar puts before negative amounts, is
                // set left of the number by half its digit width; code 1480 displays 20 with this
                // sign.
                Layout.drawSprite(graphics, screenX - countDigits(1500 - badgeCode) * Layout.getSpriteWidth(62) / 2, screenY - Layout.frameHeight(61, 0) / 3 - 9, 65, 5, 10);
                Layout.drawNumber(graphics, screenX, screenY - Layout.frameHeight(61, 0) / 3 - 9, 1500 - badgeCode, 3, 62);
            }
        }
    }

    /**
     * Draws the slices of a building sprite that belong to one map cell and returns 50 when the
     * building's footprint (columns 0 and 1 of GameData.buildings) is 2 by 3, 1 by 3, 2 by 2, 1 by
     * 2 or 1 by 1 and rotation is 0 or 1, else 0. pieceCode minus BattleMenu.cellCodeBases[typeId]
     * tells which cell of the building is being drawn; only certain cells draw frames, so each
     * slice is painted once, at the cell where the row-major order puts it over the pieces behind
     * it. Rotation 1 uses frames 512 + n and reverses which cell draws which slice.
     */
    private static int drawSpriteParts(Graphics graphics, int screenX, int screenY, int pieceCode, int typeId, int spriteCode, int rotation)
    {
        int result = 0;
        switch (rotation)
        {
            case 0:
                // Offsets count from the cell's screen point up by the sprite height and down in
                // tile steps: piece base + 4 of a 2 by 3 building draws frame 0 at screenY -
                // height + 60.
                if (GameData.buildings[typeId][0] == 2 && GameData.buildings[typeId][1] == 3)
                {
                    if (pieceCode == BattleMenu.cellCodeBases[typeId] + 4)
                    {
                        Layout.drawFrame(graphics, screenX, screenY - Layout.getSpriteHeight(spriteCode) + (tileHeight << 1) + tileHeight / 2, spriteCode, 0);
                    }
                    if (pieceCode == BattleMenu.cellCodeBases[typeId] + 5)
                    {
                        Layout.drawFrame(graphics, screenX, screenY - Layout.getSpriteHeight(spriteCode) + tileHeight + tileHeight / 2, spriteCode, 1);
                    }
                    if (pieceCode == BattleMenu.cellCodeBases[typeId] + 3)
                    {
                        Layout.drawFrame(graphics, screenX, screenY - Layout.getSpriteHeight(spriteCode) + tileHeight + tileHeight / 2, spriteCode, 2);
                    }
                    // This cell draws two frames side by side, the second shifted right by the
                    // width of frame 0 and lifted half a tile.
                    if (pieceCode == BattleMenu.cellCodeBases[typeId] + 1)
                    {
                        Layout.drawFrame(graphics, screenX, screenY - Layout.getSpriteHeight(spriteCode) + tileHeight + tileHeight / 2, spriteCode, 3);
                        Layout.drawFrame(graphics, screenX + Layout.frameWidth(spriteCode, 0), screenY - Layout.getSpriteHeight(spriteCode) + tileHeight, spriteCode, 4);
                    }
                    // Each footprint sets 50 whether or not this piece drew a frame; the sizes
                    // exclude each other, so at most one block runs.
                    result = 50;
                }
                if (GameData.buildings[typeId][0] == 1 && GameData.buildings[typeId][1] == 3)
                {
                    if (pieceCode == BattleMenu.cellCodeBases[typeId])
                    {
                        Layout.drawFrame(graphics, screenX + Layout.frameWidth(spriteCode, 1), screenY - Layout.getSpriteHeight(spriteCode) + tileHeight, spriteCode, 3);
                    }
                    if (pieceCode == BattleMenu.cellCodeBases[typeId] + 1)
                    {
                        Layout.drawFrame(graphics, screenX + Layout.frameWidth(spriteCode, 1), screenY - Layout.getSpriteHeight(spriteCode) + tileHeight, spriteCode, 2);
                    }
                    if (pieceCode == BattleMenu.cellCodeBases[typeId] + 2)
                    {
                        Layout.drawFrame(graphics, screenX, screenY - Layout.getSpriteHeight(spriteCode) + tileHeight + tileHeight / 2, spriteCode, 0);
                        Layout.drawFrame(graphics, screenX + Layout.frameWidth(spriteCode, 0), screenY - Layout.getSpriteHeight(spriteCode) + tileHeight, spriteCode, 1);
                    }
                    result = 50;
                }
                if (GameData.buildings[typeId][0] == 2 && GameData.buildings[typeId][1] == 2)
                {
                    if (pieceCode == BattleMenu.cellCodeBases[typeId] + 2)
                    {
                        Layout.drawFrame(graphics, screenX, screenY - Layout.getSpriteHeight(spriteCode) + tileHeight + tileHeight / 2, spriteCode, 0);
                    }
                    if (pieceCode == BattleMenu.cellCodeBases[typeId] + 3)
                    {
                        Layout.drawFrame(graphics, screenX, screenY - Layout.getSpriteHeight(spriteCode) + tileHeight, spriteCode, 1);
                    }
                    if (pieceCode == BattleMenu.cellCodeBases[typeId] + 1)
                    {
                        Layout.drawFrame(graphics, screenX, screenY - Layout.getSpriteHeight(spriteCode) + tileHeight + tileHeight / 2, spriteCode, 2);
                        Layout.drawFrame(graphics, screenX + Layout.frameWidth(spriteCode, 0), screenY - Layout.getSpriteHeight(spriteCode) + tileHeight + tileHeight / 2, spriteCode, 3);
                    }
                    result = 50;
                }
                if (GameData.buildings[typeId][0] == 1 && GameData.buildings[typeId][1] == 2)
                {
                    if (pieceCode == BattleMenu.cellCodeBases[typeId])
                    {
                        Layout.drawFrame(graphics, screenX + Layout.frameWidth(spriteCode, 1), screenY - Layout.getSpriteHeight(spriteCode) + tileHeight + tileHeight / 2, spriteCode, 2);
                    }
                    if (pieceCode == BattleMenu.cellCodeBases[typeId] + 1)
                    {
                        Layout.drawFrame(graphics, screenX, screenY - Layout.getSpriteHeight(spriteCode) + tileHeight, spriteCode, 0);
                        Layout.drawFrame(graphics, screenX + Layout.frameWidth(spriteCode, 0), screenY - Layout.getSpriteHeight(spriteCode) + tileHeight, spriteCode, 1);
                    }
                    result = 50;
                }
                if (GameData.buildings[typeId][0] == 1 && GameData.buildings[typeId][1] == 1)
                {
                    if (pieceCode == BattleMenu.cellCodeBases[typeId])
                    {
                        Layout.drawFrame(graphics, screenX, screenY - Layout.getSpriteHeight(spriteCode) + tileHeight, spriteCode, 0);
                    }
                    result = 50;
                }
                break;
            case 1:
                // Rotation 1 draws mirrored frames numbered 512 + n with the slice order reversed
                // across the piece cells.
                if (GameData.buildings[typeId][0] == 2 && GameData.buildings[typeId][1] == 3)
                {
                    if (pieceCode == BattleMenu.cellCodeBases[typeId] + 3)
                    {
                        Layout.drawFrame(graphics, screenX, screenY - Layout.getSpriteHeight(spriteCode) + tileHeight, spriteCode, 512 + 4);
                    }
                    if (pieceCode == BattleMenu.cellCodeBases[typeId] + 4)
                    {
                        Layout.drawFrame(graphics, screenX, screenY - Layout.getSpriteHeight(spriteCode) + tileHeight, spriteCode, 512 + 3);
                    }
                    if (pieceCode == BattleMenu.cellCodeBases[typeId] + 5)
                    {
                        Layout.drawFrame(graphics, screenX, screenY - Layout.getSpriteHeight(spriteCode) + tileHeight, spriteCode, 512 + 2);
                    }
                    if (pieceCode == BattleMenu.cellCodeBases[typeId] + 2)
                    {
                        Layout.drawFrame(graphics, screenX, screenY - Layout.getSpriteHeight(spriteCode) + (tileHeight << 1), spriteCode, 512 + 1);
                        Layout.drawFrame(graphics, screenX + Layout.frameWidth(spriteCode, 0), screenY - Layout.getSpriteHeight(spriteCode) + (tileHeight << 1) + tileHeight / 2, spriteCode, 512 + 0);
                    }
                    result = 50;
                }
                if (GameData.buildings[typeId][0] == 1 && GameData.buildings[typeId][1] == 3)
                {
                    if (pieceCode == BattleMenu.cellCodeBases[typeId])
                    {
                        Layout.drawFrame(graphics, screenX, screenY - Layout.getSpriteHeight(spriteCode) + tileHeight, spriteCode, 512 + 3);
                    }
                    if (pieceCode == BattleMenu.cellCodeBases[typeId] + 1)
                    {
                        Layout.drawFrame(graphics, screenX, screenY - Layout.getSpriteHeight(spriteCode) + tileHeight, spriteCode, 512 + 2);
                    }
                    if (pieceCode == BattleMenu.cellCodeBases[typeId] + 2)
                    {
                        Layout.drawFrame(graphics, screenX, screenY - Layout.getSpriteHeight(spriteCode) + tileHeight, spriteCode, 512 + 1);
                        Layout.drawFrame(graphics, screenX + Layout.frameWidth(spriteCode, 0), screenY - Layout.getSpriteHeight(spriteCode) + tileHeight + tileHeight / 2, spriteCode, 512 + 0);
                    }
                    result = 50;
                }
                if (GameData.buildings[typeId][0] == 2 && GameData.buildings[typeId][1] == 2)
                {
                    if (pieceCode == BattleMenu.cellCodeBases[typeId] + 2)
                    {
                        Layout.drawFrame(graphics, screenX, screenY - Layout.getSpriteHeight(spriteCode) + tileHeight + tileHeight / 2, spriteCode, 512 + 3);
                    }
                    if (pieceCode == BattleMenu.cellCodeBases[typeId] + 3)
                    {
                        Layout.drawFrame(graphics, screenX, screenY - Layout.getSpriteHeight(spriteCode) + tileHeight, spriteCode, 512 + 2);
                    }
                    if (pieceCode == BattleMenu.cellCodeBases[typeId] + 1)
                    {
                        Layout.drawFrame(graphics, screenX, screenY - Layout.getSpriteHeight(spriteCode) + tileHeight + tileHeight / 2, spriteCode, 512 + 1);
                        Layout.drawFrame(graphics, screenX + Layout.frameWidth(spriteCode, 0), screenY - Layout.getSpriteHeight(spriteCode) + tileHeight + tileHeight / 2, spriteCode, 512 + 0);
                    }
                    result = 50;
                }
                if (GameData.buildings[typeId][0] == 1 && GameData.buildings[typeId][1] == 2)
                {
                    if (pieceCode == BattleMenu.cellCodeBases[typeId])
                    {
                        Layout.drawFrame(graphics, screenX, screenY - Layout.getSpriteHeight(spriteCode) + tileHeight + tileHeight / 2, spriteCode, 512 + 2);
                    }
                    if (pieceCode == BattleMenu.cellCodeBases[typeId] + 1)
                    {
                        Layout.drawFrame(graphics, screenX, screenY - Layout.getSpriteHeight(spriteCode) + tileHeight, spriteCode, 512 + 1);
                        Layout.drawFrame(graphics, screenX + Layout.frameWidth(spriteCode, 0), screenY - Layout.getSpriteHeight(spriteCode) + tileHeight, spriteCode, 512 + 0);
                    }
                    result = 50;
                }
                if (GameData.buildings[typeId][0] == 1 && GameData.buildings[typeId][1] == 1)
                {
                    if (pieceCode == BattleMenu.cellCodeBases[typeId])
                    {
                        Layout.drawFrame(graphics, screenX, screenY - Layout.getSpriteHeight(spriteCode) + tileHeight, spriteCode, 512 + 0);
                    }
                    result = 50;
                }
                break;
        }
        return result;
    }

    /**
     * Renders the whole map for the camera shift (offsetX, offsetY) from the screen centre in
     * GameScreen2. Projection is isometric: cell (c, r) maps to x = originX - offsetX + (c - r) *
     * 24 and y = originY - offsetY + (r + c) * 12. The passes run floor, placement overlay, fixed
     * pieces, then a row-major pass per cell of walls, building pieces, queued guests and units,
     * and finally the placement icon, cursor and cleanup; the order matters because each pass
     * paints over the last.
     */
    public static void drawMap(Graphics graphics, int offsetX, int offsetY)
    {
        int originX = GameScreen2.centerX;
        int originY = GameScreen2.centerY;
        int floorSprite = 0;
        int floorFrame = 0;
        int iconX = -9999;
        int iconY = -9999;
        int showArrow = 0;
        int showIcon = 0;
        int flagC = 0;
        int buildingHeight = 0;
        int flagD = 0;
        int showNewStaff = 0;
        int unusedB = 0;
        // Primes the unit cursor before any cell is visited; units are drawn only when the pass
        // reaches their cell, so RankedList.order must list them in the order their cells are
        // visited, or the units after an out-of-order entry are not drawn.
        int orderPos = findNextUnit(0);
        pendingCount = 0;
        // The skip touch region is disabled every frame and re-enabled only if the placement icon
        // is drawn at the end.
        TouchRegions.setRegion(TouchRegions.skipRegion, -1, -1, -1, -1);
        // Each zone is a rectangle with corners at columns 1 and 2 and exclusive ends at columns 3
        // and 4 of its row in TileMap.zones.
        for (int zoneIdx = 0; zoneIdx < TileMap.zoneCount; zoneIdx++)
        {
            byte zx0 = TileMap.zones[zoneIdx][1];
            byte zy0 = TileMap.zones[zoneIdx][2];
            byte zx1 = TileMap.zones[zoneIdx][3];
            byte zy1 = TileMap.zones[zoneIdx][4];
            for (int row = 0; row < zy1 - zy0; row++)
            {
                for (int col = 0; col < zx1 - zx0; col++)
                {
                    int skipFloor = 0;
                    int scale = 1;
                    byte terrain;
                    // Terrain below 90 is a double-size floor: terrain 23 selects sprite 191 + (2
                    // - 1) * 3 + 3 = 197. Terrain 90 to 109 uses sprite 207 with 5 frames per row
                    // (97 gives 2 + 16 = 18), and 110 and up uses sprite 208 with 4 per row.
                    if ((terrain = TileMap.getTerrain(zx0 + col, zy0 + row)) < 90)
                    {
                        floorSprite = 191 + (terrain / 10 - 1) * 3 + terrain % 10;
                        floorFrame = 0;
                        scale = 2;
                        // A double-size tile covers 2 by 2 cells, so only cells at even offsets
                        // from the zone's origin draw it, shifted left by half a tile.
                        if (col % 2 == 1 || row % 2 == 1)
                        {
                            skipFloor = 1;
                        }
                    }
                    else
                    {
                        if (terrain < 110)
                        {
                            floorSprite = 207;
                            int tIdx;
                            floorFrame = (tIdx = terrain - 90) % 5 + (tIdx / 5 << 4);
                        }
                        if (terrain >= 110)
                        {
                            floorSprite = 208;
                            int tIdx;
                            floorFrame = (tIdx = terrain - 110) % 4 + (tIdx / 4 << 4);
                        }
                    }
                    // Cell (3, 1) of a zone at the origin lands at originX - offsetX + 48, originY
                    // - offsetY + 48.
                    int screenX = originX - offsetX + (col + zx0) * (tileWidth / 2) - (row + zy0) * (tileWidth / 2);
                    int screenY = originY - offsetY + (row + zy0) * (tileHeight / 2) + (col + zx0) * (tileHeight / 2);
                    // Terrain 0 draws nothing, and cells off screen are skipped with a margin
                    // widened for double-size tiles.
                    if (terrain > 0 && screenX >= -tileWidth * scale && screenY >= -tileHeight * scale && screenX < Layout.width + tileWidth / 2 && screenY < Layout.height)
                    {
                        if (TileMap.isWalkable(zx0 + col, zy0 + row))
                        {
                            // Outside drag and place modes, cells inside the selection rectangle
                            // (selCol, selRow to selEndCol, selEndRow inclusive) get highlight 212
                            // over their floor.
                            if (!GameScreen2.dragMode && !GameScreen2.placeMode && zx0 + col >= TileMap.selCol && zy0 + row >= TileMap.selRow && zx0 + col <= TileMap.selEndCol
                                    && zy0 + row <= TileMap.selEndRow)
                            {
                                if (skipFloor == 0)
                                {
                                    Layout.drawFrame(graphics, screenX - (scale - 1) * (tileWidth / 2), screenY, floorSprite, floorFrame);
                                }
                                Layout.drawFrame(graphics, screenX, screenY, 212, 0);
                            }
                            else if (zx0 + col == GameScreen2.tileCol && zy0 + row == GameScreen2.tileRow && !GameScreen2.dragMode && !GameScreen2.placeMode || zx0 + col >= GameScreen2.tileCol
                                    && zy0 + row >= GameScreen2.tileRow && zx0 + col < GameScreen2.tileCol + GameScreen2.footprintW && zy0 + row < GameScreen2.tileRow + GameScreen2.footprintH
                                    && (GameScreen2.dragMode || GameScreen2.placeMode))
                            {
                                // Reached for the cursor cell outside drag and place modes, or for
                                // each cell of the footprintW by footprintH area from tileCol,
                                // tileRow inside them; && binds tighter than ||, so the mode tests
                                // attach to each half.
                                if (skipFloor == 0)
                                {
                                    Layout.drawFrame(graphics, screenX - (scale - 1) * (tileWidth / 2), screenY, floorSprite, floorFrame);
                                }
                                // Highlights are drawn only when the hovered tile type has zone
                                // flag 1 and none of the full-screen lists or games is open.
                                if (TileMap.hasZoneFlag(GameScreen2.tileType, 1) && !GameScreen2.inStaffList && !GameScreen2.inLookEditor && !GameScreen2.inRouletteGame && !GameScreen2.inCardGame && !GameScreen2.inResearchList)
                                {
                                    if (!GameScreen2.dragMode && !GameScreen2.placeMode)
                                    {
                                        if (!GameScreen2.scrollLocked)
                                        {
                                            Layout.drawFrame(graphics, screenX, screenY, 212, 0);
                                        }
                                    }
                                    else if (TouchRegions.panningMap)
                                    {
                                        // While the map is panned, only cells that are placeable
                                        // or marked get sprite 209.
                                        if (zx0 + col >= 0 && zx0 + col < TileMap.mapCols && zy0 + row >= 0 && zy0 + row < TileMap.mapRows
                                                && (TileMap.isPlaceable(zx0 + col, zy0 + row) || TileMap.isMarked(zx0 + col, zy0 + row)))
                                        {
                                            Layout.drawFrame(graphics, screenX, screenY, 209, 0);
                                        }
                                    }
                                    else if (zx0 + col >= 0 && zx0 + col < TileMap.mapCols && zy0 + row >= 0 && zy0 + row < TileMap.mapRows)
                                    {
                                        // In drag or place mode, marked cells in the footprint get
                                        // 212 and others 213; cells outside the map get no
                                        // highlight.
                                        if (TileMap.isMarked(zx0 + col, zy0 + row))
                                        {
                                            Layout.drawFrame(graphics, screenX, screenY, 212, 0);
                                        }
                                        else
                                        {
                                            Layout.drawFrame(graphics, screenX, screenY, 213, 0);
                                        }
                                    }
                                }
                            }
                            else if (TileMap.isMarked(zx0 + col, zy0 + row))
                            {
                                if (skipFloor == 0)
                                {
                                    Layout.drawFrame(graphics, screenX - (scale - 1) * (tileWidth / 2), screenY, floorSprite, floorFrame);
                                }
                                Layout.drawFrame(graphics, screenX, screenY, 209, 0);
                            }
                            else if (skipFloor == 0)
                            {
                                Layout.drawFrame(graphics, screenX - (scale - 1) * (tileWidth / 2), screenY, floorSprite, floorFrame);
                            }
                        }
                        else if (skipFloor == 0)
                        {
                            // Non-walkable cells draw sprite 206 instead of their floor, still
                            // only on the cells that draw a floor at all.
                            Layout.drawFrame(graphics, screenX - (scale - 1) * (tileWidth / 2), screenY, 206, 0);
                        }
                    }
                }
            }
        }
        // While the map is panned, the footprint overlay below is not drawn.
        int hoverFlag = 0;
        if (TouchRegions.panningMap)
        {
            hoverFlag = 1;
        }
        if (GameScreen2.tileCol >= 0 && GameScreen2.tileRow >= 0 && GameScreen2.tileCol < TileMap.mapCols && GameScreen2.tileRow < TileMap.mapRows && (GameScreen2.dragMode || GameScreen2.placeMode) && TileMap.isPlaceable(GameScreen2.tileCol, GameScreen2.tileRow)
                && hoverFlag == 0)
        {
            for (int k = 0; k < overlayCount; k++)
            {
                int ovFrame = 0;
                int ovB = 0;
                // Overlay entry k sits at the cursor cell moved by (offsetX[k], offsetY[k]) and is
                // projected like any cell.
                int ovX = originX - offsetX + (GameScreen2.tileCol + TileMap.offsetX[k]) * (tileWidth / 2) - (TileMap.offsetY[k] + GameScreen2.tileRow) * (tileWidth / 2);
                int ovY = originY - offsetY + (GameScreen2.tileRow + TileMap.offsetY[k]) * (tileHeight / 2) + (TileMap.offsetX[k] + GameScreen2.tileCol) * (tileHeight / 2);
                // Offsets past the building's size get frame 512: cycleIndex 0 compares against
                // width (column 0), any other value against depth (column 1), and negative offsets
                // only with cycleIndex 0; width 2 makes offset 2 use frame 512.
                if (TileMap.offsetX[k] >= GameData.buildings[GameScreen2.selectedItem][0] && GameScreen2.cycleIndex == 0 || TileMap.offsetX[k] >= GameData.buildings[GameScreen2.selectedItem][1] && GameScreen2.cycleIndex > 0
                        || TileMap.offsetX[k] < 0 && GameScreen2.cycleIndex == 0)
                {
                    ovFrame = 512;
                }
                if (ovX >= -tileWidth && ovY >= -tileHeight && ovX < Layout.width + tileWidth / 2 && ovY < Layout.height)
                {
                    Layout.drawFrame(graphics, ovX, ovY, 210, ovFrame);
                }
            }
        }
        // Fixed building pieces are drawn before the main pass, so walls, other buildings and
        // units painted later cover them.
        for (int row = 0; row < TileMap.mapRows; row++)
        {
            for (int col = 0; col < TileMap.mapCols; col++)
            {
                byte fixedPiece;
                if ((fixedPiece = TileMap.findTileAt(col, row, false)) > 0 && TileMap.isFixed(col, row))
                {
                    int sx = originX - offsetX + col * (tileWidth / 2) - row * (tileWidth / 2);
                    int sy = originY - offsetY + row * (tileHeight / 2) + col * (tileHeight / 2);
                    // The extra 60 pixels below the screen keep pieces whose sprites reach upward
                    // from cells just below the edge.
                    if (sx >= -tileWidth && sy >= -tileHeight && sx < Layout.width && sy < Layout.height + 60)
                    {
                        byte buildingType = TileMap.cellBuildingType[fixedPiece];
                        drawSpriteParts(graphics, sx, sy, fixedPiece, buildingType, GameData.buildings[buildingType][4], TileMap.getTileRotation(col, row));
                        int unused = 0;
                    }
                }
            }
        }
        int unusedRow = 0;
        int unusedCol = 0;
        // Main pass, row by row and column by column; for each visible cell it draws the row edge,
        // the column edge, the cell's building piece, its status overlay and markers, then queued
        // guests and units.
        for (int row = 0; row < TileMap.mapRows; row++)
        {
            for (int col = 0; col < TileMap.mapCols; col++)
            {
                int arrowHeight = 50;
                int liftY = 0;
                int sx = originX - offsetX + col * (tileWidth / 2) - row * (tileWidth / 2);
                int sy = originY - offsetY + row * (tileHeight / 2) + col * (tileHeight / 2);
                // -tileWidth << 1 is -96, and the extra 162 pixels below the screen keep tall
                // walls rising from cells below the edge.
                if (sx >= -tileWidth << 1 && sy >= -tileHeight && sx < Layout.width && sy < Layout.height + 162)
                {
                    byte subtype;
                    // Edge codes carry a sprite group in the tens digit and a part in the units
                    // digit: on a walkable cell, 23 gives wall sprite 82 and part 3.
                    if ((subtype = TileMap.getRowEdgePiece(col, row)) > 0)
                    {
                        int spriteCode = 89 + subtype / 10 - 1;
                        int spriteBase;
                        byte part;
                        if (TileMap.isWalkable(col, row))
                        {
                            // Codes of 100 and above use sprite 93 for door parts and take the
                            // part from the units digit of code - 100.
                            if (subtype < 100)
                            {
                                spriteBase = 81 + subtype / 10 - 1;
                                part = (byte)(subtype % 10);
                            }
                            else
                            {
                                spriteBase = 81 + subtype / 10 - 1;
                                spriteCode = 93;
                                part = (byte)((subtype - 100) % 10);
                                // While doorFrame runs, parts 7 and 8 switch to sprite 93 +
                                // doorFrame and step back one frame.
                                if (TileMap.doorFrame > 0 && (part - 6 == 1 || part - 6 == 2))
                                {
                                    spriteCode = 93 + TileMap.doorFrame;
                                    part--;
                                }
                            }
                        }
                        else
                        {
                            // Walls on non-walkable cells use sprite 88 and fold parts 1 to 4 into
                            // part 1 and part 5 into part 2.
                            spriteBase = 88;
                            if ((part = (byte)(subtype % 10)) > 0 && part < 5)
                            {
                                part = 1;
                            }
                            if (part == 5)
                            {
                                part = 2;
                            }
                        }
                        // Parts below 6 are wall segments; 6 and above are door segments.
                        if (part < 6)
                        {
                            short glyph = Layout.partFrame(part);
                            // Cells inside the view rectangle, widened one column to the left,
                            // draw only white outlines at the wall's base and top (114 pixels up)
                            // so the interior behind stays visible.
                            if (col >= GameScreen2.viewLeft - 1 && col <= GameScreen2.viewRight && row >= GameScreen2.viewTop && row <= GameScreen2.viewBottom)
                            {
                                graphics.setColor(255, 255, 255);
                                graphics.drawLine(sx + tileWidth / 2, sy + tileHeight / 2 - 114 + 1, sx + tileWidth / 2 + tileWidth / 2,
                                        sy + tileHeight / 2 - 114 + tileHeight / 2 + 1);
                                graphics.drawLine(sx + tileWidth / 2, sy - 1, sx + tileWidth / 2 + tileWidth / 2, sy + tileHeight / 2 - 1);
                            }
                            else
                            {
                                Layout.drawFrame(graphics, sx + tileWidth / 2, sy + tileHeight / 2 - Layout.getSpriteHeight(spriteBase), spriteBase, glyph);
                            }
                        }
                        else
                        {
                            // The door segment uses sprite 92 when this cell or the one in the row
                            // above is not walkable.
                            if (!TileMap.isWalkable(col, row) || !TileMap.isWalkable(col, row - 1))
                            {
                                spriteCode = 92;
                            }
                            short glyph = Layout.partFrame(part % 10 - 6);
                            if (col >= GameScreen2.viewLeft - 1 && col <= GameScreen2.viewRight && row >= GameScreen2.viewTop && row <= GameScreen2.viewBottom)
                            {
                                graphics.setColor(127, 127, 127);
                                graphics.drawLine(sx + tileWidth / 2, sy + tileHeight / 2 - 114 + 1, sx + tileWidth / 2 + tileWidth / 2,
                                        sy + tileHeight / 2 - 114 + tileHeight / 2 + 1);
                            }
                            else
                            {
                                Layout.drawFrame(graphics, sx + tileWidth / 2, sy + tileHeight / 2 - Layout.getSpriteHeight(spriteCode), spriteCode, glyph);
                            }
                        }
                    }
                    byte variant;
                    // Column edges decode like row edges, but are drawn on the cell's left half,
                    // pass part unmapped as the frame, widen the view rectangle one row upward and
                    // test the cell to the left for doors.
                    if ((variant = TileMap.getColEdgePiece(col, row)) > 0)
                    {
                        int spriteCode = 89 + variant / 10 - 1;
                        int spriteBase;
                        byte part;
                        if (TileMap.isWalkable(col, row))
                        {
                            if (variant < 100)
                            {
                                spriteBase = 81 + variant / 10 - 1;
                                part = (byte)(variant % 10);
                            }
                            else
                            {
                                spriteBase = 81 + variant / 10 - 1;
                                spriteCode = 93;
                                part = (byte)((variant - 100) % 10);
                                if (TileMap.doorFrame > 0 && (part - 6 == 1 || part - 6 == 2))
                                {
                                    spriteCode = 93 + TileMap.doorFrame;
                                    part--;
                                }
                            }
                        }
                        else
                        {
                            spriteBase = 88;
                            if ((part = (byte)(variant % 10)) > 0 && part < 5)
                            {
                                part = 1;
                            }
                            if (part == 5)
                            {
                                part = 2;
                            }
                        }
                        if (part < 6)
                        {
                            if (col >= GameScreen2.viewLeft && col <= GameScreen2.viewRight && row >= GameScreen2.viewTop - 1 && row <= GameScreen2.viewBottom)
                            {
                                graphics.setColor(255, 255, 255);
                                graphics.drawLine(sx - 1 + tileWidth / 2, sy + tileHeight / 2 - 114 + 1, sx,
                                        sy + tileHeight / 2 - 114 + tileHeight / 2 + 1);
                                graphics.drawLine(sx - 1 + tileWidth / 2, sy - 1, sx - 1, sy + tileHeight / 2 - 1);
                            }
                            else
                            {
                                Layout.drawFrame(graphics, sx, sy + tileHeight / 2 - Layout.getSpriteHeight(spriteBase), spriteBase, part);
                            }
                        }
                        else
                        {
                            if (!TileMap.isWalkable(col, row) || !TileMap.isWalkable(col - 1, row))
                            {
                                spriteCode = 92;
                            }
                            if (col >= GameScreen2.viewLeft && col <= GameScreen2.viewRight && row >= GameScreen2.viewTop - 1 && row <= GameScreen2.viewBottom)
                            {
                                graphics.setColor(127, 127, 127);
                                graphics.drawLine(sx - 1 + tileWidth / 2, sy + tileHeight / 2 - 114 + 1, sx,
                                        sy + tileHeight / 2 - 114 + tileHeight / 2 + 1);
                            }
                            else
                            {
                                Layout.drawFrame(graphics, sx, sy + tileHeight / 2 - Layout.getSpriteHeight(spriteCode), spriteCode, part - 6);
                            }
                        }
                    }
                    // A non-fixed building piece on this cell is drawn here; fixed ones were drawn
                    // in the earlier pass.
                    byte tilePiece = TileMap.findTileAt(col, row, false);
                    byte tileStatus = TileMap.getTileFacing(col, row);
                    if (tilePiece > 0)
                    {
                        byte buildingType = TileMap.cellBuildingType[tilePiece];
                        int spriteCode = GameData.buildings[buildingType][4];
                        int buildingClass = GameData.buildings[buildingType][17];
                        byte rotation = TileMap.getTileRotation(col, row);
                        if (!TileMap.isFixed(col, row))
                        {
                            // Class 13 pieces are raised: height 100 with anchor 4 gives liftY =
                            // 114 - (100 - 24) - 18 = 20 pixels.
                            if (GameData.buildings[buildingType][17] == 13)
                            {
                                liftY = 114 - (Layout.getSpriteHeight(spriteCode) - (Layout.getSpriteAnchor(spriteCode) - 2) * (tileHeight / 2));
                                liftY -= 18;
                            }
                            // arrowHeight becomes 50 * 6 / 4 = 75 for a drawn building and 0
                            // otherwise; the selection arrow is raised by it.
                            arrowHeight = drawSpriteParts(graphics, sx, sy - liftY, tilePiece, buildingType, spriteCode, rotation) * 6 / 4;
                            // A positive status picks overlay sprite spriteCode + status; rotation
                            // 1 aligns it to the building's right side, less column 25 scaled by
                            // 1.5, and mirrors it with frame 512.
                            if (tileStatus > 0)
                            {
                                overlaySpriteId = spriteCode + tileStatus;
                                switch (rotation)
                                {
                                    case 0:
                                        Layout.drawFrame(graphics, sx + itemOffsetX, sy - Layout.getSpriteHeight(spriteCode) + tileHeight - liftY, overlaySpriteId, 0);
                                        break;
                                    case 1:
                                        itemOffsetX = Layout.getSpriteWidth(spriteCode) - Layout.getSpriteWidth(overlaySpriteId) - GameData.buildings[buildingType][25] * 6 / 4;
                                        Layout.drawFrame(graphics, sx + itemOffsetX, sy - Layout.getSpriteHeight(spriteCode) + tileHeight - liftY, overlaySpriteId, 512);
                                        break;
                                }
                            }
                            // A class 8 building with new staff types waiting, and at least one
                            // building in group 8, gets a counter bubble below.
                            if (buildingClass == 8 && GameScreen2.newStaffTypes > 0 && UnitRegistry.groupCount[8] > 0)
                            {
                                showNewStaff = 1;
                            }
                        }
                        if (TileMap.selEndCol == col && TileMap.selEndRow == row && !GameScreen2.dragMode && !GameScreen2.placeMode && !GameScreen2.inStaffList)
                        {
                            showArrow = 1;
                        }
                        // In drag or place mode the hovered building's placement icon is queued,
                        // its height reduced by 12 for anchors 3 and 4 and by 24 for anchor 5.
                        if (col == GameScreen2.tileCol && row == GameScreen2.tileRow && (GameScreen2.dragMode || GameScreen2.placeMode) && !GameScreen2.panelOpen && TileMap.isPlaceable(GameScreen2.tileCol, GameScreen2.tileRow))
                        {
                            showIcon = 1;
                            buildingHeight = Layout.getSpriteHeight(spriteCode);
                            if (Layout.getSpriteAnchor(spriteCode) == 3)
                            {
                                buildingHeight -= 12;
                            }
                            if (Layout.getSpriteAnchor(spriteCode) == 4)
                            {
                                buildingHeight -= 12;
                            }
                            if (Layout.getSpriteAnchor(spriteCode) == 5)
                            {
                                buildingHeight -= 24;
                            }
                        }
                        if (showNewStaff != 0)
                        {
                            int px = 0;
                            int py = 0;
                            switch (TileMap.getTileRotation(col, row))
                            {
                                case 0:
                                    px = GameData.buildings[buildingType][0];
                                    py = GameData.buildings[buildingType][1];
                                    break;
                                case 1:
                                    py = GameData.buildings[buildingType][0];
                                    px = GameData.buildings[buildingType][1];
                                    break;
                            }
                            // The bubble sits midway between this cell and the cell one footprint
                            // back: with px = 2, py = 3 at cell (5, 6) it projects (4, 4.5) as (2c
                            // - px) * 12 and (2r - py) * 12, before moving 78 up and 6 left.
                            int hx = originX - offsetX + (col + (col - px)) * (tileWidth / 2) / 2
                                    - (row + (row - py)) * (tileWidth / 2) / 2;
                            int hy = originY - offsetY + (row + (row - py)) * (tileHeight / 2) / 2 + (col + (col - px)) * (tileHeight / 2) / 2;
                            hy -= 78;
                            hx -= 6;
                            // idleTimer % 28 / 2 walks bobTable once per 28 ticks, scaled by 1.5.
                            int bob = hy + bobTable[GameScreen2.idleTimer % (bobTable.length << 1) / 2] * 6 / 4;
                            Layout.drawSprite(graphics, hx + 36 - countDigits(GameScreen2.newStaffTypes) * Layout.getSpriteWidth(62) / 2, bob + 12, 65, 6, 24);
                            Layout.drawNumber(graphics, hx + 36, bob + 12, GameScreen2.newStaffTypes, 17, 62);
                            showNewStaff = 0;
                        }
                    }
                    // Guests queued for this cell are drawn now, after the cell's own pieces; each
                    // drawn slot is freed by setting it to 0.
                    if (pendingCount > 0)
                    {
                        for (int p = 0; p < pendingIndex.length; p++)
                        {
                            if (pendingIndex[p] > 0 && pendingCellX[p] == col && pendingCellY[p] == row)
                            {
                                drawUnit(graphics, pendingIndex[p], pendingScreenX[p], pendingScreenY[p], true);
                                pendingIndex[p] = 0;
                                pendingCount--;
                            }
                        }
                    }
                }
                // More than one unit can stand on a cell, so the loop keeps drawing while the
                // newly cached unit is on the same cell.
                while (col == nextUnitCol && row == nextUnitRow && nextUnitId != -1)
                {
                    short unitRow = 0;
                    if (nextUnitId == 1)
                    {
                        unitRow = 0;
                    }
                    if (nextUnitId >= 100 && nextUnitId < 200)
                    {
                        unitRow = UnitAi.guestStats[nextUnitId - 100][0];
                    }
                    if (nextUnitId >= 200)
                    {
                        unitRow = UnitAi.staffStats[nextUnitId - 200][0];
                    }
                    // Sub-cell offsets use 48 per tile along each axis: offset (24, 0) gives bx =
                    // 12, by = 6, half a step along the column direction.
                    int bx = nextUnitOffsetX * (tileWidth / 2) / tileWidth - nextUnitOffsetY * (tileWidth / 2) / tileWidth;
                    int by = nextUnitOffsetY * (tileHeight / 2) / tileWidth + nextUnitOffsetX * (tileHeight / 2) / tileWidth;
                    drawUnit(graphics, unitRow, sx + tileWidth / 2 + bx, sy + by + tileHeight, false);
                    orderPos = findNextUnit(orderPos + 1);
                    // Each unit drawn after the arrow was flagged on this cell lifts the arrow by
                    // 30 more pixels.
                    if (showArrow != 0)
                    {
                        arrowHeight += 30;
                    }
                }
                if (showArrow != 0 || showIcon != 0)
                {
                    // With this cell as the selection's end, these formulas project the centre of
                    // the selection rectangle: one cell selected gives the cell's own projection.
                    int ax = originX - offsetX + ((col << 1) - (TileMap.selEndCol - TileMap.selCol)) * (tileWidth / 4)
                            - ((row << 1) - (TileMap.selEndRow - TileMap.selRow)) * (tileWidth / 4);
                    int ay = originY - offsetY + ((row << 1) - (TileMap.selEndRow - TileMap.selRow)) * (tileHeight / 4)
                            + ((col << 1) - (TileMap.selEndCol - TileMap.selCol)) * (tileHeight / 4);
                    int bx2 = ax + tileWidth / 2;
                    if (showArrow != 0)
                    {
                        bx2 -= Layout.frameWidth(325, 0) / 2;
                        Layout.drawFrame(graphics, bx2, ay - arrowHeight + GameScreen2.frameTick % 10 * 6 / 2, 325, 0);
                        showArrow = 0;
                    }
                    if (showIcon != 0)
                    {
                        // Only the position is stored; the icon is drawn after the whole pass so
                        // nothing covers it.
                        iconX = bx2;
                        iconY = ay - buildingHeight;
                        showIcon = 0;
                    }
                }
            }
        }
        if (iconX != -9999 && iconY != -9999)
        {
            Layout.fillMarkerBox(graphics, iconX - Layout.getSpriteWidth(2) / 2 + 12, iconY - Layout.getSpriteHeight(2) / 2, Layout.getSpriteWidth(2) - 24, Layout.getSpriteHeight(2) - 24);
            Layout.drawSprite(graphics, iconX, iconY - Layout.getSpriteHeight(2) / 2 - 12, 2, 1, 17);
            // The touch region extends 12 pixels past the icon's left edge and 24 pixels above it.
            TouchRegions.setRegion(TouchRegions.skipRegion, iconX - Layout.getSpriteWidth(2) / 2 - 12, iconY - Layout.getSpriteHeight(2) / 2 - 24, Layout.getSpriteWidth(2) + 24, Layout.getSpriteHeight(2) + 24);
        }
        if (!GameScreen2.inStaffList && !GameScreen2.inLookEditor && !GameScreen2.inRouletteGame && !GameScreen2.inCardGame && !GameScreen2.inResearchList && !GameScreen2.scrollLocked && !GameScreen2.freeScroll && !GameScreen2.cursorFollows)
        {
            int cursorSprite = 214;
            // Sprite 215 replaces the normal cursor when the current placement is not allowed.
            if ((GameScreen2.dragMode || GameScreen2.placeMode) && !GameScreen2.tileOkFlag)
            {
                cursorSprite = 215;
            }
            Layout.drawSprite(graphics, GameScreen2.cursorX + 6, GameScreen2.cursorY - 6, cursorSprite, 0, 24);
        }
        // Queue entries whose cell was never visited, such as cells culled off screen, are dropped
        // so the next frame starts empty.
        if (pendingCount > 0)
        {
            for (int p = 0; p < pendingIndex.length; p++)
            {
                pendingIndex[p] = 0;
            }
            pendingCount = 0;
        }
    }

    /**
     * Draws the top status bar: a centred panel (sprite 310) tiled out to both screen edges, money
     * and popularity numbers, a turn meter revealed from the bottom, the turn count, and two
     * slide-in panels whose positions come from hudOffsetB and hudOffsetC. Signed values are drawn
     * as a sign sprite (frame 6 for gains, 5 for losses) left of the magnitude, offset by
     * countDigits.
     */
    public static void drawTopBar(Graphics graphics)
    {
        int baseX = (Layout.width - Layout.getSpriteWidth(310)) / 2;
        Layout.drawSprite(graphics, baseX, 0, 310, 0, 20);
        // Tiles sprite 311 leftward from the centre panel until a tile would lie wholly off
        // screen.
        for (int x = baseX - Layout.getSpriteWidth(311); x > -Layout.getSpriteWidth(311); x -= Layout.getSpriteWidth(311))
        {
            Layout.drawSprite(graphics, x, 0, 311, 0, 20);
        }
        for (int x = baseX + Layout.getSpriteWidth(310); x < Layout.width; x += Layout.getSpriteWidth(311))
        {
            Layout.drawSprite(graphics, x, 0, 311, 0, 20);
        }
        // The clamp writes back to GameScreen2.money, so amounts above 99999 are lost rather than
        // only hidden.
        if (GameScreen2.money > 99999)
        {
            GameScreen2.money = 99999;
        }
        if (GameScreen2.money >= 0)
        {
            Layout.drawNumber(graphics, baseX + 78, 6, GameScreen2.money, 17, 62);
        }
        else
        {
            Layout.drawSprite(graphics, baseX + 78 + Layout.getSpriteWidth(65) / 2 - countDigits(GameScreen2.money) * Layout.getSpriteWidth(62) / 2, 3, 65, 5, 24);
            Layout.drawNumber(graphics, baseX + 78 + Layout.getSpriteWidth(65) / 2, 6, -GameScreen2.money, 17, 62);
        }
        if (GameScreen2.popularityTotal >= 0)
        {
            Layout.drawNumber(graphics, baseX + 249, 6, GameScreen2.popularityTotal, 17, 62);
        }
        // The clip shows a share of sprite 312 equal to turnTicks / turnLimit, growing from the
        // bottom: height 40 at a quarter shows only the bottom 10 pixels.
        graphics.clipRect(0, Layout.getSpriteHeight(312) - Layout.getSpriteHeight(312) * GameScreen2.turnTicks / GameScreen2.turnLimit + 15, Layout.width, Layout.getSpriteHeight(312));
        Layout.drawSprite(graphics, baseX + 141, 15, 312);
        Layout.resetClip(graphics);
        // The turn meter doubles as the menu button.
        TouchRegions.setRegion(TouchRegions.menuRegion, baseX + 141, 15, Layout.getSpriteWidth(312), Layout.getSpriteHeight(312));
        Layout.drawNumber(graphics, baseX + 162, 21, GameScreen2.turnCount, 17, 315);
        if (GameScreen2.hudOffsetB > 0)
        {
            Layout.drawSprite(graphics, GameScreen2.hudOffsetB, 36, 313, 0, 24);
        }
        if (GameScreen2.pendingDelta > 0)
        {
            Layout.drawNumber(graphics, GameScreen2.hudOffsetB - (36 + Layout.getSpriteWidth(65)), 42, GameScreen2.pendingDelta, 17, 62);
            Layout.drawSprite(graphics, GameScreen2.hudOffsetB - (36 + Layout.getSpriteWidth(65)) - countDigits(GameScreen2.pendingDelta) * Layout.getSpriteWidth(62) / 2, 39, 65, 6, 24);
        }
        if (GameScreen2.pendingDelta < 0)
        {
            Layout.drawNumber(graphics, GameScreen2.hudOffsetB - (36 + Layout.getSpriteWidth(65)), 42, -GameScreen2.pendingDelta, 17, 62);
            Layout.drawSprite(graphics, GameScreen2.hudOffsetB - (36 + Layout.getSpriteWidth(65)) - countDigits(GameScreen2.pendingDelta) * Layout.getSpriteWidth(62) / 2, 39, 65, 5, 24);
        }
        if (GameScreen2.hudOffsetC > 0)
        {
            Layout.drawSprite(graphics, Layout.width - GameScreen2.hudOffsetC, 36, 314, 0, 20);
            // The bar fills up to 96 pixels from popularity part 3 over its cap, growing leftward
            // from 108 pixels into the panel: 50 of 100 gives 48.
            int barWidth = GameScreen2.popularityParts[3] * 192 / 2 / GameScreen2.popularityPartCaps[3];
            graphics.setColor(15249502);
            graphics.fillRect(Layout.width - GameScreen2.hudOffsetC + 108 - barWidth, 72, barWidth, 6);
        }
        // Zero is still shown once pendingVert reaches 20.
        if (GameScreen2.pendingJackpots > 0 || GameScreen2.pendingJackpots == 0 && GameScreen2.pendingVert >= 20)
        {
            Layout.drawNumber(graphics, Layout.width - GameScreen2.hudOffsetC + 69, 42, GameScreen2.pendingJackpots, 17, 62);
            Layout.drawSprite(graphics, Layout.width - GameScreen2.hudOffsetC + 69 - countDigits(GameScreen2.pendingJackpots) * Layout.getSpriteWidth(62) / 2, 39, 65, 6, 24);
        }
        if (GameScreen2.pendingJackpots < 0)
        {
            Layout.drawNumber(graphics, Layout.width - GameScreen2.hudOffsetC + 69, 42, Math.abs(GameScreen2.pendingJackpots), 17, 62);
            Layout.drawSprite(graphics, Layout.width - GameScreen2.hudOffsetC + 69 - countDigits(GameScreen2.pendingJackpots) * Layout.getSpriteWidth(62) / 2, 39, 65, 5, 24);
        }
    }

    /**
     * Draws a row of 72-pixel panels, one for each look part with more than one choice, centred on
     * the screen above the bottom bar, and registers each as a touch region. The selected part
     * gets a highlighted panel with arrows and scroll regions above and below it. Glyphs reuse
     * drawUnit's front-facing sprite ids, choosing the set from lookParts[0].
     */
    public static void drawUnitBar(Graphics graphics)
    {
        int baseY = Layout.height - 12 - Layout.getSpriteHeight(2) - 72 - Layout.getSpriteHeight(327);
        int x = Layout.width / 2;
        int glyphSprite = 0;
        int glyphFrame = 0;
        // Panels are 75 pixels apart, so three parts span 222 pixels and start 111 left of the
        // screen centre.
        for (int i = 0; i < 4; i++)
        {
            if (GameScreen2.lookChoices[0][i] > 1)
            {
                x -= 37;
            }
        }
        for (int i = 0; i < 4; i++)
        {
            if (GameScreen2.lookChoices[0][i] > 1)
            {
                if (GameScreen2.lookPart == i)
                {
                    Layout.drawPanel(graphics, x, baseY, 72, 72, 304, -1, -1, true);
                    Layout.drawSprite(graphics, x + 36, baseY - 6, 2, 5, 33);
                    Layout.drawSprite(graphics, x + 36, baseY + 6 + 72, 2, 6, 17);
                    // The region above the panel is registered as scrollRightRegion and the one
                    // below as scrollLeftRegion.
                    TouchRegions.setRegion(TouchRegions.scrollRightRegion, x + 36 - Layout.getSpriteWidth(2), baseY - 3 - (Layout.getSpriteHeight(2) << 1), Layout.getSpriteWidth(2) << 1, Layout.getSpriteHeight(2) << 1);
                    TouchRegions.setRegion(TouchRegions.scrollLeftRegion, x + 36 - Layout.getSpriteWidth(2), baseY + 3 + 72, Layout.getSpriteWidth(2) << 1, Layout.getSpriteHeight(2) << 1);
                }
                else
                {
                    Layout.drawPanel(graphics, x, baseY, 72, 72, 305, -1, -1, true);
                }
                TouchRegions.setRegion(TouchRegions.listRegionStart + i, x, baseY, 72, 72);
                // lookParts[0] picks the sprite set, as kind does in drawUnit: 0 for 216, 220 and
                // 224, other values for 217, 221 and 231.
                int cursorSlot = GameScreen2.lookParts[0];
                if (i == 0)
                {
                    glyphSprite = 80;
                    glyphFrame = cursorSlot;
                }
                if (i > 0)
                {
                    if (cursorSlot == 0)
                    {
                        switch (i)
                        {
                            case 1:
                                glyphSprite = 216;
                                // lookParts[1] of 0 gives frame -1, which the check below skips so
                                // the panel shows no body.
                                glyphFrame = GameScreen2.lookParts[1] - 1;
                                break;
                            case 3:
                                glyphSprite = 224 + GameScreen2.lookParts[3];
                                glyphFrame = 0;
                                break;
                        }
                    }
                    else
                    {
                        switch (i)
                        {
                            case 1:
                                glyphSprite = 217;
                                glyphFrame = GameScreen2.lookParts[1] - 1;
                                break;
                            case 3:
                                glyphSprite = 231 + GameScreen2.lookParts[3];
                                glyphFrame = 0;
                                break;
                        }
                    }
                }
                // The body part's panel also draws the matching leg sprite beneath the body glyph.
                if (i == 1)
                {
                    switch (cursorSlot)
                    {
                        case 0:
                            Layout.drawSprite(graphics, x + 36, baseY + 36 - Layout.getSpriteHeight(glyphSprite) / 2 + Layout.getSpriteHeight(220) / 2 + 6, 220, 0, 3);
                            break;
                        case 1:
                            Layout.drawSprite(graphics, x + 36, baseY + 36 - Layout.getSpriteHeight(glyphSprite) / 2 + Layout.getSpriteHeight(221) / 2 + 6, 221, 0, 3);
                            break;
                    }
                }
                if (glyphFrame >= 0)
                {
                    Layout.drawSprite(graphics, x + 36, baseY + 36, glyphSprite, glyphFrame, 3);
                }
                x += 75;
            }
        }
    }

    /**
     * Draws the message panel as a sliding animation driven by GameScreen2.meterValue. As the
     * value rises the panel shrinks from its top-left corner, and two decoration sprites disappear
     * or sink off the bottom. The panel's content is painted only when the value is 0.
     */
    public static void drawDialog(Graphics graphics)
    {
        int baseY = Layout.height - GameScreen2.panelContent.height - 96;
        int meterX = GameScreen2.messagePanelX;
        int meterW = GameScreen2.messagePanelWidth;
        int meterHeight = GameScreen2.panelContent.height;
        int meterValue = GameScreen2.meterValue;
        int fillH = meterHeight;
        int fillW = meterW;
        int fillX = meterX;
        Graphics graphics1 = graphics;
        // The panel is inset by up to 75 percent of its size: width 200 at meterValue 40 moves the
        // left edge 150 * 40 / 100 = 60 pixels.
        int barX = meterValue * (fillW * 75 / 100) / 100;
        int barY = meterValue * (fillH * 75 / 100) / 100;
        if (meterValue < 95)
        {
            Layout.drawPanel(graphics1, fillX - 12 + barX, baseY - 12 + barY, fillW + 24 - barX, fillH + 24 - barY, 316, -1, 16777215, true);
            if (meterValue < 60)
            {
                Layout.drawSprite(graphics1, fillX + fillW - 54 - Layout.getSpriteWidth(2), baseY + fillH - 12, 317);
            }
        }
        // Above 25, sprite 318 sinks 1.5 pixels per step below the screen's bottom edge: value 45
        // gives 30.
        if (meterValue < 98)
        {
            int lift = 0;
            if (meterValue > 25)
            {
                lift = (meterValue - 25) * 6 / 4;
            }
            Layout.drawSprite(graphics1, fillX + fillW - 48 - Layout.getSpriteWidth(2), Layout.height + lift, 318, 0, 36);
        }
        if (GameScreen2.panelContent != null && GameScreen2.meterValue == 0)
        {
            GameScreen2.panelContent.paint(graphics, GameScreen2.messagePanelX, baseY, 20);
        }
    }

    /**
     * Draws frame value of sprite 2 in the bottom-left corner; a negative value draws nothing.
     */
    public static void drawLeftMarker(Graphics graphics, int value)
    {
        if (value >= 0)
        {
            Layout.drawSprite(graphics, 1, Layout.height - 1, 2, value, 36);
        }
    }

    /**
     * Draws frame value of sprite 2 in the bottom-right corner; a negative value draws nothing.
     */
    public static void drawRightMarker(Graphics graphics, int value)
    {
        if (value >= 0)
        {
            Layout.drawSprite(graphics, Layout.width - 1, Layout.height - 1, 2, value, 40);
        }
    }

    /**
     * Counts the decimal digits of the absolute value, so 0 gives 1 and -305 gives 3; callers use
     * it to offset sign sprites by the printed width of a number.
     */
    public static int countDigits(int value)
    {
        int digits = 1;
        int abs = Math.abs(value);
        while (abs >= 10)
        {
            abs /= 10;
            digits++;
        }
        return digits;
    }

    /**
     * Draws a text line on two coloured bands along the bottom of the screen, looked up through
     * TouchRegions.touchTextId and TextWrapper. Positions follow statusDuration - statusTicks:
     * each step of that difference lowers the bands and text by 3 pixels. The outer band starts
     * one step behind the inner one and the text one step after it, so at a difference of 6 the
     * outer band's top meets the line height above the screen bottom.
     */
    public static void drawStatusText(Graphics graphics, int value)
    {
        String text = TextWrapper.getText(TouchRegions.touchTextId(value));
        graphics.setColor(Layout.getColor(23));
        graphics.fillRect(0, Layout.height - Layout.statusLineHeight(2) - (6 - (SaveManager.statusDuration - SaveManager.statusTicks)) * 6 / 2, Layout.width, Layout.statusLineHeight(2) + 12);
        graphics.setColor(Layout.getColor(22));
        graphics.fillRect(0, Layout.height - Layout.statusLineHeight(2) - (5 - (SaveManager.statusDuration - SaveManager.statusTicks)) * 6 / 2, Layout.width, Layout.statusLineHeight(2) + 6);
        Layout.drawText(graphics, Layout.width / 2, Layout.height - (4 - (SaveManager.statusDuration - SaveManager.statusTicks)) * 6 / 2, text, 2, 33, 0, 16777215, 0);
    }
}
