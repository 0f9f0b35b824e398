package com.dradelor.component.base

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import state.LoadState

open class BaseViewModel : ViewModel() {
    /**
     * Shared load status that views can observe on any subclass.
     */
    var loadState = MutableLiveData<LoadState>()

    /**
     * Runs [onRequest] in the view model's scope on the main thread. An exception goes to
     * [onError]; work cancelled before it ends (the view model cleared) calls [onFailure].
     */
    fun launch(
        onRequest: suspend CoroutineScope.() -> Unit,
        onError: (Throwable) -> Unit = {},
        onFailure: () -> Unit = {}
    ) {
        viewModelScope.launch {
            try {
                onRequest()
            } catch (e: CancellationException) {
                onFailure()
            } catch (e: Exception) {
                onError(e)
            }
        }
    }
}
