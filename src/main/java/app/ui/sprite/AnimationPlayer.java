/*
 * Steps through a ChoiceBox frame sequence, drawing the current step's sprite frame each render
 * call and then advancing playback by one tick. Each step's duration is its tick count; -1 freezes
 * playback, and a value above 99 marks a jump step whose Y offset counts the remaining jumps and
 * whose X offset gives the target step. setData must come before render or setStep, since both
 * read the durations. A non-looping sequence sets finished after its last step, and render then
 * draws nothing.
 */
package app.ui.sprite;

import app.render.Drawable;
import app.render.SpriteCache;
import app.res.ImageCache;
import app.util.GraphicsUtil;

/**
 * Plays a frame sequence described by ChoiceBox data. Each step is
 * shown for its duration in ticks; a duration above 99 marks a jump
 * step that sends playback back to another step a limited number of
 * times. Non-looping sequences finish after their last step.
 */
public final class AnimationPlayer {

    /**
     * Nothing in this class clears it, so a finished player stays blank.
     */
    private boolean finished = false;
    private ChoiceBox data;
    private int kind;
    private boolean looping;
    private int tick;
    private int frameDelay;
    private int step;
    private Drawable listener;
    private boolean paused;

    public AnimationPlayer() {
    }

    public final void render(int x, int y, int orientation, int rotation, int width_percentage_to_display) {
        if (this.finished) {
            return;
        }
        SpriteCache media = ImageCache.getSprite(this.kind);
        // Selects the frame before its width and clip origin are read.
        media.getEntry(this.data.getFrameIds()[this.step]);
        int w = media.getWidth();
        int i = GraphicsUtil.combineTransform(orientation, this.data.getTransforms()[this.step]);
        // Transform 2 measures x from the right edge of the frame; transforms 1 and 3 subtract the
        // Y offset instead of adding it.
        if (i == 2) {
            media.paint(x - (w - media.getClipX()) + this.data.getOffsetsX()[this.step], y - media.getClipY() + this.data.getOffsetsY()[this.step], 20, i, rotation, width_percentage_to_display, this.listener);
        } else if (i == 3 || i == 1) {
            media.paint(x - media.getClipX() + this.data.getOffsetsX()[this.step], y - media.getClipY() - this.data.getOffsetsY()[this.step], 20, i, rotation, width_percentage_to_display, this.listener);
        } else {
            media.paint(x - media.getClipX() + this.data.getOffsetsX()[this.step], y - media.getClipY() + this.data.getOffsetsY()[this.step], 20, i, rotation, width_percentage_to_display, this.listener);
        }
        // A duration of -1 or a pause holds the current step without counting ticks.
        if (this.frameDelay == -1 || this.paused) {
            return;
        }
        this.tick++;
        if (this.tick >= this.frameDelay) {
            this.tick = 0;
            this.step++;
            // Past the last step playback wraps to step 0, or finishes if not looping.
            if (this.step >= this.data.getDurations().length) {
                this.step = 0;
                if (!this.looping) {
                    this.finished = true;
                    return;
                }
            }
            this.frameDelay = this.data.getDurations()[this.step];
        }
        if (this.frameDelay > 99) {
            // The jump count is decremented in the ChoiceBox itself, so it is not restored when
            // the sequence loops. A count of 3 jumps twice and then falls through; counts of 100
            // or more jump every time.
            if (this.data.getOffsetsY()[this.step] > 1) {
                if (this.data.getOffsetsY()[this.step] < 100) {
                    this.data.getOffsetsY()[this.step]--;
                }
                this.step = this.data.getOffsetsX()[this.step];
            } else {
                this.step++;
                if (this.step >= this.data.getDurations().length) {
                    this.step = 0;
                    if (!this.looping) {
                        this.finished = true;
                        return;
                    }
                }
            }
            this.frameDelay = this.data.getDurations()[this.step];
        }
    }

    public final void release() {
        if (this.data != null) {
            this.data.release();
            this.data = null;
        }
        if (this.listener != null) {
            this.listener = null;
        }
    }

    /**
     * Loads the first step's duration but leaves step, tick and finished as they were.
     */
    public final void setData(ChoiceBox data) {
        this.data = data;
        this.frameDelay = this.data.getDurations()[0];
    }

    public final void setKind(int kindOfMedia) {
        this.kind = kindOfMedia;
    }

    public final boolean isFinished() {
        return this.finished;
    }

    public final void setLooping(boolean looping) {
        this.looping = looping;
    }

    public final int getStep() {
        return this.step;
    }

    public final void setStep(int step) {
        this.step = step;
        // Restarts the tick count so the new step gets its full duration.
        this.tick = 0;
        this.frameDelay = this.data.getDurations()[this.step];
    }

    public final void setTick(int tick) {
        this.tick = tick;
    }

    public final int getTick() {
        return this.tick;
    }

    public final void setPaused(boolean paused) {
        this.paused = paused;
    }

    public final boolean isPaused() {
        return this.paused;
    }

    public final void setListener(Drawable listener) {
        this.listener = listener;
    }
}
