package com.oplus.aiunit.core.data

/**
 * Stand-in for the AI Unit platform's capability config (com.oplus.aiunit.core.data.AIConfig):
 * which platform version serves a capability.
 */
data class AIConfig(val detectName: String, val unitVersion: Long)
