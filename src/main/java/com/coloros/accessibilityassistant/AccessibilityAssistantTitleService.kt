/*
 * Quick Settings tile that toggles subtitles. A click first collapses the panel through a
 * transparent dialog. If the subtitle view is showing, the click closes the combined card, or else
 * ends the first of summary, record or subtitle that reports finishing. Otherwise it starts
 * subtitles through SubtitleEnterProxyManager once overlay permission is in place. The tile label
 * is refreshed on bind, on start listening and on locale changes tracked in lastConfig, and the
 * proxy's overlay dialog is released on tile removal and destroy.
 */
package com.coloros.accessibilityassistant

import android.app.Dialog
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.IBinder
import android.service.quicksettings.TileService
import com.coloros.accessibilityassistant.cloud.SmartVoiceDataManger
import com.coloros.accessibilityassistant.common.R
import com.coloros.accessibilityassistant.subtitle.SubtitleViewManager
import com.coloros.accessibilityassistant.subtitle.SubtitleCardManager
import com.coloros.accessibilityassistant.subtitle.SubtitleReporterOs14
import com.coloros.accessibilityassistant.utils.AppLog
import com.coloros.accessibilityassistant.utils.ViewAnimUtils

/**
 * Tile service
 */
class AccessibilityAssistantTitleService : TileService() {
    companion object {
        private const val TAG = "AccessibilityAssistantTitleService"
    }

    /**
     * Created lazily in collapsePanels, reused on later clicks and cleared in onDestroy.
     */
    private var dialog: Dialog? = null
    /**
     * Seeded in onCreate and overwritten only when the locale changes, so diff() compares against
     * the configuration of the last label update.
     */
    private val lastConfig = Configuration()

    override fun onBind(intent: Intent?): IBinder? {
        val binder = super.onBind(intent)
        AppLog.debug(TAG, "onBind ")
        // Tile service活跃后主动更新名称
        updateTileLabel()
        return binder
    }

    /**
     * on start listening
     */
    override fun onStartListening() {
        super.onStartListening()
        // Tile service活跃后主动更新名称
        updateTileLabel()
    }

    override fun onTileRemoved() {
        super.onTileRemoved()
        SubtitleEnterProxyManager.instance.releaseOverlayDialog()
    }

    /**
     * on click
     */
    override fun onClick() {
        super.onClick()
        AppLog.debug(TAG, "onClick()")
        // The panel is collapsed before either branch, including the paths that return early.
        collapsePanels()

        if (SubtitleViewManager.instance.isRealShow()) {
            AppLog.warn(TAG, "getRealShow()")
            // While the combined card is shown, the click only closes it and nothing is finished.
            if (!SubtitleCardManager.instance.isCombineCardDismissed()) {
                SubtitleCardManager.instance.dispatchCall("onCloseClick",
                    null)
                AppLog.warn("SubtitleViewManager", "doBusinessOnResume: combineCard is show")
                return
            }
            when {
                ApplicationMutualExclusionControl.finishSummary() -> {
                    ViewAnimUtils.showMessageByIdWithDuration(R.string.fluid_summary_finished, R.drawable.global_logo)
                }
                ApplicationMutualExclusionControl.finishRecord() -> {
                    ViewAnimUtils.showMessageByIdWithDuration(R.string.fluid_record_finished, R.drawable.global_logo)
                }
                ApplicationMutualExclusionControl.finishSubtitle() -> {
                    ViewAnimUtils.showMessageByIdWithDuration(R.string.fluid_subtitle_finished,
                        R.drawable.global_logo)
                }
            }
        } else {
            // If the permission prompt is shown, nothing is started on this click.
            if (SubtitleEnterProxyManager.instance.showOverlayPermissionIfNeeded()) {
                AppLog.warn(TAG, "showOpenOverlaySwitchDialog()")
                return
            }

            SubtitleEnterProxyManager.instance.startRunning(true, true, false)
            SmartVoiceDataManger.clearRecommendCount()
            // Source "2" marks the tile entry, while CardCommandProvider reports "3".
            SubtitleReporterOs14.reportSubtitleEnter("2",
                isStart = true)
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // diff() returns bit flags for the fields that differ, so a language switch sets
        // CONFIG_LOCALE and the label is re-read in the new language.
        if (isLocaleChanged(newConfig.diff(lastConfig))) {
            lastConfig.setTo(newConfig)
            updateTileLabel()
        }

        // Forwarded on every configuration change, not only locale changes.
        SubtitleEnterProxyManager.instance.onConfigurationChanged(newConfig)
    }

    override fun onCreate() {
        super.onCreate()
        AppLog.debug(TAG, "onCreate()")
        lastConfig.setTo(resources.configuration)

        SubtitleEnterProxyManager.instance.onCreate()
    }

    override fun onDestroy() {
        AppLog.debug(TAG, "onDestroy ")
        SubtitleEnterProxyManager.instance.releaseOverlayDialog()
        dialog?.dismiss()
        dialog = null
        super.onDestroy()
    }

    private fun collapsePanels() {
        kotlin.runCatching {
            // TileService.showDialog collapses the Quick Settings panel. Any failure here is
            // logged and swallowed, so onClick still goes on.
            dialog = dialog ?: Dialog(baseContext)
            dialog?.window?.attributes?.dimAmount = 0f
            // A zero dim amount and a fully transparent background keep the briefly shown dialog
            // invisible.
            dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.parseColor("#00000000")))
            dialog?.let { showDialog(it) }
            dialog?.dismiss()
        }.getOrElse {
            AppLog.debug(TAG, "collapsePanels e = ${it.message}")
        }
    }

    private fun isLocaleChanged(changes: Int): Boolean {
        // Infix and binds tighter than !=. For example, changes = CONFIG_LOCALE or
        // CONFIG_ORIENTATION gives true, and CONFIG_ORIENTATION alone gives false.
        return changes and ActivityInfo.CONFIG_LOCALE != 0
    }

    private fun updateTileLabel() {
        // Skips the update while qsTile is null; onBind and onStartListening both retry it.
        val tile = qsTile ?: return
        AppLog.debug(TAG, "updateTileName")
        val title = getString(R.string.global_aigc_settings_title)
        tile.label = title
        tile.updateTile()
    }
}
