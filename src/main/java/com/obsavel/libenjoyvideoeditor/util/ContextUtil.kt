package com.obsavel.libenjoyvideoeditor.util

import android.content.Context

/**
 * Application Context
 */
lateinit var appContext: Context
