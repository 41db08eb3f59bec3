package app.res;

import app.resource.ImageTable;
import app.sprite.Sprite;

/**
 * Opens image sprites on first request and keeps them in one slot per ImageTable entry until they
 * are released. Ids missing from the table give null, and release and releaseAll clear a sprite
 * and empty its slot so the next getMedia opens it again.
 */
public final class MediaCache {
    private static int count = ImageTable.imageIds.length;
    private static Sprite[] cache = new Sprite[count];

    public static Sprite getMedia(int mediaId) {
        // Lookup is a linear scan that returns the first matching position.
        int index = indexOf(mediaId);
        if (index < 0) {
            return null;
        }

        if (cache[index] == null) {
            // Most ids open with -1, while the listed ids pass a fixed second argument instead.
            int imageId = -1;
            if (mediaId == 11) {
                imageId = 156;
            } else if (mediaId == 12) {
                imageId = 78;
            } else if (mediaId == 13) {
                imageId = 294;
            } else if (mediaId == 33) {
                imageId = 50;
            } else if (mediaId == 52) {
                imageId = 40;
            } else if (mediaId == 59) {
                imageId = 40;
            } else if (mediaId == 73) {
                imageId = 10;
            } else if (mediaId == 54) {
                imageId = 20;
            }

            cache[index] = Sprite.open(ImageTable.imageNames[index], imageId);
        }

        return cache[index];
    }

    private static int indexOf(int imageId) {
        for (int i = 0; i < count; i++) {
            if (ImageTable.imageIds[i] == imageId) {
                return i;
            }
        }
        return -1;
    }

    public static void releaseAll() {
        for (int i = 0; i < count; i++) {
            if (cache[i] != null) {
                // Each cached sprite has its cache cleared before release, and then the slot is
                // emptied.
                cache[i].clearCache();
                cache[i].release(false);
                cache[i] = null;
            }
        }
    }

    public static void release(int imageId) {
        if (cache == null) {
            return;
        }

        int index = indexOf(imageId);
        if (index < 0) {
            return;
        }

        if (cache[index] == null) {
            return;
        }

        cache[index].clearCache();
        cache[index].release(false);
        cache[index] = null;
    }

    public static void reset(int imageId) {
        if (cache == null) {
            return;
        }

        // reset opens the sprite if it is not cached yet, and only clears its cache, so it keeps
        // its slot.
        Sprite sprite = getMedia(imageId);
        if (sprite == null) {
            return;
        }
        sprite.clearCache();
    }
}
