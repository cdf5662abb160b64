/*
 * Reads a downloaded config file, unzipping it first when isZip is set, and passes the result to
 * the optional callback. The callback gets both the raw JSON text and a Gson-parsed list of clazz
 * items, with version info read from the owner's dirConfig. Lines are joined into one string, and
 * empty text is passed on as origin data without being parsed. Any thrown error is logged and
 * reported as onError(-1, throwable). The working file is deleted at the end while needDelete is
 * still true.
 */
package com.heytap.nearx.tangramconfig

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.heytap.nearx.tangramconfig.bean.ConfigVersionInfo
import com.heytap.nearx.tangramconfig.business.AbsJSonCallBack
import com.heytap.nearx.tangramconfig.util.UnzipUtils
import java.io.BufferedReader
import java.io.File
import java.io.FileReader
import java.lang.reflect.Type
import kotlin.jvm.functions.Function1

private class InnerDataListHandler<T>(
    private val callback: AbsJSonCallBack<T>?,
    private val isZip: Boolean,
    private val owner: TangramConfigCtrl,
    private var needDelete: Boolean,
    private val configCodes: String,
    private val clazz: Class<T>
) : Function1<File, Unit> {

    override fun invoke(file: File) {
        var json = ""
        var tmpFile = file
        try {
            // An empty file is reported as onError(-1, null) and kept, because the method returns
            // before any deletion step.
            if (file.length() == 0L) {
                callback?.onError(-1, null)
                return
            }
            if (isZip) {
                val unzipFile = UnzipUtils.unAFileZip(file)
                if (unzipFile == null || !unzipFile.exists()) {
                    // If unzipping yields no file, the original file is read instead and deletion
                    // is turned off, so the download is kept.
                    needDelete = false
                } else {
                    owner.logger.info("Create", "解压后的文件:$unzipFile")
                    tmpFile = unzipFile
                }
            }

            val configVersionInfo = ConfigVersionInfo(
                configCodes,
                2,
                owner.dirConfig.configVersion(configCodes),
                owner.dirConfig.configMaxVersion(configCodes),
                owner.dirConfig.productVersion()
            )
            BufferedReader(FileReader(tmpFile)).use { reader ->
                var temString = ""
                // Lines are concatenated without separators
                while (reader.readLine()?.also { temString = it } != null) {
                    json += temString
                }
                if (json.isEmpty()) {
                    owner.logger.debug(
                        "CloudConfig",
                        "getJSonConfig方法中未获取有效数据，请检查设置..."
                    )
                    callback?.onOriginData(json, configVersionInfo)
                } else {
                    callback?.onOriginData(json, configVersionInfo)
                    // Builds a runtime List<clazz> type so Gson creates elements of clazz instead
                    // of generic maps.
                    val type: Type =
                        TypeToken.getParameterized(MutableList::class.java, clazz).type
                    owner.logger.debug("CloudConfig", "getJSonConfig E : $type")
                    val dataEntity: MutableList<T> =
                        Gson().fromJson<MutableList<T>>(json, type)
                    callback?.onConfigDataList(dataEntity, configVersionInfo)
                }
            }

            if (tmpFile.exists() && needDelete) {
                tmpFile.delete()
            }
        } catch (tr: Throwable) {
            try {
                owner.logger.info(
                    "CloudConfig",
                    "CloudConfig 解析数据 ${tr.localizedMessage} ${tr.message}${tr.stackTrace}"
                )
                callback?.onError(-1, tr)
            } finally {
                if (tmpFile.exists() && needDelete) {
                    tmpFile.delete()
                }
            }
        }
    }
}
