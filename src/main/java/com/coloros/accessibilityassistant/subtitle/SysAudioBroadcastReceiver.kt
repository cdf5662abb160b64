/*
 * Declares an abstract BroadcastReceiver base whose subclasses must implement onReceive.
 */
package com.coloros.accessibilityassistant.subtitle

import android.content.BroadcastReceiver

abstract class SysAudioBroadcastReceiver : BroadcastReceiver() {

    companion object
}
