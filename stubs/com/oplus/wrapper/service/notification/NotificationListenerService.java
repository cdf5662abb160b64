/*
 * Stand-in for the phone maker's wrapper
 * com.oplus.wrapper.service.notification.NotificationListenerService: the framework's
 * NotificationListenerService, whose registerAsSystemService it opens to the app.
 */
package com.oplus.wrapper.service.notification;

import android.content.ComponentName;
import android.content.Context;
import android.os.RemoteException;

public abstract class NotificationListenerService extends android.service.notification.NotificationListenerService {
    @Override
    public void registerAsSystemService(Context context, ComponentName componentName, int currentUser)
            throws RemoteException {
        super.registerAsSystemService(context, componentName, currentUser);
    }
}
