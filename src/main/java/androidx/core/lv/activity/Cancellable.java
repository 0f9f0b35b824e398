package androidx.core.lv.activity;

/**
 * Represents a single-use cancellation signal, which another object may signal.
 */
interface Cancellable {
    /**
     * Signals the holder of this {@link Cancellable} to cancel.
     */
    void cancel();
}
