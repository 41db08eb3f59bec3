/*
 * Reads enemy data from one string table keyed by level in column 0, fetched once and shared by
 * both methods. loadCell builds the animation from fields 1 to 4 and returns null when no row
 * matches. applyRecord copies fields 5 to 9 into the enemy and sets its shield to 100, and does
 * nothing without a match.
 */
package game;

import app.res.GameResources;
import app.text.TextPager;
import app.ui.sprite.AnimationPlayer;
import app.ui.sprite.MovingEntity;

public final class StageData {

	private static TextPager records;

	public static AnimationPlayer loadCell(final int level) {
		if (records == null) {
			records = GameResources.getStringTable(3);
		}
		String[] rows = GameResources.filterRows(records, new int[]{0}, new String[]{String.valueOf(level)});
		if (rows != null && rows.length >= 1) {
			String line = rows[0];
			AnimationPlayer cell = MovingEntity.createAnimation(GameResources.parseIntField(line, 1), GameResources.parseIntField(line, 2));
			cell.setKind(GameResources.parseIntField(line, 4));
			cell.setLooping(GameResources.parseIntField(line, 3) > 0);
			return cell;
		}
		return null;
	}

	public static void applyRecord(final Enemy enemy) {
		if (records == null) {
			records = GameResources.getStringTable(3);
		}
		String[] rows = GameResources.filterRows(records, new int[]{0}, new String[]{String.valueOf(enemy.getLevel())});
		if (rows != null && rows.length >= 1) {
			String line = rows[0];
			enemy.setArmor(GameResources.parseIntField(line, 5));
			enemy.setAmmo(GameResources.parseIntField(line, 6));
			// Fields 5 and 6 are offsets from the current position, so x and y must already be set
			// for the center to land in the right place.
			enemy.setCenter(enemy.getArmor() + enemy.getX(), enemy.getAmmo() + enemy.getY());
			enemy.setRadius(GameResources.parseIntField(line, 7));
			enemy.setWeight(GameResources.parseIntField(line, 8));
			enemy.setScore(GameResources.parseIntField(line, 9));
			enemy.setShield(100);
		}
	}
}
