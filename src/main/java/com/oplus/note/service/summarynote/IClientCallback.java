/*
 * Defines a Binder interface of four boolean-returning calls and the code that carries them
 * between processes. A caller turns an IBinder into an IClientCallback through Stub.asInterface,
 * which returns the object itself when the binder lives in the same process and otherwise wraps it
 * in Proxy. Proxy writes the descriptor token and the arguments into a Parcel and sends them with
 * a transaction code. On the receiving side, Stub.onTransact checks the token, reads the arguments
 * in the same order, calls the matching method and writes the result back as an int. Both sides
 * must agree on the codes 1 to 4 and on the argument order.
 */
package com.oplus.note.service.summarynote;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IClientCallback extends IInterface {
    /**
     * Proxy writes this value as the interface token and onTransact checks it, so both processes
     * must use the identical string or the check fails.
     */
    String DESCRIPTOR = "com.oplus.note.service.summarynote.IClientCallback";

    boolean isFunctionSupport(String functionName, String param) throws RemoteException;

    boolean onSummaryFileCopyEnd(String filePath) throws RemoteException;

    boolean recreateSummary(String summaryId, boolean b) throws RemoteException;

    boolean stopCreateSummary(String summaryId) throws RemoteException;

    /**
     * No-op implementation: every call returns false and asBinder returns null, so it can fill a
     * slot where an IClientCallback is needed but no remote side exists.
     */
    public static class Default implements IClientCallback {
        @Override // android.os.IInterface
        public IBinder asBinder() {
            return null;
        }

        @Override // com.oplus.note.service.summarynote.IClientCallback
        public boolean recreateSummary(String summaryId, boolean b) throws RemoteException {
            return false;
        }

        @Override // com.oplus.note.service.summarynote.IClientCallback
        public boolean stopCreateSummary(String summaryId) throws RemoteException {
            return false;
        }

        @Override // com.oplus.note.service.summarynote.IClientCallback
        public boolean onSummaryFileCopyEnd(String filePath) throws RemoteException {
            return false;
        }

        @Override // com.oplus.note.service.summarynote.IClientCallback
        public boolean isFunctionSupport(String functionName, String param) throws RemoteException {
            return false;
        }
    }

    public static abstract class Stub extends Binder implements IClientCallback {
        /**
         * These codes must match the literals Proxy passes to transact and the branches in
         * onTransact; for example, isFunctionSupport travels as 4 in both places.
         */
        static final int TRANSACTION_isFunctionSupport = 4;
        static final int TRANSACTION_onSummaryFileCopyEnd = 3;
        static final int TRANSACTION_recreateSummary = 1;
        static final int TRANSACTION_stopCreateSummary = 2;

        public Stub() {
            // Registering this object under the descriptor lets queryLocalInterface in asInterface
            // find it when the caller and the Stub share a process.
            attachInterface(this, IClientCallback.DESCRIPTOR);
        }

        /**
         * A null binder gives null. A same-process binder gives this Stub itself, so calls run
         * directly. Any other binder gives a Proxy that marshals every call.
         */
        public static IClientCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iInterface = obj.queryLocalInterface(IClientCallback.DESCRIPTOR);
            if (iInterface == null || !(iInterface instanceof IClientCallback)) {
                return new Proxy(obj);
            }
            return (IClientCallback) iInterface;
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return this;
        }

        @Override // android.os.Binder
        public boolean onTransact(int transaction, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Only user call codes in 1..16777215 carry an interface token, so the check is
            // skipped for system codes such as the descriptor query below.
            if (transaction >= 1 && transaction <= 16777215) {
                data.enforceInterface(IClientCallback.DESCRIPTOR);
            }
            // This code asks for the interface name; replying with the descriptor lets the
            // platform identify the binder without a token check.
            if (transaction == 1598968902) {
                reply.writeString(IClientCallback.DESCRIPTOR);
                return true;
            } else if (transaction == 1) {
                // The boolean arrives as an int because Proxy writes 1 or 0; any nonzero value
                // reads as true.
                boolean recreated = recreateSummary(data.readString(), data.readInt() != 0);
                // writeNoException must come before the result, because Proxy calls readException
                // before readInt.
                reply.writeNoException();
                reply.writeInt(recreated ? 1 : 0);
                return true;
            } else if (transaction == 2) {
                boolean stopped = stopCreateSummary(data.readString());
                reply.writeNoException();
                reply.writeInt(stopped ? 1 : 0);
                return true;
            } else if (transaction == 3) {
                boolean handled = onSummaryFileCopyEnd(data.readString());
                reply.writeNoException();
                reply.writeInt(handled ? 1 : 0);
                return true;
            } else if (transaction != 4) {
                // Codes other than 1 to 4 fall through to Binder's default handling.
                return super.onTransact(transaction, data, reply, flags);
            } else {
                // The two strings are read in the order Proxy writes them: the function name
                // first, then the param.
                boolean supported = isFunctionSupport(data.readString(), data.readString());
                reply.writeNoException();
                reply.writeInt(supported ? 1 : 0);
                return true;
            }
        }

        private static class Proxy implements IClientCallback {
            /**
             * Binder of the other process; every call is sent through it, and asBinder exposes it.
             */
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override // android.os.IInterface
            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return IClientCallback.DESCRIPTOR;
            }

            @Override // com.oplus.note.service.summarynote.IClientCallback
            public boolean recreateSummary(String summaryId, boolean b) throws RemoteException {
                // Each call takes two Parcels from the pool and returns both in finally, even when
                // transact or readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(IClientCallback.DESCRIPTOR);
                    data.writeString(summaryId);
                    data.writeInt(b ? 1 : 0);
                    // Flags 0 makes this a two-way call that blocks until the remote onTransact
                    // has written the reply.
                    this.mRemote.transact(1, data, reply, 0);
                    // readException rethrows an exception that the remote side wrote in place of
                    // writeNoException, so readInt is reached only on success.
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.oplus.note.service.summarynote.IClientCallback
            public boolean stopCreateSummary(String summaryId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(IClientCallback.DESCRIPTOR);
                    data.writeString(summaryId);
                    this.mRemote.transact(2, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.oplus.note.service.summarynote.IClientCallback
            public boolean onSummaryFileCopyEnd(String filePath) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(IClientCallback.DESCRIPTOR);
                    data.writeString(filePath);
                    this.mRemote.transact(3, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.oplus.note.service.summarynote.IClientCallback
            public boolean isFunctionSupport(String functionName, String param) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(IClientCallback.DESCRIPTOR);
                    data.writeString(functionName);
                    data.writeString(param);
                    this.mRemote.transact(4, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
