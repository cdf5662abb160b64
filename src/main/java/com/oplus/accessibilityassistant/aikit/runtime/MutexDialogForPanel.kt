package com.oplus.accessibilityassistant.aikit.runtime

import android.app.Dialog
import business.BusinessBinderSet
import com.coloros.accessibilityassistant.aikit.common.utils.LogUtils

/**
 * The dialog that asks before a kit panel replaces a running call or global summary. It keeps the
 * scene that asked and the start to run once the user agrees; the business side builds the
 * dialog itself.
 */
class MutexDialogForPanel {
    var alertDialog: Dialog? = null
        set(value) {
            field?.dismiss()
            field = value
        }
    private var sceneName: String? = null
    private var startMethod: (() -> Unit)? = null

    fun saveSceneInfo(sceneName: String, startMethod: () -> Unit) {
        this.sceneName = sceneName
        this.startMethod = startMethod
    }

    suspend fun showDialog(newSceneName: String, binderSet: BusinessBinderSet, summary: Any, startMethod: () -> Unit) {
        LogUtils.d(TAG, "showDialog, sceneName: $newSceneName")
        interceptKitCheck(newSceneName, startMethod, binderSet, summary)
        alertDialog?.show()
    }

    /** A showing dialog is shown again so that it lays out for the new configuration. */
    fun onConfigurationChange() {
        alertDialog?.takeIf { it.isShowing }?.let {
            it.dismiss()
            it.show()
        }
    }

    fun release() {
        LogUtils.d(TAG, "release, sceneName: $sceneName")
        alertDialog = null
        sceneName = null
        startMethod = null
    }

    companion object {
        private const val TAG = "MutexDialogForPanel"
    }
}
