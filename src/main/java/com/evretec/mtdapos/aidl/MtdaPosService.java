/*
 * Provides a Binder interface through which a caller can ask a possibly remote service for a name
 * string and two IBinder handles. Stub is the serving side: onTransact matches the incoming code,
 * checks the interface token, calls the matching abstract method, then writes a no-exception
 * header followed by the result. asInterface gives callers either the same-process object directly
 * or a Proxy that writes the same token and code into a Parcel and reads the reply in the same
 * order. The TRANSACTION_ constants are the contract shared by both sides, and NullImpl answers
 * every call with null.
 */
package com.evretec.mtdapos.aidl;

import android.os.IBinder;
import android.os.RemoteException;


public interface MtdaPosService extends android.os.IInterface
{
	public static abstract class Stub extends android.os.Binder implements com.evretec.mtdapos.aidl.MtdaPosService
	{
		/**
		 * Interface token written by every proxy call and checked by enforceInterface on the
		 * serving side, so client and server must carry the identical string.
		 */
		private static final java.lang.String DESCRIPTOR = "com.evretec.mtdapos.aidl.MtdaPosService";
		public Stub()
		{
			// Registering this object under the descriptor is what lets queryLocalInterface find
			// it when caller and service share a process.
			this.attachInterface(this, DESCRIPTOR);
		}

		public static com.evretec.mtdapos.aidl.MtdaPosService asInterface(android.os.IBinder obj)
		{
			// A null binder, such as one from a service that is not bound, yields null rather than
			// a proxy.
			if ((obj==null)) {
				return null;
			}
			android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			// Same-process case: the caller gets the real object and its calls skip Parcel
			// marshalling entirely.
			if (((iin!=null)&&(iin instanceof com.evretec.mtdapos.aidl.MtdaPosService))) {
				return ((com.evretec.mtdapos.aidl.MtdaPosService)iin);
			}
			// Any other binder is wrapped so that each method call becomes a transact with a code
			// from the constants below.
			return new com.evretec.mtdapos.aidl.MtdaPosService.Stub.Proxy(obj);
		}

		public android.os.IBinder asBinder()
		{
			return this;
		}

		public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply,
				int flags) throws android.os.RemoteException
		{
			switch (code)
			{
			// Answers a descriptor query with the token and skips enforceInterface, because this
			// code carries no token in its data.
			case INTERFACE_TRANSACTION:
			{
				reply.writeString(DESCRIPTOR);
				return true;
			}
			case TRANSACTION_getName:
			{
				// enforceInterface throws a SecurityException when the token in the request
				// differs from DESCRIPTOR, so a mismatched client never reaches getName.
				data.enforceInterface(DESCRIPTOR);
				java.lang.String _result = this.getName();
				// The no-exception header must come before the result, because the proxy's
				// readException consumes it before reading the string.
				reply.writeNoException();
				reply.writeString(_result);
				return true;
			}
			case TRANSACTION_getBinder:
			{
				data.enforceInterface(DESCRIPTOR);
				android.os.IBinder _result = this.getBinder();
				reply.writeNoException();
				reply.writeStrongBinder(_result);
				return true;
			}
			case TRANSACTION_getSubBinder:
			{
				data.enforceInterface(DESCRIPTOR);
				android.os.IBinder _result = this.getSubBinder();
				reply.writeNoException();
				reply.writeStrongBinder(_result);
				return true;
			}
			default:
			{
				// Codes this stub does not know fall through to Binder's own handling.
				return super.onTransact(code, data, reply, flags);
			}
			}
		}

		private static class Proxy implements com.evretec.mtdapos.aidl.MtdaPosService
		{
			private android.os.IBinder remote;
			Proxy(android.os.IBinder remote)
			{
				this.remote = remote;
			}

			public android.os.IBinder asBinder()
			{
				return remote;
			}

			public java.lang.String getInterfaceDescriptor()
			{
				return DESCRIPTOR;
			}

			@Override public java.lang.String getName() throws android.os.RemoteException
			{
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				java.lang.String _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// When transact returns false and a default implementation has been set, that
					// implementation answers instead of the remote side.
					boolean _status = remote.transact(Stub.TRANSACTION_getName, _data, _reply, 0);
					if (!_status && getDefaultImpl() != null) {
						return getDefaultImpl().getName();
					}
					// readException rethrows an exception the serving side wrote; otherwise it
					// moves past the header so readString lands on the result.
					_reply.readException();
					_result = _reply.readString();
				}
				finally {
					// Recycling in finally returns both Parcels to the pool even when
					// readException throws.
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
			@Override public android.os.IBinder getBinder() throws android.os.RemoteException
			{
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				android.os.IBinder _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					boolean _status = remote.transact(Stub.TRANSACTION_getBinder, _data, _reply, 0);
					if (!_status && getDefaultImpl() != null) {
						return getDefaultImpl().getBinder();
					}
					_reply.readException();
					_result = _reply.readStrongBinder();
				}
				finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
			@Override public android.os.IBinder getSubBinder() throws android.os.RemoteException
			{
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				android.os.IBinder _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					boolean _status = remote.transact(Stub.TRANSACTION_getSubBinder, _data, _reply, 0);
					if (!_status && getDefaultImpl() != null) {
						return getDefaultImpl().getSubBinder();
					}
					_reply.readException();
					_result = _reply.readStrongBinder();
				}
				finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			/**
			 * Static fallback used by every Proxy, consulted only when transact returns false; it
			 * is written only through setDefaultImpl.
			 */
			public static com.evretec.mtdapos.aidl.MtdaPosService sDefaultImpl;
		}

		/**
		 * Can be set only once: a second call with a default already present throws
		 * IllegalStateException, while a null argument leaves things unchanged and returns false.
		 */
		public static boolean setDefaultImpl(com.evretec.mtdapos.aidl.MtdaPosService impl) {
			if (com.evretec.mtdapos.aidl.MtdaPosService.Stub.Proxy.sDefaultImpl != null) {
				throw new IllegalStateException("setDefaultImpl() called twice");
			}
			else if (impl != null) {
				com.evretec.mtdapos.aidl.MtdaPosService.Stub.Proxy.sDefaultImpl = impl;
				return true;
			}
			return false;
		}

		public static com.evretec.mtdapos.aidl.MtdaPosService getDefaultImpl() {
			return com.evretec.mtdapos.aidl.MtdaPosService.Stub.Proxy.sDefaultImpl;
		}

		/**
		 * Codes are offsets from FIRST_CALL_TRANSACTION; their order must be the same in the
		 * client and server builds, or calls reach the wrong method.
		 */
		static final int TRANSACTION_getName = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
		static final int TRANSACTION_getBinder = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
		static final int TRANSACTION_getSubBinder = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
	}

	/**
	 * Implementation that answers every method with null, including asBinder.
	 */
	class NullImpl implements MtdaPosService
	{
		@Override
		public IBinder asBinder()
		{
			return null;
		}

		@Override
		public String getName() throws RemoteException
		{
			return null;
		}

		@Override
		public IBinder getBinder() throws RemoteException
		{
			return null;
		}

		@Override
		public IBinder getSubBinder() throws RemoteException
		{
			return null;
		}
	}

	java.lang.String getName() throws android.os.RemoteException;
	android.os.IBinder getBinder() throws android.os.RemoteException;
	android.os.IBinder getSubBinder() throws android.os.RemoteException;
}
