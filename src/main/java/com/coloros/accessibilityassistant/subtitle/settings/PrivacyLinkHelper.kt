/*
 * Builds the content of a privacy policy view section by section and, in the same pass, collects a
 * plain-text copy of every displayed string in textBuffer. bindView is the entry point: it stores
 * the view, empties the buffer, and waits for AppUtils.checkAiPathSupport to report its result,
 * then records that flag and calls the build methods in a fixed order. Each build method adds
 * titles and bodies whose lambdas fetch a string resource, append it with a newline to the buffer
 * and return it, sometimes with bold, link or bullet formatting. The recorded flag chooses the
 * settings-path wording that several paragraphs embed, and the companion extensions add button
 * styling and browser links to span builders.
 */
package com.coloros.accessibilityassistant.subtitle.settings

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.Spanned
import android.text.style.TextAppearanceSpan
import android.widget.TextView
import com.coloros.accessibilityassistant.common.R
import com.coloros.accessibilityassistant.repository.SubtitlePrefDb
import com.coloros.accessibilityassistant.utils.AppLog
import com.coloros.accessibilityassistant.utils.AppUtils
import com.coloros.accessibilityassistant.utils.VersionUtils
import com.garberex.appcompat.privacypolicy.COUIPrivacyPolicyView
import com.garberex.appcompat.privacypolicy.MultiMovementMethod
import com.garberex.appcompat.privacypolicy.PrivacyPolicySpanBuilder
import com.garberex.appcompat.privacypolicy.body
import com.garberex.appcompat.privacypolicy.section
import com.garberex.appcompat.privacypolicy.sectionTitle
import com.garberex.appcompat.privacypolicy.smallTitle
import com.garberex.appcompat.privacypolicy.spanBuilder
import com.garberex.appcompat.privacypolicy.title
import subtitle.ExitListener
import subtitle.SubtitleImplRouter
import java.text.DateFormat
import java.util.Calendar

/**
 * 隐私链接助手
 *
 */
class PrivacyLinkHelper(private val context: Context, val listener: PrivacyPolicyListener?) {
    /**
     * 隐私链接辅助类接口
     */
    interface PrivacyPolicyListener {
        /**
         * 显示个人信息的跳转方法
         */
        fun openPersonalInfoDetail()

        /**
         * 显示第三方共享信息的跳转方法
         */
        fun openThirdShareInfoDetail()

        /**
         * 隐私协议
         */
        fun writeDocument(document: String)
    }

    /**
     * Last view passed to bindView. The AI-path callback reads it through a null check, so nothing
     * is built unless a view has been bound.
     */
    private var policyView: COUIPrivacyPolicyView? = null
    /**
     * Result of AppUtils.checkAiPathSupport, false until that callback runs. getPrivacyPath reads
     * it, so it must be set before any section that embeds the path is built, and bindView sets it
     * first inside the callback.
     */
    private var isPathOpen: Boolean = false
    /**
     * Plain-text copy of the policy with one line per block, in the order the block lambdas run.
     * Display-only decorations added by addBullet and addLineBreak are left out. It is public so
     * callers can read the text after binding, and bindView and clearTextBuffer empty it.
     */
    val textBuffer: StringBuffer = StringBuffer()

