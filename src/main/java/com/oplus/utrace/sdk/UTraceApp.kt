/*
 * Declares file-private constants for a log tag and a default module name.
 */
package com.oplus.utrace.sdk

private const val TAG = "UTrace.Sdk.App"

private const val DEFAULT_MODULE = "default"
