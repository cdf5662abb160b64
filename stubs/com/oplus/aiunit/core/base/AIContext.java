package com.oplus.aiunit.core.base;

import android.content.Context;

/**
 * Stand-in for the AI Unit platform's context of a capability (com.oplus.aiunit.core.base.AIContext):
 * what a slot knows of the detector it belongs to.
 */
public interface AIContext {
    Context getContext();

    String getDetectName();
}
