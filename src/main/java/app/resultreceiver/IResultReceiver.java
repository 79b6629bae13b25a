/*
 * Binder interface that carries one int result code plus an optional Bundle from one process to
 * another. The sending side wraps a remote IBinder in Proxy, which packs the arguments into a
 * Parcel and sends a one-way transaction. The receiving side subclasses Stub, whose onTransact
 * unpacks them in the same order and calls send. asInterface picks between the two, so a caller in
 * the same process calls the Stub directly with no packing. Both sides must agree on the
 * descriptor string and the field order.
 */
package app.resultreceiver;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IResultReceiver extends IInterface {
    void send(int resultCode, Bundle resultData) throws RemoteException;

    public static abstract class Stub extends Binder implements IResultReceiver {

        private static class Proxy implements IResultReceiver {
            /**
             * Fallback that send uses only when transact returns false; Stub.getDefaultImpl reads
             * it.
             */
            public static IResultReceiver sDefaultImpl;
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override // android.os.IInterface
            public IBinder asBinder() {
                return this.mRemote;
            }

            @Override
            public void send(int resultCode, Bundle resultData) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    // Layout on the wire is the descriptor, the result code, a presence flag (1 or
                    // 0), then the Bundle only when the flag is 1; onTransact reads exactly this
                    // order.
                    data.writeInterfaceToken("android.support.v4.os.IResultReceiver");
                    data.writeInt(resultCode);
                    if (resultData != null) {
                        data.writeInt(1);
                        resultData.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // FLAG_ONEWAY makes this a one-way call with no reply parcel; the default
                    // implementation is tried only when transact reports false.
                    if (!this.mRemote.transact(IBinder.FIRST_CALL_TRANSACTION, data, null, IBinder.FLAG_ONEWAY) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().send(resultCode, resultData);
                    }
                } finally {
                    // recycle sits in finally so the pooled Parcel goes back even if transact
                    // throws.
                    data.recycle();
                }
            }
        }

        public Stub() {
            attachInterface(this, "android.support.v4.os.IResultReceiver");
        }

        public static IResultReceiver asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // queryLocalInterface finds the Stub the constructor attached when the binder lives in
            // this process, and that object is returned as is; otherwise a Proxy wraps the binder.
            // A null binder gives null.
            IInterface localInterface = binder.queryLocalInterface("android.support.v4.os.IResultReceiver");
            if (localInterface == null || !(localInterface instanceof IResultReceiver)) {
                return new Proxy(binder);
            }
            return (IResultReceiver) localInterface;
        }

        public static IResultReceiver getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override // android.os.Binder
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code != IBinder.FIRST_CALL_TRANSACTION) {
                if (code != IBinder.INTERFACE_TRANSACTION) {
                    return super.onTransact(code, data, reply, flags);
                }
                // INTERFACE_TRANSACTION asks for the descriptor, which is written to reply; any
                // code other than the first call transaction goes to Binder's default handling.
                reply.writeString("android.support.v4.os.IResultReceiver");
                return true;
            }
            // The token written by Proxy.send is checked before any field is read; a presence flag
            // of 0 delivers a null Bundle.
            data.enforceInterface("android.support.v4.os.IResultReceiver");
            send(data.readInt(), data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null);
            return true;
        }
    }
}
