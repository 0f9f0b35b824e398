/*
 * Holds a single PowerManager wake lock. acquire creates and takes a lock under the given tag, and
 * release drops it. finalize releases a lock still held when the holder is collected. Both acquire
 * and release return the holder so calls can be chained.
 */
package app.render;

import android.content.Context;
import android.os.PowerManager;

public class WakeLockHolder {
    private PowerManager.WakeLock wakeLock = null;

    public WakeLockHolder acquire(Context context, String tag) {
        // Flag 1 is PARTIAL_WAKE_LOCK, which keeps the CPU running while the screen may turn off.
        this.wakeLock = ((PowerManager) context.getSystemService("power")).newWakeLock(1, tag);
        this.wakeLock.acquire();
        return this;
    }

    public WakeLockHolder release() {
        PowerManager.WakeLock lock = this.wakeLock;
        if (lock != null) {
            lock.release();
            this.wakeLock = null;
        }
        return this;
    }

    @Override
    protected void finalize() throws Throwable {
        PowerManager.WakeLock lock = this.wakeLock;
        if (lock != null) {
            lock.release();
            this.wakeLock = null;
        }
        super.finalize();
    }
}
