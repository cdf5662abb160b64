/*
 * Binds the translate service in-process and compares engines by identity to show how its engine
 * maps cache them. An engine of a type is reused until its map is cleared, either whole through
 * clearMap or per type through invokeMethod. Clearing one type leaves the engines of another map
 * in place. Unknown recognition types give null.
 */
package com.coloros.translate.engine.service

import android.content.Intent
import android.os.Bundle
import com.coloros.translate.engine.ITranslateServiceBinder
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The service keeps one engine per kind and type, shared by its clients until a client clears it. */
@RunWith(RobolectricTestRunner::class)
class EngineFactoryTest {

    /**
     * In one process asInterface returns the local stub, so engines returned through the binder
     * are the objects the service holds and can be compared with assertSame.
     */
    private val binder: ITranslateServiceBinder = Intent("coloros.intent.action.INNER_TRANSLATE_SERVICE").let {
        ITranslateServiceBinder.Stub.asInterface(Robolectric.buildService(TranslateService::class.java, it).create().get().onBind(it))
    }

    @Test
    fun sameTypeSharesOneEngineUntilItsMapIsCleared() {
        val first = binder.generateFileAsrEngine("file_asr_record")
        assertSame(first, binder.generateFileAsrEngine("file_asr_record"))

        binder.clearMap("FileAsrEngineMap")
        val second = binder.generateFileAsrEngine("file_asr_record")
        assertNotSame(first, second)

        val smoothing = binder.generateEldaTorEngine("text_smooth_aiUnit")
        // Clears only the file recognition type from that map, while the smoothing engine, held in
        // another map, survives.
        binder.invokeMethod("clean_map_by_engine_type", "FileAsrEngineMap", Bundle().apply { putString("engineType", "file_asr_record") })
        assertNotSame(second, binder.generateFileAsrEngine("file_asr_record"))
        assertSame(smoothing, binder.generateEldaTorEngine("text_smooth_aiUnit"))
    }

    @Test
    fun unknownRecognitionTypeGivesNoEngine() {
        assertNull(binder.generateRtasrEngine("long_rtasr_unknown"))
        assertNull(binder.generateAsrEngine("short_rtasr_default"))
    }
}
