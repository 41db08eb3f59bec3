/*
 * Copies a size-by-size pixel block into a shared buffer padded by one cell on each side, then
 * marks cells beside each non-zero pixel with opaque fill, giving an outline or offset shadow.
 * Callers read the result from the static buffer and width once fillRegion returns.
 */
package app.effect;

final class OutlineFiller {
    static int[] buffer;
    static int width;
    private static int fillColor = -16777216;

    public static void fillRegion(int[] pixels, int size, int flags) {
        // The buffer is made again whenever the size changes. With size 16, width is 18 and the
        // buffer holds 324 ints.
        if (buffer == null || width != size + 2) {
            buffer = new int[(width = size + 2) * width];
        }
        for (int n = 0; n < buffer.length; n++) {
            buffer[n] = 0;
        }
        int index = 0;
        // Starting at width + 1 puts source pixel (0,0) at padded cell (1,1), so every neighbour
        // written below stays inside the buffer.
        int targetIndex = width + 1;
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                if (pixels[index + x] != 0) {
                    int newIndex = targetIndex + x;
                    buffer[newIndex] = pixels[index + x];

                    // Mode 4 marks all four edge neighbours, and modes 0 to 3 mark one diagonal
                    // each (mode 0 marks the cell down-right). Any other value only copies pixels.
                    if (flags == 4) {
                        fillPixel(newIndex - 1);
                        fillPixel(newIndex + 1);
                        fillPixel(newIndex - width);
                        fillPixel(newIndex + width);
                    } else if (flags == 0) {
                        fillPixel(newIndex + width + 1);
                    } else if (flags == 1) {
                        fillPixel(newIndex + width - 1);
                    } else if (flags == 2) {
                        fillPixel(newIndex - width - 1);
                    } else if (flags == 3) {
                        fillPixel(newIndex - width + 1);
                    }
                }
            }
            index += size;
            targetIndex += width;
        }
    }

    /**
     * Only cells with a zero alpha byte take fillColor (0xFF000000), so copied pixels survive,
     * though a pixel copied later onto a filled cell replaces the fill.
     */
    private static void fillPixel(int index) {
        if ((buffer[index] & 0xFF000000) == 0) {
            buffer[index] = fillColor;
        }
    }
}
