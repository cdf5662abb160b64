/*
 * Builds a language settings panel (voice source, target language and a bilingual-display switch)
 * inside a FrameLayout, meant to be shown as a half-height bottom window through
 * windowLayoutParams. Construction inflates the layout and loads the shared language map once into
 * the companion. It then reconciles the stored source and target with that map, persisting and
 * notifying fluidSettingPage when they are corrected. Row clicks open SubtitleLanguageDialogs,
 * whose callbacks update mSourceIndex and mTargetIndex. indexOfSource and indexOfTarget rebuild
 * the shared sSourceValue and sTargetValue arrays as a side effect, so each must run before those
 * arrays are indexed. saveModify compares the current indexes against the ones captured when the
 * rows were built, then persists, reports and broadcasts.
 */
package com.coloros.accessibilityassistant.subtitle.view

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.PixelFormat
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.TextView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.coloros.accessibilityassistant.common.R
import com.coloros.accessibilityassistant.repository.SubtitlePrefDb
import com.coloros.accessibilityassistant.subtitle.SubtitleReporterOs14
import com.coloros.accessibilityassistant.subtitle.globalsummary.GlobalRecordManager
import com.coloros.accessibilityassistant.subtitle.language.SupportLanguageManager
import com.coloros.accessibilityassistant.utils.AppLog
import com.coloros.accessibilityassistant.utils.ScreenUtils
import com.coloros.accessibilityassistant.utils.VersionUtils
import com.garberex.appcompat.couiswitch.COUISwitch
import com.garberex.appcompat.preference.COUICustomListSelectedLinearLayout
import java.util.Locale

/**
 * fluidSettingPage is used for the offline-model countdown check on row clicks, for notifying
 * corrected languages, and for release on dismiss. isUserOfflineModel chooses which cached
 * languages initSource reads.
 */
