/*
 * Wraps android.util.Log with one switch taken from the persist.sys.assert.panic system property.
 * When the property is true, every level is printed and each message gets the current thread name;
 * otherwise only info, warn and error pass. The companion reads the property once when first
 * touched. registerLogSwitchObserver lets a change to the log_switch_type system setting trigger a
 * fresh read, which also updates AILog and LogUtils. Every tag is prefixed with
 * AccessibilityAssistant. so the app's lines can be filtered together.
 */
package com.coloros.accessibilityassistant.utils

import android.annotation.SuppressLint
import android.content.Context
import android.database.ContentObserver
import android.os.Handler
import android.provider.Settings
import android.util.Log
import com.coloros.accessibilityassistant.aikit.common.utils.LogUtils
import com.oplus.aiunit.core.utils.AILog
import com.oplus.wrapper.os.SystemProperties

/**
 * 普通Log输出封装
 */
typealias AppLogger = AppLog

abstract class AppLog {
    companion object {
        private const val TAG_PREFIX = "AccessibilityAssistant."

        /**
         * verboseLogging, debugMode and logLevel are written only by applyLogSwitch and always
         * move together.
         */
        private var verboseLogging = false
        private var debugMode = false
        private var logLevel: Int = 0

        // StringBuilder 缓冲区
        private val logBuffer = StringBuilder()
        /**
         * Must stay above the init block: companion properties initialise in text order, so
         * applyLogSwitch already sees the property value here. Placed below init, it would still
         * be false when applyLogSwitch runs.
         */
        private var assertPanic = readAssertPanic()

        init {
            applyLogSwitch()
        }

        @SuppressLint("LogNotTimber")
        private fun isAssertPanic(key: String): Boolean {
            // Any Throwable from reading the property is logged and treated as false, which leaves
            // logging at info level.
            return try {
                SystemProperties.getBoolean(key, false)
            } catch (e: Throwable) {
                Log.e(TAG_PREFIX, "isAssertPanic(): ")
                false
            }
        }

        /**
         * Log 开关初始化
         */
        private fun applyLogSwitch() {
            // Log.VERBOSE is 2 and Log.INFO is 4, so the level checks below let every call through
            // in debug mode and drop debug and verbose calls otherwise.
            if (isDebuggable()) {
                logLevel = Log.VERBOSE
                verboseLogging = true
                debugMode = true
            } else {
                logLevel = Log.INFO
                verboseLogging = false
                debugMode = false
            }
            AILog.setDebugMode(isDebuggable())
        }

        /**
         * 读取 AssertPanic
         */
        private fun readAssertPanic(): Boolean {
            return isAssertPanic("persist.sys.assert.panic")
        }

        /**
         * 刷新 Log 开关
         */
        private fun refreshLogSwitchState() {
            // The new property value must be stored before applyLogSwitch runs, because that
            // method reads it through isDebuggable.
            setAssertPanic(readAssertPanic())
            Log.w("LogUtils", "oppoRefreshLogSwitch sDebuggable : " + isDebuggable())
            applyLogSwitch()
            LogUtils.setDebug(isDebuggable())
        }

        fun isDebuggable(): Boolean {
            return assertPanic
        }

        fun isDebugEnabled(): Boolean = isDebuggable()

        private class LogSwitchObserver(handler: Handler?) : ContentObserver(handler) {
            override fun onChange(selfChange: Boolean) {
                refreshLogSwitchState()
            }
        }

        /**
         * 注册 Log 开关 Observer
         * @param context 上下文
         */
        fun registerLogSwitchObserver(context: Context) {
            // Handler() binds to the calling thread's Looper, so this must be called from a thread
            // that has one; onChange then runs on that thread.
            val handler = Handler()
            val observer = LogSwitchObserver(handler)
            // The observer re-reads the system property rather than the setting's value, so the
            // setting change only acts as a trigger. Passing true also reports changes to
            // descendant URIs.
            context.contentResolver.registerContentObserver(
                Settings.System.getUriFor("log_switch_type"), true, observer
            )
        }

        /**
         * 设置 AssertPanic
         */
        fun setAssertPanic(assert: Boolean) {
            assertPanic = assert
        }

        @JvmStatic
        fun debug(tag: String, message: String) {
            // Example in debug mode on the main thread: debug("Panel", "shown") prints tag
            // AccessibilityAssistant.Panel with message (main)shown. With the switch off, nothing
            // is printed.
            if (logLevel <= Log.DEBUG) {
                if (verboseLogging) {
                    Log.d(
                        "${TAG_PREFIX}${tag}", "(${Thread.currentThread().name})$message"
                    )
                } else {
                    Log.d("${TAG_PREFIX}$tag", message)
                }
            }
        }

        /**
         * Same level rules as debug, but the throwable is passed on so Log prints its stack trace.
         */
        fun debugThrowable(tag: String, message: String, throwable: Throwable) {
            if (logLevel <= Log.DEBUG) {
                if (verboseLogging) {
                    Log.d(
                        "${TAG_PREFIX}${tag}",
                        "(${Thread.currentThread().name})$message",
                        throwable
                    )
                } else {
                    Log.d("${TAG_PREFIX}${tag}", message, throwable)
                }
            }
        }

        @JvmStatic
        fun info(tag: String, message: String) {
            if (logLevel <= Log.INFO) {
                if (verboseLogging) {
                    Log.i(
                        "${TAG_PREFIX}$tag", "(${Thread.currentThread().name})$message"
                    )
                } else {
                    Log.i("${TAG_PREFIX}$tag", message)
                }
            }
        }

        @JvmStatic
        fun warn(tag: String, message: String) {
            if (logLevel <= Log.WARN) {
                if (verboseLogging) {
                    Log.w(
                        "${TAG_PREFIX}$tag", "(${Thread.currentThread().name})$message"
                    )
                } else {
                    Log.w("${TAG_PREFIX}$tag", message)
                }
            }
        }

        @JvmStatic
        fun error(tag: String, message: String) {
            if (logLevel <= Log.ERROR) {
                if (verboseLogging) {
                    Log.e(
                        "${TAG_PREFIX}$tag", "(${Thread.currentThread().name})$message"
                    )
                } else {
                    Log.e("${TAG_PREFIX}$tag", message)
                }
            }
        }

        fun errorThrowable(tag: String, message: String, tr: Throwable) {
            if (logLevel <= Log.ERROR) {
                if (verboseLogging) {
                    Log.e(
                        "${TAG_PREFIX}$tag", "(${Thread.currentThread().name})$message", tr
                    )
                } else {
                    Log.e("${TAG_PREFIX}$tag", message, tr)
                }
            }
        }

        // Short names and the other names callers use for the levels above.
        @JvmStatic fun d(tag: String, message: String) = debug(tag, message)
        @JvmStatic fun i(tag: String, message: String) = info(tag, message)
        @JvmStatic fun w(tag: String, message: String) = warn(tag, message)
        @JvmStatic fun e(tag: String, message: String) = error(tag, message)
        @JvmStatic fun p(tag: String, message: String) = info(tag, message)
        @JvmStatic fun f(tag: String, message: String) = error(tag, message)
        @JvmStatic fun errorForBug(tag: String, message: String) = error(tag, message)
        @JvmStatic fun reportError(tag: String, message: String) = error(tag, message)
        @JvmStatic fun v(tag: String, message: String) = verbose(tag, message)
        @JvmStatic fun verbose(tag: String, message: String) {
            // Unlike the other levels, verbose never adds the thread name.
            if (logLevel <= Log.VERBOSE) Log.v("${TAG_PREFIX}$tag", message)
        }
        /**
         * Both return the companion itself, so AppLog.logger.d(...) and AppLog.d(...) reach the
         * same methods.
         */
        val logWriter: Companion get() = this
        val logger: Companion get() = this

        /**
         * 掩码压缩，奇数位字符替换为 *
         *
         * @param str 入参字符串
         */
        fun maskString(str: String?): String? {
            // Null gives null, and an empty string is returned as it is, before the masking loop.
            if (str == null) {
                return null
            }
            if (str.isEmpty()) {
                return str
            }
            // Each call uses its own buffer, so concurrent calls do not share state.
            // Characters at odd indices become '*', e.g. "abcdef" gives "a*c*e*".
            val builder = StringBuilder(str.length)
            builder.clear()
            for (iStr in str.indices) {
                if (iStr % 2 == 0) {
                    builder.append(str[iStr])
                } else {
                    builder.append("*")
                }
            }
            return builder.toString()
        }
    }
}
