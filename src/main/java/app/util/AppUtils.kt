package app.util

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.os.Bundle
import com.oplus.cardwidget.util.Logger

object AppUtils {

  /**
   * 根据applicationinfo拿到指定的booleanValue
   */
  fun getBooleanMetaValue(context: Context, packageName: String, key: String, defaultValue: Boolean): Boolean {
    return try {
      val info: ApplicationInfo =
        context.packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA)
      // A missing package or absent meta-data ends in the catch and returns defaultValue; a bundle
      // without the key returns defaultValue as well.
      val bundle: Bundle = info.metaData
      bundle.getBoolean(key, defaultValue)
    } catch (e: Throwable) {
      Logger.e("AppUtils", "getBooleanMetaValue error:$e")
      defaultValue
    }
  }
}
