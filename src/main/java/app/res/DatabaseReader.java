package app.res;

import app.sprite.Sprite;
import app.text.TextPager;

/**
 * Opens the database data file for each new reader and parses a chosen frame of it into a
 * TextPager.
 */
final class DatabaseReader {
    private Sprite database;

    DatabaseReader(GameResources resources) {
        if (this.database == null) {
            try {
                this.database = Sprite.open("database", -1);
            } catch (Exception e) {
                // If opening fails, database stays null, and readRecord then catches the resulting
                // exception and returns an unfilled pager.
                e.printStackTrace();
            }
        }

    }

    private TextPager readRecord(int pageIndex) {
        TextPager pager = new TextPager();

        try {
            pager.readPages(this.database.openFrame(pageIndex));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return pager;
    }
    /**
     * This static bridge lets GameResources reach the private readRecord.
     */
    static TextPager readRecordFrom(DatabaseReader reader, int pageIndex) {
        return reader.readRecord(pageIndex);
    }
}
