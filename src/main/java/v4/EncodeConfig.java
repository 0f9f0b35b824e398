/*
 * A mutable static shared by the whole process; any assignment changes it for all later callers.
 */
package v4;

public class EncodeConfig {
    /**
     * Video encoder the edit tools ask for when the caller names none.
     */
    public static int defaultVideoEncodeType = 0;
}
