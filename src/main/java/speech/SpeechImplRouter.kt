/*
 * A single router instance, created through a nested holder object, that supplies the speech
 * module class name from RouterMap to BaseProxy.
 */
package speech

import com.coloros.accessibilityassistant.router.RouterMap
import app.proxy.BaseProxy

class SpeechImplRouter : BaseProxy() {
    companion object {
        val instance = SingletonHolder.instance
    }

    private object SingletonHolder {
        val instance = SpeechImplRouter()
    }

    override fun getModuleName(): String? = RouterMap.getSpeechImplClassName()
}
