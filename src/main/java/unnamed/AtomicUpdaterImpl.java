/*
 * Implements compare-and-set on a FutureState's listeners, value and waiters fields by locking the
 * state object, so each check and write happen as one step relative to other callers of these
 * methods.
 */
package unnamed;

public final class AtomicUpdaterImpl extends AtomicHelper
{
    /**
     * Compares by reference, and on a match always installs ListenerNode.TOMBSTONE whatever the
     * caller wanted.
     */
    @Override
    public final boolean casFirst(final FutureState databox, final ListenerNode cmp)
    {
        final ListenerNode val = ListenerNode.TOMBSTONE;

        synchronized(databox)
        {
            if(databox.listeners != cmp) return false;
            else databox.listeners = val;
        }

        return true;
    }

    @Override
    public final boolean casItem(final FutureState databox, final Object cmp, final Object val)
    {
        synchronized(databox)
        {
            if(databox.value != cmp) return false;
            else databox.value = val;
        }

        return true;
    }

    @Override
    public final boolean casSecond(final FutureState databox, final WaiterNode cmp, final WaiterNode val)
    {
        synchronized(databox)
        {
            if(databox.waiters != cmp) return false;
            else databox.waiters = val;
        }

        return true;
    }

    /**
     * The two node writes are plain assignments made without any lock.
     */
    @Override
    public final void setSecond(final WaiterNode node, final WaiterNode val)
    {
        node.next = val;
    }

    @Override
    public final void setOwner(final WaiterNode node, final Thread owner)
    {
        node.thread = owner;
    }
}
