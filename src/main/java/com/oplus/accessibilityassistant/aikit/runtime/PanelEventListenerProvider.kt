/*
 * Builds a new KitEventListener on each invocation. Its data and user events go unchanged to
 * KitRunningTimeManager, with the scene name, event and nullable bundle passed through and the
 * manager's nullable Bundle result returned.
 */
package com.oplus.accessibilityassistant.aikit.runtime

import android.os.Bundle
import com.coloros.accessibilityassistant.aikit.runtimeinterface.KitEventListener

internal object PanelEventListenerProvider : () -> KitEventListener {
    override fun invoke(): KitEventListener {
        return object : KitEventListener {
            override fun onDataEvent(
                sceneName: String,
                event: String,
                bundle: Bundle?
            ): Bundle? = KitRunningTimeManager.onDataEvent(sceneName, event, bundle)

            override fun onUserEvent(
                sceneName: String,
                event: String,
                bundle: Bundle?
            ): Bundle? = KitRunningTimeManager.onUserEvent(sceneName, event, bundle)
        }
    }
}
