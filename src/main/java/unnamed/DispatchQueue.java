/*
 * Sends a payload to a remote binder as a one-way transaction, then runs queued tasks against a
 * session. The fields change role by constructor. The two-argument one makes queue an ArrayDeque
 * of tasks guarded by lock, which drain needs. The three-argument one stores a RefreshHolder in
 * queue, which dispatch needs. After each dispatch the session is marked done and its listener's
 * drain is called, and the draining flag keeps task runs on one thread at a time.
 */
package unnamed;

import android.os.IBinder;
import android.os.Parcel;

import java.util.ArrayDeque;

public final class DispatchQueue {

    public final Object lock;
    public Object queue;
    /**
     * True while a thread is inside drain's task loop, so other callers return at once.
     */
    public boolean draining;

    public DispatchQueue() {
        lock = new Object();
    }

    public DispatchQueue(Owner owner, Options options) {
        lock = new Object();
        queue = new ArrayDeque<>();
    }

    public DispatchQueue(RefreshHolder holder, Item[] items, boolean draining) {
        this.queue = holder;
        this.lock = items;
        // draining can only start true when items is non-null.
        this.draining = items != null && draining;
    }

    public void dispatch(Request request, Completion completion) {
        try {
            // The payload sits two holders deep: queue's holder wraps another holder whose
            // instance is the Payload.
            RefreshHolder holder = (RefreshHolder) ((RefreshHolder) queue).instance;
            Remote proxy = (Proxy) ((Wrapper) request).unwrap();
            Payload payload = (Payload) holder.instance;
            Parcel data = Parcel.obtain();
            data.writeInterfaceToken(proxy.descriptor);
            int marker = ParcelHelper.marker;

            // A leading 0 or 1 tells the reader whether a payload follows.
            if (payload == null) {
                data.writeInt(0);
            } else {
                data.writeInt(1);
                payload.writeToParcel(data, 0);
            }

            try {
                // One-way: no reply parcel, and transact does not wait for the remote side.
                proxy.binder.transact(1, data, null, IBinder.FLAG_ONEWAY);
            } finally {
                // Recycling in finally returns the parcel even when transact throws.
                data.recycle();
            }

            Session session = completion.session;

            // The session is reset under its own lock, so the listener sees done with no error.
            synchronized (session.lock) {
                session.reset();
                session.done = true;
                session.error = null;
            }

            session.listener.drain(session);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public void drain(Session session) {
        synchronized(lock) {
            // Returns at once with no queue, or while another thread is draining, so tasks never
            // run concurrently.
            if (this.queue != null && !this.draining) {
                this.draining = true;
            } else {
                return;
            }
        }

        while (true) {
            Task task;
            synchronized(lock) {
                task = (Task) ((ArrayDeque) this.queue).poll();
                if (task == null) {
                    // Cleared in the same locked block as the empty poll, so a later drain call
                    // starts a new loop instead of returning.
                    this.draining = false;
                    return;
                }
            }

            // Runs outside the lock so other threads can take lock meanwhile.
            task.run(session);
        }
    }

    // Rethrows checked exceptions such as RemoteException without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
