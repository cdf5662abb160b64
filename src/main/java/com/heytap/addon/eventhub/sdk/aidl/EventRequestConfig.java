/*
 * Parcelable wrapper for an event request config that delegates to one of two platform config
 * types, picked with OplusPlatformCheck.isOplus(). Unlike DeviceEvent, both describeContents and
 * writeToParcel forward to that delegate, so parcelling round-trips through the platform type.
 */
package com.heytap.addon.eventhub.sdk.aidl;

import android.os.Parcel;
import android.os.Parcelable;

import platform.OplusPlatformCheck;

public class EventRequestConfig implements Parcelable{
    private com.oplus.eventhub.sdk.aidl.EventRequestConfig mOplusConfig;
    private com.coloros.eventhub.sdk.aidl.EventRequestConfig mColorConfig;

    /**
     * Reads the parcel into the platform-matching delegate; the other field stays null.
     */
    public EventRequestConfig(Parcel in){
        if (OplusPlatformCheck.isOplus()) {
            mOplusConfig = new com.oplus.eventhub.sdk.aidl.EventRequestConfig(in);
        } else {
            mColorConfig = new com.coloros.eventhub.sdk.aidl.EventRequestConfig(in);
        }
    }

    /**
     * Android calls createFromParcel when unparcelling, and it goes through the Parcel constructor
     * above.
     */
    public static final Creator<EventRequestConfig> CREATOR = new Creator<EventRequestConfig>() {
        @Override
        public EventRequestConfig createFromParcel(Parcel in) {
            return new EventRequestConfig(in);
        }

        @Override
        public EventRequestConfig[] newArray(int size) {
            return new EventRequestConfig[size];
        }
    };
    @Override
    public int describeContents() {
        // Returns the delegate's flags instead of a fixed zero.
        if (OplusPlatformCheck.isOplus()) {
            return mOplusConfig.describeContents();
        } else {
            return mColorConfig.describeContents();
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the delegate's own layout, which the Parcel constructor on the receiving side
        // reads back.
        if (OplusPlatformCheck.isOplus()) {
            mOplusConfig.writeToParcel(dest, flags);
        } else {
            mColorConfig.writeToParcel(dest, flags);
        }
    }
}
