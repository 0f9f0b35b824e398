package app.flow;

/**
 * A sequence that can also be started partway through, by index.
 */
public interface IndexedSequence extends Sequence {

    /**
     * Returns the sequence from the given start index on.
     */
    public Sequence skipTo(int startIndex);
}
