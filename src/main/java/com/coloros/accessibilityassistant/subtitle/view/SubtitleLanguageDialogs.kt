/*
 * Shows the subtitle screen's list dialogs for choosing a source language and a target language,
 * and reports each choice through the two constructor callbacks as an index, a language code and a
 * display name. Every show method first dismisses the dialog already held in its field. It then
 * builds a COUILimitHeightListDialogBuilder on an Activity or a themed wrapper context, registers
 * a KeyEventReceiver that dismisses the dialog, and unregisters it when the dialog is dismissed.
 * Choosing a language clears cancelCallBack, so only the cancel button or back reports a cancel.
 * The caller must set the callback again for the next dialog.
 */
package com.coloros.accessibilityassistant.subtitle.view

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.view.ContextThemeWrapper
import com.coloros.accessibilityassistant.common.R
import com.coloros.accessibilityassistant.subtitle.language.SupportLanguageManager
import com.coloros.accessibilityassistant.subtitle.language.SupportSummaryLanguageManager
import com.coloros.accessibilityassistant.utils.AppLog
import com.coloros.accessibilityassistant.utils.KeyEventReceiver
import com.coloros.accessibilityassistant.utils.setBackInvokedCallbackAndDismissListener
import com.coloros.accessibilityassistant.widget.COUILimitHeightListDialogBuilder
import com.garberex.appcompat.statement.COUIMaxHeightScrollView
import com.garberex.appcompat.theme.COUIThemeOverlay

/**
 * 字幕语言选择弹窗管理类
 *
 * 管理字幕界面的源语言和目标语言选择弹窗。
 * 支持展示源语言列表、目标语言列表、单选列表等多种弹窗样式。
 *
 * [sourceLanguageSelected] 源语言选择回调
 * [targetLanguageSelected] 目标语言选择回调
 */
