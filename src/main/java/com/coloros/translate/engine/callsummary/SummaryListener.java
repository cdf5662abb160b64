/*
 * Receives the stages of a summary keyed by summaryId, some with a localId: start, progress with
 * percentage, version and headers, theme, tip, finish data and stop; only onStart has a default,
 * and it is empty.
 */
package com.coloros.translate.engine.callsummary;

import com.coloros.translate.engine.callsummary.data.SSEFinishData;
import com.coloros.translate.engine.callsummary.data.ThemeInfo;
import com.coloros.translate.engine.callsummary.data.TipResponse;

import java.util.Map;

public interface SummaryListener {
    void onFinish(String summaryId, String localId, SSEFinishData data);
    void onProgress(String summaryId, String localId, int percentage, String version, Map header);
    default void onStart(String summaryId) {
    }
    void onStop(String summaryId);
    void onTheme(String summaryId, String localId, String theme, ThemeInfo info);
    void onTip(String summaryId, TipResponse tip);

    /**
     * Static empty onStart taking the listener explicitly.
     */
    abstract class DefaultImpls {
        public static void onStart(SummaryListener listener, String summaryId) {
        }
    }
}
