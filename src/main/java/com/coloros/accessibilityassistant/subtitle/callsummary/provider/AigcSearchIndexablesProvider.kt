/*
 * Publishes the call-summary, subtitle and privacy settings to the system settings search as raw
 * rows, by extending a settings-library search provider base class. Companion tables give each
 * entry a breadcrumb path of string resource ids in two variants, one rooted at FIRST_PATH and one
 * at FIRST_PATH_AI. queryRawData has 23 init methods each append one row per variant, tagging each
 * row with a key in slot 12, where the AI row's key ends in "_#AI". queryNonIndexableKeys returns
 * keys to hide, chosen by the clone-user check and two auto-record flags, so at most one variant
 * of each entry is left unhidden. Beyond the provider's context, the only shared state is the
 * companion tables, which are built once when the class loads.
 */
package com.coloros.accessibilityassistant.subtitle.callsummary.provider

import android.content.Context
import android.database.Cursor
import android.database.MatrixCursor
import com.coloros.accessibilityassistant.cloud.SmartVoiceDataManger
import com.coloros.accessibilityassistant.common.R
import com.coloros.accessibilityassistant.subtitle.callsummary.settings.AigcSettingsActivity
import com.coloros.accessibilityassistant.subtitle.settings.PrivacyCollectActivity
import com.coloros.accessibilityassistant.utils.AppUtils
import com.coloros.accessibilityassistant.utils.VersionUtils
import com.oplus.settingslib.provider.OplusSearchIndexableResource
import com.oplus.settingslib.provider.OplusSearchIndexablesContract
import com.oplus.settingslib.provider.OplusSearchIndexablesProvider

class AigcSearchIndexablesProvider : OplusSearchIndexablesProvider() {

    companion object {
        /**
         * Written into slot 10 of every raw row as the target package, next to the activity class
         * name in slot 11.
         */
        const val PACKAGE_NAME = "com.coloros.accessibilityassistant"

        /**
         * Chosen once, when the companion initializes, from the OS version check. The screen-title
         * arrays below copy this value as they are built, so this declaration must stay above
         * them. Assigning the var later would change only initSubtitle's slot 6, which reads it
         * directly, not the arrays. Example: if osIsAbove141() is true, INDEXABLE_SCREEN_TITLE[0]
         * resolves to the accessibility string, then ";", then the global settings title.
         */
        private var FIRST_PATH = if (VersionUtils.osIsAbove141()) R.string.accessibility else R.string.aigc_other_settings_1

        /**
         * Fixed root for the "_#AI" variant of every entry; the AI rows use it where plain rows
         * use FIRST_PATH.
         */
        private var FIRST_PATH_AI = R.string.setting_ai

        /**
         * Twenty-four breadcrumb paths, positions 0 through 23, each starting with FIRST_PATH and
         * the global settings title. The init methods address them through the INDEX_n constants,
         * so inserting an entry in the middle shifts the path of every later row; append new paths
         * at the end. getArrayScreenTitle turns one entry into a ";"-joined string for slot 6 or
         * 7.
         */
        val INDEXABLE_SCREEN_TITLE: Array<IntArray> = arrayOf(
            intArrayOf(FIRST_PATH, R.string.global_aigc_settings_title),
            intArrayOf(FIRST_PATH, R.string.global_aigc_settings_title, R.string.ai_call_summary),
            intArrayOf(FIRST_PATH, R.string.global_aigc_settings_title, R.string.auto_open_subtitle),
            intArrayOf(FIRST_PATH, R.string.global_aigc_settings_title, R.string.call_summary_app_name),
            intArrayOf(FIRST_PATH, R.string.global_aigc_settings_title, R.string.global_fluid_cloud_title),
            intArrayOf(FIRST_PATH, R.string.global_aigc_settings_title, R.string.smooth_label_name),
            intArrayOf(FIRST_PATH, R.string.global_aigc_settings_title, R.string.global_fluid_cloud_title, R.string.supported_apps),
            intArrayOf(FIRST_PATH, R.string.global_aigc_settings_title, R.string.privacy),
            intArrayOf(FIRST_PATH, R.string.global_aigc_settings_title, R.string.privacy, R.string.color_accessibility_privacy_policy_detail),
            intArrayOf(FIRST_PATH, R.string.global_aigc_settings_title, R.string.privacy, R.string.user_agreement),
            intArrayOf(FIRST_PATH, R.string.global_aigc_settings_title, R.string.collect_person_info_label),
            intArrayOf(FIRST_PATH, R.string.global_aigc_settings_title, R.string.setting_auto_record),
            intArrayOf(FIRST_PATH, R.string.global_aigc_settings_title, R.string.privacy, R.string.privacy_rollback),
            intArrayOf(FIRST_PATH, R.string.global_aigc_settings_title, R.string.settings_feedback),
            intArrayOf(FIRST_PATH, R.string.global_aigc_settings_title, R.string.global_abouts_smart_voice),
            intArrayOf(FIRST_PATH, R.string.global_aigc_settings_title, R.string.setting_auto_record, R.string.supported_apps),
            intArrayOf(FIRST_PATH, R.string.global_aigc_settings_title, R.string.privacy, R.string.smooth_label_name),
            intArrayOf(FIRST_PATH, R.string.global_aigc_settings_title, R.string.subtitles_setting),
            intArrayOf(FIRST_PATH, R.string.global_aigc_settings_title, R.string.dialog_select_language_voice_source),
            intArrayOf(FIRST_PATH, R.string.global_aigc_settings_title, R.string.dialog_select_language_voice_target),
            intArrayOf(FIRST_PATH, R.string.global_aigc_settings_title, R.string.dialog_show_double_language),
            intArrayOf(FIRST_PATH, R.string.global_aigc_settings_title, R.string.launch_shortcut),
            intArrayOf(FIRST_PATH, R.string.global_aigc_settings_title, R.string.smart_voice_service),
            intArrayOf(FIRST_PATH, R.string.global_aigc_settings_title, R.string.third_share_info_label))

        /**
         * Mirrors INDEXABLE_SCREEN_TITLE entry for entry, with only the root changed to
         * FIRST_PATH_AI. Every init method reads the same index from both arrays, so the two must
         * keep the same length and order, or a plain row and its AI row would show different
         * paths.
         */
        val INDEXABLE_SCREEN_TITLE_AI: Array<IntArray> = arrayOf(
            intArrayOf(FIRST_PATH_AI, R.string.global_aigc_settings_title),
            intArrayOf(FIRST_PATH_AI, R.string.global_aigc_settings_title, R.string.ai_call_summary),
            intArrayOf(FIRST_PATH_AI, R.string.global_aigc_settings_title, R.string.auto_open_subtitle),
            intArrayOf(FIRST_PATH_AI, R.string.global_aigc_settings_title, R.string.call_summary_app_name),
            intArrayOf(FIRST_PATH_AI, R.string.global_aigc_settings_title, R.string.global_fluid_cloud_title),
            intArrayOf(FIRST_PATH_AI, R.string.global_aigc_settings_title, R.string.smooth_label_name),
            intArrayOf(FIRST_PATH_AI, R.string.global_aigc_settings_title, R.string.global_fluid_cloud_title, R.string.supported_apps),
            intArrayOf(FIRST_PATH_AI, R.string.global_aigc_settings_title, R.string.privacy),
            intArrayOf(FIRST_PATH_AI, R.string.global_aigc_settings_title, R.string.privacy, R.string.color_accessibility_privacy_policy_detail),
            intArrayOf(FIRST_PATH_AI, R.string.global_aigc_settings_title, R.string.privacy, R.string.user_agreement),
            intArrayOf(FIRST_PATH_AI, R.string.global_aigc_settings_title, R.string.collect_person_info_label),
            intArrayOf(FIRST_PATH_AI, R.string.global_aigc_settings_title, R.string.setting_auto_record),
            intArrayOf(FIRST_PATH_AI, R.string.global_aigc_settings_title, R.string.privacy, R.string.privacy_rollback),
            intArrayOf(FIRST_PATH_AI, R.string.global_aigc_settings_title, R.string.settings_feedback),
            intArrayOf(FIRST_PATH_AI, R.string.global_aigc_settings_title, R.string.global_abouts_smart_voice),
            intArrayOf(FIRST_PATH_AI, R.string.global_aigc_settings_title, R.string.setting_auto_record, R.string.supported_apps),
            intArrayOf(FIRST_PATH_AI, R.string.global_aigc_settings_title, R.string.privacy, R.string.smooth_label_name),
            intArrayOf(FIRST_PATH_AI, R.string.global_aigc_settings_title, R.string.subtitles_setting),
            intArrayOf(FIRST_PATH_AI, R.string.global_aigc_settings_title, R.string.dialog_select_language_voice_source),
            intArrayOf(FIRST_PATH_AI, R.string.global_aigc_settings_title, R.string.dialog_select_language_voice_target),
            intArrayOf(FIRST_PATH_AI, R.string.global_aigc_settings_title, R.string.dialog_show_double_language),
            intArrayOf(FIRST_PATH_AI, R.string.global_aigc_settings_title, R.string.launch_shortcut),
            intArrayOf(FIRST_PATH_AI, R.string.global_aigc_settings_title, R.string.smart_voice_service),
            intArrayOf(FIRST_PATH_AI, R.string.global_aigc_settings_title, R.string.third_share_info_label))

        /**
         * Single-title lookups read by position: index 2 is auto_open_subtitle (it appears again
         * at 6), 5 is smooth_label_name, 7 privacy, 8 the privacy policy detail, 9 user_agreement,
         * 10 collect_person_info_label, 12 privacy_rollback and 13 settings_feedback. Reordering
         * this array changes the titles of initNumber, initUseSkill, initSmoothLabel and the
         * privacy rows without any compile error.
         */
        val INDEXABLE_SRAW_TITLE: Array<Int> = arrayOf(R.string.global_aigc_settings_title, R.string.ai_call_summary,
            R.string.auto_open_subtitle, R.string.use_skills_label, R.string.sensitive_switch_label,
            R.string.smooth_label_name, R.string.auto_open_subtitle, R.string.privacy,
            R.string.color_accessibility_privacy_policy_detail, R.string.user_agreement,
            R.string.collect_person_info_label, R.string.third_share_info_label, R.string.privacy_rollback,
            R.string.settings_feedback, R.string.global_abouts_smart_voice)

        /**
         * Plain positions 0 to 23 into the tables above; 23 is the last row of the screen-title
         * arrays, so a new path appended there needs a new constant (or a literal) to be
         * reachable.
         */
        private const val INDEX_0 = 0
        private const val INDEX_1 = 1
        private const val INDEX_2 = 2
        private const val INDEX_3 = 3
        private const val INDEX_4 = 4
        private const val INDEX_5 = 5
        private const val INDEX_6 = 6
        private const val INDEX_7 = 7
        private const val INDEX_8 = 8
        private const val INDEX_9 = 9
        private const val INDEX_10 = 10
        private const val INDEX_11 = 11
        private const val INDEX_12 = 12
        private const val INDEX_13 = 13
        private const val INDEX_14 = 14
        private const val INDEX_15 = 15
        private const val INDEX_16 = 16
        private const val INDEX_17 = 17
        private const val INDEX_18 = 18
        private const val INDEX_19 = 19
        private const val INDEX_20 = 20
        private const val INDEX_21 = 21
        private const val INDEX_22 = 22
        private const val INDEX_23 = 23

        /**
         * Parallel to INDEXABLE_TARGET_CLASS by position: entry 0 goes with AigcSettingsActivity
         * and entry 1 with PrivacyCollectActivity. Every raw row puts entry 0 in slot 9.
         */
        private val INDEXABLE_TARGET_ACTION: Array<String> = arrayOf(
            "action.oplus.accessibilityassistant.call.settings_search",
            "action.oplus.accessibilityassistant.call.settings_search_privacy"
        )

        /**
         * Starts as two empty strings so the array already has size 2; the init block below then
         * writes the real class names into both positions.
         */
        private val INDEXABLE_TARGET_CLASS: Array<String> = arrayOf(
            "", ""
        )

        /**
         * Companion properties and init blocks run in textual order, so this block has to stay
         * after the INDEXABLE_TARGET_CLASS declaration. Class names are taken from the class
         * objects, so renaming or moving either activity keeps these entries correct.
         */
        init {
            INDEXABLE_TARGET_CLASS[0] = AigcSettingsActivity::class.java.name
            INDEXABLE_TARGET_CLASS[1] = PrivacyCollectActivity::class.java.name
        }

        /**
         * The init methods read only .rank from these two entries. Rows for the main settings page
         * read entry 0; the About, privacy, policy, agreement, personal-info, rollback and
         * third-party-sharing rows read entry 1.
         */
        private val INDEXABLE_RES_DATA: Array<OplusSearchIndexableResource> = arrayOf(
            OplusSearchIndexableResource(
                1,
                R.xml.aigc_settings_preference_list, null,
                R.drawable.global_logo
            ),
            OplusSearchIndexableResource(
                1,
                R.xml.subtitle_private_collect_layout, null,
                R.drawable.global_logo
            )
        )

    }

