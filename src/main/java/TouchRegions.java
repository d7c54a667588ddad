/**
 * Hit-tests touch points against a table of rectangles and turns taps, holds and drags into key
 * presses, cursor moves, scrolling and slider values for the current panel. initRegions must run
 * first, because it allocates the table and lays out the corner and soft-key rectangles; every
 * other region stays at -1 until setRegion is called for it. dispatchClick sends a tap to a branch
 * chosen by panel number, onHold repeats scrolling or paging while a finger rests, and onDrag acts
 * on whichever drag flag is set. The class only reads those flags and never sets them. Anchors,
 * cursors and the combo step are static fields that persist between calls.
 */
public final class TouchRegions {
	/**
	 * Region indices are row numbers in the regions table; any index used in a hit test must be
	 * below regionCount.
	 */
	public static int rightSoftKeyRegion = 1;
	private static int screenRegion = 2;
	public static int menuRegion = 3;
	public static int scrollPanelRegion = 4;
	public static int bottomButtonRegion = 5;

	public static int cardStatsRegion = 6;
	public static int endRegion = 7;

	public static int aboveTabsRegion = 8;
	public static int belowPanelRegion = 9;
	/**
	 * Consecutive rows starting here are list rows; dispatchClick tests listRegionStart + slot for
	 * each visible row.
	 */
	public static int listRegionStart = 10;

	/**
	 * Command tabs occupy commandTabRegion + slot for slot below BattleMenu.commandCount.
	 */
	public static int commandTabRegion = 20;
	/**
	 * Category tabs occupy categoryRegionStart + slot, and cards occupy cardRegionStart + slot,
	 * each tested per visible item.
	 */
	public static int categoryRegionStart = 30;
	public static int cardRegionStart = 40;
	public static int cardButtonRegion = 45;
	public static int skipRegion = 46;
	public static int cardSlotCount = 51;
	public static int cardSlotIndex = 53;
	public static int prevPageRegion = 54;
	public static int nextPageRegion = 55;

	public static int scrollRightRegion = 56;
	public static int scrollLeftRegion = 57;
	public static int scrollTrack = 58;
	public static int scrollThumb = 59;

	/**
	 * The four corners are consecutive (60 to 63), so checkComboSequence can reach the top-right,
	 * bottom-right and bottom-left corners as topRightCornerRegion + 0, 1 and 2.
	 */
	private static int topLeftCornerRegion = 60;
	private static int topRightCornerRegion = 61;
	private static int bottomRightCornerRegion = 62;
	private static int bottomLeftCornerRegion = 63;

	public static int leftChoiceRegion = 65;
	private static int middleChoiceRegion = 66;
	private static int rightChoiceRegion = 67;

	public static int popupRegion = 70;
	public static int sliderRegion = 71;
	public static int decreaseRegion = 72;
	public static int increaseRegion = 73;

	/**
	 * The table has rows 0 to 74.
	 */
	private static int regionCount = 75;

	/**
	 * Column indices within one rectangle row: 0 is left, then top, right and bottom.
	 */
	private static int IDX_TOP = 1;
	private static int IDX_RIGHT = 2;
	private static int IDX_BOTTOM = 3;
	private static int RECT_SIZE = 4;

	/**
	 * One {left, top, right, bottom} row per region index; it is null until initRegions runs.
	 */
	private static int[][] regions;

	/**
	 * Last vertical touch position, used by panel drags to scroll by the change since the previous
	 * event.
	 */
	public static int lastTouchY;
	/**
	 * Drag anchors move in whole half-card or row steps, not to the finger, so leftover movement
	 * builds up across events.
	 */
	public static int dragAnchorX;
	public static int dragAnchorY;
	private static int moveCount;

	// zone flags for drag
	public static boolean draggingInfoPanel = false;
	public static boolean draggingMessagePanel = false;
	public static boolean scrollingVertical = false;
	public static boolean scrollingHorizontal = false;
	public static boolean draggingSlider = false;
	public static int lastTileCol = -1;
	public static int lastTileRow = -1;
	/**
	 * -1 means no corner sequence is in progress; 0 to 3 count the corners matched so far.
	 */
	private static int comboStep = -1;

	public static boolean panningMap = false;
	public static boolean buildingFollowsCursor = false;

