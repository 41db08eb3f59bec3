/*
 * Holds the bonus creature's shared state (speed, energy, animation cell, collision offsets) and
 * forwards draw, update and speed changes to a Behavior chosen by mode. setMode builds the
 * behavior, and each shown behavior sets energy to 5; setMode then loads offsets and radius. Each
 * hurt spends one energy and switches to speed 2, and the shown behaviors return to speed 1 while
 * energy remains. Every speed change is handed to the behavior's changeState.
 */
package game;

import app.ui.sprite.AnimationPlayer;

/**
 * The bonus creature, whose movement and drawing are delegated to a Behavior picked by mode; mode
 * 1..6 also indexes sizes as mode - 1.
 */
public final class Creature extends Sprite {

	/**
	 * Rows are indexed by mode - 1; the second column is subtracted from y in the fall-off test,
	 * and the first sets the horizontal limits in ShuttleState and JumpState.
	 */
	public static final short[][] sizes = {{98, 73}, {55, 66}, {88, 70}, {91, 73}, {70, 89}, {98, 73}};

	private int mode;
	private int speed;
	private AnimationPlayer cell;
	private Behavior behavior;
	private int offsetX;
	private int offsetY;
	private byte energy;
	private int timer;

	public final void draw(final int xOffs, final int yOffs) {
		if (!this.isActive())
			return;
		// Mode 3 still draws while invisible.
		if (!this.isVisible() && !this.isMode(3))
			return;
		this.behavior.draw(xOffs, yOffs);
	}

	public final void update() {
		if (this.isPaused())
			return;
		this.behavior.update();
	}

	/**
	 * Five hurts from the starting energy of 5 reach 0, after which the behaviors let the hurt
	 * animation end in a fall instead of resuming.
	 */
	public final void hurt() {
		--this.energy;
		this.setSpeed(2);
	}

	public final void setPaused(final boolean bool) {
		super.setPaused(bool);
		// The cell must already be set, as it is paused together with the sprite.
		this.cell.setPaused(bool);
	}

	public final int getSpeed() {
		return this.speed;
	}

	public final void setSpeed(final int speed) {
		this.speed = speed;
		this.behavior.changeState(speed);
	}

	public final boolean isSpeed(int i) {
		return (this.speed == i);
	}

	public final AnimationPlayer getCell() {
		return this.cell;
	}

	public final void setCell(final AnimationPlayer cell) {
		this.cell = cell;
	}

	public final int getMode() {
		return this.mode;
	}

	/**
	 * Must be called before setSpeed, update or draw, because behavior stays null until a known mode
	 * is set; an unknown mode keeps the previous behavior.
	 */
	public final void setMode(final int mode) {
		this.mode = mode;
		switch (mode) {
			case 1:
				this.behavior = new ShuttleState(this);
				break;
			case 2:
				this.behavior = new ArcState(this);
				break;
			case 3:
				this.behavior = new ScatterController(this);
				break;
			case 4:
				this.behavior = new ActorController(this);
				break;
			case 5:
				this.behavior = new JumpState(this);
				break;
			case 6:
				this.behavior = new PatrolController(this);
				break;
		}
		PlayerData.loadLevel(this);
	}

	public final boolean isMode(int n) {
		return (this.mode == n);
	}

	public final void setOffset(final int x, final int y) {
		this.offsetX = x;
		this.offsetY = y;
	}

	public final int getOffsetX() {
		return this.offsetX;
	}

	public final int getOffsetY() {
		return this.offsetY;
	}

	public final byte getEnergy() {
		return this.energy;
	}

	public final void setEnergy(final byte energy) {
		this.energy = energy;
	}

	public final int getTimer() {
		return this.timer;
	}

	public final void setTimer(final int timer) {
		this.timer = timer;
	}
}
