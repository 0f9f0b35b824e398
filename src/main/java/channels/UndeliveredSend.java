/*
 * SuspendedSend that also carries an undelivered-element handler and runs it through afterSend.
 */
package channels;

import coroutines.CancellableContinuation;

import functions.Function1;
import kotlinx.coroutines.internal.t_2;

public final class UndeliveredSend extends SuspendedSend {
    public final Function1 onUndeliveredElement;

    public UndeliveredSend(Object element, CancellableContinuation continuation, Function1 onUndeliveredElement) {
        super(element, continuation);
        this.onUndeliveredElement = onUndeliveredElement;
    }

    @Override
    public boolean t() {
        // afterSend runs only when super.t() returns true, and that result is returned unchanged.
        if (!super.t()) {
            return false;
        } else {
            afterSend();
            return true;
        }
    }

    @Override
    public void afterSend() {
        // Passes the handler, the pending element and the continuation's context to t_2.b.
        t_2.b(this.onUndeliveredElement, this.getValue(), this.continuation.getContext());
    }
}
