/*
 * Plays a prompt tone for each uid from the main looper. mixPromptAudio replaces any prompt held
 * for that uid with a new Prompt runnable and posts it. The runnable plays one tone, then either
 * reposts itself after a gap or schedules its own end. The prompts map holds the current Prompt
 * for each uid, and whichever path removes a Prompt from it calls finish, which releases the
 * ToneGenerator and reports completion. destroy stops each held uid the same way.
 */
package com.coloros.translate.engine.service;

import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Handler;
import android.os.Looper;

import com.coloros.translate.engine.IMixAudioEngine;
import com.coloros.translate.engine.IMixAudioListener;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.util2.LogUtils;
import engine.EngineLifecycle;

/**
 * Plays the call prompt tone into the voice call stream, once or, with loop, until stopped, and
 * tells the listener when a uid's prompt is over.
 */
public class MixAudioEngine extends IMixAudioEngine.Stub implements EngineLifecycle {
    private static final String TAG = "MixAudioEngine";
    private static final int PROMPT_MS = 1000;
    private static final int LOOP_GAP_MS = 3000;

    /**
     * Tone creation, replays and finish all run on the main looper, so a Prompt's tone field is
     * only touched from one thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, Prompt> prompts = new ConcurrentHashMap<>();

    public MixAudioEngine(Context context) {
        LogUtils.debug(TAG, "create");
    }

    @Override
    public void mixPromptAudio(String uid, boolean loop, int playType, IMixAudioListener listener) {
        LogUtils.debug(TAG, "mixPromptAudio loop = " + loop + ", playType = " + playType);
        // Any running prompt for this uid ends and reports onPlayComplete first; a null uid then
        // throws at put, because ConcurrentHashMap rejects null keys.
        stopMixPromptAudio(uid);
        Prompt prompt = new Prompt(uid, loop, playType, listener);
        prompts.put(uid, prompt);
        handler.post(prompt);
    }

    @Override
    public void stopMixPromptAudio(String uid) {
        Prompt prompt = uid == null ? null : prompts.remove(uid);
        if (prompt != null) {
            // Posted so that it runs after any run already queued; removeCallbacks then drops a
            // pending looping repost.
            handler.post(() -> {
                handler.removeCallbacks(prompt);
                prompt.finish();
            });
        }
    }

    @Override
    public void destroy() {
        // stopMixPromptAudio removes entries during this loop; the weakly consistent key set
        // allows that.
        for (String uid : prompts.keySet()) {
            stopMixPromptAudio(uid);
        }
    }

    private final class Prompt implements Runnable {
        private final String uid;
        private final boolean loop;
        private final int playType;
        private final IMixAudioListener listener;
        private ToneGenerator tone;

        Prompt(String uid, boolean loop, int playType, IMixAudioListener listener) {
            this.uid = uid;
            this.loop = loop;
            this.playType = playType;
            this.listener = listener;
        }

        @Override
        public void run() {
            try {
                if (tone == null) {
                    // A constructor failure is caught below, and a looping prompt keeps
                    // rescheduling anyway.
                    tone = new ToneGenerator(AudioManager.STREAM_VOICE_CALL, ToneGenerator.MAX_VOLUME / 2);
                }
                tone.startTone(ToneGenerator.TONE_PROP_PROMPT, PROMPT_MS);
            } catch (RuntimeException e) {
                LogUtils.error(TAG, "play prompt error: " + e);
            }
            if (loop) {
                // The next tone starts 1000 + 3000 = 4000 ms after this one, so each 1 s tone is
                // followed by about 3 s of silence.
                handler.postDelayed(this, PROMPT_MS + LOOP_GAP_MS);
            } else {
                handler.postDelayed(() -> {
                    // The two-argument remove succeeds only while this Prompt is still the one
                    // held for its uid; once a stop or a new prompt has taken it out, nothing
                    // happens here, so finish runs once per Prompt.
                    if (prompts.remove(uid, this)) {
                        finish();
                    }
                }, PROMPT_MS);
            }
        }

        void finish() {
            if (tone != null) {
                tone.release();
                tone = null;
            }
            try {
                // Listener exceptions are logged so that they do not escape onto the main looper.
                if (listener != null) {
                    listener.onPlayComplete(uid, playType);
                }
            } catch (Exception e) {
                LogUtils.error(TAG, "onPlayComplete error: " + e);
            }
        }
    }
}
