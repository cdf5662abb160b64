/*
 * Fills a COUIPrivacyPolicyView with the text of a domestic user agreement and keeps a plain-text
 * copy of what it builds in textBuffer. bindView clears the buffer and then calls the section
 * builders in a fixed order. Each builder adds one section through the view's section DSL, made of
 * section titles, small titles and bodies. Some items come from separate block classes that are
 * handed this instance, which gives them the internal textBuffer and loadString. Other items are
 * inline lambdas that load a string resource, append it and a newline to textBuffer, and return a
 * span styled by setButtonTextStyle.
 */
package com.coloros.accessibilityassistant.subtitle.settings

import android.content.Context
import com.coloros.accessibilityassistant.common.R
import com.coloros.accessibilityassistant.subtitle.settings.PrivacyLinkHelper.Companion.setButtonTextStyle
import com.garberex.appcompat.privacypolicy.COUIPrivacyPolicyView
import com.garberex.appcompat.privacypolicy.body
import com.garberex.appcompat.privacypolicy.section
import com.garberex.appcompat.privacypolicy.sectionTitle
import com.garberex.appcompat.privacypolicy.smallTitle
import com.garberex.appcompat.privacypolicy.spanBuilder
import com.garberex.appcompat.privacypolicy.title
import app.device.DeviceInfo
import java.text.DateFormat
import java.util.Calendar
import java.util.Locale

/**
 * A plain class with no supertype. Callers construct it with a Context and then call bindView. The
 * context is used only to resolve string resources, both here and through loadString for the block
 * classes.
 */
class AgreementTextFragment(private var context: Context) {
    /**
     * Holds the view passed to the most recent bindView call. Within this class it is read only by
     * the let block in bindView, right after it is assigned.
     */
    private var policyView: COUIPrivacyPolicyView? = null
    /**
     * Accumulates the plain text of the items, each followed by a newline, in the order their
     * builders run. It is internal so the block classes that receive this instance can reach it.
     * Because it is cleared only at the start of bindView, a second bind starts the copy fresh
     * instead of appending to the old text.
     */
    internal val textBuffer = StringBuffer()

    /**
     * 绑定视图并构建内容
     */
    fun bindView(couiPolicyView: COUIPrivacyPolicyView) {
        // The parameter is non-null, so the let below always runs on the view that was just
        // stored.
        policyView = couiPolicyView
        // 在重新构建前清空缓冲区，确保只包含当前文本
        textBuffer.setLength(0)
        // The call order here sets the order of the sections. For items built in this file, it
        // also sets the order of their text in textBuffer. Section C, D, E and F are deliberately
        // built after section 20, so moving a call changes both the layout and the copied text.
        policyView?.let { view ->
            // 构建标题
            buildTitleSection(view)
            // 构建日期
            buildDateSection(view)
            // The body section that follows the date section. It holds four blocks, each
            // constructed with this instance.
            buildDomesticBodySection(view)
            buildSectionB(view)

            buildSectionG(view)

            buildSectionH(view)

            buildSectionI(view)

            buildSection12(view)

            buildSection13(view)

            buildSection17(view)
            buildSection19(view)
            buildDetail20Section(view)
            buildSectionC(view)
            buildSectionD(view)
            buildSectionE(view)
            buildSectionF(view)
        }
    }

    /**
     * 构建标题部分
     */
    private fun buildTitleSection(view: COUIPrivacyPolicyView) {
        // The lambda's last expression is its result, so the title string is both the returned
        // value and the first entry appended to textBuffer.
        view.title {
            val title =
                context.resources.getString(R.string.domestic_user_agreement_title)
            textBuffer.append(title).append("\n")
            title
        }
    }

    /**
     * Builds a single section whose four bodies come from block classes, in the order listed.
     * Reordering them reorders the paragraphs.
     */
    private fun buildDomesticBodySection(view: COUIPrivacyPolicyView) {
        view.section {
            body(
                OsAgreementPolicySpanAppender(this@AgreementTextFragment)
            )

            body(
                DomesticAgreementDetail4Appender(this@AgreementTextFragment)
            )

            body(
                AgreementBodyPrivacySpanBlock(this@AgreementTextFragment)
            )

            body(
                DomesticAgreementBodyBlock(this@AgreementTextFragment)
            )
        }
    }

