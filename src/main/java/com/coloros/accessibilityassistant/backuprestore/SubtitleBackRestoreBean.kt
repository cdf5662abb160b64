/*
 * Holds a snapshot of subtitle and call-summary settings in nullable fields and writes it back
 * later. backup reads each value from SubtitlePrefDb or SettingUtils into a field and returns the
 * same instance. restore writes back only the fields that are non-null, so a null field leaves the
 * device's current setting as it is. After the summary fields are restored, restore always
 * recomputes the real summary status and pushes it to the call-summary settings. Both methods log
 * every field.
 */
package com.coloros.accessibilityassistant.backuprestore

import android.content.Context

import androidx.annotation.Keep

import com.coloros.accessibilityassistant.repository.SubtitlePrefDb
import com.coloros.accessibilityassistant.subtitle.callsummary.util.SettingUtils
import com.coloros.accessibilityassistant.utils.AppLog

private const val TAG = "SubtitleBackRestoreBean"

/**
 * Keep stops shrinking tools from removing or renaming this class and its fields.
 */
@Keep
class SubtitleBackRestoreBean {
    /**
     * Restored through the V1 setters, and only when non-null; backup does not assign these two.
     */
    private var mSourceLanguage: String? = null
    private var mTargetLanguage: String? = null
    private var mSourceLanguageV2: String? = null
    private var mTargetLanguageV2: String? = null
    /**
     * Each Boolean, Int and Float field is nullable so that null can mean the value was never
     * captured, which restore then skips.
     */
    private var mSlideBarOpenSubtitleSwitchStatus: Boolean? = null
    private var mLanguageSelectPageShowStatus: Boolean? = null
    private var mSmoothSwitch: Boolean? = null
    private var mSubtitleSmoothStatement: Boolean? = null
    private var mSubtitleEipSwitchValue: Int? = null
    private var mSensitiveSwitch: Boolean? = null
    private var mSubtitleSensitiveStatement: Boolean? = null

    private var mSummarySwitch: Boolean? = null
    private var mSubtitleStatement: Boolean? = null
    private var mSummaryStatement: Boolean? = null

    private var mShowDoubleLanguage: Boolean? = null

    private var mSubtitleFontSize: Int? = null

    private var mSubtitleBgAlpha: Float? = null

    /**
     * Uses apply so the caller gets this same filled instance back and can chain on it.
     */
    fun backup(context: Context): SubtitleBackRestoreBean = apply {

        mSourceLanguageV2 = SubtitlePrefDb.getCachedSourceLanguage()
        mTargetLanguageV2 = SubtitlePrefDb.getTargetLanguage()

        mSlideBarOpenSubtitleSwitchStatus = SubtitlePrefDb.isAutoOpenSubtitleEnabled(context)
        mLanguageSelectPageShowStatus = SubtitlePrefDb.isLanguageSelectTipShown()

        mSmoothSwitch = SubtitlePrefDb.isSmoothSwitchOn()
        mSubtitleSmoothStatement = SubtitlePrefDb.isSmoothPrivateShow()

        mSubtitleEipSwitchValue = SubtitlePrefDb.getSubtitleMode()
        mSensitiveSwitch = SubtitlePrefDb.isSubtitleAvailable()
        // Recorded as a fixed true rather than read from any preference.
        mSubtitleSensitiveStatement = true

        // The summary switch and statement come from SettingUtils, not SubtitlePrefDb.
        mSummarySwitch = SettingUtils.getAttachmentFunctionState()
        mSubtitleStatement = SubtitlePrefDb.isSubtitleStatementAgreed()
        mSummaryStatement = SettingUtils.getSummaryStatement()

        mShowDoubleLanguage = SubtitlePrefDb.isTwoLanguageSupported()

        mSubtitleFontSize = SubtitlePrefDb.getSubtitleFontSize()

        mSubtitleBgAlpha = SubtitlePrefDb.getSubtitleBackgroundAlpha()

        AppLog.debug(
            TAG,
            "backup: $mSourceLanguage, $mTargetLanguage, $mSourceLanguageV2, $mTargetLanguageV2," +
                    " $mSlideBarOpenSubtitleSwitchStatus, $mLanguageSelectPageShowStatus, " +
                    "$mSmoothSwitch, $mSubtitleSmoothStatement, $mSubtitleEipSwitchValue," +
                    " $mSensitiveSwitch, $mSubtitleSensitiveStatement" +
                    ", $mSummarySwitch, $mSubtitleStatement, $mSummaryStatement, $mShowDoubleLanguage," +
                    "$mSubtitleFontSize,$mSubtitleBgAlpha"
        )
    }

    /**
     * Each setter runs only if its field is non-null, so restoring from an instance that has only
     * some fields set changes only those settings.
     */
    fun restore(context: Context) {
        mSourceLanguage?.let {
            @Suppress("DEPRECATION")
            SubtitlePrefDb.setSourceLanguageV1(it)
        }
        mTargetLanguage?.let {
            @Suppress("DEPRECATION")
            SubtitlePrefDb.setTargetLanguageV1(it)
        }
        mSourceLanguageV2?.let {
            @Suppress("DEPRECATION")
            SubtitlePrefDb.setSourceLanguageV2(it)
        }
        mTargetLanguageV2?.let {
            @Suppress("DEPRECATION")
            SubtitlePrefDb.setTargetLanguageV2(it)
        }

        mSlideBarOpenSubtitleSwitchStatus?.let {
            SubtitlePrefDb.setAutoOpenSubtitleSwitch(context, it)
        }
        mLanguageSelectPageShowStatus?.let { SubtitlePrefDb.setLanguageSelectTipShown(it) }

        mSmoothSwitch?.let { SubtitlePrefDb.setSmoothSwitch(it) }
        mSubtitleSmoothStatement?.let { SubtitlePrefDb.setSmoothPrivateShow(it) }

        mSubtitleEipSwitchValue?.let { SubtitlePrefDb.setSubtitleMode(it) }

        mSummarySwitch?.let { SettingUtils.setAttachmentFunctionState(it) }
        mSubtitleStatement?.let { SubtitlePrefDb.setSubtitleStatementAgreed(it) }
        mSummaryStatement?.let { SettingUtils.backRestoreCallSummarySwitchStatement(it) }
        // This must follow the three summary setters above, because the recomputed status depends
        // on what they just wrote; it runs even when all three fields are null.
        val summaryRealSwitchStatus = SettingUtils.getSummaryRealSwitchStatus(1).also {
            SettingUtils.setCallSummarySettingStatus(it)
        }
        mShowDoubleLanguage?.let {
            SubtitlePrefDb.setTwoLanguageSupported(it)
        }

        mSubtitleFontSize?.let {
            SubtitlePrefDb.setSubtitleFontSize(it)
        }
        mSubtitleBgAlpha?.let {
            SubtitlePrefDb.setBackgroundAlpha(it)
        }
        AppLog.debug(
            TAG,
            "restore: $mSourceLanguage, $mTargetLanguage, $mSourceLanguageV2, $mTargetLanguageV2," +
                    " $mSlideBarOpenSubtitleSwitchStatus, $mLanguageSelectPageShowStatus, " +
                    "$mSmoothSwitch, $mSubtitleSmoothStatement, $mSubtitleEipSwitchValue," +
                    " $mSensitiveSwitch" +
                    ", $mSummarySwitch, $mSubtitleStatement, $mSummaryStatement, " +
                    "$summaryRealSwitchStatus, $mShowDoubleLanguage, " +
                    "$mSubtitleFontSize, $mSubtitleBgAlpha"
        )
    }

}
