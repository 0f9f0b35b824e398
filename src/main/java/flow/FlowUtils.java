/*
 * Holds noop, which takes a collector and does nothing; FlowKt2.closeFlow calls it.
 */
package flow;

abstract class FlowUtils {
    public static final void noop(final FlowCollector collector) {
    }
}
