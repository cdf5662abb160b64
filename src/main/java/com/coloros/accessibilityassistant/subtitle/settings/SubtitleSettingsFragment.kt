/*
 * Shows the subtitle preferences and a live preview that applies and saves the chosen style.
 * onCreateView loads the preference XML first and then starts the coroutines. Two of them push the
 * view model's font level and background alpha into the preview preference. A third waits for the
 * preview's events, saves the chosen pair, closes the activity and reports the change.
 */
package com.coloros.accessibilityassistant.subtitle.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.coloros.accessibilityassistant.base.BasePreferenceFragment
import com.coloros.accessibilityassistant.bury.SettingTrackReporter
import com.coloros.accessibilityassistant.common.R
import com.coloros.accessibilityassistant.repository.SubtitleStyle
import com.coloros.accessibilityassistant.subtitle.callsummary.settings.CustomCOUISubtitlePreviewPreference
import com.coloros.accessibilityassistant.utils.AppLog
import com.garberex.appcompat.grid.COUIPercentWidthRecyclerView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

open class SubtitleSettingsFragment : BasePreferenceFragment<SubtitleSettingsViewModel>() {
    /**
     * This is resolved once and then cached, so it is null for good if it is first read before the
     * preferences are added.
     */
    private val previewPreference by lazy { findPreference<CustomCOUISubtitlePreviewPreference>("subtitle_preview") }

    override fun onCreateRecyclerView(
        inflater: LayoutInflater,
        parent: ViewGroup?,
        savedInstanceState: Bundle?,
    ): RecyclerView {
        // The cast throws if the layout's root is not a COUIPercentWidthRecyclerView.
        val recyclerView = inflater.inflate(
            R.layout.custom_coui_preferce_percent,
            parent,
            false
        ) as COUIPercentWidthRecyclerView
        recyclerView.setEnablePointerDownAction(false)
        // Overriding this method skips the default setup, so the layout manager must be set here.
        recyclerView.layoutManager = onCreateLayoutManager()
        return recyclerView
    }

    private fun observeFlows() {
        lifecycleScope.launch {
            // collectLatest drops an update still in progress when a newer value arrives, so the
            // preview ends on the latest font level.
            getViewModel().stateFlow.collectLatest {
                previewPreference?.setFontLevel(it)
            }
        }
        lifecycleScope.launch {
            getViewModel().prefFlow.collectLatest {
                previewPreference?.setBackgroundAlpha(it)
            }
        }
    }

    private fun observePreviewState() {
        // 一定要在主线程监听事件
        lifecycleScope.launch(Dispatchers.Main) {
            // In each event, first is the font level and second is the value saved and reported
            // alongside it. If the preview or its events are null, nothing is collected.
            previewPreference?.events?.collectLatest {
                AppLog.d(TAG, "observerData()")
                getViewModel().saveSubtitleParams(it.first, it.second)
                activity?.finishAfterTransition()
                // The level is mapped through FontSizeLevel so the report carries the font size,
                // not the raw level.
                SettingTrackReporter.reportSubtitlePreferenceChange(
                    SubtitleStyle.FontSizeLevel.fromLevel(it.first).fontSize,
                    it.second
                )
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        getToolbar()?.setTitle(R.string.subtitles_setting)
        // This must come before the observers. They read previewPreference, which would otherwise
        // resolve to null and stay null.
        addPreferencesFromResource(R.xml.subtitle_setting_detail_layout)
        observeFlows()
        observePreviewState()
        return view
    }

    companion object {
        private const val TAG = "SubtitleSettingsFragment"
    }
}
