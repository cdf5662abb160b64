/*
 * Shows an on/off switch for each app for either smart voice or auto record, depending on the
 * "from" extra on the hosting activity's intent. A load runs fetchAppList on a pool thread. That
 * method reads the stored list for the source, drops meeting packages and refreshes install state,
 * name and icon, then posts to the main thread to set appList and rebuild the category. Toggling a
 * switch saves the whole list through SmartVoiceDataManger and keeps the other feature's list
 * consistent. It then updates the master switches in SubtitlePrefDb and the status LiveData. Apps
 * that are not installed come after all switches, each with an install button.
 */
package com.coloros.accessibilityassistant.subtitle.settings

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.coloros.accessibilityassistant.base.BasePreferenceFragment
import com.coloros.accessibilityassistant.base.BaseViewModel
import com.coloros.accessibilityassistant.cloud.SmartVoiceDataManger
import com.coloros.accessibilityassistant.common.R
import com.coloros.accessibilityassistant.repository.SubtitlePrefDb
import com.coloros.accessibilityassistant.subtitle.callsummary.SummaryDataTrackReporter
import com.coloros.accessibilityassistant.subtitle.callsummary.settings.CustomCOUIButtonPreference
import com.coloros.accessibilityassistant.subtitle.callsummary.settings.CustomCOUISwitchPreference
import com.coloros.accessibilityassistant.utils.AppInfoUtils
import com.coloros.accessibilityassistant.utils.AppLog
import com.coloros.accessibilityassistant.utils.AppUtils
import com.coloros.accessibilityassistant.utils.SupportAppsUtil
import com.coloros.accessibilityassistant.utils.SwitchApp
import com.coloros.accessibilityassistant.utils.ThreadUtils
import com.garberex.appcompat.grid.COUIPercentWidthRecyclerView
import com.garberex.appcompat.preference.COUIPreferenceCategory

class SupportAppsFragment : BasePreferenceFragment<BaseViewModel>() {
    companion object {
        private const val TAG = "SupportAppsFragment"
    }

    /**
     * Assigned only on the main thread after a fetch, and replaced on every load. Switch listeners
     * write into it at the index their app had when the rows were built, and it is saved whole on
     * each toggle.
     */
    private var appList: MutableList<SwitchApp>? = null
    /**
     * Holds every generated row and is emptied at the start of each rebuild.
     */
    private var category: COUIPreferenceCategory? = null

