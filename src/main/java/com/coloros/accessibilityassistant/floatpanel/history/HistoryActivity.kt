/*
 * Shows the history list screen and switches it between a filled list and an empty state. onCreate
 * binds the views, sets up the collapsing toolbar and attaches a RecyclerView that is fed by the
 * view model's historyData. Each time that data changes, the observer rebinds the adapter and
 * toggles the list, the button, the divider and the empty animation. Window insets and
 * screen-width classes set the button's margins, and the app bar's mode survives recreation
 * through the saved-state bundle. The public getters let ScrollVisibilityListener switch the
 * divider above the button as the list scrolls.
 */
package com.coloros.accessibilityassistant.floatpanel.history

import android.content.Intent
import android.content.res.Configuration
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.COUILinearLayoutManager
import androidx.recyclerview.widget.COUIRecyclerView

import com.airbnb.lottie.LottieAnimationView
import com.coloros.accessibilityassistant.base.BaseActivity
import com.coloros.accessibilityassistant.common.R as CommonR
import com.coloros.accessibilityassistant.floatpanel.FloatViewManager
import com.coloros.accessibilityassistant.repository.local.HistoryContent
import com.coloros.accessibilityassistant.speech.R
import com.coloros.accessibilityassistant.utils.AppLog
import com.coloros.accessibilityassistant.utils.ConfigPrefs
import com.coloros.accessibilityassistant.utils.DarkModeHelper
import com.coloros.accessibilityassistant.utils.DisplayUtils
import com.coloros.accessibilityassistant.utils.ResourceUtils
import com.coloros.accessibilityassistant.utils.ScreenUtils
import com.coloros.accessibilityassistant.utils.SystemBarUtils
import com.coloros.accessibilityassistant.widget.LayoutAdjuster
import com.garberex.appcompat.button.COUIButton
import com.garberex.appcompat.grid.COUIResponsiveUtils
import com.garberex.appcompat.rotateview.COUIRotateView
import com.garberex.appcompat.toolbar.COUIToolbar
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.COUICollapsableAppBarLayout
import com.google.android.material.appbar.COUICollapsingToolbarLayout

import kotlin.math.abs

open class HistoryActivity : BaseActivity<HistoryViewModel>() {
    companion object {
        private const val TAG = "HistoryActivity"
        /**
         * Bundle key for the collapsing app bar's mode, written in onSaveInstanceState and read
         * back in onRestoreInstanceState.
         */
        private const val FIX_MODE = "FIX_MODE"
    }

    override fun getViewModelClass(): Class<HistoryViewModel> = HistoryViewModel::class.java

    override fun getLayoutId(): Int = R.layout.activity_history_list

    /**
     * Built on first access, which is when onCreate attaches it to the RecyclerView; it is given
     * getViewModel() and the application context.
     */
    private val adapter by lazy { HistoryAdapter().apply {
        viewModel = getViewModel()
        context = applicationContext
    } }

    private var recyclerView: COUIRecyclerView? = null
    private var toolbar: COUIToolbar? = null
    private var button: COUIButton? = null
    private var animView: LottieAnimationView? = null
    private var emptyLayout: RelativeLayout? = null
    private var appBarLayout: AppBarLayout? = null
    private var titleView: TextView? = null
    private var dividerLine: View? = null
    private var buttonDivider: View? = null
    private var rootLayout: ConstraintLayout? = null
    private var layoutAdjuster: LayoutAdjuster? = null

    /**
     * Lazy caches whatever the cast yields on first access, so this must first run after the
     * layout manager is assigned; otherwise it would hold null permanently. onCreate sets the
     * manager before adding the listener.
     */
    private val scrollListener by lazy {
        ScrollVisibilityListener(recyclerView?.layoutManager as? COUILinearLayoutManager, this)
    }

    /**
     * requireViewById throws if the id is absent, so these two must not be touched before the
     * content view exists; their first use is in updateTitle, called from setupToolbar.
     */
    private val collapsingToolbar by lazy {
        requireViewById<COUICollapsingToolbarLayout>(R.id.collapsingToolbarLayout)
    }

