/*
 * Stand-in for the phone maker's framework class com.oplus.app.OplusAppEnterInfo: an app or
 * activity that has come to the front.
 */
package com.oplus.app;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class OplusAppEnterInfo implements Parcelable {
    public String targetName;
    public Intent intent;
    public String launchedFromPackage;
    public boolean firstStart;
    public boolean multiApp;
    public int windowMode;
    public Bundle extension = new Bundle();

    public OplusAppEnterInfo() {
    }

    protected OplusAppEnterInfo(Parcel in) {
        targetName = in.readString();
        intent = in.readParcelable(Intent.class.getClassLoader());
        launchedFromPackage = in.readString();
        firstStart = in.readInt() != 0;
        multiApp = in.readInt() != 0;
        windowMode = in.readInt();
        extension = in.readBundle(getClass().getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(targetName);
        dest.writeParcelable(intent, flags);
        dest.writeString(launchedFromPackage);
        dest.writeInt(firstStart ? 1 : 0);
        dest.writeInt(multiApp ? 1 : 0);
        dest.writeInt(windowMode);
        dest.writeBundle(extension);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<OplusAppEnterInfo> CREATOR = new Creator<OplusAppEnterInfo>() {
        @Override
        public OplusAppEnterInfo createFromParcel(Parcel in) {
            return new OplusAppEnterInfo(in);
        }

        @Override
        public OplusAppEnterInfo[] newArray(int size) {
            return new OplusAppEnterInfo[size];
        }
    };

    @Override
    public String toString() {
        return "OplusAppEnterInfo{targetName=" + targetName + ", firstStart=" + firstStart
                + ", windowMode=" + windowMode + "}";
    }
}
