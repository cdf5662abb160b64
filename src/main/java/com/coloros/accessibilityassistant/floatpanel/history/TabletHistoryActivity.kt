/*
 * Reuses the history screen exactly as HistoryActivity defines it.
 */
package com.coloros.accessibilityassistant.floatpanel.history

class TabletHistoryActivity : HistoryActivity()
