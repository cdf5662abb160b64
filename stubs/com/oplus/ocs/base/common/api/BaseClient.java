/*
 * Stand-in for the phone maker's capability-service SDK class
 * com.oplus.ocs.base.common.api.BaseClient: a named client bound to a context and looper.
 */
package com.oplus.ocs.base.common.api;

import android.content.Context;
import android.os.Looper;

public abstract class BaseClient<T> implements Api.Client {
    public BaseClient(Context context, Looper looper) {
    }

    public abstract String getClientName();
}
