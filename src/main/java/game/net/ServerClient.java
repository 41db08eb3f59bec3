/*
 * Turns batches of server reply items into game-view content, session variables, decoded images
 * and result records, and builds the outgoing requests that lead to those replies. Each send
 * method maps an order type to a relative URL, adds the `_uid`, `_sid` and `_a8` values from
 * `vars`, and hands the request to `transport`. In `handleResponses`, items of type 11 pile up in
 * `records`. A later result item of type 7 then decodes a status response, updates the status
 * view, copies the matching record into `lastUser`, `lastOpponent` or `rankList`, and finally
 * notifies the listener. `start()` and `tick()` drive a progress value between 0 and 100 while a
 * request is outstanding, and `fail()` or a timeout ends it.
 */
package game.net;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

import app.text.TextPager;
import app.res.GameResources;
import app.ui.sprite.AnimationPlayer;
import app.ui.sprite.MovingEntity;
import game.net.client.model.ChallengeInfo;
import game.net.client.model.Listener;
import game.net.client.model.OpponentInfo;
import game.net.client.model.ServerResponse;
import game.net.client.model.UserInfo;

public class ServerClient {
	/**
	 * 1 while `tick()` animates progress for a request begun by `start()`; `tick()` sets it back
	 * to 0 when progress reaches 100 or the wait times out.
	 */
	public int state;
	/**
	 * Kept in the range 0–100 by `tick()`.
	 */
	public int progress;
	private int tickCount;
	/**
	 * Set by `fail()`; once true, `tick()` stops waiting and runs progress up to 100 quickly.
	 */
	public boolean done;
	/**
	 * Counts ticks spent waiting while not done; going over 300 counts as a timeout.
	 */
	private int timeoutCount;
	/**
	 * Set only when a result with id 7 arrives and the newest record is a `UserInfo`, otherwise
	 * null.
	 */
	private UserInfo lastUser;
	private OpponentInfo lastOpponent;
	/**
	 * Static, so string table 6 is loaded once by the first `loadRecord(int)` call and shared by
	 * all instances.
	 */
	private static TextPager recordStore;
	/**
	 * Called once per result item, after this class has updated its own record fields.
	 */
	private final Listener listener;
	/** Session variables the server sets (_uid, _sid, _a8, …). */
	private final Hashtable vars = new Hashtable();
	/** Records received so far; a result item reads them, result 9 and reset() clear them. */
	private final Vector records = new Vector();
	private final ByteReader transport = new ByteReader(this);
	public Reporter reporter = new Reporter();
	/** The feed records (id 9), kept before the records are cleared. */
	private ChallengeInfo[] rankList = new ChallengeInfo[0];

	public ServerClient(Listener listener) {
		this.listener = listener;
	}

