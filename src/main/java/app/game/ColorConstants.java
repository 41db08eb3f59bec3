/*
 * Holds shared constants: a null NONE value and a two-entry color array.
 */
package app.game;

public final class ColorConstants {
   public static final String NONE = null;
   public static final int[] HIGHLIGHT_COLORS = new int[]{16711680, 65280};
}
