package com.coloros.accessibilityassistant

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import androidx.core.content.FileProvider
import com.coloros.accessibilityassistant.repository.SubtitlePrefDb
import com.coloros.accessibilityassistant.repository.TranslateClients
import com.coloros.accessibilityassistant.subtitle.callsummary.util.SettingUtils
import com.coloros.translate.engine.service.TranslateService
import com.oplus.aiunit.toolkits.AISettings
import com.oplus.aiunit.toolkits.callback.AuthorizeCallback
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * The state the summary services start from once the user agreed to the statement, set call summary
 * to [switchOn] and authorised the AI Unit's summary; the OS binds the app's own translate service.
 */
internal fun agreeToSummaries(app: Application, switchOn: Boolean = true) {
    // A fresh process: the app's translate client is not yet bound to an earlier test's service,
    // and FileProvider's static cache holds no roots under an earlier test's data dir.
    TranslateClients.getTranslateEngine().stopTranslationService()
    (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
    SubtitlePrefDb.setSubtitleStatementAgreed(false)
    SettingUtils.setSummarySwitchStatement(switchOn)
    AISettings.startAuthorizeGuide(app, "aigc_call_summary", object : AuthorizeCallback {
        override fun onSuccess() = Unit
        override fun onFail(errorCode: Int) = Unit
    })
    val translate = Intent("coloros.intent.action.INNER_TRANSLATE_SERVICE").setPackage(app.packageName)
    shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
        translate, ComponentName(app, TranslateService::class.java),
        Robolectric.buildService(TranslateService::class.java).create().get().onBind(translate)
    )
}
