/*
 * Base activity that ties a lazily created ViewModel to window styling, inset handling and back
 * navigation. onCreate registers the activity with CommonUtil, sets up the back callback, styles
 * the status and system bars, applies themes and installs an insets listener before it inflates
 * the subclass layout and calls release on the ViewModel. The insets listener stores whether a
 * taskbar is present in taskBarShowing, which then picks the navigation bar colour and the
 * content's bottom padding and is exposed through isTaskBarShowing. onDestroy removes the activity
 * from CommonUtil and unregisters the back callback.
 */
package com.coloros.accessibilityassistant.base

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import android.view.WindowManager
import android.window.OnBackInvokedCallback
import android.window.OnBackInvokedDispatcher

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModelProvider

import com.coloros.accessibilityassistant.common.R
import com.coloros.accessibilityassistant.utils.AppLog
import com.coloros.accessibilityassistant.utils.CommonUtil
import com.coloros.accessibilityassistant.utils.FoldModeUtils
import com.coloros.accessibilityassistant.utils.SystemBarUtils
import com.coloros.accessibilityassistant.utils.ThemeBundleUtils
import com.coloros.accessibilityassistant.utils.VersionUtils
import com.garberex.appcompat.contextutil.COUIContextUtil
import com.garberex.appcompat.darkmode.COUIDarkModeUtil
import com.garberex.appcompat.theme.COUIThemeOverlay
import com.garberex.appcompat.toolbar.COUIToolbar
import com.google.android.material.appbar.AppBarLayout
import com.oplus.flexiblewindow.FlexibleWindowManager


private const val TAG = "BaseActivity"

/**
 * BaseActivity for integration with {@link BaseViewModel}
 *
 */
abstract class BaseActivity<T : BaseViewModel> : AppCompatActivity() {

    /**
     * Lazy, so the abstract getViewModelClass is only called on the first getViewModel, after the
     * subclass is fully constructed.
     */
    private val viewModelLazy = lazy { ViewModelProvider(this).get(getViewModelClass()) }

    /**
     * Stays true until the first insets arrive, so the navigation bar colour defaults to the card
     * background.
     */
    private var taskBarShowing = true
    private var backCallback: OnBackInvokedCallback? = null


    /**
     * override this function and return viewModelClass
     */
    abstract fun getViewModelClass(): Class<T>

    protected fun getViewModel(): T {
        return viewModelLazy.value
    }


