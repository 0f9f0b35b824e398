/*
 * Writes to Android's Log, putting the caller's thread and source position before the message and
 * each argument in brackets. debug, error and info use the LC_APP tag and print only after
 * setEnabled(true). The category variants and log ignore that flag and print whenever the
 * category's code is above zero, under that category's tag.
 */
package enjoy.log

import android.util.Log

/**
 * 日志控制，默认不输出未分类的日志
 */
object Logger {

    private var enabled = false

    /**
     * When false, getCallerInfo returns an empty prefix.
     */
    private var stackTraceEnabled = true

    private var tag : String

    init {
        this.tag = LogCategory.LC_APP.tag
    }

    private fun getCallerInfo(): String {
        if (!stackTraceEnabled) {
            return ""
        }
        try {
            // 通常第4个元素包含了调用者的信息
            val element: StackTraceElement = Thread.currentThread().getStackTrace().get(4)
            val threadName: String = Thread.currentThread().getName()
            val lineNumber = element.lineNumber
            val className = element.className
            val methodName = element.methodName
            val fileName = element.fileName
            // A call from bar in com.x.Foo on the main thread gives something like "thread：main
            // [2]  Foo.bar (Foo.kt:10)  ".
            return "thread：$threadName [" + Thread.currentThread().id + "]  " + stripPackage(className) + "." + methodName + " (" + fileName + ":" + lineNumber + ")  "
        } catch (e: Exception) {
            // Any failure while reading the stack is logged under the default tag and leaves the
            // prefix empty.
            Log.e(tag, e.message.toString())
            return ""
        }
    }

    private fun stripPackage(s: String): String {
        // For example, "app.render.Pipeline" becomes "Pipeline", and a name without dots is
        // returned unchanged.
        val i = s.lastIndexOf('.')
        if (-1 < i) {
            return s.substring(i + 1, s.length)
        }
        return s
    }

    private fun formatMessages(vararg msgs: Any?): String {
        val sb: StringBuilder = StringBuilder()
        for (msg in msgs) {
            sb.append('[')
            // Strings and null are appended directly, with null showing as "null", and other
            // values go through toString.
            if (msg is String || msg == null) {
                sb.append(msg)
            } else {
                sb.append(msg.toString())
            }
            // For example, formatMessages("a", 1) gives "[a]  [1]  ".
            sb.append(']').append(' ').append(' ')
        }
        return sb.toString()
    }

    /**
     * 对指定分类的日志输出，默认的tag对应的分类是LogCategory.LC_APP
     */
    fun debugCategory(logCategory: LogCategory, vararg msgs: Any?) {
        // A category whose code is zero or below counts as switched off, whatever setEnabled was
        // given.
        if (logCategory.code > 0) {
            Log.d(logCategory.tag, getCallerInfo() + formatMessages(*msgs))
        }
    }

    fun debug(vararg msgs: Any?) {
        if (enabled) {
            Log.d(this.tag, getCallerInfo() + formatMessages(*msgs))
        }
    }

    fun errorCategory(logCategory: LogCategory, vararg msgs: Any?) {
        if (logCategory.code > 0) {
            Log.e(logCategory.tag, getCallerInfo() + formatMessages(*msgs))
        }
    }

    fun error(vararg msgs: Any?) {
        if (enabled) {
            Log.e(this.tag, getCallerInfo() + formatMessages(*msgs))
        }
    }

    fun infoCategory(logCategory: LogCategory, vararg msgs: Any?) {
        if (logCategory.code > 0) {
            Log.i(logCategory.tag, getCallerInfo() + formatMessages(*msgs))
        }
    }

    fun info(vararg msgs: Any?) {
        if (enabled) {
            Log.i(this.tag, getCallerInfo() + formatMessages(*msgs))
        }
    }

    /**
     * The editor's logging: [tag] and [msg] under the category's tag, when the category is on
     */
    @JvmStatic
    fun log(logCategory: LogCategory, tag: String?, msg: String?) {
        if (logCategory.code > 0) {
            // tag and msg become two bracketed fields, such as "[WebpHandler]  [decode]  ".
            Log.d(logCategory.tag, getCallerInfo() + formatMessages(tag, msg))
        }
    }

    /**
     * Affects only debug, error and info, not the category methods or log.
     */
    fun setEnabled(b: Boolean) {
        this.enabled = b
    }
}
