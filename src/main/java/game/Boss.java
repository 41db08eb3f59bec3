/*
 * A boss item whose drawing and per-tick behaviour come from a Renderer chosen by kind 21 to 24;
 * phase starts null and other kinds leave it unchanged.
 */
package game;

import app.ui.sprite.MovingEntity;

public final class Boss extends Item {

	private Renderer phase;

	public final void draw(int offsetX, int offsetY) {
		if (!isActive())
			return;
		if (!isVisible())
			return;
		phase.draw(offsetX, offsetY);
	}

	public final void reset() {
		phase.update();
	}

	public final void setKind(int kind) {
		super.setKind(kind);
		switch (kind) {
			case 21:
				phase = new ScrollState(this);
				break;
			case 22:
				phase = new Ground(this);
				break;
			case 23:
				phase = new MovingEntity(this);
				break;
			case 24:
				phase = new ActorFactory(this);
		}
	}
}
