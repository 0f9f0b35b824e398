/*
 * Static entry points for flows. collectFlow hands the collector and the FlowSource to
 * ChannelFlows.collectScoped. closeFlow calls FlowUtils.noop, which does nothing. toSuspendBlock
 * wraps a function as a Flow through BlockFactory.
 */
package flow;

import channels.FlowSource;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;

public abstract class FlowKt2 {
    public static final Object collectFlow(final FlowCollector collector, final FlowSource source, final Continuation continuation) {
        return ChannelFlows.collectScoped(collector, source, continuation);
    }

    public static final void closeFlow(final FlowCollector collector) {
        FlowUtils.noop(collector);
    }

    public static final Flow toSuspendBlock(final Function2 block) {
        return BlockFactory.createBlock(block);
    }
}