    /**
     * 构建日期信息
     */
    private fun buildDateSection(view: COUIPrivacyPolicyView) {
        view.section {
            // The locale only chooses the language of the date. Any "zh" locale with country TW or
            // HK gets TRADITIONAL_CHINESE. For example, zh-HK gives traditional and zh-CN gives
            // simplified. Every other zh country, including an empty one, falls to
            // SIMPLIFIED_CHINESE. Every non-zh language, for example fr-FR, ends up as ENGLISH, so
            // the "en" branch and the else branch give the same result.
            val currentLocale = when (Locale.getDefault().language) {
                "zh" -> when (Locale.getDefault().country) {
                    "TW", "HK" -> Locale.TRADITIONAL_CHINESE
                    else -> Locale.SIMPLIFIED_CHINESE
                }

                "en" -> Locale.ENGLISH
                else -> Locale.ENGLISH
            }
            // A LONG-style date formatter for the locale picked above. It spells out the month in
            // words instead of numbers.
            val dateFormat =
                DateFormat.getDateInstance(DateFormat.LONG, currentLocale)
            // Calendar.getInstance starts from the current moment, and set then overwrites only
            // the year, month and day. The time-of-day fields are left as they are, but the LONG
            // date format does not print them, so the output depends only on the fixed date and
            // the locale.
            val calendar =
                Calendar.getInstance().apply { set(2025, Calendar.AUGUST, 18) }
            // The formatted string is handed to AgreementDateBodyBlock, which receives it together
            // with this instance.
            val dateString = dateFormat.format(calendar.time)
            body(
                AgreementDateBodyBlock(dateString, this@AgreementTextFragment)
            )
        }
    }

    /**
     * Mixes a section title, small titles and bodies in one section. The small titles after the
     * body list come last in this section.
     */
    private fun buildSectionB(view: COUIPrivacyPolicyView) {
        view.section {
            sectionTitle(
                DomesticAgreementDetail8Appender(this@AgreementTextFragment)
            )

            smallTitle(
                DomesticAgreementCommon11TitleAppender(this@AgreementTextFragment)
            )
            body(
                DomesticAgreementDetail2v3NewAppender(this@AgreementTextFragment)
            )

            body(
                DomesticAgreementDetail2v3_2Appender(this@AgreementTextFragment)
            )

            body(
                DomesticAgreementDetail2v3_3Appender(this@AgreementTextFragment)
            )

            body(
                UserAgreementDetail84Appender(this@AgreementTextFragment)
            )

            body(
                UserAgreementDomesticContent115Appender(this@AgreementTextFragment)
            )

            body(
                UserAgreementDomesticContent116Appender(this@AgreementTextFragment)
            )

            body(
                UserAgreementDetail1v17Appender(this@AgreementTextFragment)
            )

            smallTitle(
                DomesticAgreementDetail1v2Appender(this@AgreementTextFragment)
            )
            smallTitle(
                DomesticAgreementDetail1v3Appender(this@AgreementTextFragment)
            )
            smallTitle(
                DomesticAgreementDetail1v4Appender(this@AgreementTextFragment)
            )
        }
    }

    /**
     * A two-item section, a section title followed by one body, built near the end of bindView.
     */
    private fun buildSectionC(view: COUIPrivacyPolicyView) {
        view.section {
            sectionTitle(
                DomesticAgreementDetail21Appender(this@AgreementTextFragment)
            )
            body(
                UserAgreementDetail22Appender(this@AgreementTextFragment)
            )
        }
    }

    /**
     * A section title followed by two small titles, all supplied by block classes.
     */
    private fun buildSectionD(view: COUIPrivacyPolicyView) {
        view.section {
            sectionTitle(
                DomesticSectionTitleBlock23(this@AgreementTextFragment)
            )
            smallTitle(
                SmallTitleBlock23_1(this@AgreementTextFragment)
            )
            smallTitle(
                SmallTitleBlock23_2(this@AgreementTextFragment)
            )
        }
    }

    /**
     * A section title followed by three small titles, all supplied by block classes.
     */
    private fun buildSectionE(view: COUIPrivacyPolicyView) {
        view.section {
            sectionTitle(
                DomesticSectionTitleBlock24(this@AgreementTextFragment)
            )
            smallTitle(
                SmallTitleBlock24_1(this@AgreementTextFragment)
            )
            smallTitle(
                SmallTitleBlock24_2(this@AgreementTextFragment)
            )
            smallTitle(
                SmallTitleBlock24_3(this@AgreementTextFragment)
            )
        }
    }

