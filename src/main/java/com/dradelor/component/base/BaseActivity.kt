package com.dradelor.component.base

import androidx.appcompat.app.AppCompatActivity

/**
 * Base of the newer screens; each subclass sets its own content view.
 */
open class BaseActivity : AppCompatActivity()
