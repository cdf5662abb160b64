package com.oplus.aiunit.speech.asr.client;

import android.content.Context;

import com.oplus.aiunit.core.AIConnector;
import com.oplus.aiunit.core.base.FrameDetector;
import com.oplus.aiunit.core.base.FrameInputSlot;
import com.oplus.aiunit.core.base.FrameOutputSlot;
import com.oplus.aiunit.core.protocol.common.ErrorCode;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the AI Unit speech SDK's text smoothing client: sends a text to the platform's
 * smoothing capability and answers its JSON result {code, message, data}.
 */
public class TextSmoothClient extends AIConnector<FrameInputSlot, FrameOutputSlot> {
    private static final String TAG = "TextSmoothClient";

    public TextSmoothClient(Context context, String detectName) {
        super(context, new FrameDetector<>(context, detectName), TAG);
    }

    public String getEldaTorResult(String text) {
        return runAction(new Action<String>() {
            @Override
            public String run() {
                FrameInputSlot input = getDetector().createInputSlot();
                FrameOutputSlot output = getDetector().createOutputSlot();
                try {
                    input.setJsonSource(new JSONObject().put("text", text).toString());
                } catch (JSONException e) {
                    return failure(ErrorCode.kErrorInvalidParam, e.getMessage());
                }
                getDetector().process(input, output);
                return output.getJsonResult();
            }

            @Override
            public String failure(ErrorCode code, String msg) {
                try {
                    return new JSONObject().put("code", code.value()).put("message", msg).toString();
                } catch (JSONException e) {
                    return null;
                }
            }
        });
    }

    public void stopAndClear() {
        destroy();
    }
}
