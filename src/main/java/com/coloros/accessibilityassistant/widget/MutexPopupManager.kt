/*
 * Shows a non-cancelable open-or-cancel alert when the user asks for a feature while a conflicting
 * one is active, and reports the choice to a MutexResultListener. Each public show method builds a
 * title and gets a message from a MutualExclusionState through getSummaryMessage. It then makes
 * three calls on other components and hands off to showDialog. showDialog sets the combined card
 * state to 1, records page exposure and stores the new dialog in a companion field. Because that
 * field is shared by every instance, dismissDialog and isDialogShowing act on the most recent
 * dialog from any of them.
 */
package com.coloros.accessibilityassistant.widget

import android.content.Context
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.view.ContextThemeWrapper
import card.CardManager
import com.coloros.accessibilityassistant.AccessibilityApplication
import com.coloros.accessibilityassistant.ApplicationMutualExclusionControl
import com.coloros.accessibilityassistant.aikit.common.utils.track.TrackPanelUtil
import com.coloros.accessibilityassistant.common.R
import com.coloros.accessibilityassistant.utils.setBackInvokedCallbackAndDismissListener
import com.garberex.appcompat.dialog.COUIAlertDialogBuilder
import com.garberex.appcompat.theme.COUIThemeOverlay
import business.BusinessServiceLocator
import speech.PanelCallbacks
import speech.SpeechImplRouter
import subtitle.ExitListener
import subtitle.SubtitleImplRouter
import app.summary.SummaryPanelHolder
import java.lang.ref.WeakReference

