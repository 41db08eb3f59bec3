/*
 * Draws, measures, splits and wraps text with either a selectable custom font or the canvas's
 * small system font, always onto MainCanvas.graphics. Marker-aware routines treat each occurrence
 * of a token plus 2 or 6 characters as invisible when measuring and wrapping, using separatorWidth
 * for the length. Width routines build on charWidth, so wrapping and measuring agree with what the
 * custom font draws. pushClip and popClip save and restore one clip rectangle around a banded
 * draw.
 */
package app.text;

import app.effect.CustomFont;
import app.popup.MainCanvas;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;

/**
 * Shared text drawing, measuring and word-wrapping helpers, working
 * either with the custom font or with the system font.
 */
public final class TextUtil {

    /**
     * The font used by every useFont path; lineHeightForFont and TextLayout switch it for one call
     * and then set fontSets[0].
     */
    public static CustomFont fontSet;
    /** Available custom fonts; index 0 is the default. */
    public static CustomFont[] fontSets;

    /**
     * One saved clip only, so a second pushClip before popClip overwrites the first saved
     * rectangle.
     */
    private static int[] savedClip;

    /**
     * Always draws with the custom font.
     */
    public static void drawText(final String text, final int x, final int y, final int flags) {
        drawTextInMode(text, x, y, flags, true);
    }

    public static void drawTextInMode(final String text, final int x, final int y,
                                      final int flags, final boolean useFont) {
        if (useFont) {
            fontSet.drawString(MainCanvas.graphics, text, x, y, flags);
        } else {
            MainCanvas.graphics.drawString(text, x, y, flags);
        }
    }

    public static void drawOutlinedText(final String text, final int x, final int y,
                                        final int flags, final boolean useFont,
                                        final int colorPrimary, final int colorOutline) {
        if (useFont) {
            fontSet.drawOutlinedString(MainCanvas.graphics, text, x, y, flags, colorPrimary, colorOutline);
            return;
        }
        // The system font has no outline, so four copies offset by one pixel in the outline colour
        // are drawn first and the fill goes on top; with equal colours only the fill is drawn.
        if (colorPrimary != colorOutline) {
            MainCanvas.graphics.setColor(colorOutline);
            MainCanvas.graphics.drawString(text, x - 1, y, flags);
            MainCanvas.graphics.drawString(text, x + 1, y, flags);
            MainCanvas.graphics.drawString(text, x, y - 1, flags);
            MainCanvas.graphics.drawString(text, x, y + 1, flags);
        }
        // Leaves the graphics colour set to colorPrimary.
        MainCanvas.graphics.setColor(colorPrimary);
        MainCanvas.graphics.drawString(text, x, y, flags);
    }

    protected static int separatorWidth(final String separator, final boolean useFont) {
        // Marker length in characters: the token plus 2 or plus 6, so token "#" spans 3 or 7
        // characters.
        return separator.length() + (useFont ? 2 : 6);
    }

    /**
     * Greedy word-wrap by pixel width. Splits 'text' at each 'separator'
     * and wraps each resulting block into lines no wider than 'maxWidth'
     * pixels.
     *
     * Inline markers starting with 'linebreak' stay in the output text
     * but add no width; each one is skipped as
     * separatorWidth(linebreak, useFont) characters. 'font2' selects
     * between the custom font and the system font for character widths.
     */
    protected static String[] wrapByWidth(final String text, final String separator,
                                          final String linebreak, final boolean useFont,
                                          final int maxWidth, final boolean font2) {
        final Vector out = new Vector();
        final int textLen = text.length();
        final int sepLen = separator.length();
        final int linebreakLen = separatorWidth(linebreak, useFont);
        int scrollPoint = 0;
        int lastOffset = 0;

        // Empty text still yields one empty line, because the loop below would add none.
        if (textLen == 0) {
            out.addElement(text);
        }
        // Each pass handles one separator-delimited block and may emit several wrapped lines from
        // it.
        while (scrollPoint < textLen) {
            if ((scrollPoint = text.indexOf(separator, lastOffset)) == -1) {
                scrollPoint = textLen;
            }
            // end marks the next marker; characters before it add width, and the marker itself is
            // jumped over.
            int end = text.indexOf(linebreak, lastOffset);
            if (end == -1) end = textLen;

            boolean lineComplete = false;
            while (!lineComplete) {
                int idx = lastOffset;
                int w = 0;
                // Breaks fall at character positions wherever the width runs out, not at word
                // boundaries.
                while (w < maxWidth && idx < scrollPoint) {
                    if (idx < end) {
                        w += charWidth(text.charAt(idx), font2);
                        idx++;
                    } else {
                        // A marker adds no width; the scan skips its characters and looks for the
                        // following marker.
                        idx += linebreakLen;
                        if ((end = text.indexOf(linebreak, idx)) == -1) end = textLen;
                    }
                }
                // The whole rest of the block fits, so this is its last line.
                if (idx == scrollPoint && w <= maxWidth) {
                    lineComplete = true;
                } else if (w > maxWidth) {
                    // The last character pushed the width over the limit, so it moves to the next
                    // line, e.g. 8-pixel characters at maxWidth 20 stop at 24 and keep 2
                    // characters.
                    idx--;
                }
                out.addElement(text.substring(lastOffset, idx));
                if (lineComplete && idx < textLen) {
                    // The separator is dropped between blocks and never appears in a line.
                    idx += sepLen;
                }
                lastOffset = idx;
            }
        }
        final String[] arr = new String[out.size()];
        for (int i = 0; i < arr.length; i++) arr[i] = (String) out.elementAt(i);
        return arr;
    }

