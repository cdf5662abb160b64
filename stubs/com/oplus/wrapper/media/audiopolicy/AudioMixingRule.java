/*
 * Stand-in for the phone maker's wrapper com.oplus.wrapper.media.audiopolicy.AudioMixingRule:
 * hands on to the framework's android.media.audiopolicy.AudioMixingRule.
 */
package com.oplus.wrapper.media.audiopolicy;

import android.media.AudioAttributes;

/**
 * Builder calls pass straight to the framework AudioMixingRule.Builder; build wraps the result so
 * AudioMix.Builder can read it through the package-private field.
 */
public class AudioMixingRule {
    public static final int RULE_MATCH_ATTRIBUTE_USAGE = android.media.audiopolicy.AudioMixingRule.RULE_MATCH_ATTRIBUTE_USAGE;
    public static final int RULE_MATCH_UID = android.media.audiopolicy.AudioMixingRule.RULE_MATCH_UID;

    final android.media.audiopolicy.AudioMixingRule rule;

    AudioMixingRule(android.media.audiopolicy.AudioMixingRule rule) {
        this.rule = rule;
    }

    public static class Builder {
        private final android.media.audiopolicy.AudioMixingRule.Builder builder =
                new android.media.audiopolicy.AudioMixingRule.Builder();

        public Builder addRule(AudioAttributes attributes, int rule) {
            builder.addRule(attributes, rule);
            return this;
        }

        public Builder addMixRule(int rule, Object property) {
            builder.addMixRule(rule, property);
            return this;
        }

        public Builder excludeMixRule(int rule, Object property) {
            builder.excludeMixRule(rule, property);
            return this;
        }

        public AudioMixingRule build() {
            return new AudioMixingRule(builder.build());
        }
    }
}