    /**
     * Nothing to prepare, because all tables live in the companion and are built at class load.
     * Returning true reports a successful start under the ContentProvider contract, so the query
     * methods can be called afterwards.
     */
    override fun onCreate(): Boolean {
        return true
    }

    /**
     * Adds 46 rows, two per init call, in the order listed. The projection is not consulted, and
     * every row has the full INDEXABLES_RAW_COLUMNS width. If context is null, the text and path
     * columns stay null. The rows are still added with their rank, icon, package, action, class
     * and key.
     */
    override fun queryRawData(projection: Array<String>?): Cursor? {
        // Every init method sizes its value arrays from this same column list. That matters
        // because MatrixCursor.addRow throws if an array's length differs from the column count.
        // The init methods also write slot 12, so the list must have at least 13 columns. Rows
        // come out in the order of the calls below, with the plain row of each pair before its AI
        // row.
        val cursor = MatrixCursor(OplusSearchIndexablesContract.INDEXABLES_RAW_COLUMNS)
        initSmartVoice(cursor)
        initSmartVoiceApp(cursor)
        initAutoRecord(cursor)
        initAutoRecordApp(cursor)
        initCallSummary(cursor)
        initAISummary(cursor)
        initNumber(cursor)
        initUseSkill(cursor)
        initSmoothLabel(cursor)
        initAbout(cursor)
        initPrivacy(cursor)
        initProtect(cursor)
        initUserAgreement(cursor)
        initCollectPersonal(cursor)
        initRollback(cursor)
        initSubtitle(cursor)
        initSubtitleSettings(cursor)
        initSourceLanguage(cursor)
        initTargetLanguage(cursor)
        initDoubleLanguage(cursor)
        initShortcut(cursor)
        initEnableFunctionSwitch(cursor)
        initThirdInfoList(cursor)
        return cursor
    }

    /**
     * The projection is ignored. Each returned row carries one key in column 0, with every other
     * column null.
     */
    override fun queryNonIndexableKeys(projection: Array<out String>?): MatrixCursor {
        val cursor = MatrixCursor(OplusSearchIndexablesContract.NON_INDEXABLES_KEYS_COLUMNS)
        // Without an attached context the cursor is returned with zero rows, so nothing is
        // reported as hidden.
        val context = context ?: return cursor
        val keys = getNonIndexableKeys(context)

        // An empty key list yields one row whose columns are all null, rather than a cursor with
        // no rows.
        if (keys.isEmpty()) {
            val values =
                arrayOfNulls<Any>(OplusSearchIndexablesContract.NON_INDEXABLES_KEYS_COLUMNS.size)
            cursor.addRow(values)
        } else {
            // Keys are written in list order, one row each. The lists built by getNonIndexableKeys
            // hold no repeats, so each key gives exactly one row.
            for (rawData in keys) {
                val values =
                    arrayOfNulls<Any>(OplusSearchIndexablesContract.NON_INDEXABLES_KEYS_COLUMNS.size)
                values[0] =
                    rawData

                cursor.addRow(values)
            }
        }
        return cursor
    }

    /**
     * Returns a cursor with the XML resource columns and no rows, so every searchable entry comes
     * only from queryRawData.
     */
    override fun queryXmlResources(projection: Array<String>?): Cursor? {
        return MatrixCursor(OplusSearchIndexablesContract.INDEXABLES_XML_RES_COLUMNS)
    }

    /**
     * Builds the keys to hide, in three steps. Step one hides a whole variant. Step two hides the
     * other variant of phone_number and switch_aigc_call. Step three hides the other variant of
     * the two auto-record keys when either status flag is false. Worked example for a non-clone
     * user with auto-record on: the list gets the 23 plain keys, then phone_number_#AI and
     * switch_aigc_call_#AI, for 25 keys in all. With auto-record off it also gets
     * switch_auto_record_#AI and supported_apps_record_#AI, for 27. The clone-user case is the
     * mirror image, with the same counts.
     */
    private fun getNonIndexableKeys(context: Context): List<String> {
        val list = ArrayList<String>()
        // Read once and reused in all three steps, so every step acts on the same answer even if
        // the underlying state changes during the call.
        val isNotSystemCloneUser = AppUtils.isNotSystemCloneUser()
        // These 23 keys are exactly the slot-12 keys of the 23 plain rows from queryRawData.
        // Hiding them all leaves only the FIRST_PATH_AI rows unhidden for a non-clone user.
        if (isNotSystemCloneUser) {
            list.add("switch_aigc")
            list.add("switch_aigc_call")
            list.add("phone_number")
            list.add("action_feedback")
            list.add("abouts_us")
            list.add("subtitles_setting")
            list.add("recognize_source_language")
            list.add("subtitle_target_language")
            list.add("show_double_language")
            list.add("smart_voice_shortcut")
            list.add("switch_smart_voice")
            list.add("supported_apps_smart_voice")
            list.add("switch_auto_record")
            list.add("supported_apps_record")
            list.add("privacy_key")
            list.add("privacy_collect_personal_info")
            list.add("title")
            list.add("modal_words")
            list.add("privacy_rollback")
            list.add("action_privacy_use_agreement")
            list.add("action_accessibility_user_agreement")
            list.add("switch_smart_voice_disable")
            list.add("privacy_third_share_info")
        } else {
            list.add("switch_aigc_#AI")
            list.add("switch_aigc_call_#AI")
            list.add("phone_number_#AI")
            list.add("action_feedback_#AI")
            list.add("abouts_us_#AI")
            list.add("subtitles_setting_#AI")
            list.add("recognize_source_language_#AI")
            list.add("subtitle_target_language_#AI")
            list.add("show_double_language_#AI")
            list.add("smart_voice_shortcut_#AI")
            list.add("switch_smart_voice_#AI")
            list.add("supported_apps_smart_voice_#AI")
            list.add("switch_auto_record_#AI")
            list.add("supported_apps_record_#AI")
            list.add("privacy_key_#AI")
            list.add("privacy_collect_personal_info_#AI")
            list.add("title_#AI")
            list.add("modal_words_#AI")
            list.add("privacy_rollback_#AI")
            list.add("action_privacy_use_agreement_#AI")
            list.add("action_accessibility_user_agreement_#AI")
            list.add("switch_smart_voice_disable_#AI")
            list.add("privacy_third_share_info_#AI")
        }

        // Hides the variant that the first step left, so neither the plain nor the AI row of
        // phone_number or switch_aigc_call stays unhidden, whichever user type applies. No key is
        // added twice, because the first step added the opposite variant.
        if (isNotSystemCloneUser) {
            list.add("phone_number_#AI")
            list.add("switch_aigc_call_#AI")
        } else {
            list.add("phone_number")
            list.add("switch_aigc_call")
        }

        //判断通话录制功能开关是否打开
        val isOpen = SmartVoiceDataManger.getAutoRecordEnableStatus()
        // Both flags are read on every query and not cached, so the hidden list follows the
        // current settings each time the search asks.
        val smartVoiceStatus = SmartVoiceDataManger.readAutoSmartVoiceSwitchStatus()

        // If either flag is false, hides the remaining variant of the auto-record switch and of
        // its supported-apps entry, so both of those entries drop out entirely. If both flags are
        // true, those two rows keep the variant chosen by the first step.
        if (!isOpen || !smartVoiceStatus) {
            if (isNotSystemCloneUser) {
                list.add("switch_auto_record_#AI")
                list.add("supported_apps_record_#AI")
            } else {
                list.add("switch_auto_record")
                list.add("supported_apps_record")
            }
        }
        return list
    }

