/*
 * Channel with no storage of its own: all four buffer checks return true, so its buffer counts as
 * both always empty and always full.
 */
package channels;

import functions.Function1;

public class RendezvousChannel extends AbstractChannel {
    public RendezvousChannel(Function1 onUndeliveredElement) {
        super(onUndeliveredElement);
    }

    @Override
    protected final boolean isBufferAlwaysEmpty() {
        return true;
    }

    @Override
    protected final boolean isBufferEmpty() {
        return true;
    }

    @Override
    protected final boolean isBufferAlwaysFull() {
        return true;
    }

    @Override
    protected final boolean isBufferFull() {
        return true;
    }
}
