/*
 * Keeps one page_start_id per page name in memory. getPageStartId creates and stores a UUID the
 * first time a page name is requested. resetPageStartId replaces that UUID, so later lookups
 * return the new one.
 */
package com.coloros.accessibilityassistant.aikit.common.utils.track

import com.coloros.accessibilityassistant.aikit.common.utils.LogUtils
import com.coloros.accessibilityassistant.aikit.common.utils.UuidUtils

/**
 * @Description: id管理器，管理sessionId和pageStartId
 */
object TrackIdManager {
    private var sessionId: String = createId()
    private var pageStartIds = mutableMapOf<String, String>()
    private var pageIdCache: MutableMap<String, String> = mutableMapOf()

    private fun createId(): String {
        val result = UuidUtils.generate()
        LogUtils.i("TrackIdManager", "createId, result=$result")
        return result
    }

    /**
     * 获取page_start_id
     * @param pageName 页面名称
     * @return page_start_id
     */
    @JvmStatic
    fun getPageStartId(pageName:String) : String{
        val id = pageStartIds[pageName]
        // A page name seen for the first time gets a new id here, so repeated calls with the same
        // name return the same id until a reset.
        if (id == null){
            val newId = createId()
            pageStartIds[pageName] = newId
            return newId
        }
        return id
    }

    /**
     * 刷新page_start_id
     * @param pageName 页面名称
     */
    @JvmStatic
    fun resetPageStartId(pageName: String) {
        // The entry is overwritten, not removed, so the next click or exposure reports this new
        // id.
        val newId = createId()
        pageStartIds[pageName] = newId
    }
}
