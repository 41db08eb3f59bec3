/*
 * Boots the game once in the headless emulator, then drives its drawing code on the event thread
 * and inspects the pixels that land in off-screen images. drawInto swaps an image's Graphics into
 * MainCanvas.graphics for one callback and hands any throwable back to the test thread. box and
 * rgb read results back, using exact colours and bounding boxes, so expected numbers come from the
 * layout and transform arithmetic of the drawing code. The tests share one running game, and
 * levelAndDialogReachTheScreen moves it to state 7 and opens a dialog.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import harness.Emu;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

/** Sprites, layouts, animations, score digits, dialog frames and font text reach the screen. */
public class DrawingTest {

    @BeforeClass
    public static void boot() {
        Emu.start();
        // Every test assumes the game has reached GameCanvas state 5; startup gets up to 40
        // seconds.
        Emu.waitState(5, 40000);
    }

    /** Runs on the event thread, between two frames, with MainCanvas.graphics drawing into img. */
    static void drawInto(Image img, Runnable r) {
        // One-element arrays let the lambda report back, since captured locals must be effectively
        // final.
        Throwable[] err = new Throwable[1];
        boolean[] done = new boolean[1];
        // callSerially queues the callback on the event thread, so it never runs in the middle of
        // the game's own paint.
        Display.getDisplay((MIDlet) MIDletBridge.getCurrentMIDlet()).callSerially(() -> {
            try {
                Emu.set("app.popup.MainCanvas", "graphics", img.getGraphics());
                r.run();
            } catch (Throwable t) {
                err[0] = t;
            } finally {
                // Resetting to null in finally means a failed callback cannot leave later frames
                // drawing into the test's image.
                Emu.set("app.popup.MainCanvas", "graphics", null);
                done[0] = true;
            }
        });
        // Waits for done before reading err, so the callback's failure is seen on this thread.
        Emu.waitFor(() -> done[0], 5000);
        if (err[0] != null) {
            throw new AssertionError(err[0]);
        }
    }

    static Image blank(int w, int h) {
        Image img = Image.createImage(w, h);
        Graphics g = img.getGraphics();
        g.setColor(0);
        g.fillRect(0, 0, w, h);
        return img;
    }

    static int rgb(Image img, int x, int y) {
        int[] p = new int[1];
        img.getRGB(p, 0, 1, x, y, 1, 1);
        return p[0] & 0xFFFFFF;
    }

    /** Bounding box {x0, y0, x1, y1} and count of the pixels of a colour (each channel within tol; -1: not black). */
    static int[] box(Image img, int colour, int tol) {
        int w = img.getWidth(), h = img.getHeight();
        int[] p = new int[w * h];
        img.getRGB(p, 0, w, 0, 0, w, h);
        // The start values mean that with no match, x0 > x1 and the count stays 0.
        int[] b = {w, h, -1, -1, 0};
        for (int i = 0; i < p.length; i++) {
            int d = 0;
            // d is the largest difference over blue, green and red; for example 0xDCB48C against
            // 0xD2B48C gives 10, inside a tolerance of 12.
            for (int s = 0; s < 24; s += 8) {
                d = Math.max(d, Math.abs((p[i] >> s & 0xFF) - (colour >> s & 0xFF)));
            }
            // blank fills with black, so tol -1 counts everything any drawing touched.
            if (tol < 0 ? (p[i] & 0xFFFFFF) != 0 : d <= tol) {
                b[0] = Math.min(b[0], i % w);
                b[1] = Math.min(b[1], i / w);
                b[2] = Math.max(b[2], i % w);
                b[3] = Math.max(b[3], i / w);
                b[4]++;
            }
        }
        return b;
    }

