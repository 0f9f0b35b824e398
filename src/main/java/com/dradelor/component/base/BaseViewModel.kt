package com.dradelor.component.base

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import state.LoadState

open class BaseViewModel : ViewModel() {
    /**
     * Shared load status that views can observe on any subclass.
     */
    var loadState = MutableLiveData<LoadState>()
}
