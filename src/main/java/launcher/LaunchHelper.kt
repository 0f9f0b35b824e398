/*
 * Wraps a view model's launch so that one completion callback follows both the success path and
 * the error handler.
 */
package launcher

import com.dradelor.component.base.BaseViewModel
import kotlinx.coroutines.CoroutineScope

object LaunchHelper {
    /**
     * Runs [block] in the view model's scope; [onError] gets its exception. [onCompletion] runs
     * last in every case (done, failed or cancelled).
     */
    fun launch(
        viewModel: BaseViewModel,
        block: suspend CoroutineScope.() -> Unit,
        onError: (Throwable) -> Unit = {},
        onCompletion: () -> Unit = {}
    ) {
        // The success lambda and the error lambda each end by calling onCompletion themselves, and
        // onCompletion is also passed as the view model's third argument.
        viewModel.launch({ block(); onCompletion() }, { onError(it); onCompletion() }, onCompletion)
    }
}
