/*
 * Connects a WebView that shows an editor page to native code in both directions. Construction
 * configures the WebView, registers AiWriteJsBridge under the name android_AiWrite and loads the
 * page URL. Calls from the page pass through the bridge, which dispatches on the instruction name
 * to the EventListener. Native code calls executeInstruction to run executeNativeInstruction
 * inside the page, and non-blank results come back through onScriptResult. When the page reports
 * it is ready, the bridge pushes theme and language data into it, and clearListener drops the
 * result listener before tearing the WebView down.
 */
package com.coloros.accessibilityassistant.aikit.framework.render.manager

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.webkit.JavascriptInterface
import android.webkit.WebSettings
import android.webkit.WebView
import com.coloros.accessibilityassistant.aikit.common.resources.R
import com.coloros.accessibilityassistant.aikit.common.utils.ColorUtils
import com.coloros.accessibilityassistant.aikit.common.utils.JsonUtils
import com.coloros.accessibilityassistant.aikit.common.utils.LogUtils
import com.coloros.accessibilityassistant.aikit.common.utils.RtlUtils
import com.coloros.accessibilityassistant.aikit.common.base.KitToast
import com.coloros.accessibilityassistant.aikit.common.utils.ContextProvider
import com.coloros.accessibilityassistant.aikit.common.utils.ContextProvider.ioScope
import com.coloros.accessibilityassistant.aikit.framework.render.entity.Common
import com.coloros.accessibilityassistant.aikit.framework.render.entity.CopyContent
import com.coloros.accessibilityassistant.aikit.framework.render.entity.LanguageData
import com.coloros.accessibilityassistant.aikit.framework.render.entity.LanguageSource
import com.coloros.accessibilityassistant.aikit.framework.render.entity.LinkText
import com.coloros.accessibilityassistant.aikit.framework.render.entity.PageIndex
import com.coloros.accessibilityassistant.aikit.framework.render.entity.ThemeData
import renderevent.EventListener
import webbridge.EditorPage
import webbridge.NativeCommand
import webbridge.ToastMessage
import webbridge.WebCallbackAction
import java.util.Locale
import kotlinx.coroutines.launch
import org.json.JSONException
import org.json.JSONObject

/**
 * The same changeListener receives both the page's bridge events and the script results, because
 * setupWebView stores it as callbackListener.
 */
