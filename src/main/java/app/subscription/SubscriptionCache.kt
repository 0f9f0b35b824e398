/*
 * Keeps the stored subscription status as a single record through a DAO, shared via one lazily
 * built instance.
 */
package app.subscription

import dao.SubscriptionStatusDao
import model.PurchaseRecord

class SubscriptionCache private constructor(private val statusDao: SubscriptionStatusDao) {
    suspend fun replaceAll(record: PurchaseRecord?) {
        // Deleting before inserting leaves only the new record in place.
        statusDao.deleteAll()
        statusDao.insert(record)
    }

    companion object {
        @Volatile
        private var instance: SubscriptionCache? = null

        fun getInstance(subscriptionStatusDao: SubscriptionStatusDao): SubscriptionCache =
            instance ?: synchronized(this) {
                // Only the DAO from the first call is used; later arguments are ignored.
                instance ?: SubscriptionCache(subscriptionStatusDao).also { instance = it }
            }
    }
}
