/*
 * Wraps a lambda in an OnBackPressedCallback, registers it on the dispatcher, bound to the owner
 * when one is given, and returns the callback.
 */
package androidx.core.lv.activity

import androidx.lifecycle.LifecycleOwner

fun OnBackPressedDispatcher.addCallback(
    owner: LifecycleOwner? = null,
    enabled: Boolean = true,
    onBackPressed: OnBackPressedCallback.() -> Unit
) = object : OnBackPressedCallback(enabled) {
    override fun handleOnBackPressed() = onBackPressed()
}.also {
    if (owner != null) addCallback(owner, it) else addCallback(it)
}
