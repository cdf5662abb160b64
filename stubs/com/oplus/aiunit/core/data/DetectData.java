package com.oplus.aiunit.core.data;

import android.os.Bundle;

import java.util.List;

/**
 * Stand-in for the AI Unit platform's capability state (com.oplus.aiunit.core.data.DetectData).
 * state: 1 available, 0 not supported; runType: 0 on-device, 1 cloud.
 */
public class DetectData {
    public static final String KEY_DETECT_NAME = "ai::key::detect_name";
    public static final String KEY_RUN_TYPE = "ai::key::detect_data_run_type";
    public static final String KEY_STATE = "ai::key::detect_data_state";

    private final String detectName;
    private final int state;
    private final int runType;
    private final List<AIConfig> configList;

    public DetectData(String detectName, int state, int runType, List<AIConfig> configList) {
        this.detectName = detectName;
        this.state = state;
        this.runType = runType;
        this.configList = configList;
    }

    public String getDetectName() {
        return detectName;
    }

    public int getState() {
        return state;
    }

    public int getRunType() {
        return runType;
    }

    public boolean isSupport() {
        return state != 0;
    }

    public boolean isAvailable() {
        return state == 1;
    }

    public List<AIConfig> getConfigList() {
        return configList;
    }

    /** The state as a bundle of its keys. */
    public Bundle getData() {
        Bundle data = new Bundle();
        data.putString(KEY_DETECT_NAME, detectName);
        data.putInt(KEY_STATE, state);
        data.putInt(KEY_RUN_TYPE, runType);
        return data;
    }

    @Override
    public String toString() {
        return "DetectData{detectName=" + detectName + ", state=" + state + ", runType=" + runType
                + ", configList=" + configList + "}";
    }
}
