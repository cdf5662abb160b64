package com.oplus.utrace.sdk.internal

/**
 * Fully qualified class name of the core-side trace service.
 */
private const val AGENT_SERVICENAME = "com.oplus.utrace.core.UTraceService"
