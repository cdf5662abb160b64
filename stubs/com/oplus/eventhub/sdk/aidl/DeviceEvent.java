/*
 * Stand-in for the phone maker's event hub SDK class com.oplus.eventhub.sdk.aidl.DeviceEvent: one
 * device event (type, state, extras) as it crosses a binder.
 */
package com.oplus.eventhub.sdk.aidl;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class DeviceEvent implements Parcelable {
    private final int eventType;
    private final int eventStateType;
    private final Bundle extras;

    public DeviceEvent(Parcel in) {
        eventType = in.readInt();
        eventStateType = in.readInt();
        extras = in.readBundle(DeviceEvent.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(eventType);
        dest.writeInt(eventStateType);
        dest.writeBundle(extras);
    }
}
