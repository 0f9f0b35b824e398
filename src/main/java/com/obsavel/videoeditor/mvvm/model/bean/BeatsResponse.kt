/*
 * Carries a reply's success flag, code, data string, message and currentTime, plus a saveKey that
 * can be reassigned after construction.
 */
package com.obsavel.videoeditor.mvvm.model.bean

class BeatsResponse(val success:Boolean, val code:Int, val data:String, val message:String, val currentTime:Long, var saveKey:String)