    /**
     * 构建隐私协议主体
     *
     * @param view 隐私协议主体view
     */
    private fun buildDomesticPolicyBody(view: COUIPrivacyPolicyView) {
        // Main body section. Every plain block repeats the same steps: fetch the resource, append
        // it and a newline to textBuffer, and return it as the displayed text, so the buffer order
        // matches the order the blocks run.
        view.section {
            sectionTitle {
                val text = getResString(R.string.privacy_info_1_title)
                textBuffer.append(text).append("\n")
                text
            }
            body {
                val text = getResString(R.string.common_privacy_info_1)
                textBuffer.append(text).append("\n")
                text
            }
            // PersonInfoLinkBlock gets the helper itself, so it can use the helper's string
            // methods and listener. This method appends nothing to textBuffer for that block.
            body(PersonInfoLinkBlock(this@PrivacyLinkHelper))
            body {
                val text = getResString(R.string.privacy_info_domestic_1_2)
                textBuffer.append(text).append("\n")
                text
            }
            body {
                val text = getResString(R.string.privacy_info_detail_5)
                textBuffer.append(text).append("\n")
                text
            }
            // The small title is supplied by DownloadPrivacyLinkBody, which also gets the helper,
            // so whatever it appends to textBuffer comes from that class and not from this method.
            smallTitle(DownloadPrivacyLinkBody(this@PrivacyLinkHelper))
            body {
                val text = getResString(R.string.privacy_info_i_v1)
                textBuffer.append(text).append("\n")
                text
            }
            body {
                val text = getResString(R.string.privacy_info_ii)
                textBuffer.append(text).append("\n")
                text
            }
            body {
                val text = getResString(R.string.privacy_info_iii)
                textBuffer.append(text).append("\n")
                text
            }
            body {
                val text = getResString(R.string.privacy_info_iv)
                textBuffer.append(text).append("\n")
                text
            }
            body {
                val text = getResString(R.string.privacy_info_v)
                textBuffer.append(text).append("\n")
                text
            }
            body {
                val text = getResString(R.string.privacy_info_vi)
                textBuffer.append(text).append("\n")
                text
            }
            body {
                val text = getResString(R.string.privacy_info_vii)
                textBuffer.append(text).append("\n")
                text
            }
            body {
                val text = getResString(R.string.privacy_info_viii)
                textBuffer.append(text).append("\n")
                text
            }
            body {
                val text = getResString(R.string.privacy_info_overseas_1_12_v1)
                textBuffer.append(text).append("\n")
                text
            }
            body {
                val text = getResString(R.string.domestic_privacy_info_1_13_v1)
                textBuffer.append(text).append("\n")
                text
            }
            body {
                val text = getResString(R.string.domestic_privacy_text_14_v1)
                textBuffer.append(text).append("\n")
                text
            }
            body {
                val text = getResString(R.string.domestic_privacy_info_1_15_v1)
                textBuffer.append(text).append("\n")
                text
            }
            body {
                val text = getResString(R.string.privacy_info_detail_6)
                textBuffer.append(text).append("\n")
                text
            }
            body {
                val text = getResString(R.string.privacy_info_detail_7)
                textBuffer.append(text).append("\n")
                text
            }
            body {
                val text = getResString(R.string.privacy_info_detail_57_span)
                textBuffer.append(text).append("\n")
                text
            }
            body {
                val text = getResString(R.string.privacy_info_detail_8)
                textBuffer.append(text).append("\n")
                text
            }
            body {
                val text = getResString(R.string.privacy_info_detail_59)
                textBuffer.append(text).append("\n")
                text
            }
            body {
                val text = getResString(R.string.privacy_info_detail_9)
                textBuffer.append(text).append("\n")
                text
            }
            body {
                val text = getResString(R.string.privacy_info_detail_10)
                textBuffer.append(text).append("\n")
                text
            }
            // The path wording is fixed when this section is built, so it reflects isPathOpen at
            // that moment. It is then passed as the format argument of the next paragraph.
            val alPath = getPrivacyPath()
            body {
                // Uses the block receiver's context with a format argument, because getResString
                // cannot format.
                val text = this.context.getString(R.string.domestic_privacy_info_detail_11_v2, alPath)
                textBuffer.append(text).append("\n")
                text
            }
            // The remaining paragraphs go into this same section, after the last body above, so
            // they stay under the same section title.
            buildDomesticPolicyBodyEx(this)
        }
    }

    /**
     * 构建隐私协议主体的补充部分
     *
     * @param section 隐私协议主体section
     */
    private fun buildDomesticPolicyBodyEx(section: COUIPrivacyPolicyView.Section) {
        // Adds a small title and four bodies to the section it is given. It adds no section of its
        // own, so it must be called from inside a section block, as buildDomesticPolicyBody does.
        section.smallTitle {
            val text = getResString(R.string.privacy_info_domestic_1_2_title)
            textBuffer.append(text).append("\n")
            text
        }
        section.body {
            val text = getResString(R.string.privacy_info_detail_67)
            textBuffer.append(text).append("\n")
            text
        }
        section.body {
            val text = getResString(R.string.privacy_info_detail_1v_2_2)
            textBuffer.append(text).append("\n")
            text
        }
        section.body {
            val text = getResString(R.string.privacy_info_detail_68_v2)
            textBuffer.append(text).append("\n")
            text
        }
        section.body {
            val text = getResString(R.string.privacy_info_detail_69)
            textBuffer.append(text).append("\n")
            text
        }
    }

