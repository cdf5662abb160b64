/*
 * Stand-in for the phone maker's device-event SDK class
 * com.oplus.deepthinker.sdk.app.aidl.eventfountain.EventCallback: a local IEventCallback binder.
 */
package com.oplus.deepthinker.sdk.app.aidl.eventfountain;

import android.os.Binder;
import android.os.IBinder;

public abstract class EventCallback extends Binder implements IEventCallback {
    @Override
    public IBinder asBinder() {
        return this;
    }
}
