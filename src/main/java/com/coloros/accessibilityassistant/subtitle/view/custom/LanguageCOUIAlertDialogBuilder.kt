/*
 * Builds the dialog for choosing a summary language, along with a checkbox whose state the builder
 * keeps. After show() or updateViewAfterShown, it fills the dialog's list from two parallel string
 * arrays (labels and language codes), preselects the entry matching the saved summary language,
 * and wires up the checkbox. The user's choices live in builder fields: selectedIndex feeds
 * getSelectedLanguage and the listener, and checked feeds isChecked, so both can be read after the
 * dialog closes.
 */
package com.coloros.accessibilityassistant.subtitle.view.custom

import android.content.Context
import android.util.TypedValue
import android.view.View
import android.widget.ListView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatCheckBox

import com.coloros.accessibilityassistant.common.R
import com.coloros.accessibilityassistant.repository.SubtitlePrefDb
import com.coloros.accessibilityassistant.widget.ChoiceListAdapter
import com.garberex.appcompat.dialog.COUIAlertDialogBuilder
import com.garberex.appcompat.textutil.COUIChangeTextUtil

class LanguageCOUIAlertDialogBuilder(
    private val context: Context,
    colorThemeResId: Int = R.style.COUIAlertDialog_Language_Bottom,
    dialogStyleResId: Int = 0
) : COUIAlertDialogBuilder(context, colorThemeResId, dialogStyleResId) {

    /**
     * Called with the tapped list position on every tap, including a tap on the row that is
     * already selected.
     */
    interface OnLanguageSelectedListener {
        fun onLanguageSelected(index: Int)
    }

    /**
     * Can be preset through setChecked before show; after that, the checkbox's change listener
     * keeps it in step with the box.
     */
    private var checked: Boolean = false
    /**
     * An index into both language arrays. It starts at 0, so the first entry is the default when
     * no saved code matches.
     */
    private var selectedIndex: Int = 0
    private var listener: OnLanguageSelectedListener? = null
    private var dialog: AlertDialog? = null

    val isChecked: Boolean
        get() = checked

    /**
     * 获取当前选择的语言代码
     */
    fun getSelectedLanguage(): String {
        val languageValues = context.resources.getStringArray(R.array.summary_choose_language_value)
        // For example, with three codes and selectedIndex 1, the second code is returned; an index
        // of 3 or more falls back to "auto".
        return if (selectedIndex < languageValues.size) {
            languageValues[selectedIndex]
        } else {
            "auto"
        }
    }

    /**
     * 设置复选框的选中状态
     */
    fun setChecked(checked: Boolean): LanguageCOUIAlertDialogBuilder {
        // This only stores the flag. A dialog that is already showing picks it up on the next
        // initCheckBox call.
        this.checked = checked
        return this
    }

    /**
     * 设置语言选择监听器
     */
    fun setOnLanguageSelectedListener(listener: OnLanguageSelectedListener?) {
        this.listener = listener
    }


    // 显示对话框
    override fun show(): AlertDialog {
        // The dialog must be stored before the two helpers run, because both look up their views
        // through this field.
        dialog = super.show()
        populateLanguageList()
        initCheckBox()
        return dialog!!
    }


    /**
     * Whenever the parent calls this hook, the list and checkbox setup is repeated, so a new
     * adapter and new listeners replace the old ones.
     */
    override fun updateViewAfterShown() {
        super.updateViewAfterShown()
        populateLanguageList()
        initCheckBox()
    }


    private fun populateLanguageList() {
        // Returns without doing anything while no dialog is stored or when its listView is missing
        // or not a ListView.
        val listView = (dialog?.findViewById<View>(R.id.listView) as? ListView) ?: return

        // 获取语言数组
        val languageItems = context.resources.getStringArray(R.array.summary_choose_language)
        // Codes are paired with labels by position, so both arrays must list the languages in the
        // same order.
        val languageValues = context.resources.getStringArray(R.array.summary_choose_language_value)

        // 初始化选中状态数组
        val checkedItems = BooleanArray(languageItems.size)

        // 查找当前保存的语言值并设置对应的选中索引
        val savedLanguage = SubtitlePrefDb.getSummaryLanguage()
        // The loop does not break, so if the saved code appears twice, the last match wins.
        // Because selectedIndex is recomputed from the saved code on every populate, a tap that
        // was not saved by the listener is undone on the next refresh. If no code matches, the
        // previous index stays.
        languageValues.forEachIndexed { index, value ->
            if (value == savedLanguage) {
                selectedIndex = index
            }
        }

        // 确保选中索引在有效范围内
        if (selectedIndex < languageItems.size) {
            // Skipped when selectedIndex is not below the label count, which leaves no row
            // checked.
            checkedItems[selectedIndex] = true
        }

        // 创建适配器
        val adapter = ChoiceListAdapter(
            context,
            com.support.dialog.R.layout.coui_select_dialog_singlechoice,
            languageItems as Array<CharSequence>,
            null,
            checkedItems,
            null,
            false
        )

        listView.adapter = adapter

        // 点击列表项时切换选中的语言
        listView.setOnItemClickListener { _, _, position, _ ->
            // 更新选中状态
            checkedItems[selectedIndex] = false
            // Together with the line above, this keeps exactly one entry true. For example, from
            // index 2, tapping row 0 clears 2 and sets 0.
            checkedItems[position] = true
            selectedIndex = position

            // 更新适配器
            adapter.setCheckedStates(checkedItems)
            // Forces the list to rebind its rows so the check mark moves to the tapped row.
            adapter.notifyDataSetChanged()

            // 通知监听器
            listener?.onLanguageSelected(position)
        }
    }


    // 初始化复选框
    private fun initCheckBox() {
        // Returns early when the shown dialog has no checkbox with this id.
        val checkbox = (dialog?.findViewById<View>(R.id.coui_security_alert_dialog_checkbox) as? AppCompatCheckBox) ?: return

        // On the first setup no listener is attached yet. On later calls, the earlier listener
        // just writes the same value back.
        checkbox.isChecked = checked

        // 设置复选框字体大小
        val normal_size = context.resources.getDimensionPixelSize(R.dimen.sp_12)
        val lockFontSize: Float = context.resources.configuration.fontScale

        // The size comes from the library helper, given the 12sp size in pixels, the current
        // system font scale and a fixed third argument.
        val new_size = COUIChangeTextUtil.getSuitableFontSize(normal_size.toFloat(), lockFontSize, 5)

        // The pixel unit is used because the helper received pixels; using the default sp unit
        // would apply the font scale a second time.
        checkbox.setTextSize(TypedValue.COMPLEX_UNIT_PX, new_size)

        checkbox.setOnCheckedChangeListener { _, isChecked ->
            checked = isChecked
        }
    }



}
