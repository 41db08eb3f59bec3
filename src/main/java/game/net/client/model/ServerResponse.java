package game.net.client.model;

/**
 * The result item of a server reply: its code and message; the sub-code is not kept.
 */
public final class ServerResponse {
	private final int code;
	private final String msg;

	/**
	 * The subCode is accepted but dropped.
	 */
	public ServerResponse(int code, int subCode, String msg) {
		this.code = code;
		this.msg = msg;
	}

	public final int getCode() {
		return code;
	}

	public final String getMessage() {
		return msg;
	}
}
