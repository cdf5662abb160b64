/*
 * Stand-in for the phone maker's framework class com.oplus.app.OplusScreenShotResult: the
 * captured buffer.
 */
package com.oplus.app;

import android.hardware.HardwareBuffer;

public class OplusScreenShotResult {
    public HardwareBuffer mHardwareBuffer;
}
