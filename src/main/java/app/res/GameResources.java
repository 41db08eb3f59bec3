package app.res;

import app.text.TextPager;
import app.text.TextUtil;

import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * Gives static access to text records and images. The constructor creates one shared
 * DatabaseReader, and getString serves lines from record 7, loaded on first use. filterRows and
 * parseIntField treat each line as fields split on "|", and the image methods fetch variants
 * through MediaCache.
 */
public class GameResources {
    private static DatabaseReader database;
    private static TextPager stringTable;

    public GameResources() {
        if (database == null) {
            database = new DatabaseReader(this);
        }

    }

    public static String getString(int index) {
        if (stringTable == null) {
            // database must already be set by the constructor; while it is null this call throws.
            stringTable = DatabaseReader.readRecordFrom(database, 7);
        }

        return stringTable.getLine(index);
    }

    public static TextPager getStringTable(int index) {
        return DatabaseReader.readRecordFrom(database, index);
    }

    public static String[] filterRows(TextPager page, int[] filterIndex, String[] matchValues) {
        if (page != null && !"".equals(page)) {
            if (filterIndex == null || matchValues == null) return null;

            Vector filteredLines = new Vector();
            for (int i = 0; i < page.getLineCount(); ++i) {
                String[] tokens = TextUtil.splitLines(page.getLine(i), "|");
                boolean matches = true;
                // Only the first min(lengths) pairs are compared, so empty arrays keep every line.
                // For example, filterIndex {1} with matchValues {"sword"} keeps "3|sword|10". An
                // index past a line's fields throws.
                for (int j = 0; j < Math.min(filterIndex.length, matchValues.length); j++) {
                    if (!matchValues[j].equals(tokens[filterIndex[j]])) {
                        matches = false;
                        break;
                    }
                }
                if (matches) {
                    filteredLines.addElement(page.getLine(i));
                }
            }
            String[] result = new String[filteredLines.size()];
            for (int i = 0; i < result.length; i++) {
                result[i] = (String) filteredLines.elementAt(i);
            }
            return result;
        }
        return null;
    }

    public static int parseIntField(String line, int index) {
        String[] fields = TextUtil.splitLines(line, "|");
        // This throws if the field is missing or is not a decimal integer.
        return Integer.parseInt(fields[index]);
    }

    public static Image loadImage(int imageId, int index) {
        return loadImageAlpha(imageId, index, -1, 100);
    }


    public static Image loadImageAlpha(int imageId, int index, int amount, int alpha) {
        Image image = null;
        int id = imageId;
        // The result is null when MediaCache has no entry for the id. amount is narrowed to a
        // byte, so the -1 from loadImage stays -1.
        if (MediaCache.getMedia(imageId) != null) {
            id = imageId;
            image = MediaCache.getMedia(imageId).getImageVariant(index, (byte) amount, alpha);
        }

        return image;
    }
}
