/*
 * A LinearLayout for a full-page statement screen that inflates its own layout, holding title,
 * statement text, confirm button, exit text button and a fixed bottom text, into itself.
 * Construction runs initViews first, which binds the child views and sets their layout params, and
 * then the init block fills text and colors from styled attributes. adjustLayoutParams picks the
 * button scroll area height and the title and button margins from resources, and
 * onConfigurationChanged runs it again after resizing the button. The public setters write
 * straight into the bound child views.
 */
package com.coloros.accessibilityassistant.widget

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.annotation.ColorInt
import com.garberex.appcompat.button.COUIButton
import com.garberex.appcompat.contextutil.COUIContextUtil
import com.garberex.appcompat.statement.COUIMaxHeightScrollView
import com.garberex.appcompat.textutil.COUIChangeTextUtil
import com.garberex.appcompat.textviewcompatutil.COUITextViewCompatUtil
import com.support.statement.R
import com.coloros.accessibilityassistant.common.R as CommonR

@SuppressLint("CustomViewStyleable")
class CustomFullPageStatement @JvmOverloads constructor(
    private val mContext: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = R.attr.couiFullPageStatementStyle,
    defStyleRes: Int = 0
) : LinearLayout(mContext, attrs, defStyleAttr, defStyleRes) {
    /**
     * Uses the style attribute given in the XML attributes when it is non-zero, otherwise falls
     * back to defStyleAttr.
     */
    private var styleAttr: Int =
        if (attrs != null && attrs.styleAttribute != 0) attrs.styleAttribute else defStyleAttr
    private var layoutInflater: LayoutInflater? = null
    private var bottomButton: COUIButton? = null
    /**
     * Public lateinit views are assigned in initViews; reading them before construction finishes
     * throws UninitializedPropertyAccessException.
     */
    lateinit var mAppStatement: TextView
    private var exitButton: TextView? = null
    private var titleView: TextView? = null
    lateinit var mFixStatement: TextView
    private var buttonScrollView: ScrollView? = null
    lateinit var mScrollText: COUIMaxHeightScrollView

    interface ButtonListener


    /**
     * Property initializers run before this block, and initViews must come first because every
     * view read below with !! is assigned there.
     */
    init {
        initViews()
        // The dark or light default style is used by obtainStyledAttributes only for attributes
        // that neither the XML nor defStyleAttr supplies.
        val defaultStyleRes =
            if (COUIContextUtil.isCOUIDarkTheme(context)) {
                R.style.Widget_COUI_COUIFullPageStatement_Dark
            } else {
                R.style.Widget_COUI_COUIFullPageStatement
            }
        val attributes = mContext.obtainStyledAttributes(
            attrs, R.styleable.COUIFullPageStatement, defStyleAttr,
            defaultStyleRes
        )
        val exitButtonText =
            attributes.getString(R.styleable.COUIFullPageStatement_exitButtonText)
        val bottomButtonText =
            attributes.getString(R.styleable.COUIFullPageStatement_bottomButtonText)
        val titleText =
            attributes.getString(R.styleable.COUIFullPageStatement_couiFullPageStatementTitleText)
        // A missing appStatement attribute gives null, which leaves the statement text empty.
        mAppStatement.text =
            attributes.getString(R.styleable.COUIFullPageStatement_appStatement)
        // Both text colors fall back to Color.TRANSPARENT, so without a theme or XML value the
        // exit text and statement text render invisible.
        exitButton!!.setTextColor(
            attributes.getColor(
                R.styleable.COUIFullPageStatement_couiFullPageStatementTextButtonColor,
                Color.TRANSPARENT
            )
        )
        mAppStatement.setTextColor(
            attributes.getColor(
                R.styleable.COUIFullPageStatement_couiFullPageStatementTextColor,
                Color.TRANSPARENT
            )
        )
        // Button, exit and title text are overwritten only when the attribute exists, so the
        // inflated layout's own text stays otherwise.
        if (null != bottomButtonText) bottomButton!!.text = bottomButtonText
        if (null != exitButtonText) exitButton!!.text = exitButtonText
        if (null != titleText) titleView!!.text = titleText
        // The TypedArray is recycled only after every read above, since it must not be used
        // afterwards.
        attributes.recycle()
    }


    private fun initViews() {
        // Inflating with this as the root attaches the layout's children to this view, so the
        // lookups below search those children.
        layoutInflater = mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view: View =
            layoutInflater!!.inflate(CommonR.layout.custom_full_page_statement, this)
        mAppStatement = view.findViewById<View>(CommonR.id.txt_statement) as TextView
        bottomButton = view.findViewById<View>(CommonR.id.btn_confirm) as COUIButton
        mScrollText = view.findViewById<View>(CommonR.id.scroll_text) as COUIMaxHeightScrollView
        exitButton = view.findViewById<View>(CommonR.id.txt_exit) as TextView
        titleView = view.findViewById<View>(CommonR.id.txt_title) as TextView
        // The nullable cast lets a null result through here instead of failing at this line.
        buttonScrollView = view.findViewById<View>(CommonR.id.scroll_button) as ScrollView?
        mFixStatement = view.findViewById<View>(CommonR.id.txt_bottom_fixed) as TextView
        // Called only after all child views are bound, because it reads their layout params.
        adjustLayoutParams()

        // The statement text and the fixed bottom text are given the same font-size adaptation
        // level.
        COUIChangeTextUtil.adaptFontSize(
            mAppStatement,
            2
        )

        mFixStatement.let {
            COUIChangeTextUtil.adaptFontSize(
                it,
                2
            )
        }

        bottomButton!!.setOnClickListener { v: View? -> }
        exitButton!!.setOnClickListener { v: View? -> }
        //设置点击背景
        COUITextViewCompatUtil.setPressRippleDrawable(exitButton!!)

    }

    /**
     * In a small window the button scroll area gets the fixed scrollview-height dimension;
     * otherwise it wraps its content. Resources come from getContext(), so after a configuration
     * change they reflect the current qualifiers. The title's margins become text_button_padding
     * on top and content_margin below, and the confirm button's become button_margin_top on top
     * and button_margin below. The casts assume both children sit in a LinearLayout.
     */
    private fun adjustLayoutParams() {
        val isSmallWindow: Boolean =
            getContext().resources.getBoolean(R.bool.is_small_window)
        val buttonScrollViewLayoutParams = buttonScrollView?.layoutParams as LinearLayout.LayoutParams
        if (isSmallWindow) {
            buttonScrollViewLayoutParams.height =
                getContext().resources.getDimensionPixelSize(R.dimen.coui_full_page_statement_button_scrollview_height)
        } else {
            buttonScrollViewLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        }
        buttonScrollView?.setLayoutParams(buttonScrollViewLayoutParams)
        val labelLayoutParams: MarginLayoutParams =
            titleView!!.layoutParams as LinearLayout.LayoutParams
        labelLayoutParams.setMargins(
            0,
            getContext().resources
                .getDimensionPixelSize(R.dimen.coui_full_page_statement_text_button_padding),
            0,
            getContext().resources
                .getDimensionPixelSize(R.dimen.coui_full_page_statement_content_margin)
        )
        titleView!!.setLayoutParams(labelLayoutParams)
        val buttonLayoutParams: MarginLayoutParams =
            bottomButton!!.layoutParams as LinearLayout.LayoutParams
        buttonLayoutParams.setMargins(
            0,
            getContext().resources
                .getDimensionPixelSize(R.dimen.coui_full_page_statement_button_margin_top),
            0,
            getContext().resources
                .getDimensionPixelSize(R.dimen.coui_full_page_statement_button_margin)
        )
        bottomButton!!.setLayoutParams(buttonLayoutParams)
    }

    /**
     * The button width is read through a context built for newConfig, so a qualifier-specific
     * dimension for the new configuration is used. adjustLayoutParams then reapplies height and
     * margins. A null newConfig throws at the !!.
     */
    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        val buttonLayoutParams = bottomButton!!.layoutParams
        buttonLayoutParams.width = getContext().createConfigurationContext(newConfig!!).resources
            .getDimensionPixelOffset(R.dimen.coui_full_page_statement_button_width)
        adjustLayoutParams()
    }

    /** 设置声明内容
     *
     * @param statementText
     */
    fun setAppStatement(statementText: CharSequence?) {
        mAppStatement.text = statementText
    }

    /** 设置声明内容的颜色
     *
     * @param color
     */
    fun setAppStatementTextColor(@ColorInt color: Int) {
        mAppStatement.setTextColor(color)
    }

    fun setButtonListener(listener: ButtonListener?) {
    }

    /** 设置同意按钮的文字
     *
     * @param btnText
     */
    fun setButtonText(btnText: CharSequence?) {
        bottomButton!!.text = btnText
    }
    fun setExitButtonText(btnText: CharSequence?) {
        exitButton!!.text = btnText
    }

    /** 设置退出按钮的文字颜色
     *
     * @param exitColor
     */
    fun setExitTextColor(@ColorInt exitColor: Int) {
        exitButton!!.setTextColor(exitColor)
    }

    /** 设置底部固定内容并显示
     * @param content
     */
    fun setFixStatement(content: CharSequence?) {
        // Setting fixed content also forces the fixed text visible; without this call it keeps the
        // visibility set in the layout.
        mFixStatement.text = content
        mFixStatement.visibility = View.VISIBLE
    }

    /**
     * Caps the height of the scrollable statement area.
     */
    fun setStatementMaxHeight(maxHeight: Int) {
        mScrollText.maxHeight = maxHeight
    }

    /** 设置标题
     * @param label
     */
    fun setTitleText(label: CharSequence?) {
        titleView!!.text = label
    }
}
