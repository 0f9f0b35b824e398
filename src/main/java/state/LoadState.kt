/*
 * Three subclasses; success and failure may carry an optional message, loading carries nothing.
 */
package state

/**
 * Load status that view models post on BaseViewModel.loadState.
 */
sealed class LoadState {
    class LoadStateLoading : LoadState()

    class LoadStateSuccess(val message: String? = null) : LoadState()

    class LoadStateFailure(val message: String? = null) : LoadState()
}
