/*
 * A sprite with a level number; setLevel is overridable so that Enemy can reload its data on
 * change.
 */
package game;

public class Slot extends Sprite {

	private int level;

	public final int getLevel() {
		return this.level;
	}

	public void setLevel(final int level) {
		this.level = level;
	}

	public final boolean isLevel(int i) {
		return (this.level == i);
	}
}
