/*
 * Sending side of a channel: trySend takes no Continuation, while sendSuspend does.
 */
package channels;

import continuations.Continuation;

public interface SendChannel {
    Object trySend(Object element);

    Object sendSuspend(Object element, Continuation continuation);
}
