/*
 * Builds, measures, paints and drives the game's menu screens, and animates the backdrop behind
 * them. Each menu item is an int array: index 0 holds the item kind, index 1 the height that
 * createItemLabel or measureItem write, and later indexes hold kind-specific data. buildMenu trims
 * and replaces items according to save-state bits, createItemLabel sizes each kind, and drawItem
 * paints it using the same rules, so drawn and measured heights agree. Static fields hold the
 * backdrop animation state; updateBackground advances it and paintBackground, paintItems and
 * paintFrame read it, so particles and fallingSprites must be allocated before either runs.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Every member is static, so all screens share one backdrop animation, one curtain position and
 * one set of menu-building flags.
 */
public final class ScreenPainter {
    /**
     * Picks the default-kind top padding in setLayoutSizes: sprite 0 height plus 18 when true, 54
     * when false; buildMenu case 0 sets it true.
     */
    private static boolean useWide = true;
    /**
     * Grows by one per updateBackground call; paintBackground takes it modulo the tile height to
     * scroll the tiled pattern.
     */
    private static int scrollY;
    /**
     * Grows by one per updateBackground call; it offsets the tiles horizontally, drives the frames
     * of sprites 12 to 15 and times the blinking cells of kind 108 items (visible while scrollX %
     * 12 < 6).
     */
    private static int scrollX;
    /**
     * Passed to GameScreen2.drawCurtains and moved 50 per update toward curtainTarget; starting at
     * 1000, it reaches a target of 200 after 16 updates and lands exactly because every value
     * involved is a multiple of 50.
     */
    private static int curtainPos = 1000;
    /**
     * Set each update to 100 for screen kinds 3 and 5, otherwise to 200.
     */
    private static int curtainTarget = 200;
    /**
     * Size of the orbit in paintBackground; updateBackground clamps it to 10000..17500.
     */
    private static int radius = 10000;
    /**
     * Angle of the orbiting sprite, advanced by 8 per update and wrapped so it stays within
     * 0..511.
     */
    private static int phase = 0;
    /**
     * Acts like a thrown object's speed: each update radius gains velocity / 2, then velocity
     * loses 16. From radius 10000 and velocity 50, radius goes 10025, 10042, 10051, 10052, then
     * falls, and once it drops below 10000 it is clamped back and velocity restarts at
     * RandomUtil.nextInt(1000).
     */
    private static int velocity = 50;
    /**
     * One row per particle: [0] is the remaining life (0 means the slot is free), and [1] and [2]
     * are pixel offsets from the origin given to paintParticles.
     */
    public static int[][] particles;
    /**
     * One row per falling sprite: [0] is the sprite type 1 to 3 (0 means free), [1] and [2] are x
     * and y in hundredths of a pixel, [4] and [5] are x and y velocity in the same units, and [6]
     * is the animation countdown.
     */
    public static int[][] fallingSprites;
    /**
     * Makes the first case-0 build return before EntryCache.selectMusic(1); every later case-0
     * build selects it.
     */
    private static boolean skipFirst = true;
    /**
     * HG.frameTicks at the last non-repeat key press on a slider; adjustSlider ignores repeats
     * until 300 ticks have passed since then.
     */
    private static int lastCheckTick = 0;

