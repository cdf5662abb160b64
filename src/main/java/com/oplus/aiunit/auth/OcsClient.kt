/*
 * A BaseClient subclass, typed to IBinder, that reports a fixed client name.
 */
package com.oplus.aiunit.auth

import android.content.Context
import android.os.IBinder
import android.os.Looper

import com.oplus.ocs.base.common.api.BaseClient

class OcsClient(context: Context, looper: Looper) :
    BaseClient<IBinder>(context, looper) {
    override fun getClientName(): String {
        // A fixed name handed back to the BaseClient layer.
        return "AI_CLIENT"
    }
}
