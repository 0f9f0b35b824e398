/*
 * Cancels a receiving channel with a CancellationException derived from an optional failure cause.
 */
package channels;

import coroutines.AuthorityUtils;

import java.util.concurrent.CancellationException;

abstract class ChannelCancelHelper {
    public static final void cancelConsumer(FlowSource channel, Throwable cause) {
        CancellationException exception = null;
        // A null cause cancels with null, a CancellationException is passed on as is, and any
        // other Throwable is wrapped by AuthorityUtils.newException with the cause attached.
        if (cause != null) {
            if (cause instanceof CancellationException) {
                exception = (CancellationException)cause;
            }

            if (exception == null) {
                exception = AuthorityUtils.newException("Channel was consumed, consumer had failed", cause);
            }
        }

        channel.cancel((CancellationException)exception);
    }
}
