/*
 * Unpacks a semantic parser model from raw resources into a version-named directory and uses it to
 * turn text into a SemanticTime. initModel loads straight away when the stored version matches the
 * resource version. Otherwise it deletes the old directory, copies the config and three binaries
 * with copyfile, and records the new version only after every copy succeeds. process parses text
 * with SemanticParser before passing it to SemanticParseHelper.
 */
package com.oplus.note.semantic.ssa

import android.content.Context
import android.text.TextUtils
import com.oplus.note.semantic.ssa.api.ISemanticTool
import com.oplus.note.semantic.ssa.base.SemanticTime
import com.oplus.note.semantic.ssa.timexparser.SemanticParseHelper
import com.slp.cu.ssa.SemanticParser
import com.slp.library.SlpSdk
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream

class SemanticTool : ISemanticTool {

    /**
     * Copies raw resource id to dir/name, creating dir if needed, and returns true only when
     * nothing threw; any throwable is logged rather than rethrown.
     */
    private fun copyfile(context: Context, dir: String, name: String, id: Int): Boolean {
        var exception: Throwable? = null
        val outFilePath = "$dir/$name"
        var fopen: InputStream? = null
        var fwrite: FileOutputStream? = null
        try {
            File(dir).apply {
                if (!exists()) {
                    mkdirs()
                }
            }
            File(outFilePath).apply {
                // An existing file is left as is and still returns true, so nothing is copied into
                // a file that is already there.
                if (!exists()) {
                    createNewFile()
                    fopen = context.resources.openRawResource(id)
                    fwrite = FileOutputStream(this@apply)
                    val buffer = ByteArray(BUFFER_SIZE)
                    var length = if (fopen != null) {
                        fopen!!.read(buffer)
                    } else {
                        0
                    }
                    while (length > 0) {
                        fwrite!!.write(buffer, 0, length)
                        length = fopen!!.read(buffer)
                    }
                    fwrite!!.close()
                    fopen?.close()
                }
            }
        } catch (e: Throwable) {
            exception = e
        }
        exception?.let {
            AbiLogUtil.e(TAG, it.message.toString())
        }
        // Runs whether or not the copy threw, so streams opened before a failure still get closed.
        try {
            fopen?.close()
            fwrite?.close()
        } catch (e: Throwable) {
            AbiLogUtil.e(TAG, "close stream failed")
        }
        // A copy that threw partway leaves no file behind, so the next run copies it again.
        if (exception != null) {
            File(outFilePath).delete()
        }
        return exception == null
    }

    /**
     * Removes a file, or a directory's direct children and then the directory; if listing returns
     * null nothing is deleted.
     */
    private fun deleteFile(file: File) {
        if (file.isFile) {
            file.delete()
        } else {
            file.listFiles()?.apply {
                forEach { it.delete() }
                file.delete()
            }
        }
    }

    override fun initModel(context: Context): Boolean {
        val newVersion = context.resources.getString(R.string.version_name)
        val oldVersion = SharedPreferenceUtil.getVersionName(context)
        val modelResPathCur = "${context.filesDir.absolutePath}$newVersion"
        // Same version as the last full setup, so the files are taken as present and the config
        // loads with no copying.
        if (TextUtils.equals(newVersion, oldVersion)) {
            return SemanticParser.initModel(context, "$modelResPathCur/$CONFIG_FILE_NAME")
        }
        "${context.filesDir.absolutePath}$oldVersion".apply {
            val oldVerDir = File(this)
            if (!TextUtils.isEmpty(oldVersion) && oldVerDir.exists()) {
                deleteFile(oldVerDir)
            }
        }

        val isConfigCopyOK = copyfile(context, modelResPathCur, CONFIG_FILE_NAME, R.raw.config)
        // The && chain stops at the first failed binary copy and skips the later binaries; the
        // config copy is separate and always attempted.
        val isBinCopyOK = copyfile(context, modelResPathCur, BIN_FILE_TAG_TIME_NAME, R.raw.tag_time_re)
                && copyfile(context, modelResPathCur, BIN_FILE_TIME_SLOT_NAME, R.raw.time_slot_model_231011)
                && copyfile(context, modelResPathCur, BIN_FILE_SLOT_RE, R.raw.slot_re)

        // Saving the version only on full success means a failed setup leaves a mismatch, so the
        // next call deletes and copies again.
        return if (isConfigCopyOK && isBinCopyOK) {
            SharedPreferenceUtil.setVersionName(context, newVersion)
            SemanticParser.initModel(context, "$modelResPathCur/$CONFIG_FILE_NAME")
        } else {
            false
        }
    }

    /**
     * The log flag is set first, so the install message below appears only when debug is true.
     */
    override fun install(context: Context, debug: Boolean) {
        AbiLogUtil.setDebuggable(debug)
        SlpSdk.init(context)
        AbiLogUtil.d(TAG, "install")
    }

    override fun process(context: Context, text: String): SemanticTime? {
        val result = SemanticParser.process(text, null)
        return SemanticParseHelper.getInstance(context).parseAlarmTime(result)
    }

    /**
     * Skips SemanticParser and parses a result string produced elsewhere.
     */
    override fun processResult(context: Context, result: String): SemanticTime? {
        return SemanticParseHelper.getInstance(context).parseAlarmTime(result)
    }

    override fun release() {
        SemanticParser.release()
    }

    companion object {
        private const val TAG = "SemanticTool"
        private const val BIN_FILE_TAG_TIME_NAME = "tag_time_re.bin"
        private const val BIN_FILE_TIME_SLOT_NAME = "time_slot_model_231011.bin"
        private const val BIN_FILE_SLOT_RE = "slot_re.bin"
        private const val CONFIG_FILE_NAME = "config.json"
        private const val BUFFER_SIZE = 1024
    }
}
