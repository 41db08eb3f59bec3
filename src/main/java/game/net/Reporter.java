package game.net;

import app.res.GameResources;
import app.text.TextPager;
import app.ui.sprite.AnimationPlayer;

/**
 * Hears when an offline request ends or times out; also loads the items' animations.
 */
public class Reporter {
	/**
	 * Loaded once and shared by every caller.
	 */
	private static TextPager itemTable;

	/** Called when a request's reply or its failure has been handled. */
	public void onFinish() {
	}

	/** Called when no reply came within 300 ticks. */
	public void onTimeout() {
	}

	/**
	 * Each item kind's animation, from string table 2 as ServerClient.loadRecord reads table 6,
	 * the turret's, whose keys 1..5 clash with item kinds.
	 */
	public static AnimationPlayer loadAnimation(int kind) {
		// Loaded lazily, on the first animation asked for.
		if (itemTable == null)
			itemTable = GameResources.getStringTable(2);
		return ServerClient.loadRecord(itemTable, kind);
	}
}
