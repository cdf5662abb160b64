/*
 * Drives one round trip through the backup service as its host would: bind it, create the backup
 * plugin by class name, run it, then reset the live values and run the restore plugin. Both
 * plugins get the same root as source and target, so restore reads exactly the files backup wrote
 * under BACKUP_FOLDER. Each plugin call and database call runs on a new thread that is joined at
 * once, so the work stays off the main thread while the steps still run in order.
 */
package com.coloros.accessibilityassistant.backuprestore

import android.content.Intent
import android.os.Bundle
import app.database.AppDatabaseHelper
import com.coloros.accessibilityassistant.repository.SubtitlePrefDb
import com.coloros.accessibilityassistant.repository.local.HistoryContent
import com.coloros.accessibilityassistant.utils.ConfigPrefs
import com.heytap.backup.sdk.common.host.BREngineConfig
import com.heytap.backup.sdk.component.BRPluginService
import com.heytap.backup.sdk.component.plugin.BackupPlugin
import com.heytap.backup.sdk.component.plugin.RestorePlugin
import java.io.File
import kotlin.concurrent.thread
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The backup host runs the app's plugins: config, history and subtitle settings go out and come back. */
@RunWith(RobolectricTestRunner::class)
class AccessibilityBRServiceTest {

    @Test
    fun backupWritesThreeFilesAndRestoreBringsThemBack() {
        val app = RuntimeEnvironment.getApplication()
        val service = Robolectric.buildService(AccessibilityBRService::class.java).create().get()
        val host = (service.onBind(Intent()) as BRPluginService.PluginBinder).service
        val root = File(app.cacheDir, "br").path
        val progress = mutableListOf<Bundle>()
        ConfigPrefs.languageType = 3
        SubtitlePrefDb.setSubtitleFontSize(4)
        // The first argument, 7, is the value the later deleteHistory(7) removes by, so the two
        // calls must agree on it.
        thread { AppDatabaseHelper.insertHistory(HistoryContent(7, 1000L, 1, "hello there")) }.join()

        val backup = host.createPlugin(AccessibilityBackupPlugin::class.java.name, { progress += it }, BREngineConfig(root, root))
        thread { (backup as BackupPlugin).onBackup(null) }.join()

        val folder = File(root, BACKUP_FOLDER)
        assertTrue(File(folder, CONFIG_NAME).readText().contains("\"mLanguage\":3"))
        assertTrue(File(folder, DATABASE_NAME).readText().contains("hello there"))
        assertTrue(File(folder, SUBTITLE_CONFIG_NAME).readText().contains("\"mSubtitleFontSize\":4"))
        // The last progress bundle reports completed_count 1, even though three files were
        // written.
        assertEquals(1, progress.last().getInt("completed_count"))

        // Each value is moved off its backed-up value, so the checks below pass only if restore
        // writes it back.
        ConfigPrefs.languageType = 0
        SubtitlePrefDb.setSubtitleFontSize(1)
        thread { AppDatabaseHelper.deleteHistory(7) }.join()
        val restore = host.createPlugin(AccessibilityRestorePlugin::class.java.name, { progress += it }, BREngineConfig(root, root))
        thread { (restore as RestorePlugin).onRestore(null) }.join()

        assertEquals(3, ConfigPrefs.languageType)
        assertEquals(4, SubtitlePrefDb.getSubtitleFontSize())
        var history: List<HistoryContent>? = null
        thread { history = AppDatabaseHelper.getAllHistory() }.join()
        // single() also shows that restore added exactly one row, not a duplicate.
        assertEquals("hello there", history!!.single().content)
    }
}
