/*
 * Carries out actions on recognised text: creating a calendar event, dialling, sending SMS, saving
 * a contact, navigating to an address and looking up an express number. There are two delivery
 * paths. The first is a ContentResolver.call to TEXTINTENT_AUTHORITY with method
 * TEXTINTENT_METHOD_NAME and a Bundle holding a msgBody string and the caller's package under
 * "from". The second is an explicit Intent started with startActivity. isSupportTextIntent tells
 * whether the provider exists. createScheduleByTextIntent and callContact use that answer to pick
 * a path, and the other isSupport* probes check whether an Intent resolves. The object holds only
 * constants and keeps no state between calls.
 */
package app.share

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.ContactsContract
import android.text.TextUtils
import android.util.DisplayMetrics
import android.view.WindowManager
import com.coloros.accessibilityassistant.aikit.common.base.KitToast
import com.coloros.accessibilityassistant.aikit.common.utils.LogUtils
import com.coloros.accessibilityassistant.aikit.subkit.summary.R
import com.garberex.component.responsiveui.ResponsiveUIFeature
import com.garberex.component.responsiveui.status.FoldingState
import org.json.JSONObject

/**
 * tins 工具类
 */
object TextIntentHelper {
    //数据传输关键词
    private const val SUPER_LINK_TINS_KEY_ADDRESS_NAVIGATION_SUFFIX = "\",\"type\":4}" //导航
    /**
     * Header, raw text and a suffix are joined into a JSON string. For example, header + "abc" +
     * this suffix gives {"text":"abc","type":8}.
     */
    private const val SUPER_LINK_TINS_KEY_EXPRESS_REQUEST_SUFFIX = "\",\"type\":8}"//查询快递
    private const val SUPER_LINK_TINS_KEY_COMMON_HEADER = "{\"text\":\""//通用
    /**
     * These hold the same strings as CALENDAR_RECOM_ID and CALENDAR_ORIGINAL_RECOM_ID. They key
     * the attachment id in the provider Bundle.
     */
    private const val SUPER_LINK_CALENDAR_RECOM_ID = "recom_id"
    private const val SUPER_LINK_CALENDAR_ORIGINAL_RECOM_ID = "origin_recom_id"

    // tins通信相关
    private const val TEXTINTENT_BUNDLE_FROM_KEY = "from"
    private const val TEXTINTENT_BUNDLE_MSGBODY_KEY = "msgBody"
    /**
     * One authority serves both the resolveContentProvider probe and every call() in this object.
     */
    private const val TEXTINTENT_AUTHORITY = "com.coloros.colordirectservice.provider.TextIntentActionProviderImpl"
    private const val TEXTINTENT_METHOD_NAME = "MidaLor.TextIntent"

    //calendar 相关
    private const val calendarURi = "content://com.android.calendar/events/2"
    private const val coloros_calendarURi = "content://com.coloros.calendar/events/2"
    private const val CALENDAR_RECOM_ID = "recom_id"
    private const val CALENDAR_ORIGINAL_RECOM_ID = "origin_recom_id"
    /**
     * Extra keys put on the ACTION_INSERT intent by insertCalendarEvent.
     */
    private const val CALENDAR_TIME = "beginTime"
    private const val CALENDAR_END_TIME = "endTime"
    private const val CALENDAR_TITLE = "title"
    private const val CALENDAR_LOCATION = "eventLocation"
    private const val CALENDAR_ALL_DAY = "allDay"

    private const val LOG_TAG = "MidaLor.TextIntent"

