package com.oplus.aiunit.nlp.slot;

import com.oplus.aiunit.core.base.AIContext;
import com.oplus.aiunit.core.base.FrameInputSlot;
import com.oplus.aiunit.core.callback.IProcessCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the AI Unit platform's text request slot (com.oplus.aiunit.nlp.slot.NlpInputSlot):
 * a JSON value plus process callbacks the platform calls while it works.
 */
public class NlpInputSlot extends FrameInputSlot {
    public static final String KEY_JSON_VALUE = "package::json_value";

    private final List<IProcessCallback> processCallbacks = new ArrayList<>();

    public NlpInputSlot(AIContext aiContext) {
        super(aiContext);
    }

    public void setJsonValue(String json) {
        getFramePackage().setParamStr(KEY_JSON_VALUE, json);
    }

    public String getJsonValue() {
        return getFramePackage().getParamStr(KEY_JSON_VALUE);
    }

    /** Adds a callback; each is told apart by its name(). */
    public void setProcessCallback(IProcessCallback callback) {
        if (callback != null) {
            synchronized (processCallbacks) {
                processCallbacks.add(callback);
            }
        }
    }

    public List<IProcessCallback> getProcessCallbacks() {
        synchronized (processCallbacks) {
            return new ArrayList<>(processCallbacks);
        }
    }
}
