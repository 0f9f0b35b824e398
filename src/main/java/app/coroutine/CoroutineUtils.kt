/*
 * Helpers that run a suspending block right away on the caller's thread and then route its
 * outcome. startCoroutineUndispatched calls a two-argument suspend function and resumes the
 * intercepted continuation with the returned value or the thrown error, unless the call suspended.
 * runInCoroutineScope runs a block with the receiver as its continuation and passes the result to
 * Y. It then returns a suspend marker, rethrows a failure's cause or returns an unboxed value.
 */
package app.coroutine

import job.FailedState
import job.JobState
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.intercepted
import kotlinx.coroutines.internal.d0_2
import kotlinx.coroutines.internal.x_2

public fun Function2<Any?, Continuation<Any?>, Any?>.startCoroutineUndispatched(
    receiver : Any?, originalCompletion : Continuation<Any?>
) {
    val completion = originalCompletion.intercepted()
    val result = try {
        val context = originalCompletion.context
        // The oldValue from d0_2.c goes back to d0_2.a in the finally block, so the pair is kept
        // whether invoke returns or throws.
        val oldValue = d0_2.c(context, null)
        try {
            invoke(receiver, completion)
        } finally {
            d0_2.a(context, oldValue)
        }
    } catch (e: Throwable) {
        // An exception from the block goes to the continuation as a failure instead of reaching
        // the caller, and the early return stops a second resume.
        completion.resumeWith(Result.failure(e))
        return
    }
    // 仅在未挂起时直接恢复
    if (result !== COROUTINE_SUSPENDED) {
        completion.resumeWith(Result.success(result))
    }
}

public fun x_2.runInCoroutineScope(receiver : Any?, block: Function2<Any?, Continuation<Any?>, Any?>): Any? {
    var result : Any? = try {
        block(receiver, this)
    } catch (e: Throwable) {
        // A throw is wrapped in FailedState so it takes the same Y path as a normal result.
        FailedState(e)
    }
    return if (result === COROUTINE_SUSPENDED) COROUTINE_SUSPENDED else {
        val state = Y(result)
        // When Y gives JobState.WAITING_CHILDREN, the caller sees suspension.
        if (state === JobState.WAITING_CHILDREN) COROUTINE_SUSPENDED
        else {
            // A FailedState is rethrown with its cause, and any other state is unboxed before it
            // is returned.
            if (state is FailedState) throw state.cause
            else JobState.unbox(state)
        }
    }
}
