/*
 * Receives a queryPurchases result: either one found purchase or none.
 */
package app.billing;

import com.android.billingclient.api.Purchase;

public interface PurchaseQueryCallback
{
    void onPurchaseFound(Purchase purchase);
    void onNoPurchase();

}
