/*
 * Chooses a channel implementation from a capacity and an overflow policy, and offers a variant
 * that fills omitted arguments from a bit mask.
 */
package channels;

import functions.Function1;

public abstract class ChannelFactory {
    public static final Channel createChannel(int capacity, BufferOverflow onBufferOverflow, Function1 onUndeliveredElement) {
        Object channel;
        switch (capacity) {
            // For -2, SUSPEND gets an ArrayChannel sized by Channel.DEFAULT.getDefaultBuffer(),
            // and any other policy gets an ArrayChannel of capacity 1.
            case -2:
                channel = new ArrayChannel(onBufferOverflow == BufferOverflow.SUSPEND ? Channel.DEFAULT.getDefaultBuffer() : 1, onBufferOverflow, onUndeliveredElement);
                break;
            case -1:
                // ConflatedChannel keeps a single value, so only SUSPEND is accepted here and any
                // other policy throws IllegalArgumentException.
                if (onBufferOverflow != BufferOverflow.SUSPEND) {
                    String message = "CONFLATED capacity cannot be used with non-default onBufferOverflow".toString();
                    throw new IllegalArgumentException(message);
                }

                channel = new ConflatedChannel(onUndeliveredElement);
                break;
            case 0:
                // Zero capacity with any non-SUSPEND policy becomes a one-slot ArrayChannel.
                channel = onBufferOverflow == BufferOverflow.SUSPEND ? (AbstractChannel)(new RendezvousChannel(onUndeliveredElement)) : new ArrayChannel(1, onBufferOverflow, onUndeliveredElement);
                break;
            case 2147483647:
                channel = new UnlimitedChannel(onUndeliveredElement);
                break;
            default:
                // Capacity 1 with DROP_OLDEST gets a ConflatedChannel; any other case gets an
                // ArrayChannel of that size, e.g. capacity 5 with SUSPEND gives ArrayChannel(5).
                channel = (AbstractChannel)(capacity == 1 && onBufferOverflow == BufferOverflow.DROP_OLDEST ? (AbstractChannel)(new ConflatedChannel(onUndeliveredElement)) : new ArrayChannel(capacity, onBufferOverflow, onUndeliveredElement));
        }

        return (Channel)channel;
    }

    /**
     * Bit 1 of mask resets capacity to 0, bit 2 sets SUSPEND and bit 4 clears the handler, so mask
     * 7 always yields a RendezvousChannel with no handler.
     */
    public static Channel createChannelWithDefaults$default(int capacity, BufferOverflow onBufferOverflow, Function1 onUndeliveredElement, int mask, Object marker) {
        if ((mask & 1) != 0) {
            capacity = 0;
        }

        if ((mask & 2) != 0) {
            onBufferOverflow = BufferOverflow.SUSPEND;
        }

        if ((mask & 4) != 0) {
            onUndeliveredElement = (Function1)null;
        }

        return createChannel(capacity, onBufferOverflow, onUndeliveredElement);
    }
}