    /**
     * Shows how every init method fills its rows. Slots 3 and 4 are never written and stay null.
     * Each text slot uses context?.getString, so it stays null when the provider has no context.
     * Here slots 1, 2 and 5 all reuse global_fluid_cloud_title, and slot 6 comes from path 4,
     * which is the root, the global settings title and global_fluid_cloud_title. Slot 7 is left
     * null for this entry.
     */
    private fun initSmartVoice(cursor: MatrixCursor?) {
        val values = arrayOfNulls<Any>(OplusSearchIndexablesContract.INDEXABLES_RAW_COLUMNS.size)
        values[0] = INDEXABLE_RES_DATA[INDEX_0].rank
        values[1] = context?.getString(R.string.global_fluid_cloud_title) //标题
        values[2] = context?.getString(R.string.global_fluid_cloud_title) //功能开关开状态描述
        values[5] = context?.getString(R.string.global_fluid_cloud_title) //功能关键key_word
        values[6] =
            context?.let { getArrayScreenTitle(it, INDEXABLE_SCREEN_TITLE[INDEX_4]) } //列表标题
        // Slot 8 holds the drawable resource id as an Int, not a resolved string.
        values[8] = R.drawable.global_logo
        values[10] =
            PACKAGE_NAME
        // The slots are filled by index, so writing 10 before 9 changes nothing in the row.
        values[9] =
            INDEXABLE_TARGET_ACTION[INDEX_0]
        values[11] =
            INDEXABLE_TARGET_CLASS[INDEX_0] //跳转类路径
        // This key ties the row to getNonIndexableKeys: a key listed there hides the row with the
        // matching slot-12 key.
        values[12] = "switch_smart_voice" //功能不可索引key_word
        cursor?.addRow(values)
        // A fresh array for the AI row, so the two rows share no slot values. It differs from the
        // plain row only in its path table and its key suffix.
        val valuesAI = arrayOfNulls<Any>(OplusSearchIndexablesContract.INDEXABLES_RAW_COLUMNS.size)
        valuesAI[0] = INDEXABLE_RES_DATA[INDEX_0].rank
        valuesAI[1] = context?.getString(R.string.global_fluid_cloud_title) //标题
        valuesAI[2] = context?.getString(R.string.global_fluid_cloud_title) //功能开关开状态描述
        valuesAI[5] = context?.getString(R.string.global_fluid_cloud_title) //功能关键key_word
        valuesAI[6] =
            context?.let { getArrayScreenTitle(it, INDEXABLE_SCREEN_TITLE_AI[INDEX_4]) } //列表标题
        valuesAI[8] = R.drawable.global_logo
        valuesAI[10] =
            PACKAGE_NAME
        valuesAI[9] =
            INDEXABLE_TARGET_ACTION[INDEX_0]
        valuesAI[11] =
            INDEXABLE_TARGET_CLASS[INDEX_0] //跳转类路径
        // The "_#AI" suffix is what getNonIndexableKeys matches to hide this variant for clone
        // users.
        valuesAI[12] =
            "switch_smart_voice_#AI" //功能不可索引key_word
        cursor?.addRow(valuesAI)
    }

    /**
     * Same title as initAutoRecordApp (supported_apps). The two rows differ only in path and key:
     * this one uses path 6, the fluid-cloud branch, while that one uses path 15, the auto-record
     * branch.
     */
    private fun initSmartVoiceApp(cursor: MatrixCursor?) {
        val values = arrayOfNulls<Any>(OplusSearchIndexablesContract.INDEXABLES_RAW_COLUMNS.size)
        values[0] = INDEXABLE_RES_DATA[INDEX_0].rank
        values[1] = context?.getString(R.string.supported_apps) //标题
        values[2] = context?.getString(R.string.supported_apps) //功能描述
        values[5] = context?.getString(R.string.supported_apps) //功能key_word
        // Path 6 has four segments, so the joined slot-6 text reads root;settings title;fluid
        // cloud title;supported apps.
        values[6] =
            context?.let { getArrayScreenTitle(it, INDEXABLE_SCREEN_TITLE[INDEX_6]) } //列表标题
        values[8] =
            R.drawable.global_logo
        values[10] =
            PACKAGE_NAME
        values[9] =
            INDEXABLE_TARGET_ACTION[INDEX_0]
        values[11] =
            INDEXABLE_TARGET_CLASS[INDEX_0]
        // Listed in the first step of getNonIndexableKeys, so only the variant opposite to the
        // user type can remain unhidden.
        values[12] = "supported_apps_smart_voice"
        cursor?.addRow(values)
        val valuesAI = arrayOfNulls<Any>(OplusSearchIndexablesContract.INDEXABLES_RAW_COLUMNS.size)
        valuesAI[0] = INDEXABLE_RES_DATA[INDEX_0].rank
        valuesAI[1] = context?.getString(R.string.supported_apps) //标题
        valuesAI[2] = context?.getString(R.string.supported_apps) //功能描述
        valuesAI[5] = context?.getString(R.string.supported_apps) //功能key_word
        valuesAI[6] =
            context?.let { getArrayScreenTitle(it, INDEXABLE_SCREEN_TITLE_AI[INDEX_6]) } //列表标题
        valuesAI[8] =
            R.drawable.global_logo
        valuesAI[10] =
            PACKAGE_NAME
        valuesAI[9] =
            INDEXABLE_TARGET_ACTION[INDEX_0]
        valuesAI[11] =
            INDEXABLE_TARGET_CLASS[INDEX_0]
        valuesAI[12] = "supported_apps_smart_voice_#AI"
        cursor?.addRow(valuesAI)
    }

    /**
     * Row for the auto-record switch, using path 11, which ends in setting_auto_record. Both
     * variants of its key are hidden whenever either auto-record flag read in getNonIndexableKeys
     * is false.
     */
    private fun initAutoRecord(cursor: MatrixCursor?) {
        val values = arrayOfNulls<Any>(OplusSearchIndexablesContract.INDEXABLES_RAW_COLUMNS.size)
        values[0] = INDEXABLE_RES_DATA[INDEX_0].rank
        values[1] = context?.getString(R.string.setting_auto_record) //标题
        values[2] = context?.getString(R.string.setting_auto_record) //功能描述
        values[5] = context?.getString(R.string.setting_auto_record) //功能key_word
        values[6] =
            context?.let { getArrayScreenTitle(it, INDEXABLE_SCREEN_TITLE[INDEX_11]) } //列表标题
        values[8] =
            R.drawable.global_logo
        values[10] =
            PACKAGE_NAME
        values[9] =
            INDEXABLE_TARGET_ACTION[INDEX_0]
        values[11] =
            INDEXABLE_TARGET_CLASS[INDEX_0]
        // Named in the third step of getNonIndexableKeys, where it is hidden for clone users when
        // auto-record is off.
        values[12] = "switch_auto_record"
        cursor?.addRow(values)
        val valuesAI = arrayOfNulls<Any>(OplusSearchIndexablesContract.INDEXABLES_RAW_COLUMNS.size)
        valuesAI[0] = INDEXABLE_RES_DATA[INDEX_0].rank
        valuesAI[1] = context?.getString(R.string.setting_auto_record) //标题
        valuesAI[2] = context?.getString(R.string.setting_auto_record) //功能描述
        valuesAI[5] = context?.getString(R.string.setting_auto_record) //功能key_word
        valuesAI[6] =
            context?.let { getArrayScreenTitle(it, INDEXABLE_SCREEN_TITLE_AI[INDEX_11]) } //列表标题
        valuesAI[8] =
            R.drawable.global_logo
        valuesAI[10] =
            PACKAGE_NAME
        valuesAI[9] =
            INDEXABLE_TARGET_ACTION[INDEX_0]
        valuesAI[11] =
            INDEXABLE_TARGET_CLASS[INDEX_0]
        valuesAI[12] = "switch_auto_record_#AI"
        cursor?.addRow(valuesAI)
    }

    /**
     * Supported-apps row beneath the auto-record entry. Path 15 is root, settings title,
     * setting_auto_record and supported_apps, which separates it in the results from the
     * same-titled row from initSmartVoiceApp.
     */
    private fun initAutoRecordApp(cursor: MatrixCursor?) {
        val values = arrayOfNulls<Any>(OplusSearchIndexablesContract.INDEXABLES_RAW_COLUMNS.size)
        values[0] = INDEXABLE_RES_DATA[INDEX_0].rank
        values[1] = context?.getString(R.string.supported_apps) //支持的应用
        values[2] =
            context?.getString(R.string.supported_apps) //功能开状态描述
        values[5] =
            context?.getString(R.string.supported_apps) //功能key_word
        values[6] =
            context?.let { getArrayScreenTitle(it, INDEXABLE_SCREEN_TITLE[INDEX_15]) }
        values[8] =
            R.drawable.global_logo
        values[10] =
            PACKAGE_NAME
        values[9] =
            INDEXABLE_TARGET_ACTION[INDEX_0]
        values[11] =
            INDEXABLE_TARGET_CLASS[INDEX_0]
        // Hidden together with switch_auto_record under the same flag check, so the entry and its
        // sub-page disappear together.
        values[12] = "supported_apps_record"
        cursor?.addRow(values)
        val valuesAI = arrayOfNulls<Any>(OplusSearchIndexablesContract.INDEXABLES_RAW_COLUMNS.size)
        valuesAI[0] = INDEXABLE_RES_DATA[INDEX_0].rank
        valuesAI[1] = context?.getString(R.string.supported_apps) //标题
        valuesAI[2] =
            context?.getString(R.string.supported_apps) //功能开状态描述
        valuesAI[5] =
            context?.getString(R.string.supported_apps) //功能key_word
        valuesAI[6] =
            context?.let { getArrayScreenTitle(it, INDEXABLE_SCREEN_TITLE_AI[INDEX_15]) }
        valuesAI[8] =
            R.drawable.global_logo
        valuesAI[10] =
            PACKAGE_NAME
        valuesAI[9] =
            INDEXABLE_TARGET_ACTION[INDEX_0]
        valuesAI[11] =
            INDEXABLE_TARGET_CLASS[INDEX_0]
        valuesAI[12] =
            "supported_apps_record_#AI"
        cursor?.addRow(valuesAI)
    }

