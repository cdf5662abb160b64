/*
 * A ContentProvider that stores and serves nothing. onCreate always succeeds, query, getType and
 * insert return null, and delete and update report 0 rows. call only logs the request before
 * handing it to the base class. In the companion, the logging switch reports off and
 * processMessage only writes a log line.
 */
package com.oplus.utrace.hlog

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import com.oplus.utrace.utils.Logs

class HLogFilesCollector : ContentProvider() {

    companion object {
        private const val TAG = "HLogFilesCollector"

        /**
         * 日志开关
         *
         * @return true-打开，false-关闭
         */
        fun isLogEnabled(): Boolean {
            // Hard-coded, so any caller gating on this switch sees logging as off.
            return false
        }

        fun processMessage(context: Context, pushData: PushData) {
            Logs.i(TAG, "[${pushData.getTraceId()}] processMessage() pushData=$pushData context=$context flavor=${BuildConfig.FLAVOR}")
        }
    }

    override fun onCreate(): Boolean {
        return true
    }

    override fun call(authority: String, method: String, arg: String?, extras: Bundle?): Bundle? {
        // getCallingPackage is read here, inside the incoming call, where it names the client
        // package.
        val callingPackage = callingPackage
        Logs.i(TAG, "call() callingPkg=$callingPackage method=$method arg=$arg extras=$extras authority=$authority")
        // The base ContentProvider returns null for methods it does not handle.
        return super.call(authority, method, arg, extras)
    }

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?): Cursor? {
        return null
    }

    override fun getType(uri: Uri): String? {
        return null
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        return null
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int {
        return 0
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?): Int {
        return 0
    }
}
