/*
 * One static timestamp serves all callers, and only accepted taps update it. Taps at 0, 300 and
 * 600 ms therefore count as new, repeat, new.
 */
package app.keyboard;

/**
 * Tells a repeated tap from a new one: a tap within 500 ms of the last accepted one is a double tap.
 */
public final class ClickUtil {

    private static long lastClickTime;

    private ClickUtil() {
    }

    public static boolean isFastDoubleClick() {
        long now = System.currentTimeMillis();
        if (now - lastClickTime < 500) {
            return true;
        }
        lastClickTime = now;
        return false;
    }
}
