/*
 * Holds four string values, priority, appTime, uId and pkgName, as an immutable data class with
 * value-based equality.
 */
package com.obsavel.videoeditor.mvvm.model.bean

data class BeatMeterParam(val priority:String, val appTime:String, val uId:String, val pkgName:String)
