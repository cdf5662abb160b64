/*
 * Settings screen for the recognition language, the voice and subtitles, with values kept in
 * SettingsViewModel. onAttach loads the value arrays, and onCreateView lets the base class build
 * the list through onCreateRecyclerView, then adds the preference XML and wires each row in
 * bindPreferences, so that order must hold. Each change listener stores a numeric index or a flag
 * and shows the matching text as the preference's assignment. The list's hierarchy flag is set at
 * creation and on every configuration change.
 */
package com.coloros.accessibilityassistant.floatpanel.settings

import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.preference.Preference
import androidx.preference.PreferenceScreen
import androidx.recyclerview.widget.RecyclerView
import androidx.window.embedding.SplitController
import com.coloros.accessibilityassistant.base.BasePreferenceFragment
import com.coloros.accessibilityassistant.common.R
import com.coloros.accessibilityassistant.floatpanel.FloatViewManager
import com.coloros.accessibilityassistant.speech.R as SpeechR
import com.coloros.accessibilityassistant.utils.AppLog
import com.garberex.appcompat.grid.COUIPercentWidthRecyclerView
import com.garberex.appcompat.preference.COUIListPreference
import com.garberex.appcompat.preference.COUIMenuPreference
import com.garberex.appcompat.preference.COUISwitchPreference
import viewmodel.SettingsViewModel

open class SettingsFragment : BasePreferenceFragment<SettingsViewModel>() {
    /**
     * Display texts indexed by the stored index; they are lateinit, so reading them before
     * onAttach throws.
     */
    private lateinit var voiceValues: Array<String>
    private lateinit var languageValues: Array<String>

    private var recyclerView: COUIPercentWidthRecyclerView? = null
    private var voicePreference: COUIListPreference? = null
    private var languagePreference: COUIListPreference? = null

    private var preferenceScreen: PreferenceScreen? = null

    private fun bindPreferences() {
        // Cached for the click listeners, and the safe casts leave them null when the key is
        // missing or the type differs.
        languagePreference = findPreference<Preference>(KEY_LANGUAGE) as? COUIListPreference
        voicePreference = findPreference<Preference>(KEY_VOICE) as? COUIListPreference
        (findPreference<Preference>(KEY_LANGUAGE) as? COUIListPreference)?.apply {
            setSummaries(requireContext().resources.getStringArray(SpeechR.array.accessibility_text_language_summaries))

            onPreferenceChangeListener = Preference.OnPreferenceChangeListener { _, newValue ->
                val languageIndex = newValue.toString().toInt()
                // The new value is parsed as an int index, so entry values must be numeric strings
                // within languageValues. For example, "2" shows languageValues[2] and stores 2.
                this.assignment = languageValues[languageIndex]
                this.valueIndex = languageIndex
                // After saving, a recognition already running is restarted so the new language is
                // used, and returning true lets the preference accept the value.
                getViewModel().setLanguageIndex(languageIndex)
                FloatViewManager.getInstance().apply {
                    if (mIsRecognizing) {
                        restartRecognize()
                    }
                }
                true
            }

            onPreferenceClickListener = Preference.OnPreferenceClickListener {
                // Re-reads the stored index before the list opens, so the selection matches the
                // view model.
                languagePreference?.apply {
                    val lang = getViewModel().getLanguageIndex()
                    this.valueIndex = lang
                    this.assignment = languageValues[lang]
                }
                true
            }

            // 设置初始值
            val languageIndex = getViewModel().getLanguageIndex()
            this.assignment = languageValues[languageIndex]
        }

        (findPreference<Preference>(KEY_VOICE) as? COUIMenuPreference)?.apply {
            // summaries 不设置，始终使用 assignment
            this.onPreferenceChangeListener = Preference.OnPreferenceChangeListener { _, newValue ->
                val k = newValue.toString().toInt()
                // Uses the same index scheme as language, without summaries. This block is wired
                // only if the voice key resolves to a COUIMenuPreference, while its click listener
                // works on the voicePreference field cast earlier.
                this.assignment = voiceValues[k]
                getViewModel().setVoiceIndex(k)
                true
            }
            this.onPreferenceClickListener = Preference.OnPreferenceClickListener {
                this@SettingsFragment.voicePreference?.apply {
                    val k = getViewModel().getVoiceIndex()
                    this.valueIndex = k
                    this.assignment = voiceValues[k]
                }
                true
            }
            val k = getViewModel().getVoiceIndex()
            this.assignment = voiceValues[k]
        }


        (findPreference<Preference>(KEY_SUBTITLE) as? COUISwitchPreference)?.apply {
            // The switch starts from the stored flag, and newValue goes through
            // toString().toBoolean(), so only "true" in any letter case gives true.
            isChecked = getViewModel().isSubtitleOn()
            onPreferenceChangeListener = Preference.OnPreferenceChangeListener { _, newValue ->
                getViewModel().setSubtitleOn(newValue.toString().toBoolean())
                true
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        AppLog.debug("SettingsFragment", "onAttach()")
        voiceValues = resources.getStringArray(SpeechR.array.accessibility_text_voice_value)
        languageValues = resources.getStringArray(SpeechR.array.accessibility_text_language_value)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Re-applies the hierarchy flag from SplitController on each configuration change, using
        // the list saved in onCreateRecyclerView; nothing happens before that list exists.
        activity?.let { act ->
            recyclerView?.setIsParentChildHierarchy(SplitController.getInstance().isSplitSupported())
        }
    }

    override fun onCreateRecyclerView(
        inflater: LayoutInflater,
        parent: ViewGroup?,
        savedInstanceState: Bundle?
    ): RecyclerView {
        val rootRecycler = (inflater.inflate(R.layout.custom_coui_preferce_percent, parent, false)
                as COUIPercentWidthRecyclerView).apply {
            // Pointer-down actions are turned off, and the list is kept so the flag can be updated
            // later.
            this.setEnablePointerDownAction(false)
            this.layoutManager = onCreateLayoutManager()
            this@SettingsFragment.recyclerView = this
        }
        // 给recycler设置in left/right
        activity?.let { act ->
            recyclerView?.setIsParentChildHierarchy(SplitController.getInstance().isSplitSupported())
        }
        return rootRecycler
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return super.onCreateView(inflater, container, savedInstanceState).also {
            addPreferencesFromResource(SpeechR.xml.color_accessibility_trigger_mode_settings)
            // bindPreferences must follow the XML load, since findPreference returns null before
            // the preferences are added.
            preferenceScreen = findPreference(KEY_DEFAULT)

            bindPreferences()
        }
    }

    override fun onPause() {
        super.onPause()
        AppLog.debug("SettingsFragment", "onPause()")
    }

    companion object {
        /**
         * These keys must match those in the preference XML, or the lookups return null and the
         * rows stay unwired.
         */
        private const val KEY_DEFAULT = "accessibility_setting"
        private const val KEY_LANGUAGE = "accessibility_language_setting"
        private const val KEY_VOICE = "accessibility_voice_setting"
        private const val KEY_SUBTITLE = "accessibility_subtitle_setting"
    }
}
