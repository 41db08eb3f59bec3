package game.net;

import app.game.STA;

/**
 * Online settings; the server address comes from the JAD property ServerUrl.
 */
public final class Config {
	/** Base URL the request URLs are relative to; a reply's "*_server" variable replaces it. */
	public static String serverAddress = STA.instance == null ? null : STA.instance.getAppProperty("ServerUrl");
}
