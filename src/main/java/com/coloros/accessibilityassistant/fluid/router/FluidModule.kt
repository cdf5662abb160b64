/*
 * Registers a module whose service side is a fixed CardInterface implementation and whose UI side
 * is absent. Each card call is forwarded either to the SubtitleCardManager singleton or to
 * AudioRecordingHelper. SubtitleCardManager takes card state, layout, expansion and data refresh.
 * AudioRecordingHelper holds the recording-active flag.
 */
package com.coloros.accessibilityassistant.fluid.router

import com.coloros.accessibilityassistant.router.base.Module
import com.coloros.accessibilityassistant.subtitle.SubtitleCardManager
import com.coloros.accessibilityassistant.subtitle.callsummary.fluid.audio.AudioRecordingHelper
import card.CardInterface
import card.FluidUiInterface

class FluidModule : Module<FluidUiInterface?, CardInterface>() {
    /**
     * Created once per module and returned on every getServiceInterface call, so all callers share
     * one instance.
     */
    private val summary: CardInterface = FluidService()

    override fun getServiceInterface(): CardInterface = summary

    override fun getUiInterface(): FluidUiInterface? = null

    private class FluidService : CardInterface {
        override fun setCombineCardState(state: Int) {
            SubtitleCardManager.instance.setCombineCardState(state)
        }

        override fun startRecording() {
            // Recording is marked active only when it is not active yet.
            if (!AudioRecordingHelper.isRecordingActiveNow()) {
                AudioRecordingHelper.setRecordingActive(true)
            }
        }

        override fun updateCombineCardLayout(orientation: Int) {
            SubtitleCardManager.instance.updateCombineCardLayout(orientation)
        }

        override fun refresh() = SubtitleCardManager.instance.refreshCardData()

        override fun stopRecording() {
            // Recording is marked inactive only while it is active.
            if (AudioRecordingHelper.isRecordingActiveNow()) {
                AudioRecordingHelper.setRecordingActive(false)
            }
        }

        /**
         * Collapsing only clears the expanded flag of the combined card.
         */
        override fun collapseCard() = SubtitleCardManager.instance.setCombineCardExpanded(false)

        /**
         * Has the same effect as setCombineCardState.
         */
        override fun notifyState(state: Int) = SubtitleCardManager.instance.setCombineCardState(state)

        /**
         * The close type is not used. Like refresh, refreshCard and onSummaryRunning, this only
         * reloads card data.
         */
        override fun notifyCardClose(type: Int) = SubtitleCardManager.instance.refreshCardData()

        override fun refreshCard() = SubtitleCardManager.instance.refreshCardData()

        override fun onSummaryRunning() = SubtitleCardManager.instance.refreshCardData()
    }
}
