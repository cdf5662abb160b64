package app.share

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.coloros.accessibilityassistant.aikit.common.utils.LogUtils

object MarketManager {

    @JvmStatic
    fun jumpToMarket(context: Context, packageName: String) {
        LogUtils.d("MarketManager", "jumpToMarket")
        try {
            val uri = Uri.parse("market://details?id=$packageName")
            val intent = Intent(Intent.ACTION_VIEW, uri).apply {
                // NEW_TASK is needed because the context may not be an Activity.
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            // getPackageInfo throws NameNotFoundException when the store isn't installed; the
            // catch below turns that into a log.
            val packageInfo =
                context.packageManager.getPackageInfo("com.heytap.market", 0).applicationInfo
            if (packageInfo?.enabled == true) {
                intent.setPackage("com.heytap.market")
                context.startActivity(intent)
            } else {
                LogUtils.w("MarketManager", "fail to open market! packageInfo empty")
            }
        } catch (e: Throwable) {
            LogUtils.e("MarketManager", "fail to open market method", e)
        }
    }
}
