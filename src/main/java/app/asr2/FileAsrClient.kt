package app.asr2

import android.os.Bundle
import com.coloros.translate.engine.IFileAsrListener
import com.coloros.translate.engine.ISummaryCountListener

/**
 * The backend of the file ASR engine: uploads a recorded file, reports its transcript and status to
 * the listeners registered by record id, and keeps the summary count.
 */
interface FileAsrClient {
    fun init(bundle: Bundle?)
    fun registerListener(rid: String?, callback: IFileAsrListener?)
    fun unregisterListener(rid: String?)
    fun querySummaryCount(duid: String, callback: ISummaryCountListener?)
    fun consumeSummaryCount(duid: String)
    fun release(rid: String?)
    fun stop(rid: String?)
    fun retry(rid: String?)
    fun uploadAudioFile(file: Bundle?)
    fun retryAudioFile(file: Bundle?)
}
