/*
 * A TimedTask that runs its Action each time getDelay is called and always answers with a delay of
 * -1.
 */
package app.util.async;

import functions.Action;

public final class InvokeTask extends TimedTask
{
    final Action function;
    final String name;
    final boolean repeat;

    public InvokeTask(
            final Action function,
            final String name,
            final boolean repeat,
            final String logTag,
            final boolean isDebug
    ) {
        super(logTag, isDebug);
        this.function = function;
        this.name = name;
        this.repeat = repeat;
    }

    @Override
    public long getDelay() {
        function.invoke();
        return -1;
    }
}
