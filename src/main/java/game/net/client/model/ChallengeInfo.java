package game.net.client.model;

/**
 * One entry of the feed list of other players' uploaded scores (reply record id 9).
 */
public final class ChallengeInfo {
	public String uid;
	public int age;
	public String dataKey;
	public String dataValue;
	public String nickName;
	public int score;
	public int sex;
	public int time;
	public int iType;
}
