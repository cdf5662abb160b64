/*
 * Builds the action menu for a recognized web link, either as MenuItem2 entries or as a
 * COUIPopupListWindow. Both paths normalize the text into a URL first. They then ask the package
 * manager whether a handler resolves, and ask ZoomWindowProxy whether that handler supports the
 * overlay window. Together with the fold state, these checks decide which of the open-in-overlay,
 * open and copy entries appear. Clicks go through openLink, which launches the URL normally or as
 * a zoom window, or falls back to the app market when no handler exists; copy always uses the
 * unmodified text.
 */
package midalor

import android.app.ActivityOptions
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import com.coloros.accessibilityassistant.aikit.common.utils.LogUtils
import com.coloros.accessibilityassistant.aikit.common.utils.track.TrackPanelUtil
import com.coloros.accessibilityassistant.aikit.runtimeinterface.menu.MenuItem as MenuItem2
import com.coloros.accessibilityassistant.aikit.subkit.summary.R
import com.garberex.appcompat.poplist.COUIPopupListWindow
import com.garberex.appcompat.poplist.PopupListItem
import com.support.appcompat.R.anim
import app.share.ClickEventReporter
import app.share.ClickEventReporter.WebLinkClickType
import app.share.MarketManager
import app.share.TextIntentHelper
import app.share.ZoomWindowProxy
import app.share.copyWithTip
import java.util.Locale

class WebLinkMenuProvider : ActionMenuProvider {

    companion object {}

    /**
     * 创建网址类型的列表 Item
     *
     * @param context
     * @param data
     * @return 菜单列表
     */
    override fun createItems(context: Context, data: String, index: Int): ArrayList<MenuItem2> {
        LogUtils.d("MidaLorMaker.Web", "create PopWindow")
        // The normalized URL is used only for resolving and launching; copying and the null check
        // in openLink use the raw data.
        val url = normalizeUrl(data)
        //1.检查是否支持 悬浮球
        val canOpenWithOW = supportsOverlayWindow(context, url)
        //2.检查设备是否可以处理该链接,但是Web 页面本身是可以被读取到的，因此只要可以解析就可以支持 Copy
        val isSupportOpen = canOpenLink(context, url)

        //3.是否是折叠屏
        val isUnfolded = TextIntentHelper.isUnfolded(context)
        val menuItems = ArrayList<MenuItem2>()
        //悬浮窗打开
        if (canOpenWithOW && !isUnfolded) {
            // The overlay-window entry appears only when the resolved handler supports zoom mode
            // and the device is not unfolded.
            menuItems.add(MenuItem2(0, R.string.web_dialog_items_open_with_overlay_window) {
                openLink(context, data, url, true)
                ClickEventReporter.reportWebLinkClick(WebLinkClickType.OPEN_WITH_OVERLAY_WINDOW, context)
            })
        }

        //打开链接
        if (isSupportOpen) {
            menuItems.add(MenuItem2(0, R.string.web_dialog_items_open_url) {
                // On an unfolded device, the plain open entry passes useOw = true, so it also
                // launches through ZoomWindowProxy.
                openLink(context, data, url, isUnfolded)
                ClickEventReporter.reportWebLinkClick(WebLinkClickType.OPEN_URL, context)
            })
        }
        //复制链接
        menuItems.add(MenuItem2(0, R.string.web_dialog_items_copy_url) {
            // Copy is always offered, so the list holds one to three entries, in the order
            // overlay, open, copy.
            copyWithTip(context, data)
            ClickEventReporter.reportWebLinkClick(WebLinkClickType.COPY_URL, context)
        })
        return menuItems
    }

