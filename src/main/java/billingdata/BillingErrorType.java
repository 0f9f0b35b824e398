/*
 * Fixed set of failure kinds, so a switch can cover them all.
 */
package billingdata;

/**
 * Kinds of billing failure BillingClientLifecycle posts to its billingError stream.
 */
public enum BillingErrorType {
    ERROR,
    NOT_SUPPORTED,
    USER_CANCELED,
    FAIL
}
