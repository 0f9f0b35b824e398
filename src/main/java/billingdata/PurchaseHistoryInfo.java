/*
 * Bundles one purchase history query: its sku type, the records found and the products asked for.
 * The fields are final, but the lists are kept as passed, not copied.
 */
package billingdata;

import com.android.billingclient.api.PurchaseHistoryRecord;

import java.util.List;

/**
 * Purchase history of one sku type, with the products it was queried for.
 */
public class PurchaseHistoryInfo {
    public final String skuType;
    public final List<PurchaseHistoryRecord> records;
    public final List<ProductInfo> products;

    public PurchaseHistoryInfo(String skuType, List<PurchaseHistoryRecord> records, List<ProductInfo> products) {
        this.skuType = skuType;
        this.records = records;
        this.products = products;
    }
}
