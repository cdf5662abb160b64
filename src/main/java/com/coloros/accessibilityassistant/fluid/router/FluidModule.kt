package com.coloros.accessibilityassistant.fluid.router

import com.coloros.accessibilityassistant.router.base.Module
import com.coloros.accessibilityassistant.subtitle.SubtitleCardManager
import card.CardInterface
import card.FluidUiInterface
import x2.AudioRecordController

class FluidModule : Module<FluidUiInterface?, CardInterface>() {
    /**
     * One service instance is created per module and returned on every getServiceInterface call.
     */
    private val summary: CardInterface = FluidService()

    override fun getServiceInterface(): CardInterface = summary

    /**
     * This module exposes only the card service; it has no UI interface.
     */
    override fun getUiInterface(): FluidUiInterface? = null

    private class FluidService : CardInterface {
        override fun setCombineCardState(state: Int) {
            SubtitleCardManager.getInstance().setCombineCardState(state)
        }

        override fun startRecording() {
            // The recording state is set to 1 only when the controller allows a start.
            if (AudioRecordController.canStart()) {
                AudioRecordController.setState(1)
            }
        }

        override fun updateCombineCardLayout(orientation: Int) {
            SubtitleCardManager.getInstance().updateCombineCardLayout(orientation)
        }

        override fun stopRecording() {
            // The recording state is set back to 0 only while recording.
            if (AudioRecordController.isRecording()) {
                AudioRecordController.setState(0)
            }
        }
    }
}
