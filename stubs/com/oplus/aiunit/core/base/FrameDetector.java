package com.oplus.aiunit.core.base;

import android.content.Context;
import android.os.Bundle;

import com.oplus.aiunit.core.AIUnit;
import com.oplus.aiunit.core.FramePackage;
import com.oplus.aiunit.core.ParamPackage;
import com.oplus.aiunit.core.callback.IAIMessenger;
import com.oplus.aiunit.core.data.DetectData;
import com.oplus.aiunit.core.data.Parameters;
import com.oplus.aiunit.core.protocol.common.ErrorCode;

/**
 * Stand-in for the AI Unit platform's capability handle (com.oplus.aiunit.core.base.FrameDetector):
 * one named capability ("detect name"); process hands a request slot to the stand-in platform
 * (AIUnitEngine) and fills the result slot.
 */
public class FrameDetector<I extends FrameInputSlot, O extends FrameOutputSlot> implements AIContext {
    private final Context context;
    private final String detectName;
    private IAIMessenger messenger;
    private Parameters parameters;

    public FrameDetector(Context context, String detectName) {
        this.context = context;
        this.detectName = detectName;
    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public String getDetectName() {
        return detectName;
    }

    public FrameInputSlot createInputSlot() {
        return new FrameInputSlot(this);
    }

    public FrameOutputSlot createOutputSlot() {
        return new FrameOutputSlot(this);
    }

    /** Memory the capability asks of the platform (input, output), in KB. */
    public int[] getConfigMemoryPool() {
        return new int[]{0, 0};
    }

    /** Extra keys sent with the capability's requests; subclasses add their own. */
    public Bundle getExtras() {
        Bundle extras = new Bundle();
        extras.putString(DetectData.KEY_DETECT_NAME, detectName);
        return extras;
    }

    /** Where the capability runs now: 0 on-device, 1 cloud. */
    public int getUnstableRunningType() {
        return AIUnit.getDetectData(context, detectName).getRunType();
    }

    public DetectData getDetectData() {
        return AIUnit.getDetectData(context, detectName);
    }

    /** Messenger for results of requests whose slot carries none. */
    public void setMessenger(IAIMessenger messenger) {
        this.messenger = messenger;
    }

    public IAIMessenger getMessenger() {
        return messenger;
    }

    public void setParameters(Parameters parameters) {
        this.parameters = parameters;
    }

    public Parameters getParameters() {
        return parameters;
    }

    /**
     * Runs one request: the detector's parameters and extras join the input frame, which becomes
     * the output's frame; the platform writes "package::json_result" into it and may send result
     * frames through the messenger.
     */
    public ErrorCode process(I input, O output) {
        if (input == null || output == null) {
            return ErrorCode.kErrorInvalidParam;
        }
        FramePackage frame = input.getFramePackage();
        ParamPackage applied = parameters == null ? null : parameters.applyParam();
        if (applied != null) {
            frame.putAll(applied);
        }
        Bundle extras = getExtras();
        for (String key : extras.keySet()) {
            Object value = extras.get(key);
            if (value != null && frame.getParamStr(key) == null) {
                frame.setParamStr(key, String.valueOf(value));
            }
        }
        output.setFramePackage(frame);
        IAIMessenger target = input.getMessenger() != null ? input.getMessenger() : messenger;
        return AIUnitEngine.process(this, input, output, target);
    }
}
