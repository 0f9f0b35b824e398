/*
 * Base for queued nodes that accept sent elements; by default the offer result is OFFER_SUCCESS
 * and no undelivered-element handler is given.
 */
package channels;

import functions.Function1;
import kotlinx.coroutines.internal.m_2;
import kotlinx.coroutines.internal.z_2;

public abstract class SendNode extends m_2 implements SendElement {
    public abstract void resumeReceiveClosed(Closed closed);

    public Function1 getOnUndeliveredElement(Object value) {
        return (Function1)null;
    }

    @Override
    public z_2 getOfferResult() {
        return ChannelSymbols.OFFER_SUCCESS;
    }
}
