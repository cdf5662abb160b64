/*
 * Builds one selectable theme card as a vertical stack of an icon, a single-line scrolling name
 * and a FlowTextLayout of descriptions. It has an unselected background and a selected one that
 * layers a BorderDrawable over it. The constructor creates the children and backgrounds, and
 * refresh throws both away and rebuilds them from a given context, after which the content setters
 * must run again. Each builder and setter catches any Throwable and only logs it, so a failed step
 * leaves the card partly built instead of crashing.
 */
package com.coloros.accessibilityassistant.aikit.summary.views

import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import com.coloros.accessibilityassistant.aikit.common.utils.LogUtils
import com.coloros.accessibilityassistant.aikit.subkit.summary.R
import com.coloros.accessibilityassistant.aikit.summary.utils.Base64ImageLoader
import com.coloros.accessibilityassistant.aikit.common.utils.DensityUtil as DimensionUtils
import com.coloros.accessibilityassistant.utils.DarkModeHelper
import com.garberex.appcompat.textview.COUITextView

class ThemeItemView @JvmOverloads constructor(context: Context) : LinearLayout(context) {

    private lateinit var themeNameView: COUITextView
    private lateinit var themeIcon: ImageView
    private lateinit var tipsContainer: FlowTextLayout
    /**
     * Both fields stay null until initBackgrounds finds the drawable. The base instance is shared
     * by normalBackground and the bottom layer of selectedBackground.
     */
    private var normalBackground: Drawable? = null
    private var selectedBackground: LayerDrawable? = null

    init {
        orientation = VERTICAL
        val lp = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        val padding = DimensionUtils.dpToPx(context, 10)
        setPadding(padding, padding, padding, padding)
        layoutParams = lp
        isClickable = true
        isFocusable = true
        // Stops the platform's automatic dark-mode recolouring of this view. Dark mode is instead
        // passed to the tips explicitly in setThemeDescribes.
        isForceDarkAllowed = false
        // Gives the card a background right away, and it remains if initBackgrounds cannot load
        // the drawable.
        setBackgroundResource(R.drawable.theme_panel_item_unselected_background)

        initViews(context)
        initBackgrounds(context)
    }

    private fun initViews(context: Context) {
        try {
            themeIcon = ImageView(context).apply {
                layoutParams = LinearLayout.LayoutParams(
                    DimensionUtils.dpToPx(context, 20),
                    DimensionUtils.dpToPx(context, 20)
                ).apply {
                    gravity = Gravity.START
                    marginStart = DimensionUtils.dpToPx(context, 2)
                }
                scaleType = ImageView.ScaleType.CENTER_CROP
            }.also { view -> addView(view) }

            themeNameView = COUITextView(context).apply {
                val textLp = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                textLp.setMargins(
                    DimensionUtils.dpToPx(context, 2),
                    DimensionUtils.dpToPx(context, 2),
                    0,
                    DimensionUtils.dpToPx(context, 8)
                )
                textLp.gravity = Gravity.START
                setTextAppearance(com.support.appcompat.R.style.couiTextDisplayM)
                layoutParams = textLp
                isSingleLine = true
                ellipsize = TextUtils.TruncateAt.MARQUEE
                marqueeRepeatLimit = -1
                isHorizontalScrollBarEnabled = true
                // A MARQUEE TextView scrolls only while it is selected or focused. Because a
                // ViewGroup passes its selection down to its children, setSelectedState on the
                // card also starts or stops this scroll.
                isSelected = true
                setTextColor(context.getColor(com.support.appcompat.R.color.coui_color_label_primary))
                // The colour and size set after setTextAppearance override the values from the
                // appearance. If they were moved before it, the style would win.
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
            }.also { view -> addView(view) }

            tipsContainer = FlowTextLayout(context)
            addView(tipsContainer)
        } catch (t: Throwable) {
            LogUtils.error(
                "ThemeItemView",
                t.message
            )
        }

    }

    fun refresh(context: Context) {
        LogUtils.debug("ThemeItemView", "refreshView")
        // The rebuilt children are empty and the background goes back to the unselected drawable.
        // The name, tips, icon and selected state must all be applied again.
        removeAllViews()
        initViews(context)
        initBackgrounds(context)
    }

    private fun initBackgrounds(context: Context) {
        try {
            normalBackground = ContextCompat.getDrawable(context, R.drawable.theme_panel_item_unselected_background)
            // When the drawable is missing, both background fields keep their earlier values.
            normalBackground?.let { base ->
                val border = BorderDrawable(context, STROKE_WIDTH_DP)
                selectedBackground = LayerDrawable(arrayOf(base, border))
                background = base
            }
        } catch (t: Throwable) {
            LogUtils.error(
                "ThemeItemView",
                "initBackgrounds error: " + t.message
            )
        }

    }

    fun setSelectedState(selected: Boolean) {
        isSelected = selected
        // If selectedBackground was never built, selecting the card clears its background
        // entirely.
        background = if (selected) selectedBackground else normalBackground
        invalidate()
    }

    fun setThemeName(name: String?) {
        try {
            LogUtils.debug(
                "ThemeItemView",
                "name = $name"
            )
            themeNameView.text = name
        } catch (t: Throwable) {
            LogUtils.error(
                "ThemeItemView",
                "setThemeName error: " + t.message
            )
        }

    }

    fun setThemeDescribes(describes: List<String>?) {
        try {
            describes?.let {
                // A null list is ignored and the previous tips stay. The dark-mode flag is read at
                // call time, not when the mode later changes.
                tipsContainer.updateTextList(it, DarkModeHelper.getInstance().isDarkMode(context))
            }
        } catch (t: Throwable) {
            LogUtils.error(
                "ThemeItemView",
                "setThemeDescribes error: " + t.message
            )
        }

    }

    fun setThemeIcon(base64Data: String) {
        try {
            // Only exceptions that the loader throws synchronously reach this catch.
            Base64ImageLoader.loadBase64Image(base64Data, themeIcon)
        } catch (t: Throwable) {
            LogUtils.error(
                "ThemeItemView",
                "setThemeIcon error: " + t.message
            )
        }

    }

    companion object {
        private const val STROKE_WIDTH_DP = 16f
    }
}
