/*
 * Plays a sound and a short vibration through a MediaPlayer and a Vibrator that are created on
 * first use and kept in static fields. release frees the player and clears its field, so the next
 * play creates both again. Failures in play or release are caught and logged rather than thrown.
 */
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
    public static final void play() {
        Object result;
        Object systemService;
        // A null player also covers an earlier MediaPlayer.create that returned null, so creation
        // is retried on each call until it succeeds.
        if (mediaPlayer == null) {
            AccessibilityApplication.Companion companion = AccessibilityApplication.Companion;
            mediaPlayer = MediaPlayer.create(companion.getSContext(), R.raw.screenshot);
            systemService = companion.getSContext().getSystemService(Context.VIBRATOR_MANAGER_SERVICE);
            // Falls back to no vibrator when the service is missing or is not a VibratorManager.
            VibratorManager vibratorManager = systemService instanceof VibratorManager ? (VibratorManager) systemService : null;
            vibrator = vibratorManager != null ? vibratorManager.getDefaultVibrator() : null;
        }
        try {
            MediaPlayer player = mediaPlayer;
            if (player != null) {
                player.start();
            }
            Vibrator currentVibrator = vibrator;
            if (currentVibrator != null && currentVibrator.hasVibrator()) {
                // Stops any running vibration before starting the new 30 ms one-shot at amplitude
                // 1, the lowest non-zero level.
                currentVibrator.cancel();
                currentVibrator.vibrate(VibrationEffect.createOneShot(30L, 1));
            }
            AppLog.Companion.debug("OggUtils", "play()");
            result = Unit.INSTANCE;
        } catch (Throwable th) {
            // Catches Throwable, so errors from start or vibrate are only logged.
            result = ResultKt.createFailure(th);
        }
        if (result instanceof Result.Failure) {
            AppLog.Companion.debug("OggUtils", "play(),error");
        }
    }

    public static final void release() {
        Object result;
        try {
            MediaPlayer player = mediaPlayer;
            if (player != null) {
                player.release();
                mediaPlayer = null;
            }
            Vibrator currentVibrator = vibrator;
            Unit unit;
            if (currentVibrator != null) {
                // The vibrator field is kept; only its current vibration stops.
                currentVibrator.cancel();
                unit = Unit.INSTANCE;
            } else {
                unit = null;
            }
            result = unit;
        } catch (Throwable th) {
            result = ResultKt.createFailure(th);
        }
        if (result instanceof Result.Failure) {
            AppLog.Companion.debug("OggUtils", "play(),error");
        }
    }
}
