/*
 * Reveals the primary operation bar when the summary status allows, then selects its right button
 * after a pause, all in a main-scope coroutine.
 */
package com.coloros.accessibilityassistant.aikit.summary

import android.view.View
import com.coloros.accessibilityassistant.aikit.common.utils.LogUtils
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

private fun SummaryKitView.updateOperatorVisibility() {
    getMainScope().launch {
        LogUtils.d("SummaryKitView", "updateOperatorVisibility: addEndListener summaryStatus = ${viewModel?.summaryStatusLiveData?.value}")
        // status 3: show the operator bar
        if (viewModel?.summaryStatusLiveData?.value == 3) {
            binding.primaryOperationBar.visibility = View.VISIBLE
        }

        // The right button is selected whatever the status, even if the bar stays hidden.
        delay(300L)
        binding.primaryOperationBar.rightButton.isSelected = true
    }
}