	/**
	 * Items are handled in array order, and each `"type"` string picks a branch through
	 * `Constants.indexOf`. Types with no case are ignored. In portal mode (`AppInfo.online`),
	 * decoded images from earlier batches are dropped first, and view updates are bracketed by
	 * begin/end calls while the status view is visible.
	 */
	public final void handleResponses(Hashtable[] paramArrayOfHashtable) {
		if (AppInfo.online) {
			if (AppInfo.instance.getStatusView().visible)
				AppInfo.instance.getGameView().beginUpdate();
			Resources.images.removeAllElements();
		}
		int i1 = 0;
		for (int i = 0; i < paramArrayOfHashtable.length; i++) {
			i1 = Constants.indexOf(getString(paramArrayOfHashtable[i], "type"));
			switch (i1) {
			case 1:
				Hashtable localObject2 = paramArrayOfHashtable[i];
				AppInfo.instance.getGameView().addLink(localObject2);
				continue;
			case 0:
				Hashtable localObject1 = paramArrayOfHashtable[i];
				AppInfo.instance.getGameView().addText(localObject1);
				continue;
			case 2:
				Hashtable localObject3 = paramArrayOfHashtable[i];
				AppInfo.instance.getGameView().addInput(localObject3);
				continue;
			case 3:
				Hashtable localObject4 = paramArrayOfHashtable[i];
				String localObject5 = getString(localObject4, "name");
				// A variable whose name ends in `"_server"`, such as `"game_server"`, also
				// replaces the global server address before being stored like any other variable.
				if (((String) localObject5).endsWith("_server")) {
					String str3 = getString(localObject4, "value");
					Config.serverAddress = str3;
				}
				// `Hashtable` rejects null keys and values, so an item lacking `"name"` or
				// `"value"` makes this `put` throw.
				vars.put(localObject4.get("name"), localObject4.get("value"));
				continue;
			case 4:
				AppInfo.instance.getGameView().clear();
				continue;
			case 5:
				Hashtable localObject6 = paramArrayOfHashtable[i];
				String str4 = getString(localObject6, "value");
				// An empty value decodes no image, but the item is still added to the view. A
				// decode failure is printed and the item is added as well.
				if (str4.length() > 0)
					try {
						String imageData = str4;
						byte[] imageBytes = DataDecoder.decode(imageData);
						Image imageObject = Image.createImage(imageBytes, 0, imageBytes.length);
						Resources.images.addElement(imageObject);
					} catch (Exception localException) {
						localException.printStackTrace();
					}
				AppInfo.instance.getGameView().addImage(localObject6);
				continue;
			case 7:
				Hashtable localObject7 = paramArrayOfHashtable[i];
				ServerClient localServerClient = this;
				// Result id, or -1 when missing. It chooses the status handling and the record
				// handling below and is passed to the listener.
				int k = getInt(localObject7, "id", -1);
				ServerResponse localServerResponse;
				try {
					String str5 = getString(localObject7, "code");
					String str6 = getString(localObject7, "subCode");
					String str7 = getString(localObject7, "msg");
					Hashtable localObject8;
					// When code, subCode and msg are all empty, the response is unpacked from
					// `"value"`; otherwise the three fields are used directly.
					if ((str5.length() == 0) && (str6.length() == 0) && (str7.length() == 0)) {
						// value holds a short pair count, then keys with a byte length and values with a short length
						String str8 = getString(localObject7, "value");
						// Offsets count UTF-8 bytes. Example: a 2-byte count of 1, a length byte
						// of 1 with key "a", then a 2-byte length of 2 with value "hi" gives
						// {a=hi}, with `n` ending at 8.
						byte[] arrayOfByte = str8.getBytes("UTF-8");
						int n = 0;
						short s1 = ByteReader.readShort(arrayOfByte, 0);
						n += 2;
						if (s1 != 0) {
							localObject8 = new Hashtable(s1);
							for (int i3 = 0; i3 < s1; i3++) {
								int i2 = arrayOfByte[n];
								n++;
								String str9 = new String(arrayOfByte, n, i2, "UTF-8");
								n += i2;
								int i4 = ByteReader.readShort(arrayOfByte, n);
								n += 2;
								String str10 = new String(arrayOfByte, n, i4, "UTF-8");
								n += i4;
								((Hashtable) localObject8).put(str9, str10);
							}
						} else {
							// A zero count leaves a null table. The `getInt` below then throws on
							// it, and the catch yields a response of (-1, -1, "").
							localObject8 = null;
						}
					} else {
						localObject8 = new Hashtable(3);
						((Hashtable) localObject8).put("code", str5);
						((Hashtable) localObject8).put("subCode", str6);
						((Hashtable) localObject8).put("msg", str7);
					}
					localServerResponse = new ServerResponse(getInt((Hashtable) localObject8,
							"code", -1), getInt((Hashtable) localObject8, "subCode", -1),
							getString((Hashtable) localObject8, "msg"));
				} catch (Exception localException) {
					// Any failure here, such as a non-numeric code or a truncated value, falls
					// back to code -1, subCode -1 and an empty message.
					localException.printStackTrace();
					localServerResponse = new ServerResponse(-1, -1, "");
				}
				ServerResponse localServerResponse1 = localServerResponse;
				int m = k;
				switch (k) {
				case 1:
					// Code 1 switches the status view to mode 1 if needed and shows the message.
					// Code 2 restarts the app and then shows it. Other codes do nothing.
					switch (localServerResponse1.getCode()) {
					case 1:
						if (AppInfo.instance.getStatusView().mode != 1)
							AppInfo.instance.getStatusView().setMode(1);
						AppInfo.instance.getStatusView().showMessage(localServerResponse1.getMessage());
						break;
					case 2:
						AppInfo.instance.restart();
						AppInfo.instance.getStatusView().showMessage(localServerResponse1.getMessage());
					}
					break;
				case 2:
					switch (localServerResponse1.getCode()) {
					case 0:
						String str11 = "_vertifyValue";
						String str12 = "_vCInterval";
						Hashtable localObject9 = vars;
						// `_vertifyValue` counts up and wraps to 0 after reaching `_vCInterval`;
						// with an interval of 3 it runs 0,1,2,3,0. Both must be numeric strings,
						// since `parseInt` here sits outside any try.
						int verifyValue = Integer.parseInt((String) ((Hashtable) localObject9).get(str11));
						int i5 = Integer.parseInt((String) ((Hashtable) localObject9).get(str12));
						if (verifyValue == i5)
							verifyValue = 0;
						else
							verifyValue += 1;
						Hashtable localObject10 = vars;
						String str13 = "_vertifyValue";
						String str14 = String.valueOf(verifyValue);
						((Hashtable) localObject10).put(str13, str14);
						AppInfo.instance.getStatusView().refresh();
						break;
					case 1:
						AppInfo.instance.getStatusView().showMessage(localServerResponse1.getMessage());
						AppInfo.instance.getStatusView().setMode(5);
						break;
					}
					break;
				default:
					// Any other result id refreshes the status view in portal mode, or reports
					// completion to `reporter` otherwise.
					if (AppInfo.online)
						AppInfo.instance.getStatusView().refresh();
					else {
						Object localObject11 = reporter;
						((Reporter) localObject11).onFinish();
					}
				}
				ServerResponse localServerResponse3 = localServerResponse;
				int id = k;
				Object localObject11 = localServerClient;
				// Second pass on the same id, pulling the newest matching record out of `records`.
				switch (id) {
				case 8:
				// Ids 8 and 10 take the newest record as the opponent only if it is an
				// `OpponentInfo`; `records` is left as it is.
				case 10:
					((ServerClient) localObject11).lastOpponent = null;
					if (records.size() > 0) {
						Object localObject12 = records.elementAt(records.size() - 1);
						if ((localObject12 instanceof OpponentInfo))
							((ServerClient) localObject11).lastOpponent = 
									((OpponentInfo) localObject12);
					}
					break;
				// The feed entries are copied out before `records` is emptied, so `getRankList()`
				// still returns them afterwards.
				case 9:
					((ServerClient) localObject11).keepRankList();
					records.removeAllElements();
					break;
				case 7:
					((ServerClient) localObject11).lastUser = null;
					if (records.size() > 0) {
						Object localObject13 = records.elementAt(records.size() - 1);
						if ((localObject13 instanceof UserInfo)) {
							((ServerClient) localObject11).lastUser = ((UserInfo) localObject13);
							break;
						}
					}
					break;
				}
				// Runs after `lastUser`, `lastOpponent` and `rankList` are set, so the listener
				// can read them through the getters.
				listener.onResult(k, localServerResponse);
				break;
			case 8:
				Hashtable localObject15 = paramArrayOfHashtable[i];
				AppInfo.instance.getGameView().addOption(localObject15);
				break;
			case 9:
				Hashtable localObject16 = paramArrayOfHashtable[i];
				GameView localObject12 = AppInfo.instance.getGameView();
				Hashtable localObject13 = localObject16;
				GameView localGameView = localObject12;
				// Pixel counts add up across items; once the total passes `maxPixels` the view is
				// cleared. For example, 90 + 20 against a maximum of 100 gives 110, which clears
				// it.
				int pixelDelta = getInt((Hashtable) localObject13, "pixel", 0);
				localGameView.pixels = (localGameView.pixels + pixelDelta);
				if (localGameView.pixels <= localGameView.maxPixels)
					break;
				localGameView.clear();
				break;
			case 10:
				Hashtable localObject17 = paramArrayOfHashtable[i];
				GameView localObject14 = AppInfo.instance.getGameView();
				Hashtable redirectData = localObject17;
				GameView redirectView = localObject14;
				// A redirect builds a cacheable request from href, addField and cache, and records
				// it as the view's pending request before sending.
				Request localRequest = new Request();
				localRequest.cacheable = true;
				String str16 = "href";
				String str17 = getString((Hashtable) redirectData, str16);
				localRequest.url = str17;
				String str18 = getString((Hashtable) redirectData, "addField");
				FormField[] arrayOfFormField = redirectView.parseFields(str18);
				String str19 = getString((Hashtable) redirectData, "cache");
				localRequest.setCache(str19);
				redirectView.pendingRequest = localRequest;
				send(localRequest, arrayOfFormField);
				AppInfo.instance.getGameView().showMessage("正在连接中...请稍后!");
				// Returning here skips the rest of the batch, the `endUpdate` call and the
				// empty-page check.
				return;
			case 11:
				Hashtable localObject18 = paramArrayOfHashtable[i];
				// Each record kind copies only some fields into its object. Records are appended
				// and wait for the result item with the same id.
				switch (getInt((Hashtable) localObject18, "id", -1)) {
				case 7:
					UserInfo localUserInfo = new UserInfo();
					localUserInfo.uid = getString((Hashtable) localObject18, "uid");
					localUserInfo.age = getInt((Hashtable) localObject18, "age", 0);
					getString((Hashtable) localObject18, "dataKey");
					getString((Hashtable) localObject18, "dataValue");
					getInt((Hashtable) localObject18, "honor", 0);
					getInt((Hashtable) localObject18, "level", 0);
					getInt((Hashtable) localObject18, "lost", 0);
					localUserInfo.nickName = getString((Hashtable) localObject18, "nickName");
					localUserInfo.score = getInt((Hashtable) localObject18, "score", 0);
					localUserInfo.sex = getInt((Hashtable) localObject18, "sex", 0);
					localUserInfo.status = getInt((Hashtable) localObject18, "status", 0);
					getInt((Hashtable) localObject18, "win", 0);
					records.addElement(localUserInfo);
					break;
				case 9:
					ChallengeInfo localChallengeInfo = new ChallengeInfo();
					localChallengeInfo.uid = getString((Hashtable) localObject18, "uid");
					getInt((Hashtable) localObject18, "age", 0);
					getString((Hashtable) localObject18, "dataKey");
					localChallengeInfo.dataValue = getString((Hashtable) localObject18, "dataValue");
					getString((Hashtable) localObject18, "nickName");
					localChallengeInfo.score = getInt((Hashtable) localObject18, "score", 0);
					getInt((Hashtable) localObject18, "sex", 0);
					getInt((Hashtable) localObject18, "time", 0);
					getInt((Hashtable) localObject18, "iType", 0);
					records.addElement(localChallengeInfo);
					break;
				case 8:
				case 10:
					OpponentInfo localOpponentInfo = new OpponentInfo();
					localOpponentInfo.uid = getString((Hashtable) localObject18, "uid");
					getInt((Hashtable) localObject18, "age", 0);
					getString((Hashtable) localObject18, "dataKey");
					getString((Hashtable) localObject18, "dataValue");
					getInt((Hashtable) localObject18, "level", 0);
					getString((Hashtable) localObject18, "nickName");
					localOpponentInfo.score = getInt((Hashtable) localObject18, "score", 0);
					getInt((Hashtable) localObject18, "sex", 0);
					records.addElement(localOpponentInfo);
				}
			}

		}

		if (AppInfo.online) {
			if (AppInfo.instance.getStatusView().visible)
				AppInfo.instance.getGameView().endUpdate();
			// A portal page that ends up with no items shows a busy message instead.
			if (AppInfo.instance.getGameView().items.size() == 0)
				AppInfo.instance.getGameView().showMessage("网络连接繁忙, 请稍后再试!");
		}
	}

