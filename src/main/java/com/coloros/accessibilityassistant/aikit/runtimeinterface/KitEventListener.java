/*
 * Receives data events and user events, each named by module and action with a Bundle, and answers
 * with a Bundle.
 */
package com.coloros.accessibilityassistant.aikit.runtimeinterface;

import android.os.Bundle;

public interface KitEventListener {
    Bundle onDataEvent(String module, String action, final Bundle data);

    Bundle onUserEvent(String module, String action, final Bundle data);
}
