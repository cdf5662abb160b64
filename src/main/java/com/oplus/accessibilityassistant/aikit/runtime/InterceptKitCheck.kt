/*
 * Records the new scene and its start action in the mutex dialog and stores an alert dialog built
 * by the service. Without a mutex dialog nothing happens.
 */
package com.oplus.accessibilityassistant.aikit.runtime

import business.BusinessBinderSet

internal suspend fun interceptKitCheck(
    newSceneName: String,
    startMethod: () -> Unit,
    serviceInterface: BusinessBinderSet,
    data: Any?
) {
    KitRunningTimeManager.mutexDialog?.let { mutexDiaLog ->
        mutexDiaLog.saveSceneInfo(newSceneName, startMethod)
        mutexDiaLog.alertDialog = serviceInterface.createAlertDialog(newSceneName, data, startMethod)
    }
}