    /**
     * 创建网址类型的 PopupWindow，使用 COUIPopupListWindow 展示。
     *
     * @param context 上下文对象
     * @param data 网址
     *
     * @return [COUIPopupListWindow]的实例，负责管理 PopupListView、以及后续的数据加载、显示、监听事件等
     */
    override fun createPopup(
        context: Context,
        data: String,
        position: Int,
        summaryId: String
    ): COUIPopupListWindow {
        LogUtils.d("MidaLorMaker.Web", "createPopup COUIPopupListWindow")
        // Uses the same checks as createItems, so both menu forms show the same entries for the
        // same input.
        val url = normalizeUrl(data)
        //1.检查是否支持 悬浮球
        val canOpenWithOW = supportsOverlayWindow(context, url)
        //2.检查设备是否可以处理该链接,但是Web 页面本身是可以被读取到的，因此只要可以解析就可以支持 Copy
        val isSupportOpen = canOpenLink(context, url)

        //3.是否是折叠屏
        val isUnfolded = TextIntentHelper.isUnfolded(context)
        // Despite its name, this holds the PopupListItem rows, and their order matches the
        // positions that the click listener receives.
        val popupTitles = mutableListOf<PopupListItem>()
        if (canOpenWithOW && !isUnfolded) {
            popupTitles.add(PopupListItem(context.getString(R.string.web_dialog_items_open_with_overlay_window), true))
        }
        if (isSupportOpen) {
            popupTitles.add(PopupListItem(context.getString(R.string.web_dialog_items_open_url), true))
        }
        popupTitles.add(PopupListItem(context.getString(R.string.web_dialog_items_copy_url), true))

        val popupWindow = COUIPopupListWindow(context)
        popupWindow.setDismissTouchOutside(true)
        popupWindow.setItemList(popupTitles)
        popupWindow.setOnItemClickListener { _, _, position, _ ->
            val title = popupTitles[position].title;
            // Branches are chosen by comparing the clicked title with freshly resolved strings,
            // because a row's position shifts with which entries were added.
            when (title) {
                context.getString(R.string.web_dialog_items_open_with_overlay_window) -> {
                    openLink(context, data, url, true)
                    TrackPanelUtil.trackPanelClick(summaryId, "float_window_view")
                }
                context.getString(R.string.web_dialog_items_open_url) -> {
                    openLink(context, data, url, isUnfolded)
                    TrackPanelUtil.trackPanelClick(summaryId, "open_link")
                }
                context.getString(R.string.web_dialog_items_copy_url) -> {
                    copyWithTip(context, data)
                    TrackPanelUtil.trackPanelClick(summaryId, "copy_link")
                }
            }
            // The window closes after every click.
            popupWindow.dismiss()
        }
        return popupWindow
    }

    /**
     * 对不规范的URL 链接做修正，包括规范 scheme
     *
     * @param originalUrl URL
     * @return String URL
     */
    private fun normalizeUrl(originalUrl: String): String {
        var url = originalUrl
        // 正常大小写 scheme, eg: Http, HTTP
        val index = url.indexOf(':')
        var noScheme = true
        // Scans the possible scheme, and the first non-letter stops the scan without rewriting
        // anything.
        for (i in 0 until index) {
            val ch = url[i]
            if (!Character.isLetter(ch)) {
                break
            }
            // noScheme stays true only while every letter seen so far is lowercase.
            noScheme = noScheme and Character.isLowerCase(ch)
            if (i == index - 1 && !noScheme) {
                val lowerCase: String = url.substring(0, index).lowercase(Locale.getDefault())
                url = lowerCase + url.substring(index)
            }
        }
        // 正常规划以 scheme: / *** "://"形式存在的，补齐格式，eg: http:www.baidu.com -> http://www.baidu.com
        if (url.startsWith("http://") || url.startsWith("https://")) {
            return url
        }
        if (url.startsWith("http:") || url.startsWith("https:")) {
            return if (url.startsWith("http:/") || url.startsWith("https:/")) {
                "/".toRegex().replaceFirst(url, "//")
            } else {
                ":".toRegex().replaceFirst(url, "://")
            }
        }
        // RTSP 链接同样补齐格式
        if (url.startsWith("rtsp://") || url.startsWith("rtspu://")) {
            return url
        }
        if (url.startsWith("rtsp:") || url.startsWith("rtspu:")) {
            return if (url.startsWith("rtsp:/") || url.startsWith("rtspu:/")) {
                "/".toRegex().replaceFirst(url, "//")
            } else {
                ":".toRegex().replaceFirst(url, "://")
            }
        }
        // 默认补充 http
        return "http://$url"
    }


