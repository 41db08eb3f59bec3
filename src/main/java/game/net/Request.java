package game.net;

import java.util.Hashtable;

/**
 * One request to the game server: a URL relative to the server address and its parameters.
 */
public final class Request {
	/**
	 * May already hold a query. send then appends the parameters with '&'.
	 */
	public String url = "";
	public Hashtable params = new Hashtable();
	/** Set for redirects; the page may be kept and shown again. */
	public boolean cacheable;

	/** Takes the redirect's "cache" attribute, which nothing here uses. */
	public final void setCache(String cache) {
	}
}