    /**
     * 我们如何收集和使用您的个人信息
     */
    private fun buildCollectSection(view: COUIPrivacyPolicyView) {
        // Collection-and-use section. Small titles and bodies alternate in the order written here,
        // and each appends its text to textBuffer as it is built.
        view.section {
            sectionTitle {
                val text = getResString(R.string.privacy_title_detail_2)
                textBuffer.append(text).append("\n")
                text
            }
            smallTitle {
                val text = getResString(R.string.privacy_content_1)
                textBuffer.append(text).append("\n")
                text
            }
            body {
                val text = getResString(R.string.privacy_info_detail_12_v2)
                textBuffer.append(text).append("\n")
                text
            }
            smallTitle {
                val text = getResString(R.string.privacy_about_use_data_heading_domestic_v1)
                textBuffer.append(text).append("\n")
                text
            }
            body {
                val text = getResString(R.string.privacy_info_detail_13_v2)
                textBuffer.append(text).append("\n")
                text
            }
            body {
                val text = getResString(R.string.privacy_about_use_data_heading_domestic_v1_1)
                textBuffer.append(text).append("\n")
                text
            }
            body {
                val text = getResString(R.string.privacy_about_use_data_body_domestic_v1_1)
                textBuffer.append(text).append("\n")
                text
            }
            body {
                val text = getResString(R.string.privacy_summarize_and_access_add)
                textBuffer.append(text).append("\n")
                text
            }
            body {
                val text = getResString(R.string.privacy_summarize_and_access_info_official_title_domestic_v1)
                textBuffer.append(text).append("\n")
                text
            }
            body {
                val text = getResString(R.string.privacy_summarize_and_access_info_official_content_v2)
                textBuffer.append(text).append("\n")
                text
            }
        }
    }

    /**
     * 我们如何共享、转让、公开披露个人信息
     */
    private fun buildShareSection(view: COUIPrivacyPolicyView) {
        view.section {
            sectionTitle {
                val text = getResString(R.string.domestic_privacy_title_detail_3)
                textBuffer.append(text).append("\n")
                text
            }
            smallTitle {
                val text = getResString(R.string.privacy_title_detail_1_1)
                textBuffer.append(text).append("\n")
                text
            }
            body {
                val text = getResString(R.string.privacy_detail_3_2)
                textBuffer.append(text).append("\n")
                text
            }
            // ThirdShareInfoBlock gets the helper and supplies this body itself. The plain
            // paragraphs on either side append their own text to textBuffer.
            body(ThirdShareInfoBlock(this@PrivacyLinkHelper))
            body {
                val text = getResString(R.string.privacy_info_detail_26_v3)
                textBuffer.append(text).append("\n")
                text
            }
        }
    }

    /**
     * 我们如何存储与保护个人信息
     */
    private fun buildStorageSection(view: COUIPrivacyPolicyView) {
        view.section {
            sectionTitle {
                val text = getResString(R.string.domestic_privacy_title_detail_4)
                textBuffer.append(text).append("\n")
                text
            }
            body {
                val text = getResString(R.string.privacy_title_detail_4_v2)
                textBuffer.append(text).append("\n")
                text
            }
            body {
                val text = getResString(R.string.domestic_privacy_info_detail_34_v2)
                textBuffer.append(text).append("\n")
                text
            }
        }
    }

