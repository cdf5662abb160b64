/*
 * Stand-in for the IPC router SDK class com.heytap.epona.Response: the result of a request.
 */
package com.heytap.epona;

import android.os.Bundle;

public final class Response {
    public static final int CODE_SUCCESS = 1;
    public static final int CODE_NOT_HANDLED = -1;

    private final int code;
    private final String message;
    private final Bundle bundle;

    public Response(int code, String message, Bundle bundle) {
        this.code = code;
        this.message = message;
        this.bundle = bundle == null ? new Bundle() : bundle;
    }

    /** The answer when no interceptor or provider took the request. */
    public static Response defaultErrorResponse() {
        return new Response(CODE_NOT_HANDLED, "no provider handled the request", null);
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public Bundle getBundle() {
        return bundle;
    }

    public boolean isSuccessful() {
        return code == CODE_SUCCESS;
    }
}
