/*
 * Reads a downloaded config file, unzipping it first when isZip is set, and joins its lines into
 * one JSON string. The callback gets both the raw text and a single clazz object parsed by Gson,
 * with version info from the owner's dirConfig. Empty text is passed on unparsed. Errors are
 * logged and reported as onError(-1, throwable). The working file is deleted at the end whenever
 * needDelete is still true.
 */
package com.heytap.nearx.tangramconfig

import com.google.gson.Gson
import com.heytap.nearx.tangramconfig.bean.ConfigVersionInfo
import com.heytap.nearx.tangramconfig.business.AbsJSonCallBack
import com.heytap.nearx.tangramconfig.util.UnzipUtils
import java.io.BufferedReader
import java.io.File
import java.io.FileReader
import kotlin.jvm.functions.Function1

private class InnerGetDataHandler<T>(
    private val callback: AbsJSonCallBack<T>?,
    private val isZip: Boolean,
    private val owner: TangramConfigCtrl,
    private var needDelete: Boolean,
    private val configCodes: String,
    private val clazz: Class<T>
) : Function1<File, Unit> {

    override fun invoke(file: File) {
        var temString = ""
        var tmpFile = file
        try {
            // A zero-length file yields onError(-1, null) and returns early, so it is never
            // deleted here.
            if (file.length() == 0L) {
                callback?.onError(-1, null)
                return
            }
            if (isZip) {
                val unzipFile = UnzipUtils.unAFileZip(file)
                if (unzipFile == null || !unzipFile.exists()) {
                    // On this branch the log shows null values when unzipping returned null, and a
                    // size of 0 when the returned file is missing.
                    owner.logger.debug(
                        "Create",
                        "文件名:${unzipFile?.name} 文件大小:${unzipFile?.length()}"
                    )
                    // Falls back to reading the original file and keeps it by turning off
                    // deletion.
                    needDelete = false
                } else {
                    owner.logger.debug("Create", "解压后的文件:$unzipFile")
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
                var line = ""
                // Lines are concatenated without separators
                while (reader.readLine()?.also { line = it } != null) {
                    temString += line
                }
                if (temString.isEmpty()) {
                    owner.logger.info(
                        "Create",
                        "getJSonConfig方法中未获取有效数据，请检查设置..."
                    )
                    callback?.onOriginData(temString, configVersionInfo)
                } else {
                    callback?.onOriginData(temString, configVersionInfo)
                    // Parses the whole text as one clazz instance rather than a list. Malformed
                    // JSON throws and is handled by the catch below.
                    val dataEntity = Gson().fromJson(temString, clazz)
                    callback?.onConfigData(dataEntity, configVersionInfo)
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
                // Cleanup runs in finally, so the working file is removed even if logging or
                // onError throws.
                if (tmpFile.exists() && needDelete) {
                    tmpFile.delete()
                }
            }
        }
    }
}
