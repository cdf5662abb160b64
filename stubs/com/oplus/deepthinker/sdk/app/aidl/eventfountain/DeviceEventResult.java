/*
 * Stand-in for the phone maker's device-event SDK class
 * com.oplus.deepthinker.sdk.app.aidl.eventfountain.DeviceEventResult: one event that happened and
 * its state (enter, exit, update ...).
 */
package com.oplus.deepthinker.sdk.app.aidl.eventfountain;

import android.os.Bundle;

public class DeviceEventResult {
    private final int eventType;
    private final int eventStateType;
    private final Bundle extraData;

    public DeviceEventResult(int eventType, int eventStateType, Bundle extraData) {
        this.eventType = eventType;
        this.eventStateType = eventStateType;
        this.extraData = extraData;
    }

    public int getEventType() {
        return eventType;
    }

    public int getEventStateType() {
        return eventStateType;
    }

    public Bundle getExtraData() {
        return extraData;
    }
}
