/*
 * Declares product status checks and a product cache; isPurchased defaults to false.
 */
package app.store

import java.util.concurrent.ConcurrentHashMap

interface ProductStore {
    fun isPurchased(productId: String): Boolean = false

    fun isTrial(productId: String): Boolean
    fun isSubscribed(productId: String): Boolean
    fun getProductCache(): ConcurrentHashMap<*, *>
}
