/*
 * Supplies a new CallingSummaryCardProxyView on every invoke, so callers never share an instance.
 */
package com.coloros.accessibilityassistant.subtitle.callsummary

/**
 * Object 对象ViewFactory 实现 Function0<CallingSummaryCardProxyView>
 *
 */
internal object ViewFactory : () -> CallingSummaryCardProxyView {
	override   fun invoke(): CallingSummaryCardProxyView {
		return CallingSummaryCardProxyView()
	}
}