    /**
     * Cookie或同类技术的使用
     */
    private fun buildCookieSection(view: COUIPrivacyPolicyView) {
        view.section {
            sectionTitle {
                val text = getResString(R.string.domestic_privacy_info_title_detail_5_v2)
                textBuffer.append(text).append("\n")
                text
            }
            body {
                val text = getResString(R.string.domestic_privacy_info_detail_105)
                textBuffer.append(text).append("\n")
                text
            }
            // Computed once and reused as the format argument of the six paragraphs below, so all
            // of them show the same path wording for the current isPathOpen.
            val alPath = getPrivacyPath()
            body {
                val text = this.context.getString(R.string.domestic_privacy_info_detail_106_v3, alPath)
                textBuffer.append(text).append("\n")
                text
            }
            body {
                val text = this.context.getString(R.string.domestic_privacy_info_detail_75_v3, alPath)
                textBuffer.append(text).append("\n")
                text
            }
            body {
                val text = this.context.getString(R.string.domestic_privacy_info_detail_102_v3, alPath)
                textBuffer.append(text).append("\n")
                text
            }
            body {
                val text = this.context.getString(R.string.common_privacy_info_detail_107_v3, alPath)
                textBuffer.append(text).append("\n")
                text
            }
            body {
                val text = this.context.getString(R.string.common_privacy_info_detail_108_v3, alPath)
                textBuffer.append(text).append("\n")
                text
            }
            body {
                val text = this.context.getString(R.string.common_privacy_info_detail_109_v3, alPath)
                textBuffer.append(text).append("\n")
                text
            }
        }
    }

    /**
     * 遵守适用法律与实行保护
     */
    private fun buildRightsSection(view: COUIPrivacyPolicyView) {
        view.section {
            sectionTitle {
                val text = getResString(R.string.domestic_privacy_title_detail_6_v2)
                textBuffer.append(text).append("\n")
                text
            }
            body {
                val text = getResString(R.string.domestic_privacy_detail_41_v1)
                textBuffer.append(text).append("\n")
                text
            }
            body {
                val text = getResString(R.string.domestic_privacy_detail_42_v1)
                textBuffer.append(text).append("\n")
                text
            }
            body {
                val text = getResString(R.string.domestic_privacy_detail_43_v1)
                textBuffer.append(text).append("\n")
                text
            }
            body {
                val text = getResString(R.string.privacy_title_detail_6_4)
                textBuffer.append(text).append("\n")
                text
            }
        }
    }

    /**
     * 构建联系我们的section
     */
    private fun buildContactSection(view: COUIPrivacyPolicyView) {
        view.section {
            // The intro goes first so the section title leads, and the address and closing blocks
            // follow inside the same section.
            buildContactUsIntro(this)
            buildContactUsAddress(this)
        }
    }

    /**
     * 联系我们的标题与说明
     */
    private fun buildContactUsIntro(section: COUIPrivacyPolicyView.Section) {
        section.sectionTitle {
            val text = getResString(R.string.privacy_content_domestic_7_title)
            textBuffer.append(text).append("\n")
            text
        }
        section.body {
            // The template is formatted with the same string that is then bolded and linked.
            // setBold and setLink look that string up inside the result, so the template must
            // contain it.
            val text = this.context.getString(
                R.string.privacy_info_detail_46_V1,
                this.context.getString(R.string.privacy_info_detail_46_V1_str)
            )
            textBuffer.append(text).append("\n")
            val boldText = this.context.getString(R.string.privacy_info_detail_46_V1_str)
            val linkText = this.context.getString(R.string.privacy_info_detail_46_V1_str)
            text.spanBuilder(this)
                .setBold(boldText)
                .setLink(linkText) {
                    // A tap opens the privacy policy through UserAgreementFragment, using the
                    // context of the TextView that receives this body.
                    UserAgreementFragment.jumpToBootWizardPrivacyPolicy(this@body.context)
                }
        }
        section.body {
            val text = getResString(R.string.privacy_info_detail_47)
            textBuffer.append(text).append("\n")
            text
        }
    }

