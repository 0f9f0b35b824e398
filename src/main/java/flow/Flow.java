/*
 * Single-method flow contract that delivers to a FlowCollector and passes a Kotlin Continuation
 * through for suspension.
 */
package flow;

import kotlin.coroutines.Continuation;

public interface Flow {
    Object invoke(FlowCollector collector, Continuation cont);
}
