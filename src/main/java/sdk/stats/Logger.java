/*
 * Writes Android log lines under one tag, only while debugEnabled is true, each prefixed with the
 * thread and caller location from callerInfo.
 */
package sdk.stats;

import android.util.Log;

public abstract class Logger {

    public static boolean debugEnabled = false;

    private static final String TAG = "EnjoyStatistics";

    public static String callerInfo() {

        // Frame index 4 is fixed, so the location is only meaningful when callerInfo is reached
        // through exactly one of the log methods.
        StackTraceElement caller = Thread.currentThread().getStackTrace()[4];

        StringBuilder sb = new StringBuilder();
        String threadName = Thread.currentThread().getName();
        String fileName = caller.getFileName();
        String fullClassName = caller.getClassName();
        String className = fullClassName.substring(
                fullClassName.lastIndexOf('.') + 1, fullClassName.length()
        );
        String methodName = caller.getMethodName();
        long threadId = Thread.currentThread().getId();
        int lineNumber = caller.getLineNumber();

        // The prefix reads like thread：main [1]  Foo.bar (Foo.java:42)  with the class name cut to
        // the part after its last dot.
        sb.append("thread：").append(threadName).append(" [").append(threadId).append("]  ").append(className).append(".").append(methodName)
                .append(" (").append(fileName).append(":").append(lineNumber).append(")  ");

        return sb.toString();
    }

    public static void logDebug(String message) {
        if (debugEnabled) {
            Log.d(TAG, callerInfo() + message);
        }
    }

    public static void logError(String message) {
        if (debugEnabled) {
            Log.e(TAG, callerInfo() + " ：" + message);
        }
    }
}
