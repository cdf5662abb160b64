package com.coloros.translate.engine.callsummary;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import app.asr2.FileAsrDefaultClient;

import com.coloros.accessibilityassistant.AccessibilityApplication;
import com.coloros.accessibilityassistant.subtitle.callsummary.util.SettingUtils;
import com.coloros.accessibilityassistant.subtitle.recordsummary.entity.ConsumeCountDto;
import com.coloros.accessibilityassistant.utils.BreathModeUtils;
import com.coloros.accessibilityassistant.utils.CommonUtil;
import com.coloros.accessibilityassistant.utils.NetUtils;
import com.coloros.translate.engine.ISummaryCountListener;
import com.google.gson.Gson;

import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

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

    /**
     * Signed in means the AI Unit authorisation for the summary is granted.
     */
    public static boolean isLoggedIn() {
        return SettingUtils.isAigcAuthorized();
    }

    /**
     * The record summaries left to this user (quota minus used), asked of the file ASR service
     * and waited for at most 8 s, so call it off the main thread. -1 when the service gives no
     * answer in time or one that does not parse.
     */
    public static long getRecordSummaryLaveCount() { return getSummaryCount(); }

    public static long getSummaryCount() {
        String duid = UUID.randomUUID().toString();
        FileAsrDefaultClient client = new FileAsrDefaultClient(AccessibilityApplication.getAppContext());
        CountDownLatch latch = new CountDownLatch(1);
        AtomicLong count = new AtomicLong(-1L);
        try {
            Bundle bundle = new Bundle();
            bundle.putString("asr_param_call_id", duid);
            client.init(bundle);
            client.querySummaryCount(duid, new ISummaryCountListener.Stub() {
                @Override
                public void onSummaryCount(String summaryCount) {
                    try {
                        ConsumeCountDto dto = new Gson().fromJson(summaryCount, ConsumeCountDto.class);
                        count.set(dto == null ? -1L : dto.toConsumeCount());
                    } catch (RuntimeException e) {
                        count.set(-1L);
                    }
                    latch.countDown();
                }
            });
            latch.await(COUNT_WAIT_MILLIS, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            client.release(duid);
        }
        return count.get();
    }

    private static final long COUNT_WAIT_MILLIS = 8000L;
}
