/*
 * Defines a Binder interface for driving a service across processes, along with both ends of it. A
 * client turns an IBinder into a ServiceManager through ServiceManagerStub.asInterface, which
 * returns the object itself in its own process and a ServiceManagerProxy otherwise. Each proxy
 * call writes the interface token and any argument into a Parcel, sends it under a fixed
 * transaction code, then reads the exception status and any result. The service's stub subclass
 * reads the same code in onTransact, calls its own method and writes the reply in the same order.
 * Listeners travel as binders and are rebuilt on the service side through
 * ServiceTypeChangeListener's stub.
 */
package app.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.garralia.android.fvclient.vpn.FVConnectionState;

/**
 * Control interface for the service. The transaction codes do not follow declaration order: 1
 * addListener, 2 removeListener, 3 isRunning, 4 stop, 5 pause, 6 start, 7 isConnected, 8
 * getConnectionState, 9 notifyLogin. The stub and proxy must stay in step.
 */
public interface ServiceManager extends IInterface {
    void addListener(ServiceTypeChangeListener listener) throws RemoteException;

    boolean isConnected() throws RemoteException;

    boolean isRunning() throws RemoteException;

    FVConnectionState getConnectionState() throws RemoteException;

    void removeListener(ServiceTypeChangeListener listener);

    void start() throws RemoteException;

    void pause() throws RemoteException;

    void stop() throws RemoteException;

    void notifyLogin() throws RemoteException;

    /**
     * Encodes a possibly null Parcelable as a 1 or 0 presence flag followed by the object's body;
     * the reader has to consume the flag first.
     */
    public abstract class ParcelUtils
    {
        /** Write a Parcelable object to 'out' parcel. */
        private static void writeParcelable(Parcel out, Parcelable v, int parcelableFlags)
        {
            // For a null connection state only a single 0 is written, and readParcelable then
            // returns null without calling the creator.
            if (v != null)
            {
                out.writeInt(1);
                v.writeToParcel(out, parcelableFlags);
            }
            else
                out.writeInt(0);
        }

        /** Read a Parcelable object from 'in' parcel. */
        private static Object readParcelable(Parcel in, Parcelable.Creator c)
        {
            // Any non-zero flag counts as present.
            return in.readInt() != 0
                    ? c.createFromParcel(in)
                    : null;
        }
    }

    /**
     * Service-side base class: a subclass supplies the nine methods, and this class routes
     * incoming transactions to them.
     */
    public abstract class ServiceManagerStub extends Binder implements ServiceManager
    {
        public ServiceManagerStub()
        {
            // Registers the descriptor, so queryLocalInterface in the same process finds this
            // object.
            this.attachInterface(this, "com.garralia.android.aidl.IServiceManager");
        }

        public static ServiceManager asInterface(IBinder obj)
        {
            if (obj == null)
                return null;
            // In-process callers get the stub itself and call it directly, with no parceling;
            // across processes iface is null or of another type, and a proxy wraps the binder.
            IInterface iface = obj.queryLocalInterface("com.garralia.android.aidl.IServiceManager");
            if (iface != null && iface instanceof ServiceManager)
                return (ServiceManager) iface;
            return new ServiceManagerProxy(obj);
        }

