/*
 * Iterates either a mapped sequence or a view tree, depending on which constructor was used. Mode
 * 0 applies the sequence's mapper to each source element. Mode 1 walks views depth first, keeping
 * the parent iterators on a stack in state while it descends into a ViewGroup's children. Removal
 * is never supported.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Iterator;

public final class ViewIterator implements Iterator, ReadOnlyMarker {
    public final int mode;
    /**
     * A MappingSequence in mode 0; in mode 1, the stack of suspended parent iterators.
     */
    public final Object state;
    public Iterator iterator;

    public ViewIterator(MappingSequence sequence) {
        this.mode = 0;
        this.state = sequence;
        // Mode 0 expects the sequence's source to be an ItemSequence.
        this.iterator = ((ItemSequence) sequence.source).iterator();
    }

    @Override // java.util.Iterator
    public final boolean hasNext() {
        switch (this.mode) {
            case 0:
                return this.iterator.hasNext();
            default:
                return this.iterator.hasNext();
        }
    }

    @Override // java.util.Iterator
    public final Object next() {
        ChildIterator childIterator;
        switch (this.mode) {
            case 0:
                return ((MappingSequence) this.state).mapper.apply(this.iterator.next());
            default:
                ViewGroup viewGroup = null;
                Object next = this.iterator.next();
                ArrayList arrayList = (ArrayList) this.state;
                View view = (View) next;
                if (view instanceof ViewGroup) {
                    viewGroup = (ViewGroup) view;
                }
                if (viewGroup != null) {
                    childIterator = new ChildIterator(3, viewGroup);
                } else {
                    childIterator = null;
                }
                // Descend into the children first, then resume the saved parent iterators.
                if (childIterator != null && childIterator.hasNext()) {
                    arrayList.add(this.iterator);
                    this.iterator = childIterator;
                } else {
                    // After a leaf, finished iterators are popped until one has items left or the
                    // stack is empty, which keeps hasNext accurate; for example, a leaf that is
                    // the last child of a last child pops two levels.
                    while (!this.iterator.hasNext() && !arrayList.isEmpty()) {
                        this.iterator = (Iterator) CollectionsJVM.last(arrayList);
                        MutableLists.removeLast(arrayList);
                    }
                }
                // A parent is returned before its children, so views come out in pre-order.
                return next;
        }
    }

    @Override // java.util.Iterator
    public final void remove() {
        switch (this.mode) {
            case 0:
                throw new UnsupportedOperationException("Operation is not supported for read-only collection");
            default:
                throw new UnsupportedOperationException("Operation is not supported for read-only collection");
        }
    }

    public ViewIterator(ChildIterator childIterator) {
        this.mode = 1;
        this.state = new ArrayList<>();
        this.iterator = childIterator;
    }
}
