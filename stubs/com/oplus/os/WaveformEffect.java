/*
 * Stand-in for the phone maker's framework class com.oplus.os.WaveformEffect: one haptic effect
 * for the linear motor.
 */
package com.oplus.os;

public class WaveformEffect {
    private final int effectType;
    private final boolean effectLoop;

    private WaveformEffect(int effectType, boolean effectLoop) {
        this.effectType = effectType;
        this.effectLoop = effectLoop;
    }

    public int getEffectType() {
        return effectType;
    }

    public boolean getEffectLoop() {
        return effectLoop;
    }

    public static class Builder {
        private int effectType;
        private boolean effectLoop;

        public Builder setEffectType(int type) {
            effectType = type;
            return this;
        }

        public Builder setEffectLoop(boolean loop) {
            effectLoop = loop;
            return this;
        }

        public WaveformEffect build() {
            return new WaveformEffect(effectType, effectLoop);
        }
    }
}
