/*
 * Stand-in for the cloud-config SDK class com.heytap.nearx.tangramconfig.DynamicAreaHost: picks
 * the config server by the device's region (the system property persist.sys.oplus.region,
 * falling back to the default locale's country).
 */
package com.heytap.nearx.tangramconfig

import java.util.Locale

class DynamicAreaHost {
    fun region(): String =
        android.os.SystemProperties.get("persist.sys.oplus.region", "").ifEmpty { Locale.getDefault().country }
}
