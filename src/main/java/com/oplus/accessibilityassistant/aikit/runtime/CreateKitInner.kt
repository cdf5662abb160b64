/*
 * Creates or reuses a kit application for a scene, with KitRunningTimeManager.kitApplicationMap
 * keyed by scene name. A cached entry is reused only when the scene is already mapped and the
 * caller package equals currentPackageName. Otherwise a new kit from KitFactory is set up with a
 * KitContextImpl and the shared panel listener, then stored. Both paths report
 * ComponentState.CREATED for the scene and then run the optional callback.
 */
package com.oplus.accessibilityassistant.aikit.runtime

import android.content.Context
import com.coloros.accessibilityassistant.aikit.common.utils.LogUtils
import com.coloros.accessibilityassistant.aikit.sdk.ComponentState

internal suspend fun createKitInner(
    sceneName: String,
    currentPackageName: String,
    callPackage: String,
    callback: (() -> Unit)?,
    context: Context,
) {
    if (KitRunningTimeManager.kitApplicationMap.containsKey(sceneName) && currentPackageName == callPackage) {
        LogUtils.i(
            "KitRunningTimeManager",
            "createKitInner, sceneName: $sceneName, kitApplication: ${KitRunningTimeManager.kitApplicationMap}"
        );
        KitRunningTimeManager.onKitStateChange(
            sceneName,
            ComponentState.CREATED.value,
            callPackage
        )
    } else {
        // A different caller invalidates the cached kit applications
        if (currentPackageName != callPackage) {
            KitRunningTimeManager.kitApplicationMap.clear()
        }
        val kitInstance = KitFactory.getKitInstance(context)
        val kitContextImpl = KitContextImpl(callPackage, sceneName, KitRunningTimeManager.windowController)
        // A null instance leaves the map unchanged. The kit gets onCreate and its listener before
        // it is stored.
        kitInstance?.let {
            it.onCreate(context, kitContextImpl, sceneName)
            it.setPanelEventListener(sceneName, KitRunningTimeManager.panelEventListener)
            KitRunningTimeManager.kitApplicationMap[sceneName] = it
        }
        LogUtils.i(
            "KitRunningTimeManager",
            "createKitInner1, sceneName: $sceneName, kitApplication: ${KitRunningTimeManager.kitApplicationMap}"
        )
        KitRunningTimeManager.onKitStateChange(
            sceneName,
            ComponentState.CREATED.value,
            callPackage
        )
    }
    if (callback != null) {
        callback.invoke()
    }
}
