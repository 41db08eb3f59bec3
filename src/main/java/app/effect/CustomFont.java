package app.effect;

import app.popup.MainCanvas;
import java.util.Hashtable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A bitmap font read from one frame of the font pack. The frame holds, big-endian:
 * u8 cell (side of the square glyph cell), u8 line height, u16 n, then n times {u16 char, u8
 * advance}, then n glyphs of cell*cell pixels, one bit each, row by row, most significant bit
 * first (cell*cell/8 bytes rounded up). Glyphs are shaded row by row with ColorShader, and
 * OutlineFiller adds the one-pixel outline. A character the frame lacks is drawn with the system
 * font.
 */
public final class CustomFont {

    private int cell;
    /**
     * Until load runs, chars is empty, so every character falls back to the system font and lines
     * are 24 pixels tall.
     */
    private int lineHeight = 24;
    private char[] chars = new char[0];
    private byte[] advances;
    private byte[] bits;
    private int glyphBytes;
    private int[] pixels;
    private Hashtable images = new Hashtable();
    private int made;

    public CustomFont() {
    }

    public void load(byte[] data) {
        cell = data[0] & 0xFF;
        lineHeight = data[1] & 0xFF;
        int n = (data[2] & 0xFF) << 8 | data[3] & 0xFF;
        chars = new char[n];
        advances = new byte[n];
        int p = 4;
        for (int i = 0; i < n; i++) {
            chars[i] = (char) ((data[p] & 0xFF) << 8 | data[p + 1] & 0xFF);
            advances[i] = data[p + 2];
            p += 3;
        }
        // For example, cell 10 needs 100 bits, so each glyph takes 13 bytes and the last 4 bits
        // are unused.
        glyphBytes = (cell * cell + 7) / 8;
        bits = new byte[n * glyphBytes];
        System.arraycopy(data, p, bits, 0, bits.length);
        pixels = new int[cell * cell];
        // Cached glyph sets are indexed by the old character list, so they cannot be kept.
        images.clear();
    }

    private int indexOf(char ch) {
        for (int i = 0; i < chars.length; i++) {
            if (chars[i] == ch) {
                return i;
            }
        }
        return -1;
    }

    public int getLineHeight() {
        return lineHeight;
    }

    public int charWidth(char ch) {
        int i = indexOf(ch);
        return i < 0 ? MainCanvas.smallFont.charWidth(ch) : advances[i] & 0xFF;
    }

    private int stringWidth(String text) {
        int w = 0;
        for (int i = 0; i < text.length(); i++) {
            w += charWidth(text.charAt(i));
        }
        return w;
    }

    public void drawString(Graphics g, String text, int x, int y, int anchor) {
        draw(g, text, x, y, anchor, g.getColor() & 0xFFFFFF, 0, false);
    }

    public void drawOutlinedString(Graphics g, String text, int x, int y, int anchor, int color, int outlineColor) {
        draw(g, text, x, y, anchor, color & 0xFFFFFF, outlineColor & 0xFFFFFF, true);
    }

