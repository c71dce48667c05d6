/*
 * Binder interface with a Stub and a Proxy for three calls: sendData with a byte array and an int
 * flag, flush, and setSessionId. asInterface hands a client the local implementation when the
 * binder lives in the same process, and otherwise wraps the binder in a Proxy. The Proxy writes
 * the interface token and arguments into a Parcel, transacts synchronously, and rethrows any
 * exception found in the reply. On the service side, onTransact checks the token, reads the
 * arguments in the order the Proxy wrote them, and dispatches by transaction code.
 */
package com.kwai.kanas.services;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IKanasService extends IInterface {
  void sendData(byte[] data, int flag) throws RemoteException;

  void flush() throws RemoteException;

  void setSessionId(String sessionId) throws RemoteException;

  abstract class Stub extends Binder implements IKanasService {
    public Stub() {
      // Registers this object under the descriptor, so queryLocalInterface returns it to callers
      // in the same process.
      attachInterface(this, "com.kwai.kanas.services.IKanasService");
    }

    public static IKanasService asInterface(IBinder obj) {
      // A null binder yields null rather than a Proxy.
      if ((obj == null)) {
        return null;
      }
      IInterface iin = obj.queryLocalInterface("com.kwai.kanas.services.IKanasService");
      if (((iin != null) && (iin instanceof IKanasService))) {
        return ((IKanasService) iin);
      }
      // Reached for a remote binder, or when the local object is not an IKanasService.
      return new IKanasService.Stub.Proxy(obj);
    }

    @Override
    public IBinder asBinder() {
      return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
      switch (code) {
        case INTERFACE_TRANSACTION: {
          // A descriptor query is answered with the interface name and needs no token check.
          reply.writeString("com.kwai.kanas.services.IKanasService");
          return true;
        }
        case TRANSACTION_sendData: {
          // enforceInterface throws SecurityException when the caller's token names a different
          // interface.
          data.enforceInterface("com.kwai.kanas.services.IKanasService");
          // Reads the byte array and then the int, mirroring the order written in Proxy.sendData.
          byte[] _arg0 = data.createByteArray();
          int _arg1 = data.readInt();
          this.sendData(_arg0, _arg1);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_flush: {
          data.enforceInterface("com.kwai.kanas.services.IKanasService");
          this.flush();
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_setSessionId: {
          data.enforceInterface("com.kwai.kanas.services.IKanasService");
          String _setArg0 = data.readString();
          this.setSessionId(_setArg0);
          reply.writeNoException();
          return true;
        }
        default: {
          // Unknown codes fall through to Binder's default handling.
          return super.onTransact(code, data, reply, flags);
        }
      }
    }

    /**
     * Codes count up from FIRST_CALL_TRANSACTION, and the Stub and the Proxy in any peer process
     * must number the calls identically.
     */
    static final int TRANSACTION_sendData = (IBinder.FIRST_CALL_TRANSACTION);

    static final int TRANSACTION_flush = (IBinder.FIRST_CALL_TRANSACTION + 1);

    static final int TRANSACTION_setSessionId = (IBinder.FIRST_CALL_TRANSACTION + 2);

    static final class Proxy implements IKanasService {
      private IBinder remote;

      Proxy(IBinder remote) {
        this.remote = remote;
      }

      @Override
      public final IBinder asBinder() {
        return remote;
      }

      @Override
      public final void sendData(byte[] execSql, int loglevel) throws RemoteException {
        // Both parcels are recycled in finally, even when transact or readException throws.
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken("com.kwai.kanas.services.IKanasService");
          data.writeByteArray(execSql);
          data.writeInt(loglevel);
          // A flag of 0 makes the call synchronous, so it blocks until the remote side writes its
          // reply.
          remote.transact(Stub.TRANSACTION_sendData, data, reply, 0);
          // Rethrows an exception that the remote side recorded in the reply.
          reply.readException();
        } finally {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public final void flush() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken("com.kwai.kanas.services.IKanasService");
          remote.transact(Stub.TRANSACTION_flush, data, reply, 0);
          reply.readException();
        } finally {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public final void setSessionId(String sessionId) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken("com.kwai.kanas.services.IKanasService");
          data.writeString(sessionId);
          remote.transact(Stub.TRANSACTION_setSessionId, data, reply, 0);
          reply.readException();
        } finally {
          reply.recycle();
          data.recycle();
        }
      }
    }
  }
}
