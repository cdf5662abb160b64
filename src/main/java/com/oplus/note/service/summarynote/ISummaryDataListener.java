/*
 * Defines a Binder interface with one void callback that delivers summary data updates across
 * processes. Stub.asInterface returns the object itself for a same-process binder and a Proxy
 * otherwise. Proxy packs summaryId, summaryData and code into a Parcel under transaction 1.
 * Stub.onTransact unpacks them in the same order and invokes onSummaryDataUpdate. The reply
 * carries no value, only the exception status.
 */
package com.oplus.note.service.summarynote;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ISummaryDataListener extends IInterface {
    String DESCRIPTOR = "com.oplus.note.service.summarynote.ISummaryDataListener";

    void onSummaryDataUpdate(String summaryId, String summaryData, int code) throws RemoteException;

    /**
     * Ignores every update and returns null from asBinder, so it can serve where a listener object
     * is required but nothing should happen.
     */
    public static class Default implements ISummaryDataListener {
        @Override // android.os.IInterface
        public IBinder asBinder() {
            return null;
        }

        @Override // com.oplus.note.service.summarynote.ISummaryDataListener
        public void onSummaryDataUpdate(String summaryId, String summaryData, int code) throws RemoteException {
        }
    }

    public static abstract class Stub extends Binder implements ISummaryDataListener {
        /**
         * Must equal the 1 passed to transact in Proxy and the 1 tested in onTransact.
         */
        static final int TRANSACTION_onSummaryDataUpdate = 1;

        public Stub() {
            attachInterface(this, ISummaryDataListener.DESCRIPTOR);
        }

        /**
         * A null binder gives null, a same-process binder gives the Stub itself, and any other
         * binder gives a Proxy.
         */
        public static ISummaryDataListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iInterface = obj.queryLocalInterface(ISummaryDataListener.DESCRIPTOR);
            if (iInterface == null || !(iInterface instanceof ISummaryDataListener)) {
                return new Proxy(obj);
            }
            return (ISummaryDataListener) iInterface;
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return this;
        }

        @Override // android.os.Binder
        public boolean onTransact(int transaction, Parcel data, Parcel reply, int flags) throws RemoteException {
            // The token is checked only for user call codes, so the descriptor query below can
            // pass without one.
            if (transaction >= 1 && transaction <= 16777215) {
                data.enforceInterface(ISummaryDataListener.DESCRIPTOR);
            }
            if (transaction == 1598968902) {
                reply.writeString(ISummaryDataListener.DESCRIPTOR);
                return true;
            } else if (transaction != 1) {
                return super.onTransact(transaction, data, reply, flags);
            } else {
                // Reads two strings and then an int, matching Proxy's write order; changing the
                // order on either side would shift the fields into the wrong parameters.
                onSummaryDataUpdate(data.readString(), data.readString(), data.readInt());
                // The reply holds only the status, but the caller still reads it with
                // readException, so this line is required.
                reply.writeNoException();
                return true;
            }
        }

        private static class Proxy implements ISummaryDataListener {
            /**
             * Binder of the listener's process, through which each update is sent.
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
                return ISummaryDataListener.DESCRIPTOR;
            }

            @Override // com.oplus.note.service.summarynote.ISummaryDataListener
            public void onSummaryDataUpdate(String summaryId, String summaryData, int code) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(ISummaryDataListener.DESCRIPTOR);
                    data.writeString(summaryId);
                    data.writeString(summaryData);
                    data.writeInt(code);
                    // Flags 0 makes the caller block until the listener's onSummaryDataUpdate
                    // returns, even though no value comes back.
                    this.mRemote.transact(1, data, reply, 0);
                    reply.readException();
                } finally {
                    // Both Parcels go back to the pool in finally, including when transact or
                    // readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
