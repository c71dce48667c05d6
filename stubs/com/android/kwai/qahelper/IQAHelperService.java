/* Stand-in of com.android.kwai.qahelper.IQAHelperService (the QA helper app's AIDL interface, not
 * served), written from its callers: the package name and floating-button calls, sent over the
 * binder as AIDL would (a local Stub is returned as is). */
package com.android.kwai.qahelper;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IQAHelperService extends IInterface {
    void setPackageName(String packageName) throws RemoteException;

    void showFloatingBtn() throws RemoteException;

    void hideFloatingBtn() throws RemoteException;

    abstract class Stub extends Binder implements IQAHelperService {
        static final String DESCRIPTOR = "com.android.kwai.qahelper.IQAHelperService";
        static final int SET_PACKAGE = FIRST_CALL_TRANSACTION, SHOW = SET_PACKAGE + 1, HIDE = SHOW + 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IQAHelperService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IQAHelperService ? (IQAHelperService) local : new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code < SET_PACKAGE || code > HIDE) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            if (code == SET_PACKAGE) {
                setPackageName(data.readString());
            } else if (code == SHOW) {
                showFloatingBtn();
            } else {
                hideFloatingBtn();
            }
            reply.writeNoException();
            return true;
        }

        private static final class Proxy implements IQAHelperService {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            private void call(int code, String arg) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (code == SET_PACKAGE) {
                        data.writeString(arg);
                    }
                    mRemote.transact(code, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setPackageName(String packageName) throws RemoteException {
                call(SET_PACKAGE, packageName);
            }

            @Override
            public void showFloatingBtn() throws RemoteException {
                call(SHOW, null);
            }

            @Override
            public void hideFloatingBtn() throws RemoteException {
                call(HIDE, null);
            }
        }
    }
}
