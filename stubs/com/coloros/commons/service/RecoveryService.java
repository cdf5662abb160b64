/*
 * Stand-in for the phone maker's settings-reset host class
 * com.coloros.commons.service.RecoveryService: the service the Settings app binds when the user
 * resets settings; each bind runs the app's recovery on this service's context.
 */
package com.coloros.commons.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

public abstract class RecoveryService extends Service {

    public abstract boolean doRecoveryOperation(Context context);

    public class RecoveryBinder extends Binder {
        /** Runs the recovery and tells whether it succeeded. */
        public boolean recover() {
            return doRecoveryOperation(RecoveryService.this);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new RecoveryBinder();
    }
}
