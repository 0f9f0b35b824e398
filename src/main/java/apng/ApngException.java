/*
 * Checked exception thrown by ApngDecoder when the signature check fails or when no acTL chunk is
 * found.
 */
package apng;

/**
 * An ApngException is thrown if a png/apng file is broken or the specified file is not apng file.
 */
public class ApngException extends Exception {
    public ApngException(final String msg) {
        super(msg);
    }
}
