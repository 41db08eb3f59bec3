package game.net.client.model;

/**
 * One entry of the feed list of other players' uploaded scores (reply record id 9).
 */
public final class ChallengeInfo {
	/**
	 * Player id, kept as the reply's text.
	 */
	public String uid;
	public String dataValue;
	public int score;
}
