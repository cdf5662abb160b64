/*
 * Defines a five-method callback that crosses process boundaries through Android Binder: state
 * changes, errors, user and data events that return a Bundle, and a forced stop. Proxy turns each
 * call into a parcel that starts with the descriptor and carries a method code, then sends it with
 * transact; on the receiving side Stub.onTransact checks the token, reads the arguments in the
 * same order and dispatches to the implementing subclass, writing any returned Bundle back.
 * ParcelHelper encodes possibly-null Bundles with a presence flag, and asInterface chooses between
 * the local object and a Proxy.
 */
package com.coloros.accessibilityassistant.aikit.sdk;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface ISummaryKitServiceCallback extends IInterface {
    /**
     * Token written first into every request by Proxy and checked by Stub; it also keys
     * attachInterface and queryLocalInterface, so both sides must use the same string.
     */
    public static final String DESCRIPTOR = "com.coloros.accessibilityassistant.aikit.sdk.ISummaryKitServiceCallback";

    Bundle onDataEvent(String sceneName, String event, Bundle bundle) throws RemoteException;

    void onForceStop() throws RemoteException;

    void onSummaryKitError(String kitName, int i, String errorMsg) throws RemoteException;

    void onSummaryKitStateChange(String str, int i) throws RemoteException;

    Bundle onUserEvent(String sceneName, String event, Bundle bundle) throws RemoteException;

    /**
     * Encodes possibly-null Parcelables so that Stub and Proxy lay out Bundles identically.
     */
    public abstract class ParcelHelper {
        static Object readParcelable(Parcel parcel, Parcelable.Creator creator) {
            return readNullableParcelable(parcel, creator);
        }

        static void writeParcelable(Parcel parcel, Parcelable parcelable, int i) {
            writeNullableParcelable(parcel, parcelable, i);
        }

        /**
         * Reads the int flag first: any nonzero value means an object follows and the creator
         * builds it, while 0 yields null without consuming more data.
         */
        private static Object readNullableParcelable(Parcel parcel, Parcelable.Creator creator) {
            if (parcel.readInt() != 0) {
                return creator.createFromParcel(parcel);
            }
            return null;
        }

        /**
         * Writes 1 then the object's contents, or just 0 for null; readNullableParcelable depends
         * on this exact layout, e.g. a null Bundle takes one int.
         */
        private static void writeNullableParcelable(Parcel parcel, Parcelable parcelable, int i) {
            if (parcelable != null) {
                parcel.writeInt(1);
                parcelable.writeToParcel(parcel, i);
                return;
            }
            parcel.writeInt(0);
        }
    }

    /**
     * Base for the receiving side: a subclass implements the five methods and Binder calls
     * onTransact with each incoming parcel.
     */
    public abstract class Stub extends Binder implements ISummaryKitServiceCallback {
        /**
         * Method codes shared with Proxy's transact calls; changing a code on only one side would
         * run the wrong method or fall through to Binder's default handling.
         */
        static final int TRANSACTION_onDataEvent = 4;
        static final int TRANSACTION_onForceStop = 5;
        static final int TRANSACTION_onSummaryKitError = 2;
        static final int TRANSACTION_onSummaryKitStateChange = 1;
        static final int TRANSACTION_onUserEvent = 3;

        /**
         * Returns null for a null binder, the object itself when it was attached in this process
         * under DESCRIPTOR, and otherwise a Proxy that marshals calls over the binder.
         */
        public static ISummaryKitServiceCallback asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            if (queryLocalInterface == null || !(queryLocalInterface instanceof ISummaryKitServiceCallback)) {
                return new Proxy(iBinder);
            }
            return (ISummaryKitServiceCallback) queryLocalInterface;
        }

        /**
         * Registers this instance under DESCRIPTOR so that queryLocalInterface in asInterface
         * hands it back directly instead of wrapping it.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return this;
        }

        @Override // android.os.Binder
        public boolean onTransact(int i, Parcel parcel, Parcel reply, int flags) throws RemoteException {
            Bundle onDataEvent;
            Bundle onUserEvent;
            // Codes 1 through 16777215, which include all five method codes, must start with the
            // interface token; enforceInterface throws when the caller wrote a different one.
            if (i >= 1 && i <= 16777215) {
                parcel.enforceInterface(DESCRIPTOR);
            }
            // This code lies outside the checked range and replies with the descriptor string
            // alone.
            if (i == 1598968902) {
                reply.writeString(DESCRIPTOR);
                return true;
            } else if (i == 1) {
                onSummaryKitStateChange(parcel.readString(), parcel.readInt());
                reply.writeNoException();
                return true;
            } else if (i == 2) {
                // String, int, String here matches the order Proxy.onSummaryKitError writes
                // kitName, i and errorMsg; reordering either side would misread the parcel.
                onSummaryKitError(parcel.readString(), parcel.readInt(), parcel.readString());
                reply.writeNoException();
                return true;
            } else if (i == 3) {
                onUserEvent = onUserEvent(parcel.readString(), parcel.readString(), (Bundle) ParcelHelper.readParcelable(parcel, Bundle.CREATOR));
                reply.writeNoException();
                // The result goes out with a presence flag and flags value 1, so a null return
                // reaches the caller as null.
                ParcelHelper.writeParcelable(reply, onUserEvent, 1);
                return true;
            } else if (i == 4) {
                onDataEvent = onDataEvent(parcel.readString(), parcel.readString(), (Bundle) ParcelHelper.readParcelable(parcel, Bundle.CREATOR));
                reply.writeNoException();
                ParcelHelper.writeParcelable(reply, onDataEvent, 1);
                return true;
            } else if (i != 5) {
                // Codes other than 1 to 5 and the descriptor query are left to Binder's own
                // onTransact.
                return super.onTransact(i, parcel, reply, flags);
            } else {
                onForceStop();
                reply.writeNoException();
                return true;
            }
        }

        /**
         * Caller-side implementation that forwards each method over the wrapped binder.
         */
        private static class Proxy implements ISummaryKitServiceCallback {
            private IBinder remote;

            @Override // android.os.IInterface
            public IBinder asBinder() {
                return this.remote;
            }

            Proxy(IBinder iBinder) {
                this.remote = iBinder;
            }

            @Override // com.coloros.accessibilityassistant.aikit.sdk.ISummaryKitServiceCallback
            public void onSummaryKitStateChange(String str, int i) throws RemoteException {
                // Both parcels come from the pool and are recycled in finally, even when transact
                // or readException throws.
                Parcel obtain = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(Stub.DESCRIPTOR);
                    obtain.writeString(str);
                    obtain.writeInt(i);
                    // Flags 0 makes the call synchronous, so this blocks until the remote
                    // onTransact has written its reply.
                    this.remote.transact(1, obtain, reply, 0);
                    // Rethrows an exception the remote side wrote into the reply; otherwise it
                    // consumes the no-exception marker.
                    reply.readException();
                } finally {
                    reply.recycle();
                    obtain.recycle();
                }
            }

            @Override // com.coloros.accessibilityassistant.aikit.sdk.ISummaryKitServiceCallback
            public void onSummaryKitError(String kitName, int i, String errorMsg) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(Stub.DESCRIPTOR);
                    obtain.writeString(kitName);
                    obtain.writeInt(i);
                    obtain.writeString(errorMsg);
                    this.remote.transact(2, obtain, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    obtain.recycle();
                }
            }

            @Override // com.coloros.accessibilityassistant.aikit.sdk.ISummaryKitServiceCallback
            public Bundle onUserEvent(String sceneName, String event, Bundle bundle) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(Stub.DESCRIPTOR);
                    obtain.writeString(sceneName);
                    obtain.writeString(event);
                    // The argument Bundle goes out with flags 0 behind a presence flag, so null is
                    // allowed and arrives in Stub as null.
                    ParcelHelper.writeParcelable(obtain, bundle, 0);
                    this.remote.transact(3, obtain, reply, 0);
                    reply.readException();
                    // The return value is read before finally recycles reply, since the return
                    // expression is evaluated first.
                    return (Bundle) ParcelHelper.readParcelable(reply, Bundle.CREATOR);
                } finally {
                    reply.recycle();
                    obtain.recycle();
                }
            }

            @Override // com.coloros.accessibilityassistant.aikit.sdk.ISummaryKitServiceCallback
            public Bundle onDataEvent(String sceneName, String event, Bundle bundle) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(Stub.DESCRIPTOR);
                    obtain.writeString(sceneName);
                    obtain.writeString(event);
                    ParcelHelper.writeParcelable(obtain, bundle, 0);
                    this.remote.transact(4, obtain, reply, 0);
                    reply.readException();
                    return (Bundle) ParcelHelper.readParcelable(reply, Bundle.CREATOR);
                } finally {
                    reply.recycle();
                    obtain.recycle();
                }
            }

            @Override // com.coloros.accessibilityassistant.aikit.sdk.ISummaryKitServiceCallback
            public void onForceStop() throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(Stub.DESCRIPTOR);
                    this.remote.transact(5, obtain, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    obtain.recycle();
                }
            }
        }
    }
}
