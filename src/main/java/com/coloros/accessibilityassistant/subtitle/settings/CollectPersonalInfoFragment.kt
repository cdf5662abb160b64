/*
 * Lists the personal-information categories as jump preferences and opens the detail activity for
 * the one that is tapped. onPrepareLayout registers this fragment as the click listener of each
 * preference whose key is in preferenceKeys. A click passes that preference's key as the
 * "fragment_key" extra, which CollectPersonalInfoDisplayFragment reads and maps to its category
 * number.
 */
package com.coloros.accessibilityassistant.subtitle.settings

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.preference.Preference
import androidx.recyclerview.widget.RecyclerView
import com.coloros.accessibilityassistant.base.BasePreferenceFragment
import com.coloros.accessibilityassistant.base.BaseViewModel
import com.coloros.accessibilityassistant.common.R
import com.coloros.accessibilityassistant.utils.putThemeType
import com.garberex.appcompat.grid.COUIPercentWidthRecyclerView
import com.garberex.appcompat.preference.COUIJumpPreference

class CollectPersonalInfoFragment :
    BasePreferenceFragment<BaseViewModel>(),
    Preference.OnPreferenceClickListener {

    companion object {
        private const val PACKAGE_NAME = "com.coloros.accessibilityassistant"
        private const val FRAGMENT_KEY = "fragment_key"
    }

    /**
     * Must match keys in the collect_personal_info XML for clicks to be bound; these are the same
     * fourteen keys the display fragment recognises.
     */
    private val preferenceKeys = buildList {
        add("collect_info_account_phone")
        add("collect_info_account_email")
        add("collect_info_feedback_content")
        add("collect_info_contact_book")
        add("collect_info_audio")
        add("collect_info_text")
        add("collect_info_file")
        add("collect_info_pic")
        add("collect_info_call_number")
        add("collect_info_error_log")
        add("collect_info_duid")
        add("collect_info_device_brand")
        add("collect_info_device_model")
        add("collect_info_os")
    }

    private fun bindPreferenceClicks() {
        for (prefKey in preferenceKeys) {
            // Keys with no matching preference in the layout are skipped instead of failing.
            val preference = findPreference<COUIJumpPreference>(prefKey) ?: continue
            preference.onPreferenceClickListener = this
        }
    }

    /**
     * Every bound preference opens the same activity and only the key extra differs; setPackage
     * limits the intent to this app's package.
     */
    override fun onPreferenceClick(preference: Preference): Boolean {
        startActivity(
            Intent(requireActivity(), CollectPersonalInfoDisplayActivity::class.java).putThemeType(0, activity).setPackage(PACKAGE_NAME)
                .putExtra(FRAGMENT_KEY, preference.key)
        )

        return true
    }

    override val title: String get() = getString(R.string.collect_person_info_label)

    override fun onCreatePreferences(bundle: Bundle?, rootKey: String?) {
        super.onCreatePreferences(bundle, rootKey)
        addPreferencesFromResource(R.xml.collect_personal_info)
    }

    override fun onCreateRecyclerView(
        layoutInflater: LayoutInflater,
        viewGroup: ViewGroup?,
        bundle: Bundle?
    ): RecyclerView {
        // Uses the percent-width list layout in place of the default list, turns its pointer-down
        // action off and takes its layout manager from the base onCreateLayoutManager.
        return (layoutInflater.inflate(R.layout.custom_coui_preferce_percent,
            viewGroup, false) as COUIPercentWidthRecyclerView)
            .apply {
                setEnablePointerDownAction(false)
                layoutManager = onCreateLayoutManager()
            }
    }

    override fun onPrepareLayout() {
        // Binding needs the preferences added in onCreatePreferences; keys that are not found are
        // skipped.
        bindPreferenceClicks()
    }
}
