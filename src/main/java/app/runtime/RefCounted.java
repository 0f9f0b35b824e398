/*
 * Thread-safe reference count that starts at 1 and runs onRelease when the count falls to 0.
 */
package app.runtime;

import java.util.concurrent.atomic.AtomicInteger;

public class RefCounted {
    private   final  Runnable onRelease;
    private final AtomicInteger refCount = new AtomicInteger(1);

    public RefCounted(Runnable onRelease) {
        this.onRelease = onRelease;
    }

    public void release2() {
        int updated = refCount.decrementAndGet();
        if (updated < 0) {
            // Reached when release2 is called more times than the count allows.
            throw new IllegalStateException("release() called on an object with refcount < 1");
        } else if (updated == 0 && onRelease != null) {
            onRelease.run();
        }
    }

    public void retain2() {
        // Throws when the object was already released; the increment has happened by then, so the
        // count stays raised.
        if (refCount.incrementAndGet() < 2) {
            throw new IllegalStateException("retain() called on an object with refcount < 1");
        }
    }
}
