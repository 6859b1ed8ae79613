/*
 * Binder plumbing for a service whose one call returns a PinPad binder. Stub is the service side:
 * a subclass implements getPinPad, and onTransact unpacks transaction 1 into that call and writes
 * the result back. asInterface gives a caller either the local Stub, when the binder lives in its
 * own process, or a Proxy that parcels the call across processes. Both sides use the same
 * descriptor string, which the Proxy writes and enforceInterface checks.
 */
package com.welbera.aidl.pinservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface that the PIN pad service returns when bound: it hands out the PinPad.
 */
public interface DeviceServiceEngine extends IInterface {
    PinPad getPinPad() throws RemoteException;

    public static abstract class Stub extends Binder implements DeviceServiceEngine {
        private static final String DESCRIPTOR = "com.welbera.aidl.pinservice.DeviceServiceEngine";
        static final int TRANSACTION_getPinPad = 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static DeviceServiceEngine asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // queryLocalInterface returns the attached Stub only within its own process, so local
            // calls skip parceling entirely.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof DeviceServiceEngine) {
                return (DeviceServiceEngine) iin;
            }
            return new Proxy(obj);
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_getPinPad:
                    data.enforceInterface(DESCRIPTOR);
                    PinPad pinPad = getPinPad();
                    reply.writeNoException();
                    // A null PinPad crosses as a null binder, which PinPad.Stub.asInterface on the
                    // caller's side turns back into null.
                    reply.writeStrongBinder(pinPad != null ? pinPad.asBinder() : null);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements DeviceServiceEngine {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            public IBinder asBinder() {
                return mRemote;
            }

            public PinPad getPinPad() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getPinPad, data, reply, 0);
                    // Rethrows an exception that the service side reported in the reply header
                    // before the binder is read.
                    reply.readException();
                    return PinPad.Stub.asInterface(reply.readStrongBinder());
                } finally {
                    // Both parcels are recycled even when transact or readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
