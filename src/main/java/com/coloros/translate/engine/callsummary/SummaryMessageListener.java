/*
 * Single-method callback taking one message string, usable as a lambda.
 */
package com.coloros.translate.engine.callsummary;

public interface SummaryMessageListener {
    void onMessage(String message);
}