@SuppressLint("SetJavaScriptEnabled")
class WebViewRendingManager(
    val context: Context,
    private val isEditable: Boolean,
    private val outPutType: EditorPage,
    private val webView: WebView,
    private val changeListener: EventListener,
) {
    /**
     * Set during init and nulled by clearListener, so any script result that arrives after
     * teardown is dropped.
     */
    private var callbackListener: EventListener? = null

    init {
        // Passes this to the bridge while construction is still under way; the bridge only stores
        // the reference and uses it when the page calls back later.
        setupWebView(context, webView, outPutType, changeListener, this)
    }

    fun clearListener() {
        // Nulled before the teardown is queued, so pending evaluateJavascript callbacks find no
        // listener and skip the result.
        callbackListener = null
        LogUtils.debug(TAG, "clearCallbackListener()")
        webView.run {
            // Teardown runs inside a coroutine launched on the main thread, the WebView's own
            // thread, so this returns before the WebView is destroyed.
            ContextProvider.mainScope.launch {
                stopLoading()
                clearCache(true)
                clearHistory()
                clearFormData()
                settings.javaScriptEnabled = false
                webChromeClient = null
                destroy()
                removeAllViews()
            }
        }

    }

    /**
     * A String params value is inserted into the script verbatim, and any other value is
     * serialized with JsonUtils first. For example, ins "x" with params "" produces
     * executeNativeInstruction('x'). WebView calls must run on the WebView's thread, which is why
     * the callers in this class launch on mainScope. The method always returns "" at once, and the
     * real result arrives asynchronously.
     */
    fun executeInstruction(ins: String, params: Any): String {
        val args = if (params is String) params else JsonUtils.toJson(params)
        LogUtils.info(
            TAG,
            "executeNativeInstruction ins:" + ins + " isBlank：" + args.isBlank()
        )
        val script = if (args.isBlank()) {
            "executeNativeInstruction('$ins')"
        } else {
            "executeNativeInstruction('$ins',$args)"
        }
        webView.evaluateJavascript(script) {
            // A script that returns undefined yields the text "null", which is not blank, so it is
            // still forwarded.
            if (it.isNullOrBlank())
                return@evaluateJavascript
            callbackListener?.onScriptResult(ins, it)
        }
        return ""
    }

    /**
     * Setting translateZ(0) on the body and clearing it 16 ms later, about one frame at 60 Hz,
     * changes the layout and pushes the page to re-render. Any failure is only logged.
     */
    fun forceRepaint() {
        try {
            val repaintScript = """
        (function() {
            document.body.style.transform = 'translateZ(0)';
            setTimeout(function() {
                document.body.style.transform = '';
            }, 16);
        })();
    """.trimIndent()

            webView.evaluateJavascript(repaintScript, null)
        } catch (t: Throwable) {
            LogUtils.error(TAG, t.message)
        }
    }

    /**
     * Runs from init. The page must be loaded after the JavaScript interface is added for the
     * interface to be visible to it.
     */
    fun setupWebView(
        context: Context,
        webView: WebView,
        outPutType: EditorPage,
        eventChangeListener: EventListener,
        manager: WebViewRendingManager,
    ) {
        webView.setBackgroundColor(Color.TRANSPARENT)
        // The page reaches native code through window.android_AiWrite. Its @JavascriptInterface
        // methods run on a WebView background thread, not the main thread.
        webView.addJavascriptInterface(
            AiWriteJsBridge(eventChangeListener, context, manager),
            "android_AiWrite"
        )
        webView.isLongClickable = true
        val settings = webView.settings
        settings.javaScriptEnabled = true
        // Zoom is fully disabled, so the page's own layout controls sizing.
        settings.useWideViewPort = false
        settings.loadWithOverviewMode = true
        settings.setSupportZoom(false)
        settings.builtInZoomControls = false
        settings.displayZoomControls = false
        // Uses cached resources even when they have expired, and goes to the network only when
        // nothing is cached.
        settings.cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
        settings.allowFileAccess = true
        settings.domStorageEnabled = true
        settings.defaultTextEncodingName = "utf-8"
        // Fixed at 100 so the WebView does not apply the system font scale; the page receives
        // fontScale inside ThemeData instead.
        settings.textZoom = 100
        settings.setGeolocationEnabled(true)
        webView.loadUrl(outPutType.value)
        setListener(eventChangeListener)
    }

    private fun setListener(listener: EventListener) {
        callbackListener = listener
    }

    fun syncThemeAndLanguage() {
        // Launched on the main thread because this is called from the bridge thread and
        // executeInstruction touches the WebView.
        ContextProvider.mainScope.launch {
            // Keeps only the night bits of uiMode, so dark mode is true only for
            // UI_MODE_NIGHT_YES.
            val uiMode = context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
            executeInstruction(
                NativeCommand.SET_SYSTEM_THEME.value,
                ThemeData(
                    uiMode == Configuration.UI_MODE_NIGHT_YES,
                    ColorUtils.colorToRgbaString(ColorUtils.getThemeBackgroundColor(context)),
                    context.resources.configuration.fontScale
                )
            )

            // The locale is sent as language-country, for example en-US, along with the RTL flag,
            // the localized button labels and whether editing is allowed.
            executeInstruction(
                NativeCommand.SET_LANGUAGE_SOURCE.value,
                LanguageData(
                    "${Locale.getDefault().language}-${Locale.getDefault().country}",
                    RtlUtils.isRtl(),
                    LanguageSource(
                        Common(
                            context.getString(R.string.copy_button),
                            context.getString(R.string.refresh_button),
                            context.getString(R.string.dislike_button),
                            context.getString(R.string.like_button),
                            context.getString(R.string.share_summary)
                        )
                    ),
                    isEditable
                )
            )
        }
    }

    /**
     * Every method call from the page enters through executeJavaScriptInstruction on a non-main
     * thread. Work that needs the UI thread is moved to mainScope, and some listener calls are
     * moved to ioScope.
     */
    class AiWriteJsBridge(
        private val listener: EventListener,
        private val context: Context,
        private val manager: WebViewRendingManager,
    ) {

        /**
         * Dispatches on exact instruction names. An unknown name does nothing beyond the entry
         * log, and the return value is always "".
         */
        @JavascriptInterface
        fun executeJavaScriptInstruction(ins: String, params: String?): String {
            LogUtils.info(TAG, "android_AiWrite ins = $ins, ${params?.length}")
            if (ins == WebCallbackAction.SHOW_PPT_EDIT_MENU.value) {
                listener.showPptEditMenu()
            } else if (ins == WebCallbackAction.SHOW_TOAST.value) {
                val toastMessage = JsonUtils.fromJson(params, ToastMessage::class.java)
                // The toast is posted to the main thread because this method runs on the bridge
                // thread. If params do not parse into a ToastMessage, nothing is shown.
                toastMessage?.let { ContextProvider.mainScope.launch { KitToast(context).show(it.message) } }
            } else if (ins == WebCallbackAction.ON_WEB_READY.value) {
                // 同步化语言和皮肤
                manager.syncThemeAndLanguage()
                // syncThemeAndLanguage only queues its work, so onWebReady can run before the
                // theme and language scripts execute.
                listener.onWebReady()
            } else if (ins == WebCallbackAction.ON_CLICK_PAGE_INDEX.value) {
                // 点击页数
                val pageIndex = JsonUtils.fromJson(params, PageIndex::class.java)
                // Params that do not parse are ignored, and the listener is not called.
                pageIndex?.let { listener.onClickPageIndex(it) }
            } else if (ins == WebCallbackAction.ON_CLICK_LIKE.value) {
                // 点击喜欢
                try {
                    // optString returns "" for a missing key. Malformed JSON throws JSONException,
                    // which is logged, and the listener is skipped.
                    listener.onClickLike(
                        JSONObject(params).optString("sessionId"),
                        JSONObject(params).optString("requestId")
                    )
                } catch (e: JSONException) {
                    LogUtils.info(TAG, "JSONException, please check sessionId and requestId")
                }
            } else if (ins == WebCallbackAction.ON_CLICK_DISLIKE.value) {
                // 点击否定
                try {
                    // Handled the same way as a like, with the same keys and the same handling of
                    // malformed JSON.
                    listener.onClickDislike(
                        JSONObject(params).optString("sessionId"),
                        JSONObject(params).optString("requestId")
                    )
                } catch (e: JSONException) {
                    LogUtils.info(TAG, "JSONException, please check sessionId and requestId")
                }
            } else if (ins == WebCallbackAction.ON_CLICK_LINK.value) {
                // 点击打开其他
                val linkText = JsonUtils.fromJson(params, LinkText::class.java)
                // Skipped when params cannot be parsed into LinkText.
                linkText?.let { listener.onClickLink(it) }
            } else if (ins == WebCallbackAction.ON_CLICK_COPY.value) {
                // 点击复制
                val copy = JsonUtils.fromJson(params, CopyContent::class.java)
                // Skipped when params cannot be parsed into CopyContent.
                copy?.let { listener.onClickCopy(it) }
            } else if (ins == WebCallbackAction.ON_CLICK_SHARE.value) {
                // 点击分享
                ioScope.launch {
                    // onShare runs on the IO scope, off both the bridge thread and the main
                    // thread.
                    listener.onShare()
                }
            } else if (ins == WebCallbackAction.ON_CLICK_RE_GENERATE.value) {
                // 点击重试生成
                listener.onClickReGenerate()
            } else if (ins == WebCallbackAction.STOP_GENERATE.value) {
                // 停止生成
                ContextProvider.mainScope.launch {
                    // Both scripts are queued in order on the main thread: first scroll to the
                    // bottom, then request the page content, whose result returns through
                    // onScriptResult.
                    manager.executeInstruction(
                        NativeCommand.SCROLL_TO_BOTTOM.value,
                        ""
                    )
                    manager.executeInstruction(
                        NativeCommand.GET_PAGE_CONTENT.value,
                        ""
                    )
                }
                // Called right away on the bridge thread without waiting for the two queued
                // scripts.
                listener.onStopGenerate()
            } else if (ins == WebCallbackAction.SET_LOG.value) {
                // 设置日志
                listener.setLog(params)
            } else if (ins == WebCallbackAction.SEND_BASE64_FILE.value) {
                // 导出文件base64
                listener.sendBase64File(params)
            } else if (ins == WebCallbackAction.SEND_CONTROL_AREA_EVENT.value) {
                // 控制区域事件
                try {
                    // A missing isEnter key gives false. Parse failures are caught as Throwable
                    // and only logged.
                    val isEnter = JSONObject(params).optBoolean("isEnter")
                    ioScope.launch {
                        listener.sendControlAreaEvent(isEnter)
                    }
                } catch (t: Throwable) {
                    LogUtils.info(TAG, "JSONException, please check if params contain key: isEnter")
                }
                // Logged after the try, so params are logged whether parsing succeeded or failed.
                LogUtils.info(TAG, "sendControlAreaEvent, param: $params")
            }
            return ""
        }

    }

    private companion object {
        private const val TAG: String = "WebViewRendingManager"
    }

}
