/*
 * Fills a COUIPrivacyPolicyView with text: a title, a formatted update date, intro paragraphs, and
 * then three blocks of thirteen label-and-value lines each. Labels and most values are resolved
 * from string resources, while a few values are literals. Some literal values are also passed to
 * setLink, and their click handlers open them through an ACTION_VIEW intent. When the starting
 * context is not an Activity, each handler first calls the router's ExitListener and adds
 * FLAG_ACTIVITY_NEW_TASK. The only entry point is bind, and the private builders run in the
 * sequence bind sets.
 */
package com.coloros.accessibilityassistant.subtitle.settings

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import com.coloros.accessibilityassistant.common.R
import com.coloros.accessibilityassistant.utils.AppLog
import com.garberex.appcompat.privacypolicy.COUIPrivacyPolicyView
import com.garberex.appcompat.privacypolicy.body
import com.garberex.appcompat.privacypolicy.boldBody
import com.garberex.appcompat.privacypolicy.section
import com.garberex.appcompat.privacypolicy.spanBuilder
import com.garberex.appcompat.privacypolicy.title
import java.text.DateFormat
import java.util.Calendar
import subtitle.ExitListener
import subtitle.SubtitleImplRouter

/**
 * Keeps only the Context used to resolve string resources, so every call to bind builds its text
 * from that context's current resources and locale.
 */
class CallTypeHelper(private val context: Context) {

    companion object

    /**
     * Resolves a plain resource with no format arguments through the constructor context, unlike
     * the this.context calls inside the builder lambdas.
     */
    private fun getStringRes(resId: Int): String {
        return context.getResources().getString(resId)
    }

    /**
     * Runs the intro builder first and then the three detail blocks, so the order of these calls
     * is the order in which content is handed to the view.
     */
    fun bind(couiPolicyView: COUIPrivacyPolicyView) {
        addIntroSections(couiPolicyView)

        addDomesticSection(couiPolicyView)

        addDeepseekSection(couiPolicyView)

        addClosedSourceSection(couiPolicyView)
    }

    /**
     * Adds the heading and three intro sections; only the second needs formatting work, because it
     * turns a fixed calendar date into locale text.
     */
    private fun addIntroSections(view: COUIPrivacyPolicyView) {
        view.title {
            getStringRes(R.string.domestic_third_share_info_label)
        }
        view.section {
            // LONG style produces a spelled-out date that depends on the locale, so the shown text
            // changes with the device language.
            val df = DateFormat.getDateInstance(DateFormat.LONG)
            val calendar = Calendar.getInstance()
            // Calendar months are zero-based, so the middle argument is one less than the month
            // that is displayed; the time fields keep the current time, but the date-only format
            // ignores them.
            calendar.set(2025, 7, 18)
            val dateStr = df.format(calendar.time)
            // The formatted date fills the resource's placeholder, and the result goes through
            // spanBuilder instead of being returned as a plain string.
            body { this.context.getString(R.string.domestic_privacy_updated_time, dateStr).spanBuilder(this) }
        }
        view.section {
            body { getStringRes(R.string.third_share_info_head) }
        }
        view.section {
            boldBody { this.context.getString(R.string.third_share_info_subtitle) }
        }
    }

