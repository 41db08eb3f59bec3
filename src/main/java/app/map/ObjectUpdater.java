package app.map;

import game.Enemy;
import game.Slot;
import game.Sprite;

/**
 * When the map reports an object tile, this draws the active Enemy in that slot of the object
 * array. It ignores a null array, an out-of-range index, and an empty or inactive slot.
 */
public class ObjectUpdater {
    private Sprite[] objects;

    public void updateObject(int ref, int x, int y) {
        if (objects == null) return;
        if (ref < 0 || ref >= objects.length) return;
        if (objects[ref] == null || !objects[ref].isActive()) return;
        // Only an Enemy draws; other slots are skipped.
        if (objects[ref] instanceof Enemy) {
            Slot slot = (Slot) objects[ref];
            ((Enemy) slot).draw(x, y);
        }
    }

    public ObjectUpdater(Sprite[] objects) {
        this.objects = objects;
    }
}