    private void draw(Graphics g, String text, int x, int y, int anchor, int color, int outline, boolean outlined) {
        if ((anchor & Graphics.HCENTER) != 0) {
            x -= stringWidth(text) >> 1;
        } else if ((anchor & Graphics.RIGHT) != 0) {
            x -= stringWidth(text);
        }
        // BASELINE is treated like BOTTOM, so the line box ends at y.
        if ((anchor & (Graphics.BOTTOM | Graphics.BASELINE)) != 0) {
            y -= lineHeight;
        } else if ((anchor & Graphics.VCENTER) != 0) {
            y -= lineHeight >> 1;
        }
        // The glyphs in this colour and outline, one lookup for the whole string.
        Image[] glyphs = glyphs(color, outlined ? outline : -1);
        for (int k = 0; k < text.length(); k++) {
            char ch = text.charAt(k);
            int i = indexOf(ch);
            if (i < 0) {
                // A character not in the pack is drawn in the system font, centred in the line.
                Font font = MainCanvas.smallFont;
                g.setFont(font);
                int top = y + (lineHeight - font.getHeight() >> 1);
                if (outlined && outline != color) {
                    g.setColor(outline);
                    g.drawChar(ch, x - 1, top, Graphics.TOP | Graphics.LEFT);
                    g.drawChar(ch, x + 1, top, Graphics.TOP | Graphics.LEFT);
                    g.drawChar(ch, x, top - 1, Graphics.TOP | Graphics.LEFT);
                    g.drawChar(ch, x, top + 1, Graphics.TOP | Graphics.LEFT);
                }
                g.setColor(color);
                g.drawChar(ch, x, top, Graphics.TOP | Graphics.LEFT);
            } else if (ch != ' ') {
                // Shift binds looser than minus, so this centres the cell in the line. For line
                // height 24 and cell 16, the glyph starts 4 pixels down.
                int top = y + (lineHeight - cell >> 1);
                if (glyphs[i] == null) {
                    glyphs[i] = glyph(i, color, outline, outlined);
                }
                if (outlined) {
                    // The outlined image has one extra pixel on each side, so it starts one pixel
                    // up and left to keep the glyph where the plain one would be.
                    g.drawImage(glyphs[i], x - 1, top - 1, Graphics.TOP | Graphics.LEFT);
                } else {
                    g.drawImage(glyphs[i], x, top, Graphics.TOP | Graphics.LEFT);
                }
            }
            x += i < 0 ? MainCanvas.smallFont.charWidth(ch) : advances[i] & 0xFF;
        }
        g.setColor(color);
    }

    /**
     * The glyphs of one colour and outline (-1 for none), by index, each made on its first use and
     * kept for later calls; past 256 made glyphs all sets start again.
     */
    private Image[] glyphs(int color, int outline) {
        // The check runs once per string, so a single string can push made past 256 before the
        // sets are dropped.
        if (made > 256) {
            images.clear();
            made = 0;
        }
        String key = new StringBuffer().append(color).append(':').append(outline).toString();
        Image[] set = (Image[]) images.get(key);
        if (set == null) {
            set = new Image[chars.length];
            images.put(key, set);
        }
        return set;
    }

    /** The glyph in one colour, shaded, and outlined when asked. */
    private Image glyph(int i, int color, int outline, boolean outlined) {
        Image image;
        ++made;
        int size = cell * cell;
        for (int n = 0; n < size; n++) {
            // Shifts bind tighter than &, so the mask is 0x80 >> (n & 7). For n 10 the bit is 0x20
            // of the glyph's byte 1. A set bit becomes opaque colour and a clear one stays
            // transparent.
            pixels[n] = (bits[i * glyphBytes + (n >> 3)] & 0x80 >> (n & 7)) != 0 ? 0xFF000000 | color : 0;
        }
        // Shading runs on the bare cell before outlining, so the outline pixels set below stay
        // flat.
        ColorShader.shadeRegion(pixels, cell, cell, 0xFF000000 | color, 8);
        if (!outlined) {
            image = Image.createRGBImage(pixels, cell, cell, true);
        } else {
            OutlineFiller.fillRegion(pixels, cell, 4);
            int w = OutlineFiller.width;
            int[] out = new int[w * w];
            for (int n = 0; n < out.length; n++) {
                int px = n % w - 1;
                // Out pixel (1, 1) maps to glyph pixel (0, 0). OutlineFiller.buffer is read with
                // the same w-wide index.
                int py = n / w - 1;
                boolean inside = px >= 0 && py >= 0 && px < cell && py < cell && pixels[py * cell + px] != 0;
                // The filler's black border becomes the outline colour.
                out[n] = inside || OutlineFiller.buffer[n] == 0 ? OutlineFiller.buffer[n] : 0xFF000000 | outline;
            }
            image = Image.createRGBImage(out, w, w, true);
        }
        return image;
    }
}
