/*
 * An enemy slot whose level selects its animation and stats from the stage table. setLevel loads
 * the cell, then applies the record, and for levels 14 and 15 attaches a HomingShot. Each update
 * either lets that HomingShot move the enemy or adds velocity to position, and it fades the shield
 * value that is also passed to render. unload releases the cell and drops the effect.
 */
package game;

import app.ui.sprite.AnimationPlayer;

public final class Enemy extends Slot {
	private AnimationPlayer cell;
	private int             weight;
	private int             score;
	private int             armor;
	private int             ammo;
	private int             timer;
	private int             shield;
	private HomingShot      effect;
	
	public final void draw(final int offsetX, final int offsetY) {
		if (!isActive())
			return;
		if (!isVisible())
			return;
		// A shield below 10 hides the enemy entirely.
		if (shield < 10)
			return;
		
		// Inverse of Creature: here state 2 draws frame 0.
		final int frame = isState(2) ? 0 : 2;
		if (cell != null) {
			cell.render(getX() - offsetX, getY() - offsetY, frame, -1, this.shield);
		}
	}
	
	public final void update() {
		// Only a shield between 1 and 99 fades, by 10 per update and floored at 0, so the 100 set
		// by applyRecord holds until something lowers it; from 35 it goes 25, 15, 5, 0, and
		// drawing stops at 5.
		if (shield < 100)
			if (shield > 0)
				shield = Math.max(shield - 10, 0);
		// While an effect is attached the linear step is skipped.
		if (effect != null)
			HomingShot.tick(effect);
		else {
			x += vx;
			y += vy;
		}
	}
	
	public final void setLevel(final int previousLevel) {
		super.setLevel(previousLevel);
		this.cell = StageData.loadCell(previousLevel);
		StageData.applyRecord(this);
		if (isLevel(14) || isLevel(15))
			startEffect();
	}
	
	public final void unload() {
		if (cell != null) {
			cell.release();
			cell = null;
		}
		effect = null;
	}
	
	public final void startEffect() {
		// Starting twice keeps the existing effect.
		if (effect != null)
			return;
		effect = new HomingShot(this, getX(), getY());
	}
	
	public final void stopEffect() {
		if (effect == null)
			return;
		effect = null;
		// Velocity is cleared so that linear movement resumes from rest.
		setVx(0);
		setVy(0);
	}
	
	public final AnimationPlayer getCell() {
		return this.cell;
	}
	
	public final int getWeight() {
		return this.weight;
	}
	
	public final void setWeight(final int weight) {
		this.weight = weight;
	}
	
	public final int getScore() {
		return this.score;
	}
	
	public final void setScore(final int score) {
		this.score = score;
	}
	
	public final int getArmor() {
		return this.armor;
	}
	
	public final void setArmor(final int armor) {
		this.armor = armor;
	}
	
	public final int getAmmo() {
		return this.ammo;
	}
	
	public final void setAmmo(final int ammo) {
		this.ammo = ammo;
	}
	
	public final int getTimer() {
		return this.timer;
	}
	
	public final void setTimer(final int timer) {
		this.timer = timer;
	}
	
	public final int getShield() {
		return this.shield;
	}
	
	public final void setShield(final int shield) {
		this.shield = shield;
	}
}
