package st.core;

import app.game.net.protocol.ServerResponse;

/**
 * Receives progress, errors and server replies, keyed by request stage or command.
 */
public interface ResultListener {
	void onStatus(boolean isFinal);
	void onError(int stage, boolean retry, String msg);
	void onResponse(int cmd, ServerResponse response);
}
