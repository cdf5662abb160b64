/*
 * Lazily loads a Module by the class name a subclass supplies and forwards interface lookups to
 * it. The module is first resolved during construction and cached in module. If loading fails or
 * the class is not a Module, module stays null and every later lookup retries the reflective load.
 */
package app.proxy

import android.util.Log
import com.coloros.accessibilityassistant.router.base.Module

abstract class BaseProxy {

    companion object {
        private const val TAG = "BaseProxyImpl"
    }

    private var module: Module<*, *>? = null

    abstract fun getModuleName(): String?

    init {
        // Runs before subclass properties are initialized, so getModuleName must not rely on them.
        getProxy()
    }

    private fun getDefaultModule(): Module<*, *>? {
        Log.i(TAG, "getDefaultModule proxy:$module")
        return null
    }

    private fun getProxy(): Module<*, *>? {
        Log.i(TAG, "getProxy proxy:$module")
        if (module == null) {
            val moduleName = getModuleName()
            Log.i(TAG, "getProxy moduleName:$moduleName")
            if (moduleName != null) {
                // Instantiate the named module class through its no-arg constructor
                try {
                    val clazz: Class<*> = Class.forName(moduleName)
                    val constructor = clazz.getDeclaredConstructor()
                    constructor.isAccessible = true
                    val instance = constructor.newInstance()
                    // as? leaves module null when the class is not a Module, so no exception is
                    // logged.
                    module = instance as? Module<*, *>
                } catch (e: Throwable) {
                    module = getDefaultModule()
                    Log.e(TAG, "getProxy error:$module, moduleName=$moduleName, cause=${e.message}", e)
                }
            }
        }
        return module
    }

    open fun getServiceInterface(): ServiceInterface? {
        Log.i(TAG, "getServiceInterface proxy:$module")
        val m = getProxy()
        return m?.getServiceInterface()
    }

    open fun getUiInterface(): ModuleUiInterface? {
        Log.i(TAG, "getUiInterface proxy:$module")
        val m = getProxy()
        return m?.getUiInterface()
    }
}