    /**
     * Adjusts the items of a freshly built menu selected by menuId and sets the GameScreen2 mode
     * flags that menu implies; ids without a case are left as built.
     */
    public static void buildMenu(GameScreen gameScreen, int menuId) {
        // Runs before any per-menu change, whatever the menuId.
        ModuleBridge.handleEvent(gameScreen);
        int id = menuId;

        switch (id) {
            case 0:
                // Besides clearing history, this resets useWide, so the default layout uses the
                // sprite-based top padding again.
                gameScreen.clearHistory();
                useWide = true;
                GameScreen2.inTurn = false;
                // Only the very first case-0 build skips the music call; skipFirst never becomes
                // true again here.
                if (skipFirst) {
                    skipFirst = false;
                    return;
                }
                EntryCache.selectMusic(1);
                return;
            case 1:
                GameScreen2.tutorialMode = true;
                GameScreen2.sandboxMode = false;
                GameScreen2.showExtra = false;
                GameScreen2.loadFromSave = true;
                
                // With no unlocked levels, the entry at position 1 is dropped.
                if (SaveManager.unlockedLevels == 0) {
                    gameScreen.removeItem(1);
                }
                
                // Bits with values 2 and 4 of savedSlotMask are both tested; when neither is set,
                // item 0 is swapped for a kind 201 item built from fixed ids in the same position.
                if ((SaveManager.savedSlotMask & 2) == 0 && (SaveManager.savedSlotMask & 4) == 0) {
                    gameScreen.removeItem(0);
                    gameScreen.addItem(new int[]{201, 0, 0, 131144, 16388, 0}, 0);
                }
                
                // Requiring unlockedLevels > 0 means this replacement only runs when the check
                // above left item 1 in place, so it never touches a second entry.
                if ((SaveManager.savedSlotMask & 1) == 0 && SaveManager.unlockedLevels > 0) {
                    gameScreen.removeItem(1);
                    gameScreen.addItem(new int[]{201, 0, 0, 65660, 16390, 0}, 1);
                    return;
                }
                break;
            case 2:
                // These two checks run one after the other on item 0, so with savedSlotMask 0 the
                // second replacement wins and item 0 ends with last field 1; with only bit value 4
                // set it ends with last field 2.
                if ((SaveManager.savedSlotMask & 2) == 0) {
                    gameScreen.removeItem(0);
                    gameScreen.addItem(new int[]{201, 0, 0, 131147, 8, 2}, 0);
                }
                
                if ((SaveManager.savedSlotMask & 4) == 0) {
                    gameScreen.removeItem(0);
                    gameScreen.addItem(new int[]{201, 0, 0, 131147, 8, 1}, 0);
                    return;
                }
                break;
            case 4:
                // Same mode flags as menu 1 except showExtra, and no item edits.
                GameScreen2.tutorialMode = true;
                GameScreen2.sandboxMode = false;
                GameScreen2.showExtra = true;
                GameScreen2.loadFromSave = true;
                return;
            case 5:
            case 6:
                // Menus 5 and 6 both switch to sandbox mode and set flagBits to a fixed mask.
                GameScreen2.tutorialMode = false;
                GameScreen2.sandboxMode = true;
                GameScreen2.showExtra = false;
                GameScreen2.loadFromSave = true;
                GameScreen2.flagBits = 268435455;
                
                // Menu 6 enables item levelIdx exactly when bit levelIdx of unlockedLevels is set;
                // the loop is inclusive, so it covers slotCount + 1 items. Example: unlockedLevels
                // 5 (binary 101) with slotCount 2 enables items 0 and 2 and disables item 1.
                if (id == 6) {
                    int checkMask = 1;
                    for (int levelIdx = 0; levelIdx <= GameScreen2.slotCount; levelIdx++) {
                        if ((SaveManager.unlockedLevels & checkMask) != 0) {
                            gameScreen.setItemEnabled(levelIdx, true);
                        } else {
                            gameScreen.setItemEnabled(levelIdx, false);
                        }
                        checkMask <<= 1;
                    }
                }
                
                // Menu 5 with slotCount 0 swaps item 1 for a different kind 201 item.
                if (id == 5 && GameScreen2.slotCount == 0) {
                    gameScreen.removeItem(1);
                    gameScreen.addItem(new int[]{201, 0, 0, 65686, 2, 0}, 1);
                    return;
                }
                break;
            case 7:
                // Tutorial mode on level 0 without extras removes three entries (position 1 twice,
                // then position 2) and inserts one new item at position 2.
                if (GameScreen2.tutorialMode && !GameScreen2.showExtra && GameScreen2.levelIndex == 0) {
                    gameScreen.removeItem(1);
                    gameScreen.removeItem(1);
                    gameScreen.removeItem(2);
                    gameScreen.addItem(new int[]{201, 0, 0, 65654, 20508, 1}, 2);
                } else {
                    // The three tutorial tests cover each state of the value-2 and value-4 save
                    // bits: both clear removes item 1, only value 2 set replaces it with last
                    // field 1, only value 4 set replaces it with last field 2, and both set leaves
                    // it alone.
                    if (GameScreen2.tutorialMode && (SaveManager.savedSlotMask & 2) == 0 && (SaveManager.savedSlotMask & 4) == 0) {
                        gameScreen.removeItem(1);
                    }
                    
                    if (GameScreen2.tutorialMode && (SaveManager.savedSlotMask & 2) > 0 && (SaveManager.savedSlotMask & 4) == 0) {
                        gameScreen.removeItem(1);
                        gameScreen.addItem(new int[]{201, 0, 0, 65667, 8, 1}, 1);
                    }
                    
                    if (GameScreen2.tutorialMode && (SaveManager.savedSlotMask & 2) == 0 && (SaveManager.savedSlotMask & 4) > 0) {
                        gameScreen.removeItem(1);
                        gameScreen.addItem(new int[]{201, 0, 0, 65667, 8, 2}, 1);
                    }
                }
                
                // In sandbox mode, bit value 1 decides between dropping item 1 and replacing it.
                if (GameScreen2.sandboxMode && (SaveManager.savedSlotMask & 1) == 0) {
                    gameScreen.removeItem(1);
                }
                
                if (GameScreen2.sandboxMode && (SaveManager.savedSlotMask & 1) > 0) {
                    gameScreen.removeItem(1);
                    gameScreen.addItem(new int[]{201, 0, 0, 65667, 8, 0}, 1);
                    return;
                }
                break;
            case 8:
                return;
            case 11:
                // Set on GameScreen, then the switch breaks, so nothing else changes for menu 11.
                gameScreen.anyKeyCommand = 16394;
                break;
            case 12:
                HG.backupSave();
                return;
            case 13:
                // Builds the records menu entirely from data; hasRecords becomes true if any of
                // levelSlots[0..slotCount] is positive.
                boolean hasRecords = false;
                
                for (int checkIdx = 0; checkIdx <= GameScreen2.slotCount; checkIdx++) {
                    if (GameScreen2.levelSlots[checkIdx] > 0) {
                        hasRecords = true;
                    }
                }
                
                // Kind 109 items are spacers whose height createItemLabel sets to 1.5 times
                // itemData[3], so 10 gives 15 pixels and 20 gives 30.
                gameScreen.addItem(new int[]{109, 0, 0, 10});
                gameScreen.addItem(new int[]{101, 0, 0, TextWrapper.registerText(TextWrapper.getText(131144)), 17});
                gameScreen.addItem(new int[]{109, 0, 0, 10});
                
                // A fewestDays of zero or less shows a placeholder text; otherwise the label is
                // followed by ": " and the number.
                if (GameScreen2.fewestDays <= 0) {
                    gameScreen.addItem(new int[]{102, 0, 0, TextWrapper.registerText(TextWrapper.getText(131149)), 17});
                } else {
                    gameScreen.addItem(new int[]{102, 0, 0, TextWrapper.registerText(TextWrapper.getText(131148) + ": " + GameScreen2.fewestDays), 17});
                }
                
                gameScreen.addItem(new int[]{109, 0, 0, 20});
                gameScreen.addItem(new int[]{101, 0, 0, TextWrapper.registerText(TextWrapper.getText(65660)), 17});
                
                if (!hasRecords) {
                    gameScreen.addItem(new int[]{109, 0, 0, 10});
                    gameScreen.addItem(new int[]{102, 0, 0, TextWrapper.registerText(TextWrapper.getText(65664)), 17});
                } else {
                    // Each positive slot adds a spacer, a name line whose text id is printIdx +
                    // 65537 (slot 0 uses 65537), and a value line.
                    for (int printIdx = 0; printIdx <= GameScreen2.slotCount; printIdx++) {
                        if (GameScreen2.levelSlots[printIdx] > 0) {
                            gameScreen.addItem(new int[]{109, 0, 0, 10});
                            gameScreen.addItem(new int[]{102, 0, 0, TextWrapper.registerText(TextWrapper.getText(printIdx + 65537)), 17});
                            gameScreen.addItem(new int[]{102, 0, 0, TextWrapper.registerText(TextWrapper.getText(65665) + ": " + GameScreen2.levelSlots[printIdx]), 17});
                        }
                    }
                }
                
                // A left soft key is only offered when at least one result was listed.
                if (GameScreen2.fewestDays > 0 || hasRecords) {
                    gameScreen.leftKey = 20494;
                    gameScreen.leftKeyIcon = 3;
                    return;
                }
                break;
            case 15:
                return;
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
                // Menus 21 to 25 only set the right soft key command and icon.
                gameScreen.rightKey = 4101;
                gameScreen.rightKeyIcon = 2;
                return;
            case 26:
                // Inserts at position 0 a line made of "(c) " and the four characters at indexes 6
                // to 9 of a fixed string, then at position 3 the MIDlet-Version property read from
                // the application descriptor.
                gameScreen.addItem(new int[]{102, 0, 0, TextWrapper.registerText("(c) " + "07-09-2010 13:09:39".substring(6, 10)), 20}, 0);
                gameScreen.addItem(new int[]{102, 0, 0, TextWrapper.registerText(HG.instance.getAppProperty("MIDlet-Version")), 20}, 3);
                return;
            default:
                break;
        }
    }

