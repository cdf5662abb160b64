/*
 * A singleton whose clearEngine forwards to EngineManager.INSTANCE.clear(), with no state or
 * checks of its own.
 */
package com.coloros.accessibilityassistant;

import engine.EngineManager;

/**
 * Delegates engine clearing to EngineManager.
 */
public final class EngineCleaner {

    public static final EngineCleaner INSTANCE = new EngineCleaner();

    private EngineCleaner() {
    }

    public final void clearEngine() {
        EngineManager.INSTANCE.clear();
    }
}