    /**
     * Builds the first block; every line pairs a label resource with one value, so its text can
     * differ by language while keeping the same structure.
     */
    private fun addDomesticSection(view: COUIPrivacyPolicyView) {
        view.section {
            body {
                // Each label takes one format argument; for example, a label "X: %s" with the
                // value "Y" gives "X: Y". Lines are joined with newlines and the last line has
                // none. The sixth, tenth, eleventh and thirteenth values are literals rather than
                // resources.
                val domesticText = "${this.context.getString(R.string.third_share_info_detail_1a, getStringRes(R.string.third_share_info_detail_1a_1))}\n" +
                        "${this.context.getString(R.string.third_share_info_detail_2a, getStringRes(R.string.third_share_info_detail_2a_1))}\n" +
                        "${this.context.getString(R.string.third_share_info_detail_3a, getStringRes(R.string.third_share_info_detail_3a_1))}\n" +
                        "${this.context.getString(R.string.third_share_info_detail_4a, getStringRes(R.string.third_share_info_detail_4a_1))}\n" +
                        "${this.context.getString(R.string.third_share_info_detail_5a, getStringRes(R.string.third_share_info_detail_5a_1))}\n" +
                        "${this.context.getString(R.string.third_share_info_detail_6a, "real-time transcription end-to-end model")}\n" +
                        "${this.context.getString(R.string.third_share_info_detail_7a, getStringRes(R.string.third_share_info_detail_7_1))}\n" +
                        "${this.context.getString(R.string.third_share_info_detail_8a, getStringRes(R.string.third_share_info_detail_8_1))}\n" +
                        "${this.context.getString(R.string.third_share_info_detail_9a, getStringRes(R.string.third_share_info_detail_9_1))}\n" +
                        "${this.context.getString(R.string.third_share_info_detail_10a, "13000000000")}\n" +
                        "${this.context.getString(R.string.third_share_info_detail_11a, "https://learn.microsoft.com/en-us/legal/cognitive-services/speech-service/speech-to-text/data-privacy-security")}\n" +
                        "${this.context.getString(R.string.third_share_info_detail_12a, getStringRes(R.string.third_share_info_detail_12_1))}\n" +
                        "${this.context.getString(R.string.third_share_info_detail_13a, "2017-11-13")}"

                // The string given to setLink is the same literal placed on the eleventh line, so
                // it appears verbatim in the text it is attached to.
                domesticText.spanBuilder(this)
                    .setLink(
                        "https://learn.microsoft.com/en-us/legal/cognitive-services/speech-service/speech-to-text/data-privacy-security"
                    ) { widget: View ->
                        val intent = Intent()
                        // An implicit VIEW intent with a web URI leaves the choice of app to the
                        // system, so no component name is needed.
                        intent.setAction(Intent.ACTION_VIEW)
                        intent.setData(Uri.parse("https://learn.microsoft.com/en-us/legal/cognitive-services/speech-service/speech-to-text/data-privacy-security"))
                        // Wraps the whole launch, so any throw, including no app handling the URI,
                        // ends in a debug log instead of escaping the click handler.
                        runCatching {
                            // Starting from a non-Activity context needs a new task
                            if (this.context !is Activity) {
                                // getUiInterface must return null or an ExitListener; any other
                                // type makes the cast throw, runCatching logs it, and the page is
                                // not opened.
                                val exitListener = SubtitleImplRouter.instance.getUiInterface() as ExitListener?
                                if (exitListener != null) {
                                    // onExit runs before startActivity, so the caller gets its
                                    // exit callback even if the launch that follows fails.
                                    exitListener.onExit()
                                }
                                // The flag is added only on this path; from an Activity the page
                                // opens in the caller's own task.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            }
                            // Launches with the same this.context the Activity check tested, so
                            // the flag decision always matches the context that starts the page.
                            this.context.startActivity(intent)
                        }.onFailure { e ->
                            AppLog.debug(
                                "ThirdShareInfoViewEx",
                                "setWebLink2(), error,${e.message}"
                            )
                        }
                    }
            }
        }
    }

    /**
     * Builds the second block with the first block's layout, but its first line uses the detail_14
     * label with a name resource. Its sixth and tenth through thirteenth values are literals.
     */
    private fun addDeepseekSection(view: COUIPrivacyPolicyView) {
        view.section {
            body {
                val deepseekText = "${this.context.getString(R.string.third_share_info_detail_14, getStringRes(R.string.third_share_info_deepseek_name))}\n" +
                        "${this.context.getString(R.string.third_share_info_detail_2a, getStringRes(R.string.third_share_info_detail_15_1))}\n" +
                        "${this.context.getString(R.string.third_share_info_detail_3a, getStringRes(R.string.third_share_info_detail_16_1))}\n" +
                        "${this.context.getString(R.string.third_share_info_detail_4a, getStringRes(R.string.third_share_info_detail_17_1))}\n" +
                        "${this.context.getString(R.string.third_share_info_detail_5a, getStringRes(R.string.third_share_info_detail_18_1))}\n" +
                        "${this.context.getString(R.string.third_share_info_detail_6a, "Deepseek-V3")}\n" +
                        "${this.context.getString(R.string.third_share_info_detail_7a, getStringRes(R.string.third_share_info_detail_20_1))}\n" +
                        "${this.context.getString(R.string.third_share_info_detail_8a, getStringRes(R.string.third_share_info_detail_21_1))}\n" +
                        "${this.context.getString(R.string.third_share_info_detail_9a, getStringRes(R.string.third_share_info_detail_22_1))}\n" +
                        "${this.context.getString(R.string.third_share_info_detail_10a, "https://www.volcengine.com/")}\n" +
                        "${this.context.getString(R.string.third_share_info_detail_11a, "https://www.volcengine.com/docs/6256/64902")}\n" +
                        "${this.context.getString(R.string.third_share_info_detail_12a, "Beijing-DeepseekChat-202404280016")}\n" +
                        "${this.context.getString(R.string.third_share_info_detail_13a, "20240428")}"

                // Chains two setLink calls, one for each literal on the tenth and eleventh lines;
                // each handler opens only its own address.
                deepseekText.spanBuilder(this)
                    .setLink(
                        "https://www.volcengine.com/"
                    ) { widget: View ->
                        val intent = Intent()
                        intent.setAction(Intent.ACTION_VIEW)
                        intent.setData(Uri.parse("https://www.volcengine.com/"))
                        // Same launch steps as the first block: the exit callback and new-task
                        // flag apply only when this.context is not an Activity, and failures are
                        // only logged.
                        runCatching {
                            if (this.context !is Activity) {
                                val exitListener = SubtitleImplRouter.instance.getUiInterface() as ExitListener?
                                if (exitListener != null) {
                                    exitListener.onExit()
                                }
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            }
                            this.context.startActivity(intent)
                        }.onFailure { e ->
                            AppLog.debug(
                                "ThirdShareInfoViewEx",
                                "setWebLink1(), error,${e.message}"
                            )
                        }
                    }.setLink(
                        "https://www.volcengine.com/docs/6256/64902"
                    ) { widget: View ->
                        val intent = Intent()
                        intent.setAction(Intent.ACTION_VIEW)
                        intent.setData(Uri.parse("https://www.volcengine.com/docs/6256/64902"))
                        // This handler repeats the one above with its own URI; changing the launch
                        // rules means editing every copy in this file.
                        runCatching {
                            if (this.context !is Activity) {
                                val exitListener =
                                    SubtitleImplRouter.instance.getUiInterface() as ExitListener?
                                if (exitListener != null) {
                                    exitListener.onExit()
                                }
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            }
                            this.context.startActivity(intent)
                        }.onFailure { e ->
                            AppLog.debug(
                                "ThirdShareInfoViewEx",
                                "setWebLink2(), error,${e.message}"
                            )
                        }
                    }
            }
        }
    }

    /**
     * Builds the third block with the second block's layout and shares the 15_1, 18_1, 20_1, 21_1
     * and 22_1 value resources with it. Its own name, company and detail resources fill lines one,
     * three and four.
     */
    private fun addClosedSourceSection(view: COUIPrivacyPolicyView) {
        view.section {
            body {
                // The sixth and tenth through thirteenth values are literals again, so wording
                // changes there do not go through resources or translation.
                val closedSourceText = "${this.context.getString(R.string.third_share_info_detail_14, getStringRes(R.string.third_share_info_closesource_name))}\n" +
                        "${this.context.getString(R.string.third_share_info_detail_2a, getStringRes(R.string.third_share_info_detail_15_1))}\n" +
                        "${this.context.getString(R.string.third_share_info_detail_3a, getStringRes(R.string.third_share_info_closesource_company))}\n" +
                        "${this.context.getString(R.string.third_share_info_detail_4a, getStringRes(R.string.third_share_info_closesource_detail))}\n" +
                        "${this.context.getString(R.string.third_share_info_detail_5a, getStringRes(R.string.third_share_info_detail_18_1))}\n" +
                        "${this.context.getString(R.string.third_share_info_detail_6a, "Step-1o-vision-32k")}\n" +
                        "${this.context.getString(R.string.third_share_info_detail_7a, getStringRes(R.string.third_share_info_detail_20_1))}\n" +
                        "${this.context.getString(R.string.third_share_info_detail_8a, getStringRes(R.string.third_share_info_detail_21_1))}\n" +
                        "${this.context.getString(R.string.third_share_info_detail_9a, getStringRes(R.string.third_share_info_detail_22_1))}\n" +
                        "${this.context.getString(R.string.third_share_info_detail_10a, "https://www.stepfun.com/company")}\n" +
                        "${this.context.getString(R.string.third_share_info_detail_11a, "https://yuewen.cn/legal/privacy")}\n" +
                        "${this.context.getString(R.string.third_share_info_detail_12a, "Shanghai-JieYue-20231106")}\n" +
                        "${this.context.getString(R.string.third_share_info_detail_13a, "2023/11/24")}"

                // Attaches links to the literals on the tenth and eleventh lines; each setLink
                // string must match the text exactly for the handler to apply to it.
                closedSourceText.spanBuilder(this)
                    .setLink(
                        "https://www.stepfun.com/company"
                    ) { widget: View ->
                        val intent = Intent()
                        intent.setAction(Intent.ACTION_VIEW)
                        intent.setData(Uri.parse("https://www.stepfun.com/company"))
                        // When this.context is not an Activity, the exit callback runs before the
                        // launch, and a thrown exception is caught and logged under the shared
                        // tag.
                        runCatching {
                            if (this.context !is Activity) {
                                val exitListener = SubtitleImplRouter.instance.getUiInterface() as ExitListener?
                                if (exitListener != null) {
                                    exitListener.onExit()
                                }
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            }
                            this.context.startActivity(intent)
                        }.onFailure { e ->
                            AppLog.debug(
                                "ThirdShareInfoViewEx",
                                "setWebLink1(), error,${e.message}"
                            )
                        }
                    }.setLink(
                        "https://yuewen.cn/legal/privacy"
                    ) { widget: View ->
                        val intent = Intent()
                        intent.setAction(Intent.ACTION_VIEW)
                        intent.setData(Uri.parse("https://yuewen.cn/legal/privacy"))
                        // The exit callback fires before startActivity, so a failed launch still
                        // leaves onExit already called, and only a debug log records the error.
                        runCatching {
                            if (this.context !is Activity) {
                                val exitListener =
                                    SubtitleImplRouter.instance.getUiInterface() as ExitListener?
                                if (exitListener != null) {
                                    exitListener.onExit()
                                }
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            }
                            // Uses the same context as the Activity check above, so the launch
                            // matches whether the flag was added.
                            this.context.startActivity(intent)
                        }.onFailure { e ->
                            AppLog.debug(
                                "ThirdShareInfoViewEx",
                                "setWebLink2(), error,${e.message}"
                            )
                        }
                    }
            }
        }
    }
}
