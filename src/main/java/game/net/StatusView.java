package game.net;

/**
 * The SDK's status line in portal mode: its mode and the last message to show.
 */
public final class StatusView {
	public boolean visible;
	public int mode;
	public String message = "";
	/** Set when the page below has changed and must be drawn again. */
	public boolean dirty;

	public final void setMode(int mode) {
		this.mode = mode;
		dirty = true;
	}

	public final void showMessage(String message) {
		this.message = message;
		dirty = true;
	}

	public final void refresh() {
		dirty = true;
	}
}
