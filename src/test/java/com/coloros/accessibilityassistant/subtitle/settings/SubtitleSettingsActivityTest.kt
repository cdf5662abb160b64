/*
 * Tests the subtitle style screen: a font-size seek bar, a background-alpha seek bar, a preview
 * and an apply button. Apply saves both values to SubtitlePrefDb, publishes them on the shared
 * SubtitleStyle flows that the live window reads, and finishes the screen. On opening, the stored
 * values are read back into the seek bars, the labels and the drawn preview. The alpha seek bar
 * works in percent, so progress 50 stands for 0.5.
 */
package com.coloros.accessibilityassistant.subtitle.settings

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.util.TypedValue
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.coloros.accessibilityassistant.common.R
import com.coloros.accessibilityassistant.repository.SubtitlePrefDb
import com.coloros.accessibilityassistant.repository.SubtitleStyle
import com.garberex.appcompat.seekbar.COUISeekBar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowLegacyCanvas
import org.robolectric.shadows.ShadowLooper

/** The subtitle style screen stores and applies the chosen font size and background alpha. */
@RunWith(RobolectricTestRunner::class)
class SubtitleSettingsActivityTest {

    private fun open(): SubtitleSettingsActivity {
        val activity = Robolectric.buildActivity(SubtitleSettingsActivity::class.java).setup().get()
        // Runs the delayed main-thread tasks too, so the stored style has been applied to the
        // views before any check.
        ShadowLooper.runUiThreadTasksIncludingDelayedTasks()
        return activity
    }

    @Test
    fun applyStoresAndAppliesChosenFontSizeAndBackgroundAlpha() {
        val activity = open()

        // Progress 3 on the font-size bar must map to the LARGE level, whose ordinal is what gets
        // stored.
        activity.findViewById<COUISeekBar>(R.id.section_seek_bar_font_size).progress = 3
        activity.findViewById<COUISeekBar>(R.id.seek_bar_bg_alpha).progress = 50
        activity.findViewById<TextView>(R.id.btn_subtitles_setting_apply).performClick()
        ShadowLooper.runUiThreadTasksIncludingDelayedTasks()

        assertEquals(SubtitleStyle.FontSizeLevel.LARGE.ordinal, SubtitlePrefDb.getSubtitleFontSize())
        // A progress of 50 is stored as 50 / 100 = 0.5.
        assertEquals(0.5f, SubtitlePrefDb.getSubtitleBackgroundAlpha(), 0.001f)
        // the live subtitle window reads the shared style
        assertEquals(SubtitleStyle.FontSizeLevel.LARGE, SubtitleStyle.instance.fontSizeFlow.value)
        // The saved values are pushed to the singleton's flows as well, so an open subtitle window
        // updates without reading preferences again.
        assertEquals(0.5f, SubtitleStyle.instance.alphaFlow.value, 0.001f)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun storedStyleIsShownInThePreviewWhenTheScreenOpens() {
        SubtitlePrefDb.setSubtitleFontSize(SubtitleStyle.FontSizeLevel.SMALL.ordinal)
        SubtitlePrefDb.setBackgroundAlpha(0.3f)

        val activity = open()

        assertEquals(activity.getString(R.string.subtitles_setting), activity.findViewById<Toolbar>(R.id.toolbar).title)
        // The SMALL level maps back to progress 0.
        assertEquals(0, activity.findViewById<COUISeekBar>(R.id.section_seek_bar_font_size).progress)
        // An alpha of 0.3 maps back to progress 30 on the percent bar.
        assertEquals(30, activity.findViewById<COUISeekBar>(R.id.seek_bar_bg_alpha).progress)
        assertEquals(activity.getString(R.string.font_size_small),
            activity.findViewById<TextView>(R.id.tv_font_size_des).text.toString())
        val preview = activity.findViewById<TextView>(R.id.subtitle_preview)
        assertEquals(activity.getString(R.string.subtitles_style_eg_new), preview.text.toString())
        val sp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14f, activity.resources.displayMetrics)
        // The SMALL level draws the preview text at 14 sp, converted with the device's display
        // metrics.
        assertEquals(sp, preview.textSize, 0.01f)
        // the sample text is drawn over a background of the stored alpha
        val canvas = Canvas(Bitmap.createBitmap(preview.width, preview.height, Bitmap.Config.ARGB_8888))
        preview.draw(canvas)
        // The rounded background is painted with 0.3 × 255 = 76.5 alpha, and the fraction is
        // dropped, giving 76.
        assertEquals(76, Shadow.extract<ShadowLegacyCanvas>(canvas).lastDrawnRoundRect.paint.alpha)
    }

    @Test
    fun tappingTheAlphaRollbackRestoresTheDefaultAlpha() {
        SubtitlePrefDb.setBackgroundAlpha(0.3f)
        val activity = open()
        val label = activity.findViewById<TextView>(R.id.tv_bg_alpha)
        assertEquals(activity.getString(R.string.bg_alpha_des_rollback), label.text.toString())
        // While the alpha differs from the default, the label reads as a rollback action and its
        // text is not fully transparent.
        assertNotEquals(0, Color.alpha(label.currentTextColor))

        label.performClick()
        ShadowLooper.runUiThreadTasksIncludingDelayedTasks()
        // The rollback sets the bar to 95, the default, and the label then shows the default text.
        assertEquals(95, activity.findViewById<COUISeekBar>(R.id.seek_bar_bg_alpha).progress)
        assertEquals(activity.getString(R.string.font_size_default), label.text.toString())

        activity.findViewById<TextView>(R.id.btn_subtitles_setting_apply).performClick()
        ShadowLooper.runUiThreadTasksIncludingDelayedTasks()
        // The restored progress is saved only when apply is pressed, as 95 / 100 = 0.95.
        assertEquals(0.95f, SubtitlePrefDb.getSubtitleBackgroundAlpha(), 0.001f)
    }

    @Test
    fun screenClosesWhenSmartVoiceIsSwitchedOff() {
        SubtitlePrefDb.setEnableSmartVoiceSwitch(false)

        // With smart voice switched off, the screen finishes during setup.
        assertTrue(open().isFinishing)
    }
}
