/*
 * Shows a bottom-sheet panel for picking a theme, made of a toolbar with a cancel item, a
 * two-column grid driven by ThemeAdapter and a summary button. Each call to show inflates a fresh
 * panel, wires listeners and spacing to it, then opens the dialog. The summary button is enabled
 * only when the adapter's selected theme code is non-null and differs from its current one.
 * Pressing summary passes the selected code to onSummary and closes the panel, cancel just closes
 * it, and hide closes it from outside.
 */
package com.coloros.accessibilityassistant.aikit.summary.views

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.WindowManager
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.coloros.accessibilityassistant.aikit.common.utils.LogUtils
import com.coloros.accessibilityassistant.aikit.subkit.summary.R
import com.coloros.accessibilityassistant.aikit.common.utils.DensityUtil as DimensionUtils
import com.garberex.appcompat.button.COUIButton
import com.garberex.appcompat.panel.COUIBottomSheetDialog
import com.garberex.appcompat.toolbar.COUIToolbar
import adapter.ThemeAdapter

class ThemePanelDialog(private val rootContext: Context) {
    /**
     * Set to 1 by show, to 2 by hide and to 0 by the internal dismissal from cancel or summary.
     */
    private var state = 0
    private var dialog: COUIBottomSheetDialog? = null
    private var panelView: View? = null
    private var toolbar: COUIToolbar? = null
    private var themeList: RecyclerView? = null
    private var summaryButton: COUIButton? = null

    /**
     * 显示主题面板弹窗
     *
     * @param themeAdapter 主题适配器
     * @param onSummary    点击摘要按钮时回调，参数为已选择的主题 code
     */
    fun show(
        themeAdapter: ThemeAdapter?,
        onSummary: ((themeCode: Long?) -> Unit)?
    ) {
        // This must run first, because setContentView below needs panelView. Since each call
        // inflates a new panel, the spacing decoration is added only once per list.
        setupPanel(themeAdapter, onSummary)
        val d = COUIBottomSheetDialog(rootContext, com.support.panel.R.style.COUIFitContentBottomSheetDialog)
        d.setContentView(panelView!!)
        if (rootContext !is Activity) {
            // A context that is not an Activity has no window token, so the sheet is shown as an
            // application overlay window, which needs the overlay permission.
            d.getWindow()?.setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY)
        }
        d.setDraggable(false)

        d.setPanelBackgroundTintColor(d.context.getColor(com.support.appcompat.R.color.coui_color_background_elevatedWithCard))
        d.show()
        this.dialog = d
        state = 1
    }

    fun hide() {
        dialog?.dismiss()
        dialog = null
        state = 2
    }

    private fun dismissDialog() {
        dialog?.dismiss()
        dialog = null
        state = 0
    }

    private fun setupPanel(
        themeAdapter: ThemeAdapter?,
        onSummary: ((themeCode: Long?) -> Unit)?
    ) {
        panelView = View.inflate(
            rootContext, R.layout.theme_panel_view, null
        )

        panelView?.let { view ->
            toolbar = view.findViewById<COUIToolbar?>(R.id.theme_panel_toolbar)?.also { toolbar ->
                view.visibility = View.VISIBLE
                toolbar.title = toolbar.context.getString(com.coloros.accessibilityassistant.aikit.common.resources.R.string.theme_panel_title)
                toolbar.setIsTitleCenterStyle(true)
                toolbar.inflateMenu(R.menu.menu_theme_panel)
                toolbar.menu.findItem(R.id.cancel)?.setOnMenuItemClickListener { _ ->
                    dismissDialog()
                    true
                }
                toolbar.menu.findItem(R.id.add)?.apply {
                    // The add item gets an action view that is gone and hidden from focus and
                    // accessibility.
                    actionView = View(toolbar.context).apply {
                        importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
                        isFocusable = false
                        isClickable = false
                        visibility = View.GONE
                    }
                }
            }

            themeList = view.findViewById(R.id.theme_list_container)
            summaryButton = view.findViewById(R.id.bt_summary)
        }

        themeList?.let { list ->
            if (themeAdapter != null) {
                // Reruns the enabled check on every selection change, so the button follows the
                // grid.
                themeAdapter.setOnSelectChangeListener { updateSummaryEnabled(themeAdapter) }
            }

            list.adapter = themeAdapter
            // The span count of 2 here must equal spanCount in the decoration, or the column edges
            // are computed wrongly.
            list.layoutManager = GridLayoutManager(list.context, 2)
            list.addItemDecoration(
                GridSpacingItemDecoration(
                    spanCount = 2,
                    edgeSpacing = DimensionUtils.dpToPx(list.context, 16),
                    spacing = DimensionUtils.dpToPx(list.context, 8)
                )
            )
        }

        // Sets the button's starting state before any tap. For example, if the current theme is
        // preselected, the button stays off.
        updateSummaryEnabled(themeAdapter)
        summaryButton?.setOnClickListener {
            LogUtils.info("ThemeDialogView", "onClick, ${onSummary == null}")
            // The code is null when themeAdapter is null or nothing is selected.
            onSummary?.invoke(themeAdapter?.getSelectedTheme()?.themeCode)
            dismissDialog()
        }
    }

    // 更新摘要按钮可用状态
    private fun updateSummaryEnabled(themeAdapter: ThemeAdapter?) {
        val selectCode = themeAdapter?.getSelectedTheme()?.themeCode
        val selectedTheme = themeAdapter?.getCurrentThemeCode()
        // With a current code of 3, selecting 3 disables the button and selecting 5 enables it.
        val enabled = selectCode != null && selectCode != selectedTheme
        summaryButton?.isEnabled = enabled
    }
}
