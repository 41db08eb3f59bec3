package game.net.client.model;

/**
 * The opponent of the current challenge (reply record ids 8 and 10).
 */
public final class OpponentInfo {
	public String uid;
	public int age;
	public String dataKey;
	public String dataValue;
	public int level;
	public String nickName;
	public int score;
	public int sex;
}
