/*
 * Runs database calls in coroutines against a runtime proxy of an interface class, and reports
 * results through a ResultCallback. Each public method launches on the caller's scope with a
 * logging exception handler, builds a proxy for the stored class, and runs the caller's lambda
 * with that proxy as receiver. The proxy forwards each call to the object DatabaseServiceLocator
 * returns for that class. Any failure, including a null result, is only logged, and the callback
 * is then not called.
 */
package app.dbapi

import enjoy.log.Logger
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import java.lang.reflect.InvocationHandler
import java.lang.reflect.Proxy

abstract class ApiProxy(serviceApiClass: Class<*>) {

    /**
     * Logs exceptions that escape the try blocks of launched coroutines, tagged with the coroutine
     * context.
     */
    private val exceptionHandler = CoroutineExceptionHandler { context, exception ->
        Logger.error(
            AppInfo2.instance.logCategory, context.toString(), exception.localizedMessage
        )
    }

    private var apiClass: Class<*> = serviceApiClass

    fun getApiClass(): Class<*> {
        return apiClass
    }

    fun queryList(
        coroutine: CoroutineScope,
        apiFun: suspend Any.() -> Any?,
        callback: ResultCallback?
    ) {
        coroutine.launch(this.exceptionHandler) {
            // Throws CancellationException if the job is no longer active, so no proxy is built
            // for a cancelled coroutine.
            ensureActive()
            try {
                // The lambda must return a List or null; any other type throws ClassCastException,
                // which the catch below logs.
                val results = apiFun(createProxy(getApiClass())) as List<*>?
                Logger.info(AppInfo2.instance.logCategory, "执行成功", results)
                // A null list becomes an exception, so it is logged as a failure and onSuccess is
                // skipped.
                if (results == null) {
                    throw IllegalStateException()
                }
                callback?.onSuccess(results)
            } catch (e: Exception) {
                Logger.error(
                    AppInfo2.instance.logCategory, "查询列表数据失败", e.message
                )
            }
        }
    }

    fun runDbOperation(
        coroutine: CoroutineScope,
        apiFun: suspend Any.() -> Any?,
        callback: ResultCallback?
    ) {
        coroutine.launch(this.exceptionHandler) {
            ensureActive()
            try {
                val results = apiFun(createProxy(getApiClass()))
                // Any non-null result type is passed on unchanged.
                deliverResult(results, callback)
            } catch (e: Exception) {
                Logger.error(
                    AppInfo2.instance.logCategory, "数据库操作失败", e.message
                )
            }
        }
    }

    /**
     * Each call builds a new proxy; the handler looks up the target object again for every invoked
     * method.
     */
    private fun createProxy(apiClass: Class<*>): Any {
        return Proxy.newProxyInstance(
            apiClass.classLoader, arrayOf<Class<*>>(apiClass),
            InvocationHandler { proxy, method, args ->
                if (args == null) {
                    // A no-argument method reaches the handler with null args, so an empty array
                    // is spread instead.
                    method.invoke(DatabaseServiceLocator.findDaoMethod(apiClass), *(arrayOfNulls<Any?>(0)))
                } else {
                    method.invoke(DatabaseServiceLocator.findDaoMethod(apiClass), *args)
                }
            }
        )
    }

    /**
     * For a non-null result, calls onSuccess(result) and then onSuccess(); a null result throws,
     * and the caller's catch logs it.
     */
    private fun deliverResult(result: Any?, callback: ResultCallback?) {
        Logger.info(AppInfo2.instance.logCategory, "执行成功", result)
        when (result) {
            else -> {
                if (result != null) {
                    callback?.onSuccess(result)
                    callback?.onSuccess()
                    return
                }
                throw IllegalStateException()
            }
        }
    }
}
