/*
 * Stand-in for the phone maker's device-event SDK interface
 * com.oplus.deepthinker.sdk.app.aidl.eventfountain.IEventCallback: told device events.
 */
package com.oplus.deepthinker.sdk.app.aidl.eventfountain;

import android.os.IInterface;

public interface IEventCallback extends IInterface {
    void onEventStateChanged(DeviceEventResult result);
}
