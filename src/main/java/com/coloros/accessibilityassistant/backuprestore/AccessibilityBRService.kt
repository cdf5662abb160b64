/*
 * Hosts the backup SDK plugin service; onCreate adds nothing beyond the base class.
 */
package com.coloros.accessibilityassistant.backuprestore

import com.heytap.backup.sdk.component.BRPluginService

class AccessibilityBRService : BRPluginService() {
    override fun onCreate() {
        super.onCreate()
    }
}
