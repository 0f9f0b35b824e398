/*
 * Constants only; the private constructor keeps the class from being instantiated.
 */
package report;

/**
 * Cache codes of the material server's lists; a cached list is used only while its code matches.
 */
public final class ReportCodes {

    public static final int musicCategory = 1;

    private ReportCodes() {
    }
}
