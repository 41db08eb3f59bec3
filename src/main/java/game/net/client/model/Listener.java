package game.net.client.model;

/**
 * Receives each result item of a server reply, keyed by the item's id.
 */
public interface Listener {
	/**
	 * Called once for each result item the reply carries.
	 */
	void onResult(int id, ServerResponse response);
}
