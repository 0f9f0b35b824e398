/*
 * Holds the monthly and yearly subscription SKU ids as mutable static fields.
 */
package app.billing;

public abstract class SubscriptionSkus
{

    public static String monthlySku = "tapslide.month.3";

    public static String yearlySku = "tapslide.year.3";

}
