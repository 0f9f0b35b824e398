/*
 * Logging contract for debug and info messages and exceptions with extra data.
 */
package app.download;

public interface Logger {
    void debug(Object msg);
    void logException(Exception e, String message, Object extra);
    void info(Object msg);

}
