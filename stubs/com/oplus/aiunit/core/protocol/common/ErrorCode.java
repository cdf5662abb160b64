package com.oplus.aiunit.core.protocol.common;

/**
 * Stand-in for the AI Unit platform's error codes (com.oplus.aiunit.core.protocol.common.ErrorCode).
 */
public enum ErrorCode {
    kErrorNone(0),
    kErrorProcessFail(-1),
    kErrorInvalidParam(100001),
    kErrorNoInternet(100002);

    private final int code;

    ErrorCode(int code) {
        this.code = code;
    }

    public int value() {
        return code;
    }
}
