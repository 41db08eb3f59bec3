package game.net;

import app.res.GameResources;
import app.text.TextPager;
import app.ui.sprite.AnimationPlayer;
import app.ui.sprite.MovingEntity;

/**
 * Hears when an offline request ends or times out; also loads the items' animations.
 */
public class Reporter {
	private static TextPager itemTable;

	/** Called when a request's reply or its failure has been handled. */
	public void onFinish() {
	}

	/** Called when no reply came within 300 ticks. */
	public void onTimeout() {
	}

	/**
	 * Each item kind's animation, read like ServerClient.loadRecord from string table 2
	 * (key|fsId|anim|loop|layoutId); table 6 is the turret's, whose keys 1..5 clash with item kinds.
	 */
	public static AnimationPlayer loadAnimation(int kind) {
		if (itemTable == null)
			itemTable = GameResources.getStringTable(2);
		String[] rows = GameResources.filterRows(itemTable, new int[] { 0 },
				new String[] { String.valueOf(kind) });
		if ((rows != null) && (rows.length >= 1)) {
			String row = rows[0];
			AnimationPlayer player = MovingEntity.createAnimation(
					GameResources.parseIntField(row, 1), GameResources.parseIntField(row, 2));
			player.setKind(GameResources.parseIntField(row, 4));
			player.setLooping(GameResources.parseIntField(row, 3) > 0);
			return player;
		}
		return null;
	}
}
