/*
 * Lays out a list of mixed items (wrapped or single-line text, gaps, packed sprite frames, bars,
 * separators and other item objects) in a clipped panel, and paints the visible part each frame
 * while moving its scroll offset. Each add method appends the item to items and its int[] layout
 * record to itemInfo at the same index, and grows contentWidth and contentHeight; paint reads both
 * vectors in step. When scrollStep is zero, items stack vertically with eased scrolling, arrows, a
 * thumb and touch regions. Otherwise text runs left to right as a drifting ticker.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class ScrollPanel {
    /**
     * Bit 1 keeps each text on one unwrapped line, bits 1 and 4 together place such lines side by
     * side, and bit 2 makes both scroll offsets wrap around the content size.
     */
    int flags;
    int width;
    int height;
    int contentWidth;
    int contentHeight;
    private int scrollX;
    private int scrollY;
    /**
     * Horizontal advance per frame in automatic mode; zero selects the vertical layout in paint
     * and any other value selects the left-to-right one.
     */
    int scrollStep;
    /**
     * 0 lets scrollX drift by scrollStep; 1 eases scrollY toward scrollTarget, which scrollBy
     * sets.
     */
    private int scrollMode;
    private int scrollTarget;
    int arrowImage;
    /**
     * Frames left before the automatic horizontal drift resumes, set by setPause.
     */
    private int pauseTicks;
    private int pauseDelay;
    /**
     * Offset from the panel's left edge at which the scroll arrows and thumb are centred.
     */
    int arrowX;
    /**
     * Parallel to itemInfo: element i of one belongs with element i of the other. Each info array
     * holds alignment bits in [0], width in [1], height in [2], the font in [3], text drawing
     * values in [4] to [6] and the icon-to-text gap in [8].
     */
    Vector items;
    Vector itemInfo;

    public ScrollPanel(int width, int height, int flags) {
        this.flags = flags;
        this.width = width;
        this.height = height;
        this.arrowImage = 2;
        this.items = new Vector(10, 10);
        this.itemInfo = new Vector(10, 10);
        this.scrollMode = 0;
        this.scrollTarget = 0;
    }

    private ScrollPanel() {
    }

    /**
     * Clears the items and the content size but leaves scrollX, scrollY and scrollMode unchanged;
     * call resetScroll as well to start again from the origin.
     */
    public final void reinit(int width, int height, int flags) {
        this.flags = flags;
        this.width = width;
        this.height = height;
        this.items.removeAllElements();
        this.itemInfo.removeAllElements();
        this.contentWidth = 0;
        this.contentHeight = 0;
        this.scrollTarget = 0;
    }

    /**
     * Writes width into info[1] and height into info[2] of the caller's array and stores that
     * array by reference, so later changes to it also affect this item.
     */
    public final void addText(String text, int[] info) {
        int lineHeight = Layout.fontHeight(info[3]);
        int textWidth;
        int arrowWidth;
        int lineWidth;
        if ((this.flags & 1) == 1) {
            textWidth = Layout.getFont(info[3]).stringWidth(text);
            info[1] = textWidth;
            info[2] = lineHeight;
            this.items.addElement(TextWrapper.prepareLine(text));
            this.itemInfo.addElement(info);
            // Side by side, widths add up and the row is as tall as the tallest line; otherwise
            // lines stack and the content is as wide as the widest one.
            if ((this.flags & 5) == 5) {
                this.contentWidth += textWidth;
                this.contentHeight = Math.max(this.contentHeight, lineHeight);
            } else {
                this.contentWidth = Math.max(this.contentWidth, textWidth);
                this.contentHeight += lineHeight;
            }
        } else {
            // Wrapping leaves room for the arrow sprite. Every wrapped line shares the same info
            // array and counts as the full panel width, so three lines in a 20 px font add 60 to
            // contentHeight.
            arrowWidth = Layout.getSpriteWidth(this.arrowImage);
            String[] lines = TextWrapper.wrap(text, Layout.getFont(info[3]), this.width - arrowWidth);
            lineWidth = this.width;
            info[1] = lineWidth;
            info[2] = lineHeight;

            for (int index = 0; index < lines.length; ++index) {
                this.items.addElement(lines[index]);
                this.itemInfo.addElement(info);
                this.contentHeight += lineHeight;
            }

            this.contentWidth = Math.max(this.contentWidth, lineWidth);
        }
    }

    /**
     * The byte is both the stored item and the row height in pixels; its width of 1 keeps
     * contentWidth non-zero, so paint does not skip a panel holding only gaps.
     */
    public final void addGap(Byte value, int[] info) {
        byte size = value.byteValue();
        info[1] = 1;
        info[2] = size;
        this.items.addElement(value);
        this.itemInfo.addElement(info);
        this.contentWidth = Math.max(this.contentWidth, 1);
        this.contentHeight += size;
    }

    public final void addImage(int image, int frame, int[] info) {
        int imageHeight = Layout.getSpriteHeight(image);
        int imageWidth = Layout.getSpriteWidth(image);
        // image id in the upper 16 bits, frame in the lower ones
        Integer packed = new Integer((image << 16) + frame);
        info[1] = imageWidth;
        info[2] = imageHeight;
        this.items.addElement(packed);
        this.itemInfo.addElement(info);
        this.contentWidth = Math.max(this.contentWidth, imageWidth);
        this.contentHeight += imageHeight;
    }

    public final void addBar(short barIcon, short barFrame, int value, int[] info) {
        int iconHeight = 0;
        // A negative icon id adds no icon height. The row is as tall as the larger of the icon and
        // sprite 322, and its width of 0 leaves contentWidth unchanged.
        if (barIcon >= 0) {
            iconHeight = Layout.getSpriteHeight(barIcon);
        }

        int rowHeight = Math.max(iconHeight, Layout.getSpriteHeight(322));
        info[1] = 0;
        info[2] = rowHeight;
        this.items.addElement(new BarItem(barIcon, barFrame, value));
        this.itemInfo.addElement(info);
        this.contentHeight += rowHeight;
    }

    /**
     * A separator takes a fixed 126 px row and is drawn by LayoutScreen.paintStats.
     */
    public final void addSeparator(int[] info) {
        Separator separator = new Separator();
        info[1] = 0;
        info[2] = 126;
        this.items.addElement(separator);
        this.itemInfo.addElement(info);
        this.contentHeight += 126;
    }

    public final void paint(Graphics g, int x, int y, int anchor) {
        // Empty content paints nothing, which also keeps the modulo and thumb arithmetic below
        // from dividing by zero.
        if (this.contentWidth != 0 && this.contentHeight != 0) {
            // Anchor bits move the given point to the panel's top-left corner: 1 centres and 8
            // right-aligns horizontally, 2 centres and 32 bottom-aligns vertically, and 0 takes x,
            // y as the corner.
            if (anchor != 0) {
                if ((anchor & 1) == 1) {
                    x -= this.width / 2;
                } else if ((anchor & 8) == 8) {
                    x -= this.width;
                }

                if ((anchor & 2) == 2) {
                    y -= this.height / 2;
                } else if ((anchor & 32) == 32) {
                    y -= this.height;
                }
            }

            // Scroll offsets only change while HG.isPaused() is false, so a paused frame repaints
            // at the same offset.
            if (!HG.isPaused()) {
                int step;
                // In automatic mode scrollX moves only when the content is wider than the panel,
                // and only after pauseTicks has counted down to zero.
                if (this.scrollMode == 0) {
                    if (this.contentWidth > this.width) {
                        if (this.pauseTicks > 0) {
                            --this.pauseTicks;
                        } else {
                            this.scrollX += this.scrollStep;
                        }
                    }

                    if (this.pauseDelay > 0) {
                        --this.pauseDelay;
                    } else {
                        this.scrollY = this.scrollY;
                    }
                }

                if (this.scrollMode == 1) {
                    if (this.scrollTarget < this.scrollY) {
                        // Each frame moves by the remaining distance scaled by Utils.factors[4] /
                        // Utils.factors[5], but never by less than 1 px, so a small remaining gap
                        // that rounds to zero still moves.
                        step = (this.scrollY - this.scrollTarget) * Utils.factors[4] / Utils.factors[5];
                        if (step == 0) {
                            step = 1;
                        }

                        this.scrollY -= step;
                    }

                    if (this.scrollTarget > this.scrollY) {
                        step = (this.scrollTarget - this.scrollY) * Utils.factors[4] / Utils.factors[5];
                        if (step == 0) {
                            step = 1;
                        }

                        this.scrollY += step;
                    }
                }

                // In wrap mode, Java's % keeps the sign of the dividend, so a negative result is
                // shifted up: contentWidth 100 and scrollX -30 give -30, then 70.
                if ((this.flags & 2) == 2) {
                    this.scrollX %= this.contentWidth;
                    this.scrollY %= this.contentHeight;
                    if (this.scrollX < 0) {
                        this.scrollX += this.contentWidth;
                    }

                    if (this.scrollY < 0) {
                        this.scrollY += this.contentHeight;
                    }
                } else if ((this.flags & 1) == 1) {
                    if (this.scrollX > this.contentWidth) {
                        this.scrollX = -this.contentWidth;
                    }
                } else {
                    // Otherwise both offsets go through Numbers.clamp, with the overflow (content
                    // size minus panel size) as the limit.
                    this.scrollX = Numbers.clamp(this.scrollX, this.contentWidth - this.width);
                    this.scrollY = Numbers.clamp(this.scrollY, this.contentHeight - this.height);
                    // In eased mode, reaching either end pulls scrollTarget onto that end, which
                    // cancels the extra step that scrollBy allows past it.
                    if (this.scrollMode == 1) {
                        if (this.scrollY <= 0) {
                            this.scrollTarget = 0;
                        }

                        if (this.scrollY >= this.contentHeight - this.height) {
                            this.scrollTarget = this.contentHeight - this.height;
                        }
                    }
                }
            }

            // The caller's clip is saved here and restored after drawing, so clipping to the panel
            // does not carry over to later drawing.
            int clipX = g.getClipX();
            int clipY = g.getClipY();
            int clipHeight = g.getClipHeight();
            int clipWidth = g.getClipWidth();
            // When the panel starts above the screen, its own top becomes the clip top, so rows at
            // negative y are not cut off by the caller's clip.
            if (y < 0) {
                clipY = y;
            }

            int left = Math.max(clipX, x);
            int top = Math.max(clipY, y);
            // The visible size is the panel's overlap with the clip's right and bottom edges; the
            // return happens before the clip is changed.
            int visibleWidth = Math.min(clipX - x + clipWidth, this.width);
            int visibleHeight = Math.min(clipY - y + clipHeight, this.height);
            if (visibleWidth <= 0 || visibleHeight <= 0) {
                return;
            }

            g.setClip(left, top, visibleWidth, visibleHeight);
            int start;
            int end;
            int pos;
            int halfArrowWidth;
            Object item;
            int[] info;
            int textX;
            int textAnchor;
            // In the vertical layout, pos is each row's offset from the panel top and starts at
            // -scrollY. Rows that end above the panel only advance pos, and drawing stops once pos
            // passes end.
            if (this.scrollStep == 0) {
                start = this.scrollY;
                end = start + this.height;
                pos = -start;
                halfArrowWidth = Layout.getSpriteWidth(this.arrowImage) / 2;
                int arrowHeight = Layout.getSpriteHeight(this.arrowImage);

                for (int index = 0; index < this.items.size(); ++index) {
                    item = this.items.elementAt(index);
                    info = (int[]) this.itemInfo.elementAt(index);
                    if (pos + info[2] < 0) {
                        pos += info[2];
                    } else {
                        int rowY = pos + top;
                        if (item instanceof String) {
                            // Under mask 13, value 1 centres a row and value 8 right-aligns it;
                            // any other combination draws left-aligned. While the content can
                            // scroll, centred and right-aligned rows move left by part of the
                            // arrow width to stay clear of the arrows.
                            switch (info[0] & 13) {
                                case 1:
                                    if (this.scrollY > 0 || this.height < this.contentHeight - this.scrollY) {
                                        textX = left + visibleWidth / 2 - halfArrowWidth / 2 + 1;
                                        textAnchor = 17;
                                        break;
                                    }

                                    textX = left + visibleWidth / 2;
                                    textAnchor = 17;
                                    break;
                                case 8:
                                    if (this.scrollY > 0 || this.height < this.contentHeight - this.scrollY) {
                                        textX = left + visibleWidth - halfArrowWidth;
                                        textAnchor = 24;
                                        break;
                                    }

                                    textX = left + visibleWidth;
                                    textAnchor = 24;
                                    break;
                                default:
                                    textX = left;
                                    textAnchor = 20;
                            }

                            Layout.drawText(g, textX, rowY, (String) item, info[3], textAnchor, info[4], info[5], info[6]);
                        }

                        // Integer items are the packed sprite frames from addImage, aligned the
                        // same way as text.
                        if (item instanceof Integer) {
                            switch (info[0] & 13) {
                                case 1:
                                    if (this.scrollY > 0 || this.height < this.contentHeight - this.scrollY) {
                                        textX = left + visibleWidth / 2 - halfArrowWidth / 2 + 1;
                                        textAnchor = 17;
                                        break;
                                    }

                                    textX = left + visibleWidth / 2;
                                    textAnchor = 17;
                                    break;
                                case 8:
                                    if (this.scrollY > 0 || this.height < this.contentHeight - this.scrollY) {
                                        textX = left + visibleWidth - halfArrowWidth;
                                        textAnchor = 24;
                                        break;
                                    }

                                    textX = left + visibleWidth;
                                    textAnchor = 24;
                                    break;
                                default:
                                    textX = left;
                                    textAnchor = 20;
                            }

                            int packed = ((Integer) item).intValue();
                            Layout.drawSprite(g, textX, rowY, packed / 65536, packed & 0xffff, textAnchor);
                        }

                        if (item instanceof IconText) {
                            IconText iconText = (IconText) item;
                            short iconId = iconText.icon;
                            short frame = iconText.frame;
                            String[] lines = iconText.lines;
                            // Values 2, 16 and 32 centre, top-align or bottom-align the icon
                            // within the row height; any other value leaves the icon at the row
                            // top.
                            switch (info[0] & 50) {
                                case 2:
                                    rowY = pos + top + info[2] / 2 - Layout.getSpriteHeight(iconId) / 2;
                                    break;
                                case 16:
                                    rowY = pos + top;
                                    break;
                                case 32:
                                    rowY = pos + top + info[2] - Layout.getSpriteHeight(iconId);
                            }

                            Layout.drawSprite(g, left, rowY, iconId, frame, 20);
                            // The text block is aligned separately by its own height (line count
                            // times font height), so the icon and the text are each placed on
                            // their own.
                            switch (info[0] & 50) {
                                case 2:
                                    rowY = pos + top + info[2] / 2 - lines.length * Layout.fontHeight(info[3]) / 2;
                                    break;
                                case 16:
                                    rowY = pos + top;
                                    break;
                                case 32:
                                    rowY = pos + top + info[2] - lines.length * Layout.fontHeight(info[3]);
                            }

                            // The text starts after the icon plus the gap held in info[8].
                            int textLeft = left + Layout.getSpriteWidth(iconId) + info[8];

                            for (int line = 0; line < lines.length; ++line) {
                                Layout.drawText(g, textLeft, rowY, lines[line], info[3], 20, info[4], info[5], info[6]);
                                rowY += Layout.fontHeight(info[3]);
                            }
                        }

                        if (item instanceof AmountPair) {
                            AmountPair pair = (AmountPair) item;
                            short firstIcon = pair.firstIcon;
                            short firstAmount = pair.firstAmount;
                            short secondIcon = pair.secondIcon;
                            short secondAmount = pair.secondAmount;
                            textX = left;
                            rowY = pos + top;
                            // Each amount is drawn only when it is positive. The second amount
                            // moves to the panel's horizontal centre only if the first was drawn;
                            // otherwise it takes the left position.
                            if (firstAmount > 0) {
                                Layout.drawSprite(g, textX, rowY, firstIcon, 0, 20);
                                Layout.drawNumber(g, textX + Layout.getSpriteWidth(firstIcon) + 3, rowY + info[2] / 2, firstAmount, 6, 62);
                                textX += visibleWidth / 2;
                            }

                            if (secondAmount > 0) {
                                Layout.drawSprite(g, textX, rowY, secondIcon, 0, 20);
                                Layout.drawNumber(g, textX + Layout.getSpriteWidth(secondIcon) + 3, rowY + info[2] / 2, secondAmount, 6, 62);
                            }
                        }

                        if (item instanceof BarItem) {
                            BarItem bar = (BarItem) item;
                            short barIcon = bar.icon;
                            short barFrame = bar.frame;
                            int barImage = bar.barImage;
                            int percent = bar.percent;
                            int barWidth = visibleWidth;
                            int fillX = 0;
                            int fillWidth = 0;
                            int fillY = 0;
                            int fillHeight = 0;
                            int barX = left;
                            rowY = pos + top;
                            // The icon is drawn only for ids above 0, and its width is taken from
                            // the bar.
                            if (barIcon > 0) {
                                Layout.drawSprite(g, barX, rowY + info[2] / 2, barIcon, barFrame, 6);
                                barX += Layout.getSpriteWidth(barIcon);
                                barWidth -= Layout.getSpriteWidth(barIcon);
                            }

                            Layout.drawBar(g, barX, rowY + info[2] / 2 - Layout.getSpriteHeight(barImage) / 2, barWidth, barImage);
                            // Case 322 falls through into default, so only that bar image gets 6
                            // px insets and a fill area; for any other image the fill sizes stay
                            // 0, and the number and sprite 65 are still drawn. For example, width
                            // 200 with no icon and 45 gives fillWidth 188 and a fill of 188 * 45 /
                            // 100 = 84 px.
                            switch (barImage) {
                                case 322:
                                    fillX = 6;
                                    fillY = 6;
                                    fillWidth = barWidth - 12;
                                    fillHeight = Layout.getSpriteHeight(barImage) - 12;
                                default:
                                    g.setColor(2865664);
                                    g.fillRect(barX + fillX, rowY + info[2] / 2 - Layout.getSpriteHeight(barImage) / 2 + fillY, fillWidth * percent / 100, fillHeight);
                                    g.setColor(6999628);
                                    g.drawLine(barX + fillX, rowY + info[2] / 2 - Layout.getSpriteHeight(barImage) / 2 + fillY, barX + fillX - 1 + fillWidth * percent / 100, rowY + info[2] / 2 - Layout.getSpriteHeight(barImage) / 2 + fillY);
                                    g.setColor(1999360);
                                    g.drawLine(barX + fillX, rowY + info[2] / 2 - Layout.getSpriteHeight(barImage) / 2 + fillY + fillHeight - 1, barX + fillX - 1 + fillWidth * percent / 100, rowY + info[2] / 2 - Layout.getSpriteHeight(barImage) / 2 + fillY + fillHeight - 1);
                                    // The number and sprite 65 frame 4 are placed around the
                                    // centre of the fill, with the sprite after the digits.
                                    Layout.drawNumber(g, barX + fillX + fillWidth / 2 - Layout.getSpriteWidth(65), rowY + info[2] / 2, percent, 3, 62);
                                    Layout.drawSprite(g, barX + fillX + fillWidth / 2 + MapRenderer.countDigits(percent) * Layout.getSpriteWidth(62) / 2 - Layout.getSpriteWidth(65) / 2, rowY + info[2] / 2, 65, 4, 6);
                            }
                        }

                        // Separator and ProgressBar items draw at the row origin, and a
                        // ProgressBar also records its own touch regions while painting.
                        if (item instanceof Separator) {
                            LayoutScreen.paintStats(g, 0, left, pos + top, true, false);
                        }

                        if (item instanceof ProgressBar) {
                            ((ProgressBar) item).paint(g, left, pos + top);
                        }

                        // pos grows by the row height before the stop check, so the row that
                        // crosses end is still drawn.
                        pos += info[2];
                        if (pos > end) {
                            break;
                        }
                    }
                }

                // The clip widens to the full Layout.width so that arrows at arrowX can lie
                // outside the panel width. All four scroll regions are first set to -1
                // coordinates, so old arrow and thumb regions disappear when the content fits.
                if (this.arrowImage != 0) {
                    g.setClip(left, top, Layout.width, visibleHeight);
                    TouchRegions.setRegion(TouchRegions.scrollPanelRegion, left, top, visibleWidth, visibleHeight);
                    TouchRegions.setRegion(TouchRegions.scrollRightRegion, -1, -1, -1, 1);
                    TouchRegions.setRegion(TouchRegions.scrollLeftRegion, -1, -1, -1, 1);
                    TouchRegions.setRegion(TouchRegions.scrollTrack, -1, -1, -1, 1);
                    TouchRegions.setRegion(TouchRegions.scrollThumb, -1, -1, -1, 1);
                    if (this.height < this.contentHeight) {
                        Layout.drawSprite(g, left + this.arrowX, top + arrowHeight, this.arrowImage, 5, 33);
                        Layout.drawSprite(g, left + this.arrowX, top + visibleHeight - arrowHeight + arrowHeight, this.arrowImage, 6, 33);
                        // scrollRightRegion covers the upper arrow and scrollLeftRegion covers the
                        // lower one.
                        TouchRegions.setRegion(TouchRegions.scrollRightRegion, left + this.arrowX - Layout.getSpriteWidth(this.arrowImage) / 2, top, Layout.getSpriteWidth(this.arrowImage), Layout.getSpriteHeight(this.arrowImage));
                        TouchRegions.setRegion(TouchRegions.scrollLeftRegion, left + this.arrowX - Layout.getSpriteWidth(this.arrowImage) / 2, top + visibleHeight - arrowHeight, Layout.getSpriteWidth(this.arrowImage), Layout.getSpriteHeight(this.arrowImage));
                        if (this.contentHeight > 0) {
                            // The thumb length is the track (panel height minus both arrows)
                            // scaled by height / contentHeight, and its offset spreads scrollY
                            // over the free part of the track. With height 200, 20 px arrows and
                            // content 400, the track is 160, the thumb is 80, and scrollY 100
                            // gives an offset of (160 - 80) * 100 / 200 = 40.
                            int thumbHeight = (this.height - (arrowHeight << 1)) * this.height / this.contentHeight;
                            int thumbY = (this.height - (arrowHeight << 1) - thumbHeight) * this.scrollY / (this.contentHeight - this.height);
                            // Three nested fills in colours 29, 30 and 31 draw a 13 px outline, an
                            // 11 px body inside it and a 5 px strip on the left.
                            g.setColor(Layout.getColor(29));
                            g.fillRect(left + this.arrowX - 6, top + arrowHeight + thumbY, 13, thumbHeight);
                            g.setColor(Layout.getColor(30));
                            g.fillRect(left + this.arrowX - 6 + 1, top + arrowHeight + thumbY + 1, 11, thumbHeight - 2);
                            g.setColor(Layout.getColor(31));
                            g.fillRect(left + this.arrowX - 6 + 1, top + arrowHeight + thumbY + 2, 5, thumbHeight - 3);
                            TouchRegions.setRegion(TouchRegions.scrollTrack, left + this.arrowX, top + arrowHeight, Layout.getSpriteWidth(this.arrowImage), visibleHeight - (arrowHeight << 1));
                            TouchRegions.setRegion(TouchRegions.scrollThumb, left + this.arrowX, top + arrowHeight + thumbY, Layout.getSpriteWidth(this.arrowImage), thumbHeight);
                        }
                    }
                }
            } else {
                // In the horizontal layout, items run left to right by their width info[1],
                // starting from -scrollX, and only String items are drawn.
                start = this.scrollX;
                end = start + this.width;
                pos = -start;
                halfArrowWidth = 0;
                int extraY = 0;

                for (int column = 0; column < this.items.size(); ++column) {
                    item = this.items.elementAt(column);
                    info = (int[]) this.itemInfo.elementAt(column);
                    if (pos + info[1] < 0) {
                        pos += info[1];
                    } else {
                        halfArrowWidth = 0;
                        extraY = 0;
                        int rowY = top;
                        if (item instanceof String) {
                            switch (info[0] & 13) {
                                case 1:
                                    textX = left + visibleWidth / 2;
                                    textAnchor = 17;
                                    break;
                                case 8:
                                    textX = left + visibleWidth;
                                    textAnchor = 24;
                                    break;
                                default:
                                    textX = left;
                                    textAnchor = 20;
                            }

                            // When the content is wider than the panel, alignment is ignored and
                            // the text is drawn at its scrolled position, so it moves with
                            // scrollX.
                            if (this.width < this.contentWidth) {
                                textX = pos + left;
                                textAnchor = 20;
                            }

                            Layout.drawText(g, textX, rowY, (String) item, info[3], textAnchor, info[4], info[5], info[6]);
                        }

                        pos += info[1];
                        if (pos > end) {
                            break;
                        }
                    }
                }
            }

            g.setClip(clipX, clipY, clipWidth, clipHeight);
        }
    }

    /**
     * The horizontal drift waits this many unpaused frames before moving again; pauseDelay is
     * reset to 0 at the same time.
     */
    public final void setPause(int ticks) {
        this.pauseTicks = ticks;
        this.pauseDelay = 0;
    }

    /**
     * Switches to eased vertical scrolling and moves the target by amount. The target may pass
     * either end by one step: content 400, height 200, target 220 and amount 40 give 260, which is
     * capped at 240, and paint pulls it back once scrollY reaches the end.
     */
    public final void scrollBy(int amount) {
        this.scrollMode = 1;
        this.scrollTarget += amount;
        if (this.scrollTarget > this.contentHeight - this.height + amount) {
            this.scrollTarget = this.contentHeight - this.height + amount;
        }

        if (this.scrollTarget < -Math.abs(amount)) {
            this.scrollTarget = -Math.abs(amount);
        }
    }

    /**
     * Returns to automatic mode at the origin; scrollTarget keeps its old value, and the next
     * scrollBy adds to it.
     */
    public final void resetScroll() {
        this.scrollX = 0;
        this.scrollY = 0;
        this.scrollMode = 0;
    }

    /**
     * Only the visible height changes: wrapped lines are not rebuilt, and the scroll limits follow
     * on the next paint.
     */
    public final void setHeight(int height) {
        this.height = height;
    }

    public final int getContentHeight() {
        return this.contentHeight;
    }
}
