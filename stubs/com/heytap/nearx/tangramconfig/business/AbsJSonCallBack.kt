/*
 * Stand-in for the cloud-config SDK class com.heytap.nearx.tangramconfig.business.AbsJSonCallBack:
 * told the text of a JSON config and what it parses to.
 */
package com.heytap.nearx.tangramconfig.business

import com.heytap.nearx.tangramconfig.bean.ConfigVersionInfo

abstract class AbsJSonCallBack<T> {
    open fun onOriginData(json: String, versionInfo: ConfigVersionInfo) {}

    open fun onConfigData(data: T, versionInfo: ConfigVersionInfo) {}

    open fun onConfigDataList(data: List<T>, versionInfo: ConfigVersionInfo) {}

    open fun onError(code: Int, error: Throwable?) {}
}
