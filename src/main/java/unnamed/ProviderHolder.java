/*
 * Holds a provider source plus two volatile cache slots, one for a retry handler and one for a
 * work factory.
 */
package unnamed;

public final class ProviderHolder {
    public final ProviderSource source;
    public volatile RetryHandler cachedFirst;
    public volatile WorkFactory cachedSecond;

    public ProviderHolder(ProviderSource source) {
        this.source = source;
    }
}