    /**
     * The title and summary come from different resources, and slot 5 takes a separate
     * search-keyword resource instead of repeating the title. Slot 6 uses path 3, which ends in
     * call_summary_app_name. getNonIndexableKeys hides both variants of this row's key in every
     * case.
     */
    private fun initCallSummary(cursor: MatrixCursor?) {
        val values = arrayOfNulls<Any>(OplusSearchIndexablesContract.INDEXABLES_RAW_COLUMNS.size)
        values[0] = INDEXABLE_RES_DATA[INDEX_0].rank
        values[1] = context?.getString(R.string.ai_call_summary) //标题
        // summary_switch_desc is also used as the summary by initAISummary, so editing that string
        // changes both rows.
        values[2] = context?.getString(R.string.summary_switch_desc) //功能开关开状态描述
        values[5] =
            context?.getString(R.string.search_ai_call_summary_keywords) //功能开关key_word
        values[6] =
            context?.let { getArrayScreenTitle(it, INDEXABLE_SCREEN_TITLE[INDEX_3]) }
        values[8] =
            R.drawable.global_logo
        values[10] =
            PACKAGE_NAME
        values[9] =
            INDEXABLE_TARGET_ACTION[INDEX_0]
        values[11] =
            INDEXABLE_TARGET_CLASS[INDEX_0]
        // Added in the first and second steps of getNonIndexableKeys, one variant each, so both
        // rows are always hidden.
        values[12] = "switch_aigc_call"
        cursor?.addRow(values)
        val valuesAI = arrayOfNulls<Any>(OplusSearchIndexablesContract.INDEXABLES_RAW_COLUMNS.size)
        valuesAI[0] = INDEXABLE_RES_DATA[INDEX_0].rank
        valuesAI[1] = context?.getString(R.string.ai_call_summary) //标题
        valuesAI[2] = context?.getString(R.string.summary_switch_desc) //功能开关开状态描述
        valuesAI[5] =
            context?.getString(R.string.search_ai_call_summary_keywords) //功能开关key_word
        valuesAI[6] =
            context?.let { getArrayScreenTitle(it, INDEXABLE_SCREEN_TITLE_AI[INDEX_3]) }
        valuesAI[8] =
            R.drawable.global_logo
        valuesAI[10] =
            PACKAGE_NAME
        valuesAI[9] =
            INDEXABLE_TARGET_ACTION[INDEX_0]
        valuesAI[11] =
            INDEXABLE_TARGET_CLASS[INDEX_0]
        valuesAI[12] = "switch_aigc_call_#AI"
        cursor?.addRow(valuesAI)
    }

    /**
     * Row for the top-level settings screen. Path 0 has only two segments, root and settings
     * title, so slot 6 reads like "root;settings title". Slot 5 takes its keywords from
     * common_search_ai_summary_function_key_v3.
     */
    private fun initAISummary(cursor: MatrixCursor?) {
        val values = arrayOfNulls<Any>(OplusSearchIndexablesContract.INDEXABLES_RAW_COLUMNS.size)
        values[0] = INDEXABLE_RES_DATA[INDEX_0].rank
        values[1] = context?.getString(R.string.global_aigc_settings_title) //标题
        values[2] = context?.getString(R.string.summary_switch_desc) //功能开关开状态描述
        values[5] =
            context?.getString(R.string.common_search_ai_summary_function_key_v3) //功能开关key_word
        values[6] =
            context?.let { getArrayScreenTitle(it, INDEXABLE_SCREEN_TITLE[INDEX_0]) } //列表标题
        values[8] =
            R.drawable.global_logo
        values[10] =
            PACKAGE_NAME
        values[9] =
            INDEXABLE_TARGET_ACTION[INDEX_0]
        values[11] =
            INDEXABLE_TARGET_CLASS[INDEX_0]
        values[12] = "switch_aigc"
        cursor?.addRow(values)
        val valuesAI = arrayOfNulls<Any>(OplusSearchIndexablesContract.INDEXABLES_RAW_COLUMNS.size)
        valuesAI[0] = INDEXABLE_RES_DATA[INDEX_0].rank
        valuesAI[1] = context?.getString(R.string.global_aigc_settings_title) //标题
        valuesAI[2] = context?.getString(R.string.summary_switch_desc) //功能开关开状态描述
        valuesAI[5] =
            context?.getString(R.string.common_search_ai_summary_function_key_v3) //功能开关key_word
        valuesAI[6] =
            context?.let { getArrayScreenTitle(it, INDEXABLE_SCREEN_TITLE_AI[INDEX_0]) } //列表标题
        valuesAI[8] =
            R.drawable.global_logo
        valuesAI[10] =
            PACKAGE_NAME
        valuesAI[9] =
            INDEXABLE_TARGET_ACTION[INDEX_0]
        valuesAI[11] =
            INDEXABLE_TARGET_CLASS[INDEX_0]
        valuesAI[12] = "switch_aigc_#AI"
        cursor?.addRow(valuesAI)
    }

    /**
     * Title, summary and keywords all come from INDEXABLE_SRAW_TITLE[2], which is
     * auto_open_subtitle. Slots 6 and 7 both take path 2, which ends in the same string.
     * getNonIndexableKeys hides both variants of this row's key in every case.
     */
    private fun initNumber(cursor: MatrixCursor?) {
        val values = arrayOfNulls<Any>(OplusSearchIndexablesContract.INDEXABLES_RAW_COLUMNS.size)
        values[0] = INDEXABLE_RES_DATA[INDEX_0].rank
        values[1] = context?.getString(INDEXABLE_SRAW_TITLE[INDEX_2]) //标题
        values[2] = context?.getString(INDEXABLE_SRAW_TITLE[INDEX_2]) //功能开关开状态描述
        values[5] =
            context?.getString(INDEXABLE_SRAW_TITLE[INDEX_2]) //功能开关key_word
        values[6] =
            context?.let { getArrayScreenTitle(it, INDEXABLE_SCREEN_TITLE[INDEX_2]) }
        // Slot 7 repeats the slot-6 path here. Other rows either leave slot 7 null or give it a
        // different path.
        values[7] =
            context?.let { getArrayScreenTitle(it, INDEXABLE_SCREEN_TITLE[INDEX_2]) }
        values[8] =
            R.drawable.global_logo
        values[10] =
            PACKAGE_NAME
        values[9] =
            INDEXABLE_TARGET_ACTION[INDEX_0]
        values[11] =
            INDEXABLE_TARGET_CLASS[INDEX_0]
        values[12] = "phone_number"
        cursor?.addRow(values)
        val valuesAI = arrayOfNulls<Any>(OplusSearchIndexablesContract.INDEXABLES_RAW_COLUMNS.size)
        valuesAI[0] = INDEXABLE_RES_DATA[INDEX_0].rank
        valuesAI[1] = context?.getString(INDEXABLE_SRAW_TITLE[INDEX_2]) //标题
        valuesAI[2] = context?.getString(INDEXABLE_SRAW_TITLE[INDEX_2]) //功能开关开状态描述
        valuesAI[5] =
            context?.getString(INDEXABLE_SRAW_TITLE[INDEX_2]) //功能开关key_word
        valuesAI[6] =
            context?.let { getArrayScreenTitle(it, INDEXABLE_SCREEN_TITLE_AI[INDEX_2]) }
        valuesAI[7] =
            context?.let { getArrayScreenTitle(it, INDEXABLE_SCREEN_TITLE_AI[INDEX_2]) }
        valuesAI[8] =
            R.drawable.global_logo
        valuesAI[10] =
            PACKAGE_NAME
        valuesAI[9] =
            INDEXABLE_TARGET_ACTION[INDEX_0]
        valuesAI[11] =
            INDEXABLE_TARGET_CLASS[INDEX_0]
        valuesAI[12] =
            "phone_number_#AI"
        cursor?.addRow(valuesAI)
    }

    /**
     * Reads INDEXABLE_SRAW_TITLE[13] (settings_feedback) and path 13, which ends in
     * settings_feedback, so the title and the last path segment match. Slot 7 is not set for this
     * entry.
     */
    private fun initUseSkill(cursor: MatrixCursor?) {
        val values = arrayOfNulls<Any>(OplusSearchIndexablesContract.INDEXABLES_RAW_COLUMNS.size)
        values[0] = INDEXABLE_RES_DATA[INDEX_0].rank
        values[1] = context?.getString(INDEXABLE_SRAW_TITLE[INDEX_13]) //标题
        values[2] = context?.getString(INDEXABLE_SRAW_TITLE[INDEX_13]) //功能开状态描述
        values[5] =
            context?.getString(INDEXABLE_SRAW_TITLE[INDEX_13]) //功能开关key_word
        values[6] =
            context?.let { getArrayScreenTitle(it, INDEXABLE_SCREEN_TITLE[INDEX_13]) }
        values[8] =
            R.drawable.global_logo
        values[10] =
            PACKAGE_NAME
        values[9] =
            INDEXABLE_TARGET_ACTION[INDEX_0]
        values[11] =
            INDEXABLE_TARGET_CLASS[INDEX_0]
        // Matches "action_feedback" in the first step of getNonIndexableKeys. Only this first-step
        // rule can hide it, so its other variant stays unhidden.
        values[12] = "action_feedback"
        cursor?.addRow(values)
        val valuesAI = arrayOfNulls<Any>(OplusSearchIndexablesContract.INDEXABLES_RAW_COLUMNS.size)
        valuesAI[0] = INDEXABLE_RES_DATA[INDEX_0].rank
        valuesAI[1] = context?.getString(INDEXABLE_SRAW_TITLE[INDEX_13]) //标题
        valuesAI[2] = context?.getString(INDEXABLE_SRAW_TITLE[INDEX_13]) //功能开状态描述
        valuesAI[5] =
            context?.getString(INDEXABLE_SRAW_TITLE[INDEX_13]) //功能开关key_word
        valuesAI[6] =
            context?.let { getArrayScreenTitle(it, INDEXABLE_SCREEN_TITLE_AI[INDEX_13]) }
        valuesAI[8] =
            R.drawable.global_logo
        valuesAI[10] =
            PACKAGE_NAME
        valuesAI[9] =
            INDEXABLE_TARGET_ACTION[INDEX_0]
        valuesAI[11] =
            INDEXABLE_TARGET_CLASS[INDEX_0]
        valuesAI[12] = "action_feedback_#AI"
        cursor?.addRow(valuesAI)
    }

