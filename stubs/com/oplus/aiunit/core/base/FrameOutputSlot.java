package com.oplus.aiunit.core.base;

import com.oplus.aiunit.core.FramePackage;

/**
 * Stand-in for the AI Unit platform's result slot (com.oplus.aiunit.core.base.FrameOutputSlot):
 * after process it holds the request's frame with its "package::json_result".
 */
public class FrameOutputSlot {
    public static final String KEY_JSON_RESULT = "package::json_result";

    private final AIContext aiContext;
    private FramePackage framePackage;

    public FrameOutputSlot(AIContext aiContext) {
        this.aiContext = aiContext;
    }

    public AIContext getAIContext() {
        return aiContext;
    }

    public FramePackage getFramePackage() {
        return framePackage;
    }

    public void setFramePackage(FramePackage framePackage) {
        this.framePackage = framePackage;
    }

    public String getJsonResult() {
        return framePackage == null ? null : framePackage.getParamStr(KEY_JSON_RESULT);
    }

    public void setJsonResult(String json) {
        if (framePackage == null) {
            framePackage = new FramePackage();
        }
        framePackage.setParamStr(KEY_JSON_RESULT, json);
    }
}