    @Test
    public void levelAndDialogReachTheScreen() {
        Object scene = Emu.scene();
        Object[] tiles = new Object[1];
        drawInto(blank(1, 1), () -> {
            Emu.set(scene, "mode", (byte) 1);
            for (int c = 2; c <= 10; c++) {
                Emu.call(scene, "handleCommand", c);
            }
            tiles[0] = Emu.call(Emu.get(Emu.get(scene, "camera"), "grid"), "getTiles");
            Emu.call("app.game.GameCanvas", "setNextState", 7, true);
        });
        Emu.waitState(7, 5000);
        // Leaves time for frames of state 7 to run before the screen is painted by hand.
        Emu.sleep(1500);
        Image screen = blank(640, 360);
        drawInto(screen, () -> Emu.call(Emu.canvas(), "paint", screen.getGraphics()));
        assertEquals(0x7A5230, rgb(screen, 4, 100)); // map_pic_01, the stage 1 background
        int gold = 0;
        // Each tile's first two ints are taken as its screen x and y.
        for (int[] t : (int[][]) tiles[0]) {
            gold += rgb(screen, t[0] + 2, t[1] + 2) == 0xFFD700 ? 1 : 0; // treasure_pic_01 at its tile
        }
        assertTrue(gold > 3);
        assertTrue(box(screen, 0x8B4513, 0)[4] > 1000); // the miner's layout frame
        // the dialog's nine-patch border (gui_pic_04 frame 5) around a translucent panel
        drawInto(blank(1, 1), () -> Emu.call(scene, "showDialog", 7));
        Emu.sleep(500);
        drawInto(screen, () -> Emu.call(Emu.canvas(), "paint", screen.getGraphics()));
        int[] border = box(screen, 0xD2B48C, 12);
        // The border's midpoint is the screen's centre; for example x0 200 and x1 439 give (200 +
        // 439 + 1) / 2 = 320.
        assertEquals(320, (border[0] + border[2] + 1) / 2);
        assertTrue(border[4] > 16 * 16 * 4);
    }

    @Test
    public void transformsComposeLikeTwoDraws() {
        int[] px = {0xFF0000, 0x00FF00, 0x0000FF, 0xFFFF00, 0xFF00FF, 0x00FFFF};
        Image src = Image.createRGBImage(px, 3, 2, false);
        for (int a = 0; a < 8; a++) {
            for (int b = 0; b < 8; b++) {
                Image once = blank(3, 3);
                Image inner = blank(3, 3);
                inner.getGraphics().drawRegion(src, 0, 0, 3, 2, b, 0, 0, Graphics.TOP | Graphics.LEFT);
                // Transforms 4 to 7 turn the 3x2 source into 2x3, so the second draw must read
                // that region.
                int iw = b >= 4 ? 2 : 3, ih = b >= 4 ? 3 : 2;
                Image twice = blank(3, 3);
                twice.getGraphics().drawRegion(inner, 0, 0, iw, ih, a, 0, 0, Graphics.TOP | Graphics.LEFT);
                // a after b must equal drawing with b, then drawing that result with a, for all 64
                // pairs.
                int ab = (Integer) Emu.call("app.util.GraphicsUtil", "combineTransform", a, b);
                once.getGraphics().drawRegion(src, 0, 0, 3, 2, ab, 0, 0, Graphics.TOP | Graphics.LEFT);
                // All nine pixels are compared, including the black ones neither draw covers.
                for (int i = 0; i < 9; i++) {
                    assertEquals(a + " after " + b, rgb(twice, i % 3, i / 3), rgb(once, i % 3, i / 3));
                }
            }
        }
    }

    static String rect(int[] b) {
        return b[0] + "," + b[1] + "," + b[2] + "," + b[3];
    }

    @Test
    public void tileIsMirroredInsideItsBox() {
        Object media = Emu.call("app.res.MediaCache", "getMedia", 52);
        // box 40x30 at (20, 10), 8x16 tile at (10, 4): {tile transform, frame transform, x0, y0, x1, y1}
        int[][] cases = {
            {0, 0, 30, 14, 37, 29}, {0, 2, 42, 14, 49, 29}, {0, 1, 30, 20, 37, 35}, {0, 3, 42, 20, 49, 35},
            {5, 0, 30, 14, 45, 21}, {5, 2, 34, 14, 49, 21}, {0, 5, 30, 20, 45, 27}};
        for (int[] c : cases) {
            Image img = blank(80, 60);
            drawInto(img, () -> {
                // drawSprite draws the image that getImageVariant has just selected, so this call
                // must come first.
                Emu.call(media, "getImageVariant", 7, (byte) -1, 100);
                // Trace of frame transform 2 (matrix -1,0,0,1): x = -10 + 40 - 8 = 22, plus origin
                // 20 gives 42 to 49; y = 4 + 10 gives 14 to 29. With frame transform 5 the tile's
                // y, measured from the box's bottom (30 - 4 - 16 = 10), becomes x = 30.
                Emu.call("app.util.GraphicsUtil", "drawSprite", media, 7, 10, 4, 20, 10, 40, 30, c[0], c[1]);
            });
            int[] b = box(img, 0xF5DEB3, 0);
            String at = "tile " + c[0] + " frame " + c[1];
            assertEquals(at, c[2] + "," + c[3] + "," + c[4] + "," + c[5], rect(b));
            // 8 x 16 = 128 shows the whole tile landed with no pixels clipped or doubled.
            assertEquals(at, 128, b[4]);
        }
    }