    /**
     * 新建日程
     */
    @JvmStatic
    fun createScheduleByTextIntent(
        context: Context,
        time: String,
        isSupportTextIntent: Boolean,
        title: String? = null,
        location: String? = null,
        attId: String? = null
    ): Boolean {
        // Any Throwable, including a NumberFormatException from time.toLong(), makes this return
        // false. time must therefore parse as a Long.
        try {
            // 如果有textintent，使用textintent启动，没有textintent -> 使用默认的calendar启动
            if (isSupportTextIntent) {
                // The inner object is serialised to a string before it goes under "text", so
                // "text" holds a string, not a nested object. With time "1000" and no title or
                // location, msgBody is
                // {"text":"{\"startTimeMills\":1000,\"location\":\"\"}","type":5}.
                val extras = Bundle()
                extras.putString(
                    TEXTINTENT_BUNDLE_MSGBODY_KEY, if (title.isNullOrEmpty()) {
                        //无标题
                        JSONObject().put("text", JSONObject().put("startTimeMills", time.toLong())
                            .put("location", location ?: "").toString()).put("type", 5).toString()
                    } else {
                        JSONObject().put("text", JSONObject().put("startTimeMills", time.toLong())
                            .put("location", location ?: "").put("title", title).toString())
                            .put("type", 5).toString()  //有标题
                    }
                )
                extras.putString(TEXTINTENT_BUNDLE_FROM_KEY, context.packageName)
                // A non-empty attId is stored under both recom keys. A null or empty one adds
                // neither key.
                if (!attId.isNullOrEmpty()) {
                    LogUtils.i(LOG_TAG, ("createScheduleByTextIntent attId: $attId"))
                    extras.putString(SUPER_LINK_CALENDAR_RECOM_ID, attId)
                    extras.putString(SUPER_LINK_CALENDAR_ORIGINAL_RECOM_ID, attId)
                }
                // The provider's returned Bundle is not read. Reaching the return true below only
                // means call() did not throw.
                context.contentResolver?.call(TEXTINTENT_AUTHORITY, TEXTINTENT_METHOD_NAME, null, extras)
                LogUtils.i(LOG_TAG, "start createScheduleByTextIntent success.")
            } else {
                // The intent path returns its own result and skips the provider entirely.
                return createScheduleIntent(context, time, title, location, attId)
            }
        } catch (e: Throwable) {
            LogUtils.e(LOG_TAG, "createScheduleByTextIntent error.", e)
            return false
        }
        return true
    }

    /**
     * 通过日历新建日程，先用系统日历，失败后再用ColorOS日历
     */
    @JvmStatic
    fun createScheduleIntent(context: Context, time: String, title: String?, location: String?, attId: String?): Boolean {
        // Any failure on the first URI, including a missing handling activity or an unparsable
        // time, leads to a retry on the second URI. If both fail, the result is false.
        try {
            return insertCalendarEvent(calendarURi, context, time, title, location, attId)
        } catch (e: Throwable) {
            LogUtils.e(LOG_TAG, "createScheduleIntent error.", e)
            return try {
                insertCalendarEvent(coloros_calendarURi, context, time, title, location, attId)
            } catch (e1: Throwable) {
                LogUtils.e(LOG_TAG, "createScheduleIntent error.", e1)
                false
            }
        }
    }

