package app.map;

/**
 * Holds up to 50 MapLayer instances for one level in an array indexed by layer number.
 * currentLayer is the root, and MapLayer.load fills in nested layers as it finds references to
 * them. Size, drawing, tile collection and counting all go to the root layer, which reaches the
 * other layers through this array.
 */
public final class LayerSet {

    protected MapLayer[] layers;
    private int dataOffset;
    private int currentLayer;
    protected int drawIndex;
    protected Camera camera;

    public LayerSet(int dataOffset, int layerIndex, int layerSize, Camera camera) {
        this.dataOffset = dataOffset;
        this.currentLayer = layerIndex;
        this.layers = new MapLayer[50];
        this.camera = camera;
    }

    public final int getWidth() {
        return layers[currentLayer].getWidth();
    }

    public final int getHeight() {
        return layers[currentLayer].getHeight();
    }

    public final void dispose() {
        for(int n = 0; n < layers.length; ++n) {
            if (layers[n] != null) {
                layers[n].clear();
                layers[n] = null;
            }
        }

        // After dispose the array is gone and this object cannot be used again, so Camera creates
        // a new LayerSet for each level.
        layers = null;
    }

    protected final void load() {
        if (layers[currentLayer] == null) {
            layers[currentLayer] = new MapLayer(currentLayer, this);
        }

        layers[currentLayer].load(dataOffset, currentLayer);
    }

    protected final void draw(int x, int y) {
        layers[currentLayer].draw(x, y);
    }

    protected final int[][] collectTiles() {
        // Resetting drawIndex makes each call number the collected tiles from zero.
        drawIndex = 0;
        return layers[currentLayer].collectTiles(0, 0);
    }

    protected final int countTiles() {
        return layers[currentLayer].countTiles();
    }
}