    /**
     * 联系我们的地址信息，按厂商区分
     */
    private fun buildContactUsAddress(section: COUIPrivacyPolicyView.Section) {
        section.body {
            val text = getResString(R.string.privacy_summarize_and_access_oppo_email)
            textBuffer.append(text).append("\n")
            text
        }
        section.body {
            // The manufacturer is compared case-insensitively against two fixed names, and any
            // other value gets the default address. The comparison runs when this body block is
            // built.
            if (VersionUtils.getManufacturer().equals("realme", true)) {
                val text = getResString(R.string.privacy_domestic_end_address_realme)
                textBuffer.append(text).append("\n")
                // Returns a span builder with no spans added, while most other blocks return a
                // plain string. The text still goes to textBuffer first.
                text.spanBuilder(this)
            } else if (VersionUtils.getManufacturer().equals("oneplus", true)) {
                val text = getResString(R.string.privacy_domestic_end_address_oneplus)
                textBuffer.append(text).append("\n")
                text.spanBuilder(this)
            } else {
                val text = getResString(R.string.privacy_domestic_end_address_oppo)
                textBuffer.append(text).append("\n")
                text.spanBuilder(this)
            }
        }
        section.body {
            // Same three-way manufacturer choice as the block above, picking the closing paragraph
            // that matches the address shown.
            if (VersionUtils.getManufacturer().equals("realme", true)) {
                val text = getResString(R.string.privacy_info_detail_98_os14_rm)
                textBuffer.append(text).append("\n")
                text
            } else if (VersionUtils.getManufacturer().equals("oneplus", true)) {
                val text = getResString(R.string.privacy_info_detail_98_os14_plus)
                textBuffer.append(text).append("\n")
                text
            } else {
                val text = getResString(R.string.privacy_info_detail_98_os14)
                textBuffer.append(text).append("\n")
                text
            }
        }
    }

    /**
     * 构建隐私协议尾部
     *
     * @param view 隐私协议尾部view
     */
    private fun buildFooterAttachment(view: COUIPrivacyPolicyView) {
        view.section {
            body {
                // The footer body text must contain the URL resource word for word, because
                // setWebLink looks that text up and opens the same string as the link.
                val text = getResString(R.string.privacy_iii_v1_domestic)
                textBuffer.append(text).append("\n")
                // The URL resource must appear verbatim inside the body text, because setWebLink
                // uses it both to find the span range and as the target of ACTION_VIEW.
                text.spanBuilder(this).setWebLink(this, true, getResString(R.string.privacy_info_url_add))
            }
        }
    }

    /**
     * 构建更新信息、欢迎语和服务介绍
     */
    private fun buildPrivacyIntroduction(view: COUIPrivacyPolicyView) {
        view.section {
            // The update heading and its three bulleted items are built only when SubtitlePrefDb
            // reports the policy as updated. Otherwise the section starts with the welcome text.
            if (SubtitlePrefDb.isPrivacyPolicyUpdated()) {
                sectionTitle {
                    val text = getResString(R.string.domestic_privacy_info_update_info_title)
                    textBuffer.append(text).append("\n")
                    text
                }
                setDomesticPrivacyPanelUpdateInfo(this)
            }
            // The welcome title and text are added after the optional update list and before the
            // service introduction.
            setDomestiPrivacyMessage(this)
            body {
                val text = getResString(R.string.domestic_privacy_info_service_intro_title_v1)
                textBuffer.append(text).append("\n")
                text
            }
            body {
                // Manufacturer-specific service introduction, using the same case-insensitive
                // choice as the contact address. The default covers any name that matches neither.
                if (VersionUtils.getManufacturer().equals("realme", true)) {
                    val text = getResString(R.string.privacy_policy_text_v1_realme_domestic)
                    textBuffer.append(text).append("\n")
                    text
                } else if (VersionUtils.getManufacturer().equals("oneplus", true)) {
                    val text = getResString(R.string.privacy_policy_text_v1_oneplus_domestic)
                    textBuffer.append(text).append("\n")
                    text
                } else {
                    val text = getResString(R.string.privacy_policy_text_v1_domestic)
                    textBuffer.append(text).append("\n")
                    text
                }
            }
        }
    }

    /**
     * 构建隐私弹窗的更新内容列表
     *
     */
    private fun setDomesticPrivacyPanelUpdateInfo(section: COUIPrivacyPolicyView.Section) {
        section.body {
            val alText = getResString(R.string.domestic_privacy_info_update_info_panel_item_1)
            textBuffer.append(alText).append("\n")
            // The screen gets a bullet prefix while textBuffer keeps the bare text. For example,
            // item text "A" shows as "• A" but is stored as "A" plus a newline.
            addBullet(alText)
        }
        section.body {
            val alText = getResString(R.string.privacy_info_update_info_panel_domestic_item_2)
            textBuffer.append(alText).append("\n")
            addBullet(alText)
        }
        section.body {
            val alText = getResString(R.string.privacy_info_update_info_panel_domestic_item_3)
            textBuffer.append(alText).append("\n")
            addBullet(alText)
        }
    }