    /**
     * The only row whose slots 6 and 7 take different paths. Slot 6 uses path 16, root, settings
     * title, privacy and smooth_label_name. Slot 7 uses path 5, where smooth_label_name sits
     * directly under the settings title.
     */
    private fun initSmoothLabel(cursor: MatrixCursor?) {
        val values = arrayOfNulls<Any>(OplusSearchIndexablesContract.INDEXABLES_RAW_COLUMNS.size)
        values[0] = INDEXABLE_RES_DATA[INDEX_0].rank
        values[1] = context?.getString(INDEXABLE_SRAW_TITLE[INDEX_5]) //标题
        values[2] = context?.getString(INDEXABLE_SRAW_TITLE[INDEX_5]) //功能开关开状态描述
        // Keywords read smooth_label_name directly; it is the same resource as
        // INDEXABLE_SRAW_TITLE[5] used for the title.
        values[5] =
            context?.getString(R.string.smooth_label_name) //功能开关key_word
        values[6] =
            context?.let { getArrayScreenTitle(it, INDEXABLE_SCREEN_TITLE[INDEX_16]) }
        values[7] =
            context?.let { getArrayScreenTitle(it, INDEXABLE_SCREEN_TITLE[INDEX_5]) }
        values[8] =
            R.drawable.global_logo
        values[10] =
            PACKAGE_NAME
        values[9] =
            INDEXABLE_TARGET_ACTION[INDEX_0]
        values[11] =
            INDEXABLE_TARGET_CLASS[INDEX_0]
        // Key "modal_words" is one of the 23 plain keys hidden in the first step of
        // getNonIndexableKeys.
        values[12] = "modal_words"
        cursor?.addRow(values)
        val valuesAI = arrayOfNulls<Any>(OplusSearchIndexablesContract.INDEXABLES_RAW_COLUMNS.size)
        valuesAI[0] = INDEXABLE_RES_DATA[INDEX_0].rank
        valuesAI[1] = context?.getString(INDEXABLE_SRAW_TITLE[INDEX_5]) //标题
        valuesAI[2] = context?.getString(INDEXABLE_SRAW_TITLE[INDEX_5]) //功能开关开状态描述
        valuesAI[5] =
            context?.getString(R.string.smooth_label_name) //功能开关key_word
        valuesAI[6] =
            context?.let { getArrayScreenTitle(it, INDEXABLE_SCREEN_TITLE_AI[INDEX_16]) }
        valuesAI[7] =
            context?.let { getArrayScreenTitle(it, INDEXABLE_SCREEN_TITLE_AI[INDEX_5]) }
        valuesAI[8] =
            R.drawable.global_logo
        valuesAI[10] =
            PACKAGE_NAME
        valuesAI[9] =
            INDEXABLE_TARGET_ACTION[INDEX_0]
        valuesAI[11] =
            INDEXABLE_TARGET_CLASS[INDEX_0]
        valuesAI[12] = "modal_words_#AI"
        cursor?.addRow(valuesAI)
    }

    /**
     * Rank comes from INDEXABLE_RES_DATA[1], like the privacy rows. The text comes straight from
     * global_abouts_smart_voice rather than through INDEXABLE_SRAW_TITLE[14], though both name the
     * same resource. Path 14 fills both slot 6 and slot 7.
     */
    private fun initAbout(cursor: MatrixCursor?) {
        val values = arrayOfNulls<Any>(OplusSearchIndexablesContract.INDEXABLES_RAW_COLUMNS.size)
        values[0] = INDEXABLE_RES_DATA[INDEX_1].rank
        values[1] = context?.getString(R.string.global_abouts_smart_voice) //标题
        values[2] = context?.getString(R.string.global_abouts_smart_voice) //功能开关开状态描述
        values[5] =
            context?.getString(R.string.global_abouts_smart_voice) //功能开关key_word
        values[6] =
            context?.let { getArrayScreenTitle(it, INDEXABLE_SCREEN_TITLE[INDEX_14]) } //列表标题
        values[7] =
            context?.let { getArrayScreenTitle(it, INDEXABLE_SCREEN_TITLE[INDEX_14]) }
        values[8] =
            R.drawable.global_logo
        values[10] =
            PACKAGE_NAME
        values[9] =
            INDEXABLE_TARGET_ACTION[INDEX_0]
        values[11] =
            INDEXABLE_TARGET_CLASS[INDEX_0]
        // Both variants use the same target action and class as every other row.
        values[12] = "abouts_us"
        cursor?.addRow(values)
        val valuesAI = arrayOfNulls<Any>(OplusSearchIndexablesContract.INDEXABLES_RAW_COLUMNS.size)
        valuesAI[0] = INDEXABLE_RES_DATA[INDEX_1].rank
        valuesAI[1] = context?.getString(R.string.global_abouts_smart_voice) //标题
        valuesAI[2] = context?.getString(R.string.global_abouts_smart_voice) //功能开关开状态描述
        valuesAI[5] =
            context?.getString(R.string.global_abouts_smart_voice) //功能开关key_word
        valuesAI[6] =
            context?.let { getArrayScreenTitle(it, INDEXABLE_SCREEN_TITLE_AI[INDEX_14]) }
        valuesAI[7] =
            context?.let { getArrayScreenTitle(it, INDEXABLE_SCREEN_TITLE_AI[INDEX_14]) }
        valuesAI[8] =
            R.drawable.global_logo
        valuesAI[10] =
            PACKAGE_NAME
        valuesAI[9] =
            INDEXABLE_TARGET_ACTION[INDEX_0]
        valuesAI[11] =
            INDEXABLE_TARGET_CLASS[INDEX_0]
        valuesAI[12] = "abouts_us_#AI"
        cursor?.addRow(valuesAI)
    }

    /**
     * Row for the privacy page: title and summary from INDEXABLE_SRAW_TITLE[7], keywords straight
     * from R.string.privacy, and path 7 (root, settings title, privacy) in both slots 6 and 7.
     */
    private fun initPrivacy(cursor: MatrixCursor?) {
        val values = arrayOfNulls<Any>(OplusSearchIndexablesContract.INDEXABLES_RAW_COLUMNS.size)
        values[0] = INDEXABLE_RES_DATA[INDEX_1].rank
        values[1] = context?.getString(INDEXABLE_SRAW_TITLE[INDEX_7]) //标题
        values[2] = context?.getString(INDEXABLE_SRAW_TITLE[INDEX_7]) //功能开关开状态描述
        values[5] =
            context?.getString(R.string.privacy) //功能开关key_word
        values[6] =
            context?.let { getArrayScreenTitle(it, INDEXABLE_SCREEN_TITLE[INDEX_7]) } //列表标题
        values[7] =
            context?.let { getArrayScreenTitle(it, INDEXABLE_SCREEN_TITLE[INDEX_7]) }
        values[8] =
            R.drawable.global_logo
        values[10] =
            PACKAGE_NAME
        values[9] =
            INDEXABLE_TARGET_ACTION[INDEX_0]
        values[11] =
            INDEXABLE_TARGET_CLASS[INDEX_0]
        // Key "privacy_key" is hidden in the first step of getNonIndexableKeys, like the rest of
        // the plain privacy keys.
        values[12] = "privacy_key"
        cursor?.addRow(values)
        val valuesAI = arrayOfNulls<Any>(OplusSearchIndexablesContract.INDEXABLES_RAW_COLUMNS.size)
        valuesAI[0] = INDEXABLE_RES_DATA[INDEX_1].rank
        valuesAI[1] = context?.getString(INDEXABLE_SRAW_TITLE[INDEX_7]) //标题
        valuesAI[2] = context?.getString(INDEXABLE_SRAW_TITLE[INDEX_7]) //功能开关开状态描述
        valuesAI[5] =
            context?.getString(R.string.privacy) //功能开关key_word
        valuesAI[6] =
            context?.let { getArrayScreenTitle(it, INDEXABLE_SCREEN_TITLE_AI[INDEX_7]) } //列表标题
        valuesAI[7] =
            context?.let { getArrayScreenTitle(it, INDEXABLE_SCREEN_TITLE_AI[INDEX_7]) }
        valuesAI[8] =
            R.drawable.global_logo
        valuesAI[10] =
            PACKAGE_NAME
        valuesAI[9] =
            INDEXABLE_TARGET_ACTION[INDEX_0]
        valuesAI[11] =
            INDEXABLE_TARGET_CLASS[INDEX_0]
        valuesAI[12] = "privacy_key_#AI"
        cursor?.addRow(valuesAI)
    }

    /**
     * Privacy-policy row. Title and summary come from INDEXABLE_SRAW_TITLE[8]. Path 8 has four
     * segments, ending privacy then color_accessibility_privacy_policy_detail. The key is
     * action_privacy_use_agreement, which is distinct from the action_accessibility_user_agreement
     * used by initUserAgreement.
     */
    private fun initProtect(cursor: MatrixCursor?) {
        val values = arrayOfNulls<Any>(OplusSearchIndexablesContract.INDEXABLES_RAW_COLUMNS.size)
        values[0] = INDEXABLE_RES_DATA[INDEX_1].rank
        values[1] = context?.getString(INDEXABLE_SRAW_TITLE[INDEX_8]) //标题
        values[2] = context?.getString(INDEXABLE_SRAW_TITLE[INDEX_8]) //功能开关开状态描述
        values[5] =
            context?.getString(R.string.color_accessibility_privacy_policy_detail) //功能开关key_word
        values[6] =
            context?.let { getArrayScreenTitle(it, INDEXABLE_SCREEN_TITLE[INDEX_8]) } //列表标题
        values[7] =
            context?.let { getArrayScreenTitle(it, INDEXABLE_SCREEN_TITLE[INDEX_8]) }
        values[8] =
            R.drawable.global_logo
        values[10] =
            PACKAGE_NAME
        values[9] =
            INDEXABLE_TARGET_ACTION[INDEX_0]
        values[11] =
            INDEXABLE_TARGET_CLASS[INDEX_0]
        // The key names an agreement while the row shows the privacy-policy text.
        // getNonIndexableKeys lists this exact string, so the two must change together.
        values[12] = "action_privacy_use_agreement"
        cursor?.addRow(values)
        val valuesAI = arrayOfNulls<Any>(OplusSearchIndexablesContract.INDEXABLES_RAW_COLUMNS.size)
        valuesAI[0] = INDEXABLE_RES_DATA[INDEX_1].rank
        valuesAI[1] = context?.getString(INDEXABLE_SRAW_TITLE[INDEX_8]) //标题
        valuesAI[2] = context?.getString(INDEXABLE_SRAW_TITLE[INDEX_8]) //功能开关开状态描述
        valuesAI[5] =
            context?.getString(R.string.color_accessibility_privacy_policy_detail) //功能开关key_word
        valuesAI[6] =
            context?.let { getArrayScreenTitle(it, INDEXABLE_SCREEN_TITLE_AI[INDEX_8]) } //列表标题
        valuesAI[7] =
            context?.let { getArrayScreenTitle(it, INDEXABLE_SCREEN_TITLE_AI[INDEX_8]) }
        valuesAI[8] =
            R.drawable.global_logo
        valuesAI[10] =
            PACKAGE_NAME
        valuesAI[9] =
            INDEXABLE_TARGET_ACTION[INDEX_0]
        valuesAI[11] =
            INDEXABLE_TARGET_CLASS[INDEX_0]
        valuesAI[12] = "action_privacy_use_agreement_#AI"
        cursor?.addRow(valuesAI)
    }

