package game.net;

/**
 * The SDK's status line in portal mode: its mode and the last message to show.
 */
public final class StatusView {
	/**
	 * Field that the code in this class never reads.
	 */
	public boolean visible;
	public int mode;
	public String message = "";

	public final void setMode(int mode) {
		this.mode = mode;
	}

	public final void showMessage(String message) {
		this.message = message;
	}

	/**
	 * Empty hook.
	 */
	public final void refresh() {
	}
}
