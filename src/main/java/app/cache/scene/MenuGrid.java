package app.cache.scene;

/**
 * The cursor of a menu laid out as a grid: the column and row of the highlighted cell.
 */
public final class MenuGrid {

    /**
     * There are no setters, so only classes in app.cache.scene can change these.
     */
    int column;
    int row;

    public final int getColumn() {
        return this.column;
    }

    public final int getRow() {
        return this.row;
    }
}
