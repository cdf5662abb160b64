package com.coloros.accessibilityassistant.subtitle.callsummary

/**
 * What the speech recognition work reports to the call or recording it serves: the recognition
 * service's connection, start and stop, recording, and whether the call has ended.
 */
interface SummaryLifecycleCallback {
    fun onConnectSuccess(isConnected: Boolean, isError: Boolean, errorCode: Int): Boolean
    fun onConnectFailed(isConnected: Boolean, isError: Boolean, errorCode: Int)
    fun onBinderDied(isConnected: Boolean, isError: Boolean, errorCode: Int)
    fun onStartAsrError(isConnected: Boolean, isError: Boolean, errorCode: Int)
    fun onStart()
    fun onStop()
    fun onAsrLongTimeNoContent()
    fun onWriteAudio()
    fun onCallNotActive()
    fun isCallDied(): Boolean
    fun getContactName(): String?
}
