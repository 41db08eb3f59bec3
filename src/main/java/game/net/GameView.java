package game.net;

import java.util.Hashtable;
import java.util.Vector;

import app.text.TextUtil;

/**
 * A server page: its items (text, links, inputs, images, options) in the order they arrived.
 */
public final class GameView {
	/** The page's items, each the Hashtable the reply sent, with its "type" key. */
	public Vector items = new Vector();
	/**
	 * Pixel count of the page's images. clear resets it, and maxPixels is its budget.
	 */
	public int pixels;
	public int maxPixels = 200000;
	public Request pendingRequest;
	public String message = "";

	/**
	 * Empty hook. Items are added straight to the page.
	 */
	public final void beginUpdate() {
	}

	public final void endUpdate() {
	}

	public final void addText(Hashtable item) {
		items.addElement(item);
	}

	public final void addLink(Hashtable item) {
		items.addElement(item);
	}

	public final void addInput(Hashtable item) {
		items.addElement(item);
	}

	public final void addImage(Hashtable item) {
		items.addElement(item);
	}

	public final void addOption(Hashtable item) {
		items.addElement(item);
	}

	public final void clear() {
		items.removeAllElements();
		pixels = 0;
	}

	public final void showMessage(String message) {
		this.message = message;
	}

	/** A link sends its own request: its href, with the page's inputs that its addField names. */
	public final void follow(Hashtable link, ServerClient client) {
		Request request = new Request();
		request.url = ServerClient.getString(link, "href");
		client.send(request, parseFields(ServerClient.getString(link, "addField")));
	}

	/**
	 * Names are separated by commas; each named input of the page gives its current value.
	 */
	public final FormField[] parseFields(String names) {
		Vector fields = new Vector();
		// Blank names, including the one produced by a trailing comma, are skipped below.
		String[] list = TextUtil.splitLines(names, ",");
		for (int n = 0; n < list.length; n++) {
			String name = list[n].trim();
			if (name.length() == 0)
				continue;
			// The first input with the name wins. Names with no input on the page are dropped, so
			// the result may be shorter than the list.
			for (int i = 0; i < items.size(); i++) {
				Hashtable item = (Hashtable) items.elementAt(i);
				if (Constants.typeNames[2].equals(item.get("type")) && name.equals(item.get("name"))) {
					fields.addElement(new FormField(name, ServerClient.getString(item, "value")));
					break;
				}
			}
		}
		// The result is an empty array, never null, when nothing matches.
		FormField[] result = new FormField[fields.size()];
		fields.copyInto(result);
		return result;
	}
}
