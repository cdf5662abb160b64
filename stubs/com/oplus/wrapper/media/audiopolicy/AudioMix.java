/*
 * Stand-in for the phone maker's wrapper com.oplus.wrapper.media.audiopolicy.AudioMix: hands on
 * to the framework's android.media.audiopolicy.AudioMix.
 */
package com.oplus.wrapper.media.audiopolicy;

import android.media.AudioFormat;

/**
 * Each builder call goes straight to the framework AudioMix.Builder; build wraps its result for
 * AudioPolicy to unwrap.
 */
public class AudioMix {
    public static final int ROUTE_FLAG_LOOP_BACK_RENDER = android.media.audiopolicy.AudioMix.ROUTE_FLAG_LOOP_BACK_RENDER;

    final android.media.audiopolicy.AudioMix mix;

    AudioMix(android.media.audiopolicy.AudioMix mix) {
        this.mix = mix;
    }

    public static class Builder {
        private final android.media.audiopolicy.AudioMix.Builder builder;

        public Builder(AudioMixingRule rule) {
            builder = new android.media.audiopolicy.AudioMix.Builder(rule.rule);
        }

        public Builder setFormat(AudioFormat format) {
            builder.setFormat(format);
            return this;
        }

        public Builder setRouteFlags(int flags) {
            builder.setRouteFlags(flags);
            return this;
        }

        public AudioMix build() {
            return new AudioMix(builder.build());
        }
    }
}