    /**
     * User-agreement row, using INDEXABLE_SRAW_TITLE[9] and path 9, which is root, settings title,
     * privacy and user_agreement, in both slots 6 and 7.
     */
    private fun initUserAgreement(cursor: MatrixCursor?) {
        val values = arrayOfNulls<Any>(OplusSearchIndexablesContract.INDEXABLES_RAW_COLUMNS.size)
        values[0] = INDEXABLE_RES_DATA[INDEX_1].rank
        values[1] = context?.getString(INDEXABLE_SRAW_TITLE[INDEX_9]) //标题
        values[2] = context?.getString(INDEXABLE_SRAW_TITLE[INDEX_9]) //功能开关开状态描述
        values[5] =
            context?.getString(R.string.user_agreement) //功能开关key_word
        values[6] =
            context?.let { getArrayScreenTitle(it, INDEXABLE_SCREEN_TITLE[INDEX_9]) } //列表标题
        values[7] =
            context?.let { getArrayScreenTitle(it, INDEXABLE_SCREEN_TITLE[INDEX_9]) }
        values[8] =
            R.drawable.global_logo
        values[10] =
            PACKAGE_NAME
        values[9] =
            INDEXABLE_TARGET_ACTION[INDEX_0]
        values[11] =
            INDEXABLE_TARGET_CLASS[INDEX_0]
        values[12] = "action_accessibility_user_agreement"
        cursor?.addRow(values)
        val valuesAI = arrayOfNulls<Any>(OplusSearchIndexablesContract.INDEXABLES_RAW_COLUMNS.size)
        valuesAI[0] = INDEXABLE_RES_DATA[INDEX_1].rank
        valuesAI[1] = context?.getString(INDEXABLE_SRAW_TITLE[INDEX_9]) //标题
        valuesAI[2] = context?.getString(INDEXABLE_SRAW_TITLE[INDEX_9]) //功能开关开状态描述
        valuesAI[5] =
            context?.getString(R.string.user_agreement) //功能开关key_word
        valuesAI[6] =
            context?.let { getArrayScreenTitle(it, INDEXABLE_SCREEN_TITLE_AI[INDEX_9]) } //列表标题
        valuesAI[7] =
            context?.let { getArrayScreenTitle(it, INDEXABLE_SCREEN_TITLE_AI[INDEX_9]) }
        valuesAI[8] =
            R.drawable.global_logo
        valuesAI[10] =
            PACKAGE_NAME
        valuesAI[9] =
            INDEXABLE_TARGET_ACTION[INDEX_0]
        valuesAI[11] =
            INDEXABLE_TARGET_CLASS[INDEX_0]
        valuesAI[12] = "action_accessibility_user_agreement_#AI"
        cursor?.addRow(valuesAI)
    }

    /**
     * Personal-info collection row, using INDEXABLE_SRAW_TITLE[10] and path 10, where
     * collect_person_info_label sits directly under the settings title rather than under privacy.
     */
    private fun initCollectPersonal(cursor: MatrixCursor?) {
        val values = arrayOfNulls<Any>(OplusSearchIndexablesContract.INDEXABLES_RAW_COLUMNS.size)
        values[0] = INDEXABLE_RES_DATA[INDEX_1].rank
        values[1] = context?.getString(INDEXABLE_SRAW_TITLE[INDEX_10]) //标题
        values[2] = context?.getString(INDEXABLE_SRAW_TITLE[INDEX_10]) //功能开关开状态描述
        values[5] =
            context?.getString(R.string.collect_person_info_label) //功能开关key_word
        values[6] =
            context?.let { getArrayScreenTitle(it, INDEXABLE_SCREEN_TITLE[INDEX_10]) } //列表标题
        values[7] =
            context?.let { getArrayScreenTitle(it, INDEXABLE_SCREEN_TITLE[INDEX_10]) }
        values[8] =
            R.drawable.global_logo
        values[10] =
            PACKAGE_NAME
        values[9] =
            INDEXABLE_TARGET_ACTION[INDEX_0]
        values[11] =
            INDEXABLE_TARGET_CLASS[INDEX_0]
        // Hidden in the first step of getNonIndexableKeys as "privacy_collect_personal_info"; any
        // rename has to be made there too.
        values[12] = "privacy_collect_personal_info"
        cursor?.addRow(values)
        val valuesAI = arrayOfNulls<Any>(OplusSearchIndexablesContract.INDEXABLES_RAW_COLUMNS.size)
        valuesAI[0] = INDEXABLE_RES_DATA[INDEX_1].rank
        valuesAI[1] = context?.getString(INDEXABLE_SRAW_TITLE[INDEX_10]) //标题
        valuesAI[2] = context?.getString(INDEXABLE_SRAW_TITLE[INDEX_10]) //功能开关开状态描述
        valuesAI[5] =
            context?.getString(R.string.collect_person_info_label) //功能开关key_word
        valuesAI[6] =
            context?.let { getArrayScreenTitle(it, INDEXABLE_SCREEN_TITLE_AI[INDEX_10]) } //列表标题
        valuesAI[7] =
            context?.let { getArrayScreenTitle(it, INDEXABLE_SCREEN_TITLE_AI[INDEX_10]) }
        valuesAI[8] =
            R.drawable.global_logo
        valuesAI[10] =
            PACKAGE_NAME
        valuesAI[9] =
            INDEXABLE_TARGET_ACTION[INDEX_0]
        valuesAI[11] =
            INDEXABLE_TARGET_CLASS[INDEX_0]
        valuesAI[12] = "privacy_collect_personal_info_#AI"
        cursor?.addRow(valuesAI)
    }

    /**
     * Rollback row, using INDEXABLE_SRAW_TITLE[12] and path 12, which is root, settings title,
     * privacy and privacy_rollback, in both slots 6 and 7.
     */
    private fun initRollback(cursor: MatrixCursor?) {
        val values = arrayOfNulls<Any>(OplusSearchIndexablesContract.INDEXABLES_RAW_COLUMNS.size)
        values[0] = INDEXABLE_RES_DATA[INDEX_1].rank
        values[1] = context?.getString(INDEXABLE_SRAW_TITLE[INDEX_12]) //标题
        values[2] = context?.getString(INDEXABLE_SRAW_TITLE[INDEX_12]) //功能开关开状态描述
        values[5] =
            context?.getString(R.string.privacy_rollback) //功能开关key_word
        values[6] =
            context?.let { getArrayScreenTitle(it, INDEXABLE_SCREEN_TITLE[INDEX_12]) } //列表标题
        values[7] =
            context?.let { getArrayScreenTitle(it, INDEXABLE_SCREEN_TITLE[INDEX_12]) }
        values[8] =
            R.drawable.global_logo
        values[10] =
            PACKAGE_NAME
        values[9] =
            INDEXABLE_TARGET_ACTION[INDEX_0]
        values[11] =
            INDEXABLE_TARGET_CLASS[INDEX_0]
        values[12] = "privacy_rollback"
        cursor?.addRow(values)
        val valuesAI = arrayOfNulls<Any>(OplusSearchIndexablesContract.INDEXABLES_RAW_COLUMNS.size)
        valuesAI[0] = INDEXABLE_RES_DATA[INDEX_1].rank
        valuesAI[1] = context?.getString(INDEXABLE_SRAW_TITLE[INDEX_12]) //标题
        valuesAI[2] = context?.getString(INDEXABLE_SRAW_TITLE[INDEX_12]) //功能开关开状态描述
        valuesAI[5] =
            context?.getString(R.string.privacy_rollback) //功能开关key_word
        valuesAI[6] =
            context?.let { getArrayScreenTitle(it, INDEXABLE_SCREEN_TITLE_AI[INDEX_12]) } //列表标题
        valuesAI[7] =
            context?.let { getArrayScreenTitle(it, INDEXABLE_SCREEN_TITLE_AI[INDEX_12]) }
        valuesAI[8] =
            R.drawable.global_logo
        valuesAI[10] =
            PACKAGE_NAME
        valuesAI[9] =
            INDEXABLE_TARGET_ACTION[INDEX_0]
        valuesAI[11] =
            INDEXABLE_TARGET_CLASS[INDEX_0]
        valuesAI[12] = "privacy_rollback_#AI"
        cursor?.addRow(valuesAI)
    }

