/*
 * A drawable item whose kind picks its animation through Reporter.loadAnimation; for a fixed set
 * of kinds a StatusRenderer is also created and registered as the cell's listener. draw renders
 * frame 0, and dispose releases the cell.
 */
package game;

import app.render.Drawable;
import app.ui.StatusRenderer;
import app.ui.sprite.AnimationPlayer;
import game.net.Reporter;

public class Item extends Sprite {
	private int kind;
	private AnimationPlayer cell;
	private Drawable behavior;

	public void draw(final int offsetX, final int offsetY) {
		if (!isActive())
			return;
		if (!isVisible())
			return;
		if (cell != null) {
			cell.render(getX() - offsetX, getY() - offsetY, 0, -1, 100);
		}
	}

	public final void dispose() {
		if (cell != null) {
			cell.release();
			cell = null;
		}
	}

	public final AnimationPlayer getCell() {
		return this.cell;
	}

	public final int getKind() {
		return this.kind;
	}

	public void setKind(final int kind) {
		this.kind = kind;
		this.cell = Reporter.loadAnimation(kind);
		switch (kind) {
			case 4:
			case 16:
			case 17:
			case 19:
			case 25:
			case 61:
			case 62:
				this.behavior = new StatusRenderer(this);
				this.cell.setListener(this.behavior);
		}
	}

	public final boolean isKind(int n) {
		return (this.kind == n);
	}
	
}