    /**
     * 欢迎页面的内容
     *
     */
    private fun setDomestiPrivacyMessage(section: COUIPrivacyPolicyView.Section) {
        // The welcome title and body are shown with a leading line break, while the buffer stores
        // them without it.
        section.sectionTitle {
            val nativeText = getResString(R.string.domestic_privacy_policy_text_v1)
            textBuffer.append(nativeText).append("\n")
            // addLineBreak only prefixes "\n" to the displayed string. textBuffer already received
            // the undecorated text on the line above.
            addLineBreak(nativeText)
        }
        section.body {
            if (VersionUtils.getManufacturer().equals("realme", true)) {
                val alText = getResString(R.string.common_privacy_info_welcome_realme_15)
                textBuffer.append(alText).append("\n")
                addLineBreak(alText)
            } else if (VersionUtils.getManufacturer().equals("oneplus", true)) {
                val alText = getResString(R.string.common_privacy_info_welcome_oneplus_15)
                textBuffer.append(alText).append("\n")
                addLineBreak(alText)
            } else {
                val alText = getResString(R.string.common_privacy_info_welcome_oppo_15)
                textBuffer.append(alText).append("\n")
                addLineBreak(alText)
            }
        }
    }

    /**
     * 构建隐私协议的日期尾部
     *
     * @param view 隐私协议尾部view
     */
    private fun buildDateAttachment(view: COUIPrivacyPolicyView) {
        view.section {
            // The long date style follows the default locale, so the same fixed calendar date
            // reads differently per language.
            val dateFormat = DateFormat.getDateInstance(DateFormat.LONG)
            val calendar = Calendar.getInstance()
            // The date is set from constants, so the stated date does not change with the current
            // day. Both paragraphs below embed the same formatted value.
            calendar.set(2025, 7, 18)
            val date = dateFormat.format(calendar.time)
            body {
                // Each paragraph takes the formatted date as its format argument.
                val text = this.context.getString(R.string.privacy_dateAttached_domestic_1, date)
                textBuffer.append(text).append("\n")
                text
            }

            body {
                val text = this.context.getString(R.string.privacy_dateAttached_domestic_2, date)
                textBuffer.append(text).append("\n")
                text
            }
        }
    }

    /**
     * 构建隐私协议的标题部分
     *
     * @param view 隐私协议标题view
     */
    private fun buildPrivacyTitle(view: COUIPrivacyPolicyView) {
        // The view's title goes through title, not section, and is appended to textBuffer before
        // any section text.
        view.title {
            val text = getResString(R.string.domestic_privacy_info_title)
            textBuffer.append(text).append("\n")
            text
        }
    }

    /**
     * Reads the raw resource through the helper's context with no format arguments. Strings that
     * need an argument call getString on a context directly instead.
     */
    internal fun getResString(resId: Int): String {
        return context.resources.getString(resId)
    }

    /**
     * Display-only bullet prefix, for example "Item" becomes "• Item".
     */
    internal fun addBullet(text: String): String {
        return "\u2022 $text"
    }

    /**
     * Display-only leading newline, for example "Hi" becomes "\nHi".
     */
    internal fun addLineBreak(text: String): String {
        return "\n$text"
    }

    /**
     * 根据AI路径是否开启返回对应的设置路径文案
     */
    internal fun getPrivacyPath(): String {
        // Picks between two path strings; it returns the non-v1 wording until checkAiPathSupport
        // has reported true.
        return if (isPathOpen) {
            context.getString(R.string.common_privacy_info_detail_path_15_v1)
        } else {
            context.getString(R.string.common_privacy_info_detail_path_15)
        }
    }

    /**
     * 清除隐私协议文本的buffer
     */
    fun clearTextBuffer() {
        // Empties the buffer in place without replacing the StringBuffer, so code holding a
        // reference to textBuffer sees the reset.
        textBuffer.setLength(0)
    }

