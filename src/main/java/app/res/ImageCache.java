package app.res;

import app.render.SpriteCache;
import app.resource.DataTable;
import app.sprite.Sprite;

/**
 * Opens and caches data files on demand, looking ids up across two tables, and wraps the files
 * from the first table in SpriteCache objects.
 */
public final class ImageCache {
    private static int count = DataTable.dataIds.length + DataTable.fsIds.length;
    private static Sprite[] dataFiles = new Sprite[count];
    private static SpriteCache[] sprites = new SpriteCache[DataTable.dataIds.length];

    public static SpriteCache getSprite(int id) {
        for (int i = 0; i < DataTable.dataIds.length; i++) {
            if (DataTable.dataIds[i] == id) {
                if (sprites[i] == null) {
                    // Each data id gets one wrapper, created with 50. An id listed only in the fs
                    // table returns null here.
                    sprites[i] = new SpriteCache(getDataFile(id), 50);
                }
                return sprites[i];
            }
        }
        return null;
    }


    public static Sprite getDataFile(int id) {
        for (int i = 0; i < count; i++) {
            // Indexes run through dataIds first and then fsIds. With three dataIds, i = 4 checks
            // fsIds[1] and opens fsNames[1]. If an id is in both tables, the first table wins.
            if ((i < DataTable.dataIds.length ? DataTable.dataIds[i] : DataTable.fsIds[i - DataTable.dataIds.length]) == id) {
                if (dataFiles[i] == null) {
                    dataFiles[i] = Sprite.open(i < DataTable.dataIds.length ? DataTable.dataNames[i] : DataTable.fsNames[i - DataTable.dataIds.length], -1);
                }
                return dataFiles[i];
            }
        }
        return null;
    }
}
