/*
 * Queued record of a sender suspended on a continuation, holding the element it is delivering. A
 * receiver first calls tryResumeSend, which tries to resume the continuation with Unit, and on
 * success completeResumeSend finishes that resume; resumeSendClosed instead resumes it with a
 * failure.
 */
package channels;

import coroutines.CancellableContinuation;
import coroutines.Debug;
import coroutines.SubtitleTextLayout;

import continuations.Continuation;
import core.Result;
import core.ResultKt;
import core.UnitValue;
import kotlinx.coroutines.internal.m_2;
import kotlinx.coroutines.internal.z_2;

public class SuspendedSend extends SendOrClosed {
    private final Object element;
    public final CancellableContinuation continuation;

    public SuspendedSend(Object element, CancellableContinuation continuation) {
        this.element = element;
        this.continuation = continuation;
    }

    @Override
    public void completeResumeSend() {
        this.continuation.completeResume(SubtitleTextLayout.RESUME_TOKEN);
    }

    @Override
    public z_2 tryResumeSend(m_2.b_2 otherOp) {
        // A null token from tryResume means the continuation could not be resumed, and null is
        // returned; any other token maps to RESUME_TOKEN.
        Object token = this.continuation.tryResume(UnitValue.INSTANCE, null);
        return token == null ? null : SubtitleTextLayout.RESUME_TOKEN;
    }

    @Override
    public void resumeSendClosed(Closed closed) {
        Continuation continuation = this.continuation;
        Result.Companion companion = Result.Companion;
        // The continuation fails with the Closed node's send exception: its cause, or a new
        // ClosedForSendException when there is none.
        Object result = Result.constructorImpl(ResultKt.createFailure(closed.getSendException()));
        continuation.resumeWith(result);
    }

    @Override
    public Object getValue() {
        return this.element;
    }

    @Override
    public String toString() {
        return Debug.simpleName(this) + '@' + Debug.hexAddress(this) + '(' + this.getValue() + ')';
    }
}
