package com.oplus.aiunit.core;

import android.content.Context;
import android.os.Bundle;

import com.oplus.aiunit.core.base.AIUnitEngine;
import com.oplus.aiunit.core.data.AIConfig;
import com.oplus.aiunit.core.data.DetectData;

import java.util.Collections;

/**
 * Stand-in for the AI Unit platform's entry point (com.oplus.aiunit.core.AIUnit): which
 * capabilities the platform serves and how. The stand-in serves what AIUnitEngine computes, in the
 * cloud run type (1), at platform version UNIT_VERSION.
 */
public final class AIUnit {
    /** The platform version the stand-in reports in each capability's config. */
    public static final long UNIT_VERSION = 1013L;
    public static final int RUN_TYPE_LOCAL = 0;
    public static final int RUN_TYPE_CLOUD = 1;

    private AIUnit() {
    }

    public static boolean isDetectSupported(Context context, String detectName) {
        return AIUnitEngine.serves(detectName);
    }

    /** State 1 (available) and run type 1 for a served capability; state 0, run type -1 otherwise. */
    public static DetectData getDetectData(Context context, String detectName) {
        if (AIUnitEngine.serves(detectName)) {
            return new DetectData(detectName, 1, RUN_TYPE_CLOUD,
                    Collections.singletonList(new AIConfig(detectName, UNIT_VERSION)));
        }
        return new DetectData(detectName, 0, -1, Collections.emptyList());
    }

    /** The capability's current running info: its detect data as a bundle, plus the extras given. */
    public static Bundle getUnstableRunningInfo(Context context, String detectName, Bundle extras) {
        Bundle info = getDetectData(context, detectName).getData();
        if (extras != null) {
            info.putAll(extras);
        }
        return info;
    }
}
