/*
 * Reacts to billing events. Subscription state changes are written to app preferences, and
 * reported purchases are forwarded to the statistics SDK; the other callbacks have empty bodies.
 * One lazily created shared instance is used.
 */
package app.billing

import callback.BillingHook
import com.android.billingclient.api.Purchase
import com.obsavel.enjoystatisticssdk.EnjoyStaInternal
import com.obsavel.videoeditor.VideoEditorApplication
import app.common.AppPreferences
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class PurchaseTracker : BillingHook {

    companion object {
        @Volatile
        private var instance: PurchaseTracker? = null

        fun getInstance(): PurchaseTracker = instance ?: synchronized(this) {
            instance ?: PurchaseTracker().also { instance = it }
        }
    }

    override fun onServiceConnected() {}

    override fun onSubscriptionStateChanged(isSubscribed: Boolean, isTrial: Boolean) {
        val context = VideoEditorApplication.getInstance().applicationContext
        // Only the subscribed flag is written, using the application context.
        AppPreferences.setGooglePlaySub(context, isSubscribed)
    }

    override fun onPurchaseReported(eventType: String, purchase: Purchase) {
        // Launched on GlobalScope, so the report runs off the calling thread and is not awaited;
        // the caller cannot see whether it succeeded.
        GlobalScope.launch {
            val enjoyStaInternal = EnjoyStaInternal.getInstance()
            val productId = purchase.b()
            // Takes the first element, so an empty list throws inside the coroutine rather than in
            // the caller.
            val orderId = purchase.d()[0]
            val purchaseToken = purchase.e()
            val developerPayload = purchase.f()
            enjoyStaInternal.eventReportPurchase(productId, orderId, purchaseToken, developerPayload, eventType)
        }
    }

    override fun onPurchaseAcknowledged(purchase: Purchase) {}

    override fun onBillingError(error: Int) {}

    override fun onServiceDisconnected() {}
}
