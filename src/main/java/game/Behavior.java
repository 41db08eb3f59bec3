package game;

/**
 * Mode specific logic that Creature delegates to.
 */
public interface Behavior {

	void draw(final int xOffs, final int yOffs);

	void update();

	/**
	 * Called after the player's speed has changed, with the new speed.
	 */
	void changeState(final int n);

}
