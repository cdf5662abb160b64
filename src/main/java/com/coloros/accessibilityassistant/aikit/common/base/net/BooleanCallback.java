/*
 * Callback interface that receives a single boolean result through onResult.
 */
package com.coloros.accessibilityassistant.aikit.common.base.net;

public interface BooleanCallback {
    void onResult(boolean result);

}
