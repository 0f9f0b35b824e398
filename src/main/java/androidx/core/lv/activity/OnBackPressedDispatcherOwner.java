package androidx.core.lv.activity;

import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleOwner;

/**
 * A {@link androidx.lifecycle.LifecycleOwner} that gives access to its
 * {@link OnBackPressedDispatcher}.
 */
public interface OnBackPressedDispatcherOwner extends LifecycleOwner {

    /**
     * Returns the {@link OnBackPressedDispatcher} of this owner.
     *
     * @return The {@link OnBackPressedDispatcher} associated with this owner
     */
    @NonNull
    OnBackPressedDispatcher getOnBackPressedDispatcher();
}