    /**
     * The observer is bound to this activity's lifecycle, so the handler only runs while the
     * activity is active and is removed when it is destroyed.
     */
    protected fun observeLiveData(liveData: LiveData<Any>, handler: (Any) -> Unit) {
        liveData.observe(this) { data ->
            handler.invoke(data)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        CommonUtil.addActivity(this@BaseActivity)
        // With the default true nothing is registered; a subclass returning false gets a callback
        // that routes system back to onBackPressed.
        updateBackCallback(isBackInterceptEnabled())
        // Runs before the theme and system bar calls below, which may change the same window
        // settings again.
        if (applyDefaultWindowStyle()) applyTransparentStatusBar()
        ThemeBundleUtils.setActivityTheme(this)
        COUIThemeOverlay.getInstance().applyThemeOverlays(this)
        SystemBarUtils.applyTransparentSystemBars(window)
        installInsetsListener()

        setContentView(getLayoutId())
        // Called after setContentView on every creation, including recreation after a
        // configuration change.
        getViewModel().release()

        // Only in a flexible window at night are the content, toolbar and app bar painted with the
        // night colour; the safe casts skip a toolbar or app bar the layout lacks, and the log
        // shows which was missing.
        if (isFlexibleActivityShow(this) && COUIDarkModeUtil.isNightMode(this)) {
            val color = ContextCompat.getColor(this, R.color.bg_follow_suit_night_color)
            window?.decorView?.findViewById<ViewGroup>(android.R.id.content)?.setBackgroundColor(color)
            val toolbar = findViewById<View>(com.support.preference.R.id.toolbar) as? COUIToolbar
            val appBarLayout =
                findViewById<View>(com.support.preference.R.id.appbar_layout) as? AppBarLayout
            toolbar?.setBackgroundColor(color)
            appBarLayout?.setBackgroundColor(color)
            AppLog.debug(TAG, "onCreate: ${toolbar == null}, ${appBarLayout == null}")
        }
    }

    /**
     * get layout id
     */
    protected abstract fun getLayoutId(): Int

    /**
     * Returning false makes onCreate register a callback that forwards system back to
     * onBackPressed.
     */
    open fun isBackInterceptEnabled(): Boolean = true

    /** False when the activity sets up its own status bar (a full-screen preview). */
    open fun applyDefaultWindowStyle(): Boolean = true

    override fun onDestroy() {
        CommonUtil.removeActivity(this@BaseActivity)
        // Passing true only unregisters, so a callback registered in onCreate does not outlive the
        // activity.
        updateBackCallback(true)
        super.onDestroy()
    }

    /**
     * Home finishes the activity but still falls through to super, whose result is returned.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                finish()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Open so subclasses can choose their own colour; this default returns the card background
     * while a taskbar shows and transparent otherwise.
     */
    open fun getNavigationBarColor(): Int {
        return if (taskBarShowing) {
            COUIContextUtil.getAttrColor(
                this,
                com.support.appcompat.R.attr.couiColorBackgroundWithCard
            )
        } else {
            Color.TRANSPARENT
        }
    }

    private fun applyTransparentStatusBar() {
        window.statusBarColor = Color.TRANSPARENT
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        // Assigning here replaces any earlier visibility flags, leaving only layout-fullscreen
        // before the light-status-bar bit is adjusted.
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        var flags = window.decorView.systemUiVisibility
        // Night mode clears the light-status-bar bit so the icons are drawn light; day mode sets
        // it so they are drawn dark.
        if (COUIDarkModeUtil.isNightMode(this)) {
            flags = flags and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
        } else {
            flags = flags or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
        window.decorView.systemUiVisibility = flags
    }

    private fun installInsetsListener() {
        val contentView = window.decorView.findViewById<ViewGroup>(android.R.id.content)
        contentView?.setOnApplyWindowInsetsListener(::onApplyWindowInsets)
    }

    /**
     * Uses insets that ignore visibility, so a hidden bar still counts. If the limit resolves to
     * 60 px, a 120 px bottom inset counts as a taskbar and gives 120 px padding, while a 30 px
     * gesture bar gives 0 padding and a transparent bar. Top padding is always reset to 0 and the
     * insets are returned unconsumed.
     */
    private fun onApplyWindowInsets(view: View, insets: WindowInsets): WindowInsets {
        val taskBarInsets = insets.getInsetsIgnoringVisibility(WindowInsets.Type.navigationBars())
        val bottomInset = taskBarInsets.bottom
        val limit = resources.getDimensionPixelSize(R.dimen.navifation_gesture_taskbar_limit)
        // The fold state is only logged, not used in the decision.
        val foldState = FoldModeUtils.getFoldState()
        val isShowing = bottomInset > limit
        taskBarShowing = isShowing
        AppLog.debug(
            TAG,
            "isTaskBarShowing:$isShowing screenStatus:$foldState, bottom = $bottomInset, limit = $limit"
        )
        window?.setNavigationBarColor(getNavigationBarColor())
        view.setPadding(view.paddingLeft, 0, view.paddingRight, if (taskBarShowing) bottomInset else 0)
        return insets
    }

    /**
     * The callback is created once and reused, so a later unregister removes the same instance
     * that was registered.
     */
    private fun updateBackCallback(isIntercepted: Boolean) {
        if (!isIntercepted) {
            if (backCallback == null) {
                backCallback = OnBackInvokedCallback {
                    AppLog.debug(TAG, "onBackPressed()")
                    onBackPressed()
                }
            }
            backCallback?.let {
                onBackInvokedDispatcher.registerOnBackInvokedCallback(
                    OnBackInvokedDispatcher.PRIORITY_DEFAULT, it
                )
            }
        } else {
            backCallback?.let { onBackInvokedDispatcher.unregisterOnBackInvokedCallback(it) }
        }
    }

    companion object {
        /**
         * Whether the given activity's last insets showed a taskbar; false for any other context.
         */
        fun isTaskBarShowing(context: Context): Boolean = (context as? BaseActivity<*>)?.taskBarShowing ?: false

        /**
         * Returns false before the version check passes; otherwise true only when both
         * FlexibleWindowManager checks return true.
         */
        fun isFlexibleActivityShow(context: Context): Boolean {
            if (!VersionUtils.isAboveOS132()) return false

            // runCatching is inline, so the return true inside exits this function directly; any
            // exception is logged and the method falls through to false.
            runCatching {
                val isNoSuitable =
                    FlexibleWindowManager.isFlexibleActivitySuitable(context.resources.configuration)
                val isFlexibleActivity =
                    FlexibleWindowManager.isFlexibleActivity(context.resources.configuration)
                AppLog.debug(
                    TAG,
                    "updateTopViewHeight: isFlexibleActivity = $isFlexibleActivity;" +
                            " isFlexibleActivitySuitable = $isNoSuitable"
                )
                if (isFlexibleActivity && isNoSuitable) {
                    return true
                }
            }.onFailure {
                AppLog.error(TAG, "isFlexibleActivityShow error: ${it.message}")
            }
            return false
        }
    }
}
