package game.net;

import java.util.Vector;

/**
 * Images of the server page being shown, in the order the reply sent them.
 */
public final class Resources {
	/**
	 * Static, so the images are shared by every page until removed.
	 */
	public static Vector images = new Vector();
}
