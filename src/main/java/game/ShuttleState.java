/*
 * Drives the mode 1 creature back and forth between two x limits at 10 per update, reversing at
 * each end. At speed 2 it waits on the hurt animation, resuming at step 5 while energy remains and
 * otherwise jumping at step 11 and falling until deactivated. changeState reloads the cell for the
 * new speed before setting vx.
 */
package game;

public final class ShuttleState implements Behavior {

	/**
	 * With sizes[0][0] = 98, x turns at 80 + 98 = 178 on the left and 560 - 99 = 461 on the right.
	 */
	private static final int[] bounds = {Creature.sizes[0][0], 197 - Creature.sizes[0][0]};

	private Creature player;

	public ShuttleState(Creature owner) {
		this.player = owner;
		this.player.setEnergy((byte) 5);
	}

	public final void draw(int xOffs, int yOffs) {
		if (this.player.getCell() != null) {
			this.player.getCell().render(this.player.getX() - xOffs, this.player.getY() - yOffs, 0, -1, 100);
		}
	}

	public final void update() {
		if (this.player.isSpeed(2)) {
			if (this.player.getCell().getStep() == 5) {
				if (this.player.getEnergy() > 0)
					this.player.setSpeed(1);
			} else if (this.player.getCell().getStep() == 11) {
				this.player.setVy(-15);
			} else if (this.player.getCell().getStep() > 11) {
				// After the -15 kick, vy grows by 4 each update until y minus the mode's size
				// entry exceeds 370.
				if (this.player.getY() - Creature.sizes[this.player.getMode() - 1][1] > 370) {
					this.player.setActive(false);
				} else {
					this.player.setY(this.player.getY() + this.player.getVy());
					this.player.setVy(this.player.getVy() + 4);
				}

			}
		} else {
			this.player.setX(this.player.getX() + this.player.getVx());
			switch (this.player.getState()) {
				case 1:
					if (this.player.getX() <= 80 + bounds[0]) {
						this.player.setX(80 + bounds[0]);
						this.player.setState(2);
						this.player.setVx(10);
					}
					break;
				case 2:
					if (this.player.getX() >= 560 - bounds[1]) {
						this.player.setX(560 - bounds[1]);
						this.player.setState(1);
						this.player.setVx(-10);
					}
					break;
			}
			// The collision center leads x by offsetX while moving left in state 1 and trails it
			// otherwise.
			this.player.setCenter(this.player.getX() + (this.player.isState(1) ? 1 : -1) * this.player.getOffsetX(), this.player.getY() + this.player.getOffsetY());
		}
	}

	public final void changeState(final int n) {
		PlayerData.loadPlayer(this.player);
		switch (n) {
			case 1:
				this.player.setVx(this.player.isState(1) ? -10 : 10);
				break;
			case 2:
				this.player.setVx(0);
		}
	}

}