    private val subtitleView by lazy {
        requireViewById<View>(R.id.coui_appbar_subtitle_content)
    }

    /**
     * Fraction of the app bar's scroll range that is currently collapsed, from 0 to 1; it is only
     * ever stored.
     */
    private var lastOffset: Float = 0f

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        FloatViewManager.getInstance().checkAndSwitch2Ball()
        recyclerView = findViewById(R.id.recycler_view)
        toolbar = findViewById(R.id.toolbar)
        appBarLayout = findViewById(CommonR.id.appbar_layout)
        button = findViewById(R.id.button)
        titleView = findViewById(CommonR.id.toolbar_title)
        dividerLine = findViewById(CommonR.id.divider_line)
        // Alpha 0 makes the toolbar's own title invisible; the readable title is the one
        // updateTitle puts on the collapsing toolbar.
        toolbar?.setTitleTextColor(Color.argb(0, 0, 0, 0))
        rootLayout = findViewById(R.id.root_view)
        animView = findViewById(R.id.anim_image)
        emptyLayout = findViewById(R.id.empty_layout)
        buttonDivider = findViewById(R.id.button_divider)
        applyTopPadding()
        setupToolbar()
        recyclerView?.apply {
            layoutManager = COUILinearLayoutManager(context)
            adapter = this@HistoryActivity.adapter
            addOnScrollListener(scrollListener)
        }
        // On every emission the whole list is replaced and fully redrawn. The button's enabled
        // state and text color follow emptiness even though the button is hidden when the list is
        // empty. The toolbar title is cleared for the empty state and restored otherwise.
        getViewModel().historyData.observe(this) { items ->
            adapter.items = items
            adapter.notifyDataSetChanged()
            button?.isEnabled = !adapter.items.isEmpty()
            if (adapter.items.isEmpty()) {
                emptyLayout?.visibility = View.VISIBLE
                button?.visibility = View.GONE
                recyclerView?.visibility = View.GONE
                dividerLine?.visibility = View.GONE
                button?.setTextColor(resources.getColor(CommonR.color.btn_text_disable, null))
                updateEmptyAnimation()
                toolbar?.title = ""
            } else {
                dividerLine?.visibility = View.VISIBLE
                emptyLayout?.visibility = View.GONE
                button?.visibility = View.VISIBLE
                recyclerView?.visibility = View.VISIBLE
                button?.setTextColor(resources.getColor(CommonR.color.couiWhite, null))
                toolbar?.title = getString(CommonR.string.history)
            }
        }
        getViewModel().loadData()
        // Looks up the same view as the button field; the tap hands this activity to shareHistory.
        requireViewById<View>(R.id.button).setOnClickListener {
            getViewModel().shareHistory(this)
        }
        applyButtonInsets()
        val smallHeight = resources.getDimensionPixelOffset(R.dimen.dp_360)
        val largeHeight = resources.getDimensionPixelOffset(R.dimen.dp_420)
        layoutAdjuster = LayoutAdjuster(smallHeight, largeHeight, this)
        layoutAdjuster?.watchLayout(rootLayout, emptyLayout, animView)
        adjustButtonMargin()
    }

    override fun onResume() {
        super.onResume()
        getViewModel().clearExpired()
        AppLog.d(TAG, "onResume()")
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Resolves the margin through a context built from newConfig, so the dimension matches the
        // new orientation or size.
        val context = createConfigurationContext(newConfig)
        val resources = context.resources
        val topMarginPx = resources.getDimensionPixelOffset(CommonR.dimen.coui_appbar_margin_top)
        appBarLayout?.let {
            val layoutParams = it.layoutParams
            if (layoutParams is ViewGroup.MarginLayoutParams) {
                layoutParams.topMargin = topMarginPx
            }
            // Reassigning layoutParams requests a new layout; changing topMargin alone would not.
            it.layoutParams = layoutParams
        }
        val title = getString(CommonR.string.history)
        // Passing a null description hides the subtitle again after the configuration change.
        updateTitle(title, null)
        layoutAdjuster?.watchChildLayout(rootLayout, emptyLayout, animView)
    }

    private fun applyTopPadding() {
        rootLayout?.apply {
            // Top padding equals the status bar height, so content starts below the status bar,
            // which applyButtonInsets makes transparent.
            setPadding(paddingLeft, DisplayUtils.getStatusBarHeight(this@HistoryActivity), paddingRight, paddingBottom)
        }
    }

    /**
     * The listener runs on every insets dispatch. Under gesture navigation the bottom margin is
     * 24dp plus the navigation bar's bottom inset, for example 72px plus 63px giving 135px at
     * density 3, and the fading edge is removed. Otherwise the margin is just 24dp and the fading
     * edge is restored. The insets are returned unconsumed.
     */
    fun applyButtonInsets() {
        button?.let { button ->
            ViewCompat.setOnApplyWindowInsetsListener(button) { v, windowInsets ->
                val params = this.button?.layoutParams as? LinearLayout.LayoutParams
                if (params != null) {
                    if (SystemBarUtils.isGestureNavigation()) {
                        // toWindowInsets can return null, in which case the inset part counts as
                        // 0.
                        params.bottomMargin = button.resources.getDimension(R.dimen.dp_24).toInt() + (windowInsets.toWindowInsets()?.getInsets(WindowInsets.Type.navigationBars())?.bottom ?: 0)
                        recyclerView?.setFadingEdgeLength(0)
                    } else {
                        params.bottomMargin = button.resources.getDimension(R.dimen.dp_24).toInt()
                        recyclerView?.setFadingEdgeLength(button.resources.getDimensionPixelSize(R.dimen.fading_edge_length))
                    }
                }
                SystemBarUtils.applyTransparentSystemBars(window)
                windowInsets
            }
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        val time = ConfigPrefs.historyTime
        AppLog.d(TAG, "onNewIntent(),FirstHistoryInserTime:$time")
    }

    override fun onSaveInstanceState(outState: Bundle) {
        (appBarLayout as? COUICollapsableAppBarLayout)?.let {
            // Saved before super so the mode is in the bundle the system keeps.
            outState.putInt(FIX_MODE, it.mode)
        }
        super.onSaveInstanceState(outState)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        (appBarLayout as? COUICollapsableAppBarLayout)?.let {
            val mode = savedInstanceState.getInt(FIX_MODE)
            // getInt returns 0 when the key is missing, so 0 means nothing saved; a stored mode of
            // 0 is therefore never reapplied.
            if (mode != 0) it.setMode(mode)
        }
    }

    /**
     * Installs the toolbar as the action bar without an up arrow and routes app bar offset changes
     * to onAppBarOffsetChanged. It also makes a tap on the collapsing toolbar's rotate icon start
     * its animation.
     */
    private fun setupToolbar() {
        val title = getString(CommonR.string.history)
        updateTitle(title, null)
        toolbar?.apply {
            setTitleTextColor(Color.argb(0, 0, 0, 0))
            titleMarginStart = 0
            setIsTitleCenterStyle(false)
        }
        setSupportActionBar(toolbar)
        supportActionBar?.let {
            it.setDisplayHomeAsUpEnabled(false)
        }
        appBarLayout?.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { layout, offset ->
            onAppBarOffsetChanged(layout, offset)
        })

        (collapsingToolbar.iconView as? COUIRotateView)?.let { rotateView ->
            rotateView.setOnClickListener {
                rotateView.startRotateAnimation()
            }
        }
    }

    /**
     * The app bar is refreshed only when the subtitle's visibility flips. For example, calling
     * this with null while the subtitle is visible sets it to GONE and posts a refresh, but
     * repeating the same call leaves the app bar alone. An empty or null description counts as
     * hidden.
     */
    private fun updateTitle(title: String, description: String?) {
        toolbar?.menu?.clear()
        collapsingToolbar.title = title
        toolbar?.subtitle = description
        collapsingToolbar.iconView?.visibility = View.GONE
        val visibility = if (TextUtils.isEmpty(description)) View.GONE else View.VISIBLE
        val needRefreshAppBar = visibility != subtitleView.visibility
        (subtitleView as? TextView)?.text = description
        subtitleView.visibility = visibility

        if (needRefreshAppBar) {
            (appBarLayout as? COUICollapsableAppBarLayout)?.let { appBar ->
                if (subtitleView.measuredHeight == 0) {
                    // An unmeasured subtitle is measured with unconstrained specs, so it has a
                    // real height before the posted refresh reads it.
                    subtitleView.measure(
                        View.MeasureSpec.makeMeasureSpec(
                            0,
                            View.MeasureSpec.UNSPECIFIED
                        ),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
                    )
                }
                // Posting defers the refresh until after this pass, so the new text and visibility
                // are already applied.
                appBar.post { refreshSubtitle(appBar) }
            }
        }

    }

    /**
     * Picks one margin for the small, medium or other width class and uses it for both start and
     * end, which keeps the button horizontally symmetric.
     */
    private fun adjustButtonMargin() {
        val screenWidthDp = ScreenUtils.getScreenWidth(this)
        button?.let { button ->
            val params = button.layoutParams as? LinearLayout.LayoutParams
            if (params != null) {
                params.marginStart = when {
                    COUIResponsiveUtils.isSmallScreen(button.context, screenWidthDp) -> ResourceUtils.getDimensionPixelSize(
                        R.dimen.history_save_note_small_screen)
                    COUIResponsiveUtils.isMediumScreen(button.context, screenWidthDp) -> ResourceUtils.getDimensionPixelSize(
                        R.dimen.history_save_note_middle_screen)
                    else -> ResourceUtils.getDimensionPixelSize(
                        R.dimen.history_save_note_large_screen)
                }
                params.marginEnd = params.marginStart
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // finish() is called for the home item, but the item still goes to super and its result is
        // returned.
        if (item.itemId == android.R.id.home) {
            finish()
        }
        return super.onOptionsItemSelected(item)
    }

    private fun onAppBarOffsetChanged(layout: AppBarLayout?, verticalOffset: Int) {
        if (layout != null && layout.totalScrollRange != 0) {
            // verticalOffset runs from 0 when expanded to minus totalScrollRange when collapsed,
            // so an offset of -60 with a range of 120 gives 0.5. The non-zero range check above
            // prevents division by zero.
            val offsetRatio = (abs(verticalOffset).toFloat()) / (layout.totalScrollRange.toFloat())
            if (lastOffset == offsetRatio) return
            lastOffset = offsetRatio
        }
    }

    /**
     * Replacing this view changes which divider ScrollVisibilityListener shows or hides.
     */
    fun setMButtonDivider(buttonDivider: View?) {
        this.buttonDivider = buttonDivider
    }

    fun setMDividerLine(dividerLine: View?) {
        this.dividerLine = dividerLine
    }

    fun getButton() = button

    fun getDividerLine(): View? = dividerLine

    fun getEmptyLayout(): RelativeLayout? = emptyLayout

    fun getRecyclerView(): COUIRecyclerView? = recyclerView

    fun getToolbar(): COUIToolbar? = toolbar

    /**
     * ScrollVisibilityListener reads this on every scroll callback.
     */
    fun getButtonDivider(): View? = buttonDivider

    private fun refreshSubtitle(appBarLayout: COUICollapsableAppBarLayout) {
        appBarLayout.updateSubtitle()
    }

    /**
     * Chooses the dark or light animation asset from the mode at call time; it is called only when
     * an empty list arrives.
     */
    private fun updateEmptyAnimation() {
        if (DarkModeHelper.getInstance().isDarkMode(this)) {
            animView?.setAnimation("data_history_empty_anim_dark.json")
            animView?.playAnimation()
        } else {
            animView?.setAnimation("data_history_empty_anim_light.json")
            animView?.playAnimation()
        }
    }
}
