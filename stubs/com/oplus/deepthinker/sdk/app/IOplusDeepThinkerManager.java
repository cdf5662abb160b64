/*
 * Stand-in for the phone maker's device-event SDK class
 * com.oplus.deepthinker.sdk.app.IOplusDeepThinkerManager. It keeps each callback with the event
 * types it asked for and hands a device event (dispatchEvent, the event source's end) to the
 * callbacks that listen for its type.
 */
package com.oplus.deepthinker.sdk.app;

import android.content.Context;

import com.oplus.deepthinker.sdk.app.aidl.eventfountain.DeviceEventResult;
import com.oplus.deepthinker.sdk.app.aidl.eventfountain.Event;
import com.oplus.deepthinker.sdk.app.aidl.eventfountain.EventConfig;
import com.oplus.deepthinker.sdk.app.aidl.eventfountain.IEventCallback;

import java.util.LinkedHashMap;
import java.util.Map;

public class IOplusDeepThinkerManager {
    private static final IOplusDeepThinkerManager INSTANCE = new IOplusDeepThinkerManager();
    private final Map<IEventCallback, EventConfig> callbacks = new LinkedHashMap<>();

    public static IOplusDeepThinkerManager getInstance(Context context) {
        return INSTANCE;
    }

    /** 1 when the callback is registered, 0 when it was already, -1 for a null callback. */
    public synchronized int registerEventCallback(IEventCallback callback, EventConfig config) {
        if (callback == null || config == null) {
            return -1;
        }
        return callbacks.put(callback, config) == null ? 1 : 0;
    }

    /** 1 when the callback was registered, 0 otherwise. */
    public synchronized int unregisterEventCallback(IEventCallback callback) {
        return callbacks.remove(callback) != null ? 1 : 0;
    }

    public void dispatchEvent(DeviceEventResult result) {
        Map<IEventCallback, EventConfig> copy;
        synchronized (this) {
            copy = new LinkedHashMap<>(callbacks);
        }
        for (Map.Entry<IEventCallback, EventConfig> e : copy.entrySet()) {
            if (e.getValue().getEvents().contains(new Event(result.getEventType(), null))) {
                e.getKey().onEventStateChanged(result);
            }
        }
    }
}