	/**
	 * Never returns null: a missing key gives "". A stored value that is not a `String` fails the
	 * cast.
	 */
	public static String getString(Hashtable paramHashtable, String paramString) {
		String str = (String) paramHashtable.get(paramString);
		if (str == null)
			str = "";
		return str;
	}

	/**
	 * A missing or empty value returns the default; a non-numeric value makes `parseInt` throw.
	 */
	public static int getInt(Hashtable paramHashtable, String paramString, int paramInt) {
		String temp = (String) paramHashtable.get(paramString);
		if ((temp != null) && (temp.length() != 0))
			paramInt = Integer.parseInt(temp);
		return paramInt;
	}

	/**
	 * Meant to be called once per frame, and does nothing unless `state` is 1.
	 */
	public final void tick() {
		if (state == 1) {
			if (done) {
				// After `done`, progress climbs 15 per tick and is clamped, so it goes from 0 to
				// 100 in 7 ticks.
				progress += 15;
				if (progress > 100)
					progress = 100;
				if (progress == 100)
					state = 0;
			} else {
				// creep slowly up to 40 while waiting, give up after 300 ticks
				if ((progress < 40) && (tickCount++ % 8 == 0))
					progress += 1;
				// Progress grows by 1 on every 8th tick while below 40. Ticks 0, 8, …, 296 give 38
				// steps before the 301st tick passes 300 and times out.
				timeoutCount += 1;
				if (timeoutCount > 300) {
					Object temp = reporter;
					((Reporter) temp).onTimeout();
					fail("连接超时, 请重试!");
					state = 0;
				}
			}
		}
	}

