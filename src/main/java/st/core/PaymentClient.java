package st.core;

import game.net.AppInfo;
import game.net.ByteReader;
import app.game.net.protocol.ChallengeInfo;
import app.game.net.protocol.Listener;
import app.game.net.protocol.OpponentInfo;
import app.game.net.protocol.ServerResponse;
import app.game.net.protocol.UserInfo;

// 此类中的监听器与请求对象均为空引用，调用时会抛出空指针异常
public final class PaymentClient implements Listener
{
	/**
	 * When set to 1, every result is passed straight to the listener, skipping the internal
	 * handling.
	 */
	public static int busy = 0;
	/**
	 * Stage is static and shared across instances; it picks the error text in showError.
	 */
	private static int stage = 0;

	// 玩家
    public UserInfo player;
    // 频道
    public OpponentInfo channel;
    // 商品
    public ChallengeInfo[] shopItems;

	public final void setStage(int step) {
		stage = step;
		System.currentTimeMillis();
	}

	/**
	 * 第一步
	 */
	public final void start() {
		stage = 1;
		((ResultListener) null).onStatus(false);
		try {
			((ByteReader) null).request(1, 10);

			System.out.println("\ufffd\ufffd\u0333" + AppInfo.appId + "   \ufffd\ufffd\u00bd\ufffd\ufffd" + ((ByteReader) null).getInfo());
		} catch (Exception e) {
			showError(false);
			e.printStackTrace();
		}
	}

	/**
	 * 第二步
	 */
	public final void submitScore(int score, String gamerId, String sign, String info)
	{
		stage = 2;
		((ResultListener) null).onStatus(false);
		try {
			// Challenge mode 1 sends the channel id and number, so a channel reply (command 8)
			// must arrive before this call.
			if (((ByteReader) null).getUser() == null || //无挑战时直接上传
				((ByteReader) null).getUser().challengeMode == 0) {
				((ByteReader) null).uploadScore(score, "", 0, 0, gamerId, sign, info);
				System.out.println("无挑战上传");
			} else if (     ((ByteReader) null).getUser().challengeMode == 1) {  
				//挑战模式为1时携带频道信息
				((ByteReader) null).uploadScore(score, channel.id, channel.number, 0, gamerId, sign, info);
			}
			setStage(2);
		} catch (Exception e) {
			showError(false);
		}
	}

	/**
	 * Error text follows the stage; retry is always offered and the argument is ignored.
	 */
	private void showError(boolean accCode)
	{
			((ResultListener) null).onError(stage, true,
				stage == 1? "访问论坛异常" :
				stage == 3 ? "获取排行榜数据异常" :
				stage == 5 ? "金豆支付异常" :
				stage == 4 ? "Q币支付异常" :
				stage == 2 ? "上传积分异常" :
				stage == 7 ? "获取数据异常" : "出错啦");
	}

	public final void onResult(int cmd, ServerResponse response) {
		try {
			if (busy == 1) {
				((ResultListener) null).onResponse(cmd, response);
			} else {
				switch (cmd) {
				case 7:
					int infoErrCode = response.getCode();
					if (infoErrCode == 0) {
						player = ((ByteReader) null).getUser();
						System.out.println("\ufffd\ufffd\ufffd\ufffd:"+player.userId+"\ufffd\u01f3\ufffd:"+player.nickname+"\ufffd\ufffd\ufffd\ufffd:"+player.level+"\ufffd\u0571\ufffd:"+player.balance+"\ufffd\ufffd\ufffd\ufffd:"+player.points);
					}
					break;
				case 8:
					int chanErrCode = response.getCode();
					if (chanErrCode == 0) {
						channel = ((ByteReader) null).getChannel();
					}
					break;
				case 9:
					int shopErrCode = response.getCode();
					if (shopErrCode == 0) {
						shopItems = ((ByteReader) null).getShopItems();
					}
					break;
				// For these commands a zero code means success, and the server message goes out
				// through onError with retry set to false.
				case 1:
				case 3:
				case 4:
				case 12:
				case 13:
					int uploadScoreErr = response.getCode();
					if (uploadScoreErr == 0) {
						String msg = response.getMessage();
						((ResultListener) null).onError(stage, false, msg);
					} else {
						showError(false);
					}
					break;
				}
			}
		} catch (Exception e) {
		}
	}
}
