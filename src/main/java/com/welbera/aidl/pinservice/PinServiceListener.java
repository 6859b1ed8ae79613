/*
 * Carries four calls (releaseTouchScreen, takeoverTouchScreen, getTouchScreenState and encryptPIN)
 * across a Binder connection. A client turns an IBinder into the interface with Stub.asInterface
 * and gets either the local object or a PinServiceProxy. The proxy writes the arguments into a
 * Parcel and calls transact with a fixed code. On the serving side, Stub.onTransact reads the same
 * fields in the same order, calls the abstract method and writes the result back. A process-wide
 * default implementation, set once, answers proxy calls that the remote side reports it did not
 * handle. Default supplies an implementation whose methods all return null or false.
 */
package com.welbera.aidl.pinservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface PinServiceListener extends IInterface {
    boolean releaseTouchScreen() throws RemoteException;

    boolean takeoverTouchScreen(byte[] bArr, int i, byte b) throws RemoteException;

    byte[] getTouchScreenState() throws RemoteException;

    String encryptPIN(int i, int i2, int i3, byte[] bArr, String str) throws RemoteException;

    public static abstract class Stub extends Binder implements PinServiceListener {
        /**
         * The proxy writes this as the interface token of every request, and onTransact checks it
         * with enforceInterface, so both ends must use this exact string or the receiver rejects
         * the request.
         */
        private static final String DESCRIPTOR = "com.welbera.aidl.pinservice.PinServiceListener";
        static final int TRANSACTION_encryptPIN = 4;
        static final int TRANSACTION_getTouchScreenState = 3;
        static final int TRANSACTION_releaseTouchScreen = 1;
        static final int TRANSACTION_takeoverTouchScreen = 2;

        private static class PinServiceProxy implements PinServiceListener {
            /**
             * Read and written only through Stub.getDefaultImpl and Stub.setDefaultImpl; because
             * it is static, every proxy in the process shares it.
             */
            public static PinServiceListener defaultImpl;
            private IBinder remote;

            PinServiceProxy(IBinder iBinder) {
                this.remote = iBinder;
            }

            public IBinder asBinder() {
                return this.remote;
            }

            public String getInterfaceDescriptor() {
                return Stub.DESCRIPTOR;
            }

            /**
             * Any nonzero int in the reply means true. If transact returns false and a default
             * implementation is set, the result comes from that implementation instead. Both
             * parcels are recycled in finally, whether the method returns, falls back or throws.
             */
            public boolean releaseTouchScreen() throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                boolean z = false;
                try {
                    obtain.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (this.remote.transact(1, obtain, obtain2, 0) || Stub.getDefaultImpl() == null) {
                        // readException rethrows an exception that the remote side recorded in the
                        // reply, so it must be read before the result value.
                        obtain2.readException();
                        if (obtain2.readInt() != 0) {
                            z = true;
                        }
                        return z;
                    }
                    return Stub.getDefaultImpl().releaseTouchScreen();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            /**
             * Writes the byte array, int and byte in the order onTransact reads them back;
             * changing the order on one side only misreads every later field.
             */
            public boolean takeoverTouchScreen(byte[] bArr, int i, byte b) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                boolean z = false;
                try {
                    obtain.writeInterfaceToken(Stub.DESCRIPTOR);
                    obtain.writeByteArray(bArr);
                    obtain.writeInt(i);
                    obtain.writeByte(b);
                    if (this.remote.transact(2, obtain, obtain2, 0) || Stub.getDefaultImpl() == null) {
                        obtain2.readException();
                        if (obtain2.readInt() != 0) {
                            z = true;
                        }
                        return z;
                    }
                    return Stub.getDefaultImpl().takeoverTouchScreen(bArr, i, b);
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            public byte[] getTouchScreenState() throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (this.remote.transact(3, obtain, obtain2, 0) || Stub.getDefaultImpl() == null) {
                        obtain2.readException();
                        return obtain2.createByteArray();
                    }
                    return Stub.getDefaultImpl().getTouchScreenState();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            /**
             * Sends three ints, a byte array and a string in that order and returns the reply's
             * string; fallback and recycling work as in releaseTouchScreen.
             */
            public String encryptPIN(int i, int i2, int i3, byte[] bArr, String str) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(Stub.DESCRIPTOR);
                    obtain.writeInt(i);
                    obtain.writeInt(i2);
                    obtain.writeInt(i3);
                    obtain.writeByteArray(bArr);
                    obtain.writeString(str);
                    if (this.remote.transact(4, obtain, obtain2, 0) || Stub.getDefaultImpl() == null) {
                        obtain2.readException();
                        return obtain2.readString();
                    }
                    return Stub.getDefaultImpl().encryptPIN(i, i2, i3, bArr, str);
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }
        }

        /**
         * attachInterface registers this object under the descriptor, so asInterface in the same
         * process finds it through queryLocalInterface and skips the proxy.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder. It returns the object itself when the binder is local
         * and implements the interface, and otherwise a new PinServiceProxy around the binder.
         */
        public static PinServiceListener asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            if (queryLocalInterface == null || !(queryLocalInterface instanceof PinServiceListener)) {
                return new PinServiceProxy(iBinder);
            }
            return (PinServiceListener) queryLocalInterface;
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * Each of codes 1 to 4 checks the token, reads the arguments, calls the matching method,
         * writes a no-exception marker and then the result, and returns true. Booleans go back as
         * 1 or 0, matching the proxy's nonzero test.
         */
        public boolean onTransact(int i, Parcel parcel, Parcel parcel2, int i2) throws RemoteException {
            String str = DESCRIPTOR;
            boolean z = false;
            boolean releaseTouchScreen;
            if (i == 1) {
                parcel.enforceInterface(str);
                releaseTouchScreen = releaseTouchScreen();
                parcel2.writeNoException();
                if (releaseTouchScreen) {
                    z = true;
                }
                parcel2.writeInt(z ? 1 : 0);
                return true;
            } else if (i == 2) {
                parcel.enforceInterface(str);
                byte[] createByteArray = parcel.createByteArray();
                int readInt = parcel.readInt();
                byte readByte = parcel.readByte();
                releaseTouchScreen = takeoverTouchScreen(createByteArray, readInt, readByte);
                parcel2.writeNoException();
                if (releaseTouchScreen) {
                    z = true;
                }
                parcel2.writeInt(z ? 1 : 0);
                return true;
            } else if (i == 3) {
                parcel.enforceInterface(str);
                byte[] touchScreenState = getTouchScreenState();
                parcel2.writeNoException();
                parcel2.writeByteArray(touchScreenState);
                return true;
            } else if (i == 4) {
                parcel.enforceInterface(str);
                // Java evaluates arguments left to right, so the three ints, the byte array and
                // the string are read in the order the proxy wrote them.
                String encryptPIN = encryptPIN(parcel.readInt(), parcel.readInt(), parcel.readInt(), parcel.createByteArray(), parcel.readString());
                parcel2.writeNoException();
                parcel2.writeString(encryptPIN);
                return true;
            } else if (i != 1598968902) {
                return super.onTransact(i, parcel, parcel2, i2);
            } else {
                parcel2.writeString(str);
                return true;
            }
        }

        /**
         * Stores the first non-null implementation and returns true. Null returns false and stores
         * nothing, and any call after one has been stored throws IllegalStateException.
         */
        public static boolean setDefaultImpl(PinServiceListener pinServiceListener) {
            if (PinServiceProxy.defaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            } else if (pinServiceListener == null) {
                return false;
            } else {
                PinServiceProxy.defaultImpl = pinServiceListener;
                return true;
            }
        }

        public static PinServiceListener getDefaultImpl() {
            return PinServiceProxy.defaultImpl;
        }
    }

    /**
     * Does no work: every call returns null or false, and asBinder returns null, so it can serve
     * as a base class or as the default implementation.
     */
    public static class Default implements PinServiceListener {
        public IBinder asBinder() {
            return null;
        }

        @Override
        public String encryptPIN(int keyServiceId, int kekIndex, int pinLenLimit, byte[] pin, String cardNo) throws RemoteException {
            return null;
        }

        @Override
        public byte[] getTouchScreenState() throws RemoteException {
            return null;
        }

        @Override
        public boolean takeoverTouchScreen(byte[] bArr, int i, byte b) throws RemoteException {
            return false;
        }

        @Override
        public boolean releaseTouchScreen() throws RemoteException {
            return false;
        }
    }
}
