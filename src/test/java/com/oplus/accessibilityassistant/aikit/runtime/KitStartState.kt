package com.oplus.accessibilityassistant.aikit.runtime

import android.app.Application
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Binder
import com.coloros.accessibilityassistant.aikit.common.utils.ContextProvider
import com.coloros.accessibilityassistant.aikit.framework.database.KitDatabase
import com.coloros.accessibilityassistant.utils.ClickThrottle
import com.coloros.translate.engine.callsummary.SummaryModel
import com.oplus.aiunit.toolkits.AISettings
import com.oplus.aiunit.toolkits.callback.AuthorizeCallback
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

/** The device is online: its active network is validated. */
internal fun goOnline(app: Application) {
    val cm = app.getSystemService(ConnectivityManager::class.java)
    shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, ShadowNetworkCapabilities.newInstance().also {
        shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
    })
}

/** The user has granted the AI summary on the AI platform, and [callerPackage] is the app that calls the kit. */
internal fun kitCalledBy(app: Application, callerPackage: String, signedIn: Boolean = true) {
    if (signedIn) AISettings.startAuthorizeGuide(app, "unified_summary", object : AuthorizeCallback {
        override fun onSuccess() {}
        override fun onFail(errorCode: Int) {}
    })
    shadowOf(app.packageManager).setNameForUid(Binder.getCallingUid(), callerPackage)
    // a start within 500 ms of another is dropped as a double tap: forget earlier tests' starts
    (ClickThrottle::class.java.getDeclaredField("clickTimes").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
}

/** As on a fresh install, no summary or theme stored by earlier tests: the kit's database is opened anew. */
internal fun freshKitDatabase() {
    KitDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
    ContextProvider.appContext.deleteDatabase("ai_kit_database")
    // the summary engine keeps the stored themes' version for the process
    SummaryModel::class.java.getDeclaredField("cachedThemeVersion").apply { isAccessible = true }.set(null, null)
}
