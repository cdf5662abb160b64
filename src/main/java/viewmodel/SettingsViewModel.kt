package viewmodel

import com.coloros.accessibilityassistant.base.BaseViewModel
import com.coloros.accessibilityassistant.utils.ConfigPrefs

/**
 * The float panel settings screen's model: recognition language, speaking voice and the subtitle
 * switch, kept in [ConfigPrefs].
 */
class SettingsViewModel : BaseViewModel() {

    /** Index into the screen's language values. */
    fun getLanguageIndex(): Int = ConfigPrefs.languageType

    fun setLanguageIndex(index: Int) {
        ConfigPrefs.languageType = index
    }

    /** Index into the screen's voice values. */
    fun getVoiceIndex(): Int = ConfigPrefs.voiceType

    fun setVoiceIndex(index: Int) {
        ConfigPrefs.voiceType = index
    }

    fun isSubtitleOn(): Boolean = ConfigPrefs.getSubtitleSwitch()

    fun setSubtitleOn(on: Boolean) {
        ConfigPrefs.setSubtitleSwitch(on)
    }
}
