package com.oplus.aiunit.common.detector;

import android.content.Context;

import com.oplus.aiunit.common.slot.PersistentAuthenticationInputSlot;
import com.oplus.aiunit.core.base.FrameDetector;
import com.oplus.aiunit.core.base.FrameOutputSlot;

/**
 * Stand-in for the AI Unit SDK's continuous authentication capability ("persistent_authentication").
 */
public class PersistentAuthenticationDetector
        extends FrameDetector<PersistentAuthenticationInputSlot, FrameOutputSlot> {
    public PersistentAuthenticationDetector(Context context) {
        super(context, "persistent_authentication");
    }

    @Override
    public PersistentAuthenticationInputSlot createInputSlot() {
        return new PersistentAuthenticationInputSlot(this);
    }
}
