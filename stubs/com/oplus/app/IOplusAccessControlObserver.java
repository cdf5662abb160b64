/*
 * Stand-in for the phone maker's binder interface com.oplus.app.IOplusAccessControlObserver: told
 * when app lock (encrypt) or hidden apps are switched or change.
 */
package com.oplus.app;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IOplusAccessControlObserver extends IInterface {
    void onEncryptEnableChange(boolean enable) throws RemoteException;

    void onEncryptStateChange(OplusAccessControlInfo info) throws RemoteException;

    void onHideEnableChange(boolean enable) throws RemoteException;

    void onHideStateChange(OplusAccessControlInfo info) throws RemoteException;

    abstract class Stub extends Binder implements IOplusAccessControlObserver {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
