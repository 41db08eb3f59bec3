/*
 * Loads creature data from two string tables, each fetched once on first use and kept in a static
 * field. loadPlayer builds the animation cell for the creature's mode and speed, and loadLevel
 * sets its collision offsets and radius for its mode. With no matching row, either call leaves the
 * creature unchanged.
 */
package game;

import app.res.GameResources;
import app.text.TextPager;
import app.ui.sprite.AnimationPlayer;
import app.ui.sprite.MovingEntity;

public final class PlayerData {

	private static TextPager spriteRecords;
	private static TextPager levelRecords;

	public static void loadPlayer(final Creature player) {
		if (spriteRecords == null) {
			spriteRecords = GameResources.getStringTable(0);
		}
		// Matches column 0 against mode and column 1 against speed; only the first match is used.
		final String[] rows = GameResources.filterRows(spriteRecords, new int[] { 0, 1 }, new String[] {
			String.valueOf(player.getMode()),
			String.valueOf(player.getSpeed())});
		if (rows != null && rows.length >= 1) {
			final String record = rows[0];
			// Fields 2 and 3 build the animation, field 5 sets its kind, and a positive field 4
			// turns on looping.
			final AnimationPlayer animationPlayer = MovingEntity.createAnimation(GameResources.parseIntField(record, 2), GameResources.parseIntField(record, 3));
			animationPlayer.setKind(GameResources.parseIntField(record, 5));
			animationPlayer.setLooping(GameResources.parseIntField(record, 4) > 0);
			player.setCell(animationPlayer);
		}
	}

	public static void loadLevel(final Creature player) {
		if (levelRecords == null) {
			levelRecords = GameResources.getStringTable(1);
		}
		final String[] rows = GameResources.filterRows(levelRecords, new int[]{0}, new String[]{String.valueOf(player.getMode())});
		if (rows != null && rows.length >= 1) {
			final String record = rows[0];
			player.setOffset(GameResources.parseIntField(record, 1), GameResources.parseIntField(record, 2));
			player.setRadius(GameResources.parseIntField(record, 3));
		}
	}
}
