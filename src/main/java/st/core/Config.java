/*
 * Static tables for a set of paid items, plus a few game settings. The per-item arrays each hold
 * five entries, matching count, so one index selects one item's row across all of them. Those
 * arrays are statuses, successMessages, failMessages, smsPorts, smsCommands, counts, rewards,
 * enabled, tips, stageIds and itemCodes. titles and productNames are separate tables with three
 * rows each.
 */
package st.core;

public final class Config {
	public static String[][] titles = {
		{"“捕鱼达人2”", "全新豪华升级", "版火热登场！", },
		{"史上最火爆游戏","“水果忍者”正",	"式版登陆QQ游戏",},
		{"辉煌数十年的格", "斗游戏始祖官方", "正版火热来袭！", }
		};
	
	public static String[] statuses = {
		"发送中", "发送中", "发送中", "发送中", "发送中",
		};

	public static String[] successMessages = {
		"已开启所有关卡！请尽情畅玩！", 
		"已获得最强钩爪！并获得50钻石！", 
		"发送成功！已获得500钻石！", 
		"发送成功！已永久获得无限复活的功能！", 
		"发送成功！已永久获得4大超级钻石道具！", 
	};

	public static String[] failMessages = {
		"短信发送失败，是否重试？", 
		"短信发送失败，是否重试？", 
		"短信发送失败，是否重试？", 
		"短信发送失败，是否重试？", 
		"短信发送失败，是否重试？"
	};
	
	//==================付费项数目和类型设定=====================================================
	public static String[] smsPorts = {
		"10658077100416", 
		"10658077100416", 
		"10658077100416", 
		"10658077100416",
		"10658077100416",
	};
	
	/**
	 * Each entry holds comma-separated fields, and the third field differs per item. The fifth
	 * entry repeats the second's text, just as stageIds repeats "03" for those two items.
	 */
	public static String[] smsCommands = {
		"YX,<APP_ID>,1,<CHECK_CODE_1>,<PARTNER_ID>", 
		"YX,<APP_ID>,3,<CHECK_CODE_2>,<PARTNER_ID>", 
		"YX,<APP_ID>,2,<CHECK_CODE_3>,<PARTNER_ID>", 
		"YX,<APP_ID>,4,<CHECK_CODE_4>,<PARTNER_ID>", 
		"YX,<APP_ID>,3,<CHECK_CODE_2>,<PARTNER_ID>", 
	};

	/**
	 * The first item has 4 here and 2 in rewards; every other item has 2 here and 1 there.
	 */
	public static int[] counts = {
		4, 
		2, 
		2, 
		2,
		2,
	};
	
	public static int[] rewards = {
		2,
		1, 
		1, 
		1, 
		1, 
	};

	/**
	 * Only the third item, at index 2, is false.
	 */
	public static boolean[] enabled = {
		true,
		true,
		false,
		true,
		true,
	};
	
	//==================付费项数目和类型设定=====================================================

	public static int count = 5;

	public static String[] tips = {
		"开启宇宙5大场景，无尽随机关卡，个性BOSS等你挑战！激活就送50钻石！", 
		"瞬间将钩爪进化至最高级！万物皆可抓，甚至炸药桶！另附赠50钻石哦！",
		"瞬间获得500钻石！技能随意用，宝箱尽情开！", 
		"永久获得无限复活的功能，失败后不必从头再来！另附赠50钻石！", 
		"永久免费使用4大超级钻石道具“魔术杖、点金手、碎石锤、瞄准镜”，送50钻石！", 
	};
		
	// 游戏相关设定
	public static String platformId = "64";
	public static String gameId = "<GAME_ID>";
	public static String deviceModel = "Z600";
	
	public static String[] stageIds =  {
		"01", 
		"03", 
		"06", 
		"10", 
		"03", 
	};
	public static String[] itemCodes = {
		"01", 
		"02", 
		"03", 
		"04", 
		"05", 
	};
	//该二维数组包含各商品名称
	public static String[][] productNames =  {
		{"人鱼出水-新捕鱼达人", "人鱼出水-新捕鱼达人"}, 
		{"水果武士-终极挑战", "水果武士-终极挑战"}, 
		{"双截龙II", "双截龙II"}, 
	};
	public static boolean enableSms = true;
}