    @JvmStatic
    fun insertCalendarEvent(uri: String, context: Context, time: String, title: String?, location: String?, attId: String?): Boolean {
        // Nothing is caught here, so exceptions reach the caller. createScheduleIntent depends on
        // that to trigger its fallback URI.
        val intent = Intent(Intent.ACTION_INSERT, Uri.parse(uri))
        val extras = Bundle()
        extras.run {
            // Begin and end are the same instant, and allDay is set to true.
            putLong(CALENDAR_TIME, time.toLong())
            putLong(CALENDAR_END_TIME, time.toLong())
            putBoolean(CALENDAR_ALL_DAY, true)
            if (!attId.isNullOrEmpty()) {
                LogUtils.i(LOG_TAG, ("jdoe createScheduleByTextIntent attId: $attId"))
                putString(CALENDAR_RECOM_ID, attId)
                putString(CALENDAR_ORIGINAL_RECOM_ID, attId)
            }
            // A null title or location is put into the Bundle as null.
            putString(CALENDAR_TITLE, title)
            putString(CALENDAR_LOCATION, location)
        }
        intent.run {
            putExtras(extras)
            // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
            // CLEAR_TASK is added with it, and the same flag pair is used in every launcher in
            // this object.
            if (context !is Activity) {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK.or(Intent.FLAG_ACTIVITY_CLEAR_TASK))
            }
        }
        context.startActivity(intent)
        // true only means startActivity returned without throwing.
        return true
    }

    @JvmStatic
    fun dialNumber(context: Context, number: String) {
        try {
            // This opens the dialer with the number filled in; it does not place a call. A failure
            // is only logged, and nothing is returned.
            val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:$number"))
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK.or(Intent.FLAG_ACTIVITY_CLEAR_TASK))
            }
            context.startActivity(intent)
        } catch (e: Throwable) {
            LogUtils.e(LOG_TAG, "fail to dail!", e)
        }
    }

    @JvmStatic
    fun getDisplayDensity(context: Context?): Float {
        // new DisplayMetrics() starts with density 0. If context is null or the service is not a
        // WindowManager, getMetrics never runs, the 0 is seen, and 1.0f is returned.
        var density = 1.0f
        val displayMetrics = DisplayMetrics()
        (context?.getSystemService(Context.WINDOW_SERVICE) as? WindowManager)?.defaultDisplay?.getMetrics(displayMetrics)
        displayMetrics.density.apply {
            density =
                if (this != 0f) {
                    this
                } else {
                    displayMetrics.density = 1.0f
                    1.0f
                }
        }
        return density
    }

    @JvmStatic
    fun isSupportDial(context: Context?): Boolean {
        // The probe uses an empty tel: URI. A null context gives false. The log line runs only
        // when no exception occurs.
        return try {
            (context != null && (Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", "", null))
                .resolveActivity(context.packageManager) != null)).apply {
                LogUtils.i(LOG_TAG, "isSupportDial: $this")
            }
        } catch (e: Throwable) {
            false
        }
    }

    @JvmStatic
    fun isSupportSaveToContact(context: Context?): Boolean {
        // This probes the same type and action that saveToContact uses. Unlike the other probes,
        // it logs the result in every case.
        val isSupport = try {
            context != null && (Intent().apply {
                type = ContactsContract.Contacts.CONTENT_ITEM_TYPE
                action = Intent.ACTION_INSERT_OR_EDIT
            }.resolveActivity(context.packageManager) != null)
        } catch (e: Throwable) {
            false
        }
        LogUtils.i(LOG_TAG, "isSupportSaveToContact: $isSupport")
        return isSupport
    }

    @JvmStatic
    fun isSupportSendSms(context: Context?): Boolean {
        return try {
            (context != null && (Intent(Intent.ACTION_SENDTO, Uri.fromParts("sms", "", null))
                .resolveActivity(context.packageManager) != null)).apply {
                LogUtils.i(LOG_TAG, "isSupportSendSms: $this")
            }
        } catch (e: Throwable) {
            false
        }
    }

    @JvmStatic
    fun isSupportTextIntent(context: Context): Boolean {
        return try {
            (context.packageManager.resolveContentProvider(TEXTINTENT_AUTHORITY, 0) != null).apply {
                LogUtils.i(LOG_TAG, "isSupportTextIntent: $this")
            }
        } catch (e: Throwable) {
            false
        }
    }

    @JvmStatic
    fun isUnfolded(context: Context?): Boolean {
        // A null context gives false. Only FoldingState.UNFOLD returns true; every other state
        // returns false.
        context ?: return false
        val currentFoldingState = ResponsiveUIFeature.getFoldingState(context)
        LogUtils.i(LOG_TAG, "current state: $currentFoldingState")
        return (FoldingState.UNFOLD == currentFoldingState)
    }

    @JvmStatic
    fun naviAddressByTextIntent(context: Context, address: String): Int {
        // It returns 4 when no exception is thrown and -1 otherwise. callContact passes this value
        // straight back to its caller.
        try {
            val extras = Bundle()
            extras.putString(
                TEXTINTENT_BUNDLE_MSGBODY_KEY, //导航返回类型payload为4
                SUPER_LINK_TINS_KEY_COMMON_HEADER +
                        address +
                        SUPER_LINK_TINS_KEY_ADDRESS_NAVIGATION_SUFFIX
            )
            extras.putString(TEXTINTENT_BUNDLE_FROM_KEY, context.packageName)
            context.contentResolver?.call(TEXTINTENT_AUTHORITY, TEXTINTENT_METHOD_NAME, null, extras)
            LogUtils.i(LOG_TAG, "start naviAddressByTextIntent success.")
            return 4
        } catch (e: Throwable) {
            LogUtils.w(LOG_TAG, "naviAddressByTextIntent error. ${e.message}")
            return -1
        }
    }

    @JvmStatic
    fun saveToContact(context: Context, number: String, name: String? = null, company: String? = null, jobTitle: String? = null): Boolean {
        try {
            // Null name, company or jobTitle are put as null extras. Only number is always given.
            val contactIntent = Intent(Intent.ACTION_INSERT_OR_EDIT).apply {
                type = ContactsContract.Contacts.CONTENT_ITEM_TYPE
                putExtra(ContactsContract.Intents.Insert.PHONE, number)
                putExtra(ContactsContract.Intents.Insert.NAME, name)
                putExtra(ContactsContract.Intents.Insert.COMPANY, company)
                putExtra(ContactsContract.Intents.Insert.JOB_TITLE, jobTitle)
            }
            if (context !is Activity) {
                contactIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK.or(Intent.FLAG_ACTIVITY_CLEAR_TASK))
            }
            context.startActivity(contactIntent)
            return true
        } catch (e: Throwable) {
            LogUtils.e(LOG_TAG, "fail to save contact with oplus!", e)
            return false
        }
    }

    @JvmStatic
    fun searchExpressByTextIntent(context: Context, express: String) {
        try {
            val extras = Bundle()
            extras.putString(
                TEXTINTENT_BUNDLE_MSGBODY_KEY, //查快递返回类型payload为8
                SUPER_LINK_TINS_KEY_COMMON_HEADER + express + SUPER_LINK_TINS_KEY_EXPRESS_REQUEST_SUFFIX
            )
            extras.putString(TEXTINTENT_BUNDLE_FROM_KEY, context.packageName)
            context.contentResolver?.call(TEXTINTENT_AUTHORITY, TEXTINTENT_METHOD_NAME, null, extras)
            LogUtils.i(LOG_TAG, "start searchExpressByTextIntent success.")
        } catch (e: Throwable) {
            LogUtils.e(LOG_TAG, "searchExpressByTextIntent error.", e)
        }
    }

    @SuppressLint("QueryPermissionsNeeded")
    @JvmStatic
    fun sendSms(context: Context, number: String?) {
        try {
            // A null or empty number becomes "", so the URI is "sms:" and the composer opens with
            // no recipient.
            val app: String? = if (TextUtils.isEmpty(number)) "" else number
            val intent = Intent(Intent.ACTION_SENDTO, Uri.fromParts("sms", app, null))
            intent.putExtra("sms_view_model", false)
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK.or(Intent.FLAG_ACTIVITY_CLEAR_TASK))
            }
            context.startActivity(intent)
        } catch (t: Throwable) {
            LogUtils.e(LOG_TAG, "fail to send sms.", t)
        }
    }

    @JvmStatic
    fun callContact(location: String, context: Context?): Int {
        var mapAppExists = false
        var res = -1
        try {
            if (context != null) {
                var intent: Intent? = null
                // The provider path is used whenever the authority resolves. Otherwise it falls
                // back to a geo: intent aimed at one maps package.
                if (isSupportTextIntent(context)) {
                    //使用textintent启动
                    res = naviAddressByTextIntent(context, location)
                } else {
                    // URI with location
                    val uri = Uri.parse("geo:0,0?q=$location")
                    intent = Intent(Intent.ACTION_VIEW, uri).apply {
                        // Make the Intent explicit by setting the Google Maps package
                        setPackage("com.google.android.apps.maps")
                    }
                    if (context !is Activity) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK.or(Intent.FLAG_ACTIVITY_CLEAR_TASK))
                    }
                    context.startActivity(intent)

                }
                // naviAddressByTextIntent catches its own errors, so the provider path always gets
                // here. Only a throw on the intent path, such as startActivity finding no maps
                // app, skips this line.
                mapAppExists = true
            }
        } catch (e: Throwable) {
            LogUtils.i(LOG_TAG, "callContact Fail ${e.message}")
        }
        // The toast appears only after a caught exception with a non-null context. A null context
        // shows nothing.
        if (!mapAppExists && context != null) {
            val strTip = context.resources.getString(R.string.no_map_app_found_v2)
            val toast = KitToast(context)
            toast.show(strTip)
        }
        return res
    }
}
