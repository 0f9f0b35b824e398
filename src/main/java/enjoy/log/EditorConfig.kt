/*
 * Holds the log category, where turning showLog on takes the category a subclass supplies and
 * turning it off resets it to LC_NONE.
 */
package enjoy.log

/**
 * 本文件用于指定日志开关
 */
abstract class EditorConfig {

    var logCategory: LogCategory = LogCategory.LC_NONE

    var showLog : Boolean
        get() {
            // The getter returns false whatever was set, and only logCategory records the state.
            return false
        }
        set(value) {
            logCategory = if (value) {
                giveLogCategory()
            } else {
                LogCategory.LC_NONE
            }
        }

    protected abstract fun giveLogCategory(): LogCategory

}
