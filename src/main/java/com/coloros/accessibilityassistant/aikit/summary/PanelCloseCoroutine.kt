/*
 * Decides how the panel closes. If a dialog is requested and the content is not known to be saved
 * to a note, the save dialog gets both listeners. In every other case the observer closes the
 * panel at once.
 */
package com.coloros.accessibilityassistant.aikit.summary

import com.coloros.accessibilityassistant.aikit.common.utils.LogUtils
import com.coloros.accessibilityassistant.aikit.runtimeinterface.PanelActionListener

internal suspend fun PanelCloseCoroutine(
    isShowDialogWhenClose: Boolean,
    viewModel: SummaryKitView,
    originalListener: PanelActionListener,
    exitEventObserver: ExitEventObserver
) {
    if (isShowDialogWhenClose) {
        // A null viewModel gives null here, which counts as not saved, so the dialog is shown.
        if (viewModel.viewModel?.isSavedToNote() != true) {
            LogUtils.d("SummaryKitView", "onPanelClose: showSaveDialog")
            viewModel.showSaveDialogDelegate(originalListener, exitEventObserver)
        } else {
            LogUtils.d("SummaryKitView", "onPanelClose: onCloseClick")
            exitEventObserver.onCloseClick()
        }
    } else {
        LogUtils.d("SummaryKitView", "onPanelClose: onCloseClick")
        exitEventObserver.onCloseClick()
    }
}
