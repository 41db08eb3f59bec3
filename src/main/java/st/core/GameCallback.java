/*
 * Declares what a game screen lets callers do: toggle loading, set mode and position, read state,
 * show messages, text and title, and change visibility.
 */
package st.core;

public interface GameCallback {
	void setLoading(boolean loading, int arg1);

	void setMode(int mode);

	int getState();

	void setPosition(int x, int y);

	void showMessage(int msgId, int selected, String info);

	void showText(String message);

	void setTitle(String text);

	void setVisible(boolean visible);

	void show();

	void hide();
}