class SubtitleLanguageDialogs(
    private val context: Context,
    private val sourceLanguageSelected: (Int, String, String) -> Unit,
    private val targetLanguageSelected: (Int, String, String) -> Unit,
) {
    /**
     * Invoked by the cancel button and by back in every dialog. Any language choice sets it to
     * null, so it fires at most once per setCancelCallBack.
     */
    private var cancelCallBack: (() -> Unit)? = null

    /**
     * Only the source dialog uses this field. The three target-style dialogs share targetDialog,
     * so opening any of them dismisses whichever one is open.
     */
    private var sourceDialog: AlertDialog? = null
    private var targetDialog: AlertDialog? = null
    /**
     * Holds the row chosen in the single-choice dialog. Row clicks update it, and the OK button
     * reads it. It is kept as a field because the clicks and the OK happen in separate listener
     * calls.
     */
    private var selectedIndex = -1

    /**
     * 设置取消回调
     */
    fun setCancelCallBack(cancelCallBack: () -> Unit) {
        this.cancelCallBack = cancelCallBack
    }

    /**
     * 关闭所有弹窗
     */
    fun dismissDialogs() {
        // Dismisses both dialogs before dropping the references. After this, isAnyDialogShowing
        // returns false until a show method runs again.
        sourceDialog?.dismiss()
        targetDialog?.dismiss()
        sourceDialog = null
        targetDialog = null
    }

    /**
     * 清除取消回调
     */
    fun clearCancelCallBack() {
        cancelCallBack = null
    }

    /**
     * 检查是否有弹窗正在显示
     *
     * @return 如果有任何弹窗正在显示则返回 true，否则返回 false
     */
    fun isAnyDialogShowing(): Boolean {
        // A dialog counts as showing only if its field is set and the dialog reports isShowing. A
        // dialog that was dismissed but whose field still holds it counts as not showing.
        return sourceDialog?.isShowing == true || targetDialog?.isShowing == true
    }

    /**
     * 查找目标语言在当前源语言所支持的目标语言列表中的索引
     *
     * @param supportLanguage 支持的语言映射关系
     * @param currentSource 当前选择的源语言
     * @param targetCode 目标语言代码
     * @return 目标语言的索引，未找到时为 0
     */
    private fun findTargetIndex(
        supportLanguage: Map<String, List<String>>,
        currentSource: String,
        targetCode: String,
    ): Int {
        // An unknown source falls back to an empty list. In that case indexOf returns -1, which
        // the next lines turn into 0.
        val currentTargetCodes = supportLanguage[currentSource]?.toTypedArray() ?: emptyArray()
        var selectTargetIndex = currentTargetCodes.indexOf(targetCode)
        // Example: if currentSource maps to [zh, en] and targetCode is en, the result is 1. If
        // targetCode is fr, which is not in the list, the result is 0, the first supported target.
        if (selectTargetIndex < 0) {
            selectTargetIndex = 0
        }
        return selectTargetIndex
    }

    /**
     * 构建排序后的列表对
     *
     * 与当前源语言相同的项放在顶部，支持摘要的语言依次排在其后，
     * 不支持摘要的语言排在末尾并附带不支持的提示文字。
     *
     * @param selectSource 当前选择的源语言
     * @param targetArray 目标语言代码数组
     * @param targetNameArray 目标语言名称数组
     * @return 包含排序后提示文字列表和名称列表的对
     */
    private fun buildSortedPair(
        selectSource: String,
        targetArray: Array<String>,
        targetNameArray: Array<String>,
    ): Pair<List<String>, List<String>> {
        // Marks the end of the block at the top of the list. That block holds the current source
        // plus the languages that support summaries. Each row placed in the block moves the
        // boundary one row down.
        var indexName = 0
        val sortedTargetList = mutableListOf<String>()
        val targetLanguages = SupportSummaryLanguageManager.getSupportSummaryLanguage()
        val unsupportedList = mutableListOf<String>()
        val notSupportSummary = context.getString(R.string.not_support_summary)
        
        // Example: targetArray [en, zh, ja, fr], source zh, summaries supported for en, zh and fr.
        // en is inserted at 0 and the boundary becomes 1. zh goes to the front and the boundary
        // becomes 2. ja is appended with the not-supported text. fr is inserted at 2. The names
        // end up as [zh, en, fr, ja].
        for (index in targetArray.indices) {
            val title = targetArray[index]
            if (selectSource == title) {
                val realTitle = if (!targetLanguages.contains(title)) {
                    notSupportSummary
                } else {
                    ""
                }
                // The source language always moves to the very front, even if it comes after
                // supported languages in targetArray. Raising indexName afterwards keeps the
                // supported languages together behind it.
                sortedTargetList.add(0, realTitle)
                unsupportedList.add(0, targetNameArray[index])
                indexName++
            } else if (!targetLanguages.contains(title)) {
                sortedTargetList.add(notSupportSummary)
                unsupportedList.add(targetNameArray[index])
            } else {
                // The two lists are always inserted at the same position, so the tip text for each
                // row stays aligned with its name.
                sortedTargetList.add(indexName, "")
                unsupportedList.add(indexName, targetNameArray[index])
                indexName++
            }
        }
        
        // The first list holds each row's tip text (empty or not-supported) and the second holds
        // the display names, both in display order.
        return Pair(sortedTargetList, unsupportedList)
    }

    /**
     * 显示源语言选择弹窗
     *
     * @param supportList 支持的语言映射关系
     * @param selectIndex 默认选中的索引
     * @param sourceEntries 源语言显示名称数组
     * @param displayArray 各项的附加说明文字，可为空
     * @param targetCode 目标语言代码
     */
    fun showSourceLanguageDialog(
        supportList: Map<String, List<String>>,
        selectIndex: Int,
        sourceEntries: Array<String>,
        displayArray: Array<String>?,
        targetCode: String,
    ) {
        // selectIndex must be a valid index into sourceEntries, because it is written into
        // checkedItems directly.
        val checkedItems = BooleanArray(sourceEntries.size).apply {
            this[selectIndex] = true
        }
        // An Activity is used as it is. Any other context is wrapped in AppNoTitleTheme with COUI
        // theme overlays applied, so the dialog can be styled outside an Activity.
        val currentContext: ContextWrapper = if (context is Activity) {
            context
        } else {
            ContextThemeWrapper(context, R.style.AppNoTitleTheme).also {
                COUIThemeOverlay.getInstance().applyThemeOverlays(it)
            }
        }
        // Closes any earlier source dialog before a new one is built, so only one source dialog
        // exists at a time.
        sourceDialog?.dismiss()
        sourceDialog = null
        // The lambda reads the sourceDialog field, so it always dismisses the dialog that is
        // current when the key event arrives.
        val keyEventReceiver = KeyEventReceiver(currentContext) {
            sourceDialog?.dismiss()
        }
        
        val listDialogBuilder = COUILimitHeightListDialogBuilder(currentContext).apply {
            setTitle(this.context.resources.getString(R.string.dialog_select_language_voice_source))
            setNegativeButton(com.support.preference.R.string.dialog_cancel) { _, _ ->
                cancelCallBack?.invoke()
            }
            // 非 Activity 环境下使用系统级窗口类型
            setWindowType(
                if (this.context is Activity) 
                    2 
                else 
                    2314
            )
            setListData(sourceEntries, checkedItems, selectIndex, displayArray)
            setItemClickListener(object : COUILimitHeightListDialogBuilder.ItemClickListener {
                override fun onItemClick(selectIndex: Int) {
                    // The clicked row is mapped to a code through supportList's key order.
                    // sourceEntries must therefore list the languages in the same order in which
                    // supportList iterates its keys.
                    val selectSourceCode = supportList.keys.toTypedArray()[selectIndex]
                    // Keeps the previous target if the new source supports it, and otherwise picks
                    // the first target of the new source.
                    val selectTargetIndex = findTargetIndex(supportList, selectSourceCode, targetCode)
                    val targetCodeList = supportList[selectSourceCode]?.toTypedArray() ?: emptyArray()
                    AppLog.debug(
                        "LanguageSelectedDialogWrapper",
                        "source:$selectSourceCode," +
                            "selectTargetIndex:$selectTargetIndex," +
                            "targetCode:$targetCode,targetArray:${targetCodeList.joinToString()}"
                    )
                    // The source callback fires first, then the target callback. Callers see the
                    // new source before the target that was chosen to match it.
                    sourceLanguageSelected.invoke(selectIndex, selectSourceCode, sourceEntries[selectIndex])
                    targetLanguageSelected.invoke(
                        selectTargetIndex,
                        targetCodeList[selectTargetIndex],
                        SupportLanguageManager.getLanguageName(
                            targetCodeList[selectTargetIndex]
                        )
                    )
                    // Clearing the callback before dismissing stops a later cancel or back press
                    // from reporting a cancel after a choice was made.
                    cancelCallBack = null
                    sourceDialog?.dismiss()
                }
            })
        }
        
        // Registered on the builder as well. The existing comments note that the shown dialog's
        // listener replaces it.
        listDialogBuilder.setOnDismissListener {
            keyEventReceiver.unregister()
        }
        
        // The receiver is registered before show. If show returns null, no listener from the shown
        // dialog is installed, and the builder's dismiss listener is left to unregister it.
        keyEventReceiver.register()
        // show may return null, which leaves sourceDialog null. In that case isAnyDialogShowing
        // reports no source dialog.
        sourceDialog = listDialogBuilder.show().apply {
            if (this == null) {
                return@apply
            }
            // Back reports a cancel through cancelCallBack before the dialog closes.
            // This replaces the builder's dismiss listener, so the receiver is unregistered here.
            setBackInvokedCallbackAndDismissListener(
                listener = { keyEventReceiver.unregister() },
                backInvokedCallback = {
                    cancelCallBack?.invoke()
                    dismiss()
                }
            )
            // The lookup uses the scroll view that wraps the dialog's title area, found by id in
            // the window's decor view.
            val scrollView =
                this.window?.decorView?.findViewById<COUIMaxHeightScrollView>(com.support.dialog.R.id.alert_title_scroll_view)
            scrollView?.apply {
                post {
                    // This runs after posting, once the view has been laid out and has a real
                    // height. If the content fits below maxHeight, the listener returns true and
                    // consumes every touch, so the area cannot be dragged.
                    if (height < maxHeight) {
                        setOnTouchListener { _, _ -> true }
                    }
                    // Selecting the item in the same posted block makes the preselected row apply
                    // after layout.
                    listDialogBuilder.selectItem(selectIndex)
                }
            }
        }
    }

    /**
     * 显示目标语言选择弹窗
     *
     * @param selectSource 当前选择的源语言
     * @param selectIndex 默认选中的索引
     * @param targetArray 目标语言代码数组
     */
    fun showTargetLanguageDialog(
        selectSource: String,
        selectIndex: Int,
        targetArray: Array<String>,
    ) {
        // The rows show names, but the callback reports targetArray codes at the same index. Both
        // arrays are therefore assumed to line up one to one.
        val targetNameArray = SupportLanguageManager.getTargetLanguageNames(selectSource, targetArray)
        val checkedItems = BooleanArray(targetNameArray.size).apply {
            this[selectIndex] = true
        }
        val currentContext: ContextWrapper = if (context is Activity) {
            context
        } else {
            ContextThemeWrapper(context, R.style.AppNoTitleTheme).also {
                COUIThemeOverlay.getInstance().applyThemeOverlays(it)
            }
        }
        
        // This shares the targetDialog field with showSingleChoiceDialog and
        // showPreselectedLanguageDialog, so opening this dialog closes either of those.
        targetDialog?.dismiss()
        targetDialog = null
        val keyEventReceiver = KeyEventReceiver(currentContext) {
            targetDialog?.dismiss()
        }
        
        val listDialogBuilder = COUILimitHeightListDialogBuilder(currentContext).apply {
            setTitle(this.context.resources.getString(R.string.dialog_select_language_voice_target))
            // 非 Activity 环境下使用系统级窗口类型
            setWindowType(
                if (this.context is Activity) 
                    2 
                else 
                    2314
            )
            setNegativeButton(com.support.preference.R.string.dialog_cancel) { _, _ ->
                cancelCallBack?.invoke()
            }
            // The rows have no tip texts, unlike the source dialog and the preselected dialog.
            setListData(targetNameArray, checkedItems, selectIndex, null)
            setItemClickListener(object : COUILimitHeightListDialogBuilder.ItemClickListener {
                override fun onItemClick(selectIndex: Int) {
                    // The clicked row index is reported unchanged, because this list is shown in
                    // targetArray order.
                    targetLanguageSelected.invoke(
                        selectIndex,
                        targetArray[selectIndex],
                        targetNameArray[selectIndex]
                    )
                    // As in the source dialog, clearing the callback means a later dismissal does
                    // not report a cancel.
                    cancelCallBack = null
                    targetDialog?.dismiss()
                }
            })
        }
        
        listDialogBuilder.setOnDismissListener {
            keyEventReceiver.unregister()
        }
        
        keyEventReceiver.register()
        targetDialog = listDialogBuilder.show().apply {
            if (this == null) {
                return@apply
            }
            // This replaces the builder's dismiss listener, so the receiver is unregistered here.
            setBackInvokedCallbackAndDismissListener(
                listener = { keyEventReceiver.unregister() },
                backInvokedCallback = {
                    cancelCallBack?.invoke()
                    dismiss()
                }
            )
            val scrollView =
                this.window?.decorView?.findViewById<COUIMaxHeightScrollView>(com.support.dialog.R.id.alert_title_scroll_view)
            scrollView?.apply {
                post {
                    if (height < maxHeight) {
                        setOnTouchListener { _, _ -> true }
                    }
                    listDialogBuilder.selectItem(selectIndex)
                }
            }
        }
    }

    /**
     * 显示带确定按钮的单选列表弹窗
     *
     * @param selectIndex 默认选中的索引
     * @param targetArray 语言代码数组
     * @param titleId 弹窗标题ID
     */
    fun showSingleChoiceDialog(
        selectIndex: Int,
        targetArray: Array<String>,
        titleId: Int,
    ) {
        // An empty array shows nothing, leaves selectedIndex unchanged and does not dismiss the
        // current target dialog.
        if (targetArray.isEmpty()) {
            return
        }
        val displayArray = SupportLanguageManager.getLanguageNames(targetArray, true)
        val checkedItems = BooleanArray(displayArray.size).apply {
            // An out-of-range selectIndex falls back to the first row. For example, selectIndex 5
            // with 3 languages checks row 0.
            this[if (selectIndex in displayArray.indices) selectIndex else 0] = true
        }
        selectedIndex = if (selectIndex in displayArray.indices) selectIndex else 0
        
        // This method always wraps the context in the theme, even when the context is an Activity,
        // unlike the other show methods.
        val currentContext = ContextThemeWrapper(context, R.style.AppNoTitleTheme).apply {
            COUIThemeOverlay.getInstance().applyThemeOverlays(this)
        }
        
        targetDialog?.dismiss()
        targetDialog = null
        val keyEventReceiver = KeyEventReceiver(currentContext) {
            targetDialog?.dismiss()
        }
        
        val listDialogBuilder = COUILimitHeightListDialogBuilder(currentContext).apply {
            setTitle(this.context.resources.getString(titleId))
            // 非 Activity 环境下使用系统级窗口类型
            setWindowType(
                if (this.context is Activity) 
                    2 
                else 
                    2314
            )
            // The choice is reported only when OK is pressed, using the last clicked row. If
            // nothing was clicked, the preselected row is reported.
            setPositiveButton(com.support.preference.R.string.dialog_ok) { _, _ ->
                targetLanguageSelected.invoke(
                    selectedIndex,
                    targetArray[selectedIndex],
                    displayArray[selectedIndex]
                )
                cancelCallBack = null
                dismissDialog()
            }
            setListData(displayArray, checkedItems, selectedIndex, null)
            setItemClickListener(object : COUILimitHeightListDialogBuilder.ItemClickListener {
                // Clicking a row only records it. The dialog stays open until OK or back.
                override fun onItemClick(currentIndex: Int) {
                    selectedIndex = currentIndex
                }
            })
            // Not cancelable, so outside touches do not close it. Only OK, back or the key
            // receiver can close it.
            setCancelable(false)
        }
        
        // No dismiss listener is set on the builder here. Unregistering relies on the listener
        // installed after show.
        keyEventReceiver.register()
        targetDialog = listDialogBuilder.show().apply {
            if (this == null) {
                return@apply
            }
            // Whatever closes the dialog (OK, back or a key event), the receiver is unregistered.
            setBackInvokedCallbackAndDismissListener(
                listener = { keyEventReceiver.unregister() },
                backInvokedCallback = {
                    cancelCallBack?.invoke()
                    dismiss()
                }
            )
            val scrollView =
                this.window?.decorView?.findViewById<COUIMaxHeightScrollView>(com.support.dialog.R.id.alert_title_scroll_view)
            scrollView?.apply {
                post {
                    if (height < maxHeight) {
                        setOnTouchListener { _, _ -> true }
                    }
                    listDialogBuilder.selectItem(selectedIndex)
                }
            }
        }
    }

    /**
     * 显示预选语言弹窗
     *
     * @param selectSource 当前选择的源语言
     * @param selectIndex 默认选中的索引
     * @param targetArray 目标语言代码数组
     */
    fun showPreselectedLanguageDialog(
        selectSource: String,
        selectIndex: Int,
        targetArray: Array<String>,
    ) {
        val targetNameArray = SupportLanguageManager.getTargetLanguageNames(selectSource, targetArray)
        val checkedItems = BooleanArray(targetNameArray.size)
        // Builds the rows in summary-aware order: the source first, then languages that support
        // summaries, then the rest with the not-supported tip.
        val unsupportedList = buildSortedPair(selectSource, targetArray, targetNameArray)
        // The preselected target is found again in the sorted list by display name. With duplicate
        // names, the first match wins.
        val selectTargetIndex = unsupportedList.second.indexOf(targetNameArray[selectIndex])
        checkedItems[selectTargetIndex] = true
        
        val currentContext: ContextWrapper = if (context is Activity) {
            context
        } else {
            ContextThemeWrapper(context, R.style.AppNoTitleTheme).also {
                COUIThemeOverlay.getInstance().applyThemeOverlays(it)
            }
        }
        
        targetDialog?.dismiss()
        targetDialog = null
        val keyEventReceiver = KeyEventReceiver(currentContext) {
            targetDialog?.dismiss()
        }
        
        val listDialogBuilder = COUILimitHeightListDialogBuilder(currentContext).apply {
            // Registration happens while the builder is being configured, before show, as in the
            // other dialogs.
            keyEventReceiver.register()
            setTitle(R.string.dialog_select_language_voice_target)
            setMessage(R.string.select_language_tips)
            // The cancel button has no handler, so pressing it does not invoke cancelCallBack.
            // Only back reports a cancel in this dialog.
            setNegativeButton(com.support.preference.R.string.dialog_cancel, null)
            setBlurBackgroundDrawable(false)
            // 非 Activity 环境下使用系统级窗口类型
            setWindowType(
                if (this.context is Activity) 
                    2 
                else 
                    2314
            )
            // The rows use the sorted names, and the matching tip texts are shown as each row's
            // extra text.
            setListData(
                unsupportedList.second.toTypedArray(),
                checkedItems,
                selectTargetIndex,
                unsupportedList.first.toTypedArray()
            )
            setOnDismissListener {
                keyEventReceiver.unregister()
            }
            setItemClickListener(object : COUILimitHeightListDialogBuilder.ItemClickListener {
                override fun onItemClick(currentIndex: Int) {
                    // Converts the sorted row back to its original targetArray index by name. The
                    // callback then receives the index, code and name from the unsorted arrays.
                    val selectedIndexDialog = targetNameArray.indexOf(unsupportedList.second[currentIndex])
                    targetLanguageSelected.invoke(
                        selectedIndexDialog,
                        targetArray[selectedIndexDialog],
                        targetNameArray[selectedIndexDialog]
                    )
                    // Clearing the callback before dismissing means the dismissal after a choice
                    // is not reported as a cancel.
                    cancelCallBack = null
                    targetDialog?.dismiss()
                }
            })
        }
        
        targetDialog = listDialogBuilder.show().apply {
            if (this == null) {
                return@apply
            }
            // This replaces the builder's dismiss listener, so the receiver is unregistered here.
            setBackInvokedCallbackAndDismissListener(
                listener = { keyEventReceiver.unregister() },
                backInvokedCallback = {
                    cancelCallBack?.invoke()
                    dismiss()
                }
            )
            val scrollView =
                this.window?.decorView?.findViewById<COUIMaxHeightScrollView>(com.support.dialog.R.id.alert_title_scroll_view)
            scrollView?.apply {
                post {
                    if (height < maxHeight) {
                        setOnTouchListener { _, _ -> true }
                    }
                    // Reselects the row at its sorted position, not the caller's original
                    // selectIndex.
                    listDialogBuilder.selectItem(selectTargetIndex)
                }
            }
        }
    }

    /**
     * The companion object is empty and declares no members.
     */
    companion object {
    }
}
