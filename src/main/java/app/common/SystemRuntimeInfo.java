/*
 * Formats the Java heap's max, total and free sizes in megabytes, and logs them with an optional
 * title when logging is enabled.
 */
package app.common;

import java.math.BigDecimal;

public abstract class SystemRuntimeInfo {
    public static String getMemoryInfo() {
        // Bytes divided by 1024 twice give MB, rounded half-up to 4 decimals; 268435456 bytes
        // gives 256.
        String memoryMax = MathUtil2.roundDouble(Runtime.getRuntime().maxMemory() / 1024.0 / 1024.0, 4, BigDecimal.ROUND_HALF_UP) + "MB";
        String memoryTotal = MathUtil2.roundDouble(Runtime.getRuntime().totalMemory() / 1024.0 / 1024.0, 4, BigDecimal.ROUND_HALF_UP) + "MB";
        String memoryFree = MathUtil2.roundDouble(Runtime.getRuntime().freeMemory() / 1024.0 / 1024.0, 4, BigDecimal.ROUND_HALF_UP) + "MB";
        String memoryInfo = "HeapMemory max:" + memoryMax + " total:" + memoryTotal + " free:" + memoryFree;
        return  memoryInfo;
    }

    public static void logMemoryInfo(String title) {
        if (Logger.enabled) {
            // A null title logs the figures without a prefix.
            if (title != null) {
                Logger.info("SystemRuntimeInfo", title + " " + getMemoryInfo());
            }else{
                Logger.info("SystemRuntimeInfo", getMemoryInfo());
            }
        }
    }
}