	// Touch Region Layout
	public static void initRegions() {

		// Clearing every row to -1 means an unset region can only match the single point (-1, -1).
		regions = new int[regionCount][RECT_SIZE];
		for (int row = 0; row < regionCount; ++row) {
			setRegion(row, -1, -1, -1, -1);
		}

		// Layout Touch Regions
		setRegion(0, 0, Layout.height - 48, 48, 48);
		setRegion(rightSoftKeyRegion, Layout.width - 48,
				Layout.height - 48, 48, 48);
		setRegion(screenRegion, 0, 0, Layout.width,
				Layout.height);

		setRegion(topLeftCornerRegion, 0, 0, 48, 48);
		setRegion(topRightCornerRegion, Layout.width - 48, 0, 48, 48);
		// This shares its rectangle with rightSoftKeyRegion, and bottomLeftCornerRegion shares its
		// rectangle with region 0, so a tap there can satisfy both tests.
		setRegion(bottomRightCornerRegion, Layout.width - 48,
				Layout.height - 48, 48, 48);
		setRegion(bottomLeftCornerRegion, 0, Layout.height - 48, 48, 48);
		
		GameScreen2.freeScroll = false;
	}

	/**
	 * Converts width and height to right and bottom edges, so containsPoint can compare directly
	 * without adding anything.
	 */
	public static void setRegion(int idx, int left, int top, int width,
			int height) {
		int base = idx;
		regions[base][0] = left;
		regions[base][IDX_TOP] = top;
		regions[base][IDX_RIGHT] = left + width;
		regions[base][IDX_BOTTOM] = top + height;
	}

	/**
	 * All four edges are inclusive: a 48-wide region at left 0 matches x from 0 to 48, which is 49
	 * pixels. Throws if called before initRegions.
	 */
	public static boolean containsPoint(int idx, int px, int py) {
		if (px < regions[idx][0]
				|| px > regions[idx][IDX_RIGHT]
				|| py < regions[idx][IDX_TOP]
				|| py > regions[idx][IDX_BOTTOM]) {
			return false;
		} else {
			return true;
		}
	}

	// --- Pointer Drag & Hit Testing ---

	public static boolean onDrag(int panel, int touchX, int touchY) {

		// Panel drags scroll by the finger's movement since the last event, so moving up by 10
		// pixels scrolls the content by +10.
		if (draggingInfoPanel) {
			GameScreen2.infoPanel.scrollBy(lastTouchY - touchY);
			lastTouchY = touchY;
			++moveCount;
		} else if (draggingMessagePanel) {
			GameScreen2.panelContent.scrollBy(lastTouchY - touchY);
			lastTouchY = touchY;
			++moveCount;
		} else if (scrollingHorizontal) {
			// Each half card width of horizontal movement shifts the strip by one card. With cardW
			// 40, anchor 100 and touch 125, the anchor becomes 120 and the strip moves one card;
			// each event moves at most one step in each direction.
			if (touchX > dragAnchorX + LayoutScreen.cardW / 2) {
				dragAnchorX += LayoutScreen.cardW / 2;
				if (BattleMenu.firstVisibleCard > 0) {
					// The first visible card goes down while the cursor goes up, so the same
					// absolute card stays highlighted unless the cursor is already at the last
					// visible slot.
					--BattleMenu.firstVisibleCard;
					if (BattleMenu.cardCursor < LayoutScreen.visibleItems - 1)
						++BattleMenu.cardCursor;
					BattleMenu.buildDetailPanel(BattleMenu.categoryBuildings
							[BattleMenu.categoryCursor + BattleMenu.firstVisibleCategory]
							[BattleMenu.cardCursor + BattleMenu.firstVisibleCard]);
				}
			}
			if (touchX < dragAnchorX - LayoutScreen.cardW / 2) {
				dragAnchorX -= LayoutScreen.cardW / 2;
				// Stops once the last card of the current category is visible, so firstVisibleCard
				// never exceeds size minus visibleItems.
				if (BattleMenu.firstVisibleCard < BattleMenu.categorySizes
						[BattleMenu.categoryCursor + BattleMenu.firstVisibleCategory]
						- LayoutScreen.visibleItems) {
					++BattleMenu.firstVisibleCard;
					if (BattleMenu.cardCursor > 0)
						--BattleMenu.cardCursor;
					BattleMenu.buildDetailPanel(BattleMenu.categoryBuildings
							[BattleMenu.categoryCursor + BattleMenu.firstVisibleCategory]
							[BattleMenu.cardCursor + BattleMenu.firstVisibleCard]);
				}
			}
		} else if (scrollingVertical) {
			// The same stepping as the card strip, applied to list rows: one rowH of movement
			// moves the selection window by one entry.
			if (touchY > dragAnchorY + LayoutScreen.rowH) {
				dragAnchorY += LayoutScreen.rowH;
				if (BattleMenu.selectedIndex > 0) {
					--BattleMenu.selectedIndex;
					if (BattleMenu.selectedPos < LayoutScreen.visibleRowCount - 1)
						++BattleMenu.selectedPos;
					GameScreen2.redrawFlag = true;
				}
			}
			if (touchY < dragAnchorY - LayoutScreen.rowH) {
				dragAnchorY -= LayoutScreen.rowH;
				if (BattleMenu.selectedIndex < BattleMenu.selectableCount
						- LayoutScreen.visibleRowCount) {
					++BattleMenu.selectedIndex;
					if (BattleMenu.selectedPos > 0)
						--BattleMenu.selectedPos;
					GameScreen2.redrawFlag = true;
				}
			}
		} else if (draggingSlider && GameScreen2.inputCooldown <= 0) {
			// Rounds the finger position to the nearest step. With left 20, width 100 and 5 steps,
			// the step width is 20, and x 55 gives (35 + 10) / 20 = 2.
			int sliderLeft = regions[sliderRegion][0];
			int sliderWidth = regions[sliderRegion][IDX_RIGHT] - sliderLeft;
			int total = BattleMenu.payoutSteps;
			int stepWidth = sliderWidth / total;
			int value = (touchX - sliderLeft + stepWidth / 2) / stepWidth;
			// Values above payoutSteps leave the level unchanged. Integer division truncates
			// toward zero, so a value only becomes negative once the touch is at least half a step
			// left of the slider.
			if (value >= 0 && value <= total)
				BattleMenu.payoutLevel = value;
			if (value < 0)
				BattleMenu.payoutLevel = 0;
		} else if (panel == 0) {
			dispatchClick(panel, touchX, touchY);
		}
		// Always returns false, whatever branch ran.
		return false;
	}

