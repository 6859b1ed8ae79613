/*
 * Carries the SP command service's calls across Binder in both directions. asInterface turns a
 * service binder into a CommandTransfer: the local Stub when the service lives in the caller's
 * process, a Proxy otherwise. Each Proxy method writes the interface token and its arguments into
 * a Parcel, sends it under a fixed transaction code and reads the reply. Stub.onTransact reads the
 * same fields in the same order, calls the matching method of the service implementation and
 * writes its result back. Adding or reordering an argument therefore means changing both sides
 * together.
 */
package com.welbera.spcommandservice.command;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of the SP command service, which android.app.SunSDKManagers hands out: it
 * sends one command frame to the secure processor and returns its reply.
 */
public interface CommandTransfer extends IInterface {
    /**
     * Sends cmd and params with a timeout and a transfer type; the result may be null, which the
     * Stub encodes as a 0 flag.
     */
    TransferResult translate(byte[] cmd, byte[] params, int timeout, int transType) throws RemoteException;

    /**
     * Like translate, but no transfer type is sent.
     */
    TransferResult translateForEcho(byte[] cmd, byte[] params, int timeout) throws RemoteException;

    int getApiVersion() throws RemoteException;

    boolean printLogWithFirmware(boolean enable) throws RemoteException;

    boolean connectSP(int baudrate) throws RemoteException;

    void setCustomBaudrateModel() throws RemoteException;

    void setNormalBaudrateModel() throws RemoteException;

    void write(byte[] data) throws RemoteException;

    void writeSpData(byte[] data, boolean flag) throws RemoteException;

    /**
     * data is both sent and filled in: the Stub writes the array back after the call, and the
     * Proxy copies it into the caller's array.
     */
    void read(byte[] data, int currentLength, long lastTime) throws RemoteException;

