package app.map;

import app.res.MediaCache;
import app.sprite.Sprite;

import java.io.DataInputStream;

/**
 * Reads one layer record from the map_data file and draws or lists its tiles. Each tile packs a
 * layer or image index in its low 10 bits, a frame in bits 12 to 14, and a reference flag in bit
 * 15. A referenced tile stands for a whole other layer, which is loaded on demand into the shared
 * LayerSet array. Drawing and collecting recurse through these references and add the tile's
 * position to it at each level.
 */
public final class MapLayer {
    protected int tileCount;
    private int width;
    private int height;
    private int[] tileX;
    private int[] tileY;
    private int[] tileIds;
    private int[] tileFlags;
    private LayerSet map;
    private int animCount;
    private int[] tileTypes;
    private int[] frames;
    private int[] states;

    protected MapLayer(int layer, LayerSet map) {
        animCount = 0;
        this.map = map;
    }

    protected final void clear() {
        tileCount = 0;
        width = 0;
        height = 0;

        tileFlags = null;
        tileIds = null;
        tileX = null;
        tileY = null;

        map = null;
        tileTypes = null;
        animCount = 0;
        states = null;
    }

    protected final int getWidth() {
        return width;
    }

    protected final int getHeight() {
        return height;
    }

    protected final void draw(int x, int y) {
        drawTiles(x, y, map.camera.getOffsetX(), map.camera.getOffsetY(), map.camera.getViewWidth(), map.camera.getViewHeight());
    }

    private void drawTiles(int x, int y, int camX, int camY, int viewW, int viewH) {
        // Tiles are walked from last to first.
        for (int t = tileCount - 1; t >= 0; t--) {
            int layer = tileFlags[t] & 1023;

            // bit 15 marks a reference to another layer
            if ((tileFlags[t] >> 15 & 1) > 0) {
                // Reference tiles of type 99 are never drawn. The others recurse only when the
                // sublayer's full size overlaps the camera rectangle in this layer's coordinates.
                if (tileTypes[t] != 99 && overlaps(camX, camY, viewW, viewH, tileX[t], tileY[t], map.layers[layer].width, map.layers[layer].height)) {
                    // The camera rectangle shifts into the sublayer's space. With a reference at
                    // (100, 40) and the camera at (120, 50), the sublayer is tested at (20, 10).
                    map.layers[layer].drawTiles(x + tileX[t], y + tileY[t], camX - tileX[t], camY - tileY[t], viewW, viewH);
                }
            } else {
                // Type -1 draws plainly, and types 96 and 98 first notify the camera. Every other
                // type is skipped through continue.
                switch(tileTypes[t]) {
                    case -1:
                        break;
                    case 96:
                    case 98:
                        if (map.camera.isLocked()) {
                            continue;
                        }

                        // frames[t] stays -1 until collectTiles numbers the tile.
                        map.camera.updateObjects(tileIds[t], tileFlags[t] & 1023, tileFlags[t] >> 12 & 7, frames[t]);
                        break;
                    default:
                        continue;
                }

                int tileId;
                Sprite sprite = MediaCache.getMedia(tileId = tileIds[t]);
                if (sprite != null) {
                    sprite.getImage(layer);
                    int drawX = x + tileX[t];
                    int drawY = y + tileY[t];
                    int frame = tileFlags[t] >> 12 & 7;

                    int width;
                    int height;
                    // Frames 0 to 3 keep the sprite's width and height. Frames 4 to 7 swap them,
                    // so for frame 5 a 10x20 frame is tested as 20x10.
                    if (frame != 0 && frame != 2 && frame != 3 && frame != 1) {
                        width = sprite.getFrameHeight(layer);
                        height = sprite.getFrameWidth(layer);
                    } else {
                        width = sprite.getFrameWidth(layer);
                        height = sprite.getFrameHeight(layer);
                    }

                    // The overlap test uses the tile's local position against the camera
                    // rectangle, while the draw position adds the accumulated x and y.
                    if (overlaps(camX, camY, viewW, viewH, tileX[t], tileY[t], width, height)) {
                        sprite.drawFrame(drawX, drawY, 20, frame);
                    }
                }
            }
        }

    }

