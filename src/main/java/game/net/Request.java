package game.net;

import java.util.Hashtable;

/**
 * One request to the game server: a URL relative to the server address and its parameters.
 */
public final class Request {
	public String url = "";
	public Hashtable params = new Hashtable();
	/** Set for redirects; the page may be kept and shown again. */
	public boolean cacheable;
	/** The redirect's "cache" attribute, as the server sent it. */
	public String cache = "";

	public final void setCache(String cache) {
		this.cache = cache;
	}
}
