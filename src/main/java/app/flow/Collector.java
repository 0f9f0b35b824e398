package app.flow;

import java.util.Iterator;

import app.coroutines.Continuation;
import app.coroutines.intrinsics.CoroutineSingletons;
import app.value.UnitValue;

/**
 * Receives the elements of a {@link Sequence}, either one at a time or all at once from an iterator.
 */
public abstract class Collector {

    /**
     * Collects all elements of the sequence.
     *
     * @param sequence the object sequence.
     * @return the marker value if {@link #emitAll} returned it, otherwise the unit value.
     */

    public final Object collect(final Sequence sequence, Continuation continuationCall) {
        // A fresh iterator is taken on every call.
        Iterator iterator = sequence.iterator();
        Object result = emitAll(iterator, continuationCall);
        // Only the suspended marker passes through unchanged, so the caller can suspend too; any
        // other result from emitAll is reported as the unit value.
        return result == CoroutineSingletons.suspendedMarker() ? result : UnitValue.INSTANCE;
    }

    /**
     * Collects the remaining elements of an iterator.
     *
     * @param iterator the iterator.
     */

    public abstract Object emitAll(Iterator iterator, Continuation continuation);

    /**
     * Process collected or received value.
     *
     * @param value the collected or received value.
     * @param continuation the continuation of the caller.
     */
    public abstract Object emit(Object value, Continuation continuation);

}
