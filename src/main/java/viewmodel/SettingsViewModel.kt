package viewmodel

import com.coloros.accessibilityassistant.base.BaseViewModel
import com.coloros.accessibilityassistant.utils.ConfigPrefs

/**
 * The float panel's settings: recognition language, reading voice and the subtitle switch, each
 * kept in ConfigPrefs.
 */
class SettingsViewModel : BaseViewModel() {

    fun getLanguageIndex(): Int = ConfigPrefs.languageType

    fun setLanguageIndex(index: Int) {
        ConfigPrefs.languageType = index
    }

    fun getVoiceIndex(): Int = ConfigPrefs.voiceType

    fun setVoiceIndex(index: Int) {
        ConfigPrefs.voiceType = index
    }

    fun isSubtitleOn(): Boolean = ConfigPrefs.getSubtitleSwitch()

    fun setSubtitleOn(on: Boolean) {
        ConfigPrefs.setSubtitleSwitch(on)
    }
}
