/*
 * Mutable per-frame record. Duration, offset and visibility come from the constructor, and
 * frameIndex stays 0 until setFrameIndex is called. After construction, only visibility and the
 * frame index can change.
 */
package ui;

public final class FrameState {
    private int frameIndex;
    private int duration;
    private long offset;
    private boolean visible;

    public FrameState(final int duration, final long offset, final boolean visible) {
        this.duration = duration;
        this.offset = offset;
        this.visible = visible;
    }

    public final int getFrameIndex() {
        return this.frameIndex;
    }

    public final int getDuration() {
        return this.duration;
    }

    public final long getOffset() {
        return this.offset;
    }

    public final boolean isVisible() {
        return this.visible;
    }

    public final void setVisible(final boolean visible) {
        this.visible = visible;
    }

    public final void setFrameIndex(final int frameIndex) {
        this.frameIndex = frameIndex;
    }
}