	/**
	 * Resets all progress state; call it before each request so `tick()` begins a fresh wait.
	 */
	public final void start() {
		state = 1;
		progress = 0;
		tickCount = 0;
		done = false;
		timeoutCount = 0;
	}

	/**
	 * Shows the message in portal mode or reports completion offline, then sets `done` so `tick()`
	 * finishes the progress bar.
	 */
	public final void fail(String paramString) {
		if (AppInfo.online)
			AppInfo.instance.getStatusView().showMessage(paramString);
		else {
			Object temp = reporter;
			((Reporter) temp).onFinish();
		}
		done = true;
	}

	private static void setUrl(Request paramRequest, int paramInt) {
		// Order types map to relative paths. A type with no case leaves the URL as the `Request`
		// already had it.
		switch (paramInt) {
		case 102:
			paramRequest.url = "logout.m";
			return;
		case 101:
			paramRequest.url = "login.m";
			return;
		case 20:
			paramRequest.url = "onlineList.m";
			return;
		case 17:
			paramRequest.url = "loginInput.m";
			return;
		case 100:
			paramRequest.url = "help.m";
			return;
		case 1:
			paramRequest.url = "invoke/pay.m?_type=1";
			return;
		case 2:
			paramRequest.url = "invoke/pay.m?_type=2";
			return;
		case 18:
			paramRequest.url = "verify.m";
			return;
		case 10:
			paramRequest.url = "index.m";
			return;
		case 1001:
			paramRequest.url = "invoke/getUserInfo.m";
			return;
		case 1002:
			paramRequest.url = "invoke/getOppUserInfo.m";
			return;
		case 1504:
			paramRequest.url = "invoke/getFeedInfo.m?_type=0";
			return;
		case 1505:
			paramRequest.url = "invoke/getFeedInfo.m?_type=1";
			return;
		case 2002:
			paramRequest.url = "invoke/getRankData.m?_type=2";
			return;
		case 1509:
			paramRequest.url = "invoke/joinChallenge.m";
			return;
		case 1510:
			paramRequest.url = "invoke/giveUpChallenge.m";
			return;
		case 1506:
			paramRequest.url = "invoke/getFeedInfo.m?_type=2";
			return;
		case 1507:
			paramRequest.url = "invoke/getFeedInfo.m?_type=3";
			return;
		case 1508:
			paramRequest.url = "invoke/getFeedInfo.m?_type=4";
			return;
		case 2100:
			paramRequest.url = "invoke/uploadData.m";
			return;
		case 2003:
			paramRequest.url = "invoke/getRankData.m?_type=1";
			return;
		case 2005:
			paramRequest.url = "invoke/getRankData.m?_type=3";
			return;
		case 12:
			paramRequest.url = "scoreTop.m";
			return;
		case 1003:
			paramRequest.url = "invoke/getServTime.m";
			return;
		case 16:
			paramRequest.url = "profile.m";
			return;
		}
	}

