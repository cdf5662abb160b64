/*
 * Shows the detail page for one category of collected personal information, chosen by the
 * "fragment_key" argument. onAttach turns that key into a category number dataType (1 to 14) and a
 * title lookup. onPrepareLayout then finds the preferences, sets the toolbar title and the two
 * fixed summaries, and runs a first query over a 7-day window. Each query, whether it is the first
 * one or comes from the header's day selector, counts stored operations for the category on the IO
 * dispatcher and posts the formatted count on the main thread. For phone, email and DUID it also
 * shows a masked sample value. Only the latest count query is kept in loaderJob.
 */
package com.coloros.accessibilityassistant.subtitle.settings

import android.content.Context
import android.os.Bundle
import androidx.lifecycle.lifecycleScope
import androidx.preference.Preference
import com.coloros.accessibilityassistant.aikit.common.utils.LogUtils
import com.coloros.accessibilityassistant.aikit.common.utils.storage.CollectOperationUtil
import com.coloros.accessibilityassistant.base.BasePreferenceFragment
import com.coloros.accessibilityassistant.base.BaseViewModel
import com.coloros.accessibilityassistant.common.R
import com.garberex.appcompat.preference.COUIPreference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class CollectPersonalInfoDisplayFragment : BasePreferenceFragment<BaseViewModel>(),
    Preference.OnPreferenceClickListener {

    /**
     * Consumes the click and does nothing; returning true marks it as handled.
     */
    override fun onPreferenceClick(preference: Preference): Boolean {
        return true
    }

    private var purposeTipPref: COUIPreference? = null
    private var usageScenarioPref: COUIPreference? = null
    /**
     * Receives the formatted count from whichever loader coroutine finishes; it is written only
     * inside a Main context.
     */
    internal var collectionNumPref: COUIPreference? = null
    private var infoContentPref: COUIPreference? = null
    /**
     * Category number set in onAttach from fragmentKey. It indexes summaryIds and titleIds at
     * dataType - 1 and picks the branch in launchDataLoader and updateMaskedInfo. It stays 1 when
     * there are no arguments or the key is unknown.
     */
    private var dataType = 1
    /**
     * Also used to look up titleMap, so an empty or unknown key gives the generic title.
     */
    private var fragmentKey = ""
    /**
     * Current count query, kept so that a later day selection can cancel it.
     */
    private var loaderJob: Job? = null

    // Purpose summaries, indexed by dataType - 1
    private val summaryIds = listOf(
        R.string.collect_info_feedback_question,
        R.string.collect_info_feedback_question,
        R.string.collect_info_feedback_question,
        R.string.collect_info_ai_summary_original_mark,
        R.string.collect_info_ai_summary_to_text,
        R.string.collect_info_ai_summary_original_sources,
        R.string.collect_info_ai_summary_original_sources,
        R.string.collect_info_ai_summary_original_sources,
        R.string.collect_info_ai_summary_original_mark,
        R.string.collect_info_feedback_question,
        R.string.collect_info_feedback_question,
        R.string.collect_info_feedback_question,
        R.string.collect_info_feedback_question,
        R.string.collect_info_feedback_question
    )

    // Usage scenario summaries, indexed by dataType - 1
    private val titleIds = listOf(
        R.string.collect_info_help_feedback,
        R.string.collect_info_help_feedback,
        R.string.collect_info_help_feedback,
        R.string.collect_info_ai_summary,
        R.string.collect_info_ai_summary_improvement_plan,
        R.string.collect_info_ai_summary,
        R.string.collect_info_ai_summary,
        R.string.collect_info_ai_summary,
        R.string.collect_info_ai_summary,
        R.string.collect_info_help_feedback,
        R.string.collect_info_help_feedback,
        R.string.collect_info_help_feedback,
        R.string.collect_info_help_feedback,
        R.string.collect_info_help_feedback
    )

    /**
     * Key to title resource, filled in onAttach; it stays empty when there are no arguments, which
     * makes title fall back to the generic label.
     */
    private var titleMap = mapOf<String, Int>()

    /**
     * num picks the plural form for the current locale and is also passed as the format argument.
     */
    internal fun formatItemCount(num: Int): String {
        return resources.getQuantityString(R.plurals.unit_items, num, num)
    }

    /**
     * Same as formatItemCount but with the times unit; only the error-log category uses it.
     */
    internal fun formatTimes(num: Int): String {
        return resources.getQuantityString(R.plurals.unit_times, num, num)
    }

    private fun refreshSummaries() {
        // getOrElse falls back to the first entry when dataType is outside 1..14; for example 0
        // would read index -1 and get summaryIds[0] instead of throwing.
        purposeTipPref?.setSummary(summaryIds.getOrElse(dataType - 1) { summaryIds[0] })
        usageScenarioPref?.setSummary(titleIds.getOrElse(dataType - 1) { titleIds[0] })
        // The first load uses a 7-day window, before any day has been picked in the header.
        queryData(7)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        arguments?.let { bundle ->
            fragmentKey = bundle.getString("fragment_key", "")
            LogUtils.logInfo(TAG, "onAttach: fragmentKey= $fragmentKey")
            // Each key maps to its position in summaryIds and titleIds plus one; for example
            // "collect_info_audio" gives 5, which reads index 4 of both lists.
            dataType = when (fragmentKey) {
                "collect_info_account_phone" -> 1
                "collect_info_account_email" -> 2
                "collect_info_feedback_content" -> 3
                "collect_info_contact_book" -> 4
                "collect_info_audio" -> 5
                "collect_info_text" -> 6
                "collect_info_file" -> 7
                "collect_info_pic" -> 8
                "collect_info_call_number" -> 9
                "collect_info_error_log" -> 10
                "collect_info_duid" -> 11
                "collect_info_device_brand" -> 12
                "collect_info_device_model" -> 13
                "collect_info_os" -> 14
                else -> 1
            }
            // 定义映射关系
            titleMap = mapOf(
                "collect_info_account_phone" to R.string.collect_info_account_phone,
                "collect_info_account_email" to R.string.collect_info_account_email,
                "collect_info_feedback_content" to R.string.collect_info_feedback_content,
                "collect_info_contact_book" to R.string.collect_info_contact_book,
                "collect_info_audio" to R.string.collect_info_audio,
                "collect_info_text" to R.string.collect_info_text,
                "collect_info_file" to R.string.collect_info_file,
                "collect_info_pic" to R.string.collect_info_pic,
                "collect_info_call_number" to R.string.collect_info_call_number,
                "collect_info_error_log" to R.string.collect_info_error_log,
                "collect_info_duid" to R.string.collect_info_duid,
                "collect_info_device_brand" to R.string.collect_info_device_brand,
                "collect_info_device_model" to R.string.collect_info_device_model,
                "collect_info_os" to R.string.collect_info_os
            )
        }
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        super.onCreatePreferences(savedInstanceState, rootKey)
        // Loads the detail layout whose keys onPrepareLayout looks up.
        addPreferencesFromResource(R.xml.collect_personal_info_detail)
    }

    override fun onPrepareLayout() {
        super.onPrepareLayout()
        purposeTipPref = findPreference("pref_purpose_tip")
        usageScenarioPref = findPreference("pref_usage_scenario")
        collectionNumPref = findPreference("pref_collection_num")
        infoContentPref = findPreference("pref_info_content")
        // Each day choice in the header reruns both the count and the masked value for that
        // window. The listener is attached only if the header preference exists in the layout.
        findPreference<InformationHeaderPreference>("pref_information_header")?.apply {
            setOnDaysSelectedListener(object : InformationHeaderPreference.OnDaysSelectedListener {
                override fun onDaysSelected(days: Int) {
                    LogUtils.logDebug(TAG, "[initView] selected day is: $days")
                    queryData(days)
                }
            })
        }
        // title reads titleMap, which onAttach fills, so this relies on attach having run
        // first.
        getToolbar()?.title = title

        // Runs after the preferences are found, because both the summaries and the first query
        // write to them.
        refreshSummaries()
    }

    /**
     * Title for the chosen key, or the generic label when titleMap has no entry for it.
     */
    override val title: String get() {
        return titleMap[fragmentKey]?.let {
            getString(it)
        } ?: getString(R.string.collect_person_info_label)
    }

    /**
     * Starts the asynchronous count, then updates the masked sample synchronously on the caller's
     * thread.
     */
    private fun queryData(day: Int) {
        LogUtils.logInfo(TAG, "queryData day:$day")
        launchDataLoader(day)
        updateMaskedInfo(day)
    }

    private fun launchDataLoader(day: Int) {
        // Cancelling first stops a query for an earlier window instead of leaving it to write its
        // count over the newer one.
        loaderJob?.cancel()
        // Each branch queries the count under the category's key on the IO dispatcher, then
        // switches to Main to set the summary, because Android views are updated on the UI thread.
        // The jobs run in lifecycleScope, so they are cancelled when the fragment's lifecycle is
        // destroyed.
        loaderJob = when (dataType) {
            1 -> lifecycleScope.launch(Dispatchers.IO) {
                val cnt = CollectOperationUtil.queryOperationCount("collect_info_account_phone", day)
                LogUtils.logInfo(TAG, "COLLECT_PHONE_NUMBER collectionNum:$cnt day:$day}")
                withContext(Dispatchers.Main) {
                    collectionNumPref?.setSummary(formatItemCount(cnt))
                }
            }

            2 -> lifecycleScope.launch(Dispatchers.IO) {
                val cnt = CollectOperationUtil.queryOperationCount("collect_info_account_email", day)
                withContext(Dispatchers.Main) {
                    collectionNumPref?.setSummary(formatItemCount(cnt))
                }
            }

            3 -> lifecycleScope.launch(Dispatchers.IO) {
                val cnt = CollectOperationUtil.queryOperationCount("collect_info_feedback_content", day)
                withContext(Dispatchers.Main) {
                    collectionNumPref?.setSummary(formatItemCount(cnt))
                }
            }

            4 -> lifecycleScope.launch(Dispatchers.IO) {
                val cnt = CollectOperationUtil.queryOperationCount("collect_info_contact_book", day)
                withContext(Dispatchers.Main) {
                    collectionNumPref?.setSummary(formatItemCount(cnt))
                }
            }

            5 -> lifecycleScope.launch(Dispatchers.IO) {
                val cnt = CollectOperationUtil.queryOperationCount("collect_info_audio", day)
                withContext(Dispatchers.Main) {
                    collectionNumPref?.setSummary(formatItemCount(cnt))
                }
            }

            6 -> lifecycleScope.launch(Dispatchers.IO) {
                val cnt = CollectOperationUtil.queryOperationCount("collect_info_text", day)
                withContext(Dispatchers.Main) {
                    collectionNumPref?.setSummary(formatItemCount(cnt))
                }
            }

            7 -> lifecycleScope.launch(Dispatchers.IO) {
                val cnt = CollectOperationUtil.queryOperationCount("collect_info_file", day)
                withContext(Dispatchers.Main) {
                    collectionNumPref?.setSummary(formatItemCount(cnt))
                }
            }

            8 -> lifecycleScope.launch(Dispatchers.IO) {
                // Pictures and call numbers go through helper suspend functions that run the same
                // query and do the same write.
                picCollectionJob(day)
            }

            9 -> lifecycleScope.launch(Dispatchers.IO) {
                callNumberCollectionJob(day)
            }

            10 -> lifecycleScope.launch(Dispatchers.IO) {
                val cnt = CollectOperationUtil.queryOperationCount("collect_info_error_log", day)
                withContext(Dispatchers.Main) {
                    // Error logs are the only category shown in times rather than items.
                    collectionNumPref?.setSummary(formatTimes(cnt))
                }
            }

            11 -> lifecycleScope.launch(Dispatchers.IO) {
                val cnt = CollectOperationUtil.queryOperationCount("collect_info_duid", day)
                withContext(Dispatchers.Main) {
                    collectionNumPref?.setSummary(formatItemCount(cnt))
                }
            }

            12 -> lifecycleScope.launch(Dispatchers.IO) {
                val cnt = CollectOperationUtil.queryOperationCount("collect_info_device_brand", day)
                withContext(Dispatchers.Main) {
                    collectionNumPref?.setSummary(formatItemCount(cnt))
                }
            }

            13 -> lifecycleScope.launch(Dispatchers.IO) {
                val cnt = CollectOperationUtil.queryOperationCount("collect_info_device_model", day)
                withContext(Dispatchers.Main) {
                    collectionNumPref?.setSummary(formatItemCount(cnt))
                }
            }

            14 -> lifecycleScope.launch(Dispatchers.IO) {
                val cnt = CollectOperationUtil.queryOperationCount("collect_info_os", day)
                withContext(Dispatchers.Main) {
                    collectionNumPref?.setSummary(formatItemCount(cnt))
                }
            }

            else -> null
        }
    }

    /**
     * Runs inside the IO coroutine started by launchDataLoader; only the summary write switches to
     * Main.
     */
    private suspend fun picCollectionJob(day: Int) {
        val collectionNum = CollectOperationUtil.queryOperationCount("collect_info_pic", day)
        LogUtils.logInfo(TAG, "PIC collectionNum:$collectionNum day:$day}")
        withContext(Dispatchers.Main) {
            collectionNumPref?.summary = formatItemCount(collectionNum)
        }
    }

    private suspend fun callNumberCollectionJob(day: Int) {
        val collectionNum = CollectOperationUtil.queryOperationCount("collect_info_call_number", day)
        LogUtils.logInfo(TAG, "CALL_NUMBER collectionNum:$collectionNum day:$day}")
        withContext(Dispatchers.Main) {
            collectionNumPref?.summary = formatItemCount(collectionNum)
        }
    }

    /**
     * Only phone (1), email (2) and DUID (11) have a sample value. For other types infoContentPref
     * stays empty.
     */
    private fun updateMaskedInfo(day: Int) {
        // Cleared first, so a window with no stored value shows none rather than the previous one.
        infoContentPref?.summary = null
        // Categories without a branch here leave infoContentPref cleared.
        when (dataType) {
            1 -> {
                val phoneNumber =
                    CollectOperationUtil.getRangeValue("collect_info_account_phone", day)

                // An empty result returns before any write, so the summary stays cleared.
                if (phoneNumber.isNullOrEmpty()) {
                    LogUtils.logDebug(TAG, "Maked phoneNumber is null")
                    return
                }

                // Keeps the first 3 and the last 2 characters, so "12345678" becomes "123***78".
                // At 5 characters or fewer every character is starred, so "12345" becomes "*****"
                // and no digit is shown.
                val maskedNumber =
                    if (phoneNumber.length <= 5) "*".repeat(phoneNumber.length)
                    else {
                        val head = phoneNumber.take(3)
                        val tail = phoneNumber.takeLast(2)
                        head + "*".repeat(phoneNumber.length - head.length - tail.length) + tail
                    }

                // Logs only a marker, not the number.
                LogUtils.logInfo(TAG, "Maked phoneNumber")
                infoContentPref?.setSummary(maskedNumber)
            }

            2 -> {
                val email: String? =
                    CollectOperationUtil.getRangeValue("collect_info_account_email", day)
                if (email.isNullOrEmpty()) {
                    LogUtils.logDebug(TAG, "Maked email is null")
                    return
                }

                // Splits on "@" and keeps the first two parts. For example "user@host" becomes
                // "u***@host", and a one-character name such as "a@host" becomes "*@host".
                val (username, domain) = email.split("@")
                val hiddenUsername =
                    if (username.length <= 1) "*"
                    else username.first() + "*".repeat(username.length - 1)

                val maskedEmail: String = "$hiddenUsername@$domain"

                LogUtils.logInfo(TAG, "Maked email")
                infoContentPref?.setSummary(maskedEmail)
            }

            11 -> {
                val duid =
                    CollectOperationUtil.getRangeValue("collect_info_duid", day)
                if (duid.isNullOrEmpty()) return

                // Each run of five or more word characters keeps its first 4 and stars the rest,
                // while runs of 4 or fewer stay unchanged. For example "abcd1234-ef56gh" becomes
                // "abcd****-ef56**", because "-" splits the runs.
                val maskedDuid = duid.replace("(\\w{4})(\\w+)".toRegex()) { matchResult ->
                    val prefix = matchResult.groupValues[1]  // 前4位
                    val stars = "*".repeat(matchResult.groupValues[2].length)
                    "$prefix$stars"
                }

                LogUtils.logInfo(TAG, "Maked DUID: $maskedDuid")
                infoContentPref?.setSummary(maskedDuid)
            }
        }
    }

    companion object {
        private const val TAG = "CollectInfoDisplayFragment"
    }
}
