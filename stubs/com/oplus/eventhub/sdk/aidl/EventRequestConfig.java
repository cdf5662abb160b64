/*
 * Stand-in for the phone maker's event hub SDK class com.oplus.eventhub.sdk.aidl.EventRequestConfig:
 * the event types a client asks for, as they cross a binder.
 */
package com.oplus.eventhub.sdk.aidl;

import android.os.Parcel;
import android.os.Parcelable;

public class EventRequestConfig implements Parcelable {
    private final int[] eventTypes;

    public EventRequestConfig(Parcel in) {
        eventTypes = in.createIntArray();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeIntArray(eventTypes);
    }
}
