/*
 * Receiver of flow values; emit takes each value together with the caller's Continuation.
 */
package flow;

import kotlin.coroutines.Continuation;

public interface FlowCollector {
    Object emit(Object value, Continuation cont);
}
