/*
 * Binds to a summary-note service in the given package and tells registered NoteListener objects
 * when the connection comes up, fails or dies. startNoteService sends the bind request.
 * ConnectionCallback then stores the ISummaryNoteApi proxy, links DeathHandler to its binder,
 * updates the engine handler if one exists and calls onConnected on each listener. When the binder
 * dies, DeathHandler clears the proxy, reports onBinderDied and schedules startNoteService again.
 * engineHandler is built lazily and receives whichever proxy is stored at that moment.
 */
package com.coloros.translate.engine.client

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import app.translate.util.LogUtils
import com.coloros.accessibilityassistant.aikit.common.utils.ThreadHelper
import com.coloros.translate.engine.remote.NoteEngineHandler
import com.oplus.note.service.summarynote.ISummaryNoteApi
import java.util.concurrent.CopyOnWriteArrayList

class NoteClient(private val context: Context, private val notePackage: String) {

    companion object {
        private const val TAG = "NoteClient"
        private const val ACTION_START_NOTE_SERVICE = "com.oplus.note.action.NOTE_SERVICE"
        private const val EXTRA_API_TYPE = "extra_api_type"
    }

    /**
     * Copy-on-write, so a listener added or removed from another thread or from inside a callback
     * does not disturb a forEach already running, which walks a snapshot.
     */
    private val listeners = CopyOnWriteArrayList<NoteListener>()

    private var noteApi: ISummaryNoteApi? = null

    /**
     * Creating the handler sets bound, which is what lets onServiceConnected push later proxies
     * into it; until then bound stays false unless something sets it from outside.
     */
    private val engineHandlerLazy = lazy {
        NoteEngineHandler().apply {
            this@NoteClient.bound = true
            setSummaryNoteApi(noteApi)
        }
    }

    var bound: Boolean = false

    val engineHandler by engineHandlerLazy

    fun addListener(listener: NoteListener) {
        listeners.add(listener)
    }

    fun clearListeners() {
        listeners.clear()
    }

    fun removeListener(listener: NoteListener) {
        listeners.remove(listener)
    }

    private val deathRecipient = DeathHandler()

    private val serviceConnection = ConnectionCallback()

    fun startNoteService() {
        // Checked before binding: if a binder is already alive, listeners get onConnected at the
        // end of this call instead of waiting for a connection callback.
        val isServiceBind = noteApi?.asBinder()?.isBinderAlive ?: false
        LogUtils.logInfo(TAG, "startNoteService isServiceBind = $isServiceBind")
        val intent = Intent()
        intent.action = ACTION_START_NOTE_SERVICE
        intent.setPackage(notePackage)
        intent.putExtra(EXTRA_API_TYPE, "summary_note_api")
        runCatching {
            context.bindService(
                intent,
                serviceConnection,
                // BIND_AUTO_CREATE plus flag 0x200
                Context.BIND_AUTO_CREATE or 0x200
            )
            LogUtils.logInfo(TAG, "startNoteService(),SUCCESS")
        }.onFailure {
            LogUtils.logError(TAG, "startNoteService(),error:${it.message}")
        }
        if (isServiceBind) {
            listeners.forEach {
                it.onConnected()
            }
        }
    }

    abstract class NoteListener {
        abstract fun onConnected()
        abstract fun onBinderDied()
        abstract fun onError(message: String?)
        /**
         * Not open, so subclasses cannot override it; ConnectionCallback calls it on each listener
         * and it only logs.
         */
        fun onServiceDisconnected(componentName: ComponentName?) {
            LogUtils.logInfo(TAG, "onServiceDisconnected()")
        }
    }

    private inner class ConnectionCallback : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            runCatching {
                LogUtils.logInfo(TAG, "onServiceConnected")
                noteApi = ISummaryNoteApi.Stub.asInterface(service)
                noteApi?.asBinder()?.linkToDeath(deathRecipient, 0)
                // Testing bound rather than reading engineHandler keeps this callback from
                // creating the handler through the lazy delegate.
                if (bound) {
                    engineHandler.setSummaryNoteApi(noteApi)
                }
                listeners.forEach {
                    it.onConnected()
                }
            }.onFailure {
                // Any throw above, including one from linkToDeath or from a listener's
                // onConnected, reaches every listener as onError.
                listeners.forEach { listener ->
                    listener.onError(it.message)
                }
                LogUtils.logError(TAG, "onServiceConnected ${it.message}")
            }
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            LogUtils.logInfo(TAG, "onServiceDisconnected")
            listeners.forEach {
                it.onServiceDisconnected(name)
            }
        }
    }

    private inner class DeathHandler : IBinder.DeathRecipient {
        override fun binderDied() {
            LogUtils.logInfo(TAG, "binderDied")
            // With no proxy stored, unlinking and onBinderDied are skipped, yet a rebind is still
            // scheduled below.
            if (noteApi != null) {
                runCatching {
                    noteApi?.asBinder()?.unlinkToDeath(this@DeathHandler, 0)
                }.onFailure {
                    LogUtils.logWarn(TAG, "binderDied error: ${it.message}")
                }
                // Clearing it makes startNoteService see no live binder, so onConnected waits for
                // the new connection.
                noteApi = null
                listeners.forEach {
                    it.onBinderDied()
                }
            }
            // Rebind after a short delay
            ThreadHelper.runOnBackground(500) {
                startNoteService()
            }
        }
    }
}
