/*
 * Stand-in for the trace service's binder interface com.oplus.utrace.lib.IUTraceInterface: takes
 * trace records (a JSON list, one JSON record, or a legacy Bundle record) and answers how many it
 * took. The trace service (or a test) implements Stub; a remote binder is reached by the proxy.
 */
package com.oplus.utrace.lib;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

/**
 * asInterface hands back the in-process Stub when the binder is local, else a Proxy. The Proxy
 * writes the interface token and argument, transacts, rethrows any remote exception, reads the int
 * result and recycles both parcels. Stub.onTransact checks the token, dispatches codes 1 to 3 to
 * the abstract methods, and writes no-exception then the result.
 */
public interface IUTraceInterface extends IInterface {
    String DESCRIPTOR = "com.oplus.utrace.lib.IUTraceInterface";

    int addTraces(List<String> records) throws RemoteException;

    int addTrace2(String record) throws RemoteException;

    int addTrace(Bundle record) throws RemoteException;

    abstract class Stub extends Binder implements IUTraceInterface {
        static final int TRANSACTION_addTraces = 1;
        static final int TRANSACTION_addTrace2 = 2;
        static final int TRANSACTION_addTrace = 3;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IUTraceInterface asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IUTraceInterface) {
                return (IUTraceInterface) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            int result;
            switch (code) {
                case TRANSACTION_addTraces:
                    data.enforceInterface(DESCRIPTOR);
                    result = addTraces(data.createStringArrayList());
                    break;
                case TRANSACTION_addTrace2:
                    data.enforceInterface(DESCRIPTOR);
                    result = addTrace2(data.readString());
                    break;
                case TRANSACTION_addTrace:
                    data.enforceInterface(DESCRIPTOR);
                    result = addTrace(data.readBundle(getClass().getClassLoader()));
                    break;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
            reply.writeNoException();
            reply.writeInt(result);
            return true;
        }

        private static class Proxy implements IUTraceInterface {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            private int call(int code, Parcel data) throws RemoteException {
                Parcel reply = Parcel.obtain();
                try {
                    remote.transact(code, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int addTraces(List<String> records) throws RemoteException {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                data.writeStringList(records);
                return call(TRANSACTION_addTraces, data);
            }

            @Override
            public int addTrace2(String record) throws RemoteException {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                data.writeString(record);
                return call(TRANSACTION_addTrace2, data);
            }

            @Override
            public int addTrace(Bundle record) throws RemoteException {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                data.writeBundle(record);
                return call(TRANSACTION_addTrace, data);
            }
        }
    }
}