    /**
     * Hard-split a multi-paragraph string into lines by 'separator'
     * (no width-based wrapping). A null separator means a newline.
     */
    public static String[] splitLines(final String text, String separator) {
        final Vector out = new Vector();
        // With "\n", "a\nb" gives ["a", "b"], and "a\n" gives ["a", ""], because a trailing
        // separator leaves an empty last line.
        if (separator == null) {
            separator = "\n";
        }
        final int textLen = text.length();
        final int sepLen = separator.length();
        int scrollPoint = 0;
        int lastOffset = 0;

        if (textLen == 0) {
            out.addElement(text);
        }
        while (scrollPoint < textLen) {
            if ((scrollPoint = text.indexOf(separator, lastOffset)) == -1) {
                scrollPoint = textLen;
            }
            out.addElement(text.substring(lastOffset, scrollPoint));
            // Skips the whole separator, so multi-character separators are removed entirely.
            lastOffset = scrollPoint + sepLen;
        }
        final String[] arr = new String[out.size()];
        for (int i = 0; i < arr.length; i++) arr[i] = (String) out.elementAt(i);
        return arr;
    }

    /**
     * Greedy word-wrap by pixel width like wrapByWidth, but without
     * inline markers. A null separator means a newline.
     */
    public static String[] wrapPlain(final String text, String separator,
                                     final int maxWidth, final boolean font) {
        final Vector out = new Vector();
        if (separator == null) {
            separator = "\n";
        }
        final int textLen = text.length();
        final int sepLen = separator.length();
        int scrollPoint = 0;
        int lastOffset = 0;

        if (textLen == 0) {
            out.addElement(text);
        }
        while (scrollPoint < textLen) {
            if ((scrollPoint = text.indexOf(separator, lastOffset)) == -1) {
                scrollPoint = textLen;
            }
            boolean lineComplete = false;
            while (!lineComplete) {
                int idx = lastOffset;
                int w = 0;
                // Same width scan as wrapByWidth, with every character counted.
                while (w < maxWidth && idx < scrollPoint) {
                    w += charWidth(text.charAt(idx), font);
                    idx++;
                }
                if (idx == scrollPoint && w <= maxWidth) {
                    lineComplete = true;
                } else if (w > maxWidth) {
                    idx--;
                }
                out.addElement(text.substring(lastOffset, idx));
                if (lineComplete && idx < textLen) {
                    idx += sepLen;
                }
                lastOffset = idx;
            }
        }
        final String[] arr = new String[out.size()];
        for (int i = 0; i < arr.length; i++) arr[i] = (String) out.elementAt(i);
        return arr;
    }

    /**
     * Total pixel width of a string, skipping any embedded 'skip'
     * sub-tokens (e.g. colour tags) when 'ignoreMarkers' is true.
     */
    public static int measureWidth(final String text, final String skip,
                                   final boolean useFont, final boolean font,
                                   final boolean ignoreMarkers) {
        // Without a skip token, or with ignoreMarkers false, markers are measured as ordinary
        // text.
        if (skip != null && ignoreMarkers) {
            final int textLen = text.length();
            // The third argument picks the marker length and the fourth the font, e.g. "ab#12cd"
            // with token "#" and length 3 measures only "ab" and "cd".
            final int skipLen = separatorWidth(skip, useFont);
            int scrollPoint = 0;
            int lastOffset = 0;
            int total = 0;
            while (scrollPoint < textLen) {
                if ((scrollPoint = text.indexOf(skip, lastOffset)) == -1) {
                    scrollPoint = textLen;
                }
                total += stringWidth(text.substring(lastOffset, scrollPoint), font);
                // After the last segment lastOffset stays put; the loop ends because scrollPoint
                // has reached textLen.
                if (scrollPoint < textLen) {
                    lastOffset = scrollPoint + skipLen;
                }
            }
            return total;
        }
        return stringWidth(text, font);
    }

    public static int lineHeight(final boolean useFont, final int baseFontSize) {
        // The system font's line height is taken as a fixed 24 pixels.
        return (useFont ? fontSet.getLineHeight() : 24) + baseFontSize;
    }

    public static int lineHeightForFont(final boolean useFont, final int idx, final int baseFontSize) {
        // Measures with fontSets[idx] and then sets fontSets[0]; idx 0 or the system font uses the
        // current font as is.
        if (useFont && idx > 0) {
            fontSet = fontSets[idx];
            final int h = lineHeight(useFont, baseFontSize);
            fontSet = fontSets[0];
            return h;
        }
        return lineHeight(useFont, baseFontSize);
    }

    private static int charWidth(final char ch, final boolean useFont) {
        return useFont ? fontSet.charWidth(ch) : MainCanvas.smallFont.charWidth(ch);
    }

    public static int stringWidth(final String text, final boolean useFont) {
        if (useFont) {
            int w = 0;
            // Custom-font width is the plain sum of character widths, the same sum the wrap
            // routines add up.
            for (int i = 0; i < text.length(); i++) {
                w += charWidth(text.charAt(i), useFont);
            }
            return w;
        }
        return MainCanvas.smallFont.stringWidth(text);
    }

    /** Save the graphics clip and shrink it to a vertical band (full screen width). */
    public static void pushClip(final Graphics graphics, final int x, final int y, final int width, final int height) {
        if (savedClip == null) {
            savedClip = new int[4];
        }
        savedClip[0] = graphics.getClipX();
        savedClip[1] = graphics.getClipY();
        savedClip[2] = graphics.getClipWidth();
        savedClip[3] = graphics.getClipHeight();
        // The band spans 0 to 640 horizontally, and clipRect intersects it with the current clip
        // instead of replacing it.
        graphics.clipRect(0, y, 640, height);
    }

    public static void popClip(final Graphics graphics) {
        // Must follow a pushClip, which fills savedClip.
        graphics.setClip(savedClip[0], savedClip[1], savedClip[2], savedClip[3]);
    }
}
