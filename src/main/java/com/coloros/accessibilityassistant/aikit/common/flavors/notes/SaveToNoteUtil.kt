/*
 * Saves text from this app as a note in the note app through its content provider, checks whether
 * a note already exists, and opens a saved note. saveToNote first checks that the note package is
 * installed and that storage is above the threshold. It then builds ContentValues, inserts them on
 * the IO dispatcher, and reads the localId query parameter of the returned uri as the note id.
 * Read access to voice file uris in the extra bean is granted while the values are built and
 * revoked after the insert, on success or failure. Callers get a code and note id pair, and the id
 * can be passed to startHomePageNote.
 */
package com.coloros.accessibilityassistant.aikit.common.flavors.notes

import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.StatFs
import androidx.core.net.toUri
import com.coloros.accessibilityassistant.aikit.common.utils.ActivityStarter
import com.coloros.accessibilityassistant.aikit.common.utils.Base64Utils
import com.coloros.accessibilityassistant.aikit.common.utils.JsonUtils
import com.coloros.accessibilityassistant.aikit.common.utils.LogUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object SaveToNoteUtil {

    private const val TAG = "SaveToNoteUtil"

    //最小可用存储空间 50M
    private const val MIN_STORAGE_THRESHOLD = 50 * 1024 * 1024L

    private const val NOTE_PACKAGE_NAME = "com.coloros.note"
    private const val NOTE_AUTHORITY = "com.coloros.note.notesprovider"
    /**
     * Shared by the insert and the existence query; isNoteExists appends a caller_package query
     * parameter to it.
     */
    private const val TEXT_NOTE_URI = "content://$NOTE_AUTHORITY/text_note"

    //标题截取的最大长度
    private const val NOTE_TITLE_MAX_LENGTH = 40

    /**
     * Accepted contentType values; each one is also the column key that receives the body in
     * buildNoteValues.
     */
    const val NOTE_TYPE_CONTENT = "content"
    const val NOTE_TYPE_MARKDOWN_CONTENT = "markdown_content"
    const val NOTE_TYPE_HTML_CONTENT = "html_content"

    fun isNoteAppInstalled(context: Context): Boolean {
        return try {
            // Only NameNotFoundException maps to false; any other exception propagates to the
            // caller.
            context.packageManager.getPackageInfo(NOTE_PACKAGE_NAME, 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }

    fun hasEnoughStorage(context: Context): Boolean {
        val internalDir = context.filesDir
        val statFs = StatFs(internalDir.path)
        // Free bytes on the app's internal storage. For example, 12,800 free blocks of 4,096 bytes
        // is exactly 52,428,800, which is not above the threshold, so the result is false.
        val availableBytes = statFs.availableBlocksLong * statFs.blockSizeLong
        return availableBytes > MIN_STORAGE_THRESHOLD
    }

    /**
     * 添加授权，滞空处理
     */
    fun grantNoteUriPermission(
        context: Context,
        uri: Uri?,
        packName: String = NOTE_PACKAGE_NAME
    ) {
        if (uri != null) {
            // The persistable flag allows the grant to be persisted by the receiver. A null uri is
            // skipped without logging.
            val flag =
                (Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION)
            context.grantUriPermission(packName, uri, flag)
            LogUtils.i(TAG, "grantUriPermission uri= $uri packName= $packName")
        }
    }

    /**
     * 移除授权，滞空处理
     */
    fun revokeNoteUriPermission(
        context: Context,
        uri: Uri?,
        packName: String = NOTE_PACKAGE_NAME
    ) {
        // saveToNote calls this after the insert so the grant made in buildNoteValues does not
        // outlast the save.
        if (uri != null) {
            context.revokeUriPermission(packName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
            LogUtils.i(TAG, "grantUriPermission")
        }
    }

    /**
     * 判断是否存在此内容的笔记，title和content同时相等即为存在。
     *
     * @param context 上下文
     * @param title 笔记标题
     * @param content 笔记内容
     * @return 存在则返回true，否则返回false
     */
    fun isNoteExists(context: Context, title: String?, content: String?): Boolean {
        // Null or empty input counts as not existing, and no query is made.
        if (title.isNullOrEmpty() || content.isNullOrEmpty()) {
            LogUtils.w(TAG, "isNoteExists, title or content is null or empty")
            return false
        }
        
        // 查询条件包含 callerPackage 参数
        val queryUri = "$TEXT_NOTE_URI?caller_package=${context.packageName}".toUri()
        // A match needs both the title and text columns to be equal; no projection or sort order
        // is given.
        val cursor = context.contentResolver.query(
            queryUri,
            null,
            "title = ? AND text = ?",
            arrayOf(title, content),
            null
        )
        // A null cursor or a cursor with no rows gives false; one or more rows gives true.
        val exists = cursor != null && cursor.moveToFirst()
        LogUtils.i(TAG, "PACKAGE_NAME: ${context.packageName} title: ${title.length} content: ${content.length} exists: $exists")
        cursor?.close()
        return exists
    }

    /**
     *
     * 将文本保存到笔记---Kotlin协程异步处理
     *
     * @param context 上下文
     * @param title 标题
     * @param contentKit 来源
     * @param contentType 类型
     * @param content 内容
     * @param aiSummary AI总结
     * @param bean 网页笔记信息 @see WebNotesBean
     * @param extraBean 笔记扩展信息 @see NoteExtraBean
     * @return 自定义返回值 code, noteId
     */
    suspend fun saveToNote(
        context: Context,
        title: String?,
        contentKit: String,
        contentType: String = NOTE_TYPE_MARKDOWN_CONTENT,
        content: String?,
        aiSummary: Boolean = true,
        bean: WebNotesBean? = null,
        extraBean: NoteExtraBean? = null
    ): Pair<Int, String?> {

        // Return codes are -100 for no note app, -101 for low storage, -200 for any throwable
        // during the save, and 0 for success.
        if (!isNoteAppInstalled(context)) {
            return Pair(-100, null)
        }

        if (!hasEnoughStorage(context)) {
            return Pair(-101, null)
        }

        try {
            LogUtils.d(
                TAG,
                "saveToNote: title= ${title?.length} kitName= $contentKit contentType= $contentType aiSummary= $aiSummary"
            )
            LogUtils.i(TAG, "saveToNote: content= ${content?.length}")

            // The title is cut to 40 characters and suffixed with the source. For example, a
            // 50-character title with kit "web" becomes its first 40 characters plus "_web", and a
            // null title becomes "_web".
            val noteTitle = title?.take(NOTE_TITLE_MAX_LENGTH) ?: ""
            val finalTitle = "${noteTitle}_${contentKit}"
            LogUtils.v(TAG, "saveToNote: encryptTitle= ${Base64Utils.encodeToBase64String(finalTitle)}")

            val uri = TEXT_NOTE_URI.toUri()

            // Read grants on the voice uris are made inside buildNoteValues, before the insert,
            // which is why both branches below revoke them.
            val values = buildNoteValues(
                context = context,
                finalTitle = finalTitle,
                contentType = contentType,
                content = content,
                aiSummary = aiSummary,
                bean = bean,
                extraBean = extraBean
            )

            LogUtils.d(
                TAG,
                "saveToNote: start time= ${System.currentTimeMillis()}"
            )

            //耗时操作切换到IO线程
            val resultUri: Uri? = withContext(Dispatchers.IO) {
                // The insert runs on the IO dispatcher; anything it throws is caught below and
                // yields -200.
                context.contentResolver?.insert(uri, values)
            }


            // A null resolver, a null insert result or a missing localId leaves this null, but the
            // code is still 0.
            val noteId: String? = resultUri?.getQueryParameter("localId")

            LogUtils.d(
                TAG,
                "saveToNote: localId= $noteId end_time= ${System.currentTimeMillis()}"
            )

            /**
             * 如有---移除语音文件授权
             * **/
            extraBean?.let {
                // Revokes the grants from buildNoteValues once the insert has returned.
                parseContentUri(it.voiceFile)?.let { uri ->
                    revokeNoteUriPermission(context, uri)
                    LogUtils.d(TAG, "saveToNote: revokeUriPermission voiceFile")
                }
                parseContentUri(it.voiceLrcFile)?.let { uri ->
                    revokeNoteUriPermission(context, uri)
                    LogUtils.d(TAG, "saveToNote: revokeUriPermission voiceLrcFile")
                }
            }

            return Pair(0, noteId)
        } catch (e: Throwable) {
            // Failures can occur after the grants were made, for example in the insert, so the
            // same revocation is repeated here.
            LogUtils.e(TAG, "saveToNote error= $e")

            /**
             * 非正常流程失败---移除语音文件授权
             * **/
            extraBean?.let {
                parseContentUri(it.voiceFile)?.let { uri ->
                    revokeNoteUriPermission(context, uri)
                    LogUtils.d(TAG, "saveToNote: revokeUriPermission voiceFile")
                }
                parseContentUri(it.voiceLrcFile)?.let { uri ->
                    revokeNoteUriPermission(context, uri)
                    LogUtils.d(TAG, "saveToNote: revokeUriPermission voiceLrcFile")
                }
            }
            return Pair(-200, null)
        }
    }

    /**
     *
     * 构建ContentValues
     *
     * @param context 上下文
     * @param finalTitle 最终标题
     * @param contentType 类型
     * @param content 内容
     * @param aiSummary AI总结
     * @param bean 网页笔记信息
     * @param extraBean 笔记扩展信息
     * @return ContentValues
     */
    private fun buildNoteValues(
        context: Context,
        finalTitle: String,
        contentType: String,
        content: String?,
        aiSummary: Boolean,
        bean: WebNotesBean?,
        extraBean: NoteExtraBean?
    ) = ContentValues().apply {
        put("package_name", context.packageName)
        put("title", finalTitle)
        put("ai_summary", aiSummary)

        // Null content becomes an empty string.
        val realContent = StringBuilder().append(content ?: "")

        // For an unknown contentType no body column is put at all, while the title, package and
        // summary columns are still set.
        when (contentType) {
            NOTE_TYPE_CONTENT -> put(NOTE_TYPE_CONTENT, realContent.toString())
            NOTE_TYPE_MARKDOWN_CONTENT -> put(NOTE_TYPE_MARKDOWN_CONTENT, realContent.toString())
            NOTE_TYPE_HTML_CONTENT -> put(NOTE_TYPE_HTML_CONTENT, realContent.toString())
        }

        // The JSON is stored only when serialization returns a non-empty string.
        bean?.let { webNote ->
            JsonUtils.toJson(webNote).takeIf { it.isNotEmpty() }?.let { json ->
                LogUtils.v(TAG, "saveToNote: webNotesBeanString= ${Base64Utils.encodeToBase64String(json)}")
                put("web_notes", json)
            }
        }

        extraBean?.let { noteExtra ->

            LogUtils.i(TAG, "saveToNote: noteExtraBean != null")

            /**
             * 如有---对笔记进行语音文件授权
             * **/
            parseContentUri(noteExtra.voiceFile)?.let { uri ->
                grantNoteUriPermission(context, uri)
                LogUtils.d(TAG, "saveToNote: grantUriPermission voiceFile")
            }
            parseContentUri(noteExtra.voiceLrcFile)?.let { uri ->
                grantNoteUriPermission(context, uri)
                LogUtils.d(TAG, "saveToNote: grantUriPermission voiceLrcFile")
            }

            // As with web_notes, an empty JSON string is not stored.
            JsonUtils.toJson(noteExtra).takeIf { it.isNotEmpty() }?.let { json ->
                LogUtils.v(TAG, "saveToNote: noteExtraBeanString= ${Base64Utils.encodeToBase64String(json)}")
                put("extra", json)
            }
        }
    }

    /**
     *
     * 解析contentUri
     *
     * @param contentUri 内容uri
     * @return Uri
     */
    private fun parseContentUri(contentUri: String?): Uri? {
        return if (contentUri?.startsWith("content://") == true) {
            try {
                Uri.parse(contentUri)
            } catch (e: IllegalArgumentException) {
                LogUtils.e(
                    TAG,
                    "getUri: Failed to parse URI= $contentUri"
                )
                null
            }
        } else {
            LogUtils.d(
                TAG,
                "getUri: Invalid content URI= $contentUri"
            )
            null
        }
    }

    /**
     * 跳转到笔记首页
     */
    fun startHomePageNote(context: Context, localId: String) {
        try {
            // NEW_TASK allows starting from a non-activity context, and CLEAR_TOP closes
            // activities above an existing instance. Any throwable is logged, not rethrown.
            val intent = Intent("action.nearme.note.textnote").apply {
                setPackage(NOTE_PACKAGE_NAME)
                putExtra("from_package", context.packageName)
                putExtra("guid", localId)
                putExtra("NoteDetailType", 1)
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            }
            ActivityStarter.startActivitySafely(context, intent, null)
        } catch (throwable: Throwable) {
            LogUtils.e(TAG, "startHomePageNote error2:${throwable.message}")
        }
    }
}
