package com.oplus.aiunit.core.callback;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.oplus.aiunit.core.ParamPackage;

/**
 * Stand-in for the AI Unit platform's binder callback IProcessCallback: a named hook the platform
 * calls while processing a request (partial results, "should I stop?" polls).
 */
public interface IProcessCallback extends IInterface {
    String DESCRIPTOR = "com.oplus.aiunit.core.callback.IProcessCallback";

    String name() throws RemoteException;

    int onCallback(ParamPackage paramPackage) throws RemoteException;

    abstract class Stub extends Binder implements IProcessCallback {
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IProcessCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IProcessCallback ? (IProcessCallback) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
