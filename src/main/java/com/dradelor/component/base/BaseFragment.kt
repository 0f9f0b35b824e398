package com.dradelor.component.base

import androidx.fragment.app.Fragment

/**
 * Base of the newer fragments; each subclass inflates its own binding.
 */
open class BaseFragment : Fragment()
