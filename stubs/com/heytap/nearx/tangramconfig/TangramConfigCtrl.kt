/*
 * Stand-in for the cloud-config SDK class com.heytap.nearx.tangramconfig.TangramConfigCtrl. The
 * config server is not there: a config is the file <configCode>.json (a JSON array of entity
 * rows) in this controller's config directory, where the SDK keeps what it downloads. create()
 * gives a service whose methods return an Observable of the rows of that config, parsed into the
 * entity type the method declares.
 */
package com.heytap.nearx.tangramconfig

import android.content.Context
import android.util.Log
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonParser
import com.heytap.nearx.tangramconfig.device.ApkBuildInfo
import com.heytap.nearx.tangramconfig.device.BuildKey
import com.heytap.nearx.tangramconfig.observable.Observable
import java.io.File
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Proxy
import java.lang.reflect.Type

class TangramConfigCtrl private constructor(
    context: Context,
    val buildKey: BuildKey,
    areaHost: DynamicAreaHost,
    val buildInfo: ApkBuildInfo,
    logLevel: LogLevel,
) {
    val logger = Logger(logLevel)
    val dirConfig = DirConfig(context, File(context.filesDir, "tangram/${buildKey.productId}/${areaHost.region()}"))

    class Logger(private val level: LogLevel) {
        fun debug(tag: String, msg: String) {
            if (level.priority <= Log.DEBUG) Log.d(tag, msg)
        }

        fun info(tag: String, msg: String) {
            if (level.priority <= Log.INFO) Log.i(tag, msg)
        }
    }

    /** The config directory: one <code>.json file per config; its version is the file's stamp. */
    class DirConfig(private val context: Context, val dir: File) {
        fun configFile(configCode: String) = File(dir, "$configCode.json")

        fun configVersion(configCode: String): Int =
            configFile(configCode).takeIf { it.exists() }?.let { (it.lastModified() / 1000).toInt() } ?: -1

        fun configMaxVersion(configCode: String): Int = configVersion(configCode)

        fun productVersion(): Int =
            runCatching { context.packageManager.getPackageInfo(context.packageName, 0).longVersionCode.toInt() }
                .getOrDefault(0)
    }

    /** The rows of a config, or an empty array when it is not on disk. */
    fun readRows(configCode: String): JsonArray {
        val file = dirConfig.configFile(configCode)
        if (!file.exists()) {
            logger.debug("CloudConfig", "no local config $configCode")
            return JsonArray()
        }
        return JsonParser.parseString(file.readText()).asJsonArray
    }

    fun <T> create(service: Class<T>, configCode: String, version: Int): T {
        val proxy = Proxy.newProxyInstance(service.classLoader, arrayOf(service)) { self, method, args ->
            if (method.declaringClass == Any::class.java) {
                return@newProxyInstance when (method.name) {
                    "equals" -> self === args?.get(0)
                    "hashCode" -> System.identityHashCode(self)
                    else -> "$service($configCode)"
                }
            }
            val listType = (method.genericReturnType as ParameterizedType).actualTypeArguments[0]
            Observable.create { parseRows(configCode, listType) }
        }
        @Suppress("UNCHECKED_CAST")
        return proxy as T
    }

    private fun parseRows(configCode: String, type: Type): Any = Gson().fromJson(readRows(configCode), type)

    class Builder {
        private var env = Env.RELEASE
        private var productId = ""
        private var areaHost = DynamicAreaHost()
        private var buildInfo = ApkBuildInfo("", "", "")
        private var logLevel = LogLevel.LEVEL_VERBOSE

        fun apiEnv(env: Env) = apply { this.env = env }

        fun productId(productId: String) = apply { this.productId = productId }

        fun areaHost(areaHost: DynamicAreaHost) = apply { this.areaHost = areaHost }

        fun setBuildInfo(buildInfo: ApkBuildInfo) = apply { this.buildInfo = buildInfo }

        fun logLevel(logLevel: LogLevel) = apply { this.logLevel = logLevel }

        fun build(context: Context): TangramConfigCtrl =
            TangramConfigCtrl(context.applicationContext ?: context, BuildKey(productId, env), areaHost, buildInfo, logLevel)
    }
}
