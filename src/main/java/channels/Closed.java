/*
 * Marker node for a closed channel that also answers as a waiting receiver, so an offer that meets
 * it in the queue returns it. It carries the close cause. Both tryResume methods always return
 * SubtitleTextLayout.RESUME_TOKEN, the completion hooks do nothing, and getOfferResult and
 * getValue both return the node itself.
 */
package channels;

import coroutines.Debug;
import coroutines.SubtitleTextLayout;

import kotlinx.coroutines.internal.m_2;
import kotlinx.coroutines.internal.z_2;

public final class Closed extends SendOrClosed implements SendElement {
    public final Throwable cause;

    public Closed(Throwable cause) {
        this.cause = cause;
    }

    @Override
    public void completeResumeReceive(Object value) {
    }

    @Override
    public z_2 tryResumeReceive(Object value, m_2.b_2 otherOp) {
        return SubtitleTextLayout.RESUME_TOKEN;
    }

    @Override
    public z_2 tryResumeSend(m_2.b_2 otherOp) {
        return SubtitleTextLayout.RESUME_TOKEN;
    }

    @Override
    public void completeResumeSend() {
    }

    @Override
    public void resumeSendClosed(Closed closed) {
    }

    /**
     * Returning itself lets ConflatedChannel.offerInternal hand the Closed node back as the offer
     * result.
     */
    @Override
    public Closed getOfferResult() {
        return this;
    }

    @Override
    public Closed getValue() {
        return this;
    }

    /**
     * With a null cause each call builds a new ClosedForReceiveException; a stored cause is
     * returned as is, and getSendException works the same way with ClosedForSendException.
     */
    public final Throwable getReceiveException() {
        Throwable exception = this.cause;
        if (exception == null) {
            exception = (Throwable)(new ClosedForReceiveException("Channel was closed"));
        }

        return exception;
    }

    public final Throwable getSendException() {
        Throwable exception = this.cause;
        if (exception == null) {
            exception = (Throwable)(new ClosedForSendException("Channel was closed"));
        }

        return exception;
    }

    @Override
    public String toString() {
        return "Closed@" + Debug.hexAddress(this) + '[' + this.cause + ']';
    }
}