    /**
     * The edges are strict, so touching rectangles do not overlap: a at x 0 with width 10 and b at
     * x 10 give 10 < 10, which is false.
     */
    private static boolean overlaps(int ax, int ay, int aw, int ah, int bx, int by, int bw, int bh) {
        return aw <= 0 || ah <= 0 || bw <= 0 || bh <= 0 ? false : ax < bx + bw && bx < ax + aw && ay < by + bh && by < ay + ah;
    }

    protected final void load(int dataOffset, int index) {
        try {
            Sprite dataFile = Sprite.open("map_data", -1);
            DataInputStream header = dataFile.openFrame(dataOffset + index);
            // Because the count is one unsigned byte, a layer holds at most 255 tiles. The readInt
            // below skips four header bytes.
            tileCount = header.readUnsignedByte();
            width = header.readUnsignedShort();
            height = header.readUnsignedShort();
            header.readInt();
            tileFlags = new int[tileCount];
            tileIds = new int[tileCount];
            tileTypes = new int[tileCount];
            states = new int[tileCount];
            tileX = new int[tileCount];
            tileY = new int[tileCount];
            frames = new int[tileCount];

            for (int n = 0; n < tileCount; n++) {
                tileFlags[n] = header.readUnsignedShort();
                tileIds[n] = header.readUnsignedByte();
                tileTypes[n] = header.readByte();
                // -1 marks a tile that has no collected index yet.
                frames[n] = -1;
                // animCount counts the tiles that collectTiles will report directly.
                if (tileTypes[n] != -1) {
                    animCount++;
                }

                tileX[n] = header.readShort();
                tileY[n] = header.readShort();
                states[n] = 0;
            }

            header.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        for(int i = 0; i < tileCount; ++i) {
            int flags;
            // Flags are unsigned shorts, so >> 15 is only 0 or 1. Each sublayer is stored before
            // its load call, so a later reference back to it finds it non-null and does not load
            // it again.
            if ((flags = tileFlags[i]) >> 15 == 1 && map.layers[flags & 1023] == null) {
                map.layers[flags & 1023] = new MapLayer(flags & 1023, this.map);
                map.layers[flags & 1023].load(dataOffset, flags & 1023);
            }
        }

    }

    protected final int[][] collectTiles(int baseX, int baseY) {
        // The array size is the count of direct tiles plus the counts of all referenced layers, so
        // the copies below fill it exactly.
        int[][] tiles = new int[this.countTiles()][];
        int n = 0;

        for(int t = this.tileCount - 1; t >= 0; --t) {
            if ((this.tileFlags[t] >> 15 & 1) > 0) {
                int[][] sub = this.map.layers[this.tileFlags[t] & 1023].collectTiles(baseX + this.tileX[t], baseY + this.tileY[t]);

                // A sublayer's entries go in before the reference tile's own entry.
                for(int s = 0; s < sub.length; ++n) {
                    tiles[n] = sub[s];
                    ++s;
                }
            }

            if (this.tileTypes[t] != -1) {
                // Each entry is x, y, type, the previous frames value, the low index bits and the
                // frame. On the first call the fourth value is -1.
                tiles[n] = new int[]{baseX + this.tileX[t], baseY + this.tileY[t], this.tileTypes[t], this.frames[t], this.tileFlags[t] & 1023, this.tileFlags[t] >> 12 & 7};
                // The tile then takes the next running number, which later draws pass to
                // updateObjects.
                this.frames[t] = this.map.drawIndex;
                this.map.drawIndex++;
                ++n;
            }
        }

        return tiles;
    }

    protected final int countTiles() {
        int count = animCount;

        for(int i = 0; i < tileCount; ++i) {
            if (tileFlags[i] >> 15 == 1) {
                count += map.layers[tileFlags[i] & 1023].countTiles();
            }
        }

        return count;
    }
}
