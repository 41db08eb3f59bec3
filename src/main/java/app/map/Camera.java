package app.map;

/**
 * Keeps the scroll offset and viewport for one level, owns that level's LayerSet and passes
 * drawing and tile queries to it. loadLevel must run before update, getTiles or getTileCount,
 * since they use the layer set it creates. While drawing, the layer set calls back into
 * updateObjects, which hands off to the ObjectUpdater given through setObjectUpdater.
 */
public final class Camera {
    private int offsetX;
    private int offsetY;
    private int originX;
    private int originY;
    private int viewWidth;
    private int viewHeight;
    private int[] slots;
    private LayerSet layerSet;
    private ObjectUpdater objectUpdater;
    private static final int[] levelOffsets = new int[]{0, 15, 26, 40, 54};
    public static final int[] tileSizes = new int[]{15, 11, 14, 14, 14};

    public Camera() {
        this.slots = new int[4];
        this.resetOffset(0, 0);

        this.originX      = 0;
        this.originY      = 0;
        this.viewWidth    = 640;
        this.viewHeight   = 360;
    }
    public final void loadLevel(int levelId, int viewportId) {
        this.resetOffset(0, 0);
        if (this.layerSet != null) {
            this.layerSet.dispose();
            this.layerSet = null;
        }

        // levelId counts from one, so level 1 reads at data offset 0 and level 3 at 26. viewportId
        // picks which of the 50 layer slots is the root layer.
        this.layerSet = new LayerSet(levelOffsets[levelId - 1], viewportId, 50, this);
        this.layerSet.load();
        int contentWidth = this.layerSet.getWidth();
        int contentHeight = this.layerSet.getHeight();
        // slots receives the root layer's extent as the pairs 0 to content width and 0 to content
        // height.
        this.slots[0] = 0;
        this.slots[1] = contentWidth;
        this.slots[2] = 0;
        this.slots[3] = contentHeight;
    }

    public final void update() {
        // Subtracting the offset moves the drawing against the scroll: with origin 0 and offsetX
        // 10, the layer is drawn at x = -10.
        layerSet.draw(originX - offsetX, originY - offsetY);
    }

    protected final void updateObjects(int x, int y, int width, int index) {
        // Only index is used. It is the tile's frames value from MapLayer, and the object gets the
        // negated draw position, offset minus origin.
        objectUpdater.updateObject(index, offsetX - originX, offsetY - originY);
    }

    public final void scroll(int dx, int dy) {
        this.offsetX += dx;
        this.offsetY += dy;
    }

    public final int[][] getTiles() {
        return this.layerSet.collectTiles();
    }

    public final int getTileCount() {
        return this.layerSet.countTiles();
    }

    public final int getOffsetX() {
        return this.offsetX;
    }

    public final int getOffsetY() {
        return this.offsetY;
    }

    public final int getOriginX() {
        return this.originX;
    }

    public final int getOriginY() {
        return this.originY;
    }

    public final int getViewHeight() {
        return this.viewHeight;
    }

    public final int getViewWidth() {
        return this.viewWidth;
    }

    private void resetOffset(int refX, int refY) {
        this.offsetX = 0;
        this.offsetY = 0;
    }

    public final void setObjectUpdater(ObjectUpdater updater) {
        this.objectUpdater = updater;
    }

    public final boolean isLocked() {
        // This always returns false, so MapLayer never skips the object updates for tiles of type
        // 96 or 98.
        return false;
    }
}