open class HoverModeSettingPage(
    context: Context,
    private var fluidSettingPage: FluidSettingPage? = null,
    var dialog: Dialog? = null,
    private var isUserOfflineModel: Boolean = false
) : FrameLayout(context) {

    /**
     * Built on first access, so the window height reflects the screen height at that moment, not
     * at construction.
     */
    val windowLayoutParams: WindowManager.LayoutParams by lazy { createWindowParams(context) }
    private var mSourceLayoutView: COUICustomListSelectedLinearLayout? = null
    private var mTargetLayoutView: COUICustomListSelectedLinearLayout? = null
    /** 保存修改前的音频源索引，用于退出时判断是否有改变 */
    private var mSourceUnsavedIndex: Int = 0
    /** 保存修改前的目标语言索引，用于退出时判断是否有改变 */
    private var mTargetUnsavedIndex: Int = 0
    private var mBooleanAddContainer: COUICustomListSelectedLinearLayout? = null

    /**
     * Indexes into sSourceValue and sSourceEntries; mTargetIndex indexes sTargetValue and
     * sTargetEntries, which both depend on the current source.
     */
    private var mSourceIndex: Int = 0
    private var mTargetIndex: Int = 0
    /** 双语显示开关上次保存的状态 */
    private var mBooleanAdd: Boolean = false
    private var subtitleLanguageDialogs: SubtitleLanguageDialogs? = null

    /**
     * The layout must be inflated before init, because translationStyle looks up the row views
     * with findViewById.
     */
    init {
        initLayout()
    }

    fun getSelectSourceIndex(): Int = mSourceIndex

    fun getSelectTargetIndex(): Int = mTargetIndex

    /**
     * initSource has already run during construction, so this only affects the countdown check on
     * later row clicks, not the languages already loaded.
     */
    fun setUserOfflineModel(isUserOfflineModel: Boolean) {
        this.isUserOfflineModel = isUserOfflineModel
    }

    /**
     * initSource must run first: translationStyle fills the row texts from the indexes and entry
     * arrays that initSource sets.
     */
    private fun init() {
        initSource()
        translationStyle()
        val context = context ?: return
        subtitleLanguageDialogs = SubtitleLanguageDialogs(
            context,
            { item: Int, sourceCode: String, sourceLanguage: String ->
                // 选择源语言callback
                if (mSourceIndex != item) {
                    // Only a different source is handled, so re-picking the current source leaves
                    // the chosen target untouched.
                    mSourceIndex = item
                    mSourceLayoutView?.findViewById<TextView>(R.id.assignment)?.text = sourceLanguage
                    // 更新目标语言
                    mTargetIndex = indexOfTarget(sSourceValue[item], "auto")
                    // indexOfTarget has just replaced sTargetValue with the new source's targets,
                    // so the names are rebuilt to stay parallel to it. The target resets to "auto"
                    // if that list has it, otherwise to index 0.
                    sTargetEntries = SupportLanguageManager.getTargetLanguageNames(
                        sSourceValue[mSourceIndex],
                        sTargetValue
                    )
                    // Shows the no-translation text when the picked source code equals the reset
                    // target code; otherwise shows that target's name.
                    mTargetLayoutView?.findViewById<TextView>(R.id.assignment)?.text =
                        if (sourceCode == sTargetValue[mTargetIndex]) getContext().getString(R.string.subtitles_no_translation) else sTargetEntries[mTargetIndex]
                }
            },
            { item: Int, targetCode: String, targetLanguage: String ->
                // 选择目标语言callback
                mTargetIndex = item
                // 如果源语言和目标语言一样 则显示无翻译
                mTargetLayoutView?.findViewById<TextView>(R.id.assignment)?.text =
                    if (sSourceValue[mSourceIndex] == targetCode) getContext().getString(R.string.subtitles_no_translation) else targetLanguage
                // Re-enables the bilingual row after every target pick, whatever was chosen.
                updateDoubleLanguageSwitchState()
            }
        )
    }

    /**
     * Enables the container, its title and its switch unconditionally; nothing in this class
     * disables them.
     */
    private fun updateDoubleLanguageSwitchState() {
        mBooleanAddContainer?.isEnabled = true

        mBooleanAddContainer?.findViewById<View>(android.R.id.title)?.isEnabled = true

        mBooleanAddContainer?.findViewById<COUISwitch>(android.R.id.switch_widget)?.isEnabled = true
    }

    /** 读取已保存的源/目标语言并校准索引，不一致时回写并通知设置页 */
    private fun initSource() {
        // Reads the offline-aware cache; indexOfSource falls back to index 0 when the code is not
        // a key, and reassigns sSourceValue.
        val cachedSourceLanguage = SubtitlePrefDb.getCachedSourceLanguage(isUserOfflineModel)
        mSourceIndex = indexOfSource(cachedSourceLanguage)
        // Has to follow indexOfSource, which is what fills sSourceValue.
        sSourceEntries = SupportLanguageManager.getLanguageNames(sSourceValue, false)
        val sourceLanguage = sSourceValue[mSourceIndex]
        val cachedTargetLanguage = SubtitlePrefDb.getTargetLanguage(isUserOfflineModel)
        // The target is looked up only among the targets allowed for the resolved source, falling
        // back to index 0.
        mTargetIndex = indexOfTarget(sourceLanguage, cachedTargetLanguage)
        sTargetEntries = SupportLanguageManager.getTargetLanguageNames(sSourceValue[mSourceIndex], sTargetValue)
        val targetLanguage = sTargetValue[mTargetIndex]
        // Example: a cached target that the source's list lacks resolves to index 0, so it differs
        // from the cache, and the pair is written back and sent to the listener as display labels.
        if (cachedSourceLanguage != sourceLanguage || cachedTargetLanguage != targetLanguage) {
            SubtitlePrefDb.setSourceLanguageV2(sourceLanguage)
            SubtitlePrefDb.setTargetLanguageV2(targetLanguage)
            fluidSettingPage?.sourceLanguageListener?.onLanguagesSelected(
                getEntryTargetLanguage(sourceLanguage, targetLanguage, isChineseLocale())
            )
        }
    }

    /** 初始化源语言、目标语言及双语开关三行 */
    private fun translationStyle() {
        // The index captured here is the baseline that saveModify compares against to decide
        // whether the source changed.
        mSourceLayoutView = findViewById(R.id.subtitle_source_language)
        mSourceUnsavedIndex = mSourceIndex
        mSourceLayoutView?.also { view ->
            view.findViewById<TextView>(android.R.id.title)?.apply {
                visibility = View.VISIBLE
                text = getContext().getString(R.string.dialog_select_language_voice_source)
            }
            view.findViewById<TextView>(R.id.assignment)?.apply {
                visibility = View.VISIBLE
                text = sSourceEntries[mSourceIndex]
            }
            view.setBackgroundAnimationEnabled(true)
            view.setPositionInGroup(1)
            view.setOnClickListener {
                // A true result from the countdown check swallows the click without opening any
                // dialog.
                if (fluidSettingPage?.checkOfflineModelDownloadDialogCountdown(isUserOfflineModel) == true) {
                    return@setOnClickListener
                }
                // No dialog opens once the map is cleared, for example after clearLanguageMap.
                val map = languageMap ?: return@setOnClickListener
                subtitleLanguageDialogs?.showSourceLanguageDialog(
                    map,
                    mSourceIndex,
                    sSourceEntries,
                    null,
                    sTargetValue[mTargetIndex]
                )
            }
        }
        mTargetLayoutView = findViewById(R.id.subtitle_target_language)
        mTargetUnsavedIndex = mTargetIndex
        mTargetLayoutView?.also { view ->
            view.findViewById<TextView>(android.R.id.title)?.apply {
                text = getContext().getString(R.string.dialog_select_language_voice_target)
                visibility = View.VISIBLE
            }
            view.findViewById<TextView>(R.id.assignment)?.text = sTargetEntries[mTargetIndex]
            view.setBackgroundAnimationEnabled(true)
            view.setPositionInGroup(3)
            view.setOnClickListener {
                if (fluidSettingPage?.checkOfflineModelDownloadDialogCountdown(isUserOfflineModel) == true) {
                    return@setOnClickListener
                }
                // The feature flag picks the preselected dialog over the full target dialog; both
                // receive the current source code, target index and target codes.
                if (VersionUtils.isFeatureDisabled()) {
                    subtitleLanguageDialogs?.showPreselectedLanguageDialog(sSourceValue[mSourceIndex], mTargetIndex, sTargetValue)
                } else {
                    subtitleLanguageDialogs?.showTargetLanguageDialog(sSourceValue[mSourceIndex], mTargetIndex, sTargetValue)
                }
            }
        }
        mBooleanAddContainer = findViewById(R.id.subtitle_supports_two_languages)
        mBooleanAddContainer?.also { view ->
            view.findViewById<TextView>(android.R.id.title)?.apply {
                text = getContext().getString(R.string.dialog_show_double_language)
            }
            view.findViewById<COUISwitch>(android.R.id.switch_widget)?.apply {
                // Seeds the switch from preferences and records that state as the baseline
                // saveModify compares against.
                isChecked = SubtitlePrefDb.isTwoLanguageSupported()
                mBooleanAdd = isChecked
            }
            view.setBackgroundAnimationEnabled(true)
            view.setPositionInGroup(4)
        }

        updateDoubleLanguageSwitchState()
    }

    private fun initLayout() {
        LayoutInflater.from(getContext()).inflate(R.layout.language_setting, this)
        loadLanguageMap()
        init()
    }

    /**
     * A key-down with code 4 dismisses the page and is consumed, so super never sees it; every
     * other event passes through unchanged.
     */
    override fun dispatchKeyEvent(event: KeyEvent?): Boolean {
        if (event != null &&
            event.getKeyCode() == 4 &&
            event.getAction() == KeyEvent.ACTION_DOWN
        ) {
            dismiss()
            return true
        }
        return super.dispatchKeyEvent(event)
    }

    /**
     * Returns display labels for the current pair, using the same rules as getEntryTargetLanguage.
     */
    fun getSubtitleTargetLanguage(): Array<String> =
        getEntryTargetLanguage(sSourceValue[mSourceIndex], sTargetValue[mTargetIndex], isChineseLocale())

    /**
     * subtitleLanguageDialogs is only created in init, so after detaching, the row clicks find it
     * null and open nothing.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        subtitleLanguageDialogs?.dismissDialogs()
        subtitleLanguageDialogs = null
    }

    /** 关闭设置页 */
    open fun dismiss() {
        // Any Throwable from release is logged and swallowed, so dismiss never throws.
        try {
            fluidSettingPage?.release()
        } catch (ex: Throwable) {
            AppLog.error("HoverModeSettingPage", "dismiss(),error:${ex.message}")
        }
    }

    /**
     * Compares the current target code with the default language code.
     */
    fun isTargetDefault(): Boolean = sTargetValue[mTargetIndex] == SupportLanguageManager.getDefaultLanguage()

    fun setDoubleLanguageLayVisible(visible: Boolean) {
        mBooleanAddContainer?.setVisibility(if (visible) View.VISIBLE else View.GONE)
    }

    fun setOnItemChangeListener(onItemChangeListener: OnItemChangeListener) {}

    /**
     * The result depends only on the target; the source is only logged.
     */
    fun isSummaryLanguage(): Boolean {
        val sourceLang = sSourceValue[mSourceIndex]
        val targetLang = sTargetValue[mTargetIndex]
        AppLog.debug("HoverModeSettingPage", "isSummaryLanguage source:$sourceLang target:$targetLang")
        return GlobalRecordManager.isSupportedSummaryLanguage(targetLang)
    }

    /** 保存修改信息到SP 如果和之前保存的不一致 需要上报 同时通知相关页面重新获取语言 等操作 */
    fun saveModify(): Boolean {
        AppLog.debug(
            "HoverModeSettingPage",
            "saveModify: Source: $mSourceUnsavedIndex,$mSourceIndex" +
                "Target: $mTargetUnsavedIndex,$mTargetIndex"
        )
        // Stays false when the container or its switch is missing, which then persists the switch
        // as off.
        var booleanAdd = false
        val isSourceOrTargetSwitched: Boolean
        if (mBooleanAddContainer != null) {
            booleanAdd = mBooleanAddContainer?.findViewById<COUISwitch>(android.R.id.switch_widget)?.isChecked ?: false
        }
        val changeBoolean = mBooleanAdd != booleanAdd
        // The switch state is written on every save, even when unchanged.
        SubtitlePrefDb.setTwoLanguageSupported(booleanAdd)
        mBooleanAdd = booleanAdd
        // The indexes are compared with the baselines from translationStyle, so reverting to the
        // original selection before saving counts as no change.
        if (mSourceUnsavedIndex != mSourceIndex || mTargetUnsavedIndex != mTargetIndex) {
            isSourceOrTargetSwitched = true
            SubtitlePrefDb.setSourceLanguageV2(sSourceValue[mSourceIndex])
            SubtitlePrefDb.setTargetLanguageV2(sTargetValue[mTargetIndex])
        } else {
            isSourceOrTargetSwitched = false
        }
        // 发生变化都需要上报
        if (changeBoolean || isSourceOrTargetSwitched) {
            // Reported when either the switch or the language pair differs from its baseline.
            SubtitleReporterOs14.reportSelectLanguage(
                sSourceValue[mSourceIndex],
                sTargetValue[mTargetIndex],
                booleanAdd
            )
        }
        // 操作之后都需要发送通知给相关页面 进行重新获取语言
        LocalBroadcastManager.getInstance(getContext())
            .sendBroadcast(Intent("action_setting_language_changed"))
        // True only when source or target changed; a switch-only change still persists and
        // broadcasts but returns false.
        return isSourceOrTargetSwitched
    }

    interface OnItemChangeListener {}

    companion object {
        /**
         * Shared by all instances and assigned in initSource and indexOfSource/indexOfTarget;
         * reading them before that throws. Each entries array is parallel to its value array.
         */
        lateinit var sSourceEntries: Array<String>
        lateinit var sTargetEntries: Array<String>

        lateinit var sSourceValue: Array<String>
        lateinit var sTargetValue: Array<String>
        /**
         * Keys are source codes, each mapped to its allowed target codes; insertion order fixes
         * the indexes used above.
         */
        private var languageMap: LinkedHashMap<String, List<String>>? = null

        private fun createWindowParams(context: Context): WindowManager.LayoutParams =
            WindowManager.LayoutParams().apply {
                type = 2038
                format = PixelFormat.TRANSLUCENT
                gravity = Gravity.BOTTOM
                width = WindowManager.LayoutParams.MATCH_PARENT
                // Half of the screen height, for example 2400 gives 1200, full width and anchored
                // to the bottom.
                height = ScreenUtils.getScreenHeight(context) / 2
                flags = 262688
                title = ""
                windowAnimations = R.style.PreviewPictureAnimStyle
            }

        /** 校准已存储的源/目标语言，不一致时回写 */
        private fun getCorrectedLanguage(isOffline: Boolean): Pair<String, String> {
            // Same reconciliation as initSource, but the targets array stays local; only
            // sSourceValue is reassigned.
            var origSource = SubtitlePrefDb.getCachedSourceLanguage(isOffline)
            var index = indexOfSource(origSource)
            val source = sSourceValue[index]
            val origTarget = SubtitlePrefDb.getTargetLanguage(isOffline)
            val targets = languageMap?.get(source)?.toTypedArray() ?: arrayOf()
            // A stored target that is not in the source's list falls back to the first target.
            var idx = targets.indexOf(origTarget).takeIf { it >= 0 } ?: 0
            val target = targets[idx]
            if (origSource != source || origTarget != target) {
                SubtitlePrefDb.setSourceLanguageV2(source)
                SubtitlePrefDb.setTargetLanguageV2(target)
            }
            AppLog.debug(
                "HoverModeSettingPage",
                "getCorrectedLanguage: o:[$origSource, $origTarget], n:[$source, $target]"
            )
            return Pair(source, target)
        }

        /**
         * Rebuilds sSourceValue from the map keys on every call. Example: keys [a, b, c] give 1
         * for "b" and 0 for "x".
         */
        private fun indexOfSource(value: String): Int {
            sSourceValue = languageMap?.keys?.toTypedArray() ?: arrayOf()
            return sSourceValue.indexOf(value).takeIf { it >= 0 } ?: 0
        }

        /**
         * Rebuilds sTargetValue from the given source's targets; an unknown source or a null map
         * leaves it empty.
         */
        private fun indexOfTarget(source: String, value: String): Int {
            sTargetValue = languageMap?.get(source)?.toTypedArray() ?: arrayOf()
            return sTargetValue.indexOf(value).takeIf { it >= 0 } ?: 0
        }

        /**
         * Loads the map only once per process until clearLanguageMap resets it.
         */
        private fun loadLanguageMap() {
            if (languageMap == null) {
                languageMap = SupportLanguageManager.getSupportLanguageWithAutoLanguage()
            }
        }

        fun getEntryTargetLanguage(source: String, target: String, isChinese: Boolean): Array<String> {
            AppLog.debug("HoverModeSettingPage", "getEntryTargetLanguage: Source: $source, target: $target")
            // Different codes give two labels, full names under a Chinese locale and short names
            // otherwise. Equal codes give the source's full name and an empty second label.
            return if (source != target) {
                arrayOf(
                    if (isChinese) SupportLanguageManager.getLanguageName(source, false) else SupportLanguageManager.getLanguageShortName(source, false),
                    if (isChinese) SupportLanguageManager.getLanguageName(target) else SupportLanguageManager.getLanguageShortName(target)
                )
            } else {
                arrayOf(SupportLanguageManager.getLanguageName(source, false), "")
            }
        }

        /**
         * Compares only the language part, so every "zh" locale counts whatever its region.
         */
        fun isChineseLocale(): Boolean = Locale.getDefault().getLanguage() == "zh"

        fun clearLanguageMap() {
            languageMap?.clear()
            // The next loadLanguageMap call, through a new page or getCorrectedEntryLanguages,
            // fetches the map again.
            languageMap = null
        }

        /**
         * Lets callers without a page get corrected labels; it loads the map, persists any
         * correction, and then formats the result.
         */
        fun getCorrectedEntryLanguages(isOffline: Boolean, isChinese: Boolean): Array<String> {
            loadLanguageMap()
            val (source, target) = getCorrectedLanguage(isOffline)
            return getEntryTargetLanguage(source, target, isChinese)
        }
    }
}
