/*
 * Reports user clicks on recognised entities (phone numbers, emails, web links, addresses and
 * delivery info) to the private report function. Each public method fixes an event id and event
 * name. The link-click methods use id 2001025 and send the chosen enum's mType as a decimal string
 * parameter. All other methods share id 2001036, pass null parameters and differ only by event
 * name. The @JvmStatic annotations let Java callers use ClickEventReporter.reportX(...) without
 * going through INSTANCE.
 */
package app.share

import android.content.Context

object ClickEventReporter {

    /**
     * Single funnel for every public method here: eventId groups related events, eventName tells
     * them apart, and params is null whenever the event carries no extra fields.
     */
    private fun report(context: Context, eventId: String, eventName: String, params: Map<String, String>?) {

    }

    /**
     * 查看物流
     */
    @JvmStatic
    fun reportCheckExpressDelivery(context: Context) {
        // The same event id is shared with the other plain-click events, so eventName is the only
        // field that tells this click apart from them.
        val eventId = "2001036"
        val eventName = "check_express_delivery"
        report(context, eventId, eventName, null)
    }

    /**
     * 复制地址
     */
    @JvmStatic
    fun reportCopyAddress(context: Context) {
        val eventId = "2001036"
        val eventName = "copy_address"
        report(context, eventId, eventName, null)
    }

    /**
     * 复制快递单号
     */
    @JvmStatic
    fun reportCopyOrderNumber(context: Context) {
        val eventId = "2001036"
        val eventName = "copy_order_number"
        report(context, eventId, eventName, null)
    }

    /**
     * 复制时间
     */
    @JvmStatic
    fun reportCopyTime(context: Context) {
        val eventId = "2001036"
        val eventName = "copy_time"
        report(context, eventId, eventName, null)
    }

    /**
     * 创建日程
     */
    @JvmStatic
    fun reportCreateSchedule(context: Context) {
        val eventId = "2001036"
        val eventName = "create_schedule"
        report(context, eventId, eventName, null)
    }

    /**
     * 写邮件/保存联系人/复制邮箱
     */
    enum class EmailLinkClickType(var mType: Int) {
        /**
         * 写邮件
         */
        WRITE_EMAIL(0),
        /**
         * 存联系人
         */
        SAVE_EMAIL(1),
        /**
         * 复制邮箱
         */
        COPY_EMAIL(2)
    }

    /**
     * For example, COPY_EMAIL is sent as key_email_link_click_type = "2".
     */
    @JvmStatic
    fun reportEmailLinkClick(type: EmailLinkClickType, context: Context) {
        val eventId = "2001025"
        val eventName = "event_email_link_click"
        val params = HashMap<String, String>()
        params["key_email_link_click_type"] = type.mType.toString()
        report(context, eventId, eventName, params)
    }

    /**
     * 前往某地
     */
    @JvmStatic
    fun reportNavigateTo(context: Context) {
        val eventId = "2001036"
        val eventName = "navigate_to"
        report(context, eventId, eventName, null)
    }

    /**
     * 打电话/发短信/存为联系人/复制电话号码/取消
     */
    enum class PhoneLinkClickType (var mType: Int) {
        /**
         * 打电话
         */
        CALL_PHONE(0),
        /**
         * 发短信
         */
        SEND_MSG(1),
        /**
         * 存为联系人
         */
        SAVE_NUM(2),
        /**
         * 复制电话号码
         */
        COPY_NUM(3),
        /**
         * 取消
         */
        CANCEL(4),
    }

    /**
     * The from argument is reported as given, without range checks, next to the click type; CANCEL
     * is reported as type "4".
     */
    @JvmStatic
    fun reportPhoneLinkClick(from: Int, type: PhoneLinkClickType, context: Context) {
        val eventId = "2001025"
        val eventName = "event_phone_link_click"
        // The initial capacity of 2 matches the two entries put below.
        val params = HashMap<String, String>(2)
        params["key_phone_link_click_from"] = from.toString()
        params["key_phone_link_click_type"] = type.mType.toString()
        report(context, eventId, eventName, params)
    }

    /**
     * 分享地址
     */
    @JvmStatic
    fun reportShareAddress(context: Context) {
        val eventId = "2001036"
        val eventName = "share_address"
        report(context, eventId, eventName, null)
    }

    /**
     * 分享快递单号
     */
    @JvmStatic
    fun reportShareOrderNumber(context: Context) {
        val eventId = "2001036"
        val eventName = "share_order_number"
        report(context, eventId, eventName, null)
    }

    /**
     * 悬浮窗口打开网页/打开链接/保存链接/复制链接
     */
    enum class WebLinkClickType(var mType: Int) {
        /**
         * 悬浮窗口打开网页
         */
        OPEN_WITH_OVERLAY_WINDOW(0),
        /**
         * 打开链接
         */
        OPEN_URL(1),
        /**
         * 保存链接
         */
        SAVE_URL(2),
        /**
         * 复制链接
         */
        COPY_URL(3),
    }

    /**
     * For example, OPEN_URL is sent as key_web_link_click_type = "1".
     */
    @JvmStatic
    fun reportWebLinkClick(type: WebLinkClickType, context: Context) {
        val eventId = "2001025"
        val eventName = "event_web_link_click"
        val params = HashMap<String, String>()
        params["key_web_link_click_type"] = type.mType.toString()
        report(context, eventId, eventName, params)
    }
}
