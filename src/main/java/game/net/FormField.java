package game.net;

/**
 * A named value sent with a request, taken from an input of a server page.
 */
public final class FormField {
	/**
	 * Both name and value are percent-encoded into the query when sent.
	 */
	public final String name;
	public final String value;

	public FormField(String name, String value) {
		this.name = name;
		this.value = value;
	}
}
