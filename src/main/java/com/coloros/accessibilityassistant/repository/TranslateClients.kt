/*
 * Provides process-wide clients through static companion functions: a TranslationClient and a
 * NoteClient, each built lazily from the application context on first access, and the
 * AppDatabaseHelper object. getTranslateClient and getTranslateEngine return the same instance.
 */
package com.coloros.accessibilityassistant.repository

import app.database.AppDatabaseHelper
import com.coloros.accessibilityassistant.AccessibilityApplication
import com.coloros.accessibilityassistant.utils.VersionUtils
import com.coloros.translate.engine.client.NoteClient
import com.coloros.translate.engine.client.TranslationClient

abstract class TranslateClients {

    companion object {

        /**
         * The user-name service is registered on bind unless the feature is disabled.
         */
        private val translateClientLazy = lazy {
            TranslationClient(
                context = AccessibilityApplication.sContext,
                registerNameOnBind = !VersionUtils.isFeatureDisabled(),
            )
        }
        private val noteClientLazy = lazy { NoteClient(AccessibilityApplication.sContext, "com.coloros.note") }

        /**
         * Exposes the Lazy itself, so callers can check isInitialized without creating the client.
         */
        val noteClient: Lazy<NoteClient>
            get() = noteClientLazy

        @JvmStatic
        fun getAsrConfig(): AppDatabaseHelper = AppDatabaseHelper

        @JvmStatic
        fun getNoteEngine(): NoteClient = noteClient.value

        @JvmStatic
        fun getTranslateEngine(): TranslationClient = translateClientLazy.value

        @JvmStatic
        fun getTranslateClient(): TranslationClient = getTranslateEngine()
    }
}