    @Test
    public void fadeScalesAlphaInTheCallersSteps() {
        drawInto(blank(1, 1), () -> {
            Object media = Emu.call("app.res.MediaCache", "getMedia", 82);
            Image plain = (Image) Emu.call(media, "getImageVariant", 10, (byte) -1, 100);
            for (int pct : new int[] {100, 75, 70, 50, 30, 25, 10}) {
                Image img = (Image) Emu.call(media, "getImageVariant", 10, (byte) -1, pct);
                int[] p = new int[1];
                img.getRGB(p, 0, 1, 5, 5, 1, 1);
                // For an opaque pixel, 70 gives 255 * 70 / 100 = 178, and 178 * 100 / 255 rounds
                // back to 70.
                assertEquals(pct, Math.round((p[0] >>> 24) * 100f / 255));
                assertEquals(0xFFFF66, p[0] & 0xFFFFFF);
                // Only 100 hands back the very same image; every other percent gives a new one.
                assertEquals(pct == 100, img == plain);
            }
        });
    }

    @Test
    public void scoreDigitsFollowTheTag() {
        Object item = Emu.make("game.Item");
        int[] columns = new int[2];
        int[] tags = {7, 305};
        for (int k = 0; k < 2; k++) {
            int tag = tags[k];
            Image img = blank(320, 120);
            drawInto(img, () -> {
                Emu.call(item, "setKind", 4);
                Emu.call(item, "setPosition", 100, 50);
                Emu.call(item, "setTag", tag);
                Emu.call(item, "draw", 0, 0);
            });
            int[] b = box(img, 0xF5DEB3, 0); // gui_pic_02's 11-cell digit strip, 12 px a cell
            // Pixel count over strip height gives the strip's width in columns, e.g. three solid
            // 12-pixel cells give 36.
            columns[k] = b[4] / (b[3] - b[1] + 1);
            assertTrue(box(img, 0xFFA500, 0)[4] > 0); // the prefix cell of the item's own strip
        }
        assertEquals(12, columns[0]);
        // Tag 305 draws three digit cells and tag 7 draws one.
        assertEquals(3 * 12, columns[1]);
    }

    @Test
    public void fontFallsBackToTheSystemFont() {
        Object font = ((Object[]) Emu.get("app.text.TextUtil", "fontSets"))[0];
        Object system = Emu.get("app.popup.MainCanvas", "smallFont");
        int sysW = (Integer) Emu.call(system, "charWidth", '\u91d1');
        int sysH = (Integer) Emu.call(system, "getHeight");
        // Characters the pack has are 12 wide, and missing ones take the system font's width.
        assertEquals(12, Emu.call(font, "charWidth", 'A'));
        assertEquals(sysW, Emu.call(font, "charWidth", '\u91d1'));
        // drawInto only needs some image for MainCanvas.graphics; the strings draw straight onto
        // each image's own Graphics.
        Image[] img = {blank(60, 30), blank(60, 30), blank(60, 30)};
        drawInto(img[0], () -> {
            for (int k = 0; k < 2; k++) {
                Graphics g = img[k].getGraphics();
                g.setColor(0xFFFFFF);
                Emu.call(font, "drawString", g, k == 0 ? "A" : "\u91d1A", 0, 0, Graphics.TOP | Graphics.LEFT);
            }
            Emu.call(font, "drawOutlinedString", img[2].getGraphics(), "A", 0, 0, Graphics.TOP | Graphics.LEFT, 0xFF0000, 0x0000FF);
        });
        // the pack's 'A': 5x7 pixels at scale 2 from (1, 1) of its 16-pixel cell, in an 18-pixel line
        assertEquals("1,2,10,15", rect(box(img[0], 0, -1)));
        // the missing char in the system font, centred in the line, then the 'A' after its width
        int[] both = box(img[1], 0, -1);
        assertTrue(both[0] < sysW && both[1] >= Math.min(2, (18 - sysH) / 2) && both[3] < Math.max(16, (18 + sysH) / 2));
        // The 'A' starts at sysW, and its ink ends 10 past that, as in "1,2,10,15" above.
        assertEquals(sysW + 10, both[2]);
        // The ring sits one pixel outside the glyph's box 1..10 by 2..15.
        assertEquals("0,1,11,16", rect(box(img[2], 0x0000FF, 0))); // OutlineFiller's ring
        assertTrue(box(img[2], 0xFF0000, 64)[4] > 40); // the glyph, shaded from the colour
    }
}