class MutexPopupManager(
    private val context: Context,
    private val listener: MutexResultListener?
) {

    fun interface MutexResultListener {
        fun onResult(isOpen: Boolean)
    }

    interface MutexChoiceListener {
        fun onChoice(isOpen: Boolean)
    }

    /**
     * Holds the listener only through a WeakReference, so a result is dropped once the listener
     * has been collected. showDialog creates one instance per button, and both wrap the same
     * listener.
     */
    private class MutexDialogClickListener(
        listener: MutexResultListener?
    ) : DialogInterface.OnClickListener {

        private val dialogRef = WeakReference(listener)

        /**
         * which is DialogInterface.BUTTON_NEGATIVE (-2) or BUTTON_POSITIVE (-1); any other value
         * only records exposure. This exposure call with false pairs with the call with true made
         * when the dialog is shown.
         */
        override fun onClick(dialog: DialogInterface, which: Int) {
            TrackPanelUtil.trackPanelPageExposure("", false, pageName = MUTEX_POP_PAGE)
            when (which) {
                -2 -> {
                    TrackPanelUtil.trackPanelClick("", "cancel", MUTEX_POP_PAGE)
                    // Cancel reports false first, then clears the summary panel's
                    // exit-without-save flag and returns the combined card to state 0. Each of the
                    // last two steps is skipped when its holder returns null.
                    dialogRef.get()?.onResult(false)
                    SummaryPanelHolder.getInstance().panel?.setSummaryExitWithoutSave(false)
                    CardManager.getInstance().cardInterface?.setCombineCardState(0)
                }
                -1 -> {
                    TrackPanelUtil.trackPanelClick("", "enable", MUTEX_POP_PAGE)
                    // Open reports true and leaves the card state and summary panel untouched
                    // here.
                    dialogRef.get()?.onResult(true)
                }
            }
        }
    }

    /**
     * Branches are tested top to bottom and the first true flag wins. For example, with
     * summaryOpen and subtitleOpen both true the result is the call-summary text, and the subtitle
     * branch is never reached. isAiSummaryOpen is read only in the subtitleOpen branch.
     */
    private fun getSummaryMessage(
        mutexStatus: ApplicationMutualExclusionControl.MutualExclusionState,
        isAiSummaryOpen: Boolean = false
    ): String {
        return when {
            mutexStatus.summaryOpen -> {
                context.getString(
                    R.string.open_ai_summary_message,
                    context.getString(R.string.ai_call_summary)
                )
            }
            mutexStatus.speechOpen -> {
                context.getString(
                    R.string.open_ai_summary_message,
                    context.getString(R.string.voice_summary_v1)
                )
            }
            // speechOpen and recordOpen produce the same voice-summary text.
            mutexStatus.recordOpen -> {
                context.getString(
                    R.string.open_ai_summary_message,
                    context.getString(R.string.voice_summary_v1)
                )
            }
            mutexStatus.subtitleOpen -> {
                // Example: with subtitleOpen alone and isAiSummaryOpen true, the result is the
                // open message naming the AI voice summary. With false, it is the
                // close-without-saving message naming the AIGC settings title.
                if (isAiSummaryOpen) {
                    context.getString(
                        R.string.open_ai_summary_message,
                        context.getString(R.string.summary_ai_voice)
                    )
                } else {
                    context.getString(
                        R.string.close_function_text_not_save,
                        context.getString(R.string.global_aigc_settings_title)
                    )
                }
            }
            mutexStatus.summaryArticleOpen -> {
                context.getString(
                    R.string.open_ai_summary_message,
                    context.getString(R.string.summary_ai_article)
                )
            }
            mutexStatus.summaryWriterOpen -> {
                context.getString(
                    R.string.open_ai_summary_message,
                    context.getString(R.string.summary_ai_write)
                )
            }
            // rtAsrOpen, and any state with no flag set, both give the close-without-saving text
            // naming the app.
            mutexStatus.rtAsrOpen -> {
                context.getString(
                    R.string.close_function_text_not_save,
                    context.getString(R.string.app_name_os14)
                )
            }
            else -> {
                context.getString(
                    R.string.close_function_text_not_save,
                    context.getString(R.string.app_name_os14)
                )
            }
        }
    }

    /**
     * Maps a scene name to the feature label used in the AI summary title. "article" gives the
     * article label, and "document" or "note" give the writer label. Anything else, including an
     * unknown name, gives the AIGC settings title.
     */
    private fun getSceneTitle(sceneName: String): String {
        return when (sceneName) {
            "article" -> {
                context.getString(R.string.summary_ai_article)
            }
            "document", "note" -> {
                context.getString(R.string.summary_ai_write)
            }
            else -> {
                context.getString(R.string.global_aigc_settings_title)
            }
        }
    }

    private fun showDialog(title: String, message: String) {
        // The combined card is in state 1 while the prompt shows; every dismissal path below sets
        // it back to 0.
        CardManager.getInstance().cardInterface?.setCombineCardState(1)

        TrackPanelUtil.trackPanelPageExposure("", true, pageName = MUTEX_POP_PAGE)

        // The theme is built from AccessibilityApplication.sContext, not from the context passed
        // to the constructor. The theme is set again and overlays are applied before the builder
        // reads it.
        val contextThemeWrapper = ContextThemeWrapper(AccessibilityApplication.sContext, R.style.ThemeDialogAlert).apply {
            setTheme(R.style.ThemeDialogAlert)
            COUIThemeOverlay.getInstance().applyThemeOverlays(this)
        }

        val builder = COUIAlertDialogBuilder(contextThemeWrapper).apply {
            setTitle(title)
            setMessage(message)
            // Each button gets its own click listener. With setCancelable(false), the dialog
            // cannot be cancelled by an outside tap.
            setPositiveButton(R.string.action_open, MutexDialogClickListener(listener))
            setNegativeButton(R.string.action_cancel, MutexDialogClickListener(listener))
            setCancelable(false)
        }

        // Replaces whatever dialog the companion field held; the earlier one is not dismissed
        // here.
        dialog = builder.create().apply {
            // This handler returns the card to state 0, dismisses the dialog and reports false.
            // That matches Cancel, except that the summary panel call is left out.
            setBackInvokedCallbackAndDismissListener {
                CardManager.getInstance().cardInterface?.setCombineCardState(0)
                dismiss()
                listener?.onResult(false)
            }
        }

        // The window type is set before show() because it must be in place before the window is
        // added.
        dialog?.window?.setType(2314)
        dialog?.show()
    }

    /**
     * Resets the card state even when no dialog exists, and does not notify the listener.
     */
    fun dismissDialog() {
        CardManager.getInstance().cardInterface?.setCombineCardState(0)
        dialog?.dismiss()
    }

    /**
     * False when no dialog has been created.
     */
    fun isDialogShowing(): Boolean = dialog?.isShowing ?: false

    /**
     * Every show method makes these three calls in this order before showDialog. Each is skipped
     * when its locator or router returns null. A non-null result that is not of the cast type
     * makes the cast throw.
     */
    fun showTurnedOnCallSummary(mutexStatus: ApplicationMutualExclusionControl.MutualExclusionState) {
        val title = AccessibilityApplication.sContext.getString(R.string.turned_on_call_summary_v1)
        val message = getSummaryMessage(mutexStatus)
        BusinessServiceLocator.getInstance().getCallServiceListener()?.closeMutexDialogs()
        (SubtitleImplRouter.instance.getUiInterface() as ExitListener?)?.onEmpty()
        (SpeechImplRouter.instance.getServiceInterface() as PanelCallbacks?)?.isInteractive()
        showDialog(title, message)
    }

    /**
     * The title names the feature chosen from sceneName. The message passes true, so a subtitle
     * conflict reads as the AI voice summary.
     */
    fun showAiSummaryOpenDialog(
        mutexStatus: ApplicationMutualExclusionControl.MutualExclusionState,
        sceneName: String
    ) {
        val title = AccessibilityApplication.sContext.getString(
            R.string.open_ai_summary_title,
            getSceneTitle(sceneName)
        )
        val message = getSummaryMessage(mutexStatus, true)
        BusinessServiceLocator.getInstance().getCallServiceListener()?.closeMutexDialogs()
        (SubtitleImplRouter.instance.getUiInterface() as ExitListener?)?.onEmpty()
        (SpeechImplRouter.instance.getServiceInterface() as PanelCallbacks?)?.isInteractive()
        showDialog(title, message)
    }

    fun showTurnedOnAiSummary(mutexStatus: ApplicationMutualExclusionControl.MutualExclusionState) {
        val title = AccessibilityApplication.sContext.getString(R.string.turned_on_ai_summary)
        val message = getSummaryMessage(mutexStatus)
        BusinessServiceLocator.getInstance().getCallServiceListener()?.closeMutexDialogs()
        (SubtitleImplRouter.instance.getUiInterface() as ExitListener?)?.onEmpty()
        (SpeechImplRouter.instance.getServiceInterface() as PanelCallbacks?)?.isInteractive()
        showDialog(title, message)
    }

    fun showOpenAccessDialog(
        mutexStatus: ApplicationMutualExclusionControl.MutualExclusionState
    ) {
        val title = AccessibilityApplication.sContext.getString(R.string.open_access_dialog_title_os14)
        val message = getSummaryMessage(mutexStatus)
        BusinessServiceLocator.getInstance().getCallServiceListener()?.closeMutexDialogs()
        (SubtitleImplRouter.instance.getUiInterface() as ExitListener?)?.onEmpty()
        (SpeechImplRouter.instance.getServiceInterface() as PanelCallbacks?)?.isInteractive()
        showDialog(title, message)
    }

    fun showOpenSummaryDialog(
        mutexStatus: ApplicationMutualExclusionControl.MutualExclusionState
    ) {
        // Example: with subtitleOpen and summaryArticleOpen both true, the title names the AI
        // voice summary. The subtitle branch also matches first and, since true is passed, gives
        // the open message rather than the close-without-saving one.
        val isSummaryWriter = mutexStatus.summaryArticleOpen || mutexStatus.summaryWriterOpen
        val title = if (isSummaryWriter) {
            AccessibilityApplication.sContext.getString(
                R.string.open_ai_summary_title,
                AccessibilityApplication.sContext.getString(R.string.summary_ai_voice)
            )
        } else {
            AccessibilityApplication.sContext.getString(R.string.common_open_subtitle_dialog_title_os15)
        }
        val message = getSummaryMessage(mutexStatus, isSummaryWriter)
        BusinessServiceLocator.getInstance().getCallServiceListener()?.closeMutexDialogs()
        (SubtitleImplRouter.instance.getUiInterface() as ExitListener?)?.onEmpty()
        (SpeechImplRouter.instance.getServiceInterface() as PanelCallbacks?)?.isInteractive()
        showDialog(title, message)
    }

    /**
     * Produces the same title and message as showTurnedOnAiSummary.
     */
    fun showAiSummaryEnabled(
        mutexStatus: ApplicationMutualExclusionControl.MutualExclusionState
    ) {
        val title = AccessibilityApplication.sContext.getString(R.string.turned_on_ai_summary)
        val message = getSummaryMessage(mutexStatus)
        BusinessServiceLocator.getInstance().getCallServiceListener()?.closeMutexDialogs()
        (SubtitleImplRouter.instance.getUiInterface() as ExitListener?)?.onEmpty()
        (SpeechImplRouter.instance.getServiceInterface() as PanelCallbacks?)?.isInteractive()
        showDialog(title, message)
    }

    companion object {
        private const val MUTEX_POP_PAGE = "mutex_pop_page"

        /**
         * Volatile makes a reference written on one thread visible to others. It does not make a
         * show followed by a dismiss a single atomic step.
         */
        @Volatile
        var dialog: AlertDialog? = null
    }
}
