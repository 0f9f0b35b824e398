/*
 * Channel that holds at most one buffered value. A send either hands the element straight to a
 * queued receiver or stores it, and when it overwrites a stored value the old one goes to the
 * undelivered-element handler. The lock guards conflatedValue, and offerInternal, pollInternal,
 * enqueueSend and onCancelIdempotent each take it. The buffer never reports full, and a poll takes
 * the stored value and leaves EMPTY behind.
 */
package channels;

import java.util.concurrent.locks.ReentrantLock;

import core.UnitValue;
import functions.Function1;
import kotlinx.coroutines.internal.j0_2;
import kotlinx.coroutines.internal.t_2;

public class ConflatedChannel extends AbstractChannel {
    /**
     * Held around every read and write of conflatedValue here; completing a receiver handoff
     * happens only after it is released.
     */
    private final ReentrantLock lock = new ReentrantLock();
    /**
     * EMPTY marks the slot as vacant; all checks use ==.
     */
    private Object conflatedValue = ChannelSymbols.EMPTY;

    public ConflatedChannel(Function1 onUndeliveredElement) {
        super(onUndeliveredElement);
    }

    /**
     * Caller must hold lock. If a value is stored and a handler is set, t_2.d gets the handler and
     * the old value, and its result is returned for the caller to throw after the slot is updated.
     */
    private final j0_2 exchangeValue(Object newValue) {
        j0_2 undeliveredElementException = null;
        if (this.conflatedValue != ChannelSymbols.EMPTY) {
            Function1 onUndeliveredElement = this.onUndeliveredElement;
            if (onUndeliveredElement != null) {
                undeliveredElementException = t_2.d(onUndeliveredElement, this.conflatedValue, undeliveredElementException, 2, undeliveredElementException);
            }
        }

        this.conflatedValue = newValue;
        return undeliveredElementException;
    }

    @Override
    protected boolean enqueueSend(SendNode send) {
        ReentrantLock lock = this.lock;
        lock.lock();

        boolean enqueued;
        try {
            enqueued = super.enqueueSend(send);
        } finally {
            lock.unlock();
        }

        return enqueued;
    }

    @Override
    protected void onCancelIdempotent(boolean wasClosed) {
        ReentrantLock lock = this.lock;
        lock.lock();

        j0_2 undeliveredElementException;
        UnitValue unit;
        try {
            undeliveredElementException = this.exchangeValue(ChannelSymbols.EMPTY);
            unit = UnitValue.INSTANCE;
        } finally {
            lock.unlock();
        }

        // The exception from dropping the stored value is thrown only after unlocking and after
        // super.onCancelIdempotent has run, so cancellation finishes first.
        super.onCancelIdempotent(wasClosed);
        if (undeliveredElementException != null) {
            throw undeliveredElementException;
        }
    }

    @Override
    protected final boolean isBufferAlwaysEmpty() {
        return false;
    }

    @Override
    protected final boolean isBufferEmpty() {
        return this.conflatedValue == ChannelSymbols.EMPTY;
    }

    @Override
    protected final boolean isBufferAlwaysFull() {
        return false;
    }

    /**
     * Never full, because a new element replaces the stored one instead of waiting.
     */
    @Override
    protected final boolean isBufferFull() {
        return false;
    }

    @Override
    protected String getBufferDebugString() {
        return "(value=" + this.conflatedValue + ')';
    }

    /**
     * Returns the Closed node if closed, otherwise OFFER_SUCCESS or the resumed receiver's
     * getOfferResult. Example: an empty slot with one queued receiver resumes it with the element,
     * an empty slot with no receiver stores the element, and a held value is overwritten.
     */
    @Override
    protected Object offerInternal(Object element) {
        ReentrantLock lock = this.lock;
        lock.lock();

        SendElement receive;
        resumed: {
            try {
                Closed closed = this.getClosed();
                if (closed != null) {
                    return closed;
                }

                noReceiver: {
                    if (this.conflatedValue == ChannelSymbols.EMPTY) {
                        // hand the element directly to a waiting receiver, if any
                        do {
                            // Takes queued nodes until one accepts the element: a null from
                            // tryResumeReceive drops that node and tries the next, and a Closed
                            // node ends the offer with itself.
                            receive = this.takeFirstSendOrClosed();
                            if (receive == null) {
                                break noReceiver;
                            }

                            if (receive instanceof Closed) {
                                return receive;
                            }
                        } while (receive.tryResumeReceive(element, null) == null);

                        UnitValue unit = UnitValue.INSTANCE;
                        break resumed;
                    }
                }

                // Reached when no receiver took the element or a value was already stored; only in
                // the second case does the old value go to the handler.
                j0_2 undeliveredElementException = this.exchangeValue(element);
                if (undeliveredElementException != null) {
                    throw undeliveredElementException;
                }

                return ChannelSymbols.OFFER_SUCCESS;
            } finally {
                lock.unlock();
            }
        }

        // Runs outside the lock, since the finally block has already released it.
        receive.completeResumeReceive(element);
        return receive.getOfferResult();
    }

    @Override
    protected Object pollInternal() {
        ReentrantLock lock = this.lock;
        lock.lock();

        Object value;
        try {
            value = this.conflatedValue;
            // With an empty slot, a closed channel yields its Closed node and an open one yields
            // POLL_FAILED.
            if (value == ChannelSymbols.EMPTY) {
                value = this.getClosed();
                if (value != null) {
                    return value;
                }

                return ChannelSymbols.POLL_FAILED;
            }

            // Taking the value empties the slot, so one stored value is returned by one poll at
            // most.
            this.conflatedValue = ChannelSymbols.EMPTY;
            UnitValue unit = UnitValue.INSTANCE;
        } finally {
            lock.unlock();
        }

        return value;
    }
}
