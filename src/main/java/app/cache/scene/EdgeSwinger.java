package app.cache.scene;

import app.popup.DialogManager;
import app.popup.MainCanvas;
import app.res.GameResources;
import app.util.GraphicsUtil;
import javax.microedition.lcdui.Image;

/**
 * A cosmetic "edge swinger": two sprites near the left and right edges
 * of the screen that bob back and forth along the X axis between 0 and
 * a maximum offset.
 *
 * While no dialog is active, each visible sprite also registers a touch
 * area next to it that maps to a key code chosen by the side setting.
 * The parameters of {@link #draw(int,int,int)} are not used.
 */
public final class EdgeSwinger {
    private int maxOffset  = 0;
    private int speed      = 0;
    private int side       = 0;
    private int direction  = 1;
    private int offset     = 0;
    private boolean leftVisible = true;
    private boolean rightVisible= true;

    public final void setMaxOffset(int value) {
        // The argument is ignored; the maximum offset is always 5.
        this.maxOffset = 5;
    }

    public final void setSpeed(int value) {
        // The argument is ignored; the speed is always 1.
        this.speed = 1;
    }

    public final void setSide(int side) {
        this.side = side;
    }

    public final void setVisibility(boolean leftVisible, boolean rightVisible) {
        this.leftVisible  = leftVisible;
        this.rightVisible = rightVisible;
    }

    public final void draw(int viewKey, int w, int h) {
        // The sprite is fetched on every draw call; both sides use the same image.
        Image sprite = GameResources.loadImage(56, 0);

        if (leftVisible) {
            GraphicsUtil.drawImage(sprite,
                80 - this.offset,
                160, 10, 0);
            // Touch areas are only registered when no dialog is active, so taps next to the
            // sprites don't reach the scene under a dialog.
            if (!DialogManager.isActive()) {
                // The touch area is 100 pixels wide and extends 50 pixels above and below the
                // sprite, centred vertically on y=160.
                MainCanvas.registerSlot((this.side == 0 ? 50 : 52), 0,
                    160 - (sprite.getHeight() >> 1) - 50,
                    100, sprite.getHeight() + 100);
            }
        }
        if (rightVisible) {
            GraphicsUtil.drawImage(sprite,
                560 + this.offset,
                160, 6, 2);
            if (!DialogManager.isActive()) {
                MainCanvas.registerSlot((this.side == 0 ? 56 : 54),
                    540,
                    160 - (sprite.getHeight() >> 1) - 50,
                    100, sprite.getHeight() + 100);
            }
        }
        // Advances one step per draw; with maxOffset 5 and speed 1 the offset runs 0,1,...,6 then
        // back down to 0, so it briefly reaches maxOffset+1 before reversing.
        this.offset += this.direction * this.speed;
        if (this.offset > this.maxOffset) this.direction = -this.direction;
        // Uses <= so the sprite reverses on reaching 0 rather than going negative; both checks
        // can't fire together while maxOffset is at least 0.
        if (this.offset <= 0)             this.direction = -this.direction;
    }
}
