package com.coloros.accessibilityassistant.router.base

import app.proxy.ModuleUiInterface
import app.proxy.ServiceInterface

/**
 * Pairs one UI-side interface with one service-side interface for a feature module.
 */
abstract class Module<T : ModuleUiInterface?, C : ServiceInterface> {

    // A module may offer no UI side; each override narrows the return type to T or C.
    abstract fun getUiInterface(): ModuleUiInterface?
    abstract fun getServiceInterface(): ServiceInterface

}
