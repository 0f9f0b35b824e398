/*
 * Delegates to ChannelCancelHelper.cancelConsumer, which picks or builds the
 * CancellationException.
 */
package channels;

public abstract class Closeables {
    public static final void cancelConsumed(FlowSource channel, Throwable cause) {
        ChannelCancelHelper.cancelConsumer(channel, cause);
    }
}
