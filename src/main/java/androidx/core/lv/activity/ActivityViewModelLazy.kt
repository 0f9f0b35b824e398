/*
 * Lazily creates a ViewModel of the reified type in the activity's viewModelStore, using the given
 * factory or else the activity's default factory.
 */
package androidx.core.lv.activity

import androidx.annotation.MainThread
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelLazy
import androidx.lifecycle.ViewModelProvider

@MainThread
inline fun <reified VM : ViewModel> ComponentActivity.viewModels(
    noinline factoryProducer: (() -> ViewModelProvider.Factory)? = null
) = ViewModelLazy(VM::class, { viewModelStore },
        factoryProducer ?: { defaultViewModelProviderFactory })
