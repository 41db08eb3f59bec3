package game.net.client.model;

/**
 * The opponent of the current challenge (reply record ids 8 and 10).
 */
public final class OpponentInfo {
	/**
	 * Player id, kept as the reply's text.
	 */
	public String uid;
	public int score;
}
