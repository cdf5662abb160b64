/*
 * Stand-in for the IPC router SDK class com.heytap.epona.Request: one call to a component's
 * action, with its arguments.
 */
package com.heytap.epona;

import android.os.Bundle;

public final class Request {
    private final String componentName;
    private final String actionName;
    private final Bundle bundle;

    public Request(String componentName, String actionName, Bundle bundle) {
        this.componentName = componentName;
        this.actionName = actionName;
        this.bundle = bundle == null ? new Bundle() : bundle;
    }

    public String getComponentName() {
        return componentName;
    }

    public String getActionName() {
        return actionName;
    }

    public Bundle getBundle() {
        return bundle;
    }
}
