/*
 * Declares a Binder interprocess interface through which a client controls the device functions
 * named by its methods: key and status-bar states, a PC serial port, boot logo and animation, adb
 * debugging, the SP, the charging LED, TP status, PIN and command services, and OEM and private
 * updates. Stub is the receiving side: it registers itself under a descriptor string, and its
 * onTransact decodes each numbered transaction from a Parcel, calls the matching abstract method
 * and writes the reply. Proxy is the calling side: each method writes the same descriptor token
 * and its arguments in the order onTransact reads them, sends the code, then reads an exception
 * header and the result. Stub.asInterface chooses between the local object and a Proxy, and one
 * process-wide fallback implementation, set once through setDefaultImpl, answers calls whose
 * transact returns false. Default implements every method as a no-op that returns zero, false or
 * null.
 */
package android.app;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.welbera.aidl.pinservice.PinPad;
import com.welbera.spcommandservice.command.CommandTransfer;

/**
 * Each abstract method maps to exactly one transaction code in Stub. All of them declare
 * RemoteException because a call made through a Proxy can fail in the Binder transport as well as
 * in the implementation.
 */
public interface SunSDKManagers extends IInterface {
    /**
     * Neither Proxy.setChargingLed nor onTransact limits its state argument to these three values;
     * any int is forwarded unchanged to the implementation.
     */
    int CHGLED_CLOSE = 0;
    int CHGLED_GREEN = 2;
    int CHGLED_RED = 1;

    String getSunSDKApiVersion() throws RemoteException;

    boolean getKeyRecentState() throws RemoteException;

    /**
     * All five setters of this kind send the boolean across the process boundary as an int, 1 for
     * true and 0 for false, and the receiving side treats any non-zero int as true.
     */
    void setKeyRecentState(boolean disabled) throws RemoteException;

    boolean getKeyHomeState() throws RemoteException;

    void setKeyHomeState(boolean disabled) throws RemoteException;

    boolean getKeyPowerState() throws RemoteException;

    void setKeyPowerState(boolean disabled) throws RemoteException;

    boolean getKeyBackState() throws RemoteException;

    void setKeyBackState(boolean disabled) throws RemoteException;

    boolean getStatusbarState() throws RemoteException;

    void setStatusbarState(boolean disabled) throws RemoteException;

    /**
     * The baud rate and the returned int both travel as plain ints; neither side of the Binder
     * call validates the rate.
     */
    int openPCSerialPort(int baudrate) throws RemoteException;

    void closePCSerialPort() throws RemoteException;

    /**
     * data is both input and output: its bytes are sent to the receiving side, and after the call
     * the caller's array holds the bytes the implementation left in its copy. readlen and timeout
     * are passed through without checks.
     */
    int readPCSerialPort(byte[] data, int readlen, long timeout) throws RemoteException;

    void writePCSerialPort(byte[] data) throws RemoteException;

    /**
     * The path is written and read as a Parcel string, so a null path reaches the implementation
     * as null.
     */
    int setBootLogo(String bglogo_path) throws RemoteException;

    int setBootAnimation(String bgani_path) throws RemoteException;

    int setAdbDebug(boolean enable) throws RemoteException;

    int wakeUpSP() throws RemoteException;

    int reSetSP() throws RemoteException;

    /**
     * The service comes back across processes as a binder reference, so the caller gets an object
     * for further calls, not a copy of the service.
     */
    CommandTransfer getSPCommandService() throws RemoteException;

    int setChargingLed(int state) throws RemoteException;

    int setTPStatus(boolean enable) throws RemoteException;

    int getSPSecurityStatus() throws RemoteException;

    PinPad getPinService() throws RemoteException;

    boolean setSPTime(String str_time) throws RemoteException;

    String getSPTime() throws RemoteException;

    void setAndroidToDevMode() throws RemoteException;

    String getOemVersion() throws RemoteException;

    String getPrivateVersion() throws RemoteException;

    int updateOEM(String path) throws RemoteException;

    int updatePrivate(String path) throws RemoteException;

    /**
     * Works like readPCSerialPort but carries only the buffer, with no length or timeout; the
     * buffer is copied back to the caller the same way.
     */
    int readPCSerialPortWithBlock(byte[] data) throws RemoteException;