    /**
     * The last section added by bindView. Its body depends on the device brand.
     */
    private fun buildSectionF(view: COUIPrivacyPolicyView) {
        view.section {
            sectionTitle(
                DomesticSectionTitleBlock25(this@AgreementTextFragment)
            )
            // The brand from DeviceInfo.getBrand() is checked for a fixed prefix, ignoring case. A
            // match gets ServiceContactBodyBlock, and any other brand, including an empty string,
            // gets ContactLinkBodyBlock. Exactly one of the two bodies is added.
            if (DeviceInfo.getBrand().startsWith("realme", ignoreCase = true)) {
                body(
                    ServiceContactBodyBlock(this@AgreementTextFragment)
                )
            } else {
                body(
                    ContactLinkBodyBlock(this@AgreementTextFragment)
                )
            }
        }
    }

    /**
     * A section title and two small titles. bindView builds this right after section B.
     */
    private fun buildSectionG(view: COUIPrivacyPolicyView) {
        view.section {
            sectionTitle(
                DomesticSectionTitleBlock9(this@AgreementTextFragment)
            )
            smallTitle(
                SmallTitleBlock9_1(this@AgreementTextFragment)
            )
            smallTitle(
                SmallTitleBlock9_2(this@AgreementTextFragment)
            )
        }
    }

    /**
     * A section title and three small titles. bindView builds this right after section G.
     */
    private fun buildSectionH(view: COUIPrivacyPolicyView) {
        view.section {
            sectionTitle(
                DomesticSectionTitleBlock10(this@AgreementTextFragment)
            )
            smallTitle(
                SmallTitleBlock10_1(this@AgreementTextFragment)
            )
            smallTitle(
                SmallTitleBlock10_2(this@AgreementTextFragment)
            )
            smallTitle(
                SmallTitleBlock10_3(this@AgreementTextFragment)
            )
        }
    }

    /**
     * Block-class items and inline helper items share one section. Passing this@section makes the
     * helpers add their bodies to this same section rather than a new one, so their nineteen
     * entries plus six more appear between the first small title and the later small titles.
     */
    private fun buildSectionI(view: COUIPrivacyPolicyView) {
        view.section {
            sectionTitle(
                SectionTitleBlock11(this@AgreementTextFragment)
            )
            smallTitle(
                SmallTitleBlock11_1(this@AgreementTextFragment)
            )
            // The three helper calls run in this order, which places the entries 11_1_1 to 11_1_7,
            // then 11_1_8 to 11_1_14, then 11_1_15 to 11_1_19 and the 99 to 104 entries.
            buildSection11Bodies(this@section)
            buildSection11Bodies2(this@section)
            buildSection99Bodies(this@section)
            smallTitle(
                SmallTitleBlock4v2Block(this@AgreementTextFragment)
            )
            smallTitle(
                SmallTitleBlock4v3Block(this@AgreementTextFragment)
            )
            smallTitle(
                SmallTitleBlock4v4Block(this@AgreementTextFragment)
            )
            smallTitle(
                DomesticAgreement4v5Span(this@AgreementTextFragment)
            )
            smallTitle(
                DomesticAgreement4v6Span(this@AgreementTextFragment)
            )
            smallTitle(
                UserAgreement11_7Span(this@AgreementTextFragment)
            )
        }
    }

    /**
     * A section title and two small titles, all supplied by block classes.
     */
    private fun buildSection12(view: COUIPrivacyPolicyView) {
        view.section {
            sectionTitle(
                UserAgreement12Section(this@AgreementTextFragment)
            )
            smallTitle(
                UserAgreement12_1Title(this@AgreementTextFragment)
            )
            smallTitle(
                DomesticAgreement5v2Span(this@AgreementTextFragment)
            )
        }
    }

    /**
     * A section title followed by two bodies, all supplied by block classes.
     */
    private fun buildSection13(view: COUIPrivacyPolicyView) {
        view.section {
            sectionTitle(
                UserAgreement13Section(this@AgreementTextFragment)
            )

            body(
                DomesticAgreement53Body(this@AgreementTextFragment)
            )

            body(
                UserAgreement55Body(this@AgreementTextFragment)
            )
        }
    }