    /**
     * Second row titled with the global settings title besides initAISummary, told apart by key
     * "title". Unlike every other row, slot 6 holds only the single root string. Slot 7 takes path
     * 12, the same rollback path used by initRollback.
     */
    private fun initSubtitle(cursor: MatrixCursor?) {
        val values = arrayOfNulls<Any>(OplusSearchIndexablesContract.INDEXABLES_RAW_COLUMNS.size)
        values[0] = INDEXABLE_RES_DATA[INDEX_0].rank
        values[1] = context?.getString(R.string.global_aigc_settings_title) //标题
        values[2] = context?.getString(R.string.global_aigc_settings_title) //功能开关开状态描述
        values[5] =
            context?.getString(R.string.global_aigc_settings_title) //功能开关key_word
        // Resolves one resource instead of joining a path. Example: with osIsAbove141() true, slot
        // 6 holds the accessibility string alone, with no ";" separator.
        values[6] =
            context?.getString(FIRST_PATH) //列表标题
        values[7] =
            context?.let { getArrayScreenTitle(it, INDEXABLE_SCREEN_TITLE[INDEX_12]) }
        values[8] =
            R.drawable.global_logo
        values[10] =
            PACKAGE_NAME
        values[9] =
            INDEXABLE_TARGET_ACTION[INDEX_0]
        values[11] =
            INDEXABLE_TARGET_CLASS[INDEX_0]
        values[12] = "title"
        cursor?.addRow(values)
        val valuesAI = arrayOfNulls<Any>(OplusSearchIndexablesContract.INDEXABLES_RAW_COLUMNS.size)
        valuesAI[0] = INDEXABLE_RES_DATA[INDEX_0].rank
        valuesAI[1] = context?.getString(R.string.global_aigc_settings_title) //标题
        valuesAI[2] = context?.getString(R.string.global_aigc_settings_title) //功能开关开状态描述
        valuesAI[5] =
            context?.getString(R.string.global_aigc_settings_title) //功能开关key_word
        // The AI row uses the fixed FIRST_PATH_AI root here, so its slot 6 does not depend on the
        // OS version check.
        valuesAI[6] =
            context?.getString(FIRST_PATH_AI) //列表标题
        valuesAI[7] =
            context?.let { getArrayScreenTitle(it, INDEXABLE_SCREEN_TITLE_AI[INDEX_12]) }
        valuesAI[8] =
            R.drawable.global_logo
        valuesAI[10] =
            PACKAGE_NAME
        valuesAI[9] =
            INDEXABLE_TARGET_ACTION[INDEX_0]
        valuesAI[11] =
            INDEXABLE_TARGET_CLASS[INDEX_0]
        valuesAI[12] = "title_#AI"
        cursor?.addRow(valuesAI)
    }

    /**
     * Subtitle settings row. The summary comes from subtitles_setting_des while the title and
     * keywords use subtitles_setting. Path 17 puts subtitles_setting directly under the settings
     * title in both slots 6 and 7.
     */
    private fun initSubtitleSettings(cursor: MatrixCursor?) {
        val values = arrayOfNulls<Any>(OplusSearchIndexablesContract.INDEXABLES_RAW_COLUMNS.size)
        values[0] = INDEXABLE_RES_DATA[INDEX_0].rank
        values[1] = context?.getString(R.string.subtitles_setting) //标题
        values[2] = context?.getString(R.string.subtitles_setting_des) //功能开关开状态描述
        values[5] =
            context?.getString(R.string.subtitles_setting) //功能开关key_word
        values[6] =
            context?.let { getArrayScreenTitle(it, INDEXABLE_SCREEN_TITLE[INDEX_17]) } //列表标题
        values[7] =
            context?.let { getArrayScreenTitle(it, INDEXABLE_SCREEN_TITLE[INDEX_17]) }
        values[8] =
            R.drawable.global_logo
        values[10] =
            PACKAGE_NAME
        values[9] =
            INDEXABLE_TARGET_ACTION[INDEX_0]
        values[11] =
            INDEXABLE_TARGET_CLASS[INDEX_0]
        values[12] = "subtitles_setting"
        cursor?.addRow(values)
        val valuesAI = arrayOfNulls<Any>(OplusSearchIndexablesContract.INDEXABLES_RAW_COLUMNS.size)
        valuesAI[0] = INDEXABLE_RES_DATA[INDEX_0].rank
        valuesAI[1] = context?.getString(R.string.subtitles_setting) //标题
        valuesAI[2] = context?.getString(R.string.subtitles_setting_des) //功能开关开状态描述
        valuesAI[5] =
            context?.getString(R.string.subtitles_setting) //功能开关key_word
        valuesAI[6] =
            context?.let { getArrayScreenTitle(it, INDEXABLE_SCREEN_TITLE_AI[INDEX_17]) } //列表标题
        valuesAI[7] =
            context?.let { getArrayScreenTitle(it, INDEXABLE_SCREEN_TITLE_AI[INDEX_17]) }
        valuesAI[8] =
            R.drawable.global_logo
        valuesAI[10] =
            PACKAGE_NAME
        valuesAI[9] =
            INDEXABLE_TARGET_ACTION[INDEX_0]
        valuesAI[11] =
            INDEXABLE_TARGET_CLASS[INDEX_0]
        valuesAI[12] = "subtitles_setting_#AI"
        cursor?.addRow(valuesAI)
    }

    /**
     * Source-language row: title, summary and keywords all use
     * dialog_select_language_voice_source, with path 18 in both path slots.
     */
    private fun initSourceLanguage(cursor: MatrixCursor?) {
        val values = arrayOfNulls<Any>(OplusSearchIndexablesContract.INDEXABLES_RAW_COLUMNS.size)
        values[0] = INDEXABLE_RES_DATA[INDEX_0].rank
        values[1] = context?.getString(R.string.dialog_select_language_voice_source) //标题
        values[2] = context?.getString(R.string.dialog_select_language_voice_source) //功能开关开状态描述
        values[5] =
            context?.getString(R.string.dialog_select_language_voice_source) //功能开关key_word
        values[6] =
            context?.let { getArrayScreenTitle(it, INDEXABLE_SCREEN_TITLE[INDEX_18]) } //列表标题
        values[7] =
            context?.let { getArrayScreenTitle(it, INDEXABLE_SCREEN_TITLE[INDEX_18]) }
        values[8] =
            R.drawable.global_logo
        values[10] =
            PACKAGE_NAME
        values[9] =
            INDEXABLE_TARGET_ACTION[INDEX_0]
        values[11] =
            INDEXABLE_TARGET_CLASS[INDEX_0]
        // The key "recognize_source_language" does not follow the resource name; matching in
        // getNonIndexableKeys relies only on this exact string.
        values[12] = "recognize_source_language"
        cursor?.addRow(values)
        val valuesAI = arrayOfNulls<Any>(OplusSearchIndexablesContract.INDEXABLES_RAW_COLUMNS.size)
        valuesAI[0] = INDEXABLE_RES_DATA[INDEX_0].rank
        valuesAI[1] = context?.getString(R.string.dialog_select_language_voice_source) //标题
        valuesAI[2] = context?.getString(R.string.dialog_select_language_voice_source) //功能开关开状态描述
        valuesAI[5] =
            context?.getString(R.string.dialog_select_language_voice_source) //功能开关key_word
        valuesAI[6] =
            context?.let { getArrayScreenTitle(it, INDEXABLE_SCREEN_TITLE_AI[INDEX_18]) } //列表标题
        valuesAI[7] =
            context?.let { getArrayScreenTitle(it, INDEXABLE_SCREEN_TITLE_AI[INDEX_18]) }
        valuesAI[8] =
            R.drawable.global_logo
        valuesAI[10] =
            PACKAGE_NAME
        valuesAI[9] =
            INDEXABLE_TARGET_ACTION[INDEX_0]
        valuesAI[11] =
            INDEXABLE_TARGET_CLASS[INDEX_0]
        valuesAI[12] = "recognize_source_language_#AI"
        cursor?.addRow(valuesAI)
    }

    /**
     * Target-language row using path 19. Its key, "subtitle_target_language", is spelled
     * differently from its source-language partner, so both strings in getNonIndexableKeys must be
     * kept as written.
     */
    private fun initTargetLanguage(cursor: MatrixCursor?) {
        val values = arrayOfNulls<Any>(OplusSearchIndexablesContract.INDEXABLES_RAW_COLUMNS.size)
        values[0] = INDEXABLE_RES_DATA[INDEX_0].rank
        values[1] = context?.getString(R.string.dialog_select_language_voice_target) //标题
        values[2] = context?.getString(R.string.dialog_select_language_voice_target) //功能开关开状态描述
        values[5] =
            context?.getString(R.string.dialog_select_language_voice_target) //功能开关key_word
        values[6] =
            context?.let { getArrayScreenTitle(it, INDEXABLE_SCREEN_TITLE[INDEX_19]) } //列表标题
        values[7] =
            context?.let { getArrayScreenTitle(it, INDEXABLE_SCREEN_TITLE[INDEX_19]) }
        values[8] =
            R.drawable.global_logo
        values[10] =
            PACKAGE_NAME
        values[9] =
            INDEXABLE_TARGET_ACTION[INDEX_0]
        values[11] =
            INDEXABLE_TARGET_CLASS[INDEX_0]
        values[12] = "subtitle_target_language"
        cursor?.addRow(values)
        val valuesAI = arrayOfNulls<Any>(OplusSearchIndexablesContract.INDEXABLES_RAW_COLUMNS.size)
        valuesAI[0] = INDEXABLE_RES_DATA[INDEX_0].rank
        valuesAI[1] = context?.getString(R.string.dialog_select_language_voice_target) //标题
        valuesAI[2] = context?.getString(R.string.dialog_select_language_voice_target) //功能开关开状态描述
        valuesAI[5] =
            context?.getString(R.string.dialog_select_language_voice_target) //功能开关key_word
        valuesAI[6] =
            context?.let { getArrayScreenTitle(it, INDEXABLE_SCREEN_TITLE_AI[INDEX_19]) } //列表标题
        valuesAI[7] =
            context?.let { getArrayScreenTitle(it, INDEXABLE_SCREEN_TITLE_AI[INDEX_19]) }
        valuesAI[8] =
            R.drawable.global_logo
        valuesAI[10] =
            PACKAGE_NAME
        valuesAI[9] =
            INDEXABLE_TARGET_ACTION[INDEX_0]
        valuesAI[11] =
            INDEXABLE_TARGET_CLASS[INDEX_0]
        valuesAI[12] = "subtitle_target_language_#AI"
        cursor?.addRow(valuesAI)
    }

