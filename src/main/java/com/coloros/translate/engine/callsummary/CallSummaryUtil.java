package com.coloros.translate.engine.callsummary;

public final class CallSummaryUtil {
    public static final CallSummaryUtil INSTANCE = new CallSummaryUtil();

    private CallSummaryUtil() {
    }

    public static final void cancelSummary() {
    }

    public static final void clearSummary() {
    }
}
