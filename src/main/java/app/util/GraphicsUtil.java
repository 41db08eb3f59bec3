package app.util;

import app.popup.MainCanvas;
import app.sprite.Sprite;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Static drawing helpers on MainCanvas.graphics: transformed images and tiles, alpha fades and
 * translucent fills.
 */
public final class GraphicsUtil {

    /**
     * Linear part of the eight MIDP transforms in screen coordinates, indexed by Sprite.TRANS_*:
     * x' = m[0] x + m[1] y, y' = m[2] x + m[3] y. For example 5 (ROT90) turns (1, 0) into (0, 1).
     */
    private static final int[][] MATRICES = new int[][]{
        {1, 0, 0, 1}, {1, 0, 0, -1}, {-1, 0, 0, 1}, {-1, 0, 0, -1},
        {0, 1, 1, 0}, {0, -1, 1, 0}, {0, 1, -1, 0}, {0, -1, -1, 0}};

    /**
     * One-entry cache for getFadedImage: the last source image, its percent and the faded result.
     */
    private static Image fadeSource;
    private static int fadePercent;
    private static Image fadeResult;
    /**
     * Row buffer reused by fillPattern; it only grows, so it can be longer than the current width.
     */
    private static int[] fillRow;

    /**
     * Dropping the cached images makes the next getFadedImage call fade again.
     */
    public static void init() {
        fadeSource = null;
        fadeResult = null;
    }

    /**
     * The transform applied after inner gives this one; for example ROT90 after ROT90 is ROT180
     * (3), and MIRROR after ROT90 is MIRROR_ROT270 (4).
     */
    public static int combineTransform(int outer, int inner) {
        int[] a = MATRICES[outer & 7];
        int[] b = MATRICES[inner & 7];
        // Matrix product a times b: inner acts on the point first, then outer.
        int m0 = a[0] * b[0] + a[1] * b[2];
        int m1 = a[0] * b[1] + a[1] * b[3];
        int m2 = a[2] * b[0] + a[3] * b[2];
        int m3 = a[2] * b[1] + a[3] * b[3];
        // The eight matrices are every 2x2 signed permutation, so any product of two of them is in
        // the table.
        for (int i = 0; i < 8; ++i) {
            int[] m = MATRICES[i];
            if (m[0] == m0 && m[1] == m1 && m[2] == m2 && m[3] == m3) {
                return i;
            }
        }
        return 0;
    }

    /** A null image (an empty frame) draws nothing. Anchor 0 is taken as TOP|LEFT. */
    public static void drawImage(Image image, int x, int y, int anchor, int transform) {
        if (image != null) {
            drawRegionTransform(image, x, y, 0, 0, image.getWidth(), image.getHeight(), anchor, transform);
        }
    }

