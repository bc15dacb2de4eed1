/*
 * Presents the entries of an ArrayImmutableMap as an immutable list backed by the map's flat
 * keysAndValues array and sized by its count.
 */
package unnamed;

import java.util.AbstractMap;
import java.util.Objects;

public final class ArrayEntrySet extends ImmutableListBase
{
    public final ArrayImmutableMap table;

    public ArrayEntrySet(final ArrayImmutableMap table)
    {
        this.table = table;
    }

    @Override
    public final boolean isPartial()
    {
        return true;
    }

    @Override
    public final Object get(final int index)
    {
        PrefHelper.checkElementIndex(index, this.table.count);
        final Object[] objects = this.table.keysAndValues;
        // Entry i reads the key from slot 2i and the value from slot 2i+1, so index 3 uses slots 6
        // and 7; a null key or value throws NullPointerException, and each call builds a new entry
        // object.
        final int keyIndex = index << 1;
        final Object key = objects[keyIndex];
        Objects.requireNonNull(key);
        final Object value = objects[keyIndex + 1];
        Objects.requireNonNull(value);
        return new AbstractMap.SimpleImmutableEntry<>(key, value);
    }

    @Override
    public final int size()
    {
        return this.table.count;
    }
}
