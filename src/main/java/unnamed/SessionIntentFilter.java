/*
 * Passes its source and callback straight to FilterBase and adds no behavior.
 */
package unnamed;

public final class SessionIntentFilter extends FilterBase {
    public SessionIntentFilter(FilterSource filterSource, FilterCallback filterCallback) {
        super(filterSource, filterCallback);
    }
}
