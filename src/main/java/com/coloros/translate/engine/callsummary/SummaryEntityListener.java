/*
 * Receives an EntityCombination for a summary, plus status codes with messages.
 */
package com.coloros.translate.engine.callsummary;

import com.oplus.unified.summary.sdk.process.EntityCombination;

public interface SummaryEntityListener {
    void onEntities(EntityCombination combination);
    void onStatus(int status, String message);
}