    public static abstract class Stub extends Binder implements CommandTransfer {
        /**
         * Every Proxy call writes this string as the interface token, and onTransact checks it
         * before reading any argument, so both sides must use the same string.
         */
        private static final String DESCRIPTOR = "com.welbera.spcommandservice.command.CommandTransfer";
        /**
         * Codes 1 to 10 are the range onTransact handles itself; other codes go to Binder.
         */
        static final int TRANSACTION_translate = 1;
        static final int TRANSACTION_translateForEcho = 2;
        static final int TRANSACTION_getApiVersion = 3;
        static final int TRANSACTION_printLogWithFirmware = 4;
        static final int TRANSACTION_connectSP = 5;
        static final int TRANSACTION_setCustomBaudrateModel = 6;
        static final int TRANSACTION_setNormalBaudrateModel = 7;
        static final int TRANSACTION_write = 8;
        static final int TRANSACTION_writeSpData = 9;
        static final int TRANSACTION_read = 10;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * queryLocalInterface finds the Stub only in the same process, where calls then skip
         * parcelling.
         */
        public static CommandTransfer asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof CommandTransfer) {
                return (CommandTransfer) iin;
            }
            return new Proxy(obj);
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Answers the framework's descriptor query, which carries no interface token.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Only codes 1 to 10 pass this check, so the default case of the switch below can only
            // be TRANSACTION_read.
            if (code < TRANSACTION_translate || code > TRANSACTION_read) {
                return super.onTransact(code, data, reply, flags);
            }
            // Throws if the caller's token does not match DESCRIPTOR.
            data.enforceInterface(DESCRIPTOR);
            switch (code) {
                case TRANSACTION_translate:
                case TRANSACTION_translateForEcho: {
                    byte[] cmd = data.createByteArray();
                    byte[] params = data.createByteArray();
                    int timeout = data.readInt();
                    // transType is read only for translate; it follows timeout because the Proxy
                    // writes it last.
                    TransferResult result = code == TRANSACTION_translate
                            ? translate(cmd, params, timeout, data.readInt()) : translateForEcho(cmd, params, timeout);
                    reply.writeNoException();
                    // A leading 1 or 0 tells the Proxy whether a TransferResult follows.
                    if (result != null) {
                        reply.writeInt(1);
                        result.writeToParcel(reply, 0);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_getApiVersion:
                    int version = getApiVersion();
                    reply.writeNoException();
                    reply.writeInt(version);
                    return true;
                case TRANSACTION_printLogWithFirmware:
                case TRANSACTION_connectSP:
                    // Each takes one int: the baudrate, or the enable flag written as 1 or 0.
                    boolean ok = code == TRANSACTION_connectSP ? connectSP(data.readInt()) : printLogWithFirmware(data.readInt() != 0);
                    reply.writeNoException();
                    reply.writeInt(ok ? 1 : 0);
                    return true;
                case TRANSACTION_setCustomBaudrateModel:
                    setCustomBaudrateModel();
                    // The void calls break out to the shared writeNoException below, so the
                    // Proxy's readException still finds a header.
                    break;
                case TRANSACTION_setNormalBaudrateModel:
                    setNormalBaudrateModel();
                    break;
                case TRANSACTION_write:
                    write(data.createByteArray());
                    break;
                case TRANSACTION_writeSpData:
                    writeSpData(data.createByteArray(), data.readInt() != 0);
                    break;
                default: {
                    // The array is sent back whole after read fills it, so the caller sees the
                    // changes.
                    byte[] buf = data.createByteArray();
                    read(buf, data.readInt(), data.readLong());
                    reply.writeNoException();
                    reply.writeByteArray(buf);
                    return true;
                }
            }
            reply.writeNoException();
            return true;
        }

        /**
         * Holds the remote binder; every method builds data with obtain, sends it through call and
         * recycles the reply once it has been read.
         */
        private static class Proxy implements CommandTransfer {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            public IBinder asBinder() {
                return mRemote;
            }

            /**
             * Sends one call whose arguments the writer has put after the interface token, and
             * returns the reply with its exception read; the caller recycles it.
             */
            private Parcel call(int code, Parcel data) throws RemoteException {
                Parcel reply = Parcel.obtain();
                try {
                    mRemote.transact(code, data, reply, 0);
                    // Throws here any exception the service side wrote, instead of reading it as
                    // data.
                    reply.readException();
                    return reply;
                } catch (RemoteException | RuntimeException e) {
                    // On failure the reply is recycled here, since no caller will receive it.
                    reply.recycle();
                    throw e;
                } finally {
                    // data is recycled on every path, so writers must not touch it after call.
                    data.recycle();
                }
            }

            private Parcel obtain() {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                return data;
            }

            /**
             * Reads the 1 or 0 flag written by onTransact, then the TransferResult fields through
             * CREATOR, and recycles the reply either way.
             */
            private TransferResult readResult(Parcel reply) {
                try {
                    return reply.readInt() != 0 ? TransferResult.CREATOR.createFromParcel(reply) : null;
                } finally {
                    reply.recycle();
                }
            }

            private int readInt(Parcel reply) {
                try {
                    return reply.readInt();
                } finally {
                    reply.recycle();
                }
            }

            public TransferResult translate(byte[] cmd, byte[] params, int timeout, int transType) throws RemoteException {
                Parcel data = obtain();
                data.writeByteArray(cmd);
                data.writeByteArray(params);
                data.writeInt(timeout);
                data.writeInt(transType);
                // Argument order matches the reads in onTransact: cmd, params, timeout, transType.
                return readResult(call(TRANSACTION_translate, data));
            }

            public TransferResult translateForEcho(byte[] cmd, byte[] params, int timeout) throws RemoteException {
                Parcel data = obtain();
                data.writeByteArray(cmd);
                data.writeByteArray(params);
                data.writeInt(timeout);
                return readResult(call(TRANSACTION_translateForEcho, data));
            }

            public int getApiVersion() throws RemoteException {
                return readInt(call(TRANSACTION_getApiVersion, obtain()));
            }

            public boolean printLogWithFirmware(boolean enable) throws RemoteException {
                Parcel data = obtain();
                data.writeInt(enable ? 1 : 0);
                return readInt(call(TRANSACTION_printLogWithFirmware, data)) != 0;
            }

            public boolean connectSP(int baudrate) throws RemoteException {
                Parcel data = obtain();
                data.writeInt(baudrate);
                return readInt(call(TRANSACTION_connectSP, data)) != 0;
            }

            public void setCustomBaudrateModel() throws RemoteException {
                // There is no result to read, so the reply is recycled right away.
                call(TRANSACTION_setCustomBaudrateModel, obtain()).recycle();
            }

            public void setNormalBaudrateModel() throws RemoteException {
                call(TRANSACTION_setNormalBaudrateModel, obtain()).recycle();
            }

            public void write(byte[] bytes) throws RemoteException {
                Parcel data = obtain();
                data.writeByteArray(bytes);
                call(TRANSACTION_write, data).recycle();
            }

            public void writeSpData(byte[] bytes, boolean flag) throws RemoteException {
                Parcel data = obtain();
                data.writeByteArray(bytes);
                data.writeInt(flag ? 1 : 0);
                call(TRANSACTION_writeSpData, data).recycle();
            }

            public void read(byte[] bytes, int currentLength, long lastTime) throws RemoteException {
                Parcel data = obtain();
                data.writeByteArray(bytes);
                data.writeInt(currentLength);
                data.writeLong(lastTime);
                Parcel reply = call(TRANSACTION_read, data);
                try {
                    // Copies the returned bytes into the caller's array; Parcel throws if the
                    // lengths differ, which the Stub avoids by writing back the same array.
                    reply.readByteArray(bytes);
                } finally {
                    reply.recycle();
                }
            }
        }
    }
}
