/*
 * Stand-in for the COUI UI library's privacy-policy view
 * (com.garberex.appcompat.privacypolicy.COUIPrivacyPolicyView) and its builder functions
 * (title, section, sectionTitle, smallTitle, body, boldBody). The view is a vertical list of the
 * article's rows: a heading, then sections, each a group of section titles, small titles and body
 * paragraphs. Each row is a TextView whose text the caller's block computes from the row itself.
 */
package com.garberex.appcompat.privacypolicy

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.support.privacypolicy.R

open class COUIPrivacyPolicyView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    init {
        orientation = VERTICAL
        val side = resources.getDimensionPixelSize(R.dimen.coui_component_privacy_policy_container_padding_horizontal)
        setPadding(side, paddingTop, side,
            resources.getDimensionPixelSize(R.dimen.coui_component_privacy_policy_container_padding_bottom))
    }

    /** One section of the article: its rows stack in the order they are added. */
    inner class Section internal constructor(val container: LinearLayout) {
        val context: Context get() = container.context

        internal fun addRow(layoutRes: Int, topMarginRes: Int, block: TextView.() -> CharSequence): TextView =
            this@COUIPrivacyPolicyView.addRow(container, layoutRes, topMarginRes, block)
    }

    internal fun addRow(
        parent: ViewGroup,
        layoutRes: Int,
        topMarginRes: Int,
        block: TextView.() -> CharSequence
    ): TextView {
        val row = LayoutInflater.from(context).inflate(layoutRes, parent, false) as TextView
        row.text = row.block()
        val params = (row.layoutParams as? MarginLayoutParams)
            ?: MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        params.topMargin = resources.getDimensionPixelSize(topMarginRes)
        parent.addView(row, params)
        return row
    }

    internal fun newSection(): Section {
        val group = LinearLayout(context)
        group.orientation = VERTICAL
        val params = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        params.topMargin = resources.getDimensionPixelSize(
            if (childCount == 0) R.dimen.coui_component_privacy_policy_section_margin_top_0
            else R.dimen.coui_component_privacy_policy_section_margin_top
        )
        addView(group, params)
        return Section(group)
    }
}

/** Adds the article's heading, with the text [block] gives. */
fun COUIPrivacyPolicyView.title(block: TextView.() -> CharSequence): TextView =
    addRow(
        this,
        R.layout.coui_component_privacy_policy_article_heading,
        R.dimen.coui_component_privacy_policy_title_margin_top,
        block
    )

/** Adds a section and fills it with the rows [block] adds. */
fun COUIPrivacyPolicyView.section(block: COUIPrivacyPolicyView.Section.() -> Unit): COUIPrivacyPolicyView.Section =
    newSection().apply(block)

/** Adds a section heading. */
fun COUIPrivacyPolicyView.Section.sectionTitle(block: TextView.() -> CharSequence): TextView =
    addRow(
        R.layout.coui_component_privacy_policy_section_heading,
        R.dimen.coui_component_privacy_policy_section_margin_top_0,
        block
    )

/** Adds a small heading inside a section. */
fun COUIPrivacyPolicyView.Section.smallTitle(block: TextView.() -> CharSequence): TextView =
    addRow(
        R.layout.coui_component_privacy_policy_section_heading,
        R.dimen.coui_component_privacy_policy_small_title_margin_top,
        block
    ).apply { setTypeface(typeface, Typeface.BOLD) }

/** Adds a body paragraph. */
fun COUIPrivacyPolicyView.Section.body(block: TextView.() -> CharSequence): TextView =
    addRow(
        R.layout.coui_component_privacy_policy_article_body,
        R.dimen.coui_component_privacy_policy_body_margin_top,
        block
    )

/** Adds a body paragraph in bold. */
fun COUIPrivacyPolicyView.Section.boldBody(block: TextView.() -> CharSequence): TextView =
    body(block).apply { setTypeface(typeface, Typeface.BOLD) }
