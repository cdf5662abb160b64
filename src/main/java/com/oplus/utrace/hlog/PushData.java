package com.oplus.utrace.hlog;

/**
 * A log-collection request pushed to the app; the trace id ties the collected logs to it.
 */
public class PushData {
    private final String traceId;

    public PushData(String traceId) {
        this.traceId = traceId;
    }

    public String getTraceId() {
        return traceId;
    }

    @Override
    public String toString() {
        return "PushData{traceId=" + traceId + "}";
    }
}
