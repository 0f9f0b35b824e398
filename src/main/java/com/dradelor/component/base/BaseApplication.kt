/*
 * Holds a process-wide reference to the application object and runs startup setup: multidex
 * installation when the base context attaches, then logging and event-logger initialization once
 * the application is created.
 */
package com.dradelor.component.base

import android.content.Context
import androidx.multidex.MultiDex
import androidx.multidex.MultiDexApplication
import event.EventLogger
import enjoy.log.Logger

open class BaseApplication : MultiDexApplication(){
    companion object {

        @Volatile
        private var instance: BaseApplication? = null

        val application: BaseApplication
            get() {
                if (instance == null) {
                    synchronized(this) {
                        if (instance == null) {
                            instance = BaseApplication()
                        }
                    }
                }
                return instance!!
            }

        fun getInstance(): BaseApplication = application
    }

    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)
        MultiDex.install(this)
    }

    override fun onCreate() {
        super.onCreate()
        // Overwrites any earlier value, so once onCreate has run the application getter returns
        // this system-created object.
        instance = this
        Logger.setEnabled(false)
        EventLogger.instance.init(this)
    }
}
