package com.oplus.aiunit.core.base;

import com.oplus.aiunit.core.FramePackage;
import com.oplus.aiunit.core.callback.IAIMessenger;

/**
 * Stand-in for the AI Unit platform's request slot (com.oplus.aiunit.core.base.FrameInputSlot):
 * collects the parameters of one request in a FramePackage. Custom keys without a "xxx::" scope
 * are stored as "custom::key"; the JSON source as "package::json_source".
 */
public class FrameInputSlot {
    public static final String KEY_JSON_SOURCE = "package::json_source";

    private final AIContext aiContext;
    private final FramePackage framePackage = new FramePackage();
    private IAIMessenger messenger;

    public FrameInputSlot(AIContext aiContext) {
        this.aiContext = aiContext;
    }

    public AIContext getAIContext() {
        return aiContext;
    }

    public FramePackage getFramePackage() {
        return framePackage;
    }

    public void setCustomParam(String key, String value) {
        framePackage.setParamStr(key.contains("::") ? key : "custom::" + key, value);
    }

    public String getCustomParam(String key) {
        return framePackage.getParamStr(key.contains("::") ? key : "custom::" + key);
    }

    public void setJsonSource(String json) {
        framePackage.setParamStr(KEY_JSON_SOURCE, json);
    }

    public String getJsonSource() {
        return framePackage.getParamStr(KEY_JSON_SOURCE);
    }

    public void setMessenger(IAIMessenger messenger) {
        this.messenger = messenger;
    }

    public IAIMessenger getMessenger() {
        return messenger;
    }
}
