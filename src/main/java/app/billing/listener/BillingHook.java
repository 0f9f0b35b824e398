/*
 * Listener contract for billing events: client readiness, purchase updates, cancellation,
 * subscription status checks, error codes and acknowledged purchases.
 */
package app.billing.listener;

import com.android.billingclient.api.Purchase;

public interface BillingHook {
    void onBillingReady();

    void onPurchaseUpdated(String subscribtionId, Purchase purchase);

    void onBillingCancelled();

    void onSubscriptionChecked(boolean checked, boolean subscribed);

    void onBillingError(int errorCode);

    void onPurchaseAcknowledged(Purchase purchase);
}
