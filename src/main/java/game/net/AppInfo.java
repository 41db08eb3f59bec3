package game.net;

/**
 * The online SDK's state: whether it shows server pages (portal mode), its status line and page.
 */
public final class AppInfo {
	/**
	 * Static, so one value is shared by the whole program.
	 */
	public static boolean online;
	public static String appId = "";
	public static final AppInfo instance = new AppInfo();

	private final StatusView statusView = new StatusView();
	private final GameView gameView = new GameView();

	public final StatusView getStatusView() {
		return statusView;
	}

	public final GameView getGameView() {
		return gameView;
	}

	/**
	 * Starts the portal over: the page is emptied and the status line goes back to mode 0.
	 */
	public final void restart() {
		// clear also zeroes the page's pixel count, so the image budget starts over.
		gameView.clear();
		statusView.setMode(0);
	}
}