    // Set after the first resume so that later resumes reload the list
    private var scrolled = false

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        super.onCreatePreferences(savedInstanceState, rootKey)
        addPreferencesFromResource(R.xml.support_apps_preferences)
        category = findPreference<COUIPreferenceCategory>("support_apps_key")
        // This is the first load, which is why onResume skips its first call and does not fetch
        // twice on creation.
        loadAppList()
    }

    override fun onCreateRecyclerView(
        inflater: LayoutInflater,
        parent: ViewGroup?,
        savedInstanceState: Bundle?
    ): RecyclerView {
        val recyclerView = inflater.inflate(
            R.layout.custom_coui_preferce_percent,
            parent,
            false
        ) as COUIPercentWidthRecyclerView
        recyclerView.setLayoutManager(onCreateLayoutManager())
        // With no item animator, clearing and refilling the category does not animate each removed
        // and added row.
        recyclerView.setItemAnimator(null)
        recyclerView.setEnablePointerDownAction(false)
        return recyclerView
    }

    override fun onResume() {
        super.onResume()
        // A later resume, such as coming back from the market page opened by openAppOrMarket,
        // refetches so install state and switch values are current.
        if (scrolled) {
            loadAppList()
        }
        scrolled = true
    }

    private fun loadAppList() {
        // Fetching runs on a pool thread and the preferences are built on the main thread. The
        // fetched list is handed to appList on the main thread.
        ThreadUtils.executeOnPool {
            fetchAppList()
        }
    }

    private fun fetchAppList() {
        var list: MutableList<SwitchApp>? = null
        // Any other value, including a missing extra or a detached fragment, leaves list null, so
        // the early return below applies.
        if ("smart_voice" == getFromSource()) {
            val smartVoiceApps = SmartVoiceDataManger.getSmartVoiceApps()
            list = smartVoiceApps
                .filter { it.pkgName !in SupportAppsUtil.getMeetingPackages() }
                .toMutableList()
        } else if ("auto_record" == getFromSource()) {
            val autoRecordApps = SmartVoiceDataManger.getAutoRecordApps()
            list = autoRecordApps
                .filter { it.pkgName !in SupportAppsUtil.getMeetingPackages() }
                .toMutableList()
        }
        list?.forEach { app ->
            AppLog.i(TAG, "initAppList packageName: ${AppUtils.maskPackageName(app.pkgName)}")
        }
        AppLog.d(TAG, "initAppList: ${list?.size}")
        // Returning here skips the main-thread post, so appList and the shown rows keep whatever
        // an earlier load left.
        if (list.isNullOrEmpty()) {
            AppLog.d(TAG, "mAppList is null return")
            return
        }
        // Refresh install state, name and icon from the installed package
        list?.forEach { app ->
            val switchApp = SupportAppsUtil.createSwitchApp(app.pkgName)
            // When createSwitchApp gives null, the stored install state, name and icon are kept.
            if (switchApp != null) {
                app.isInstall = switchApp.isInstall
                app.appName = switchApp.appName
                app.icon = switchApp.icon
            }
            AppLog.i(TAG, "appList packageName: ${AppUtils.maskPackageName(app.pkgName)}")
        }
        // Preferences are only created and changed on the main thread, so the list is handed over
        // there.
        ThreadUtils.postToMainDelayed {
            appList = list
            populatePreferences()
        }
    }

    private fun populatePreferences() {
        // Rebuilding from scratch keeps repeated loads from adding duplicate rows.
        category?.removeAll()
        val uninstallApps = mutableListOf<SwitchApp>()
        val inRegion = SmartVoiceDataManger.isInRegin()
        // Example: [A installed, B not installed, C installed with no icon] gives switch A with
        // index 0, no row for C, and B's install row after all switches. Index stays the position
        // in appList even when earlier entries are skipped.
        appList?.forEachIndexed { index, app ->
            if (SmartVoiceDataManger.filterWechat(inRegion, app.pkgName)) {
                return@forEachIndexed
            }
            AppLog.i(TAG, "appList packageName: ${AppUtils.maskPackageName(app.pkgName)}, isBlacklist: ${app.isBlacklist}, icon == null: ${app.icon == null}, isInstall: ${app.isInstall}")
            if (app.icon == null || app.isBlacklist) {
                return@forEachIndexed
            }
            if (app.isInstall) {
                addSwitchPreference(index, app)
            } else {
                uninstallApps.add(app)
            }
        }
        uninstallApps.forEach { app ->
            AppLog.i(TAG, "uninstallApps: ${AppUtils.maskPackageName(app.pkgName)}}")
            addUninstalledPreference(app)
        }
    }

    private fun addSwitchPreference(index: Int, app: SwitchApp) {
        activity ?: return
        // The listener captures index and the same app object, so a toggle changes that app's
        // entry in appList.
        val switchPref = CustomCOUISwitchPreference(requireActivity())
        switchPref.setTitle(app.appName)
        switchPref.isChecked = app.isChecked
        switchPref.setIcon(app.icon)
        switchPref.setBorderRectRadius(0)
        category?.addPreference(switchPref)
        switchPref.setOnPreferenceChangeListener { _, newValue ->
            app.isChecked = newValue as Boolean
            appList?.set(index, app)
            // Computed after app.isChecked already holds the new value, so switching off the last
            // visible app gives true.
            val isAllAppsDisabled = isNoAppEnabled()
            if ("smart_voice" == getFromSource()) {
                if (isAllAppsDisabled) {
                    // With no smart voice app left on, every auto record app is closed as well.
                    SmartVoiceDataManger.closeAllSmartVoiceApp()
                    SmartVoiceDataManger.closeAllAutoRecordApp()
                } else {
                    // An app without smart voice cannot keep auto record
                    if (!app.isChecked) {
                        // Reads the stored auto record list, since appList holds smart voice apps
                        // in this branch.
                        val autoRecordApps = SmartVoiceDataManger.getAutoRecordApps()
                        val find = autoRecordApps.find { it.pkgName == app.pkgName }
                        find?.isChecked = false
                        SmartVoiceDataManger.saveAutoRecordApps(autoRecordApps)
                    }
                    SmartVoiceDataManger.saveSmartVoiceApps(appList)
                }
                SummaryDataTrackReporter.reportSmartVoiceAppSwitch(app.pkgName, app.isChecked)
            } else if ("auto_record" == getFromSource()) {
                if (isAllAppsDisabled) {
                    SmartVoiceDataManger.closeAllAutoRecordApp()
                } else {
                    // Auto record needs smart voice enabled for the same app
                    if (app.isChecked) {
                        // Reads the stored smart voice list, since appList holds auto record apps
                        // in this branch.
                        val smartVoiceApps = SmartVoiceDataManger.getSmartVoiceApps()
                        val find = smartVoiceApps.find { it.pkgName == app.pkgName }
                        find?.isChecked = true
                        SmartVoiceDataManger.saveSmartVoiceApps(smartVoiceApps)
                    }
                    SmartVoiceDataManger.saveAutoRecordApps(appList)
                }
                SummaryDataTrackReporter.reportAutoRecordAppSwitch(app.pkgName, app.isChecked)
            }
            updateSwitchStatus(isAllAppsDisabled)
            // Returning true lets the switch keep its new state.
            true
        }
    }

    /**
     * With status true, no visible app is on: the master switch for this source is turned off, and
     * from smart voice auto record is turned off too. With status false the source's master switch
     * is turned on. From smart voice, auto record is still forced off when no stored auto record
     * app is checked. Each value is persisted and also sent with postValue, so observers get it
     * asynchronously.
     */
    private fun updateSwitchStatus(status: Boolean) {
        if (status) {
            if ("smart_voice" == getFromSource()) {
                SubtitlePrefDb.setAutoSmartVoiceSwitch(false)
                SubtitlePrefDb.setAutoRecordSwitch(false)
                SmartVoiceDataManger.autoRecordSwitchStatus.postValue(false)
                SmartVoiceDataManger.autoSmartVoiceSwitchStatus.postValue(false)
            } else {
                SubtitlePrefDb.setAutoRecordSwitch(false)
                SmartVoiceDataManger.autoRecordSwitchStatus.postValue(false)
            }
        } else {
            if ("smart_voice" == getFromSource()) {
                SubtitlePrefDb.setAutoSmartVoiceSwitch(true)
                SmartVoiceDataManger.autoSmartVoiceSwitchStatus.postValue(true)
                if (SmartVoiceDataManger.getAutoRecordApps().find { it.isChecked } == null) {
                    SubtitlePrefDb.setAutoRecordSwitch(false)
                    SmartVoiceDataManger.autoRecordSwitchStatus.postValue(false)
                }
            } else {
                SubtitlePrefDb.setAutoRecordSwitch(true)
                SmartVoiceDataManger.autoRecordSwitchStatus.postValue(true)
            }
        }
    }

    /**
     * Only apps that get a switch count: not filtered by filterWechat, installed, with an icon,
     * checked and not blacklisted.
     */
    private fun isNoAppEnabled(): Boolean{
        val inRegion = SmartVoiceDataManger.isInRegin()
        // A null or empty appList also gives true.
        return appList?.firstOrNull {
            !SmartVoiceDataManger.filterWechat(inRegion, it.pkgName)
                    && it.isInstall
                    && it.icon != null
                    && it.isChecked
                    && !it.isBlacklist
        } == null
    }

    private fun addUninstalledPreference(app: SwitchApp) {
        activity ?: return
        val btnPref = CustomCOUIButtonPreference(requireActivity())
        btnPref.setTitle(app.appName)
        btnPref.setIcon(app.icon)
        btnPref.setBorderRectRadius(0)
        btnPref.setBtnText(getString(R.string.install))
        // The row click and the button both go to openAppOrMarket.
        btnPref.setOnPreciseClickListener { _, _, _ ->
            AppLog.d(TAG, "onPreferenceClick(), OnPreciseClickListener")
            openAppOrMarket(app)
        }
        btnPref.setOnButtonClickListener {
            openAppOrMarket(app)
        }
        category?.addPreference(btnPref)
    }

    private fun openAppOrMarket(app: SwitchApp) {
        // Install state is checked again at click time. If the app was installed after the list
        // was built, the list is reloaded instead of opening the market.
        if (!AppInfoUtils.isInstalled(activity, app.pkgName)) {
            AppLog.d(TAG, "onPreferenceClick(), not install")
            try {
                val intent = Intent(Intent.ACTION_VIEW).apply {
                    data = Uri.parse("market://details?id=${app.pkgName}")
                    // The market page opens as a new task, clearing any activities already in that
                    // task.
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                }
                activity?.startActivity(intent)
            } catch (t: Throwable) {
                AppLog.e(TAG, "onPreferenceClick(), start error ${t.message}")
            }
        } else {
            loadAppList()
        }
    }

    /**
     * Null when the fragment has no activity or the extra is absent, in which case callers take
     * neither source branch.
     */
    private fun getFromSource(): String? {
        return activity?.intent?.getStringExtra("from")
    }

}
