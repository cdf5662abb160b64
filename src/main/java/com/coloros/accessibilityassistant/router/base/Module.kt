package com.coloros.accessibilityassistant.router.base

import proxy.ModuleServiceInterface
import app.proxy.ModuleUiInterface

/**
 * Pairs one UI-side interface with one service-side interface for a feature module.
 */
abstract class Module<T : ModuleUiInterface, C : ModuleServiceInterface> {

    abstract fun getUiInterface(): T
    abstract fun getServiceInterface(): C

}