    /**
     * A section title followed by one body. The body is built by PrivacyInfoLinkBody.
     */
    private fun buildSection17(view: COUIPrivacyPolicyView) {
        view.section {
            sectionTitle(
                DomesticAgreement17Section(this@AgreementTextFragment)
            )
            body(
                PrivacyInfoLinkBody(this@AgreementTextFragment)
            )
        }
    }

    /**
     * Alternates block-class small titles with inline helpers on the same section. Each helper
     * must run right after the small title it belongs under, or its entries would move under
     * another heading.
     */
    private fun buildSection19(view: COUIPrivacyPolicyView) {
        view.section {
            sectionTitle(
                DomesticAgreement19Section(this@AgreementTextFragment)
            )
            smallTitle(
                UserAgreement19_1Title(this@AgreementTextFragment)
            )

            // 构建19.2部分
            smallTitle(
                UserAgreement19_2Title(this@AgreementTextFragment)
            )
            // Adds five bodies directly below the 19.2 small title.
            buildSection19_2Bodies(this@section)

            // 构建19.3部分
            smallTitle(
                DomesticAgreement19_3Title(this@AgreementTextFragment)
            )
            buildSection19_3Bodies(this@section)

            // 构建19.4-19.8部分
            buildSection19_4Smalls(this@section)
        }
    }

    /**
     * 加载字符串
     */
    internal fun loadString(id: Int): String = context.resources.getString(id)

    // 19.2部分的内容构建
    private fun buildSection19_2Bodies(section: COUIPrivacyPolicyView.Section) {
        // Each body lambda loads one string, appends it and a newline to textBuffer, and returns a
        // span styled by setButtonTextStyle. The span is built with the lambda's receiver, which
        // is passed both to spanBuilder and to setButtonTextStyle. The append happens when the
        // lambda runs, so the buffer order follows the order in which the view runs these lambdas.
        section.apply {
            body {
                val text = loadString(R.string.domestic_user_agreement_detail_19_2_1)
                textBuffer.append(text).append("\n")
                spanBuilder(text, this).setButtonTextStyle(this)
            }
            body {
                val text = loadString(R.string.domestic_user_agreement_detail_19_2_2)
                textBuffer.append(text).append("\n")
                spanBuilder(text, this).setButtonTextStyle(this)
            }
            body {
                val text = loadString(R.string.user_agreement_detail_19_2_3)
                textBuffer.append(text).append("\n")
                spanBuilder(text, this).setButtonTextStyle(this)
            }
            body {
                val text = loadString(R.string.domestic_user_agreement_detail_19_2_4)
                textBuffer.append(text).append("\n")
                spanBuilder(text, this).setButtonTextStyle(this)
            }
            body {
                val text = loadString(R.string.domestic_user_agreement_detail_19_2_5)
                textBuffer.append(text).append("\n")
                spanBuilder(text, this).setButtonTextStyle(this)
            }
        }
    }

    // 19.3部分的内容构建
    private fun buildSection19_3Bodies(section: COUIPrivacyPolicyView.Section) {
        // Adds five bodies below the 19.3 small title. It uses the same load, append and style
        // pattern as the 19.2 helper.
        section.apply {
            body {
                val text = loadString(R.string.domestic_user_agreement_detail_19_3_1)
                textBuffer.append(text).append("\n")
                spanBuilder(text, this).setButtonTextStyle(this)
            }
            body {
                val text = loadString(R.string.domestic_user_agreement_detail_19_3_2)
                textBuffer.append(text).append("\n")
                spanBuilder(text, this).setButtonTextStyle(this)
            }
            body {
                val text = loadString(R.string.domestic_user_agreement_detail_19_3_3)
                textBuffer.append(text).append("\n")
                spanBuilder(text, this).setButtonTextStyle(this)
            }
            body {
                val text = loadString(R.string.domestic_user_agreement_detail_19_3_4)
                textBuffer.append(text).append("\n")
                spanBuilder(text, this).setButtonTextStyle(this)
            }
            body {
                val text = loadString(R.string.user_agreement_detail_19_3_5)
                textBuffer.append(text).append("\n")
                spanBuilder(text, this).setButtonTextStyle(this)
            }
        }
    }

