package app.util2;

import marker.Mark;

/**
 * Static convenience methods that fail fast with a clear, common error message:
 * {@link #requireNonNull(Object, String)} and {@link #requirePositive(int, String)}.
 */
 abstract public class Preconditions
{

    /**
     * Returns given {@code obj} or throws a NPE if {@code obj} is {@code null}.
     *
     * @param obj Object instance to be checked for {@code null}
     * @param message The message of NPE thrown if {@code obj} is {@code null}
     * @throws NullPointerException If {@code obj} is {@code null}
     */
    static public Object requireNonNull(Object obj, String message)
    {
        if (obj == null)
        {
            throw new NullPointerException(message);
        }
        return obj;
    }

    /**
     * Returns given {@code num} or throws an IAE if {@code num} is less than or equal to zero.
     *
     * @param num Number to be checked if strict positive
     * @param message The message of IAE thrown if {@code num} is not strict positive
     * @throws IllegalArgumentException If {@code num} is less than or equal to zero
     */
    static public int requirePositive(int num, String message)
    {
        if (num <= 0)
        {
            // For message "count" and num 0 this reads "count > 0 required but it was 0".
            throw new IllegalArgumentException(message + " > 0 required but it was " + num);
        }
        return num;
    }

    private static final class NoOpImpl implements Mark
    {
    }

    /**
     * Shared instance; NoOpImpl has no state, so one object serves every caller.
     */
    static final Mark noOp = new NoOpImpl();
}