	public static boolean onHold(int panel, int touchX, int touchY) {
		// Holding on the scroll arrows scrolls by half a title height each call: the left region
		// passes a positive amount and the right region a negative one.
		if (panel == 1 || panel == 6 || panel == 3) {
			if (containsPoint(scrollLeftRegion, touchX, touchY))
				GameScreen2.infoPanel.scrollBy(GameScreen2.titleHeight / 2);
			if (containsPoint(scrollRightRegion, touchX, touchY))
				GameScreen2.infoPanel.scrollBy(-GameScreen2.titleHeight / 2);
		}

		if (panel == 3 || panel == 1) {
			if (containsPoint(prevPageRegion, touchX, touchY))
				HG.onKey(3, false, false);
			if (containsPoint(nextPageRegion, touchX, touchY))
				HG.onKey(4, false, false);
		}

		if (panel == 2) {
			if (containsPoint(scrollLeftRegion, touchX, touchY))
				HG.onKey(5, false, false);
			if (containsPoint(scrollRightRegion, touchX, touchY))
				HG.onKey(2, false, false);
		}

		if (panel == 99) {
			if (containsPoint(scrollLeftRegion, touchX, touchY))
				GameScreen2.panelContent.scrollBy(GameScreen2.titleHeight / 2);
			if (containsPoint(scrollRightRegion, touchX, touchY))
				GameScreen2.panelContent.scrollBy(-GameScreen2.titleHeight / 2);
		}

		if (panel == 8) {
			// Moves the cursor to the finger unless the finger is on region 0, the right soft key
			// or the skip button, so holding those does not also move the cursor.
			if (!containsPoint(0, touchX, touchY)
					&& !containsPoint(rightSoftKeyRegion, touchX, touchY)
					&& !containsPoint(skipRegion, touchX, touchY)) {
				GameScreen2.cursorX = touchX;
				GameScreen2.cursorY = touchY;
			}
		}

		// Always returns false.
		return false;
	}

