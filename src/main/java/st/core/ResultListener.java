/*
 * Receives PaymentClient outcomes: view visibility, per-stage results with a retry flag, raw
 * replies while busy, and timeouts.
 */
package st.core;

import game.net.client.model.ServerResponse;

public interface ResultListener {
	void setVisible(boolean visible);
	void onNetResult(int stage, boolean retry, String msg);
	void onResponse(int cmd, ServerResponse response);
	void onNetTimeout(int stage);
}
