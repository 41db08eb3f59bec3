/*
 * Drives the mode 5 creature back and forth between two x limits at 10 per update, turning at each
 * end. Hurts are handled as in ShuttleState but keyed to hurt steps 4 and 7. changeState reloads
 * the cell for the new speed first, then sets vx from the state.
 */
package game;

public final class JumpState implements Behavior {
	private static final int[] bounds;
	private Creature player;

	static {
		// With sizes[4][0] = 70, the limits are 80 + 70 = 150 on the left and 560 - (142 - 70) =
		// 488 on the right.
		bounds = new int[] { Creature.sizes[4][0], 142 - Creature.sizes[4][0] };
	}

	public JumpState(final Creature player) {
		this.player = player;
		this.player.setEnergy((byte) 5);
	}

	public final void update() {
		if (this.player.isSpeed(2)) {
			if (this.player.getCell().getStep() == 4) {
				if (this.player.getEnergy() > 0) {
					this.player.setSpeed(1);
				}
			} else {
				if (this.player.getCell().getStep() == 7) {
					this.player.setVy(-15);
				} else if (this.player.getCell().getStep() > 7) {
					if (this.player.getY() - Creature.sizes[this.player.getMode() - 1][1] > 370) {
						this.player.setActive(false);
					} else {
						this.player.setY(this.player.getY() + this.player.getVy());
						this.player.setVy(this.player.getVy() + 4);
					}
				}
			}
		} else {
			this.player.setX(this.player.getX() + this.player.getVx());
			switch (this.player.getState()) {
				case 1: {
					// State 1 moves left; reaching 150 clamps x there and turns right.
					if (this.player.getX() <= 80 + bounds[0]) {
						this.player.setX(80 + bounds[0]);
						this.player.setState(2);
						this.player.setVx(10);
					}
					break;
				}
				case 2: {
					if (this.player.getX() >= 560 - bounds[1]) {
						this.player.setX(560 - bounds[1]);
						this.player.setState(1);
						this.player.setVx(-10);
					}
				}
			}
			this.player.setCenter(this.player.getX() + (this.player.isState(1) ? 1 : -1) * this.player.getOffsetX(), this.player.getY() + this.player.getOffsetY());
		}
	}

	public final void draw(final int xOffs, final int yOffs) {
		if (this.player.getCell() != null) {
			this.player.getCell().render(this.player.getX() - xOffs, this.player.getY() - yOffs, 0, -1, 100);
		}
	}

	public final void changeState(final int n) {
		PlayerData.loadPlayer(this.player);
		switch (n) {
			case 1: {
				// State 1 moves left, so resuming speed 1 gives vx -10; otherwise it gives +10.
				this.player.setVx(this.player.isState(1) ? -10 : 10);
				break;
			}
			case 2: {
				this.player.setVx(0);
			}
		}
	}
}