    /**
     * Advances the backdrop animation one step. Kind 6 screens return at once, which matches
     * paintScreen, which does not draw the animated backdrop for kind 6.
     */
    public static void updateBackground(GameScreen gameScreen) {
        if (gameScreen == null || gameScreen.kind == 6) return;

        // occasionally spawn a particle in the first free slot
        if (RandomUtil.nextInt(5) == 0) {
            int slot;
            // Takes the lowest-index row whose life counter is 0 or below.
            for (slot = 0; particles[slot][0] > 0; slot++) {
            }

            int offsetY;
            int offsetX;
            // The y offset is h/8 + nextInt(6h/8) for sprite 0 height h. If that lands in the
            // upper half, x is w/4 + nextInt(w/2); otherwise x is w/10 + nextInt(8w/10), a wider
            // band. Example: h 80 and w 100 give y = 10 + nextInt(60), then x = 25 + nextInt(50)
            // when y < 40, else 10 + nextInt(80).
            if ((offsetY = Layout.getSpriteHeight(0) / 8 + RandomUtil.nextInt(Layout.getSpriteHeight(0) * 6 / 8)) < Layout.getSpriteHeight(0) / 2) {
                offsetX = Layout.getSpriteWidth(0) / 4 + RandomUtil.nextInt(Layout.getSpriteWidth(0) / 2);
            } else {
                offsetX = Layout.getSpriteWidth(0) / 10 + RandomUtil.nextInt((Layout.getSpriteWidth(0) << 3) / 10);
            }

            // Life starts at 12 and is decremented in the loop below during this same call, so a
            // new particle is first drawn with life 11, using frame particleFrames[5].
            particles[slot][0] = 12;
            particles[slot][1] = offsetX;
            particles[slot][2] = offsetY;
        }

        for (int slot = 0; slot < particles.length; slot++) {
            if (particles[slot][0] > 0) {
                particles[slot][0]--;
            }
        }

        // Kind 5 screens spawn no new fallers, but fallers already present keep moving below.
        if (gameScreen.kind != 5 && RandomUtil.nextInt(4) == 0) {
            int slot;
            // The scan stops at the last row, so when every row is busy the last one is
            // overwritten.
            for (slot = 0; fallingSprites[slot][0] > 0 && slot < fallingSprites.length - 1; slot++) {
            }

            // Math.min caps the spawn type at 3; the larger type is otherwise only given out in
            // the frame-change step below.
            fallingSprites[slot][0] = Math.min(RandomUtil.nextInt(2) + 1, 3);
            // Starts at the horizontal centre, 30 pixels above the top (-3000 hundredths), with a
            // random sideways speed of nextInt(500) - 250 hundredths per update and no vertical
            // speed.
            fallingSprites[slot][1] = Layout.width / 2 * 100;
            fallingSprites[slot][2] = -3000;
            fallingSprites[slot][4] = RandomUtil.nextInt(500) - 250;
            fallingSprites[slot][5] = 0;
            // The countdown runs from 2 × frames - 1 down to 0 and paintBackground uses countdown
            // / 2, so each frame shows for two updates. With 4 frames it counts 7 to 0, giving
            // frames 3,3,2,2,1,1,0,0.
            fallingSprites[slot][6] = (MapRenderer.fallingFrames.length << 1) - 1;
        }

        for (int slot = 0; slot < fallingSprites.length; slot++) {
            // A faller is freed once its y passes the bottom edge, height × 100 in hundredths.
            if (fallingSprites[slot][2] > Layout.height * 100) {
                fallingSprites[slot][0] = 0;
            } else if (fallingSprites[slot][0] > 0) {
                fallingSprites[slot][1] += fallingSprites[slot][4];
                fallingSprites[slot][2] += fallingSprites[slot][5];

                // On kind 5 screens fallers are also pushed 500 hundredths per update in the
                // direction of their drift, until x passes two screen widths to the right or one
                // screen width to the left.
                if (gameScreen.kind == 5) {
                    if (fallingSprites[slot][4] > 0) {
                        if (fallingSprites[slot][1] < Layout.width * 200) {
                            fallingSprites[slot][1] += 500;
                        }
                    } else if (fallingSprites[slot][1] > -Layout.width * 100) {
                        fallingSprites[slot][1] -= 500;
                    }
                }

                // Type 3 fallers that are moving down rise back by a quarter of their fall speed,
                // and that speed shrinks to 90 percent; a speed of 200 moves them up 50 and
                // becomes 180, so they sink slowly.
                if (fallingSprites[slot][0] == 3 && fallingSprites[slot][5] > 0) {
                    fallingSprites[slot][2] -= fallingSprites[slot][5] / 4;
                    fallingSprites[slot][5] = 90 * fallingSprites[slot][5] / 100;
                }

                // Gravity adds 15 per update on kind 5 screens and 20 elsewhere.
                if (gameScreen.kind == 5) {
                    fallingSprites[slot][5] += 15;
                } else {
                    fallingSprites[slot][5] += 20;
                }

                fallingSprites[slot][6]--;
                // When the countdown wraps, the faller may be re-typed; type 3 is only chosen
                // while it is moving down.
                if (fallingSprites[slot][6] < 0) {
                    fallingSprites[slot][6] = (MapRenderer.fallingFrames.length << 1) - 1;
                    if (RandomUtil.nextInt(2) == 0) {
                        fallingSprites[slot][0] = Math.min(RandomUtil.nextInt(2) + 1, 3);
                        if (RandomUtil.nextInt(2) == 0 && fallingSprites[slot][5] > 0) {
                            fallingSprites[slot][0] = 3;
                        }
                    }
                }
            }
        }

        if (gameScreen.kind == 5 || gameScreen.kind == 3) {
            curtainTarget = 100;
        } else {
            curtainTarget = 200;
        }

        // Moves curtainPos by a fixed 50 toward the target; at most one of these two steps applies
        // per call.
        if (curtainTarget < curtainPos) {
            curtainPos -= 50;
        }

        if (curtainTarget > curtainPos) {
            curtainPos += 50;
        }

        scrollX++;
        scrollY++;
        phase += 8;
        radius += velocity / 2;
        velocity -= 16;

        // Clamps only radius; velocity stays as it is, so radius rests at the ceiling until
        // velocity turns negative.
        if (radius > 17500) {
            radius = 17500;
        }

        // Hitting the floor relaunches the orbit with a new random velocity.
        if (radius < 10000) {
            radius = 10000;
            velocity = RandomUtil.nextInt(1000);
        }

        if (phase >= 512) {
            phase -= 512;
        }
    }

    /**
     * Sets the screen's padding, margins and header visibility from its kind before layout.
     */
    public static void setLayoutSizes(GameScreen gameScreen) {
        switch (gameScreen.kind) {
            case 3:
                gameScreen.minHeight = 30;
                gameScreen.sideMargin = 30;
                // Kind 3 screens pad a quarter of the screen height above and below and hide the
                // header.
                gameScreen.topPad = gameScreen.bottomPad = Layout.height / 4;
                gameScreen.showHeader = false;
                return;
            case 5:
            case 6:
                gameScreen.sideMargin = 36;
                gameScreen.minHeight = 36;
                gameScreen.bottomPad = 72;
                // Kinds 5 and 6 leave room for one line of font 1 plus 24 pixels above.
                gameScreen.topPad = 24 + Layout.fontHeight(1);
                return;
            default:
                gameScreen.sideMargin = 48;
                gameScreen.minHeight = 36;
                if (useWide) {
                    gameScreen.topPad = Layout.getSpriteHeight(0) + 18;
                } else {
                    gameScreen.topPad = 54;
                }

                gameScreen.bottomPad = 72;
                return;
        }
    }

    /**
     * Only commands 15 and 16 lead to calls; other ids are ignored.
     */
    public static void handleCommand(int commandId) {
        switch (commandId) {
            case 15:
                HG.toggleFlag();
                return;
            case 16:
                HG.enterIdle();
                break;
            default:
                break;
        }
    }