    /**
     * 检查当前设备是否支持 OW 打开目标url
     *
     * @param url String
     * @return boolean ture 或者 flase
     */
    private fun supportsOverlayWindow(context: Context, url: String): Boolean {
        // Defaults to false and stays false when nothing resolves or any step throws.
        var resultSupportZoomMode = false
        try {
            val testIntent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            // MATCH_DEFAULT_ONLY limits the result to activities that accept the default category,
            // which is what a plain ACTION_VIEW start would reach.
            val info = context.packageManager.resolveActivity(
                testIntent,
                PackageManager.MATCH_DEFAULT_ONLY
            )

            // 指定的 AppLinkActivity 不走悬浮窗判断
            if (info != null && info.activityInfo != null) {
                val packageName = info.activityInfo.packageName
                val activityName = info.activityInfo.name
                LogUtils.d(
                    "MidaLorMaker.Web",
                    "createWebDialog ActivityInfo toString = $packageName, activityName = $activityName"
                )
                // One specific app-link activity is always excluded; any other resolved handler is
                // checked by its package name through ZoomWindowProxy.
                resultSupportZoomMode = if (packageName == "com.ss.android.article.news"
                    && activityName == "com.bytedance.news.foundation.router.AppLinkActivity"
                ) {
                    false
                } else {
                    ZoomWindowProxy.isSupportZoomMode(context, packageName!!)
                }

            }
            LogUtils.i(
                "MidaLorMaker.Web",
                "createWebDialog  isSupportZoomMode = $resultSupportZoomMode"
            )
        } catch (e: Throwable) {
            LogUtils.e("MidaLorMaker.Web", "failed to find handle of link", e)
        }
        return resultSupportZoomMode

    }

    /**
     * 判断是否有能力解析 [url]
     *
     * @param context 上下文对象
     * @return 是否支持
     */
    private fun canOpenLink(context: Context?, url: String): Boolean {
        // A null context, an intent that resolves to nothing, or any exception all give false.
        try {
            val isResponseForOpenLink =
                context != null && Intent(Intent.ACTION_VIEW, Uri.parse(url))
                    .resolveActivity(context.packageManager) != null
            LogUtils.d("MidaLorMaker.Web", "isSupportOpenLink: $isResponseForOpenLink")
            return isResponseForOpenLink
        } catch (e: Throwable) {
            return false
        }
    }


    /**
     * 在浏览器打开网址
     *
     * @param context
     * @param url
     * @param useOw   是否以悬浮窗打开
     */
    private fun openLink(context: Context, link: String?, url: String, useOw: Boolean) {
        try {
            // Only the raw link is checked for null, while the intent below is built from the
            // already normalized url.
            if (link == null) {
                LogUtils.w("MidaLorMaker.Web", "fail to open url: the context or url is empty.")
                return
            }
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            val enterAnim: Int = anim.coui_open_slide_enter
            val exitAnim: Int = anim.coui_open_slide_exit
            // The slide animation bundle is used only on the startActivity path; the zoom-window
            // path does not receive it.
            val openAnimBundle =
                ActivityOptions.makeCustomAnimation(context, enterAnim, exitAnim).toBundle()
            // Resolution is checked again at launch; when no handler exists, the user is sent to
            // the app market page for a fixed browser package instead.
            if (intent.resolveActivity(context.packageManager) != null) {
                if (useOw) {
                    ZoomWindowProxy.startZoomWindow(context, intent)
                } else {
                    context.startActivity(intent, openAnimBundle)
                }
            } else {
                LogUtils.d(
                    "MidaLorMaker.Web",
                    "no available app the handle this url, turn to app market."
                )
                MarketManager.jumpToMarket(context, "com.heytap.browser")
            }
        } catch (e: Throwable) {
            // Any failure, including one from the zoom window or the market jump, is only logged.
            LogUtils.e("MidaLorMaker.Web", "fail to open url!", e)
        }
    }
}
