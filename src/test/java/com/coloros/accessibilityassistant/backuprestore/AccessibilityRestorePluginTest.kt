/*
 * Tests the restore plugin on its own, with a hand-written config JSON in place of a real backup.
 * restorePlugin writes that JSON where backup leaves it and calls onCreate with one root as both
 * paths, so the tests differ only in the JSON and the calls that follow.
 */
package com.coloros.accessibilityassistant.backuprestore

import android.os.Bundle
import com.coloros.accessibilityassistant.repository.SubtitlePrefDb
import com.coloros.accessibilityassistant.utils.ConfigPrefs
import com.heytap.backup.sdk.common.host.BREngineConfig
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The restore plugin's rules: app lists only between like builds, nothing after a cancel. */
@RunWith(RobolectricTestRunner::class)
class AccessibilityRestorePluginTest {

    private val app = RuntimeEnvironment.getApplication()
    private val root = File(app.cacheDir, "restore").path

    private fun restorePlugin(config: String): AccessibilityRestorePlugin {
        // The folder is created first, and each call overwrites the config file.
        File(root, BACKUP_FOLDER).apply { mkdirs() }.resolve(CONFIG_NAME).writeText(config)
        return AccessibilityRestorePlugin().apply { onCreate(app, {}, BREngineConfig(root, root)) }
    }

    @Test
    fun appListsFromABuildOfOtherFeaturesAreNotRestored() {
        SubtitlePrefDb.setSmartVoiceSupportedApps("[\"mine\"]")
        // Here isExport is true: mLanguage 2 is applied, while the stored app list must stay as
        // ["mine"].
        val plugin = restorePlugin("""{"mLanguage":2,"mSupportAppsSmartVoice":"[\"theirs\"]","isExport":true}""")

        plugin.onRestore(Bundle())

        assertEquals(2, ConfigPrefs.languageType)
        assertEquals("[\"mine\"]", SubtitlePrefDb.getSmartVoiceSupportedApps())
    }

    @Test
    fun previewBeforeRestoreReportsTheBackupsSize() {
        val config = """{"mLanguage":2,"isExport":false}"""
        val plugin = restorePlugin(config)

        // The JSON is plain ASCII, so its character count equals its size in bytes.
        assertEquals(config.length.toLong(), plugin.onPreview(Bundle()).getLong("preview_data_size"))
    }

    @Test
    fun cancelledRestoreChangesNothingAndReportsCancel() {
        ConfigPrefs.languageType = 5
        val plugin = restorePlugin("""{"mLanguage":2,"isExport":false}""")

        // Cancel comes first, so restore runs after it and must leave languageType at 5.
        plugin.onCancel(Bundle())
        plugin.onRestore(Bundle())

        assertEquals(5, ConfigPrefs.languageType)
        assertEquals(3, plugin.onDestroy(Bundle()).getInt("br_result"))
    }
}
