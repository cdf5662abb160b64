package com.oplus.aiunit.translation.callback

import com.oplus.aiunit.translation.model.TtsAudioForm

/**
 * The audio bytes and the TtsAudioForm describing them may each be null, so check both before
 * playback. onFinished, onStop and onError carry no identifier, so callers must track which
 * synthesis is active.
 */
interface SynthesisCallback {
    /**
     * This method is called before synthesis.
     *
     * @param synthesisEngineType the engine that will take part in synthesis.
     */
    fun onStart(synthesisEngineType: String?)

    /**
     * This method is called when there is synthesized audio to return.
     *
     * @param audioBytes - the synthesized audio.
     * @param audioForm - the audio form
     */
    fun onAudioAvailable(audioBytes: ByteArray?, audioForm: TtsAudioForm?)

    /** This method is called after synthesis. */
    fun onFinished()

    /** This method is called when the synthesis stops.  */
    fun onStop()

    /** This method is called when there is failure during synthesis.  */
    fun onError(errorCode: Int, errorMsg: String?)
}
