/*
 * Reads history from the ASR config store a page at a time on a worker pool and posts the growing
 * list to historyData. Each load also fetches all history into noteData, which shareHistory turns
 * into text chunks saved as notes. The first load deletes records older than three days before
 * reading.
 */
package com.coloros.accessibilityassistant.floatpanel.history

import android.app.Activity
import androidx.lifecycle.MutableLiveData
import com.coloros.accessibilityassistant.base.BaseViewModel
import com.coloros.accessibilityassistant.common.R
import com.coloros.accessibilityassistant.repository.TranslateClients
import com.coloros.accessibilityassistant.repository.local.HistoryContent
import com.coloros.accessibilityassistant.utils.AppLog
import com.coloros.accessibilityassistant.utils.NoteUtils
import com.coloros.accessibilityassistant.utils.ThreadUtils
import com.coloros.accessibilityassistant.utils.TimeUtils
import java.text.SimpleDateFormat
import java.util.Locale

class HistoryViewModel : BaseViewModel() {
    val historyData = MutableLiveData<MutableList<HistoryContent>>()
    fun clearExpired() {
        val threePageAgo = System.currentTimeMillis() - HistoryAdapter.THREE_DAY
        TranslateClients.getAsrConfig().deleteBefore(threePageAgo)
    }

    var loaded = false

    fun loadData() {
        ThreadUtils.executeOnPool {
            if (!loaded) {
                clearExpired()
                loaded = true
            }

            val oldData = historyData.value ?: mutableListOf()
            // The offset is the current list size and a page holds up to 20, so with 40 records
            // loaded the read starts at 40, and a null page adds nothing. postValue is needed
            // because this runs on a pool thread.
            val newData = TranslateClients.getAsrConfig().getHistoryPage(oldData.size, 20)
            oldData += newData ?: listOf()
            historyData.postValue(oldData)

            val noteList = mutableListOf<HistoryContent>()
            val allData = TranslateClients.getAsrConfig().getAllHistory()
            noteList.clear()
            AppLog.debug("FloatViewManager", "loadData:${allData?.size}")
            noteList += allData ?: listOf()
            noteData.postValue(noteList)
        }
    }

    private var noteData = MutableLiveData<MutableList<HistoryContent>>()

    fun shareHistory(activity: Activity) {
        val contents = StringBuilder()
        val lineBuild = StringBuilder()
        val notes: MutableList<String> = ArrayList()
        // Until a load has posted noteData this is null, and saveNotes receives an empty list.
        val sourceData: MutableList<HistoryContent>? = noteData.getValue()
        AppLog.debug("FloatViewManager", "saveNote:${sourceData?.size}")
        sourceData?.forEach {
            val timeString = if (it.type == 0) {
                activity.resources.getString(R.string.send)
            } else {
                activity.resources.getString(R.string.receive)
            }
            val date = SimpleDateFormat(activity.resources.getString(R.string.time_format,
                TimeUtils.hourPattern), Locale.getDefault()).format(it.timestamp)
            lineBuild.setLength(0)
            lineBuild.append(timeString).append("-").append(date)
                .append("\n")
                .append(it.content)
                .append("\n")
            // Starts a new chunk before a line that would push it past 29,000 characters: 28,990
            // existing plus a 20-character line gives 29,010, so the old text is flushed first. A
            // single longer line still forms its own chunk, since an empty chunk is never flushed.
            if (contents.isNotEmpty() && contents.length + lineBuild.length > 29000) {
                // 超过长度时拆分为多段
                notes.add(contents.toString())
                contents.setLength(0)
            }
            contents.append(lineBuild)
        }
        if (contents.isNotEmpty()) {
            notes.add(contents.toString())
        }
        NoteUtils.saveNotes(activity, notes)
    }

    override fun release() {
        super.release()
        loadData()
    }
}