	/**
	 * Sends the request straight to `transport`, so the empty-URL check in `send()` does not apply
	 * here.
	 */
	public final void sendRequest(int ordType) {
		Request localRequest = new Request();
		setUrl(localRequest, ordType);
		localRequest.params = new Hashtable();
		String _uid = "_uid";
		Hashtable temp = vars;
		String uid = (String) temp.get(_uid);
		if ((ordType == 18) && (uid != null)) {
			// For type 18, the variable whose name equals the stored user id is sent under that
			// same name.
			String value = (String) temp.get(uid);
			if (value != null)
				localRequest.params.put(uid, value);
		}
		// Added last, so the session values overwrite any same-named entry already placed.
		addCommonParams(localRequest);
		transport.send(localRequest, null);
	}

	public final void send(Request paramRequest, FormField[] paramArrayOfFormField) {
		// A request with an empty URL is dropped silently.
		if (paramRequest.url.length() == 0)
			return;
		transport.send(paramRequest, paramArrayOfFormField);
	}

	/**
	 * Every request carries all three keys; missing session variables are sent as empty strings.
	 */
	private void addCommonParams(Request request) {
		String uid = (String) vars.get("_uid");
		String sid = (String) vars.get("_sid");
		String access = (String) vars.get("_a8");
		if (uid == null)
			request.params.put("_uid", "");
		else {
			request.params.put("_uid", uid);
		}
		if (sid == null)
			request.params.put("_sid", "");
		else {
			request.params.put("_sid", sid);
		}
		if (access == null)
			request.params.put("_a8", "");
		else
			request.params.put("_a8", access);
	}

