package com.oplus.aiunit.core.data;

/**
 * Stand-in for the AI Unit platform's capability config (com.oplus.aiunit.core.data.AIConfig):
 * which platform version serves a capability.
 */
public class AIConfig {
    private final String detectName;
    private final long unitVersion;

    public AIConfig(String detectName, long unitVersion) {
        this.detectName = detectName;
        this.unitVersion = unitVersion;
    }

    public String getDetectName() {
        return detectName;
    }

    public long getUnitVersion() {
        return unitVersion;
    }

    @Override
    public String toString() {
        return "AIConfig{detectName=" + detectName + ", unitVersion=" + unitVersion + "}";
    }
}