    /**
     * Applies title and soft-key items to the screen. It returns false for event types 1 to 3 and
     * true for any other type.
     */
    public static boolean handleItemEvent(GameScreen gameScreen, int eventType, int[] itemData) {
        switch (eventType) {
            case 1:
                // Normalizes the text id in place before it is used as the title.
                fixItemText(itemData);
                gameScreen.setTitle(TextWrapper.getText(itemData[3]));
                return false;
            case 2:
                // For soft-key items, [3] is the icon, [4] the command and [5] its argument; event
                // 3 does the same for the right key.
                gameScreen.leftKey = itemData[4];
                gameScreen.leftKeyArg = itemData[5];
                gameScreen.leftKeyIcon = itemData[3];
                return false;
            case 3:
                gameScreen.rightKey = itemData[4];
                gameScreen.rightKeyArg = itemData[5];
                gameScreen.rightKeyIcon = itemData[3];
                return false;
            default:
                return true;
        }
    }

    /**
     * Sizes an item of the given kind by writing its height into itemData[1]. Text kinds also
     * return the label object created for them; the others return null.
     */
    public static Object createItemLabel(GameScreen gameScreen, int itemIndex, int itemType, int[] itemData) {
        switch (itemType) {
            case 101: {
                Object label = gameScreen.createLabel(itemIndex, TextWrapper.getText(itemData[3]), 1);
                // Headings get 10 pixels below their text: two lines of a 14-pixel font give 38.
                itemData[1] = GameScreen.toLines(label).length * Layout.fontHeight(1) + 10;
                return label;
            }
            case 102: {
                Object label = gameScreen.createLabel(itemIndex, TextWrapper.getText(itemData[3]), 1);
                itemData[1] = GameScreen.toLines(label).length * Layout.fontHeight(1);
                return label;
            }
            case 103: {
                Object label = gameScreen.createLabel(itemIndex, TextWrapper.getText(itemData[3]), 1);
                itemData[1] = GameScreen.toLines(label).length * Layout.fontHeight(1);
                return label;
            }
            case 104: {
                Object label = gameScreen.createLabel(itemIndex, InputTracker.describe(itemData[5], itemData[3]), 1);
                itemData[1] = GameScreen.toLines(label).length * Layout.fontHeight(1);
                return label;
            }
            case 105:
                // Uses the height of the sprite whose id is in itemData[3].
                itemData[1] = Layout.getSpriteHeight(itemData[3]);
                break;
            case 106: {
                int iconId = itemData[3];
                int iconFrame = itemData[4];
                int textId = itemData[5];
                int lineHeight = Layout.fontHeight(1);
                int boxHeight = 0;
                int iconWidth = 0;
                int iconHeight = 0;

                if (Layout.hasIcon(iconId)) {
                    iconWidth = Layout.frameWidth(iconId, iconFrame);
                    iconHeight = Layout.frameHeight(iconId, iconFrame);
                    // Text is placed beside the icon only when more than 40 pixels remain to its
                    // right; then boxHeight is the number of lines beside it, iconHeight /
                    // lineHeight + 1. Example: boxWidth 200, a 60×40 icon and 14-pixel lines leave
                    // 135 pixels, giving 3 lines.
                    boxHeight = gameScreen.boxWidth - iconWidth - 5 > 40 ? iconHeight / lineHeight + 1 : 0;
                }

                // Passes the beside-icon line count and an indent of iconWidth + 5 so the first
                // lines wrap narrower.
                Object label = gameScreen.createLabel(itemIndex, TextWrapper.getText(textId), 1,
                        gameScreen.boxWidth, boxHeight, iconWidth + 5);

                // Stacked layout adds the icon height, plus a 5-pixel gap when an icon exists;
                // side by side, the taller of text and icon decides. drawItem kind 106 repeats
                // this test so the painted layout matches.
                if (boxHeight == 0) {
                    itemData[1] = GameScreen.toLines(label).length * lineHeight + iconHeight;
                    if (Layout.hasIcon(iconId)) {
                        itemData[1] += 5;
                    }
                } else {
                    itemData[1] = Math.max(GameScreen.toLines(label).length * lineHeight, iconHeight);
                }

                return label;
            }
            case 107:
                itemData[1] = Layout.getSpriteHeight(48);
                break;
            case 108:
                itemData[1] = Layout.getSpriteHeight(40);
                break;
            case 109:
                // Spacer: 1.5 times the requested size, rounded down.
                itemData[1] = itemData[3] * 6 / 4;
                break;
            case 201:
            case 202:
                // Plain buttons are one font-2 line plus 17 pixels.
                itemData[1] = Layout.fontHeight(2);
                itemData[1] += 17;
                fixItemText(itemData);
                break;
            case 203: {
                // A text id of -1 gives a label with null text; measureItem later adds the label
                // lines when the item is expanded.
                Object label = gameScreen.createLabel(itemIndex, itemData[6] != -1 ? TextWrapper.getText(itemData[6]) : null, 2);
                // Collapsed height: one font-2 line plus 4.
                itemData[1] = Layout.fontHeight(2);
                itemData[1] += 4;
                return label;
            }
            case 204: {
                itemData[1] = Layout.fontHeight(2);
                itemData[1] += 17;
                fixItemText(itemData);
                int saveSlot = itemData[5];
                // Formats save slot [5] as a-b-c, d:e from saveTimestamps, padding the fields
                // after the first to two digits, so 5 is written 05.
                String dateStr = "" + SaveManager.saveTimestamps[saveSlot][0] + "-";

                if (SaveManager.saveTimestamps[saveSlot][1] < 10) {
                    dateStr = dateStr + "0";
                }

                dateStr = dateStr + SaveManager.saveTimestamps[saveSlot][1] + "-";
                if (SaveManager.saveTimestamps[saveSlot][2] < 10) {
                    dateStr = dateStr + "0";
                }

                dateStr = dateStr + SaveManager.saveTimestamps[saveSlot][2] + ", ";
                if (SaveManager.saveTimestamps[saveSlot][3] < 10) {
                    dateStr = dateStr + "0";
                }

                dateStr = dateStr + SaveManager.saveTimestamps[saveSlot][3] + ":";
                if (SaveManager.saveTimestamps[saveSlot][4] < 10) {
                    dateStr = dateStr + "0";
                }

                dateStr = dateStr + SaveManager.saveTimestamps[saveSlot][4];
                Object label = gameScreen.createLabel(itemIndex, dateStr, 1);
                // Adds the date label height to the button height set above; drawItem kind 204
                // relies on this total when centring the text.
                itemData[1] += GameScreen.toLines(label).length * Layout.fontHeight(1);
                return label;
            }
            case 205:
                // Checkbox height: one font-2 line plus 16.
                itemData[1] = Layout.fontHeight(2) + 12;
                itemData[1] += 4;
                fixItemText(itemData);
                if (itemData[5] != -1) {
                    // Checked ([7] = 1) when HG's level at index [5] equals this item's value [6];
                    // an index of -1 leaves [7] as given.
                    itemData[7] = HG.getUserDefinedLevel(itemData[5]) == itemData[6] ? 1 : 0;
                }
                break;
            case 206:
                // Slider height: two font-2 lines plus 4.
                itemData[1] = Layout.fontHeight(2);
                itemData[1] += 4;
                itemData[1] += Layout.fontHeight(2);
                // [3] is the minimum, [4] the maximum, [5] the current value read from HG level
                // [6], [7] the step and [8] the step count.
                itemData[5] = HG.getUserDefinedLevel(itemData[6]);
                // Whichever of step and count is zero is derived from the other: a range of 0 to
                // 100 with count 4 gives step 25, and step 10 gives count 10.
                if (itemData[8] == 0) {
                    itemData[8] = (itemData[4] - itemData[3]) / itemData[7];
                    break;
                }
                itemData[7] = (itemData[4] - itemData[3]) / itemData[8];
                break;
            default:
                break;
        }

        return null;
    }

