package app.ui.sprite;

import app.popup.MainCanvas;
import game.Boss;
import game.Renderer;

/**
 * Places a Boss at a random horizontal position and draws its current
 * animation. The hit box is only active while the animation is on
 * steps 1 to 20; on step 21 the boss moves to a new random position.
 */
public class MovingEntity implements Renderer {

    private Boss host;

    public MovingEntity() {
    }

    /**
     * Builds a standalone AnimationPlayer for the given sprite/animation
     * pair.
     */
    public static AnimationPlayer createAnimation(int kind, int animation) {
        AnimationPlayer anim = new AnimationPlayer();
        anim.setData(SpriteRenderer.loadSprite(kind, animation));
        return anim;
    }

    public MovingEntity(Boss host) {
        this.host = host;
        // Y is fixed at 360 and only X is randomised.
        this.host.setY(360);
        randomizePosition();
    }

    public void draw(int offsetX, int offsetY) {
        if (host.getCell() != null) {
            host.getCell().render(host.getX() - offsetX, host.getY() - offsetY, 0, -1, 100);
        }
    }

    public void update() {
        // The hit box is only active on steps 1 to 20 and sits above the host's feet, because cy
        // is y minus the height.
        if (host.getCell().getStep() > 0 && host.getCell().getStep() < 21) {
            host.setWidth(22);
            host.setHeight(195);
            host.setCx(host.getX());
            host.setCy(host.getY() - host.getHeight());
        } else {
            host.setWidth(0);
            host.setHeight(0);
        }
        if (host.getCell().getStep() == 21) {
            randomizePosition();
        }
    }

    private void randomizePosition() {
        // Picks one of 10 columns 48 pixels wide starting at x=80, plus a 0..47 jitter, so x stays
        // within 80..559.
        host.setX(80 + 48 * (MainCanvas.randomMasked(9999) % 10) + MainCanvas.randomMasked(3839) % 48);
    }
}
