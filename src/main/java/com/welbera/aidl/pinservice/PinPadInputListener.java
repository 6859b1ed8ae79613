/*
 * Binder callback through which the PIN pad reports an entry. The Stub side dispatches transaction
 * codes 1 to 4 to onInput, onError, onConfirm and onCancel. The Proxy side packs each call's
 * arguments after the descriptor token and sends them with FLAG_ONEWAY and no reply parcel. As a
 * result, a Proxy caller cannot see an exception that the listener throws. asInterface returns the
 * local Stub within its own process and a Proxy otherwise.
 */
package com.welbera.aidl.pinservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder callback of a PIN entry: each key, then the PIN block, a cancel or an error. The calls
 * are one-way, so the PIN pad does not wait on the caller.
 */
public interface PinPadInputListener extends IInterface {
    void onInput(int key, int len) throws RemoteException;

    void onError(int errorCode) throws RemoteException;

    void onConfirm(byte[] pinBlock, boolean isNonPinInput) throws RemoteException;

    void onCancel() throws RemoteException;

    public static abstract class Stub extends Binder implements PinPadInputListener {
        private static final String DESCRIPTOR = "com.welbera.aidl.pinservice.PinPadInputListener";
        static final int TRANSACTION_onInput = 1;
        static final int TRANSACTION_onError = 2;
        static final int TRANSACTION_onConfirm = 3;
        static final int TRANSACTION_onCancel = 4;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static PinPadInputListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof PinPadInputListener) {
                return (PinPadInputListener) iin;
            }
            return new Proxy(obj);
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // The interface query is answered before the range check, since its code lies outside
            // 1 to 4.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Codes outside 1 to 4 go to the default Binder handling. Inside the range, the token
            // is checked once for all four calls.
            if (code < TRANSACTION_onInput || code > TRANSACTION_onCancel) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            switch (code) {
                case TRANSACTION_onInput:
                    onInput(data.readInt(), data.readInt());
                    break;
                case TRANSACTION_onError:
                    onError(data.readInt());
                    break;
                case TRANSACTION_onConfirm:
                    // Reads the byte array, then the flag int, the order the Proxy's onConfirm
                    // writes them; a null pinBlock written by the Proxy comes back as null.
                    onConfirm(data.createByteArray(), data.readInt() != 0);
                    break;
                // Only code 4 gets here, because the range check let through just 1 to 4.
                default:
                    onCancel();
                    break;
            }
            // Nothing is written to reply, which matches the Proxy's one-way send with a null
            // reply.
            return true;
        }

        private static class Proxy implements PinPadInputListener {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            public IBinder asBinder() {
                return mRemote;
            }

            /**
             * Every parcel begins with the descriptor token that the Stub's enforceInterface
             * checks.
             */
            private Parcel obtain() {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                return data;
            }

            private void send(int code, Parcel data) throws RemoteException {
                try {
                    // FLAG_ONEWAY returns without waiting for the listener to run, and no result
                    // comes back, hence the null reply.
                    mRemote.transact(code, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    // The parcel is recycled here in every case, so a caller must not touch data
                    // after send.
                    data.recycle();
                }
            }

            public void onInput(int key, int len) throws RemoteException {
                Parcel data = obtain();
                data.writeInt(key);
                data.writeInt(len);
                send(TRANSACTION_onInput, data);
            }

            public void onError(int errorCode) throws RemoteException {
                Parcel data = obtain();
                data.writeInt(errorCode);
                send(TRANSACTION_onError, data);
            }

            public void onConfirm(byte[] pinBlock, boolean isNonPinInput) throws RemoteException {
                Parcel data = obtain();
                data.writeByteArray(pinBlock);
                data.writeInt(isNonPinInput ? 1 : 0);
                send(TRANSACTION_onConfirm, data);
            }

            public void onCancel() throws RemoteException {
                // onCancel has no arguments, so a parcel with only the token is sent.
                send(TRANSACTION_onCancel, obtain());
            }
        }
    }
}
