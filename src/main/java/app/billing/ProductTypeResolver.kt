/*
 * Maps configured SKU ids to Play billing types and answers per-product flags. An id that passes
 * g_2.F against "remove" or "full" counts as one-time "inapp", and any other id as "subs". One
 * shared instance serves all callers, and its map is filled from SkuConfig on the first
 * getProductCache call.
 */
package app.billing

import text.match.g_2
import java.util.concurrent.ConcurrentHashMap
import app.store.ProductStore

class ProductTypeResolver : ProductStore {

    companion object {
        @Volatile
        private var instance: ProductTypeResolver? = null

        /**
         * Double-checked: the volatile read skips locking once the instance is set, and the second
         * check inside synchronized stops two threads creating separate instances.
         */
        fun getInstance(): ProductTypeResolver = instance ?: synchronized(this) {
            instance ?: ProductTypeResolver().also { instance = it }
        }
    }

    private val skuTypes: ConcurrentHashMap<String, Pair<String, String>> = ConcurrentHashMap()

    override fun isSubscribed(productId: String): Boolean {
        return isNonSubscriptionProduct(productId)
    }

    override fun isTrial(productId: String): Boolean {
        return g_2.F(productId, "svip", false, 2, null)
    }

    // Filled once, keyed by the SKU's position, with its id and billing type.
    override fun getProductCache(): ConcurrentHashMap<String, Pair<String, String>> {
        // The map is filled only while it is empty, so later SkuConfig changes are not picked up;
        // a null id in the list throws at sku!!.
        if (skuTypes.isEmpty()) {
            SkuConfig.getInstance().getSkuIds().forEachIndexed { i, sku ->
                if (isNonSubscriptionProduct(sku!!)) {
                    skuTypes[i.toString()] = Pair(sku, "inapp")
                } else {
                    skuTypes[i.toString()] = Pair(sku, "subs")
                }
            }
        }
        return skuTypes
    }

    private fun isNonSubscriptionProduct(productId: String): Boolean {
        return g_2.F(productId, "remove", false, 2, null) || g_2.F(productId, "full", false, 2, null)
    }
}
