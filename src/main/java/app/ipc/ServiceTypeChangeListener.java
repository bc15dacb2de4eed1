/*
 * Carries VPN state notifications from one process to a listener in another over Binder. The
 * listener side extends ServiceTypeChangeListenerStub, which answers each transaction code by
 * calling the matching callback. The sending side gets a ServiceTypeChangeListenerProxy through
 * asInterface, and each callback becomes one transaction. No call carries arguments or a result,
 * so a request holds only the interface token and a reply only the exception status. Every proxy
 * call uses flags 0, so the sender blocks until the listener's callback returns.
 */
package app.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Callback interface for VPN state changes sent across a Binder. Transaction codes 1 to 6 map to
 * the six methods in declaration order, and the stub and proxy below must keep the same numbers.
 */
public interface ServiceTypeChangeListener extends IInterface {

    void onVpnConnecting() throws RemoteException;
    void onVpnConnected() throws RemoteException;
    void onVpnDisconnected() throws RemoteException;
    void onVpnError() throws RemoteException;
    void onEstablishSlow() throws RemoteException;
    void onServerSelected() throws RemoteException;

    /**
     * Listener-side base class: subclasses implement the six callbacks, and the constructor
     * registers the descriptor so same-process lookups return this object.
     */
    public static abstract class ServiceTypeChangeListenerStub extends Binder implements ServiceTypeChangeListener {
        public ServiceTypeChangeListenerStub() {
            this.attachInterface(this, "com.garralia.android.aidl.IOnServiceTypeChangeListener");
        }
        public static ServiceTypeChangeListener asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            } else {
                // A matching local object is returned as it is and called directly; any other
                // binder, such as one from another process, gets a proxy.
                IInterface iface = binder.queryLocalInterface("com.garralia.android.aidl.IOnServiceTypeChangeListener");
                if (iface != null && iface instanceof ServiceTypeChangeListener) {
                    return (ServiceTypeChangeListener) iface;
                } else {
                    return new ServiceTypeChangeListenerProxy(binder);
                }
            }
        }

        @Override
        public IBinder asBinder() {
            // The stub is its own binder, and that binder is what writeStrongInterface sends when
            // the listener is passed to ServiceManager.addListener.
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel parcel1, Parcel parcel2, int flags) throws RemoteException {
            // Only user call codes carry an interface token. If the token does not match the
            // descriptor, enforceInterface throws SecurityException.
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                parcel1.enforceInterface("com.garralia.android.aidl.IOnServiceTypeChangeListener");
            }

            // The platform's interface query is answered with the descriptor and no token is read.
            if (code == IBinder.INTERFACE_TRANSACTION) {
                parcel2.writeString("com.garralia.android.aidl.IOnServiceTypeChangeListener");
                return true;
            } else {
                switch(code) {
                    // Nothing else is read after the token check, since the callbacks take no
                    // arguments.
                    case 1:
                        this.onVpnConnecting();
                        // Each case writes the no-exception status that the proxy's readException
                        // expects before it returns true.
                        parcel2.writeNoException();
                        return true;
                    case 2:
                        this.onVpnConnected();
                        parcel2.writeNoException();
                        return true;
                    case 3:
                        this.onVpnDisconnected();
                        parcel2.writeNoException();
                        return true;
                    case 4:
                        this.onVpnError();
                        parcel2.writeNoException();
                        return true;
                    case 5:
                        this.onEstablishSlow();
                        parcel2.writeNoException();
                        return true;
                    case 6:
                        this.onServerSelected();
                        parcel2.writeNoException();
                        return true;
                    default:
                        // Other codes go to Binder, which handles its system codes and returns
                        // false for unknown ones.
                        return super.onTransact(code, parcel1, parcel2, flags);
                }
            }
        }

        /**
         * Sender-side implementation: each method sends one code over the stored binder and waits
         * for the reply.
         */
        private static class ServiceTypeChangeListenerProxy implements ServiceTypeChangeListener {
            private IBinder remote;

            ServiceTypeChangeListenerProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public void onVpnConnecting() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.garralia.android.aidl.IOnServiceTypeChangeListener");
                    // Code 1 has to match case 1 in onTransact, and codes 2 to 6 below have to
                    // match their cases in the same way.
                    this.remote.transact(1, data, reply, 0);
                    // Rethrows any exception the listener side wrote into the reply.
                    reply.readException();
                } finally {
                    // The parcels are recycled even when transact throws, for example when the
                    // listener's process has died.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public IBinder asBinder() {
                // Returns the remote binder, so this proxy can be passed on or compared by its
                // binder.
                return this.remote;
            }

            @Override
            public void onVpnConnected() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.garralia.android.aidl.IOnServiceTypeChangeListener");
                    this.remote.transact(2, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onVpnDisconnected() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.garralia.android.aidl.IOnServiceTypeChangeListener");
                    this.remote.transact(3, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onVpnError() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.garralia.android.aidl.IOnServiceTypeChangeListener");
                    this.remote.transact(4, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onEstablishSlow() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.garralia.android.aidl.IOnServiceTypeChangeListener");
                    this.remote.transact(5, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onServerSelected() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.garralia.android.aidl.IOnServiceTypeChangeListener");
                    this.remote.transact(6, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
