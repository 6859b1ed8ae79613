/*
 * Defines the Binder IPC contract for a scanner service that offers a support check, power on,
 * power off and a data read. A client passes a binder to Stub.asInterface and gets back either the
 * same-process implementation or a Proxy. The Proxy writes the interface token into a Parcel and
 * sends it under a fixed transaction code. On the receiving side, Stub.onTransact checks that
 * token, calls the matching method on the concrete subclass and writes a no-exception marker
 * followed by any result. If transact returns false and a default implementation has been
 * registered through setDefaultImpl, the Proxy calls that implementation instead.
 */
package com.evretec.smartposapi.scanner;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Scanner operation interface class
 */
public interface IScannerManager extends IInterface
{
    /**
     * Detects if there is an scanner
     *
     * @return boolean
     * @throws RemoteException
     */
    boolean isSupported() throws RemoteException;

    /**
     * Powers on the scanner.
     *
     * @throws RemoteException
     */
    void powerOn() throws RemoteException;

    /**
     * Powers off the scanner
     *
     * @throws RemoteException
     */
    void powerOff() throws RemoteException;

    /**
     * Reads the received data. {@link #powerOn} should be called before this function.
     *
     * @throws RemoteException
     */
    byte[] read() throws RemoteException;


    abstract class Stub extends Binder implements IScannerManager
    {
        /**
         * Token that each Proxy call writes with writeInterfaceToken and that onTransact checks
         * with enforceInterface, so both sides must use exactly the same string.
         */
        private static final String DESCRIPTOR = "com.evretec.smartposapi.scanner.IScannerManager";

        /**
         * Construct the stub and attach it to the interface.
         */
        public Stub()
        {
            // Registering this object under the descriptor lets queryLocalInterface in asInterface
            // find it when caller and service share a process, which skips the Proxy and the
            // Parcel marshalling.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an IScannerManager interface,
         * generating a proxy if needed.
         */
        public static IScannerManager asInterface(IBinder obj)
        {
            // A null binder yields null, so callers must handle a null IScannerManager.
            if ((obj == null)) {
                return null;
            }
            // The result is used directly only when it is an IScannerManager; any other case,
            // including a remote binder, falls through to a new Proxy around the binder.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IScannerManager))) {
                return ((IScannerManager) iin);
            }
            return new IScannerManager.Stub.Proxy(obj);
        }

        @Override
        public IBinder asBinder()
        {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException
        {
            switch (code) {
                // Answers a descriptor query without checking a token, because the query carries
                // no payload of its own.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }

                case TRANSACTION_isSupported: {
                    // A Parcel whose token differs from DESCRIPTOR makes enforceInterface throw
                    // before the implementation runs.
                    data.enforceInterface(DESCRIPTOR);
                    boolean ret = this.isSupported();
                    // The no-exception marker must come before the result, because the Proxy calls
                    // readException before it reads any value.
                    reply.writeNoException();
                    // The boolean travels as an int, and the Proxy reads any nonzero value back as
                    // true.
                    reply.writeInt(ret ? 1 : 0);
                    return true;
                }

                case TRANSACTION_powerOn: {
                    data.enforceInterface(DESCRIPTOR);
                    this.powerOn();
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_powerOff: {
                    data.enforceInterface(DESCRIPTOR);
                    this.powerOff();
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_read: {
                    data.enforceInterface(DESCRIPTOR);
                    byte[] ret = this.read();
                    reply.writeNoException();
                    // A null array written here comes back as null from createByteArray in the
                    // Proxy, so a read with no data reaches the caller as null.
                    reply.writeByteArray(ret);
                    return true;
                }
            }

            // Codes not handled above go to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Codes are consecutive offsets from FIRST_CALL_TRANSACTION, so read is
         * FIRST_CALL_TRANSACTION + 3. Stub and Proxy share these constants, and reordering them
         * changes the codes sent to a service built with the old values.
         */
        static final int TRANSACTION_isSupported = (IBinder.FIRST_CALL_TRANSACTION);
        static final int TRANSACTION_powerOn = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_powerOff = (IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_read = (IBinder.FIRST_CALL_TRANSACTION + 3);

        private static class Proxy implements IScannerManager
        {
            private IBinder remote;

            Proxy(IBinder remote)
            {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder()
            {
                return remote;
            }

            public String getInterfaceDescriptor()
            {
                return DESCRIPTOR;
            }

            @Override
            public boolean isSupported() throws android.os.RemoteException
            {
                // Both Parcels come from the pool and are recycled in finally, which also runs on
                // an early return to the default implementation and when readException throws.
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                boolean ret = false;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Flag 0 makes the call wait for the reply. The registered default
                    // implementation is used only when transact reports false.
                    if (!remote.transact(Stub.TRANSACTION_isSupported, data, reply, 0)
                            && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().isSupported();
                    }
                    // Rethrows any exception the service recorded in the reply, before the result
                    // int is read.
                    reply.readException();
                    ret = (0 != reply.readInt());
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return ret;
            }

            @Override
            public void powerOn() throws android.os.RemoteException
            {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (!remote.transact(Stub.TRANSACTION_powerOn, data, reply, 0)
                            && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().powerOn();
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void powerOff() throws android.os.RemoteException
            {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (!remote.transact(Stub.TRANSACTION_powerOff, data, reply, 0)
                            && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().powerOff();
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public byte[] read() throws android.os.RemoteException
            {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                // Stays null if the reply carried a null array.
                byte[] ret = null;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (!remote.transact(Stub.TRANSACTION_read, data, reply, 0)
                            && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().read();
                    }
                    reply.readException();
                    ret = reply.createByteArray();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return ret;
            }

            /**
             * Shared by all Proxy instances and set only through setDefaultImpl.
             */
            public static IScannerManager defaultImpl;
        }

        /**
         * The first non-null argument is stored and gives true, and a null argument gives false
         * and stores nothing. Once a value is stored, every further call throws, even when the
         * argument is null.
         */
        public static boolean setDefaultImpl(IScannerManager impl)
        {
            if (Stub.Proxy.defaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            } else if (impl != null) {
                Stub.Proxy.defaultImpl = impl;
                return true;
            }
            return false;
        }

        public static IScannerManager getDefaultImpl()
        {
            return Stub.Proxy.defaultImpl;
        }
    }

    class Default implements IScannerManager
    {
        public boolean isSupported() throws android.os.RemoteException
        {
            return false;
        }

        public void powerOn() throws android.os.RemoteException
        {
        }

        public void powerOff() throws android.os.RemoteException
        {
        }

        public byte[] read() throws android.os.RemoteException
        {
            return null;
        }

        public android.os.IBinder asBinder()
        {
            return null;
        }

    }
}
