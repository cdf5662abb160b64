package com.oplus.ai.sdk.multimodal.callback;

/**
 * Stand-in for the multimodal SDK's base HTTP result: a result code and its message.
 */
public class BaseHttpResult {
    private final int code;
    private final String message;

    public BaseHttpResult(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
