/*
 * Both fields are final and set once in the constructor, pairing a success flag with a payload of
 * any type.
 */
package billingdata;

/**
 * Result of a billing call: whether it succeeded and its data (null on failure).
 */
public class BillingResource<T> {
    public final boolean success;
    public final T data;

    public BillingResource(boolean success, T data) {
        this.success = success;
        this.data = data;
    }
}
