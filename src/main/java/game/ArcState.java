/*
 * Drives the mode 2 creature. At speed 1 it follows an arc whose velocity is read from tables by
 * animation step, and it flips direction partway through. At speed 2, which Creature.hurt sets, it
 * waits on the hurt animation and then either resumes the arc or falls and deactivates.
 * changeState keeps the arc's animation position across a hurt: it saves the step and tick before
 * loading the hurt cell and restores them after reloading the normal one.
 */
package game;

public final class ArcState implements Behavior {

	/**
	 * Indexed by animation step 0..9 for x and y velocity; state 1 negates the x entry so the arc
	 * runs left, and state 2 uses it as is.
	 */
	private static final byte[] fallX = {0, 0, 0, 0, 0, 8, 90, 90, 90, 90};
	private static final byte[] fallY = {0, 0, 0, -70, -60, -10, 20, 30, 40, 50};
	private Creature player;
	private int savedFrame;
	private int savedCell;

	public ArcState(Creature owner) {
		this.player = owner;
		this.player.setEnergy((byte) 5);
	}

	public final void draw(int xOffs, int yOffs) {
		// State 1 draws frame 0; any other state draws frame 2.
		int frameOffset = this.player.isState(1) ? 0 : 2;
		if (this.player.getCell() != null) {
			this.player.getCell().render(this.player.getX() - xOffs, this.player.getY() - yOffs, frameOffset, -1, 100);
		}
	}

	public final void update() {
		if (this.player.isSpeed(2)) {
			// At hurt step 4 with energy left the creature returns to speed 1; with energy spent
			// it goes on to step 7, gets a -15 kick, then falls with vy growing by 4 per update
			// until y minus its size entry exceeds 370.
			if (this.player.getCell().getStep() == 4) {
				if (this.player.getEnergy() > 0)
					this.player.setSpeed(1);
			} else if (this.player.getCell().getStep() == 7) {
				this.player.setVy(-15);
			} else if (this.player.getCell().getStep() > 7) {
				if (this.player.getY() - Creature.sizes[this.player.getMode() - 1][1] > 370) {
					this.player.setActive(false);
				} else {
					this.player.setY(this.player.getY() + this.player.getVy());
					this.player.setVy(this.player.getVy() + 4);
				}
			}
		} else {
			// The flip comes before the table lookup, so step 5 already uses the new direction:
			// state 1 becomes 2 and gets vx +8, vy -10.
			if (this.player.getCell().getStep() == 5)
				this.player.setState(this.player.isState(1) ? 2 : 1);
			switch (this.player.getState()) {
				case 1:
					// Steps past the table's end stop the creature.
					if (this.player.getCell().getStep() > 9) {
						this.player.setVx(0);
						this.player.setVy(0);
					} else {
						this.player.setVx(-fallX[this.player.getCell().getStep()]);
						this.player.setVy(fallY[this.player.getCell().getStep()]);
					}
					break;
				case 2:
					if (this.player.getCell().getStep() > 9) {
						this.player.setVx(0);
						this.player.setVy(0);
					} else {
						this.player.setVx(fallX[this.player.getCell().getStep()]);
						this.player.setVy(fallY[this.player.getCell().getStep()]);
					}
			}
			this.player.setX(this.player.getX() + this.player.getVx());
			this.player.setY(this.player.getY() + this.player.getVy());
			this.player.setCenter(this.player.getX() + (this.player.isState(1) ? 1 : -1) * this.player.getOffsetX(), this.player.getY() + this.player.getOffsetY());
		}
	}

	public final void changeState(final int n) {
		switch (n) {
			// Loading a new cell restarts its animation, so the step and tick saved on entering
			// speed 2 are written back to resume the arc where it left off.
			case 1:
				PlayerData.loadPlayer(this.player);
				this.player.getCell().setStep(this.savedFrame);
				this.player.getCell().setTick(this.savedCell);
				break;
			case 2:
				this.player.setVx(0);
				this.player.setVy(0);
				// Saved before loadPlayer replaces the cell, since they belong to the old one.
				this.savedFrame = this.player.getCell().getStep();
				this.savedCell  = this.player.getCell().getTick();
				PlayerData.loadPlayer(this.player);
		}
	}

}
