/*
 * Two final strings set once in the constructor, so a product's id and type can't change after
 * creation.
 */
package billingdata;

/**
 * A product the app sells: its id and billing type ("subs" or "inapp").
 */
public class ProductInfo {
    public final String productId;
    public final String type;

    public ProductInfo(String productId, String type) {
        this.productId = productId;
        this.type = type;
    }
}
