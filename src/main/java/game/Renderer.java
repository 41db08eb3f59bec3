/*
 * Per-frame draw and update interface for the boss phases chosen by Boss.setKind.
 */
package game;

public interface Renderer {

	void draw(final int xOffs, final int yOffs);

	void update();

}