    // 19.4-19.8部分的内容构建
    private fun buildSection19_4Smalls(section: COUIPrivacyPolicyView.Section) {
        // Uses smallTitle instead of body, so the 19.4 to 19.8 entries appear as small titles. The
        // text still goes through the same append and span-styling steps.
        section.apply {
            smallTitle {
                val text = loadString(R.string.domestic_user_agreement_detail_19_4)
                textBuffer.append(text).append("\n")
                spanBuilder(text, this).setButtonTextStyle(this)
            }
            smallTitle {
                val text = loadString(R.string.domestic_user_agreement_detail_19_5)
                textBuffer.append(text).append("\n")
                spanBuilder(text, this).setButtonTextStyle(this)
            }
            smallTitle {
                val text = loadString(R.string.user_agreement_detail_19_6)
                textBuffer.append(text).append("\n")
                spanBuilder(text, this).setButtonTextStyle(this)
            }
            smallTitle {
                val text = loadString(R.string.domestic_user_agreement_detail_19_7)
                textBuffer.append(text).append("\n")
                spanBuilder(text, this).setButtonTextStyle(this)
            }
            smallTitle {
                val text = loadString(R.string.domestic_user_agreement_detail_19_8)
                textBuffer.append(text).append("\n")
                spanBuilder(text, this).setButtonTextStyle(this)
            }
        }
    }

    // 第11部分第一条内容的构建（11_1_1至11_1_7）
    private fun buildSection11Bodies(section: COUIPrivacyPolicyView.Section) {
        // Seven bodies for 11_1_1 to 11_1_7. The resource names switch between the domestic_
        // prefix and the plain user_agreement_ prefix, so each id must be kept exactly as written.
        section.apply {
            body {
                val text = loadString(R.string.domestic_user_agreement_detail_11_1_1)
                textBuffer.append(text).append("\n")
                spanBuilder(text, this).setButtonTextStyle(this)
            }
            body {
                val text = loadString(R.string.domestic_user_agreement_detail_11_1_2)
                textBuffer.append(text).append("\n")
                spanBuilder(text, this).setButtonTextStyle(this)
            }
            body {
                val text = loadString(R.string.user_agreement_detail_11_1_3)
                textBuffer.append(text).append("\n")
                spanBuilder(text, this).setButtonTextStyle(this)
            }
            body {
                val text = loadString(R.string.domestic_user_agreement_detail_11_1_4)
                textBuffer.append(text).append("\n")
                spanBuilder(text, this).setButtonTextStyle(this)
            }
            body {
                val text = loadString(R.string.user_agreement_detail_11_1_5)
                textBuffer.append(text).append("\n")
                spanBuilder(text, this).setButtonTextStyle(this)
            }
            body {
                val text = loadString(R.string.domestic_user_agreement_detail_11_1_6)
                textBuffer.append(text).append("\n")
                spanBuilder(text, this).setButtonTextStyle(this)
            }
            body {
                val text = loadString(R.string.user_agreement_detail_11_1_7)
                textBuffer.append(text).append("\n")
                spanBuilder(text, this).setButtonTextStyle(this)
            }
        }
    }

    // 第11部分第一条内容的构建（11_1_8至11_1_14）
    private fun buildSection11Bodies2(section: COUIPrivacyPolicyView.Section) {
        // Seven bodies for 11_1_8 to 11_1_14. All of them use the user_agreement_ resource prefix.
        section.apply {
            body {
                val text = loadString(R.string.user_agreement_detail_11_1_8)
                textBuffer.append(text).append("\n")
                spanBuilder(text, this).setButtonTextStyle(this)
            }
            body {
                val text = loadString(R.string.user_agreement_detail_11_1_9)
                textBuffer.append(text).append("\n")
                spanBuilder(text, this).setButtonTextStyle(this)
            }
            body {
                val text = loadString(R.string.user_agreement_detail_11_1_10)
                textBuffer.append(text).append("\n")
                spanBuilder(text, this).setButtonTextStyle(this)
            }
            body {
                val text = loadString(R.string.user_agreement_detail_11_1_11)
                textBuffer.append(text).append("\n")
                spanBuilder(text, this).setButtonTextStyle(this)
            }
            body {
                val text = loadString(R.string.user_agreement_detail_11_1_12)
                textBuffer.append(text).append("\n")
                spanBuilder(text, this).setButtonTextStyle(this)
            }
            body {
                val text = loadString(R.string.user_agreement_detail_11_1_13)
                textBuffer.append(text).append("\n")
                spanBuilder(text, this).setButtonTextStyle(this)
            }
            body {
                val text = loadString(R.string.user_agreement_detail_11_1_14)
                textBuffer.append(text).append("\n")
                spanBuilder(text, this).setButtonTextStyle(this)
            }
        }
    }

