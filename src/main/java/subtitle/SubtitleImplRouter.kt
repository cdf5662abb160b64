/*
 * A single router instance for the subtitle module. The module class name comes from RouterMap,
 * and getService exposes BaseProxy's service interface, which may be null.
 */
package subtitle

import com.coloros.accessibilityassistant.router.RouterMap
import app.proxy.BaseProxy
import app.proxy.ServiceInterface

class SubtitleImplRouter : BaseProxy() {
    companion object {
        val instance = SingletonHolder.instance

        /**
         * Returns the same object as instance.
         */
        fun getRouter(): SubtitleImplRouter = instance
    }

    fun getService(): ServiceInterface? = getServiceInterface()

    private object SingletonHolder {
        val instance = SubtitleImplRouter()
    }

    override fun getModuleName(): String? = RouterMap.getSubtitleImplClassName()
}
