/*
 * Parcelable wrapper that rebuilds a device event from a Parcel into one of two platform event
 * types, chosen by OplusPlatformCheck.isOplus(). CREATOR lets Android unparcel it through the
 * Parcel constructor.
 */
package com.heytap.addon.eventhub.sdk.aidl;

import android.os.Parcel;
import android.os.Parcelable;

import platform.OplusPlatformCheck;

public class DeviceEvent implements Parcelable {
    private com.oplus.eventhub.sdk.aidl.DeviceEvent mOplusDeviceEvent;
    private com.coloros.eventhub.sdk.aidl.DeviceEvent mColorDeviceEvent;
    /**
     * Only one delegate is filled from the parcel, and the other remains null.
     */
    public DeviceEvent(Parcel parcel){
        if (OplusPlatformCheck.isOplus()) {
            mOplusDeviceEvent = new com.oplus.eventhub.sdk.aidl.DeviceEvent(parcel);
        } else {
            mColorDeviceEvent = new com.coloros.eventhub.sdk.aidl.DeviceEvent(parcel);
        }
    }
    /**
     * newArray returns an array of nulls of the requested size, as the Parcelable contract
     * expects.
     */
    public static final Creator<DeviceEvent> CREATOR = new Creator<DeviceEvent>() {
        @Override
        public DeviceEvent createFromParcel(Parcel in) {
            return new DeviceEvent(in);
        }

        @Override
        public DeviceEvent[] newArray(int size) {
            return new DeviceEvent[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero means the parcelled form carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }





}
