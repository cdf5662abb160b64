/*
 * Specializes the call summary presenter for the third-party summary card proxy view.
 */
package com.coloros.accessibilityassistant.subtitle.thirdsummary

import com.coloros.accessibilityassistant.subtitle.callsummary.CallSummaryCardPresenter

class ThirdCallUIStatus(proxyView: ThirdSummaryCardProxyView) : CallSummaryCardPresenter(proxyView)
