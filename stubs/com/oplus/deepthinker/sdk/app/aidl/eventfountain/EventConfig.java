/*
 * Stand-in for the phone maker's device-event SDK class
 * com.oplus.deepthinker.sdk.app.aidl.eventfountain.EventConfig: the events a callback listens for.
 */
package com.oplus.deepthinker.sdk.app.aidl.eventfountain;

import java.util.HashSet;
import java.util.Set;

public class EventConfig {
    private final Set<Event> events;

    public EventConfig(Set<Event> events) {
        this.events = new HashSet<>(events);
    }

    public Set<Event> getEvents() {
        return events;
    }
}
