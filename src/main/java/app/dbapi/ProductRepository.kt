/*
 * Product operations built on ApiProxy, each passing a lambda that casts the proxy to BaseDao. For
 * the casts to succeed, the class given to the constructor must extend BaseDao. Work runs
 * asynchronously, and results arrive only through the callback.
 */
package app.dbapi

import androidx.sqlite.db.SimpleSQLiteQuery
import kotlinx.coroutines.CoroutineScope

class ProductRepository(apiClass: Class<*>) : ApiProxy(apiClass) {

     private var apiClass: Class<*> = apiClass

    /**
     * 查询
     */
    fun queryProducts(
        coroutine: CoroutineScope,
        sql: String?,
        callback: ResultCallback?
    ) {
        sql?.let {
            // Null or empty sql returns without launching anything, so the callback is never
            // called.
            if (it.isEmpty()) return@let
            queryList(
                coroutine,
                {
                    (this as BaseDao).queryMulti(
                        SimpleSQLiteQuery(it)
                    )
                },
                callback
            )
        }
    }

    /**
     * 插入
     */
    fun insertProduct(
        coroutine: CoroutineScope,
        item: DraftEntity?,
        callback: ResultCallback?
    ) {
        // Unlike update and delete, a null item is still passed to insert.
        runDbOperation(
            coroutine, { (this as BaseDao).insert(item) }, callback
        )
    }

    /**
     * 更新
     */
    fun updateProduct(
        coroutine: CoroutineScope,
        item: DraftEntity?,
        callback: ResultCallback?
    ) {
        // A null item skips the operation entirely.
        item?.let {
             runDbOperation(
                 coroutine, { (this as BaseDao).update(item) }, callback
                 )
        }

    }

    /**
     * 删除
     */
    fun deleteProduct(
        coroutine: CoroutineScope,
        item: DraftEntity?,
        callback: ResultCallback?
    ) {
        item?.let {
            runDbOperation(
                coroutine, { (this as BaseDao).delete(item) }, callback
            )
        }

    }
}
