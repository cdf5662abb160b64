/*
 * Stand-in for the older platform's event hub SDK class com.coloros.eventhub.sdk.aidl.DeviceEvent:
 * the same event as com.oplus.eventhub.sdk.aidl.DeviceEvent under its earlier name.
 */
package com.coloros.eventhub.sdk.aidl;

import android.os.Parcel;

public class DeviceEvent extends com.oplus.eventhub.sdk.aidl.DeviceEvent {
    public DeviceEvent(Parcel in) {
        super(in);
    }
}
