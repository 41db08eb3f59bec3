/*
 * Base for creatures, items and enemies. It holds position and velocity, a state number the
 * behaviors use for direction and frame choice, pause, active and visible flags, and a collision
 * center with radius or size. The two static tests compare sprites by center fields. circleHit
 * treats both sprites as circles; rectHit treats the first as a circle and the second as a
 * rectangle whose top-left corner is its center field. Nothing here moves a sprite; subclasses and
 * behaviors update x, y and the center themselves.
 */
package game;

public class Sprite {

	/**
	 * A new sprite begins in state 2, which the movers treat as heading right.
	 */
	private int state = 2;
	private int tag;
	/**
	 * Protected so that Enemy can step them directly.
	 */
	protected int x, y;
	protected int vx, vy;
	private boolean paused;
	private boolean active = true;
	private boolean visible= true;
	private int cx;
	private int cy;
	private int radius;
	private int width;
	private int height;

	public static boolean circleHit(final Sprite a, final Sprite b) {
		if (a == null || b == null) {
			return false;
		}
		
		final int dx = Math.abs(a.cx - b.cx);
		final int dy = Math.abs(a.cy - b.cy);
		final int distSq = dx * dx + dy * dy;
		final int radiusSum = a.radius + b.radius;

		// Touching circles count as a hit: centers (0,0) and (3,4) with radii 2 and 3 give 25 <=
		// 25.
		return distSq <= radiusSum * radiusSum;
	}

	public static boolean rectHit(final Sprite a, final Sprite b) {
		// A rectangle of zero width or height never hits.
		if (a == null || b == null || b.width == 0 || b.height == 0) {
			return false;
		}
		
		final int r = a.radius;
		// Subtracting and adding the same radius leaves the circle center unchanged.
		final int cx = a.cx - a.radius + r;
		final int cy = a.cy - a.radius + r;
		final int rx = b.cx;
		final int ry = b.cy;
		final int rw = b.width;
		final int rh = b.height;

		//corner collision
		if ((rx - cx) * (rx - cx) + (ry - cy) * (ry - cy) <= r * r) return true;
		if ((rx + rw - cx) * (rx + rw - cx) + (ry - cy) * (ry - cy) <= r * r) return true;
		if ((rx - cx) * (rx - cx) + (ry + rh - cy) * (ry + rh - cy) <= r * r) return true;
		if ((rx + rw - cx) * (rx + rw - cx) + (ry + rh - cy) * (ry + rh - cy) <= r * r) return true;
		
		//edge collision
		if (cy >= ry && cy <= ry + rh) {
			int dx;
			// With the circle center level with the rectangle, the gap to the nearer vertical side
			// decides, and a center inside counts at once. For a 10 by 10 rectangle at (0,0) and a
			// circle of radius 3 at (13,5), the nearest corner gives 9 + 25 = 34 > 9, but the side
			// gap 13 - 10 = 3 <= 3 hits.
			if (cx < rx) {
				dx = rx - cx;
			} else if (cx > rx + rw) {
				dx = cx - rx - rw;
			} else {
				return true;
			}
			if (dx <= r) return true;
		}
		// The same test along y, for a center within the rectangle's horizontal span.
		if (cx >= rx && cx <= rx + rw) {
			int dy;
			if (cy < ry) {
				dy = ry - cy;
			} else if (cy > ry + rh) {
				dy = cy - ry - rh;
			} else {
				return true;
			}
			if (dy <= r) return true;
		}
		
		return false;
	}

	public final int getTag() {
		return this.tag;
	}

	public final void setTag(int tag) {
		this.tag = tag;
	}

	public final void setPosition(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public final int getX() {
		return this.x;
	}

	public final void setX(int x) {
		this.x = x;
	}

	public final int getY() {
		return this.y;
	}

	public final void setY(int y) {
		this.y = y;
	}

	public final int getVx() {
		return this.vx;
	}

	public final void setVx(int vx) {
		this.vx = vx;
	}

	public final int getVy() {
		return this.vy;
	}

	public final void setVy(int vy) {
		this.vy = vy;
	}

	public final int getState() {
		return this.state;
	}

	public final void setState(final int state) {
		this.state = state;
	}

	public final boolean isState(int n) {
		return (this.state == n);
	}

	public final boolean isPaused() {
		return this.paused;
	}

	public void setPaused(final boolean paused) {
		this.paused = paused;
	}

	public final boolean isActive() {
		return this.active;
	}

	public final void setActive(boolean active) {
		this.active = active;
	}

	public final boolean isVisible() {
		return this.visible;
	}

	public final void setVisible(boolean visible) {
		this.visible = visible;
	}

	public final void setCenter(int cx, int cy) {
		this.cx = cx;
		this.cy = cy;
	}

	public final int getRadius() {
		return this.radius;
	}

	public final void setRadius(int radius) {
		this.radius = radius;
	}

	public final int getCx() {
		return this.cx;
	}

	public final void setCx(int cx) {
		this.cx = cx;
	}

	public final int getCy() {
		return this.cy;
	}

	public final void setCy(int cy) {
		this.cy = cy;
	}

	public final int getHeight() {
		return this.height;
	}

	public final void setHeight(int height) {
		this.height = height;
	}

	public final void setWidth(int width) {
		this.width = width;
	}
}
