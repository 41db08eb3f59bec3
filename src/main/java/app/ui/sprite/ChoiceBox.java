package app.ui.sprite;

/**
 * The steps of one animation: per step a frame id, a duration in ticks, a transform and an x/y
 * offset (a jump step keeps its target in the x offset and its repeat count in the y offset).
 */
public final class ChoiceBox {

    private int[] frameIds;
    private int[] durations;
    private int[] transforms;
    private int[] offsetsX;
    private int[] offsetsY;

    public ChoiceBox() {
    }

    /**
     * Replaces all five arrays with zero-filled ones of one length, so index i is the same step in
     * each; earlier steps are dropped.
     */
    public final void allocate(int count) {
        this.frameIds = new int[count];
        this.durations = new int[count];
        this.transforms = new int[count];
        this.offsetsX = new int[count];
        this.offsetsY = new int[count];
    }

    /**
     * The getters hand out the live arrays, so steps are filled by writing into them; before
     * allocate or after release they return null.
     */
    public final int[] getFrameIds() {
        return this.frameIds;
    }

    public final int[] getDurations() {
        return this.durations;
    }

    public final int[] getTransforms() {
        return this.transforms;
    }

    public final int[] getOffsetsX() {
        return this.offsetsX;
    }

    public final int[] getOffsetsY() {
        return this.offsetsY;
    }

    public final void release() {
        this.frameIds = null;
        this.durations = null;
        this.transforms = null;
        this.offsetsX = null;
        this.offsetsY = null;
    }
}