    /**
     * Replaces itemData[3] with the id of an interned normalized copy of its text, but only when
     * normalizing changes the text; otherwise the id stays.
     */
    private static void fixItemText(int[] itemData) {
        String text;
        if (!TextWrapper.normalizeText(text = TextWrapper.getText(itemData[3])).equals(text)) {
            itemData[3] = TextWrapper.internText(TextWrapper.normalizeText(TextWrapper.getText(itemData[3])), false);
        }
    }

    /**
     * Only kind 203 is re-measured: collapsed, it is one font-2 line plus 4; expanded, it adds one
     * font-2 line per label line. Null label lines keep the collapsed height.
     */
    public static void measureItem(GameScreen gameScreen, int itemIndex, int itemType, int[] itemData, boolean expanded) {
        switch (itemType) {
            case 203:
                itemData[1] = Layout.fontHeight(2);
                itemData[1] += 4;
                if (expanded && gameScreen.getLabelLines(itemIndex) != null) {
                    itemData[1] += gameScreen.getLabelLines(itemIndex).length * Layout.fontHeight(2);
                }
                break;
            default:
                break;
        }
    }

    /**
     * For checkboxes, stores the item's value [6] at HG level [5] when checked and 0 when not. It
     * returns false in every case.
     */
    public static boolean applyItemValue(int itemType, int[] itemData) {
        switch (itemType) {
            case 205:
                HG.setUserDefinedLevel(itemData[5], itemData[7] != 0 ? itemData[6] : 0);
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * Moves a slider one step for key 3 (down) or 4 (up), clamped to [3]..[4]. It writes the new
     * value to the item and to HG, and resets the paired slider. It returns false in every case.
     */
    public static boolean adjustSlider(GameScreen gameScreen, int itemType, int[] itemData, int keyCode, boolean isRepeat) {
        switch (itemType) {
            case 206:
                if (isRepeat) {
                    // lastCheckTick only updates on fresh presses, so holding a key does nothing
                    // for 300 ticks and then acts on every repeat.
                    if (HG.frameTicks - lastCheckTick < 300) {
                        break;
                    }
                } else {
                    lastCheckTick = HG.frameTicks;
                }

                int newValue = HG.getUserDefinedLevel(itemData[6]);

                switch (keyCode) {
                    case 3:
                        newValue -= itemData[7];
                        if (newValue < itemData[3]) {
                            newValue = itemData[3];
                        }
                        break;
                    case 4:
                        newValue += itemData[7];
                        if (newValue > itemData[4]) {
                            newValue = itemData[4];
                        }
                        break;
                    default:
                        break;
                }

                // Storage and side effects only run when the value changed, so pressing at a limit
                // does nothing.
                if (itemData[5] != newValue) {
                    itemData[5] = newValue;
                    HG.setUserDefinedLevel(itemData[6], newValue);
                    int mirrorSlot = -1;

                    // HG levels 4 and 5 form a pair. Changing level 4 notifies EntryCache with the
                    // musicForScreen() result; changing level 5 clears EntryCache and notifies
                    // with 12.
                    switch (itemData[6]) {
                        case 4:
                            mirrorSlot = 5;
                            EntryCache.onVolumeChange(itemData[6], musicForScreen());
                            break;
                        case 5:
                            mirrorSlot = 4;
                            EntryCache.clearAll();
                            EntryCache.onVolumeChange(itemData[6], 12);
                            break;
                        default:
                            break;
                    }

                    // reset the paired slider to its minimum
                    if (mirrorSlot != -1) {
                        // Only the first slider item bound to the paired level is reset, both in
                        // HG and in its stored value [5]. Raising the level-4 slider therefore
                        // drops the level-5 slider to its minimum.
                        for (int itemIdx = 0; itemIdx < gameScreen.getItemCount(); itemIdx++) {
                            int[] otherItem = gameScreen.getItemSpec(itemIdx);
                            if (otherItem[0] == 206 && otherItem[6] == mirrorSlot) {
                                HG.setUserDefinedLevel(otherItem[6], otherItem[3]);
                                otherItem[5] = otherItem[3];
                                break;
                            }
                        }
                    }
                }
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * Maps a pointer x to a slider value and stores it, with the same pairing as adjustSlider. The
     * value is written even if unchanged. It returns false in every case.
     */
    public static boolean setSliderFromPointer(GameScreen gameScreen, int pointerX, int[] itemData) {
        switch (itemData[0]) {
            case 206:
                int sliderStep = itemData[7];
                // Percent of the box width left of the pointer, clamped to 0..100: boxX 20, width
                // 200 and pointer 120 give 50.
                int percentage = (pointerX - gameScreen.boxX) * 100 / gameScreen.boxWidth;

                if (percentage < 0) {
                    percentage = 0;
                } else if (percentage > 100) {
                    percentage = 100;
                }

                int sliderMin = itemData[3];
                // Scales the percent onto min..max and then rounds down to a multiple of the step
                // above min: min 0 and max 10 at 50 percent give 5, and step 2 snaps that to 4.
                int newValue = (itemData[4] - sliderMin) * percentage / 100 + sliderMin;

                if (sliderStep > 1) {
                    newValue = (newValue - sliderMin) / sliderStep * sliderStep + sliderMin;
                }

                itemData[5] = newValue;
                HG.setUserDefinedLevel(itemData[6], newValue);
                int mirrorSlot = -1;

                switch (itemData[6]) {
                    case 4:
                        mirrorSlot = 5;
                        EntryCache.onVolumeChange(itemData[6], musicForScreen());
                        break;
                    case 5:
                        mirrorSlot = 4;
                        EntryCache.clearAll();
                        EntryCache.onVolumeChange(itemData[6], 12);
                        break;
                    default:
                        break;
                }

                // reset the paired slider to its minimum
                if (mirrorSlot != -1) {
                    // Here the paired level is first zeroed, then set to the paired item's minimum
                    // if such an item exists on the screen.
                    HG.setUserDefinedLevel(mirrorSlot, 0);

                    for (int itemIdx = 0; itemIdx < gameScreen.getItemCount(); itemIdx++) {
                        int[] otherItem = gameScreen.getItemSpec(itemIdx);
                        if (otherItem[0] == 206 && otherItem[6] == mirrorSlot) {
                            HG.setUserDefinedLevel(otherItem[6], otherItem[3]);
                            otherItem[5] = otherItem[3];
                            break;
                        }
                    }
                }
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * Draws the animated backdrop in back-to-front order: a flat fill, scrolling tiles, falling
     * sprites, the bottom strip, then the centre group around the orbiting sprite.
     */
    public static void paintBackground(Graphics graphics) {
        graphics.setColor(Layout.getColor(9));
        graphics.fillRect(0, 0, Layout.width, Layout.height);

        // Negated remainders start the tiling up to one tile before the edge, so as scroll grows
        // by 1 the pattern shifts one pixel left and up and wraps without a seam.
        int startX = -(scrollX % Layout.getSpriteWidth(21));
        int startY = -(scrollY % Layout.getSpriteHeight(21));

        for (int y = startY; y < Layout.height; y += Layout.getSpriteHeight(21)) {
            int x = startX;

            while (x < Layout.width) {
                Layout.drawFrame(graphics, x, y, 21, 0);
                x += Layout.getSpriteWidth(21);
            }

            startX = -(scrollX % Layout.getSpriteWidth(21));
        }

        for (int fallerIdx = 0; fallerIdx < fallingSprites.length; fallerIdx++) {
            if (fallingSprites[fallerIdx][0] > 0) {
                // Positions are in hundredths of a pixel; the sprite id is 16 + type (17, 18 or
                // 19), and the frame comes from the countdown halved.
                int fallerFrame = MapRenderer.fallingFrames[fallingSprites[fallerIdx][6] / 2];
                Layout.drawSprite(graphics, fallingSprites[fallerIdx][1] / 100, fallingSprites[fallerIdx][2] / 100,
                        17 + fallingSprites[fallerIdx][0] - 1, fallerFrame, 3);
            }
        }

        // Repeats sprite 20 across the bottom edge in steps of its width.
        for (int x = 0; x < Layout.width; x += Layout.getSpriteWidth(20)) {
            Layout.drawSprite(graphics, x, Layout.height, 20, 0, 36);
        }

        // frameA changes every 2 scroll steps and frameB every 4; 0 draws frame 0 of the base
        // sprite, while 1 and 2 draw frames 0 and 1 of the next id. Example: scrollX 10 gives
        // frameA 2 (sprite 13, frame 1) and frameB 2 (sprite 15, frame 1).
        int frameA = scrollX / 2 % 3;
        int frameB = scrollX / 4 % 3;
        int sidA = 0;
        int sidB = 0;

        if (frameA > 0) {
            sidA = frameA - 1;
            frameA = 1;
        }

        if (frameB > 0) {
            sidB = frameB - 1;
            frameB = 1;
        }

        Layout.drawSprite(graphics, Layout.width / 2, Layout.height, 12 + frameA, sidA, 33);
        int centerX = Layout.width / 2;
        // The orbit is twice as wide as it is tall (48 versus 24) and scales with radius / 100,
        // which runs from 100 to 175 under the clamp, so it swells by up to 75 percent.
        int centerY = Layout.height - 12;

        // sprite orbiting on an ellipse around the center
        Layout.drawSprite(graphics,
                centerX + RandomUtil.cos(phase) * 48 * (radius / 100) / 6553600,
                centerY + -RandomUtil.sin(phase) * 24 * (radius / 100) / 6553600,
                16, 0, 3);

        // Drawn after the orbiting sprite so this layer covers it when they overlap.
        Layout.drawSprite(graphics, Layout.width / 2, Layout.height, 14 + frameB, sidB, 33);
    }

    /**
     * Fills the whole screen with palette colour 26.
     */
    public static void paintBlank(Graphics graphics) {
        graphics.setColor(Layout.getColor(26));
        graphics.fillRect(0, 0, Layout.width, Layout.height);
    }

    /**
     * Kind 6 screens get a flat layout fill; every other kind gets the animated backdrop.
     */
    public static void paintScreen(Graphics graphics, GameScreen gameScreen) {
        switch (gameScreen.kind) {
            case 6:
                Layout.fillBackground(graphics, 0);
                return;
            default:
                paintBackground(graphics);
                return;
        }
    }

    /**
     * Draws the header, then decoration depending on the screen kind, then the item content
     * shifted down by renderY.
     */
    public static void paintItems(Graphics graphics, GameScreen gameScreen) {
        if (gameScreen.getHeader() != null) {
            gameScreen.drawHeader(graphics, Layout.width, Layout.fontHeight(1),
                    Layout.getColor(10), Layout.getColor(11));
        }

        int renderY = 0;

        switch (gameScreen.kind) {
            case 3:
                // Kind 3 draws a panel inset by half of sprite 299 on every side.
                Layout.drawPanel(graphics,
                        gameScreen.boxX + Layout.getSpriteWidth(299) / 2,
                        gameScreen.boxY + Layout.getSpriteHeight(299) / 2,
                        gameScreen.boxWidth - 1 * Layout.getSpriteWidth(299),
                        gameScreen.boxHeight - 1 * Layout.getSpriteHeight(299),
                        299, -1, Layout.getColor(24), false);
                break;
            case 4:
                // Kind 4 places the logo 105 pixels above the middle, then pulls it up by however
                // much the logo block (52 plus sprite 0 height) would run past the content above
                // the footer. Example: height 320 gives 55; with a box bottom of 150 less footer
                // and a 60-pixel sprite, overflow is -17 and renderY becomes 38.
                renderY = Layout.height / 2 - 105;
                int overflow = gameScreen.boxY + gameScreen.boxHeight - (renderY + 52 + Layout.getSpriteHeight(0)) - gameScreen.getFooterHeight();
                if (overflow < 0) {
                    renderY += overflow;
                }

                if (Layout.hasIcon(0)) {
                    Layout.drawSprite(graphics, Layout.width / 2, renderY + 48, 0);
                    // Particles are placed relative to the sprite's left edge, matching the
                    // offsets updateBackground chose from sprite 0 size, so they land over the
                    // logo.
                    paintParticles(graphics, Layout.width / 2 - Layout.getSpriteWidth(0) / 2, renderY + 48);
                }

                // Content on kind 4 screens starts 30 pixels below the adjusted logo position; on
                // other kinds renderY stays 0.
                renderY += 30;
                break;
            case 5:
            case 6:
                break;
            default:
                if (Layout.hasIcon(0)) {
                    Layout.drawSprite(graphics, Layout.width / 2, 18, 0);
                    paintParticles(graphics, Layout.width / 2 - Layout.getSpriteWidth(0) / 2, 18);
                }
                break;
        }

        gameScreen.drawContent(graphics, renderY);
    }

    /**
     * Draws each live particle at origin plus its offsets, with frame particleFrames[life / 2];
     * drawn lives run 1 to 11.
     */
    private static void paintParticles(Graphics graphics, int centerX, int centerY) {
        for (int particleIdx = 0; particleIdx < particles.length; particleIdx++) {
            if (particles[particleIdx][0] > 0) {
                int particleFrame = MapRenderer.particleFrames[particles[particleIdx][0] / 2];
                Layout.drawSprite(graphics, centerX + particles[particleIdx][1],
                        centerY + particles[particleIdx][2], 22, particleFrame, 3);
            }
        }
    }

    /**
     * Draws the overlay on top of everything: scroll arrows, soft-key icons and the transition
     * curtains.
     */
    public static void paintFrame(Graphics graphics, GameScreen gameScreen) {
        // drawItem clips to the item box, so the clip is reset before drawing the screen edges.
        Layout.resetClip(graphics);

        if (gameScreen.showDownArrow) {
            // Arrows use frames 6 and 5 of sprite 2, placed 2 pixels either side of the centre.
            Layout.drawFrame(graphics, Layout.width / 2 + 2, Layout.height, 2, 6);
        }

        if (gameScreen.showUpArrow) {
            Layout.drawFrame(graphics,
                    Layout.width / 2 - 2 - Layout.getSpriteWidth(2),
                    Layout.height, 2, 5);
        }

        if (gameScreen.leftKey != -1) {
            Layout.drawFrame(graphics, 1, -1 + Layout.height, 2, gameScreen.leftKeyIcon);
        }

        if (gameScreen.rightKey != -1) {
            Layout.drawFrame(graphics,
                    Layout.width - Layout.getSpriteWidth(2) - 1,
                    Layout.height - 1, 2, gameScreen.rightKeyIcon);
        }

        // Curtains are only drawn when HG.getTransitionDirection() returns 0, and never on kind 6
        // screens.
        if (HG.getTransitionDirection() == 0 && gameScreen.kind != 6) {
            GameScreen2.drawCurtains(graphics, curtainPos, 0);
        }
    }

    /**
     * For kinds 201 to 205, optionally paints two nested highlight bars, then shrinks the shared
     * GameScreen row rectangle that later drawing uses. Example: rowY 100 and rowHeight 40 give an
     * outer bar at 102 that is 35 high and an inner bar at 105 that is 29 high; the row then
     * becomes rowY 101, rowHeight 37 and rowCenterY 119.
     */
    private static void drawItemBackground(Graphics graphics, int itemType, boolean paintFrame) {
        switch (itemType) {
            case 201:
            case 202:
            case 203:
            case 204:
            case 205:
                if (paintFrame) {
                    graphics.setColor(Layout.getColor(23));
                    graphics.fillRect(0, GameScreen.rowY + 3 - 1,
                            Layout.width, GameScreen.rowHeight - 3 - 3 + 1);
                    graphics.setColor(Layout.getColor(22));
                    graphics.fillRect(0, GameScreen.rowY + 6 - 1,
                            Layout.width, GameScreen.rowHeight - 12 + 1);
                }

                // These are static fields on GameScreen, so the inset carries into every later
                // draw call for this row.
                GameScreen.rowX += 6;
                GameScreen.rowWidth -= 12;
                GameScreen.rowHeight -= 3;
                ++GameScreen.rowY;
                GameScreen.rowCenterY = GameScreen.rowY + GameScreen.rowHeight / 2;
                break;
            default:
                break;
        }
    }

    /**
     * Paints one item at itemY according to its kind, using and moving the shared GameScreen row
     * fields. It reads sizes that createItemLabel stored.
     */
    public static void drawItem(Graphics graphics, GameScreen gameScreen, int itemY, int itemIndex, int itemType,
                                boolean isSelected, boolean isInteractive, int[] itemData) {
        // Clips to the scrolling box so items partly outside it are cut off.
        graphics.setClip(0, gameScreen.boxY, Layout.width, gameScreen.boxHeight);

        switch (itemType) {
            case 101:
                gameScreen.drawLabel(graphics, gameScreen.getLabelLines(itemIndex), 1, 1, 1, Layout.getColor(10), Layout.getColor(11));
                return;
            case 102:
            case 104:
                // Selected items switch from colour 13 to colour 16; itemData[4] is passed through
                // to drawLabel.
                gameScreen.drawLabel(graphics, gameScreen.getLabelLines(itemIndex), 1, itemData[4], 0, isSelected ? Layout.getColor(16) : Layout.getColor(13), 0);
                return;
            case 103:
                gameScreen.drawLabel(graphics, gameScreen.getLabelLines(itemIndex), 1, 1, 0, Layout.getColor(25), 0);
                return;
            case 105:
                int spriteId = itemData[3];
                int spriteFrame = itemData[4];
                Layout.drawFrame(graphics, gameScreen.boxX, itemY, spriteId, spriteFrame);
                return;
            case 106:
                int iconId = itemData[3];
                int iconFrame = itemData[4];
                int lineHeight = Layout.fontHeight(1);
                int iconHeight = 0;
                int lineCount = 0;
                int iconWidth = 0;
                String[] labelLines = gameScreen.getLabelLines(itemIndex);

                if (Layout.hasIcon(iconId)) {
                    iconWidth = Layout.frameWidth(iconId, iconFrame);
                    iconHeight = Layout.frameHeight(iconId, iconFrame);
                    // Repeats createItemLabel's beside-or-stacked test, so the painted layout
                    // matches the stored height.
                    lineCount = gameScreen.boxWidth - iconWidth - 5 > 40 ? iconHeight / lineHeight + 1 : 0;
                }

                // icon on the left with text beside it, or icon centered above the text
                if (lineCount != 0) {
                    Layout.drawSprite(graphics, GameScreen.rowX, itemY, iconId, iconFrame, 20);
                    // rowX is shifted only while the beside-icon lines are drawn and then
                    // restored, so the remaining lines use the full width.
                    GameScreen.rowX += iconWidth + 5;
                    gameScreen.drawLabel(graphics, labelLines, 0, lineCount, 1, 4, 0,
                            isSelected ? Layout.getColor(16) : Layout.getColor(13), 0);
                    GameScreen.rowX -= iconWidth + 5;
                    GameScreen.rowY += lineCount * lineHeight;
                } else if (Layout.hasIcon(iconId)) {
                    Layout.drawSprite(graphics, GameScreen.rowX + GameScreen.rowWidth / 2, itemY, iconId, iconFrame, 17);
                    GameScreen.rowY += iconHeight + 5;
                }

                // Draws the lines from lineCount to the end; in stacked layout lineCount is 0, so
                // every line goes below the icon.
                gameScreen.drawLabel(graphics, labelLines, lineCount, labelLines.length, 1, 4, 0,
                        isSelected ? Layout.getColor(16) : Layout.getColor(13), 0);
                break;
            case 107:
                // Up to three cards come from itemData[3..5]. The start moves left by half a card
                // plus 3 for each card present, and each drawn card advances a card plus 6,
                // keeping n cards with 6-pixel gaps centred. Example: a 30-pixel card, boxWidth
                // 200 and two cards start at 79, then 115.
                int spriteX = GameScreen.rowX + gameScreen.boxWidth / 2 + Layout.getSpriteWidth(48) / 2;

                int spriteIdx;
                for (spriteIdx = 0; spriteIdx < 3; spriteIdx++) {
                    if (itemData[spriteIdx + 3] > 0) {
                        spriteX -= Layout.getSpriteWidth(48) / 2 + 3;
                    }
                }

                for (spriteIdx = 0; spriteIdx < 3; spriteIdx++) {
                    if (itemData[spriteIdx + 3] > 0) {
                        CardTable.draw(graphics, spriteX, GameScreen.rowY + Layout.getSpriteHeight(48) / 2,
                                itemData[spriteIdx + 3], true, true);
                        spriteX += Layout.getSpriteWidth(48) + 6;
                    }
                }

                return;
            case 108:
                int bitMask = 1;
                // Fills the area inside sprite 40 with a fixed RGB colour, inset 6 pixels.
                graphics.setColor(2972989);
                graphics.fillRect(GameScreen.rowX + gameScreen.boxWidth / 2 - Layout.getSpriteWidth(40) / 2 + 6,
                        GameScreen.rowY + 6,
                        Layout.getSpriteWidth(40) - 12,
                        Layout.getSpriteHeight(40) - 12);

                // blink the cells whose bit is set
                for (int column = 0; column < 3; column++) {
                    for (int row = 0; row < 2; row++) {
                        if ((itemData[3] & bitMask) == bitMask && scrollX % 12 < 6) {
                            Layout.drawSprite(graphics,
                                    GameScreen.rowX + gameScreen.boxWidth / 2 - Layout.getSpriteWidth(40) / 2 + column * 24 * 6 / 2,
                                    GameScreen.rowY + row * 24 * 6 / 2,
                                    41);
                        }

                        bitMask <<= 1;
                    }
                }

                // The frame sprite goes on last so it sits above the cells.
                Layout.drawSprite(graphics,
                        GameScreen.rowX + gameScreen.boxWidth / 2 - Layout.getSpriteWidth(40) / 2,
                        GameScreen.rowY, 40);
                return;
            case 201:
            case 202:
            case 203:
            case 205:
                drawItemBackground(graphics, itemType, isInteractive);

                if (itemType == 205) {
                    int checkWidth = Layout.getSpriteWidth(3);
                    Layout.drawSprite(graphics, GameScreen.rowX + 9 + checkWidth / 2,
                            GameScreen.rowCenterY, 3, itemData[7] == 0 ? 1 : 0, 3);
                    GameScreen.rowX += checkWidth + 15;
                    GameScreen.rowWidth -= checkWidth + 15;
                }

                drawItemText(graphics, gameScreen, itemType, isSelected, isInteractive, itemData, 3);

                if (itemType == 203 && isInteractive) {
                    GameScreen.rowY += Layout.fontHeight(2) * 3 / 2;
                    gameScreen.drawLabel(graphics, gameScreen.getLabelLines(itemIndex), 2, 6, 0,
                            isSelected ? Layout.getColor(16) : Layout.getColor(13), 0);
                    return;
                }
                break;

            case 204:
                drawItemBackground(graphics, itemType, isInteractive);
                GameScreen.rowY += 6;

                // Works out to half of the date label height plus one font-2 line, since
                // itemData[1] = f + 17 + date height. With both fonts at 15 pixels and one date
                // line this gives 15, and 16 after rounding up for the odd font height.
                int centerShift = (itemData[1] - (Layout.fontHeight(2) + 12 + 5) + Layout.fontHeight(2)) / 2;
                if (Layout.fontHeight(2) % 2 == 1) {
                    ++centerShift;
                }

                GameScreen.rowCenterY -= centerShift;
                drawItemText(graphics, gameScreen, itemType, isSelected, isInteractive, itemData, 17);
                GameScreen.rowY += Layout.fontHeight(1);
                gameScreen.drawLabel(graphics, gameScreen.getLabelLines(itemIndex), 1, 17, 0,
                        isSelected ? Layout.getColor(16) : Layout.getColor(13), 0);
                return;

            case 206:
                GameScreen.rowCenterY = itemY;
                // Divides by max - min, so a slider needs max above min. Example: value 5 in 0..10
                // gives 50.
                int valuePercent = (itemData[5] - itemData[3]) * 100 / (itemData[4] - itemData[3]);
                int barWidth = gameScreen.boxWidth - 36;

                if (isInteractive) {
                    graphics.setColor(Layout.getColor(23));
                    graphics.fillRect(0, GameScreen.rowY + 3,
                            Layout.width, GameScreen.rowHeight - 3 - 3);
                    graphics.setColor(Layout.getColor(22));
                    graphics.fillRect(0, GameScreen.rowY + 6,
                            Layout.width, GameScreen.rowHeight - 12);
                }

                Layout.drawBar(graphics, GameScreen.rowX + 12,
                        GameScreen.rowY + GameScreen.rowHeight / 2 - Layout.getSpriteHeight(4) / 2,
                        barWidth, 4);

                // The knob travels over barWidth - 12: boxWidth 200 gives a bar of 164 and, at 50
                // percent, an offset of 76, so the knob sits at rowX + 94.
                int knobOffset = (barWidth - 12) * valuePercent / 100;
                Layout.drawSprite(graphics, GameScreen.rowX + 18 + knobOffset,
                        GameScreen.rowY + GameScreen.rowHeight / 2,
                        5, 0, 3);
                return;

            default:
                break;
        }
    }

    /**
     * Picks font style and colours from selection, interactivity and kind, then draws the item's
     * text.
     */
    private static void drawItemText(Graphics graphics, GameScreen gameScreen, int itemType,
                                     boolean isSelected, boolean isInteractive, int[] itemData, int maxLines) {
        int fontStyle;
        int textColor;
        int backColor;

        if (isSelected) {
            if (isInteractive) {
                if (itemType == 202) {
                    fontStyle = 1;
                    textColor = Layout.getColor(7);
                    backColor = Layout.getColor(8);
                } else {
                    fontStyle = 0;
                    textColor = Layout.getColor(16);
                    backColor = Layout.getColor(17);
                }
            } else if (itemType == 202) {
                fontStyle = 1;
                textColor = Layout.getColor(5);
                backColor = Layout.getColor(6);
            } else {
                fontStyle = 0;
                textColor = Layout.getColor(13);
                backColor = Layout.getColor(14);
            }
        } else {
            fontStyle = 0;
            textColor = Layout.getColor(21);
            // Unselected text uses colour 21 with no background colour (0).
            backColor = 0;
        }

        gameScreen.drawLabel(graphics, TextWrapper.getText(itemData[3]), maxLines, fontStyle, textColor, backColor, isInteractive);
    }

    /**
     * Returns the 8 default setting bytes: indexes 1 and 6 are 1 and all others are 0, since a new
     * byte array starts zeroed.
     */
    public static byte[] defaultSettings() {
        byte[] flags = new byte[8];
        flags[6] = 1;
        flags[7] = 0;
        flags[1] = 1;
        flags[2] = 0;
        flags[0] = 0;
        return flags;
    }

    /**
     * Returns 2 after selecting music 2 when the current screen is not opaque; otherwise it
     * returns 1 without selecting anything. The slider handlers pass this result to
     * EntryCache.onVolumeChange.
     */
    public static int musicForScreen() {
        if (!HG.currentScreen().isOpaque()) {
            EntryCache.selectMusic(2);
            return 2;
        }

        return 1;
    }
}
