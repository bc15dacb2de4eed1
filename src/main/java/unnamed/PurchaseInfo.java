package unnamed;

/**
 * One Google Play purchase to report to the server: the purchase JSON and its signature, as
 * the store handed them over.
 */
public final class PurchaseInfo {
    public String originalJson;
    public String signature;
}
