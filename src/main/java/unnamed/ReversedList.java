/*
 * Presents another list in reverse order without copying it. The size is read from the backing
 * list and each index is mirrored when read, so changes to the backing list show through.
 * Iteration goes through a ReversedListIterator that starts at the requested position.
 */
package unnamed;

import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

public final class ReversedList extends BaseList {
    public final List backingList;

    public ReversedList(List backingList) {
        super(0);
        this.backingList = backingList;
    }

    @Override
    public final int getSize() {
        return this.backingList.size();
    }

    @Override
    public final Object get(int index) {
        // Valid indices run from 0 to size-1. An empty list therefore rejects every index, and the
        // message shows the allowed range.
        if (index < 0 || index > size() - 1) {
            StringBuilder sb = new StringBuilder();
            sb.append("Element index ");
            sb.append(index);
            sb.append(" must be in range [");
            sb.append(new IndexRange(0, size() - 1, 1));
            sb.append("].");
            throw new IndexOutOfBoundsException(sb.toString());
        } else {
            // Mirrors the index. With 5 elements, index 0 reads backing index 4 and index 4 reads
            // backing index 0.
            int reversedIndex = size() - 1 - index;
            return this.backingList.get(reversedIndex);
        }
    }

    @Override
    public final Iterator iterator() {
        return this.listIterator();
    }

    @Override
    public final ListIterator listIterator() {
        return this.listIterator(0);
    }

    @Override
    public final ListIterator listIterator(int index) {
        return new ReversedListIterator(this, index);
    }
}