    /**
     * Draws sprite.currentImage, which the caller has just picked with getImageVariant, as the
     * tile at (tileX, tileY) of a boxW by boxH frame whose top-left is (originX, originY). The
     * whole frame is transformed by mode: the tile's box is moved to where mode puts it (mode 2
     * puts x at boxW - x - width), and the tile is drawn with its own transform then mode.
     */
    public static void drawSprite(Sprite sprite, int frame, int tileX, int tileY, int originX, int originY, int boxW, int boxH, int tileTransform, int mode) {
        Image image = sprite == null ? null : sprite.currentImage;
        if (image == null) {
            return;
        }
        int w = image.getWidth();
        int h = image.getHeight();
        // Transforms 4 to 7 turn the tile by a quarter, so it covers h by w in the frame.
        if ((tileTransform & 4) != 0) {
            w = image.getHeight();
            h = image.getWidth();
        }
        int[] m = MATRICES[mode & 7];
        // Example: mode 5 (ROT90, m = {0, -1, 1, 0}) gives x = boxH - tileY - h and y = tileX.
        int x = placeCorner(m[0], m[1], tileX, tileY, w, h, boxW, boxH);
        int y = placeCorner(m[2], m[3], tileX, tileY, w, h, boxW, boxH);
        // Anchor 20 is TOP|LEFT, so the computed corner becomes the top-left of the drawn tile.
        MainCanvas.graphics.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), combineTransform(mode, tileTransform), originX + x, originY + y, 20);
    }

    // One coordinate of the transformed tile's top-left corner inside the transformed box.
    private static int placeCorner(int cx, int cy, int x, int y, int w, int h, int boxW, int boxH) {
        // A negated axis moves the box by its size so the transformed box lands back on 0..boxW
        // and 0..boxH; taking away the tile size turns the tile's far corner into its top-left.
        int v = cx * x + cy * y + (cx < 0 ? boxW : 0) + (cy < 0 ? boxH : 0);
        return v - (cx < 0 ? w : 0) - (cy < 0 ? h : 0);
    }

    /**
     * An alpha fade: every pixel keeps its colour and its alpha is scaled to percent (70 gives 70%
     * of the original alpha). 100 or more returns the image itself.
     */
    public static Image fadeImage(Image image, int percent) {
        if (image == null || percent >= 100) {
            return image;
        }
        if (percent < 0) {
            percent = 0;
        }
        int w = image.getWidth();
        int h = image.getHeight();
        // Each call reads every pixel and builds a new image, which is why getFadedImage keeps its
        // last result.
        int[] pixels = new int[w * h];
        image.getRGB(pixels, 0, w, 0, 0, w, h);
        for (int i = 0; i < pixels.length; ++i) {
            // Integer division rounds down: alpha 255 at 50 percent becomes 127, and 0 percent
            // clears the alpha.
            int alpha = (pixels[i] >>> 24) * percent / 100;
            pixels[i] = alpha << 24 | pixels[i] & 0xFFFFFF;
        }
        // Passing true keeps the computed alpha channel in the new image.
        return Image.createRGBImage(pixels, w, h, true);
    }

    /** The faded image of the last call is kept, since the dialog asks for it every frame. */
    public static Image getFadedImage(Image image, int alphaPercent) {
        // Returns before the cache is touched, so a 100 percent request keeps the cached fade.
        if (alphaPercent >= 100) {
            return image;
        }
        // The source is compared by reference, so new pixels in the same Image object do not
        // refresh the cached fade.
        if (image != fadeSource || alphaPercent != fadePercent || fadeResult == null) {
            fadeResult = fadeImage(image, alphaPercent);
            fadeSource = image;
            fadePercent = alphaPercent;
        }
        return fadeResult;
    }

    public static void drawRegion(Image image, int x, int y, int srcX, int srcY, int w, int h, int anchor) {
        drawRegionTransform(image, x, y, srcX, srcY, w, h, anchor, 0);
    }

    /** Anchor 0 is taken as TOP|LEFT. */
    public static void drawRegionTransform(Image image, int x, int y, int srcX, int srcY, int w, int h, int anchor, int transform) {
        if (image == null) {
            return;
        }
        // MIDP drawRegion throws IllegalArgumentException if the source region does not lie inside
        // the image.
        MainCanvas.graphics.drawRegion(image, srcX, srcY, w, h, transform, x, y, anchor == 0 ? 20 : anchor);
    }

    /** Fills the rectangle with color at alphaPercent opacity, one row of pixels at a time. */
    public static void fillPattern(int x, int y, int w, int h, int color, int alphaPercent) {
        if (w <= 0 || h <= 0) {
            return;
        }
        if (fillRow == null || fillRow.length < w) {
            fillRow = new int[w];
        }
        // alphaPercent is read as 0 to 100: for example 50 gives alpha 127.
        int argb = (255 * alphaPercent / 100) << 24 | color & 0xFFFFFF;
        for (int i = 0; i < w; ++i) {
            fillRow[i] = argb;
        }
        Graphics g = MainCanvas.graphics;
        for (int row = 0; row < h; ++row) {
            // Every row is drawn from the same buffer with scan length w, so only its first w
            // entries are read.
            g.drawRGB(fillRow, 0, w, x, y + row, w, 1, true);
        }
    }
}
