/*
 * Wraps a ServerClient that sends requests and calls back onResult, and passes outcomes to a
 * ResultListener. Each request method sets the static stage, calls setVisible(false) on the
 * listener, then sends; the reporter set in the constructor shows the listener again when a
 * request finishes. stage picks the error text in showError and is handed back in onNetResult and
 * onNetTimeout. While busy is 1 every reply goes raw to onResponse; otherwise commands 7, 8 and 9
 * store the user, opponent and rank list in public fields, and commands 1, 3, 4, 12 and 13 report
 * the server message or an error.
 */
package st.core;

import game.net.AppInfo;
import game.net.Reporter;
import game.net.ServerClient;
import game.net.client.model.ChallengeInfo;
import game.net.client.model.Listener;
import game.net.client.model.OpponentInfo;
import game.net.client.model.ServerResponse;
import game.net.client.model.UserInfo;

// 监听器是构造时传入的 ResultListener，客户端是本类创建的 ServerClient
public final class PaymentClient implements Listener
{
	/**
	 * Static, so shared by all instances; the value 1 sends every reply straight to
	 * listener.onResponse.
	 */
	public static int busy = 0;
	/**
	 * Static, so the latest request of any instance decides the text in showError and the stage
	 * passed on timeout.
	 */
	private static int stage = 0;

	// 玩家
    public UserInfo player;
    // 频道
    public OpponentInfo channel;
    // 商品
    public ChallengeInfo[] shopItems;

	private final ResultListener listener;
	/** The SDK client this payment client listens to. */
	public final ServerClient client;

	public PaymentClient(ResultListener listener) {
		this.listener = listener;
		this.client = new ServerClient(this);
		// A finished request shows the game again; a timeout goes to the listener.
		this.client.reporter = new Reporter() {
			public void onFinish() {
				PaymentClient.this.listener.setVisible(true);
			}

			public void onTimeout() {
				PaymentClient.this.listener.onNetTimeout(stage);
			}
		};
	}

	public final void setStage(int step) {
		stage = step;
	}

	/**
	 * 第一步
	 */
	public final void start() {
		stage = 1;
		listener.setVisible(false);
		try {
			client.request(1, 10);

			System.out.println("\ufffd\ufffd\u0333" + AppInfo.appId + "   \ufffd\ufffd\u00bd\ufffd\ufffd" + client.getInfo());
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
		listener.setVisible(false);
		try {
			// With no last user, or status 0, the score goes up without channel data. Status 1
			// needs channel from an earlier command-8 reply; if channel is still null, the
			// exception lands in the catch and shows the stage-2 error. Any other status sends
			// nothing.
			if (client.getLastUser() == null || //无挑战时直接上传
				client.getLastUser().status == 0) {
				client.reportScore(score, "", 0, 0, gamerId, sign, info);
				System.out.println("无挑战上传");
			} else if (     client.getLastUser().status == 1) {  
				//挑战模式为1时携带频道信息
				client.reportScore(score, channel.uid, channel.score, 0, gamerId, sign, info);
			}
			setStage(2);
		} catch (Exception e) {
			showError(false);
		}
	}

	private void showError(boolean accCode)
	{
			// retry is true here; stages 1, 2, 3, 4, 5 and 7 each have their own text, and any
			// other stage gets the generic one.
			listener.onNetResult(stage, true,
				stage == 1? "访问论坛异常" :
				stage == 3 ? "获取排行榜数据异常" :
				stage == 5 ? "金豆支付异常" :
				stage == 4 ? "Q币支付异常" :
				stage == 2 ? "上传积分异常" :
				stage == 7 ? "获取数据异常" : "出错啦");
	}

	/**
	 * Drops the request in progress: its reply, if one still comes, goes the usual way.
	 */
	public final void cancel() {
		busy = 0;
		client.state = 0;
		client.done = true;
	}

	public final void onResult(int cmd, ServerResponse response) {
		try {
			if (busy == 1) {
				listener.onResponse(cmd, response);
			} else {
				switch (cmd) {
				case 7:
					int infoErrCode = response.getCode();
					// Only a zero code counts as success; on other codes the field keeps its
					// earlier value.
					if (infoErrCode == 0) {
						player = client.getLastUser();
						System.out.println("\ufffd\ufffd\ufffd\ufffd:"+player.uid+"\ufffd\u01f3\ufffd:"+player.nickName+"\ufffd\ufffd\ufffd\ufffd:"+player.level+"\ufffd\u0571\ufffd:"+player.honor+"\ufffd\ufffd\ufffd\ufffd:"+player.score);
					}
					break;
				case 8:
					int chanErrCode = response.getCode();
					if (chanErrCode == 0) {
						channel = client.getLastOpponent();
					}
					break;
				case 9:
					int shopErrCode = response.getCode();
					if (shopErrCode == 0) {
						shopItems = client.getRankList();
					}
					break;
				// For these commands a zero code means success, and the server message goes out
				// through onNetResult with retry set to false.
				case 1:
				case 3:
				case 4:
				case 12:
				case 13:
					int uploadScoreErr = response.getCode();
					if (uploadScoreErr == 0) {
						String msg = response.getMessage();
						listener.onNetResult(stage, false, msg);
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
