/*
 * Draws a TextPager's lines inside a text box and scrolls them from key input, one static call per
 * frame. drawLines works out the row height and how many rows fit, then picks each line's vertical
 * start from the scroll mode. It draws each line either whole or split at inline markers, in a
 * plain or an outlined face. In modes 1 to 3 it then reads the last or held key and moves the
 * pager's pixel offset or line position, clamped to the text. drawLinesWithFont wraps the same
 * call in a temporary switch to the second custom font.
 */
package app.text;

import app.game.ColorConstants;
import app.popup.MainCanvas;
import app.popup.Scrollable;

/**
 * Layout pass for the popup text body, with four scroll modes:
 *   mode 0 = static, no scroll
 *   mode 1 = pixel-offset scroll, clipped to the text box
 *   mode 2 = line-index scroll
 *   mode 3 = paged scroll
 *
 * Lines may contain inline colour markers that start with the pager's
 * title token; when markers are honoured, they switch the outline
 * colour for the rest of the line.
 */
public final class TextLayout {

    public static void drawLines(final TextPager lines, final int x, final int y,
                                 final int anchor, final boolean useFont,
                                 final int innerSpacing, final boolean centerH,
                                 final boolean ignoreMarkers, final int mode) {
        // Row pitch is the font line height plus innerSpacing, so spacing 4 on the 24-pixel system
        // font gives 28.
        final int lineH = TextUtil.lineHeight(useFont, innerSpacing);
        // getWidth() serves as the box height; adding innerSpacing back lets the last row fit
        // without its trailing gap, e.g. (200 + 4) / 28 = 7 rows.
        final int visibleRows = (lines.getWidth() + innerSpacing) / lineH;
        int topPad = 0;
        int startY;

        if (!centerH) {
            // Shift binds looser than minus, so this halves the leftover space to centre the rows
            // vertically: (200 - 7 * 28) >> 1 = 2. When centerH is true, topPad stays 0.
            topPad = lines.getWidth() - lineH * visibleRows >> 1;
        }
        startY = topPad;
        if (mode == 1) {
            // Mode 1 clips to the box less the top and bottom padding, so lines scrolled partly
            // out are cut at its edges.
            TextUtil.pushClip(MainCanvas.graphics, 0, y + topPad, 640, lines.getWidth() - (topPad << 1));
        }
        // Called before the loop, ahead of any toggleColor calls made for markers.
        lines.restoreColor();
        for (int i = 0; i < lines.getLineCount(); i++) {
            int lineW = 0;
            int lineX = 0;
            if (lines.getTitle() != null) {
                boolean visible = false;
                if (mode == 0) {
                    // Mode 0 ignores the scroll position for placement; it only stops drawing
                    // after position + visibleRows lines.
                    if (i < lines.getPosition() + visibleRows) {
                        visible = true;
                    }
                } else if (mode == 1) {
                    // A line counts as visible if its top is above the box bottom and its bottom,
                    // less the spacing, is below the box top.
                    if (y + topPad + lines.getOffset() + lineH * i < y + lines.getWidth() - topPad
                            && lines.getOffset() + lineH * i + lineH - innerSpacing > 0) {
                        visible = true;
                        startY = topPad + lines.getOffset();
                    }
                } else if (mode == 2) {
                    // Modes 2 and 3 draw alike; startY shifts up by whole rows so line 'position'
                    // lands in the first row. They differ only in how keys move the position.
                    if (i >= lines.getPosition() && i < lines.getPosition() + visibleRows) {
                        visible = true;
                        startY = topPad - lineH * lines.getPosition();
                    }
                } else if (mode == 3) {
                    if (i >= lines.getPosition() && i < lines.getPosition() + visibleRows) {
                        visible = true;
                        startY = topPad - lineH * lines.getPosition();
                    }
                }
                if (visible) {
                    lineW = TextUtil.measureWidth(lines.getLine(i), lines.getTitle(),
                            lines.isTrimmed(), useFont, ignoreMarkers);
                    // Anchor 17 centres the line on x, anchor 24 right-aligns it, and any other
                    // value left-aligns it.
                    lineX = (anchor == 17) ? -(lineW >> 1)
                            : ((anchor == 24) ? -lineW
                            : 0);
                }
                // Markers are walked even on hidden lines, so colour changes made above the view
                // still carry into the visible lines below.
                final int len = lines.getLine(i).length();
                final int skipLen = TextUtil.separatorWidth(lines.getTitle(), lines.isTrimmed());
                int j = 0;
                int k = 0;
                while (j < len) {
                    // j is the next marker start, or the line end when none is left, which ends
                    // the loop after the last segment.
                    if ((j = lines.getLine(i).indexOf(lines.getTitle(), k)) == -1) {
                        j = len;
                    }
                    if (visible) {
                        // Equal origin values select plain text; otherwise the text is outlined
                        // with getOriginY() as the outline colour and the current graphics colour
                        // as the fill.
                        if (lines.getOriginX() == lines.getOriginY()) {
                            TextUtil.drawTextInMode(
                                    lines.getLine(i).substring(k, j),
                                    x + lineX,
                                    y + startY + lineH * i,
                                    20, useFont);
                        } else {
                            TextUtil.drawOutlinedText(
                                    lines.getLine(i).substring(k, j),
                                    x + lineX,
                                    y + startY + lineH * i,
                                    20, useFont,
                                    MainCanvas.graphics.getColor(),
                                    lines.getOriginY());
                        }
                    }
                    if (j < len) {
                        if (visible) {
                            // The next segment starts right after this one; the marker itself
                            // takes no width.
                            lineX += TextUtil.stringWidth(lines.getLine(i).substring(k, j), useFont);
                        }
                        // A marker spans the title token plus 2 characters when trimmed or 6 when
                        // not, as separatorWidth gives.
                        k = j + skipLen;
                        // Marker values are parsed only when ignoreMarkers is true; otherwise the
                        // marker text is skipped and the colour stays unchanged.
                        if (ignoreMarkers) {
                            final String token = lines.getLine(i).substring(j, k);
                            final String title = lines.getTitle();
                            final boolean trimmed = lines.isTrimmed();
                            final String value = token.substring(title.length());
                            int n;
                            if (!trimmed) {
                                // Untrimmed markers carry a hex colour value.
                                n = Integer.parseInt(value, 16);
                            } else {
                                // Trimmed markers carry an index into the colour table.
                                n = Integer.parseInt(value);
                                if (n >= 0 && n < ColorConstants.HIGHLIGHT_COLORS.length) {
                                    n = ColorConstants.HIGHLIGHT_COLORS[n];
                                } else {
                                    // An index outside the highlight table is passed on as -1.
                                    n = -1;
                                }
                            }
                            lines.toggleColor(n);
                        }
                    }
                }
            } else {
                // Without a title token the line is drawn whole, using the same visibility rules
                // as above, but skipping hidden lines outright.
                if (mode == 0) {
                    if (i >= lines.getPosition() + visibleRows) {
                        continue;
                    }
                } else if (mode == 1) {
                    if (y + topPad + lines.getOffset() + lineH * i >= y + lines.getWidth() - topPad
                            || lines.getOffset() + lineH * i + lineH - innerSpacing <= 0) {
                        continue;
                    }
                    startY = topPad + lines.getOffset();
                } else if (mode == 2) {
                    if (i < lines.getPosition() || i >= lines.getPosition() + visibleRows) {
                        continue;
                    }
                    startY = topPad - lineH * lines.getPosition();
                } else if (mode == 3) {
                    if (i < lines.getPosition() || i >= lines.getPosition() + visibleRows) {
                        continue;
                    }
                    startY = topPad - lineH * lines.getPosition();
                }
                final int w = TextUtil.measureWidth(lines.getLine(i), lines.getTitle(),
                        lines.isTrimmed(), useFont, ignoreMarkers);
                lineX = (anchor == 17) ? -(w >> 1)
                        : ((anchor == 24) ? -w
                        : 0);
                if (lines.getOriginX() == lines.getOriginY()) {
                    TextUtil.drawTextInMode(
                            lines.getLine(i),
                            x + lineX,
                            y + startY + lineH * i,
                            20, useFont);
                } else {
                    TextUtil.drawOutlinedText(
                            lines.getLine(i),
                            x + lineX,
                            y + startY + lineH * i,
                            20, useFont,
                            MainCanvas.graphics.getColor(),
                            lines.getOriginY());
                }
            }
        }
        if (mode == 1) {
            TextUtil.popClip(MainCanvas.graphics);
        }
        // Scrolling happens only when the text overflows the box, and never in mode 0.
        if (lines.getLineCount() > visibleRows && mode != 0) {
            // Holding a key for more than 5 counts reads the held key instead of the last one.
            int key = MainCanvas.frameCounter > 5 ? MainCanvas.pressedId : MainCanvas.lastKey;
            switch (key) {
                case -2:
                // Keys -2 and 56 move forward through the text.
                case 56:
                    if (mode == 1) {
                        lines.advanceOffset(-5);
                        // The offset may not fall below the box height minus the text height, e.g.
                        // 196 - 10 * 28 = -84, where the last line's bottom meets the box bottom.
                        if (lines.getOffset() < lines.getWidth() - (topPad << 1) - lines.getLineCount() * lineH) {
                            lines.setOffset(lines.getWidth() - (topPad << 1) - lines.getLineCount() * lineH);
                        }
                    } else if (mode == 2) {
                        lines.advancePosition(1);
                        // The position stops where the last page is full, e.g. 10 lines in 7 rows
                        // stop at position 3.
                        if (lines.getPosition() + visibleRows >= lines.getLineCount()) {
                            lines.setPosition(lines.getLineCount() - visibleRows);
                        }
                    } else if (mode == 3) {
                        lines.advancePosition(visibleRows);
                        // A page step past the end is undone, so with 10 lines and 7 rows the
                        // position goes 0 to 7 and stays there; the last page then shows only 3
                        // lines.
                        if (lines.getPosition() >= lines.getLineCount()) {
                            lines.advancePosition(-visibleRows);
                        }
                    }
                    break;
                case -1:
                // Keys -1 and 50 move back, clamped at the top: offset 0 or position 0.
                case 50:
                    if (mode == 1) {
                        lines.advanceOffset(5);
                        if (lines.getOffset() > 0) {
                            lines.setOffset(0);
                        }
                    } else if (mode == 2) {
                        lines.advancePosition(-1);
                        if (lines.getPosition() < 0) {
                            lines.setPosition(0);
                        }
                    } else if (mode == 3) {
                        lines.advancePosition(-visibleRows);
                        if (lines.getPosition() < 0) {
                            lines.setPosition(0);
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Draws with fontSets[1] and afterward sets fontSets[0], whatever was set before. Anchor 20,
     * the custom font, no top padding and no marker parsing are fixed here.
     */
    public final void drawLinesWithFont(final TextPager lines, final int x, final int y,
                                        final int anchor, final boolean useFont,
                                        final int width, final int innerSpacing,
                                        final boolean centerH, final boolean ignoreMarkers,
                                        final int mode, final Scrollable listener) {
        TextUtil.fontSet = TextUtil.fontSets[1];
        drawLines(lines, x, y, 20, true, innerSpacing, true, false, mode);
        TextUtil.fontSet = TextUtil.fontSets[0];
    }
}
