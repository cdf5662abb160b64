/*
 * Stand-in for the phone maker's wrapper com.oplus.wrapper.media.audiopolicy.AudioPolicy: hands
 * on to the framework's android.media.audiopolicy.AudioPolicy.
 */
package com.oplus.wrapper.media.audiopolicy;

import android.content.Context;
import android.media.AudioRecord;

public class AudioPolicy {
    final android.media.audiopolicy.AudioPolicy policy;

    AudioPolicy(android.media.audiopolicy.AudioPolicy policy) {
        this.policy = policy;
    }

    /** The framework policy this one wraps, for the wrapper AudioManager. */
    public android.media.audiopolicy.AudioPolicy getAudioPolicy() {
        return policy;
    }

    public AudioRecord createAudioRecordSink(AudioMix mix) {
        return policy.createAudioRecordSink(mix.mix);
    }

    public static class Builder {
        private final android.media.audiopolicy.AudioPolicy.Builder builder;

        public Builder(Context context) {
            builder = new android.media.audiopolicy.AudioPolicy.Builder(context);
        }

        public Builder addMix(AudioMix mix) {
            builder.addMix(mix.mix);
            return this;
        }

        public AudioPolicy build() {
            return new AudioPolicy(builder.build());
        }
    }
}