    /**
     * 绑定并构建隐私协议视图。
     *
     * @param couiPolicyView 隐私协议视图对象将包含隐私协议信息
     */
    fun bindView(couiPolicyView: COUIPrivacyPolicyView) {
        // Stored so the callback below builds into the view most recently bound.
        policyView = couiPolicyView
        // Emptied before the check so a new bind does not add a second copy of the policy after
        // text from an earlier bind.
        textBuffer.setLength(0)
        // Building waits for this callback because the path wording depends on its result. The
        // builders all run inside it, in the order listed.
        AppUtils.checkAiPathSupport { deliver ->
            isPathOpen = deliver
            // If no view is held when the callback runs, nothing is built and textBuffer stays
            // empty.
            policyView?.let { couiPrivacyPolicyView ->
                // 绘制标题
                buildPrivacyTitle(couiPrivacyPolicyView)
                // 绘制尾部链接
                buildFooterAttachment(couiPrivacyPolicyView)
                // 绘制日期声明
                buildDateAttachment(couiPrivacyPolicyView)
                // 绘制更新信息与欢迎语
                buildPrivacyIntroduction(couiPrivacyPolicyView)
                // Main content sections follow the header parts, each appending its text to
                // textBuffer in this order.
                buildDomesticPolicyBody(couiPrivacyPolicyView)
                buildCollectSection(couiPrivacyPolicyView)
                buildShareSection(couiPrivacyPolicyView)
                buildStorageSection(couiPrivacyPolicyView)
                buildCookieSection(couiPrivacyPolicyView)
                buildRightsSection(couiPrivacyPolicyView)
                buildContactSection(couiPrivacyPolicyView)
            }
        }
    }

    /**
     * Extensions on PrivacyPolicySpanBuilder, declared here so body blocks in this class and
     * others can call them on a span builder.
     */
    companion object {
        /**
         * 为目标文本设置按钮样式
         */
        fun PrivacyPolicySpanBuilder.setButtonTextStyle(
            textView: TextView,
            target: String = toString(),
            index: Int = -1
        ): PrivacyPolicySpanBuilder {
            // Any index of 0 or below makes it search for the first occurrence of target, so an
            // explicit 0 behaves like the default -1. For example, in "Agree and continue" with
            // target "continue", the search gives 10 and the span covers 10 to 18.
            var start = index
            if (start <= 0) {
                start = indexOf(target)
            }
            // If target is not found, the builder is returned unchanged and no style is applied.
            if (start < 0) {
                return this
            }
            // SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge of the range from taking
            // the button style.
            setSpan(
                TextAppearanceSpan(textView.context, R.style.couiTextAppearanceButton2),
                start,
                target.length + start,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            return this
        }

        /**
         * 为链接文本设置点击后用浏览器打开
         */
        fun PrivacyPolicySpanBuilder.setWebLink(
            textView: TextView,
            clickable: Boolean,
            link: String
        ): PrivacyPolicySpanBuilder {
            // When clickable is false, neither the movement method nor the link is set, and the
            // builder comes back unchanged.
            if (clickable) {
                // A movement method must be installed on the TextView so taps on clickable spans
                // reach their handlers.
                textView.movementMethod = MultiMovementMethod()
                setLink(link) {
                    // An ACTION_VIEW intent with the link as data lets the system choose a handler
                    // such as a browser.
                    val intent = Intent()
                    intent.action = Intent.ACTION_VIEW
                    intent.data = Uri.parse(link)
                    runCatching {
                        // Starting an activity from a non-Activity context needs
                        // FLAG_ACTIVITY_NEW_TASK. Before that, the router's UI interface is told
                        // to exit if it is an ExitListener.
                        if (textView.context !is Activity) {
                            // The cast throws if the UI interface is a non-null object of another
                            // type, and runCatching catches that throw like any other failure.
                            val exitListener = SubtitleImplRouter.instance.getUiInterface() as ExitListener?
                            exitListener?.onExit()
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        }
                        // A failure here, such as no app being able to handle the intent, is
                        // caught by the surrounding runCatching.
                        textView.context.startActivity(intent)
                    }.exceptionOrNull()?.let {
                        // Any failure is only logged with its message, and the tap then has no
                        // other effect.
                        AppLog.e("UserAgreementViewEx", "setWebLink2(), error," + it.message)
                    }
                }
            }
            return this
        }
    }
}
