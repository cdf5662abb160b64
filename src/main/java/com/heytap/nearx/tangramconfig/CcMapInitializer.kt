/*
 * Builds a new, empty ConcurrentHashMap on each invocation, keyed by BuildKey and holding weak
 * references to TangramConfigCtrl instances.
 */
package com.heytap.nearx.tangramconfig

import com.heytap.nearx.tangramconfig.device.BuildKey
import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentHashMap
import kotlin.jvm.functions.Function0

private object CcMapInitializer :
    Function0<ConcurrentHashMap<BuildKey, WeakReference<TangramConfigCtrl>>> {

    override fun invoke(): ConcurrentHashMap<BuildKey, WeakReference<TangramConfigCtrl>> {
        return ConcurrentHashMap()
    }
}
