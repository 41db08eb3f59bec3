package game.net.client.model;

/**
 * The player's own record (reply record id 7).
 */
public final class UserInfo {
	/**
	 * Player id, kept as the reply's text.
	 */
	public String uid;
	public int age;
	public int honor;
	public int level;
	public String nickName;
	public int score;
	public int sex;
	/** 1 while the player has an open challenge. */
	public int status;
}
