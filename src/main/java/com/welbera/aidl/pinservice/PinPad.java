/*
 * Binder plumbing for the PIN pad service, with two calls: start an online PIN entry, and cancel
 * one. The Stub's onTransact unpacks transaction 1 or 2 into the subclass's methods, and the Proxy
 * parcels the same arguments in the same order. inputOnlinePin returns once the request is handed
 * over; keys, the PIN block or an error arrive later through the listener binders passed with it.
 * asInterface returns the local Stub within its own process and a Proxy otherwise.
 */
package com.welbera.aidl.pinservice;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of the PIN pad service: it takes a PIN on its keypad, reports each key to the
 * input listener and has the PinServiceListener compute the PIN block.
 */
public interface PinPad extends IInterface {
    void inputOnlinePin(byte keyIndex, Bundle param, PinPadInputListener inputListener, PinServiceListener serviceListener) throws RemoteException;

    boolean cancelPinRequest() throws RemoteException;

    public static abstract class Stub extends Binder implements PinPad {
        private static final String DESCRIPTOR = "com.welbera.aidl.pinservice.PinPad";
        static final int TRANSACTION_inputOnlinePin = 1;
        static final int TRANSACTION_cancelPinRequest = 2;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static PinPad asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof PinPad) {
                return (PinPad) iin;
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
                case TRANSACTION_inputOnlinePin:
                    data.enforceInterface(DESCRIPTOR);
                    byte keyIndex = data.readByte();
                    // A leading int says whether a Bundle follows: 0 means null, 1 means a
                    // parceled Bundle. This matches what the Proxy writes.
                    Bundle param = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
                    // The listener binders are read in the order the Proxy wrote them, input
                    // first, then service. asInterface wraps each one, and a null binder stays
                    // null.
                    inputOnlinePin(keyIndex, param, PinPadInputListener.Stub.asInterface(data.readStrongBinder()),
                            PinServiceListener.Stub.asInterface(data.readStrongBinder()));
                    // The call has no result to send; only the no-exception header goes back, and
                    // the PIN outcome reaches the listeners instead.
                    reply.writeNoException();
                    return true;
                case TRANSACTION_cancelPinRequest:
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = cancelPinRequest();
                    reply.writeNoException();
                    // The boolean crosses as an int, 1 for true, and the Proxy reads any nonzero
                    // value as true.
                    reply.writeInt(result ? 1 : 0);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements PinPad {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            public IBinder asBinder() {
                return mRemote;
            }

            public void inputOnlinePin(byte keyIndex, Bundle param, PinPadInputListener inputListener, PinServiceListener serviceListener) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The write order (key index, Bundle flag and Bundle, input listener, service
                    // listener) must match the read order in onTransact, or the fields are
                    // misread.
                    data.writeByte(keyIndex);
                    if (param != null) {
                        data.writeInt(1);
                        param.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    data.writeStrongBinder(inputListener != null ? inputListener.asBinder() : null);
                    data.writeStrongBinder(serviceListener != null ? serviceListener.asBinder() : null);
                    // Flags 0 makes this a two-way call, so the caller blocks until the service's
                    // inputOnlinePin returns.
                    mRemote.transact(TRANSACTION_inputOnlinePin, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public boolean cancelPinRequest() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_cancelPinRequest, data, reply, 0);
                    reply.readException();
                    // A nonzero int means the service's cancelPinRequest returned true.
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