    /**
     * Receiving side of the interface: a concrete subclass implements the abstract methods, and
     * incoming Binder transactions reach them through onTransact.
     */
    public static abstract class Stub extends Binder implements SunSDKManagers {
        /**
         * This descriptor must match, character for character, the literal passed to
         * attachInterface, queryLocalInterface, writeInterfaceToken and enforceInterface
         * throughout this file, because enforceInterface rejects a parcel with a different token
         * by throwing a SecurityException.
         */
        private static final String DESCRIPTOR = "android.app.SunSDKManagers";
        /**
         * Proxy sends these constants while onTransact switches on the bare numbers, so each
         * constant must stay equal to its case label. The 33 codes run from 1 to 33 with no gaps
         * or repeats, and changing one on only one side routes calls to the wrong method.
         */
        static final int TRANSACTION_closePCSerialPort = 13;
        static final int TRANSACTION_getKeyBackState = 8;
        static final int TRANSACTION_getKeyHomeState = 4;
        static final int TRANSACTION_getKeyPowerState = 6;
        static final int TRANSACTION_getKeyRecentState = 2;
        static final int TRANSACTION_getOemVersion = 29;
        static final int TRANSACTION_getPinService = 25;
        static final int TRANSACTION_getPrivateVersion = 30;
        static final int TRANSACTION_getSPCommandService = 21;
        static final int TRANSACTION_getSPSecurityStatus = 24;
        static final int TRANSACTION_getSPTime = 27;
        static final int TRANSACTION_getStatusbarState = 10;
        static final int TRANSACTION_getSunSDKApiVersion = 1;
        static final int TRANSACTION_openPCSerialPort = 12;
        static final int TRANSACTION_reSetSP = 20;
        static final int TRANSACTION_readPCSerialPort = 14;
        static final int TRANSACTION_readPCSerialPortWithBlock = 33;
        static final int TRANSACTION_setAdbDebug = 18;
        static final int TRANSACTION_setAndroidToDevMode = 28;
        static final int TRANSACTION_setBootAnimation = 17;
        static final int TRANSACTION_setBootLogo = 16;
        static final int TRANSACTION_setChargingLed = 22;
        static final int TRANSACTION_setKeyBackState = 9;
        static final int TRANSACTION_setKeyHomeState = 5;
        static final int TRANSACTION_setKeyPowerState = 7;
        static final int TRANSACTION_setKeyRecentState = 3;
        static final int TRANSACTION_setSPTime = 26;
        static final int TRANSACTION_setStatusbarState = 11;
        static final int TRANSACTION_setTPStatus = 23;
        static final int TRANSACTION_updateOEM = 31;
        static final int TRANSACTION_updatePrivate = 32;
        static final int TRANSACTION_wakeUpSP = 19;
        static final int TRANSACTION_writePCSerialPort = 15;

        /**
         * Registering this object under the descriptor lets queryLocalInterface on this same
         * binder return it, so asInterface in the owning process skips parceling entirely.
         */
        public Stub() {
            attachInterface(this, "android.app.SunSDKManagers");
        }

        /**
         * Converts a raw IBinder into the interface. Null stays null, a binder registered locally
         * under the descriptor is returned as is, and any other binder is wrapped in a new Proxy
         * that marshals each call.
         */
        public static SunSDKManagers asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface("android.app.SunSDKManagers");
            // The instanceof test covers an object attached under the same descriptor that does
            // not implement this interface; such a binder is treated as remote and wrapped.
            if (iin == null || !(iin instanceof SunSDKManagers)) {
                return new Proxy(obj);
            }
            return (SunSDKManagers) iin;
        }

        /**
         * The Stub is itself the Binder, so writing it into a Parcel passes a reference to this
         * very object.
         */
        public IBinder asBinder() {
            return this;
        }

