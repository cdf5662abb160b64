/*
 * Stand-in for the phone maker's binder interface com.oplus.app.IOplusProtectConnection: the
 * answer to a keep-alive request.
 */
package com.oplus.app;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface IOplusProtectConnection extends IInterface {
    void onSuccess();

    void onTimeout();

    void onError(int errorCode);

    abstract class Stub extends Binder implements IOplusProtectConnection {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
