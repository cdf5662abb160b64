package com.coloros.translate.engine.callsummary;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import com.coloros.accessibilityassistant.AccessibilityApplication;
import com.coloros.accessibilityassistant.subtitle.callsummary.util.SettingUtils;
import com.coloros.accessibilityassistant.utils.BreathModeUtils;
import com.coloros.accessibilityassistant.utils.CommonUtil;
import com.coloros.accessibilityassistant.utils.NetUtils;

public final class CallSummaryUtil {
    public static final CallSummaryUtil INSTANCE = new CallSummaryUtil();

    private CallSummaryUtil() {
    }

    public static final void cancelSummary() {
    }

    public static final void clearSummary() {
    }

    /**
     * mode names the function asking (2: record summary); every function is barred by the same
     * phone modes: super power save, children mode and breath mode.
     */
    public static boolean isModeAllowed(int mode) {
        Context context = AccessibilityApplication.getAppContext();
        return !SettingUtils.isPowerSaveMode() && !CommonUtil.INSTANCE.isChildrenModeOn()
                && !BreathModeUtils.isBreathMode(context);
    }

    /**
     * The summary records audio, so it needs the microphone permission.
     */
    public static boolean hasPermission() {
        Context context = AccessibilityApplication.getAppContext();
        return context.checkSelfPermission(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasNetwork() {
        return NetUtils.Companion.isNetworkAvailable();
    }
}
