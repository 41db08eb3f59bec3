package game.net;

/**
 * Names of the item types in a server reply; an item's type is its index here.
 */
public final class Constants {
	/**
	 * 0 text, 1 link, 2 input, 3 session variable, 4 clear the page, 5 image, 6 ignored,
	 * 7 result, 8 option, 9 memory budget, 10 redirect, 11 record.
	 */
	public static String[] typeNames = { "text", "link", "input", "var", "clear", "image",
			"none", "result", "option", "pixel", "redirect", "record" };

	/** The type's index in typeNames, or -1 for an unknown type. */
	public static int indexOf(String type) {
		// The match is exact and case-sensitive. A null type matches nothing and gives -1.
		for (int i = 0; i < typeNames.length; i++) {
			if (typeNames[i].equals(type))
				return i;
		}
		return -1;
	}
}
