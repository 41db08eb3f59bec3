package app.ui.sprite;

import app.cache.scene.GameScreen;
import app.render.Drawable;
import app.render.SpriteInstance;
import app.res.ImageCache;
import app.res.MediaCache;
import app.sprite.Sprite;
import app.util.GraphicsUtil;

/**
 * Draws media frames for a game screen. Kind 199 is drawn as two
 * overlaid layers (media 56 and 57); kind 73 on frame 0 uses an alpha
 * that cycles each time the main panel's position changes.
 */
public class SpriteRenderer implements Drawable {

    private GameScreen context;
    private int frameCounter;
    private int lastCol;
    private int lastRow;

    public SpriteRenderer() {
    }

    /**
     * Reads the animation data of one entry of a media file into a
     * ChoiceBox. After an 8-byte header comes the frame count (short),
     * then per frame a short frame id, a duration byte, a transform
     * byte and two signed short offsets (x, y).
     */
    protected static ChoiceBox loadSprite(int kind, int index) {
        Sprite cache = ImageCache.getDataFile(kind);
        ChoiceBox box = new ChoiceBox();
        byte[] data = cache.getData();
        int offset = cache.getFrameOffset(index);
        // Skips the 8-byte header of the entry before the frame count.
        offset += 8;
        int count = SpriteInstance.readShortValue(data, offset);
        offset += 2;
        box.allocate(count);
        for (int i = 0; i < count; i++) {
            box.getFrameIds()[i] = SpriteInstance.readShortValue(data, offset);
            offset += 2;
            // Each frame record is 8 bytes: a 2-byte id, 1 duration byte, 1 transform byte and two
            // 2-byte offsets.
            box.getDurations()[i] = data[offset++];
            box.getTransforms()[i] = data[offset++];
            // Offsets are read with the signed reader, while frame ids and the count use the value
            // reader.
            box.getOffsetsX()[i] = SpriteInstance.readShort(data, offset);
            offset += 2;
            box.getOffsetsY()[i] = SpriteInstance.readShort(data, offset);
            offset += 2;
        }
        return box;
    }

    public SpriteRenderer(GameScreen gameScreen) {
        this.context = gameScreen;
        this.frameCounter = 0;
        this.lastCol = -1;
        this.lastRow = -1;
    }

    public void draw(int kind, int frame, int x, int y, int originX, int originY, int boxW, int boxH, int tileTransform, int mode, int paletteType, int alpha) {
        if (kind == 199) {
            Sprite spriteB = MediaCache.getMedia(56);
            spriteB.getImageVariant(1, (byte) paletteType, alpha);
            GraphicsUtil.drawSprite(spriteB, 1, x, y, originX, originY, boxW, boxH, tileTransform, mode);
            Sprite spriteC = MediaCache.getMedia(57);
            // The second layer uses frame 15 of media 57 and is drawn 14 pixels right of and below
            // the first.
            spriteC.getImageVariant(15, (byte) paletteType, alpha);
            GraphicsUtil.drawSprite(spriteC, 15, x + 14, y + 14, originX, originY, boxW, boxH, tileTransform, mode);
            return;
        }
        if (kind == 73 && frame == 0) {
            if (this.lastCol != this.context.getMainPanel().getColumn() || this.lastRow != this.context.getMainPanel().getRow()) {
                this.lastCol = this.context.getMainPanel().getColumn();
                this.lastRow = this.context.getMainPanel().getRow();
                // The counter advances only when the main panel's column or row changes, not once
                // per frame, and wraps at 8.
                this.frameCounter++;
                this.frameCounter %= 8;
            }
            // For counter values 0..7, counter/2 is 0,0,1,1,2,2,3,3, giving alpha
            // 25,25,50,50,75,75,50,50.
            alpha = this.frameCounter / 2 % 2 > 0 ? 50 : 25 * (this.frameCounter / 2 + 1);
        }
        Sprite sprite = MediaCache.getMedia(kind);
        sprite.getImageVariant(frame, (byte) paletteType, alpha);
        GraphicsUtil.drawSprite(sprite, frame, x, y, originX, originY, boxW, boxH, tileTransform, mode);
    }
}
