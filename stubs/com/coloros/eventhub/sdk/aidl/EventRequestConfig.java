/*
 * Stand-in for the older platform's event hub SDK class
 * com.coloros.eventhub.sdk.aidl.EventRequestConfig: the same request as
 * com.oplus.eventhub.sdk.aidl.EventRequestConfig under its earlier name.
 */
package com.coloros.eventhub.sdk.aidl;

import android.os.Parcel;

public class EventRequestConfig extends com.oplus.eventhub.sdk.aidl.EventRequestConfig {
    public EventRequestConfig(Parcel in) {
        super(in);
    }
}
