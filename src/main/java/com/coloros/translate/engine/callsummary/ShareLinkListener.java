/*
 * Reports the outcome of a share-link request for a summary id: error code and message, or link
 * data with headers.
 */
package com.coloros.translate.engine.callsummary;

import com.oplus.unified.summary.sdk.process.ShareLinkData;

import java.util.Map;

public interface ShareLinkListener {
    void onError(String summaryId, int errorCode, String errorMsg);
    void onSuccess(String summaryId, ShareLinkData shareLinkData, Map header);
}