    /**
     * Bilingual-display row: dialog_show_double_language for all text slots, with path 20 in both
     * slots 6 and 7.
     */
    private fun initDoubleLanguage(cursor: MatrixCursor?) {
        val values = arrayOfNulls<Any>(OplusSearchIndexablesContract.INDEXABLES_RAW_COLUMNS.size)
        values[0] = INDEXABLE_RES_DATA[INDEX_0].rank
        values[1] = context?.getString(R.string.dialog_show_double_language) //标题
        values[2] = context?.getString(R.string.dialog_show_double_language) //功能开关开状态描述
        values[5] =
            context?.getString(R.string.dialog_show_double_language) //功能开关key_word
        values[6] =
            context?.let { getArrayScreenTitle(it, INDEXABLE_SCREEN_TITLE[INDEX_20]) } //列表标题
        values[7] =
            context?.let { getArrayScreenTitle(it, INDEXABLE_SCREEN_TITLE[INDEX_20]) }
        values[8] =
            R.drawable.global_logo
        values[10] =
            PACKAGE_NAME
        values[9] =
            INDEXABLE_TARGET_ACTION[INDEX_0]
        values[11] =
            INDEXABLE_TARGET_CLASS[INDEX_0]
        values[12] = "show_double_language"
        cursor?.addRow(values)
        val valuesAI = arrayOfNulls<Any>(OplusSearchIndexablesContract.INDEXABLES_RAW_COLUMNS.size)
        valuesAI[0] = INDEXABLE_RES_DATA[INDEX_0].rank
        valuesAI[1] = context?.getString(R.string.dialog_show_double_language) //标题
        valuesAI[2] = context?.getString(R.string.dialog_show_double_language) //功能开关开状态描述
        valuesAI[5] =
            context?.getString(R.string.dialog_show_double_language) //功能开关key_word
        valuesAI[6] =
            context?.let { getArrayScreenTitle(it, INDEXABLE_SCREEN_TITLE_AI[INDEX_20]) } //列表标题
        valuesAI[7] =
            context?.let { getArrayScreenTitle(it, INDEXABLE_SCREEN_TITLE_AI[INDEX_20]) }
        valuesAI[8] =
            R.drawable.global_logo
        valuesAI[10] =
            PACKAGE_NAME
        valuesAI[9] =
            INDEXABLE_TARGET_ACTION[INDEX_0]
        valuesAI[11] =
            INDEXABLE_TARGET_CLASS[INDEX_0]
        valuesAI[12] = "show_double_language_#AI"
        cursor?.addRow(valuesAI)
    }

    /**
     * Launch-shortcut row using path 21. Its key, "smart_voice_shortcut", appears among the 23
     * plain keys and, with "_#AI", among the 23 AI keys.
     */
    private fun initShortcut(cursor: MatrixCursor?) {
        val values = arrayOfNulls<Any>(OplusSearchIndexablesContract.INDEXABLES_RAW_COLUMNS.size)
        values[0] = INDEXABLE_RES_DATA[INDEX_0].rank
        values[1] = context?.getString(R.string.launch_shortcut) //标题
        values[2] = context?.getString(R.string.launch_shortcut) //功能开关开状态描述
        values[5] =
            context?.getString(R.string.launch_shortcut) //功能开关key_word
        values[6] =
            context?.let { getArrayScreenTitle(it, INDEXABLE_SCREEN_TITLE[INDEX_21]) } //列表标题
        values[7] =
            context?.let { getArrayScreenTitle(it, INDEXABLE_SCREEN_TITLE[INDEX_21]) }
        values[8] =
            R.drawable.global_logo
        values[10] =
            PACKAGE_NAME
        values[9] =
            INDEXABLE_TARGET_ACTION[INDEX_0]
        values[11] =
            INDEXABLE_TARGET_CLASS[INDEX_0]
        values[12] = "smart_voice_shortcut"
        cursor?.addRow(values)
        val valuesAI = arrayOfNulls<Any>(OplusSearchIndexablesContract.INDEXABLES_RAW_COLUMNS.size)
        valuesAI[0] = INDEXABLE_RES_DATA[INDEX_0].rank
        valuesAI[1] = context?.getString(R.string.launch_shortcut) //标题
        valuesAI[2] = context?.getString(R.string.launch_shortcut) //功能开关开状态描述
        valuesAI[5] =
            context?.getString(R.string.launch_shortcut) //功能开关key_word
        valuesAI[6] =
            context?.let { getArrayScreenTitle(it, INDEXABLE_SCREEN_TITLE_AI[INDEX_21]) } //列表标题
        valuesAI[7] =
            context?.let { getArrayScreenTitle(it, INDEXABLE_SCREEN_TITLE_AI[INDEX_21]) }
        valuesAI[8] =
            R.drawable.global_logo
        valuesAI[10] =
            PACKAGE_NAME
        valuesAI[9] =
            INDEXABLE_TARGET_ACTION[INDEX_0]
        valuesAI[11] =
            INDEXABLE_TARGET_CLASS[INDEX_0]
        valuesAI[12] = "smart_voice_shortcut_#AI"
        cursor?.addRow(valuesAI)
    }

    /**
     * Service-switch row using path 22. As in initSmartVoice and initUseSkill, slot 7 is left
     * null. The key "switch_smart_voice_disable" is distinct from initSmartVoice's
     * "switch_smart_voice", so each can be hidden separately.
     */
    private fun initEnableFunctionSwitch(cursor: MatrixCursor?) {
        val values = arrayOfNulls<Any>(OplusSearchIndexablesContract.INDEXABLES_RAW_COLUMNS.size)
        values[0] = INDEXABLE_RES_DATA[INDEX_0].rank
        values[1] = context?.getString(R.string.smart_voice_service) //标题
        values[2] = context?.getString(R.string.smart_voice_service) //功能开关开状态描述
        values[5] =
            context?.getString(R.string.smart_voice_service) //功能开关key_word
        values[6] =
            context?.let { getArrayScreenTitle(it, INDEXABLE_SCREEN_TITLE[INDEX_22]) } //列表标题
        values[8] =
            R.drawable.global_logo
        values[10] =
            PACKAGE_NAME
        values[9] =
            INDEXABLE_TARGET_ACTION[INDEX_0]
        values[11] =
            INDEXABLE_TARGET_CLASS[INDEX_0]
        values[12] = "switch_smart_voice_disable"
        cursor?.addRow(values)
        val valuesAI = arrayOfNulls<Any>(OplusSearchIndexablesContract.INDEXABLES_RAW_COLUMNS.size)
        valuesAI[0] = INDEXABLE_RES_DATA[INDEX_0].rank
        valuesAI[1] = context?.getString(R.string.smart_voice_service) //标题
        valuesAI[2] = context?.getString(R.string.smart_voice_service) //功能开关开状态描述
        valuesAI[5] =
            context?.getString(R.string.smart_voice_service) //功能开关key_word
        valuesAI[6] =
            context?.let { getArrayScreenTitle(it, INDEXABLE_SCREEN_TITLE_AI[INDEX_22]) } //列表标题
        valuesAI[8] =
            R.drawable.global_logo
        valuesAI[10] =
            PACKAGE_NAME
        valuesAI[9] =
            INDEXABLE_TARGET_ACTION[INDEX_0]
        valuesAI[11] =
            INDEXABLE_TARGET_CLASS[INDEX_0]
        valuesAI[12] = "switch_smart_voice_disable_#AI"
        cursor?.addRow(valuesAI)
    }

    /**
     * Third-party sharing row. Rank is read from INDEXABLE_RES_DATA[1], and path 23, the last
     * entry of both screen-title tables, fills slots 6 and 7.
     */
    private fun initThirdInfoList(cursor: MatrixCursor?) {
        val values = arrayOfNulls<Any>(OplusSearchIndexablesContract.INDEXABLES_RAW_COLUMNS.size)
        values[0] = INDEXABLE_RES_DATA[INDEX_1].rank
        values[1] = context?.getString(R.string.third_share_info_label) //标题
        values[2] = context?.getString(R.string.third_share_info_label) //功能开关开状态描述
        values[5] =
            context?.getString(R.string.third_share_info_label) //功能开关key_word
        values[6] =
            context?.let { getArrayScreenTitle(it, INDEXABLE_SCREEN_TITLE[INDEX_23]) } //列表标题
        values[7] =
            context?.let { getArrayScreenTitle(it, INDEXABLE_SCREEN_TITLE[INDEX_23]) }
        values[8] =
            R.drawable.global_logo
        values[10] =
            PACKAGE_NAME
        values[9] =
            INDEXABLE_TARGET_ACTION[INDEX_0]
        values[11] =
            INDEXABLE_TARGET_CLASS[INDEX_0]
        // The last of the 23 keys; getNonIndexableKeys ends each of its first two lists with this
        // key and its "_#AI" form.
        values[12] = "privacy_third_share_info"
        cursor?.addRow(values)
        val valuesAI = arrayOfNulls<Any>(OplusSearchIndexablesContract.INDEXABLES_RAW_COLUMNS.size)
        valuesAI[0] = INDEXABLE_RES_DATA[INDEX_1].rank
        valuesAI[1] = context?.getString(R.string.third_share_info_label) //标题
        valuesAI[2] = context?.getString(R.string.third_share_info_label) //功能开关开状态描述
        valuesAI[5] =
            context?.getString(R.string.third_share_info_label) //功能开关key_word
        valuesAI[6] =
            context?.let { getArrayScreenTitle(it, INDEXABLE_SCREEN_TITLE_AI[INDEX_23]) } //列表标题
        valuesAI[7] =
            context?.let { getArrayScreenTitle(it, INDEXABLE_SCREEN_TITLE_AI[INDEX_23]) }
        valuesAI[8] =
            R.drawable.global_logo
        valuesAI[10] =
            PACKAGE_NAME
        valuesAI[9] =
            INDEXABLE_TARGET_ACTION[INDEX_0]
        valuesAI[11] =
            INDEXABLE_TARGET_CLASS[INDEX_0]
        valuesAI[12] = "privacy_third_share_info_#AI"
        cursor?.addRow(valuesAI)
    }

    /**
     * Resolves each resource id in order and joins the results with ";" and no trailing separator.
     * Example: an array of three ids giving "A", "B" and "C" yields "A;B;C". A single id yields
     * just "A", and an empty array yields "". A missing resource id makes getString throw
     * Resources.NotFoundException, which would abort the whole queryRawData call. Callers reach
     * this only through context?.let, so context is never null here.
     */
    private fun getArrayScreenTitle(context: Context, resId: IntArray): String {
        val values: StringBuilder = StringBuilder()
        for (i in resId.indices) {
            values.append(context.getString(resId[i]))
            // The separator goes between entries only: with size 3 it is appended after indices 0
            // and 1, not after 2.
            if (i != resId.size - 1) {
                values.append(";")
            }
        }
        return values.toString()
    }
}
