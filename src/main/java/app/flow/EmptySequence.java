package app.flow;

import java.util.Iterator;

import app.collections.EmptyIterator;

/**
 * An empty {@link Sequence} (that is, one which contains no elements).
 */
final class EmptySequence implements Sequence, IndexedSequence {

    /**
     * An empty object sequence.
     */
    public static final EmptySequence EMPTY = new EmptySequence();

    /**
     * Private, so EMPTY is the only instance.
     */
    private EmptySequence() {}

    @Override
    public EmptySequence skipTo(int startIndex) {
        // Skipping ahead in an empty sequence stays empty, whatever the index.
        return EMPTY;
    }

    @Override
    public Iterator iterator() {
        return EmptyIterator.INSTANCE;
    }
}