    /**
     * Despite its name, this helper adds eleven bodies. It covers 11_1_15 to 11_1_19, and then the
     * six domestic entries numbered 99 to 104, all to the section passed in.
     */
    private fun buildSection99Bodies(section: COUIPrivacyPolicyView.Section) {
        section.apply {
            body {
                val text = loadString(R.string.user_agreement_detail_11_1_15)
                textBuffer.append(text).append("\n")
                spanBuilder(text, this).setButtonTextStyle(this)
            }
            body {
                val text = loadString(R.string.user_agreement_detail_11_1_16)
                textBuffer.append(text).append("\n")
                spanBuilder(text, this).setButtonTextStyle(this)
            }
            body {
                val text = loadString(R.string.user_agreement_detail_11_1_17)
                textBuffer.append(text).append("\n")
                spanBuilder(text, this).setButtonTextStyle(this)
            }
            body {
                val text = loadString(R.string.user_agreement_detail_11_1_18)
                textBuffer.append(text).append("\n")
                spanBuilder(text, this).setButtonTextStyle(this)
            }
            body {
                val text = loadString(R.string.user_agreement_detail_11_1_19)
                textBuffer.append(text).append("\n")
                spanBuilder(text, this).setButtonTextStyle(this)
            }

            // The six entries from here on use resource ids with a _v1 suffix, but they follow the
            // same pattern as the entries above.
            body {
                val text = loadString(R.string.domestic_user_agreement_detail_99_v1)
                textBuffer.append(text).append("\n")
                spanBuilder(text, this).setButtonTextStyle(this)
            }

            body {
                val text = loadString(R.string.domestic_user_agreement_detail_100_v1)
                textBuffer.append(text).append("\n")
                spanBuilder(text, this).setButtonTextStyle(this)
            }

            body {
                val text = loadString(R.string.domestic_user_agreement_detail_101_v1)
                textBuffer.append(text).append("\n")
                spanBuilder(text, this).setButtonTextStyle(this)
            }
            body {
                val text = loadString(R.string.domestic_user_agreement_detail_102_v1)
                textBuffer.append(text).append("\n")
                spanBuilder(text, this).setButtonTextStyle(this)
            }
            body {
                val text = loadString(R.string.domestic_user_agreement_detail_103_v1)
                textBuffer.append(text).append("\n")
                spanBuilder(text, this).setButtonTextStyle(this)
            }
            body {
                val text = loadString(R.string.domestic_user_agreement_detail_104_v1)
                textBuffer.append(text).append("\n")
                spanBuilder(text, this).setButtonTextStyle(this)
            }
        }
    }

    /**
     * Builds the section title, then small title 20.1, then five bodies under it, then three more
     * small titles. bindView runs this right before sections C to F.
     */
    private fun buildDetail20Section(view: COUIPrivacyPolicyView) {
        view.section {
            sectionTitle(
                DomesticAgreementDetail20SectionAppender(this@AgreementTextFragment)
            )
            smallTitle(
                DomesticAgreementDetail20_1Appender(this@AgreementTextFragment)
            )
            body(
                DomesticAgreementDetail20_11Appender(this@AgreementTextFragment)
            )
            body(
                DomesticAgreementDetail20_12Appender(this@AgreementTextFragment)
            )
            body(
                DomesticAgreementDetail20_13Appender(this@AgreementTextFragment)
            )
            body(
                DomesticAgreementDetail20_14Appender(this@AgreementTextFragment)
            )
            body(
                DomesticAgreementDetail20_15Appender(this@AgreementTextFragment)
            )

            smallTitle(
                DomesticAgreementDetail202Appender(this@AgreementTextFragment)
            )

            smallTitle(
                DomesticAgreementDetail203Appender(this@AgreementTextFragment)
            )
            smallTitle(
                DomesticAgreementDetail204Appender(this@AgreementTextFragment)
            )
        }
    }

    companion object
}
