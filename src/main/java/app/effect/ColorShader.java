package app.effect;

final class ColorShader {

    private static int counter = 0;

    private static int shiftChannel(int color, int bitOffset, boolean brighten) {
        int channel = color >> bitOffset & 0xFF;
        if (brighten) {
            if (channel + 8 <= 255) channel += 8;
        } else {
            if (channel >= 8) channel -= 8;
        }
        return channel << bitOffset;
    }

    private static boolean hasFlag(int flags, int flag) {
        return (flags & flag) != 0;
    }

    public static void shadeRegion(int[] pixels, int width, int height, int color, int flags) {
        int index = 0;
        int currentColor = color;

        int flipRow;
        if (hasFlag(flags, 4096)) {
            flipRow = counter++ % height;
        } else {
            flipRow = (height >> 1) - 1;
        }

        boolean brighten = !hasFlag(flags, '\u0001') && !hasFlag(flags, 4);

        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                pixels[index + x] = (pixels[index + x] & 0xFF000000) == 0 ? 0 : currentColor;
            }

            int r = shiftChannel(currentColor, 16, brighten);
            int g = shiftChannel(currentColor, 8, brighten);
            int b = shiftChannel(currentColor, 0, brighten);
            currentColor = currentColor & 0xFF000000 | r | g | b;

            if ((hasFlag(flags, 4096) || hasFlag(flags, 4) || hasFlag(flags, 8)) && y == flipRow) {
                brighten = !brighten;
            }
            index += width;
        }
    }
}
