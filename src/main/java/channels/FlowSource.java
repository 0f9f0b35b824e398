/*
 * Receiving side of a channel: a receive that takes a Continuation, cancellation with an optional
 * CancellationException, and an iterator.
 */
package channels;

import java.util.concurrent.CancellationException;

import continuations.Continuation;

public interface FlowSource {

    public Object receiveSuspend(Continuation continuation);

    public void cancel(CancellationException cause);

    public ChannelIterator iterator();
}
