package com.coloros.accessibilityassistant.utils;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.os.VibratorManager;

import com.coloros.accessibilityassistant.AccessibilityApplication;
import com.coloros.accessibilityassistant.common.R;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.Unit;

public final class ScreenshotFeedback {
    private static MediaPlayer mediaPlayer;
    private static Vibrator vibrator;
    public static final ScreenshotFeedback instance = new ScreenshotFeedback();

    private ScreenshotFeedback() {
    }

    // Plays the screenshot sound and a short vibration.
    public static final void play2() {
        Object result;
        Object systemService;
        if (mediaPlayer == null) {
            AccessibilityApplication.Companion companion = AccessibilityApplication.Companion;
            mediaPlayer = MediaPlayer.create(companion.getSContext(), R.raw.screenshot);
            // Looked up as Object and type-checked, so vibrator stays null when no VibratorManager
            // is returned.
            systemService = companion.getSContext().getSystemService(Context.VIBRATOR_MANAGER_SERVICE);
            VibratorManager vibratorManager = systemService instanceof VibratorManager ? (VibratorManager) systemService : null;
            vibrator = vibratorManager != null ? vibratorManager.getDefaultVibrator() : null;
        }
        try {
            Result.Companion companion2 = Result.Companion;
            MediaPlayer mediaPlayer2 = mediaPlayer;
            if (mediaPlayer2 != null) {
                mediaPlayer2.start();
            }
            Vibrator vibrator2 = vibrator;
            if (vibrator2 != null && vibrator2.hasVibrator()) {
                Vibrator vibrator3 = vibrator;
                if (vibrator3 != null) {
                    // Cancelling first replaces any vibration still running instead of queueing
                    // behind it.
                    vibrator3.cancel();
                }
                Vibrator vibrator4 = vibrator;
                if (vibrator4 != null) {
                    // 30 ms one-shot at amplitude 1, the lowest nonzero amplitude.
                    vibrator4.vibrate(VibrationEffect.createOneShot(30L, 1));
                }
            }
            AppLog.Companion.debug("OggUtils", "play()");
            result = Unit.INSTANCE;
        } catch (Throwable th) {
            Result.Companion companion3 = Result.Companion;
            result = ResultKt.createFailure(th);
        }
        if (result instanceof Result.Failure) {
            AppLog.Companion.debug("OggUtils", "play(),error");
        }
    }

    /**
     * Frees the player and stops any vibration; failures are only logged.
     */
    public static final void release() {
        Object result;
        try {
            Result.Companion companion = Result.Companion;
            MediaPlayer mediaPlayer2 = mediaPlayer;
            if (mediaPlayer2 != null) {
                mediaPlayer2.release();
                mediaPlayer = null;
            }
            Vibrator vibrator2 = vibrator;
            Unit unit;
            if (vibrator2 != null) {
                vibrator2.cancel();
                unit = Unit.INSTANCE;
            } else {
                unit = null;
            }
            result = unit;
        } catch (Throwable th) {
            Result.Companion companion2 = Result.Companion;
            result = ResultKt.createFailure(th);
        }
        if (result instanceof Result.Failure) {
            AppLog.Companion.debug("OggUtils", "play(),error");
        }
    }
}
