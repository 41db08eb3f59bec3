/*
 * Draws a sprite frame for an Item. The item's kind decides whether alpha and the variant id are
 * adjusted before a common sprite draw, or whether the method paints its own row of glyphs and a
 * number instead. Kinds 16, 17 and 25 only change alpha or id. Kind 19 overlays the item's tag
 * number and then still falls through to the sprite draw. Kinds 4, 61 and 62 draw a number centred
 * on the frame from image 52 and return without the sprite draw. Every call rereads the item's
 * kind, step and tag.
 */
package app.ui;

import app.popup.MainCanvas;
import app.sprite.Sprite;
import app.render.Drawable;
import app.res.GameResources;
import app.res.MediaCache;
import app.cache.scene.GameScreen;
import app.util.GraphicsUtil;
import game.Item;

import javax.microedition.lcdui.Image;

public final class StatusRenderer implements Drawable
{

    public StatusRenderer(Item game)
    {
        this.game = game;
    }

    /**
     * Parameters after anchor are passed through to GraphicsUtil.drawSprite unchanged; alpha and id may
     * be overridden per state before the fallback draw.
     */
    public final void draw(int imageId, int frameIndex, int x, int y, int anchor, int y2, int clip, 
                                int clip2, int clip3, int clip4, int id, int alpha)
    {
        // Kinds not listed here go straight to the plain sprite draw with the caller's alpha and
        // id.
        int modelIndex = game.getKind();
        switch(modelIndex)
        {
            case 16: // '\020'
            case 17: // '\021'
                // fade out once the animation passes its last full frame
                alpha = 100;
                // Steps up to 14 stay at 100. Step 15 gives 70, 16 gives 50, 17 gives 30, and each
                // later step is 20 lower.
                if(game.getCell().getStep() > 14)
                    alpha = 70 + (15 - game.getCell().getStep()) * 20;
                id = -1;
                break;

            case 19: // '\023'
                // Only image 82, frames 10 and 15, gets the tag overlay; other images of this kind
                // just take the plain draw.
                if(imageId != 82 || frameIndex != 10 && frameIndex != 15)
                    break;
                Image img = GameResources.loadImage(imageId, frameIndex);
                int k6 = img.getHeight();
                Image img2;
                if(frameIndex == 15)
                    img2 = GameResources.loadImage(82, 2);
                else
                    img2 = GameResources.loadImage(82, 1);
                // The digit strip holds ten equal cells, so each digit is a tenth of the strip's
                // width.
                int j6 = img2.getWidth() / 10;
                int l6 = String.valueOf(game.getTag()).length();
                // Right-aligns the number at x + anchor: a tag of 123 with 6-pixel digits starts 3
                // * 7 = 21 pixels to its left.
                int i7 = (x + anchor) - l6 * (j6 + 1);
                // Centres the digits vertically within the frame; the subtraction binds before the
                // shift.
                int j7 = y + y2 + (k6 - img2.getHeight() >> 1);
                GameScreen.drawNumber(img2, game.getTag(), i7, j7, j6, 1, false, 0);
                // Uses break rather than return so the frame itself is still drawn by the sprite
                // path below.
                break;

            case 25: // '\031'
                // Frames 3 and up of image 106 are drawn at alpha 50.
                if(imageId == 106 && frameIndex >= 3)
                    alpha = 50;
                break;

            case 4: // '\004'
                alpha = 100;
                // Same fade as kinds 16 and 17, but starting after step 3: step 4 gives 70 and
                // step 5 gives 50.
                if(game.getCell().getStep() > 3)
                    alpha = 70 + (4 - game.getCell().getStep()) * 20;
                int k = -1;
                Image img1 = GameResources.loadImageAlpha(imageId, frameIndex, k, alpha);
                // j1 is the horizontal centre of the frame and k1 its bottom edge.
                int j1 = x + anchor + (img1.getWidth() >> 1);
                int k1 = y + img1.getHeight();
                Image img1a = GameResources.loadImageAlpha(52, 2, k, alpha);
                int l1 = img1a.getWidth() / 11;
                int width = String.valueOf(game.getTag()).length() * (l1 + 2);
                // Bottom-aligns the digit row with the frame.
                y = k1 - img1a.getHeight();
                Image img1b = GameResources.loadImageAlpha(imageId, frameIndex, k, alpha);
                int w = img1b.getWidth() / 12;
                // Centres the slice plus the digits on j1; the shift applies to the whole sum.
                int i2 = j1 - (width + w >> 1);
                // Draws the eleventh of twelve equal slices, at offset w * 10, as a leading mark.
                MainCanvas.drawImageClipped(img1b, i2, y + y2 + 3, w * 10, 0, w, img1b.getHeight());
                i2 += w + 2;
                Image img1c = GameResources.loadImageAlpha(52, 2, k, alpha);
                l1 = img1c.getWidth() / 11;
                GameScreen.drawNumber(img1c, game.getTag(), i2, y + y2, l1, 2, false, 0);
                // Returns early, so the full frame image is never drawn for this kind.
                return;

            case 61: // '='
            case 62: // '>'
                int v = -1;
                alpha = 100;
                if(game.getCell().getStep() > 3)
                    alpha = 70 + (4 - game.getCell().getStep()) * 20;
                Image img3 = GameResources.loadImage(imageId, frameIndex);
                int l2 = x + anchor + (img3.getWidth() >> 1);
                int i3 = y + img3.getHeight();
                Image img31 = GameResources.loadImageAlpha(52, 2, v, alpha);
                int j3 = img31.getWidth() / 11;
                int k3 = String.valueOf(game.getTag()).length();
                int l3 = k3 * (j3 + 1);
                y = i3 - img31.getHeight();
                Image img32 = GameResources.loadImageAlpha(52, 7, v, alpha);
                int i4 = l3 + img32.getWidth();
                // Frame 0 of image 52 is used for kind 61 and frame 1 for kind 62; it becomes the
                // first glyph of the row.
                img32 = GameResources.loadImageAlpha(52, game.getKind() - 61 + 0, v, alpha);
                i4 += img32.getWidth() + 1;
                // i4 adds both glyph widths to the digit width, and half of it shifts the row left
                // so it centres on l2.
                int j4 = l2 - (i4 >> 1);
                GraphicsUtil.drawImage(img32, j4, y + y2 + 11, 6, 0);
                j4 += img32.getWidth() + 1;
                img32 = GameResources.loadImageAlpha(52, 7, v, alpha);
                GraphicsUtil.drawImage(img32, j4, y + y2 + 9, 20, 0);
                j4 += img32.getWidth() + 1;
                img31 = GameResources.loadImageAlpha(52, 2, v, alpha);
                GameScreen.drawNumber(img31, game.getTag(), j4, y + y2, j3, 1, false, 0);
                // Like kind 4, skips the sprite draw.
                return;
        }
        Sprite sprite = MediaCache.getMedia(imageId);
        // The id is narrowed to a byte, so the -1 set for kinds 16 and 17 passes through
        // unchanged.
        sprite.getImageVariant(frameIndex, (byte)id, alpha);
        GraphicsUtil.drawSprite(sprite, frameIndex, x, y, anchor, y2, clip, clip2, clip3, clip4);
    }

    /**
     * The item is read on every draw and assigned only in the constructor.
     */
    private Item game;
}
