/*
 * Wraps a provider so that its value is created once and then cached, using double-checked locking
 * on the volatile value field.
 */
package unnamed;

public final class DoubleCheckProvider implements ObjectProvider {
    /**
     * Marker meaning no value yet; because it is a distinct object, a null result can still be
     * cached.
     */
    public static final Object UNINITIALIZED = new Object();

    public volatile ObjectProvider delegate;
    public volatile Object value;

    public static ObjectProvider of(ObjectProvider provider) {
        // A provider that is already wrapped is returned as is, so wrapping twice adds no second
        // layer.
        if (provider instanceof DoubleCheckProvider) {
            return provider;
        }
        DoubleCheckProvider checkProvider = new DoubleCheckProvider();
        checkProvider.value = UNINITIALIZED;
        checkProvider.delegate = provider;
        return checkProvider;
    }

    @Override 
    public Object get() {
        Object result = value;
        if (result == UNINITIALIZED) {
            synchronized (this) {
                result = value;
                if (result == UNINITIALIZED) {
                    result = delegate.get();
                    Object current = value;
                    // A recursive get made from inside delegate.get may already have stored a
                    // value; a different result then fails instead of overwriting it.
                    if (current != UNINITIALIZED && current != result) {
                        throw new IllegalStateException(
                                "Scoped provider was invoked recursively returning different results: " +
                                current + " & " + result + ". This is likely due to a circular dependency.");
                    }
                    value = result;
                    delegate = null;
                }
            }
        }
        return result;
    }
}