	/**
	 * Order type 2100. The arguments map in order to `_score`, `_oppUin`, `_oppScore`, `_winner`,
	 * `_dataKey`, `_dataValue` and `_extInfo`.
	 */
	public final void reportScore(int paramInt1, String paramString1,
			int paramInt2, int paramInt3, String paramString2,
			String paramString3, String paramString4) {
		Request localRequest = new Request();
		setUrl(localRequest, 2100);
		localRequest.params = new Hashtable();
		addCommonParams(localRequest);
		Hashtable localHashtable1 = localRequest.params;
		String str1 = "_score";
		String str2 = String.valueOf(paramInt1);
		localHashtable1.put(str1, str2);
		Hashtable localHashtable2 = localRequest.params;
		String str3 = "_oppUin";
		String str4 = paramString1;
		localHashtable2.put(str3, str4);
		Hashtable localHashtable3 = localRequest.params;
		String str5 = "_oppScore";
		String str6 = String.valueOf(paramInt2);
		localHashtable3.put(str5, str6);
		Hashtable localHashtable4 = localRequest.params;
		String str7 = "_winner";
		String str8 = String.valueOf(paramInt3);
		localHashtable4.put(str7, str8);
		Hashtable localHashtable5 = localRequest.params;
		String str9 = "_dataKey";
		String str10 = paramString2;
		localHashtable5.put(str9, str10);
		Hashtable localHashtable6 = localRequest.params;
		String str11 = "_dataValue";
		String str12 = paramString3;
		localHashtable6.put(str11, str12);
		Hashtable localHashtable7 = localRequest.params;
		String str13 = "_extInfo";
		String str14 = paramString4;
		localHashtable7.put(str13, str14);
		transport.send(localRequest, null);
	}

	/**
	 * The first argument picks feed type 0–4 as order 1504–1508; for example, 2 gives 1506 and
	 * `_type=2`. `_size` and `_withDataValue` are sent as given.
	 */
	public final void getFeed(int paramInt1, int paramInt2, int paramInt3) {
		Request localRequest = new Request();
		setUrl(localRequest, paramInt1 + 1504);
		localRequest.params = new Hashtable();
		addCommonParams(localRequest);
		Hashtable localHashtable1 = localRequest.params;
		String str1 = "_size";
		String str2 = String.valueOf(paramInt2);
		localHashtable1.put(str1, str2);
		Hashtable localHashtable2 = localRequest.params;
		String str3 = "_withDataValue";
		String str4 = String.valueOf(paramInt3);
		localHashtable2.put(str3, str4);
		transport.send(localRequest, null);
	}

