/*
 * Fills a privacy-policy view with localized text through its builder blocks of title, section and
 * body. bind is the only entry point: it runs an intro builder and then a detail builder against
 * the same view, and both read strings through the stored Context. Most bodies follow one recipe:
 * format a string template with an argument, wrap the result with spanBuilder, and hand it to
 * setButtonTextStyle along with a target built from that same template. The detail part repeats
 * this recipe over six sections. The sections share four templates and differ only in the values
 * inserted into them.
 */
package com.coloros.accessibilityassistant.subtitle.settings

import android.content.Context
import com.coloros.accessibilityassistant.common.R
import com.coloros.accessibilityassistant.subtitle.settings.PrivacyLinkHelper.Companion.setButtonTextStyle
import com.garberex.appcompat.privacypolicy.COUIPrivacyPolicyView
import com.garberex.appcompat.privacypolicy.body
import com.garberex.appcompat.privacypolicy.section
import com.garberex.appcompat.privacypolicy.spanBuilder
import com.garberex.appcompat.privacypolicy.title
import java.text.DateFormat
import java.util.Calendar

/**
 * Holds only the Context used for every resource lookup and keeps no other state. Binding produces
 * the same content on every call, so one instance can bind more than one view.
 */
internal class PrivacyPolicyPage(
    private var context: Context,
) {

    /**
     * Calls the intro builder before the detail builder on the same view, so the title, update
     * notice and intro paragraph are issued before any detail section. Swapping the two calls
     * swaps the order in which the blocks are sent to the view.
     */
    fun bind(couiPolicyView: COUIPrivacyPolicyView) {
        couiPolicyView.setupIntroSections()
        couiPolicyView.setupDetailSections()
    }

    /**
     * Emits the title, then a section whose body states when the policy was updated, then a
     * section with one plain paragraph. It is written as an extension on the view so that title
     * and section are called with that view as their receiver.
     */
    private fun COUIPrivacyPolicyView.setupIntroSections() {
        title {
            getString(R.string.domestic_collect_person_info_label)
        }
        section {
            // getDateInstance with LONG follows the default locale when bind runs, so the wording
            // of the date tracks the device language. The date itself is fixed and does not follow
            // the current day.
            val dateFormat = DateFormat.getDateInstance(DateFormat.LONG)
            val calendar: Calendar = Calendar.getInstance()
            // Calendar.getInstance starts from the current moment, and set replaces only year,
            // month and day, so the time-of-day fields keep their current values. The date-only
            // formatter ignores them. The month uses the Calendar constant because Calendar months
            // are zero-based.
            calendar.set(2024, Calendar.APRIL, 12)
            val dateStr: String = dateFormat.format(calendar.time)
            val hyperBlueText = ""

            body {
                // The two-argument context.getString fills the template's format placeholder with
                // dateStr. Java's formatter ignores arguments that a template never references, so
                // a template without a placeholder still formats.
                val htmlText: String = context.getString(
                    R.string.domestic_privacy_updated_time, dateStr
                )
                // The target is the same template formatted again with an empty argument,
                // so only the template's fixed text remains. The last argument is 0 in every call
                // in this file.
                htmlText.spanBuilder(this).setButtonTextStyle(this,
                    context.getString(
                        R.string.domestic_privacy_updated_time,
                        hyperBlueText
                    ),
                    0
                )
            }
        }
        // This body returns a plain resource string, with no formatting argument and no styling
        // call, unlike every other body in this class.
        section {
            body {
                getString(R.string.collect_person_info_detail_15)
            }
        }
    }


    /**
     * Builds six sections, each with four bodies that use templates detail_16, detail_18,
     * detail_20 and detail_22 in that order. Between sections, only the value inserted into each
     * template changes. A new section needs all four bodies, and each body must name the same
     * template id in both its formatting call and its styling call.
     */
    private fun COUIPrivacyPolicyView.setupDetailSections() {
        section {
            body {
                // The detail_16 template receives the localized domestic_subtitle_name_os14 string
                // here. Its styling target below is the same template formatted with no inserted
                // text.
                val htmlText: String = context.getString(
                    R.string.collect_person_info_detail_16,
                    getString(R.string.domestic_subtitle_name_os14)
                )
                // The template id here must match the one in the formatting call just above. If
                // only one of them is changed, the styling target no longer comes from the
                // template of the displayed text.
                htmlText.spanBuilder(this).setButtonTextStyle(this,
                    context.getString(
                        R.string.collect_person_info_detail_16,
                        ""
                    ),
                    0
                )
            }
            body {
                val htmlText: String = context.getString(
                    R.string.collect_person_info_detail_18,
                    getString(R.string.collect_person_info_detail_19)
                )
                htmlText.spanBuilder(this).setButtonTextStyle(this,
                    context.getString(
                        R.string.collect_person_info_detail_18,
                        ""
                    ),
                    0
                )
            }
            body {
                val htmlText: String = context.getString(
                    R.string.collect_person_info_detail_20,
                    getString(R.string.collect_person_info_detail_21)
                )
                htmlText.spanBuilder(this).setButtonTextStyle(this,
                    context.getString(
                        R.string.collect_person_info_detail_20,
                        ""
                    ),
                    0
                )
            }
            // The fourth body of every section uses detail_22. Here it receives detail_23, which
            // the fifth section inserts again.
            body {
                val htmlText: String = context.getString(
                    R.string.collect_person_info_detail_22,
                    getString(R.string.collect_person_info_detail_23)
                )
                htmlText.spanBuilder(this).setButtonTextStyle(this,
                    context.getString(
                        R.string.collect_person_info_detail_22,
                        ""
                    ),
                    0
                )
            }
        }

        // This section has the same layout as the first, and its first body is identical to the
        // first section's first body, with the same template and the same argument.
        section {
            body {
                val htmlText: String = context.getString(
                    R.string.collect_person_info_detail_16,
                    getString(R.string.domestic_subtitle_name_os14)
                )
                htmlText.spanBuilder(this).setButtonTextStyle(this,
                    context.getString(
                        R.string.collect_person_info_detail_16,
                        ""
                    ),
                    0
                )
            }
            // The trailing comma after the argument is allowed in Kotlin call syntax and does not
            // change the call.
            body {
                val htmlText: String = context.getString(
                    R.string.collect_person_info_detail_18,
                    getString(R.string.collect_person_info_detail_35),
                )
                htmlText.spanBuilder(this).setButtonTextStyle(this,
                    context.getString(
                        R.string.collect_person_info_detail_18,
                        ""
                    ),
                    0
                )
            }
            body {
                val htmlText: String = context.getString(
                    R.string.collect_person_info_detail_20,
                    getString(R.string.collect_person_info_detail_36)
                )
                htmlText.spanBuilder(this).setButtonTextStyle(this,
                    context.getString(
                        R.string.collect_person_info_detail_20,
                        ""
                    ),
                    0
                )
            }
            body {
                val htmlText: String = context.getString(
                    R.string.collect_person_info_detail_22,
                    getString(R.string.collect_person_info_detail_37)
                )
                htmlText.spanBuilder(this).setButtonTextStyle(this,
                    context.getString(
                        R.string.collect_person_info_detail_22,
                        ""
                    ),
                    0
                )
            }
        }

        // Its detail_20 body inserts detail_21, as in the first section. Only the values given to
        // detail_16, detail_18 and detail_22 differ from that section.
        section {

            body {
                val htmlText: String = context.getString(
                    R.string.collect_person_info_detail_16,
                    getString(R.string.collect_person_info_detail_38)
                )
                htmlText.spanBuilder(this).setButtonTextStyle(this,
                    context.getString(
                        R.string.collect_person_info_detail_16,
                        ""
                    ),
                    0
                )
            }
            body {
                val htmlText: String = context.getString(
                    R.string.collect_person_info_detail_18,
                    getString(R.string.collect_person_info_detail_31),
                )
                htmlText.spanBuilder(this).setButtonTextStyle(this,
                    context.getString(
                        R.string.collect_person_info_detail_18,
                        ""
                    ),
                    0
                )
            }

            body {

                val htmlText: String = context.getString(
                    R.string.collect_person_info_detail_20,
                    getString(R.string.collect_person_info_detail_21)
                )
                htmlText.spanBuilder(this).setButtonTextStyle(this,
                    context.getString(
                        R.string.collect_person_info_detail_20,
                        ""
                    ),
                    0
                )
            }
            body {

                val htmlText: String = context.getString(
                    R.string.collect_person_info_detail_22,
                    getString(R.string.collect_person_info_detail_26)
                )
                htmlText.spanBuilder(this).setButtonTextStyle(this,
                    context.getString(
                        R.string.collect_person_info_detail_22,
                        ""
                    ),
                    0
                )
            }
        }

        // detail_18 here takes an os14-suffixed string, while detail_20 again inserts detail_21.
        section {

            body {
                val htmlText: String = context.getString(
                    R.string.collect_person_info_detail_16,
                    getString(R.string.collect_person_info_detail_39)
                )
                htmlText.spanBuilder(this).setButtonTextStyle(this,
                    context.getString(
                        R.string.collect_person_info_detail_16,
                        ""
                    ),
                    0
                )
            }
            body {
                val htmlText: String = context.getString(
                    R.string.collect_person_info_detail_18,
                    getString(R.string.domestic_collect_person_info_detail_28_os14),
                )
                htmlText.spanBuilder(this).setButtonTextStyle(this,
                    context.getString(
                        R.string.collect_person_info_detail_18,
                        ""
                    ),
                    0
                )
            }
            body {
                val htmlText: String = context.getString(
                    R.string.collect_person_info_detail_20,
                    getString(R.string.collect_person_info_detail_21),
                )
                htmlText.spanBuilder(this).setButtonTextStyle(this,
                    context.getString(
                        R.string.collect_person_info_detail_20,
                        ""
                    ),
                    0
                )
            }
            body {
                val htmlText: String = context.getString(
                    R.string.collect_person_info_detail_22,
                    getString(R.string.collect_person_info_detail_40),
                )
                htmlText.spanBuilder(this).setButtonTextStyle(this,
                    context.getString(
                        R.string.collect_person_info_detail_22,
                        ""
                    ),
                    0
                )
            }
        }

        // detail_22 inserts detail_23, the same value the first section uses, and detail_20 again
        // inserts detail_21. This section therefore differs from the first only in its first two
        // bodies.
        section {
            body {
                val htmlText: String = context.getString(
                    R.string.collect_person_info_detail_16,
                    getString(R.string.collect_person_info_detail_41_v1)
                )
                htmlText.spanBuilder(this).setButtonTextStyle(this,
                    context.getString(
                        R.string.collect_person_info_detail_16,
                        ""
                    ),
                    0
                )
            }
            body {
                val htmlText: String = context.getString(
                    R.string.collect_person_info_detail_18,
                    getString(R.string.collect_person_info_detail_30),
                )
                htmlText.spanBuilder(this).setButtonTextStyle(this,
                    context.getString(
                        R.string.collect_person_info_detail_18,
                        ""
                    ),
                    0
                )
            }
            body {
                val htmlText: String = context.getString(
                    R.string.collect_person_info_detail_20,
                    getString(R.string.collect_person_info_detail_21)
                )
                htmlText.spanBuilder(this).setButtonTextStyle(this,
                    context.getString(
                        R.string.collect_person_info_detail_20,
                        ""
                    ),
                    0
                )
            }
            body {
                val htmlText: String = context.getString(
                    R.string.collect_person_info_detail_22,
                    getString(R.string.collect_person_info_detail_23)
                )
                htmlText.spanBuilder(this).setButtonTextStyle(this,
                    context.getString(
                        R.string.collect_person_info_detail_22,
                        ""
                    ),
                    0
                )
            }
        }
        // All four values inserted in this last section, detail_42 through detail_45, appear
        // nowhere else in the class.
        section {

            body {
                val htmlText: String = context.getString(
                    R.string.collect_person_info_detail_16,
                    getString(R.string.domestic_collect_person_info_detail_42)
                )
                htmlText.spanBuilder(this).setButtonTextStyle(this,
                    context.getString(
                        R.string.collect_person_info_detail_16,
                        ""
                    ),
                    0
                )
            }
            body {
                val htmlText: String = context.getString(
                    R.string.collect_person_info_detail_18,
                    getString(R.string.collect_person_info_detail_43),
                )
                htmlText.spanBuilder(this).setButtonTextStyle(this,
                    context.getString(
                        R.string.collect_person_info_detail_18,
                        ""
                    ),
                    0
                )
            }

            body {

                val htmlText: String = context.getString(
                    R.string.collect_person_info_detail_20,
                    getString(R.string.collect_person_info_detail_44)
                )
                htmlText.spanBuilder(this).setButtonTextStyle(this,
                    context.getString(
                        R.string.collect_person_info_detail_20,
                        ""
                    ),
                    0
                )
            }
            body {

                val htmlText: String = context.getString(
                    R.string.collect_person_info_detail_22,
                    getString(R.string.collect_person_info_detail_45)
                )
                htmlText.spanBuilder(this).setButtonTextStyle(this,
                    context.getString(
                        R.string.collect_person_info_detail_22,
                        ""
                    ),
                    0
                )
            }
        }
    }

    /**
     * Looks up plain strings through context.resources. A missing id makes Resources.getString
     * throw NotFoundException, so a bad id fails while bind runs. The formatted strings instead go
     * through context.getString with arguments.
     */
    private fun getString(resId: Int): String {
        return context.resources.getString(resId)
    }

    companion object
}
