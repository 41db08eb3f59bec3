package game.net;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

import app.render.SpriteInstance;
import game.Claw;

/**
 * The SDK's transport: sends a request over HTTP and hands the reply's items to its ServerClient.
 * Also reads signed big-endian shorts (as SpriteInstance does), and gives the claw its base setup.
 */
public final class ByteReader {
	private final ServerClient client;

	public ByteReader(ServerClient client) {
		this.client = client;
	}

	public static short readShort(byte[] data, int offset) {
		return SpriteInstance.readShort(data, offset);
	}

	/**
	 * Base setup of the claw before its power-ups are applied: combo 1, the tip's centre 12 past
	 * the line's end (the middle of the claw below its pivot), and lane spacing 3, which also
	 * recentres the swing.
	 */
	public static void attach(Claw player) {
		player.setCombo(1);
		player.setBonus(12);
		player.setSpacing(3);
	}

	/**
	 * GET serverAddress + url, with the parameters and the fields as the query; the reply is
	 * read on its own thread. Reply format, big-endian: u16 item count, then per item a u16 pair
	 * count and pairs of (u8 key length, key UTF-8, u16 value length, value UTF-8).
	 */
	public final void send(Request request, FormField[] fields) {
		StringBuffer url = new StringBuffer();
		// With no server address the request URL is used on its own.
		String base = Config.serverAddress == null ? "" : Config.serverAddress;
		url.append(base);
		if (base.length() > 0 && !base.endsWith("/"))
			url.append('/');
		url.append(request.url);
		// If the request URL already has a query, the parameters join it with '&'.
		char sep = request.url.indexOf('?') < 0 ? '?' : '&';
		// Hashtable enumeration order is unspecified, so the parameters may reach the query in any
		// order. Values must be Strings.
		for (Enumeration e = request.params.keys(); e.hasMoreElements();) {
			String key = (String) e.nextElement();
			url.append(sep).append(encode(key)).append('=').append(encode((String) request.params.get(key)));
			sep = '&';
		}
		// A null fields array sends only the parameters.
		if (fields != null) {
			for (int i = 0; i < fields.length; i++) {
				url.append(sep).append(encode(fields[i].name)).append('=').append(encode(fields[i].value));
				sep = '&';
			}
		}
		final String target = url.toString();
		// The client is started before the reply thread exists, so a reply can never reach a
		// client that has not started.
		client.start();
		new Thread() {
			public void run() {
				receive(target);
			}
		}.start();
	}

	private void receive(String url) {
		HttpConnection connection = null;
		DataInputStream in = null;
		Hashtable[] items;
		try {
			connection = (HttpConnection) Connector.open(url);
			connection.setRequestMethod(HttpConnection.GET);
			// A status other than 200 is handled like any other failure.
			if (connection.getResponseCode() != HttpConnection.HTTP_OK)
				throw new IOException("HTTP " + connection.getResponseCode());
			in = connection.openDataInputStream();
			// The count is u16, so 0..65535 items. A count of 0 still reaches handleResponses with
			// an empty array.
			items = new Hashtable[in.readUnsignedShort()];
			for (int i = 0; i < items.length; i++) {
				int pairs = in.readUnsignedShort();
				items[i] = new Hashtable(pairs);
				for (int j = 0; j < pairs; j++) {
					// Keys carry a u8 length, so at most 255 bytes. Values carry a u16 length, so
					// at most 65535 bytes.
					String key = readString(in, in.readUnsignedByte());
					items[i].put(key, readString(in, in.readUnsignedShort()));
				}
			}
		} catch (Exception e) {
			// On any failure, done is left unset and handleResponses never runs. The client only
			// gets the retry message.
			e.printStackTrace();
			client.fail("网络连接失败, 请重试!");
			return;
		} finally {
			// The stream is closed before the connection. Close errors are ignored, so they cannot
			// replace the result.
			try {
				if (in != null)
					in.close();
				if (connection != null)
					connection.close();
			} catch (IOException e) {
			}
		}
		// done first: a redirect in the reply starts the next request, which clears it again
		client.done = true;
		client.handleResponses(items);
	}

	private static String readString(DataInputStream in, int length) throws IOException {
		byte[] data = new byte[length];
		in.readFully(data);
		return new String(data, "UTF-8");
	}

	/** Percent-encodes the UTF-8 bytes of s for a query string. */
	private static String encode(String s) {
		byte[] data;
		try {
			data = s.getBytes("UTF-8");
		} catch (Exception e) {
			// Falls back to the platform's default encoding if UTF-8 is not supported.
			data = s.getBytes();
		}
		StringBuffer out = new StringBuffer();
		for (int i = 0; i < data.length; i++) {
			// Masks the signed byte to 0..255. For example -61 becomes 195, which is written as
			// "%C3".
			int c = data[i] & 0xff;
			// Only these characters pass unchanged. A space becomes "%20", never '+', and "é"
			// becomes "%C3%A9".
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == '-'
					|| c == '_' || c == '.' || c == '*')
				out.append((char) c);
			else
				out.append('%').append("0123456789ABCDEF".charAt(c >> 4)).append("0123456789ABCDEF".charAt(c & 15));
		}
		return out.toString();
	}
}
