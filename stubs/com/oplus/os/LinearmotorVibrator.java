/*
 * Stand-in for the phone maker's system service com.oplus.os.LinearmotorVibrator (the linear
 * motor). It plays an effect on the stock Vibrator: a short tick per effect type, repeated when
 * the effect loops.
 */
package com.oplus.os;

import android.content.Context;
import android.os.VibrationEffect;
import android.os.Vibrator;

public class LinearmotorVibrator {
    private final Vibrator vibrator;

    public LinearmotorVibrator(Context context) {
        vibrator = context.getSystemService(Vibrator.class);
    }

    public void vibrate(WaveformEffect effect) {
        if (vibrator == null || effect == null) {
            return;
        }
        long millis = 10L * Math.max(1, effect.getEffectType());
        if (effect.getEffectLoop()) {
            vibrator.vibrate(VibrationEffect.createWaveform(new long[]{0, millis, millis}, 0));
        } else {
            vibrator.vibrate(VibrationEffect.createOneShot(millis, VibrationEffect.DEFAULT_AMPLITUDE));
        }
    }
}
