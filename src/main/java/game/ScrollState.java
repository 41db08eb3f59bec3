/*
 * Boss phase that starts at (320, 180) and scrolls left 20 per update, wrapping to 660 once x is
 * below -20.
 */
package game;

public final class ScrollState implements Renderer {

	private Boss boss;

	public ScrollState(Boss owner) {
		this.boss = owner;
		this.boss.setPosition(320, 180);
	}

	public final void draw(int xOffs, int yOffs) {
		if (this.boss.getCell() != null) {
			this.boss.getCell().render(this.boss.getX() - xOffs, this.boss.getY() - yOffs, 0, -1, 100);
		}
	}

	public final void update() {
		// From -20 the next step still goes to -40; only then does x wrap to 660.
		if (this.boss.getX() < -20) {
			this.boss.setX(660);
		} else {
			this.boss.setX(this.boss.getX() - 20);
		}
	}

}
