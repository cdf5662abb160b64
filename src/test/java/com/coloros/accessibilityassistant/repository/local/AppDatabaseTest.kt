/*
 * Builds by hand a version-2 SQLite file named accessibility-db. The file holds the history table,
 * its unique timestamp index, a room_master_table row and one history entry. The test then reads
 * the history through AppDatabaseHelper and checks that the entry is still there. The hand-written
 * schema has to match what the app's database expects at version 2, or the assertion fails.
 */
package com.coloros.accessibilityassistant.repository.local

import android.database.sqlite.SQLiteDatabase
import app.database.AppDatabaseHelper
import kotlin.concurrent.thread
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The history database a phone already holds. */
@RunWith(RobolectricTestRunner::class)
class AppDatabaseTest {

    @Test
    fun anExistingVersionTwoFileKeepsItsHistory() {
        // The databases directory may not exist yet in a fresh test app, so it is created before
        // the file is opened.
        val file = RuntimeEnvironment.getApplication().getDatabasePath("accessibility-db").apply { parentFile!!.mkdirs() }
        SQLiteDatabase.openOrCreateDatabase(file, null).use {
            it.execSQL("CREATE TABLE `accessibilityHistory` (`contentId` INTEGER NOT NULL, `timestamp` INTEGER NOT NULL, `type` INTEGER NOT NULL, `content` TEXT NOT NULL, PRIMARY KEY(`timestamp`))")
            it.execSQL("CREATE UNIQUE INDEX `index_accessibilityHistory_timestamp` ON `accessibilityHistory` (`timestamp`)")
            it.execSQL("CREATE TABLE room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
            it.execSQL("INSERT INTO room_master_table VALUES(42, '55615eefc75facf480b3f286f0a9be9b')")
            it.execSQL("INSERT INTO accessibilityHistory VALUES(0, 1000, 1, 'kept line')")
            // version writes SQLite's user_version, which an opening helper compares with its own
            // version to decide whether to migrate.
            it.version = 2
        }

        var history: List<HistoryContent>? = null
        // The read runs on a separate thread, and join waits for it so the captured var holds the
        // result before the assert.
        thread { history = AppDatabaseHelper.getAllHistory() }.join()

        assertEquals(listOf("kept line"), history?.map { it.content })
    }
}
