/*
 * Keeps at most one page listener registered with NetworkWorkManager, and only between start and
 * stop. setViewCallback swaps the listener and registers the new one at once if already started.
 * The controller also holds a volatile recognizing flag, which starts as true.
 */
package com.coloros.accessibilityassistant.subtitle

/**
 * 分屏字幕页的控制：网络状态回调、是否在识别、退出回调
 */
class SubtitleController {

    private val networkManager = NetworkWorkManager()

    private var viewCallback: NetworkWorkManager.NetworkListener? = null

    private var started = false

    private var exitCallback: (() -> Unit)? = null

    @Volatile
    private var recognizing = true

    /** The page hears of the network coming and going between start and stop */
    fun setViewCallback(callback: NetworkWorkManager.NetworkListener?) {
        // The old listener is removed first, so replacing it never leaves two registered.
        viewCallback?.let { networkManager.removeListener(it) }
        viewCallback = callback
        // Before start, only storing it is enough, because start registers it later.
        if (started) callback?.let { networkManager.addListener(it) }
    }

    fun start() {
        started = true
        viewCallback?.let { networkManager.addListener(it) }
    }

    fun stop() {
        started = false
        viewCallback?.let { networkManager.removeListener(it) }
    }

    fun isRecognizing(): Boolean = recognizing

    fun setRecognizing(recognizing: Boolean) {
        this.recognizing = recognizing
    }

    fun setExitCallback(callback: () -> Unit) {
        exitCallback = callback
    }

    /**
     * Stops network callbacks and drops the exit callback; start can be called again afterwards.
     */
    fun release() {
        stop()
        exitCallback = null
    }
}