	/**
	 * Each panel branch tests its own regions independently; the return value is true only if some
	 * region on that panel matched.
	 */
	public static boolean dispatchClick(int panel, int touchX, int touchY) {
		boolean consumed = false;
		int slot, total;

		if (panel == 99) {
			if (containsPoint(scrollLeftRegion, touchX, touchY)) {
				GameScreen2.panelContent.scrollBy(GameScreen2.titleHeight / 2);
				consumed = true;
			} else if (containsPoint(scrollRightRegion, touchX, touchY)) {
				GameScreen2.panelContent.scrollBy(-GameScreen2.titleHeight / 2);
				consumed = true;
			} else if (containsPoint(scrollPanelRegion, touchX, touchY)) {
				HG.onKey(6, false, false);
				consumed = true;
			}
		}

		if (panel == 1) {
			for (slot = 0; slot < LayoutScreen.visibleItems; ++slot) {
				// The detail panel is rebuilt for the tapped card; a second tap on the
				// already-highlighted card also sends key 7.
				if (containsPoint(cardRegionStart + slot, touchX, touchY)) {
					BattleMenu.buildDetailPanel(BattleMenu.categoryBuildings
							[BattleMenu.categoryCursor + BattleMenu.firstVisibleCategory]
							[slot + BattleMenu.firstVisibleCard]);
					if (BattleMenu.cardCursor == slot) {
						BattleMenu.cardCursor = slot;
						HG.onKey(7, false, false);
					} else {
						BattleMenu.cardCursor = slot;
					}
					consumed = true;
				}
			}
			for (slot = 0; slot < LayoutScreen.gridRowItems; ++slot) {
				if (containsPoint(categoryRegionStart + slot, touchX, touchY)) {
					// Choosing a category resets the card strip to its first card before the
					// detail panel is rebuilt.
					BattleMenu.categoryCursor = slot;
					BattleMenu.cardCursor = 0;
					BattleMenu.firstVisibleCard = 0;
					BattleMenu.buildDetailPanel(BattleMenu.categoryBuildings
							[BattleMenu.categoryCursor + BattleMenu.firstVisibleCategory]
							[BattleMenu.cardCursor + BattleMenu.firstVisibleCard]);
					consumed = true;
				}
			}
			if (containsPoint(scrollLeftRegion, touchX, touchY)) {
				GameScreen2.infoPanel.scrollBy(GameScreen2.titleHeight / 2);
				consumed = true;
			}
			if (containsPoint(scrollRightRegion, touchX, touchY)) {
				GameScreen2.infoPanel.scrollBy(-GameScreen2.titleHeight / 2);
				consumed = true;
			}
		}

		if (panel == 6) {
			// While a message is shown, only scrolling and region 4 respond; otherwise the three
			// choice regions send keys 3, 2 and 4.
			if (CheatMeter.messageShown) {
				if (containsPoint(scrollLeftRegion, touchX, touchY)) {
					GameScreen2.infoPanel.scrollBy(GameScreen2.titleHeight / 2);
					consumed = true;
				} else if (containsPoint(scrollRightRegion, touchX, touchY)) {
					GameScreen2.infoPanel.scrollBy(-GameScreen2.titleHeight / 2);
					consumed = true;
				} else if (containsPoint(scrollPanelRegion, touchX, touchY)) {
					HG.onKey(6, false, false);
					consumed = true;
				}
			} else {
				if (containsPoint(leftChoiceRegion, touchX, touchY)) {
					HG.onKey(3, false, false);
					consumed = true;
				}
				if (containsPoint(middleChoiceRegion, touchX, touchY)) {
					HG.onKey(2, false, false);
					consumed = true;
				}
				if (containsPoint(rightChoiceRegion, touchX, touchY)) {
					HG.onKey(4, false, false);
					consumed = true;
				}
			}
		}

		if (panel == 7) {
			// Tapping the slider requires inputCooldown to be exactly 0 and uses the same rounding
			// as a slider drag in onDrag.
			if (containsPoint(sliderRegion, touchX, touchY)
					&& GameScreen2.inputCooldown == 0) {
				int sliderLeft = regions[sliderRegion][0];
				int sliderWidth = regions[sliderRegion][IDX_RIGHT] - sliderLeft;
				total = BattleMenu.payoutSteps;
				int stepWidth = sliderWidth / total;
				int value = (touchX - sliderLeft + stepWidth / 2) / stepWidth;
				if (value >= 0 && value <= total)
					BattleMenu.payoutLevel = value;
				if (value < 0)
					BattleMenu.payoutLevel = 0;
				consumed = true;
			} else if (containsPoint(decreaseRegion, touchX, touchY)) {
				HG.onKey(3, false, false);
				consumed = true;
			} else if (containsPoint(increaseRegion, touchX, touchY)) {
				HG.onKey(4, false, false);
				consumed = true;
			} else if (containsPoint(popupRegion, touchX, touchY)) {
				HG.onKey(6, false, false);
				consumed = true;
			}
		}

		if (panel == 2) {
			for (slot = 0; slot < LayoutScreen.visibleRowCount; ++slot) {
				if (containsPoint(listRegionStart + slot, touchX, touchY)) {
					// The first tap on a row only moves the highlight and requests a redraw; a tap
					// on the highlighted row sends key 6.
					if (BattleMenu.selectedPos == slot) {
						HG.onKey(6, false, false);
					} else {
						BattleMenu.selectedPos = slot;
						GameScreen2.redrawFlag = true;
					}
					consumed = true;
				}
			}
		}

		if (panel == 3) {
			for (slot = 0; slot < BattleMenu.commandCount; ++slot) {
				if (containsPoint(commandTabRegion + slot, touchX, touchY)) {
					// Tapping the current tab confirms it and sets a 4-step input cooldown;
					// tapping another tab selects it, resets the detail height and direction, and
					// runs its command code.
					if (BattleMenu.cursor == slot) {
						HG.onKey(6, false, false);
						GameScreen2.inputCooldown = 4;
					} else {
						BattleMenu.cursor = slot;
						LayoutScreen.detailH = 0;
						LayoutScreen.detailDir = 0;
						BattleMenu.buildTooltip(GameScreen2.hitKind,
								BattleMenu.cursor);
						BattleMenu.handleAction(
								BattleMenu.commandCodes[BattleMenu.cursor],
								false, false);
					}
					consumed = true;
				}
			}
			// Paging and the areas above and below the tabs are checked only when no tab took the
			// tap.
			if (!consumed) {
				if (containsPoint(prevPageRegion, touchX, touchY)) {
					HG.onKey(3, false, false);
					consumed = true;
				} else if (containsPoint(nextPageRegion, touchX, touchY)) {
					HG.onKey(4, false, false);
					consumed = true;
				} else if (containsPoint(aboveTabsRegion, touchX, touchY)
						|| containsPoint(belowPanelRegion, touchX, touchY)) {
					HG.onKey(9, false, false);
					consumed = true;
				}
			}
		}

		if (panel == 4) {
			for (slot = 0; slot < 4; ++slot) {
				if (containsPoint(listRegionStart + slot, touchX, touchY)) {
					if (GameScreen2.lookPart == slot) {
						// Steps the chosen part back by one and wraps around. With 5 choices, 0
						// becomes (0 + 5 - 1) % 5 = 4; adding count - 1 before the modulo keeps
						// the result non-negative.
						GameScreen2.lookParts[GameScreen2.lookPart] = (GameScreen2.lookParts
								[GameScreen2.lookPart]
								+ GameScreen2.lookChoices[0][GameScreen2.lookPart] - 1)
								% GameScreen2.lookChoices[0][GameScreen2.lookPart];
						UnitMover.loadPlayerLook();
					} else {
						GameScreen2.lookPart = slot;
					}
					consumed = true;
				}
			}
			if (containsPoint(scrollLeftRegion, touchX, touchY)) {
				HG.onKey(5, false, false);
				consumed = true;
			}
			if (containsPoint(scrollRightRegion, touchX, touchY)) {
				HG.onKey(2, false, false);
				consumed = true;
			}
		}

		if (panel == 5) {
			if (containsPoint(prevPageRegion, touchX, touchY)) {
				HG.onKey(3, false, false);
				consumed = true;
			} else if (containsPoint(nextPageRegion, touchX, touchY)) {
				HG.onKey(4, false, false);
				consumed = true;
			} else if (containsPoint(cardStatsRegion, touchX, touchY)
					|| containsPoint(cardButtonRegion, touchX, touchY)) {
				HG.onKey(6, false, false);
				consumed = true;
			}
		}

		return consumed;
	}