	/**
	 * Order type 1509, with the opponent id, their score and a data key.
	 */
	public final void joinChallenge(String paramString1, String paramString2,
			int paramInt) {
		Request localRequest = new Request();
		setUrl(localRequest, 1509);
		localRequest.params = new Hashtable();
		addCommonParams(localRequest);
		Hashtable localHashtable1 = localRequest.params;
		String str1 = "_oppUin";
		String str2 = paramString1;
		localHashtable1.put(str1, str2);
		Hashtable localHashtable2 = localRequest.params;
		String str3 = "_oppScore";
		String str4 = String.valueOf(paramInt);
		localHashtable2.put(str3, str4);
		Hashtable localHashtable3 = localRequest.params;
		String str5 = "_dataKey";
		String str6 = paramString2;
		localHashtable3.put(str5, str6);
		transport.send(localRequest, null);
	}

	/**
	 * Order type 1510, with only the opponent id added.
	 */
	public final void giveUpChallenge(String paramString) {
		Request localRequest = new Request();
		setUrl(localRequest, 1510);
		localRequest.params = new Hashtable();
		addCommonParams(localRequest);
		Hashtable localHashtable = localRequest.params;
		String str1 = "_oppUin";
		String str2 = paramString;
		localHashtable.put(str1, str2);
		transport.send(localRequest, null);
	}

	/**
	 * Mode 1 enters portal mode, where replies fill the server page; then the request is sent.
	 */
	public final void request(int mode, int ordType) {
		AppInfo.online = mode == 1;
		sendRequest(ordType);
	}

	/** Debug text: the server address and the session's user id. */
	public final String getInfo() {
		return Config.serverAddress + " " + vars.get("_uid");
	}

	public final ChallengeInfo[] getRankList() {
		return this.rankList;
	}

	/**
	 * Two passes, counting and then filling, give an array of exact length that keeps the records'
	 * order; records that are not `ChallengeInfo` are skipped.
	 */
	private void keepRankList() {
		int n = 0;
		for (int i = 0; i < records.size(); i++)
			if (records.elementAt(i) instanceof ChallengeInfo)
				n++;
		ChallengeInfo[] list = new ChallengeInfo[n];
		n = 0;
		for (int i = 0; i < records.size(); i++)
			if (records.elementAt(i) instanceof ChallengeInfo)
				list[n++] = (ChallengeInfo) records.elementAt(i);
		this.rankList = list;
	}

	public final UserInfo getLastUser() {
		return this.lastUser;
	}

	public final OpponentInfo getLastOpponent() {
		return this.lastOpponent;
	}

	/**
	 * Clears the selected user and opponent and any pending records; `rankList` is kept.
	 */
	public final void reset() {
		this.lastUser = null;
		this.lastOpponent = null;
		records.removeAllElements();
	}

	public static AnimationPlayer loadRecord(int paramInt) {
		if (recordStore == null)
			recordStore = GameResources.getStringTable(6);
		return loadRecord(recordStore, paramInt);
	}

	/** The animation of the row whose key is paramInt, in a table of key|fsId|anim|loop|layoutId rows. */
	static AnimationPlayer loadRecord(TextPager table, int paramInt) {
		// Only rows whose column 0 equals the key match; the first match is used and a missing row
		// returns null.
		String[] arrayOfString = GameResources.filterRows(table, new int[] { 0 },
				new String[] { String.valueOf(paramInt) });
		if ((arrayOfString != null) && (arrayOfString.length >= 1)) {
			String str = arrayOfString[0];
			// Columns 1 and 2 build the animation, column 4 sets its kind, and a positive column 3
			// makes it loop.
			AnimationPlayer localAnimationPlayer = MovingEntity.createAnimation(
					GameResources.parseIntField(str, 1), GameResources.parseIntField(str, 2));
			localAnimationPlayer.setKind(GameResources.parseIntField(str, 4));
			localAnimationPlayer.setLooping(GameResources.parseIntField(str, 3) > 0);
			return localAnimationPlayer;
		}
		return null;
	}
}
