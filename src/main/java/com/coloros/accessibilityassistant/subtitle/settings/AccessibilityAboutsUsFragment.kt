/*
 * Builds the about page as a preference screen. It loads the preferences XML, fills the app-info
 * header with a logo, a name and a formatted version string, and wires jump preferences that start
 * other activities. The open-source entry launches OpenSourceStatementActivity with the hosting
 * activity's theme type. The supported-region entry is shown and wired only when
 * VersionUtils.isFeatureDisabled() returns true, and it forwards the "from" value that the hosting
 * activity put into this fragment's arguments. The list is a COUIPercentWidthRecyclerView inflated
 * from a custom layout, and the toolbar title is set once the base view exists.
 */
package com.coloros.accessibilityassistant.subtitle.settings

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.preference.PreferenceScreen
import androidx.recyclerview.widget.RecyclerView
import com.coloros.accessibilityassistant.AccessibilityApplication
import com.coloros.accessibilityassistant.base.BasePreferenceFragment
import com.coloros.accessibilityassistant.base.BaseViewModel
import com.coloros.accessibilityassistant.common.R
import com.coloros.accessibilityassistant.utils.AppUtils
import com.coloros.accessibilityassistant.utils.ResourceUtils
import com.coloros.accessibilityassistant.utils.VersionUtils
import com.coloros.accessibilityassistant.utils.putThemeType
import com.garberex.appcompat.aboutpage.COUIAppInfoPreference
import com.garberex.appcompat.grid.COUIPercentWidthRecyclerView
import com.garberex.appcompat.preference.COUIJumpPreference

/* 关于页面 */
class AccessibilityAboutsUsFragment : BasePreferenceFragment<BaseViewModel>() {
    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        super.onCreatePreferences(savedInstanceState, rootKey)
        // Preferences must be added before the findPreference lookups below. Each lookup is
        // null-checked, so a key absent from the XML just skips its setup.
        addPreferencesFromResource(R.xml.color_accessibility_abouts_us_preferences)
        val appInfoPreference = findPreference<COUIAppInfoPreference>("app_info")
        val title = findPreference<PreferenceScreen>("abouts_us_key")
        title?.setTitle(R.string.global_abouts_smart_voice)
        appInfoPreference?.apply {
            val helper = ResourceUtils
            val appIcon = helper.getDrawable(com.coloros.accessibilityassistant.aikit.runtime.R.drawable.global_logo)
            setAppIcon(appIcon)
            val appName = helper.getString(R.string.global_aigc_settings_title)
            setAppName(appName)
            // The version text is a formatted resource whose single argument is the version name
            // returned by AppUtils.getVersionNameWithMeta for this package.
            val appVersion = AccessibilityApplication.sContext.getString(
                R.string.exp_version_dian,
                AppUtils.getVersionNameWithMeta(requireContext(), requireContext().packageName, true)
            )
            setAppVersion(appVersion)
        }
        findPreference<COUIJumpPreference>("open_source")?.setOnPreferenceClickListener {
            val intent = Intent(
                requireActivity(),
                OpenSourceStatementActivity::class.java
            )
            // Falls back to 0 when the activity, its intent or the extra is absent. The value is
            // attached with putThemeType, so the statement page receives the same theme type.
            val themeType = activity?.intent?.getIntExtra("theme_type", 0) ?: 0
            startActivity(
                intent.putThemeType(themeType)
                    .setPackage("com.coloros.accessibilityassistant")
            )
            // Returning true marks the click as handled.
            true
        }
        if (VersionUtils.isFeatureDisabled()) {
            findPreference<COUIJumpPreference>("supported_region")?.apply {
                // Read from the arguments the activity set, defaulting to 0. It is read once here,
                // so the listener sends the value captured at setup time.
                val from = arguments?.getInt("from", 0) ?: 0
                // Visibility is switched on only in this branch. Otherwise the preference keeps
                // whatever visibility the XML gives it.
                isVisible = true
                setOnPreferenceClickListener {
                    activity?.let {
                        // The target is chosen by action string, and setPackage limits resolution
                        // to components in this package.
                        it.startActivity(Intent("com.coloros.accessibilityassistant.CALL_SUMMARY_SUPPORTED_COUNTRY").apply {
                            setPackage("com.coloros.accessibilityassistant")
                            putExtra("from", from)
                        })
                    }
                    true
                }
            }
        }
    }

    override fun onCreateRecyclerView(
        inflater: LayoutInflater,
        parent: ViewGroup?,
        savedInstanceState: Bundle?,
    ): RecyclerView {
        // The inflated root must be a COUIPercentWidthRecyclerView, or this cast throws
        // ClassCastException.
        return (inflater.inflate(R.layout.custom_coui_preferce_percent, parent, false) as COUIPercentWidthRecyclerView)
            .apply {
                setLayoutManager(onCreateLayoutManager())
                // A null item animator turns off the default change animations for rows.
                itemAnimator = null
                setEnablePointerDownAction(false)
            }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        // The title is set only after super.onCreateView has built the view hierarchy.
        val view = super.onCreateView(inflater, container, savedInstanceState)
        getToolbar()?.setTitle(getString(R.string.common_abouts_smart_voice))
        return view
    }
}