	public static boolean checkComboSequence(int touchX, int touchY) {
		boolean consumed = false;

		// Tapping top-left with three corners already matched completes the sequence, presses key
		// 8 and unpauses; otherwise it starts a new sequence at step 0.
		if (containsPoint(topLeftCornerRegion, touchX, touchY)) {
			if (comboStep == 3) {
				comboStep = -1;
				HG.pressKey(8);
				HG.setPaused(false);
			} else {
				comboStep = 0;
				consumed = true;
			}
		}

		for (int slot = 0; slot < 3; ++slot) {
			// Top-right, bottom-right and bottom-left must follow in that order; any out-of-order
			// corner resets the sequence to -1.
			if (containsPoint(topRightCornerRegion + slot, touchX, touchY)) {
				if (comboStep == slot) {
					++comboStep;
					consumed = true;
				} else {
					comboStep = -1;
					consumed = false;
				}
			}
		}

		return consumed;
	}	

	/**
	 * Maps ten fixed text ids to replacement ids; any other id is returned unchanged.
	 */
	public static int touchTextId(int textId) {
		switch (textId) {
		case 131076:
			textId = 196613;
			break;
		case 131080:
			textId = 196614;
			break;
		case 131081:
			textId = 196615;
			break;
		case 131104:
			textId = 196616;
			break;
		case 131187:
			textId = 196618;
			break;
		case 131189:
			textId = 196619;
			break;
		case 131197:
			textId = 196620;
			break;
		case 131198:
			textId = 196621;
			break;
		case 131202:
			textId = 196622;
			break;
		case 131215:
			textId = 196623;
			break;
		default:
			break;
		}
		return textId;
	}
}