        @Override
        public IBinder asBinder()
        {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
        {
            // Calls with user codes have to start with the token the proxy wrote; enforceInterface
            // reads that token and rejects a different descriptor.
            if (code >= FIRST_CALL_TRANSACTION && code <= LAST_CALL_TRANSACTION)
                data.enforceInterface("com.garralia.android.aidl.IServiceManager");

            switch (code)
            {
                // INTERFACE_TRANSACTION lies outside the user code range, so no token is checked
                // before the descriptor is sent back.
                case INTERFACE_TRANSACTION:
                    reply.writeString("com.garralia.android.aidl.IServiceManager");
                    return true;
                case 1:
                    // A null binder from the caller becomes a null listener, which is handed to
                    // addListener as it is.
                    this.addListener(ServiceTypeChangeListener.ServiceTypeChangeListenerStub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case 2:
                    this.removeListener(ServiceTypeChangeListener.ServiceTypeChangeListenerStub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case 3:
                    boolean isRunning = this.isRunning();
                    reply.writeNoException();
                    // Booleans travel as an int, 1 or 0; the proxy treats any non-zero value as
                    // true.
                    reply.writeInt(isRunning ? 1 : 0);
                    return true;
                case 4:
                    this.stop();
                    reply.writeNoException();
                    return true;
                case 5:
                    this.pause();
                    reply.writeNoException();
                    return true;
                case 6:
                    this.start();
                    reply.writeNoException();
                    return true;
                case 7:
                    boolean isConnected = this.isConnected();
                    reply.writeNoException();
                    reply.writeInt(isConnected ? 1 : 0);
                    return true;
                case 8:
                    FVConnectionState state = this.getConnectionState();
                    reply.writeNoException();
                    // Written after the status, matching readException and then readParcelable in
                    // the proxy; the return-value flag is passed on to writeToParcel.
                    ParcelUtils.writeParcelable(reply, state, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                case 9:
                    this.notifyLogin();
                    reply.writeNoException();
                    return true;
                default:
                    // Codes not handled here go to Binder, which answers its own system codes and
                    // returns false for unknown ones.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Client-side implementation that turns each method call into one transaction on the
         * remote binder.
         */
        private static class ServiceManagerProxy implements ServiceManager
        {
            private IBinder remote;

            ServiceManagerProxy(IBinder remote)
            {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder()
            {
                // Returns the wrapped binder, so passing the proxy on hands over the service's own
                // binder.
                return this.remote;
            }

            @Override
            public void addListener(ServiceTypeChangeListener listener) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken("com.garralia.android.aidl.IServiceManager");
                    // Writes the listener's binder, or a null binder when listener is null.
                    data.writeStrongInterface(listener);
                    // Flags 0 make the call synchronous, so the calling thread waits until the
                    // service has run addListener.
                    this.remote.transact(1, data, reply, 0);
                    // Rethrows an exception the stub wrote into the reply; after writeNoException
                    // it only reads the status and returns.
                    reply.readException();
                }
                finally
                {
                    // Both parcels go back to the pool whether or not transact or readException
                    // threw.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean isConnected() throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken("com.garralia.android.aidl.IServiceManager");
                    this.remote.transact(7, data, reply, 0);
                    reply.readException();
                    // Read after readException, mirroring writeNoException before writeInt on the
                    // stub side.
                    return reply.readInt() != 0;
                }
                finally
                {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean isRunning() throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken("com.garralia.android.aidl.IServiceManager");
                    this.remote.transact(3, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                }
                finally
                {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public FVConnectionState getConnectionState() throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken("com.garralia.android.aidl.IServiceManager");
                    this.remote.transact(8, data, reply, 0);
                    reply.readException();
                    // FVConnectionState.CREATOR rebuilds the state; a 0 flag yields null, so
                    // callers have to handle a null state.
                    return (FVConnectionState) ParcelUtils.readParcelable(reply, FVConnectionState.CREATOR);
                }
                finally
                {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void removeListener(ServiceTypeChangeListener listener)
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken("com.garralia.android.aidl.IServiceManager");
                    data.writeStrongInterface(listener);
                    this.remote.transact(2, data, reply, 0);
                    reply.readException();
                }
                catch (RemoteException e)
                {
                    // removeListener declares no RemoteException, so a failed call, such as one to
                    // a dead process, surfaces as an unchecked RuntimeException that wraps it.
                    throw new RuntimeException(e);
                }
                finally
                {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void start() throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken("com.garralia.android.aidl.IServiceManager");
                    this.remote.transact(6, data, reply, 0);
                    reply.readException();
                }
                finally
                {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void pause() throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken("com.garralia.android.aidl.IServiceManager");
                    this.remote.transact(5, data, reply, 0);
                    reply.readException();
                }
                finally
                {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void stop() throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken("com.garralia.android.aidl.IServiceManager");
                    this.remote.transact(4, data, reply, 0);
                    reply.readException();
                }
                finally
                {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void notifyLogin() throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken("com.garralia.android.aidl.IServiceManager");
                    // No arguments and no result: the reply holds only the exception status.
                    this.remote.transact(9, data, reply, 0);
                    reply.readException();
                }
                finally
                {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
