package game.net.client.model;

/**
 * The result item of a server reply: its code, sub-code and message.
 */
public final class ServerResponse {
	private final int code;
	private final int subCode;
	private final String msg;

	public ServerResponse(int code, int subCode, String msg) {
		this.code = code;
		this.subCode = subCode;
		this.msg = msg;
	}

	public final int getCode() {
		return code;
	}

	public final int getSubCode() {
		return subCode;
	}

	public final String getMessage() {
		return msg;
	}
}
