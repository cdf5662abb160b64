/*
 * Stand-in for the Notes app's binder interface
 * com.oplus.note.service.summarynote.ISummaryNoteApi: create a note from a bundle, take a client
 * callback (an IClientCallback, taken as its IInterface so that the host does not depend on the
 * app's copy of that interface), and update a note's summary. A Notes app (or a test) implements
 * Stub; a remote binder is reached through the proxy.
 */
package com.oplus.note.service.summarynote;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Carries three calls across a binder: asInterface returns the local implementation when the
 * binder lives in this process, otherwise a Proxy. Each Proxy method writes the interface token
 * and arguments, transacts by code and reads back any exception and the result. Stub.onTransact
 * checks the token, reads the same fields in the same order and calls the implementation. A null
 * bundle travels as a 0 flag, a present one as 1 followed by its contents.
 */
public interface ISummaryNoteApi extends IInterface {
    String DESCRIPTOR = "com.oplus.note.service.summarynote.ISummaryNoteApi";

    String createNote(Bundle noteInfo) throws RemoteException;

    void registerClientCallback(String key, IInterface callback) throws RemoteException;

    void updateSummaryData(String noteId, String summary, int summaryType) throws RemoteException;

    abstract class Stub extends Binder implements ISummaryNoteApi {
        static final int TRANSACTION_createNote = 1;
        static final int TRANSACTION_registerClientCallback = 2;
        static final int TRANSACTION_updateSummaryData = 3;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ISummaryNoteApi asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof ISummaryNoteApi) {
                return (ISummaryNoteApi) local;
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
            switch (code) {
                case TRANSACTION_createNote: {
                    data.enforceInterface(DESCRIPTOR);
                    String id = createNote(data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null);
                    reply.writeNoException();
                    reply.writeString(id);
                    return true;
                }
                case TRANSACTION_registerClientCallback: {
                    data.enforceInterface(DESCRIPTOR);
                    String key = data.readString();
                    IBinder binder = data.readStrongBinder();
                    registerClientCallback(key, binder == null ? null : () -> binder);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_updateSummaryData: {
                    data.enforceInterface(DESCRIPTOR);
                    updateSummaryData(data.readString(), data.readString(), data.readInt());
                    reply.writeNoException();
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements ISummaryNoteApi {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            private Parcel call(int code, Parcel data) throws RemoteException {
                Parcel reply = Parcel.obtain();
                try {
                    remote.transact(code, data, reply, 0);
                    reply.readException();
                    return reply;
                } catch (RemoteException | RuntimeException e) {
                    reply.recycle();
                    throw e;
                } finally {
                    data.recycle();
                }
            }

            @Override
            public String createNote(Bundle noteInfo) throws RemoteException {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                if (noteInfo != null) {
                    data.writeInt(1);
                    noteInfo.writeToParcel(data, 0);
                } else {
                    data.writeInt(0);
                }
                Parcel reply = call(TRANSACTION_createNote, data);
                try {
                    return reply.readString();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public void registerClientCallback(String key, IInterface callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                data.writeString(key);
                data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                call(TRANSACTION_registerClientCallback, data).recycle();
            }

            @Override
            public void updateSummaryData(String noteId, String summary, int summaryType) throws RemoteException {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                data.writeString(noteId);
                data.writeString(summary);
                data.writeInt(summaryType);
                call(TRANSACTION_updateSummaryData, data).recycle();
            }
        }
    }
}
