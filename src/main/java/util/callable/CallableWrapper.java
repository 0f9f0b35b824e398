/*
 * Forwards call to the wrapped Callable, returning its result and passing its exceptions through
 * unchanged.
 */
package util.callable;

import java.util.concurrent.Callable;

import base.CallableBase;

public final class CallableWrapper extends CallableBase implements Callable {

    final Callable delegate;

    public CallableWrapper(Callable v) {
        delegate = v;
    }

    @Override
    public Object call() throws Exception {
        return delegate.call();
    }
}
