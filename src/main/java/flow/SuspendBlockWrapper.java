/*
 * Flow that, when collected, runs its stored two-argument function with the collector and the
 * continuation.
 */
package flow;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.jvm.functions.Function2;

final class SuspendBlockWrapper extends AbstractFlow {
    private final Function2 block;

    public SuspendBlockWrapper(final Function2 block) {
        this.block = block;
    }

    @Override
    public Object doCollect(final FlowCollector collector, final Continuation cont) {
        final Object value = this.block.invoke(collector, cont);
        // COROUTINE_SUSPENDED is passed back unchanged so the caller suspends; any other return
        // value is replaced with Unit.INSTANCE.
        if (value == IntrinsicsKt.getCOROUTINE_SUSPENDED()) return value;
        return Unit.INSTANCE;
    }
}
