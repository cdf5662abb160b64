/*
 * Shows a language-selection dialog over a transparent, full-screen activity and reports the
 * choice to a remote ILanguageSelectCallback that arrives in the intent as a binder. onCreate
 * reads the binder and a "key_from" string, builds the dialog, then shows it after a 150 ms delay;
 * dismissing the dialog finishes the activity. The chosen language and the don't-show-again state
 * go to SubtitlePrefDb before the callback is notified. With "key_from" equal to RECORD, picking a
 * list item completes the choice at once; otherwise a positive button does, and it also reports an
 * export event.
 */
package com.coloros.accessibilityassistant.subtitle.callsummary.settings

import android.app.Activity
import android.os.Bundle
import android.os.IBinder
import android.view.WindowManager

import androidx.appcompat.app.AlertDialog

import com.coloros.accessibilityassistant.common.R
import com.coloros.accessibilityassistant.repository.SubtitlePrefDb
import com.coloros.accessibilityassistant.subtitle.SubtitleReporterOs14
import com.coloros.accessibilityassistant.subtitle.view.custom.LanguageCOUIAlertDialogBuilder
import com.coloros.accessibilityassistant.utils.AppLog
import com.coloros.accessibilityassistant.utils.CommonUtil
import com.coloros.accessibilityassistant.utils.ThreadUtils
import com.garberex.appcompat.theme.COUIThemeOverlay
import com.oplus.summary.ILanguageSelectCallback

class LanguageTransparentActivity : Activity() {

    private var dialogBuilder: LanguageCOUIAlertDialogBuilder? = null
    /**
     * Kept so the RECORD item listener can dismiss the dialog after reporting; it stays null until
     * the delayed show runs.
     */
    private var dialog: AlertDialog? = null
    /**
     * Null when the intent carried no binder; every send below is then skipped, but the
     * preferences are still written.
     */
    private var callback: ILanguageSelectCallback? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        CommonUtil.addActivity(this)
        COUIThemeOverlay.getInstance().applyThemeOverlays(this)

        window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)

        val binder: IBinder? = intent?.extras?.getBinder("binder")
        // A missing extras bundle or key leaves this empty, which selects the positive-button path
        // below.
        val key: String = intent?.extras?.getString("key_from") ?: ""
        callback = if (binder != null) {
            ILanguageSelectCallback.Stub.asInterface(binder)
        } else {
            null
        }

        dialogBuilder = LanguageCOUIAlertDialogBuilder(this).apply {
            setTitle(R.string.select_language_title)
            setChecked(false)
            // Back presses and outside taps don't close the dialog; it closes through its buttons
            // or dismiss(), and the dismiss listener then finishes the activity.
            setCancelable(false)
            setOnDismissListener { finish() }
            setNegativeButton(R.string.action_cancel) { _, _ ->
                callback?.let {
                    val bundle = Bundle().apply {
                        // switch 0 tells the caller the user cancelled; no language is sent.
                        putInt("switch", 0)
                    }
                    it.callback(bundle)
                }
            }
            if (RECORD == key) {
                setOnLanguageSelectedListener(object : LanguageCOUIAlertDialogBuilder.OnLanguageSelectedListener {
                    override fun onLanguageSelected(position: Int) {
                        var selectLanguage = dialogBuilder?.getSelectedLanguage() ?: ""
                        AppLog.d(TAG, "setPositiveButton, $selectLanguage")
                        SubtitlePrefDb.setSummaryLanguage(selectLanguage)
                        // The preference stores the negation of isChecked, so a checked box stores
                        // false.
                        SubtitlePrefDb.setNeedShowLanguageSelect(!(dialogBuilder?.isChecked ?: false))
                        callback?.let {
                            val bundle = Bundle().apply {
                                putString("language", selectLanguage)
                                // Here "checked" carries the same negated value that was written
                                // to the preference.
                                putBoolean(
                                    "checked",
                                    !(dialogBuilder?.isChecked ?: false)
                                )
                                putInt("switch", 1)
                            }
                            it.callback(bundle)
                        }
                        // Dismissal fires the dismiss listener set above, which finishes the
                        // activity.
                        dialog?.dismiss()
                    }
                })
            } else {
                setPositiveButton(
                    R.string.notify_recording_start,
                    { _, _ ->

                        var selectLanguage = dialogBuilder?.getSelectedLanguage() ?: ""
                        AppLog.d(TAG, "setPositiveButton, $selectLanguage")
                        SubtitlePrefDb.setSummaryLanguage(selectLanguage)
                        SubtitlePrefDb.setNeedShowLanguageSelect(!(dialogBuilder?.isChecked ?: false))
                        SubtitleReporterOs14.reportEventExport("export", selectLanguage)
                        callback?.let {
                            val bundle = Bundle().apply {
                                putString("language", selectLanguage)
                                // In this path "checked" is the raw isChecked value, while the
                                // stored preference is its negation.
                                putBoolean(
                                    "checked",
                                    dialogBuilder?.isChecked ?: false
                                )
                                putInt("switch", 1)
                            }
                            it.callback(bundle)
                        }
                    },
                    true
                )
            }
        }

        // The dialog is shown 150 ms later on the main thread, and the returned dialog is stored
        // for the RECORD path's dismiss().
        ThreadUtils.postToMainDelayed(150L) {
            dialogBuilder?.show()?.let {
                dialog = it
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the remote callback reference when the activity goes away.
        callback = null
        CommonUtil.removeActivity(this)
    }

    override fun finish() {
        super.finish()
        // Passing 0 for both animations makes the transparent activity close without a transition.
        overridePendingTransition(0, 0)
    }

    companion object {
        private const val TAG = "LanguageTransparentActivity"
        private const val RECORD: String = "RECORD"
    }

}