        /**
         * Dispatches one incoming transaction. code selects the method, data supplies the
         * descriptor token and the arguments in the order Proxy wrote them, and reply receives an
         * exception header followed by the result. Returning true tells Binder the code was
         * handled; codes not listed are passed to the superclass.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Shared by the boolean setter cases. It starts false on each call and becomes true
            // only when the int read from data is non-zero.
            boolean value = false;
            // _result serves the String getters and _result2 the boolean getters; each case
            // assigns the variable before using it, so no value carries over from another case.
            String _result;
            boolean _result2;
            switch (code) {
                case 1:
                    // Every numbered case first consumes the token Proxy wrote with
                    // writeInterfaceToken. The token sits at the start of data, so it has to be
                    // read before any argument.
                    data.enforceInterface("android.app.SunSDKManagers");
                    _result = getSunSDKApiVersion();
                    // The header must come before the result because Proxy calls readException
                    // before reading the value; writing the result first would make the client
                    // misread both.
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                case 2:
                    data.enforceInterface("android.app.SunSDKManagers");
                    _result2 = getKeyRecentState();
                    reply.writeNoException();
                    // Booleans go back as ints, 1 for true and 0 for false, and Proxy turns them
                    // back into booleans with a non-zero test.
                    reply.writeInt(_result2 ? 1 : 0);
                    return true;
                case 3:
                    data.enforceInterface("android.app.SunSDKManagers");
                    // For example, Proxy.setKeyRecentState(true) writes 1, so this branch sets
                    // value to true; a written 0 leaves it false.
                    if (data.readInt() != 0) {
                        value = true;
                    }
                    setKeyRecentState(value);
                    reply.writeNoException();
                    return true;
                case 4:
                    data.enforceInterface("android.app.SunSDKManagers");
                    _result2 = getKeyHomeState();
                    reply.writeNoException();
                    reply.writeInt(_result2 ? 1 : 0);
                    return true;
                case 5:
                    data.enforceInterface("android.app.SunSDKManagers");
                    if (data.readInt() != 0) {
                        value = true;
                    }
                    setKeyHomeState(value);
                    reply.writeNoException();
                    return true;
                case 6:
                    data.enforceInterface("android.app.SunSDKManagers");
                    _result2 = getKeyPowerState();
                    reply.writeNoException();
                    reply.writeInt(_result2 ? 1 : 0);
                    return true;
                case 7:
                    data.enforceInterface("android.app.SunSDKManagers");
                    if (data.readInt() != 0) {
                        value = true;
                    }
                    setKeyPowerState(value);
                    reply.writeNoException();
                    return true;
                case 8:
                    data.enforceInterface("android.app.SunSDKManagers");
                    _result2 = getKeyBackState();
                    reply.writeNoException();
                    reply.writeInt(_result2 ? 1 : 0);
                    return true;
                case 9:
                    data.enforceInterface("android.app.SunSDKManagers");
                    if (data.readInt() != 0) {
                        value = true;
                    }
                    setKeyBackState(value);
                    reply.writeNoException();
                    return true;
                case 10:
                    data.enforceInterface("android.app.SunSDKManagers");
                    _result2 = getStatusbarState();
                    reply.writeNoException();
                    reply.writeInt(_result2 ? 1 : 0);
                    return true;
                case 11:
                    data.enforceInterface("android.app.SunSDKManagers");
                    if (data.readInt() != 0) {
                        value = true;
                    }
                    setStatusbarState(value);
                    reply.writeNoException();
                    return true;
                case 12:
                    data.enforceInterface("android.app.SunSDKManagers");
                    // The baud rate is the only argument, read as one int, and the returned status
                    // is written back as one int.
                    int _result3 = openPCSerialPort(data.readInt());
                    reply.writeNoException();
                    reply.writeInt(_result3);
                    return true;
                case 13:
                    data.enforceInterface("android.app.SunSDKManagers");
                    closePCSerialPort();
                    reply.writeNoException();
                    return true;
                case 14:
                    data.enforceInterface("android.app.SunSDKManagers");
                    // createByteArray allocates a new array whose length and contents come from
                    // the parcel, so the implementation works on a copy. The reads that follow
                    // must keep the order Proxy wrote them in: array, then int, then long.
                    byte[] _arg0 = data.createByteArray();
                    int _arg1 = data.readInt();
                    long _arg2 = data.readLong();
                    int _result4 = readPCSerialPort(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    reply.writeInt(_result4);
                    // The result int goes before the array because Proxy reads them in that order.
                    // Sending the array back is what lets Proxy copy the implementation's bytes
                    // into the caller's own buffer.
                    reply.writeByteArray(_arg0);
                    return true;
                case 15:
                    data.enforceInterface("android.app.SunSDKManagers");
                    // Only the bytes travel in; nothing but the exception header goes back.
                    writePCSerialPort(data.createByteArray());
                    reply.writeNoException();
                    return true;
                case 16:
                    data.enforceInterface("android.app.SunSDKManagers");
                    int _result5 = setBootLogo(data.readString());
                    reply.writeNoException();
                    reply.writeInt(_result5);
                    return true;
                case 17:
                    data.enforceInterface("android.app.SunSDKManagers");
                    int _result6 = setBootAnimation(data.readString());
                    reply.writeNoException();
                    reply.writeInt(_result6);
                    return true;
                case 18:
                    data.enforceInterface("android.app.SunSDKManagers");
                    // Same int-to-boolean rule as the key-state setters, applied inline: any
                    // non-zero int counts as true.
                    int _result7 = setAdbDebug(data.readInt() != 0);
                    reply.writeNoException();
                    reply.writeInt(_result7);
                    return true;
                case 19:
                    data.enforceInterface("android.app.SunSDKManagers");
                    int _result8 = wakeUpSP();
                    reply.writeNoException();
                    reply.writeInt(_result8);
                    return true;
                case 20:
                    data.enforceInterface("android.app.SunSDKManagers");
                    int _result9 = reSetSP();
                    reply.writeNoException();
                    reply.writeInt(_result9);
                    return true;
                case 21:
                    data.enforceInterface("android.app.SunSDKManagers");
                    CommandTransfer _result10 = getSPCommandService();
                    reply.writeNoException();
                    // A binder reference is sent, not a copy of the object. When the
                    // implementation returns null, a null binder is written and asBinder is not
                    // called.
                    reply.writeStrongBinder(_result10 != null ? _result10.asBinder() : null);
                    return true;
                case 22:
                    data.enforceInterface("android.app.SunSDKManagers");
                    int _result11 = setChargingLed(data.readInt());
                    reply.writeNoException();
                    reply.writeInt(_result11);
                    return true;
                case 23:
                    data.enforceInterface("android.app.SunSDKManagers");
                    // Same inline boolean decoding as setAdbDebug.
                    int _result12 = setTPStatus(data.readInt() != 0);
                    reply.writeNoException();
                    reply.writeInt(_result12);
                    return true;
                case 24:
                    data.enforceInterface("android.app.SunSDKManagers");
                    int _result13 = getSPSecurityStatus();
                    reply.writeNoException();
                    reply.writeInt(_result13);
                    return true;
                case 25:
                    data.enforceInterface("android.app.SunSDKManagers");
                    PinPad _result14 = getPinService();
                    reply.writeNoException();
                    reply.writeStrongBinder(_result14 != null ? _result14.asBinder() : null);
                    return true;
                case 26:
                    data.enforceInterface("android.app.SunSDKManagers");
                    // Here the argument is a string, and the boolean result goes back as 1 or 0.
                    boolean _result15 = setSPTime(data.readString());
                    reply.writeNoException();
                    reply.writeInt(_result15 ? 1 : 0);
                    return true;
                case 27:
                    data.enforceInterface("android.app.SunSDKManagers");
                    _result = getSPTime();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                case 28:
                    data.enforceInterface("android.app.SunSDKManagers");
                    setAndroidToDevMode();
                    reply.writeNoException();
                    return true;
                case 29:
                    data.enforceInterface("android.app.SunSDKManagers");
                    _result = getOemVersion();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                case 30:
                    data.enforceInterface("android.app.SunSDKManagers");
                    _result = getPrivateVersion();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                case 31:
                    data.enforceInterface("android.app.SunSDKManagers");
                    int _result16 = updateOEM(data.readString());
                    reply.writeNoException();
                    reply.writeInt(_result16);
                    return true;
                case 32:
                    data.enforceInterface("android.app.SunSDKManagers");
                    int _result17 = updatePrivate(data.readString());
                    reply.writeNoException();
                    reply.writeInt(_result17);
                    return true;
                case 33:
                    data.enforceInterface("android.app.SunSDKManagers");
                    // Same in-place buffer exchange as case 14, without length and timeout: a copy
                    // is filled, then the status and the copy are written back in that order.
                    byte[] createByteArray = data.createByteArray();
                    int readPCSerialPortWithBlock = readPCSerialPortWithBlock(createByteArray);
                    reply.writeNoException();
                    reply.writeInt(readPCSerialPortWithBlock);
                    reply.writeByteArray(createByteArray);
                    return true;
                // For this code the stub writes only the descriptor string. It does not call
                // enforceInterface and writes no exception header.
                case 1598968902:
                    reply.writeString("android.app.SunSDKManagers");
                    return true;
                default:
                    // Codes not listed here go to Binder.onTransact, which returns false for codes
                    // it does not handle.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Installs the process-wide fallback that every Proxy uses when transact returns false. It
         * can be set only once: after a non-null impl is stored, any further call throws
         * IllegalStateException, even with the same object. Passing null returns false and stores
         * nothing, so a later call can still install one.
         */
        public static boolean setDefaultImpl(SunSDKManagers impl) {
            if (Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            }
            if (impl != null) {
                Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        /**
         * Calling side, used when asInterface receives a binder that is not local. Each method
         * obtains two pooled Parcels, writes the descriptor token and its arguments, and sends
         * them with flags 0 so the call waits for the reply. Both Parcels are recycled in a
         * finally block whether the call returns or throws.
         */
        private static class Proxy implements SunSDKManagers {
            /**
             * Static, so one fallback is shared by every Proxy instance in the process.
             * Stub.setDefaultImpl writes it and Stub.getDefaultImpl reads it.
             */
            public static SunSDKManagers sDefaultImpl;
            /**
             * Binder of the receiving side; every call is sent through it, and asBinder exposes
             * it.
             */
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            /**
             * Returns the remote binder rather than this, so writing a Proxy into a Parcel passes
             * the service's own reference.
             */
            public IBinder asBinder() {
                return this.mRemote;
            }

            /**
             * Same text as the token written before each call.
             */
            public String getInterfaceDescriptor() {
                return "android.app.SunSDKManagers";
            }

            /**
             * Pattern shared by the getters below: when transact returns false and a fallback is
             * installed, the fallback answers; otherwise the exception header is read, then the
             * string.
             */
            public String getSunSDKApiVersion() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                String _result;
                try {
                    _data.writeInterfaceToken("android.app.SunSDKManagers");
                    // The fallback is consulted only when transact returns false. A
                    // RemoteException thrown by transact propagates to the caller without the
                    // fallback being tried.
                    if (!this.mRemote.transact(Stub.TRANSACTION_getSunSDKApiVersion, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        _result = Stub.getDefaultImpl().getSunSDKApiVersion();
                        return _result;
                    }
                    // readException rethrows any exception the receiving side recorded in the
                    // reply header; the result is read only after it returns normally.
                    _reply.readException();
                    _result = _reply.readString();
                    return _result;
                } finally {
                    // The finally block runs after the return value has been read, so the result
                    // survives recycling. The Parcels must not be used after this point.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public boolean getKeyRecentState() throws RemoteException {
                // Starts false, so a reply int of 0 yields false; only a non-zero int sets it to
                // true.
                boolean _result = false;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("android.app.SunSDKManagers");
                    if (!this.mRemote.transact(Stub.TRANSACTION_getKeyRecentState, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        _result = Stub.getDefaultImpl().getKeyRecentState();
                        return _result;
                    }
                    _reply.readException();
                    if (_reply.readInt() != 0) {
                        _result = true;
                    }
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Proxy side of the boolean encoding: disabled true becomes flag 1, and false becomes
             * 0.
             */
            public void setKeyRecentState(boolean disabled) throws RemoteException {
                int flag = 1;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("android.app.SunSDKManagers");
                    if (!disabled) {
                        flag = 0;
                    }
                    _data.writeInt(flag);
                    // This condition is the negated form of the getters' test. The reply header is
                    // checked when transact succeeded or no fallback exists; otherwise the
                    // fallback runs the call locally.
                    if (this.mRemote.transact(Stub.TRANSACTION_setKeyRecentState, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                    } else {
                        // The fallback receives the original boolean, not the encoded flag.
                        Stub.getDefaultImpl().setKeyRecentState(disabled);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Mirrors getKeyRecentState with code 4; the reply int is decoded with the same
             * non-zero test.
             */
            public boolean getKeyHomeState() throws RemoteException {
                boolean _result = false;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("android.app.SunSDKManagers");
                    if (!this.mRemote.transact(Stub.TRANSACTION_getKeyHomeState, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        _result = Stub.getDefaultImpl().getKeyHomeState();
                        return _result;
                    }
                    _reply.readException();
                    if (_reply.readInt() != 0) {
                        _result = true;
                    }
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Mirrors setKeyRecentState with code 5, so disabled true sends 1 and false sends 0.
             */
            public void setKeyHomeState(boolean disabled) throws RemoteException {
                int flag = 1;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("android.app.SunSDKManagers");
                    if (!disabled) {
                        flag = 0;
                    }
                    _data.writeInt(flag);
                    if (this.mRemote.transact(Stub.TRANSACTION_setKeyHomeState, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                    } else {
                        Stub.getDefaultImpl().setKeyHomeState(disabled);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Mirrors getKeyRecentState with code 6.
             */
            public boolean getKeyPowerState() throws RemoteException {
                boolean _result = false;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("android.app.SunSDKManagers");
                    if (!this.mRemote.transact(Stub.TRANSACTION_getKeyPowerState, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        _result = Stub.getDefaultImpl().getKeyPowerState();
                        return _result;
                    }
                    _reply.readException();
                    if (_reply.readInt() != 0) {
                        _result = true;
                    }
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Mirrors setKeyRecentState with code 7.
             */
            public void setKeyPowerState(boolean disabled) throws RemoteException {
                int flag = 1;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("android.app.SunSDKManagers");
                    if (!disabled) {
                        flag = 0;
                    }
                    _data.writeInt(flag);
                    if (this.mRemote.transact(Stub.TRANSACTION_setKeyPowerState, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                    } else {
                        Stub.getDefaultImpl().setKeyPowerState(disabled);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Mirrors getKeyRecentState with code 8.
             */
            public boolean getKeyBackState() throws RemoteException {
                boolean _result = false;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("android.app.SunSDKManagers");
                    if (!this.mRemote.transact(Stub.TRANSACTION_getKeyBackState, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        _result = Stub.getDefaultImpl().getKeyBackState();
                        return _result;
                    }
                    _reply.readException();
                    if (_reply.readInt() != 0) {
                        _result = true;
                    }
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Mirrors setKeyRecentState with code 9.
             */
            public void setKeyBackState(boolean disabled) throws RemoteException {
                int flag = 1;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("android.app.SunSDKManagers");
                    if (!disabled) {
                        flag = 0;
                    }
                    _data.writeInt(flag);
                    if (this.mRemote.transact(Stub.TRANSACTION_setKeyBackState, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                    } else {
                        Stub.getDefaultImpl().setKeyBackState(disabled);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Mirrors getKeyRecentState with code 10, decoding the status-bar state from a reply
             * int.
             */
            public boolean getStatusbarState() throws RemoteException {
                boolean _result = false;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("android.app.SunSDKManagers");
                    if (!this.mRemote.transact(Stub.TRANSACTION_getStatusbarState, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        _result = Stub.getDefaultImpl().getStatusbarState();
                        return _result;
                    }
                    _reply.readException();
                    if (_reply.readInt() != 0) {
                        _result = true;
                    }
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Mirrors setKeyRecentState with code 11; the flag is again 1 for true and 0 for
             * false.
             */
            public void setStatusbarState(boolean disabled) throws RemoteException {
                int flag = 1;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("android.app.SunSDKManagers");
                    if (!disabled) {
                        flag = 0;
                    }
                    _data.writeInt(flag);
                    if (this.mRemote.transact(Stub.TRANSACTION_setStatusbarState, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                    } else {
                        Stub.getDefaultImpl().setStatusbarState(disabled);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * The rate travels unchanged: a call with 115200 writes 115200, case 12 reads 115200
             * and passes it to the implementation, and the implementation's int comes back as the
             * result.
             */
            public int openPCSerialPort(int baudrate) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken("android.app.SunSDKManagers");
                    _data.writeInt(baudrate);
                    if (!this.mRemote.transact(Stub.TRANSACTION_openPCSerialPort, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        _result = Stub.getDefaultImpl().openPCSerialPort(baudrate);
                        return _result;
                    }
                    _reply.readException();
                    _result = _reply.readInt();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Sends only the token. A failure on the receiving side surfaces as the exception
             * rethrown by readException.
             */
            public void closePCSerialPort() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("android.app.SunSDKManagers");
                    if (this.mRemote.transact(Stub.TRANSACTION_closePCSerialPort, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                    } else {
                        Stub.getDefaultImpl().closePCSerialPort();
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * The caller's array is written out, then readlen and timeout. After the reply's int
             * is read, readByteArray copies the returned bytes back into that same array. For
             * example, a 64-byte buffer is sent as 64 bytes, the implementation fills its 64-byte
             * copy, and those 64 bytes overwrite the caller's buffer. Parcel.readByteArray throws
             * if the returned length differs from the length of the caller's array.
             */
            public int readPCSerialPort(byte[] data, int readlen, long timeout) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken("android.app.SunSDKManagers");
                    _data.writeByteArray(data);
                    _data.writeInt(readlen);
                    _data.writeLong(timeout);
                    if (!this.mRemote.transact(Stub.TRANSACTION_readPCSerialPort, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        // The fallback receives the caller's own array, so it writes into that
                        // array directly, with no copy.
                        _result = Stub.getDefaultImpl().readPCSerialPort(data, readlen, timeout);
                        return _result;
                    }
                    _reply.readException();
                    _result = _reply.readInt();
                    // Must follow readInt because case 14 writes the status before the array.
                    _reply.readByteArray(data);
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * The bytes are sent, and the reply carries only the exception header.
             */
            public void writePCSerialPort(byte[] data) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("android.app.SunSDKManagers");
                    _data.writeByteArray(data);
                    if (this.mRemote.transact(Stub.TRANSACTION_writePCSerialPort, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                    } else {
                        Stub.getDefaultImpl().writePCSerialPort(data);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * The path is sent as a string, so a null path arrives as null; the implementation's
             * int is returned unchanged.
             */
            public int setBootLogo(String bglogo_path) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken("android.app.SunSDKManagers");
                    _data.writeString(bglogo_path);
                    if (!this.mRemote.transact(Stub.TRANSACTION_setBootLogo, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        _result = Stub.getDefaultImpl().setBootLogo(bglogo_path);
                        return _result;
                    }
                    _reply.readException();
                    _result = _reply.readInt();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Same path-in, int-out shape as setBootLogo, using code 17.
             */
            public int setBootAnimation(String bgani_path) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken("android.app.SunSDKManagers");
                    _data.writeString(bgani_path);
                    if (!this.mRemote.transact(Stub.TRANSACTION_setBootAnimation, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        _result = Stub.getDefaultImpl().setBootAnimation(bgani_path);
                        return _result;
                    }
                    _reply.readException();
                    _result = _reply.readInt();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Here the flag starts at 0 and becomes 1 when enable is true, the reverse of the key
             * setters' starting value, but the encoding on the wire is the same: true is 1.
             */
            public int setAdbDebug(boolean enable) throws RemoteException {
                int flag = 0;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken("android.app.SunSDKManagers");
                    if (enable) {
                        flag = 1;
                    }
                    _data.writeInt(flag);
                    if (!this.mRemote.transact(Stub.TRANSACTION_setAdbDebug, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        _result = Stub.getDefaultImpl().setAdbDebug(enable);
                        return _result;
                    }
                    _reply.readException();
                    _result = _reply.readInt();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Sends no arguments beyond the token; the implementation's int is the whole result.
             */
            public int wakeUpSP() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken("android.app.SunSDKManagers");
                    if (!this.mRemote.transact(Stub.TRANSACTION_wakeUpSP, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        _result = Stub.getDefaultImpl().wakeUpSP();
                        return _result;
                    }
                    _reply.readException();
                    _result = _reply.readInt();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Same shape as wakeUpSP, using code 20.
             */
            public int reSetSP() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken("android.app.SunSDKManagers");
                    if (!this.mRemote.transact(Stub.TRANSACTION_reSetSP, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        _result = Stub.getDefaultImpl().reSetSP();
                        return _result;
                    }
                    _reply.readException();
                    _result = _reply.readInt();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Unlike the int getters, this method tests the success branch first. The reply's
             * binder is handed to CommandTransfer.Stub.asInterface to obtain the interface, and
             * the fallback is used only when transact returns false.
             */
            public CommandTransfer getSPCommandService() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("android.app.SunSDKManagers");
                    if (this.mRemote.transact(Stub.TRANSACTION_getSPCommandService, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        CommandTransfer _result = CommandTransfer.Stub.asInterface(_reply.readStrongBinder());
                        return _result;
                    }
                    CommandTransfer _result2 = Stub.getDefaultImpl().getSPCommandService();
                    return _result2;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * state is forwarded as is: passing CHGLED_GREEN sends 2, and case 22 hands 2 to the
             * implementation.
             */
            public int setChargingLed(int state) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken("android.app.SunSDKManagers");
                    _data.writeInt(state);
                    if (!this.mRemote.transact(Stub.TRANSACTION_setChargingLed, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        _result = Stub.getDefaultImpl().setChargingLed(state);
                        return _result;
                    }
                    _reply.readException();
                    _result = _reply.readInt();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Encodes enable as 1 or 0 the same way as setAdbDebug; case 23 decodes it with a
             * non-zero test.
             */
            public int setTPStatus(boolean enable) throws RemoteException {
                int flag = 0;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken("android.app.SunSDKManagers");
                    if (enable) {
                        flag = 1;
                    }
                    _data.writeInt(flag);
                    if (!this.mRemote.transact(Stub.TRANSACTION_setTPStatus, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        _result = Stub.getDefaultImpl().setTPStatus(enable);
                        return _result;
                    }
                    _reply.readException();
                    _result = _reply.readInt();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * The status int is returned exactly as the implementation produced it; no value is
             * interpreted on this side.
             */
            public int getSPSecurityStatus() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken("android.app.SunSDKManagers");
                    if (!this.mRemote.transact(Stub.TRANSACTION_getSPSecurityStatus, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        _result = Stub.getDefaultImpl().getSPSecurityStatus();
                        return _result;
                    }
                    _reply.readException();
                    _result = _reply.readInt();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Same binder-returning pattern as getSPCommandService, with the reply's binder passed
             * to PinPad.Stub.asInterface.
             */
            public PinPad getPinService() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("android.app.SunSDKManagers");
                    if (this.mRemote.transact(Stub.TRANSACTION_getPinService, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        PinPad _result = PinPad.Stub.asInterface(_reply.readStrongBinder());
                        return _result;
                    }
                    PinPad _result2 = Stub.getDefaultImpl().getPinService();
                    return _result2;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * A string goes out and a boolean comes back as an int; _result starts false, so a
             * reply of 0 means false.
             */
            public boolean setSPTime(String str_time) throws RemoteException {
                boolean _result = false;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("android.app.SunSDKManagers");
                    _data.writeString(str_time);
                    if (!this.mRemote.transact(Stub.TRANSACTION_setSPTime, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        _result = Stub.getDefaultImpl().setSPTime(str_time);
                        return _result;
                    }
                    _reply.readException();
                    if (_reply.readInt() != 0) {
                        _result = true;
                    }
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * The string result is read after the header, so a null written by the implementation
             * comes back as null.
             */
            public String getSPTime() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                String _result;
                try {
                    _data.writeInterfaceToken("android.app.SunSDKManagers");
                    if (!this.mRemote.transact(Stub.TRANSACTION_getSPTime, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        _result = Stub.getDefaultImpl().getSPTime();
                        return _result;
                    }
                    _reply.readException();
                    _result = _reply.readString();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Has no argument and no result; only the exception header is checked.
             */
            public void setAndroidToDevMode() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("android.app.SunSDKManagers");
                    if (this.mRemote.transact(Stub.TRANSACTION_setAndroidToDevMode, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                    } else {
                        Stub.getDefaultImpl().setAndroidToDevMode();
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Same string-getter pattern as getSunSDKApiVersion, using code 29.
             */
            public String getOemVersion() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                String _result;
                try {
                    _data.writeInterfaceToken("android.app.SunSDKManagers");
                    if (!this.mRemote.transact(Stub.TRANSACTION_getOemVersion, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        _result = Stub.getDefaultImpl().getOemVersion();
                        return _result;
                    }
                    _reply.readException();
                    _result = _reply.readString();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Same string-getter pattern, using code 30.
             */
            public String getPrivateVersion() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                String _result;
                try {
                    _data.writeInterfaceToken("android.app.SunSDKManagers");
                    if (!this.mRemote.transact(Stub.TRANSACTION_getPrivateVersion, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        _result = Stub.getDefaultImpl().getPrivateVersion();
                        return _result;
                    }
                    _reply.readException();
                    _result = _reply.readString();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Same path-in, int-out pattern as setBootLogo, using code 31.
             */
            public int updateOEM(String path) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken("android.app.SunSDKManagers");
                    _data.writeString(path);
                    if (!this.mRemote.transact(Stub.TRANSACTION_updateOEM, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        _result = Stub.getDefaultImpl().updateOEM(path);
                        return _result;
                    }
                    _reply.readException();
                    _result = _reply.readInt();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Same path-in, int-out pattern, using code 32.
             */
            public int updatePrivate(String path) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken("android.app.SunSDKManagers");
                    _data.writeString(path);
                    if (!this.mRemote.transact(Stub.TRANSACTION_updatePrivate, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        _result = Stub.getDefaultImpl().updatePrivate(path);
                        return _result;
                    }
                    _reply.readException();
                    _result = _reply.readInt();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Only the buffer is sent. After the status int is read, the returned bytes overwrite
             * the caller's array, which must match the returned array in length.
             */
            public int readPCSerialPortWithBlock(byte[] data) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken("android.app.SunSDKManagers");
                    _data.writeByteArray(data);
                    if (!this.mRemote.transact(Stub.TRANSACTION_readPCSerialPortWithBlock, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        _result = Stub.getDefaultImpl().readPCSerialPortWithBlock(data);
                        return _result;
                    }
                    _reply.readException();
                    _result = _reply.readInt();
                    _reply.readByteArray(data);
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        /**
         * Returns the fallback installed by setDefaultImpl, or null if none has been set; every
         * Proxy method checks it after transact returns false.
         */
        public static SunSDKManagers getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }
    }

    /**
     * Every getter returns false, 0 or null, and every void method does nothing. As a class nested
     * in an interface it is implicitly static, and a non-null instance can be passed to
     * setDefaultImpl or subclassed to override only some methods.
     */
    public class Default implements SunSDKManagers {
        @Override
        public int openPCSerialPort(int baudrate) throws RemoteException {
            return 0;
        }

        @Override
        public void writePCSerialPort(byte[] data) throws RemoteException {
        }

        @Override
        public int setTPStatus(boolean enable) throws RemoteException {
            return 0;
        }

        @Override
        public boolean getStatusbarState() throws RemoteException {
            return false;
        }

        @Override
        public void setKeyPowerState(boolean disabled) throws RemoteException {
        }

        @Override
        public String getSPTime() throws RemoteException {
            return null;
        }

        @Override
        public int setAdbDebug(boolean enable) throws RemoteException {
            return 0;
        }

        @Override
        public void setStatusbarState(boolean disabled) throws RemoteException {
        }

        @Override
        public boolean getKeyBackState() throws RemoteException {
            return false;
        }

        @Override
        public String getOemVersion() throws RemoteException {
            return null;
        }

        @Override
        public void setKeyBackState(boolean disabled) throws RemoteException {
        }

        @Override
        public void setKeyRecentState(boolean disabled) throws RemoteException {
        }

        @Override
        public int wakeUpSP() throws RemoteException {
            return 0;
        }

        @Override
        public boolean getKeyRecentState() throws RemoteException {
            return false;
        }

        @Override
        public int getSPSecurityStatus() throws RemoteException {
            return 0;
        }

        @Override
        public int readPCSerialPortWithBlock(byte[] data) throws RemoteException {
            // Returns 0 and leaves the buffer untouched.
            return 0;
        }

        @Override
        public void setKeyHomeState(boolean disabled) throws RemoteException {
        }

        @Override
        public CommandTransfer getSPCommandService() throws RemoteException {
            return null;
        }

        @Override
        public PinPad getPinService() throws RemoteException {
            return null;
        }

        @Override
        public void closePCSerialPort() throws RemoteException {
        }

        @Override
        public String getSunSDKApiVersion() throws RemoteException {
            return null;
        }

        @Override
        public int updatePrivate(String path) throws RemoteException {
            return 0;
        }

        @Override
        public int setBootLogo(String bglogo_path) throws RemoteException {
            return 0;
        }

        /**
         * Returns 0 without touching data, readlen or timeout.
         */
        @Override
        public int readPCSerialPort(byte[] data, int readlen, long timeout) throws RemoteException {
            return 0;
        }

        @Override
        public boolean getKeyPowerState() throws RemoteException {
            return false;
        }

        @Override
        public int setBootAnimation(String bgani_path) throws RemoteException {
            return 0;
        }

        @Override
        public boolean setSPTime(String str_time) throws RemoteException {
            return false;
        }

        @Override
        public void setAndroidToDevMode() throws RemoteException {
        }

        @Override
        public int reSetSP() throws RemoteException {
            return 0;
        }

        @Override
        public boolean getKeyHomeState() throws RemoteException {
            return false;
        }

        @Override
        public String getPrivateVersion() throws RemoteException {
            return null;
        }

        @Override
        public int setChargingLed(int state) throws RemoteException {
            return 0;
        }

        @Override
        public int updateOEM(String path) throws RemoteException {
            return 0;
        }

        /**
         * No binder backs a Default object, so this returns null.
         */
        @Override
        public IBinder asBinder() {
            return null;
        }
    }
}
