package game.net;

import java.io.ByteArrayOutputStream;

/**
 * Decodes the Base64 text in which a reply carries image bytes.
 */
public final class DataDecoder {
	private static final String ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

	/**
	 * Characters outside the alphabet (line breaks, padding) are skipped.
	 */
	public static byte[] decode(String text) {
		// The initial size is an estimate: four characters give three bytes, and skipped
		// characters make it an overestimate.
		ByteArrayOutputStream out = new ByteArrayOutputStream(text.length() * 3 / 4);
		int bits = 0, count = 0;
		for (int i = 0; i < text.length(); i++) {
			int v = ALPHABET.indexOf(text.charAt(i));
			if (v < 0)
				continue;
			// Older bits shift out harmlessly, because only the 8 bits just above count are
			// written. For example "TWFu" gives 0x4D 0x61 0x6E.
			bits = (bits << 6) | v;
			count += 6;
			if (count >= 8) {
				count -= 8;
				out.write((bits >> count) & 0xff);
			}
		}
		// Leftover bits fewer than 8 at the end are dropped.
		return out.toByteArray();
	}
}
