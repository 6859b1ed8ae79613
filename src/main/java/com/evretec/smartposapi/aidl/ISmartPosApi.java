/*
 * Binder plumbing for the terminal's smart POS API, in the shape aidl generates, with one call
 * that returns the scanner manager's binder. A client passes the service binder to
 * Stub.asInterface and gets a Proxy, which marshals getScannerManager into a transaction. On the
 * serving side, a Stub subclass receives that transaction in onTransact, runs its own
 * getScannerManager and writes the result back.
 */
package com.evretec.smartposapi.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The smart POS API of the terminal's service: hands out the binder of each device manager.
 */
public interface ISmartPosApi extends IInterface
{
    /**
     * The binder of the scanner's IScannerManager.
     */
    IBinder getScannerManager() throws RemoteException;

    abstract class Stub extends Binder implements ISmartPosApi
    {
        /**
         * Both sides must use this exact descriptor: the proxy writes it as the interface token,
         * and enforceInterface in onTransact checks it.
         */
        private static final String DESCRIPTOR = "com.evretec.smartposapi.aidl.ISmartPosApi";
        /**
         * The only transaction code here; proxy and stub must agree on it.
         */
        static final int TRANSACTION_getScannerManager = IBinder.FIRST_CALL_TRANSACTION;

        public Stub()
        {
            // Registers this object under DESCRIPTOR so that queryLocalInterface finds it in the
            // same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * The local object in the same process, else a proxy; null for a null binder.
         */
        public static ISmartPosApi asInterface(IBinder obj)
        {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // In the same process the Stub itself is returned, and calls skip the Parcel round
            // trip.
            if (iin instanceof ISmartPosApi) {
                return (ISmartPosApi) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder()
        {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
        {
            // Answering the framework's descriptor query with DESCRIPTOR lets
            // getInterfaceDescriptor work on this binder.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            if (code == TRANSACTION_getScannerManager) {
                data.enforceInterface(DESCRIPTOR);
                IBinder ret = this.getScannerManager();
                // The no-exception header must come before the result, because the proxy's
                // readException consumes it before readStrongBinder.
                reply.writeNoException();
                reply.writeStrongBinder(ret);
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements ISmartPosApi
        {
            private final IBinder remote;

            Proxy(IBinder remote)
            {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder()
            {
                return remote;
            }

            @Override
            public IBinder getScannerManager() throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Flags 0 make a blocking two-way call; a dead remote process surfaces as
                    // RemoteException.
                    remote.transact(TRANSACTION_getScannerManager, data, reply, 0);
                    // Rethrows any exception the remote side wrote into the reply, before the
                    // result is read.
                    reply.readException();
                    return reply.readStrongBinder();
                } finally {
                    // Both pooled Parcels are recycled even when transact or readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
