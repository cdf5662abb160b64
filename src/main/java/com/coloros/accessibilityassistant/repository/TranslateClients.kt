package com.coloros.accessibilityassistant.repository

import app.database.AppDatabaseHelper
import com.coloros.accessibilityassistant.AccessibilityApplication
import com.coloros.accessibilityassistant.utils.VersionUtils
import com.coloros.translate.engine.client.NoteClient
import com.coloros.translate.engine.client.TranslationClient

abstract class TranslateClients {

    companion object {

        /**
         * Raw data results are requested unless the feature is disabled.
         */
        private val translateClientLazy = lazy {
            TranslationClient(
                context = AccessibilityApplication.sContext,
                isRawDataResult = !VersionUtils.isFeatureDisabled(),
            )
        }
        private val noteClientLazy = lazy { NoteClient(AccessibilityApplication.sContext, "com.coloros.note") }

        /**
         * Exposes the Lazy so callers can check isInitialized without creating the client.
         */
        val noteClient: Lazy<NoteClient>
            get() = noteClientLazy

        val translateClient: Lazy<TranslationClient>
            get() = translateClientLazy

        val asrConfig: AppDatabaseHelper
            get() = AppDatabaseHelper
        /**
         * The first access builds the client.
         */
        val noteEngine: NoteClient
            get() = noteClient.value
        val translateEngine: TranslationClient
            get() = translateClient.value
    }
}
