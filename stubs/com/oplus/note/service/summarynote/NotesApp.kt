/*
 * Stand-in for the Notes app (com.coloros.note), a host program that no registry serves. The app
 * reaches two parts of it: the summary-note service, bound through "com.oplus.note.action.NOTE_SERVICE"
 * and answering with an ISummaryNoteApi binder ([binder]), and the text-note provider
 * (content://com.coloros.note.notesprovider/text_note and content://com.nearme.note/text_note, [Provider]) that
 * save-to-note inserts into.
 * It keeps in memory what it is handed: each note created, with the bundle it was created from and
 * the summary texts written to it, and each text note inserted.
 */
package com.oplus.note.service.summarynote

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import android.os.IInterface
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

object NotesApp {
    const val PACKAGE = "com.coloros.note"
    const val SERVICE_ACTION = "com.oplus.note.action.NOTE_SERVICE"
    const val AUTHORITY = "com.coloros.note.notesprovider"

    /** A summary note: what it was created from, and each summary written to it, oldest first. */
    class Note(val info: Bundle) {
        val summaries = CopyOnWriteArrayList<String>()

        /** The summary the note shows: the last one written. */
        val summary: String? get() = summaries.lastOrNull()
    }

    /** The summary notes by id, in the order they were created. */
    val notes: MutableMap<String, Note> = java.util.Collections.synchronizedMap(LinkedHashMap())

    /** The text notes inserted, in order. */
    val textNotes = CopyOnWriteArrayList<ContentValues>()

    val binder: ISummaryNoteApi.Stub = object : ISummaryNoteApi.Stub() {
        override fun createNote(noteInfo: Bundle?): String = synchronized(notes) {
            val id = "note-${notes.size + 1}"
            notes[id] = Note(noteInfo ?: Bundle())
            id
        }

        override fun registerClientCallback(key: String?, callback: IInterface?) = Unit

        /** A note that does not exist takes no summary. */
        override fun updateSummaryData(noteId: String?, summary: String?, summaryType: Int) {
            notes[noteId]?.summaries?.add(summary.orEmpty())
        }
    }

    /** Forgets every note. */
    fun clear() {
        notes.clear()
        textNotes.clear()
    }

    /** The text-note provider: keeps what it is given and answers with the new note's id. */
    class Provider : ContentProvider() {
        override fun insert(uri: Uri, values: ContentValues?): Uri {
            textNotes += ContentValues(values)
            return uri.buildUpon().appendQueryParameter("result", "success")
                .appendQueryParameter("localId", textNotes.size.toString()).build()
        }

        override fun onCreate() = true
        override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Cursor? = null
        override fun getType(uri: Uri): String? = null
        override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?) = 0
    }
}
