/*
 * Stand-in for the phone maker's device-event SDK class
 * com.oplus.deepthinker.sdk.app.aidl.eventfountain.Event: one event type to listen for.
 */
package com.oplus.deepthinker.sdk.app.aidl.eventfountain;

import android.os.Bundle;

import java.util.Objects;

public class Event {
    private final int eventType;
    private final Bundle extra;

    public Event(int eventType, Bundle extra) {
        this.eventType = eventType;
        this.extra = extra;
    }

    public int getEventType() {
        return eventType;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Event && ((Event) o).eventType == eventType;
    }

    @Override
    public int hashCode() {
        return Objects.hash(eventType);
    }
}
