package com.coloros.accessibilityassistant.aikit.summary

import android.content.Context
import android.os.Bundle
import android.view.WindowManager
import com.coloros.accessibilityassistant.aikit.common.base.widgets.KitSnackBar
import com.coloros.accessibilityassistant.aikit.common.utils.JsonUtils
import com.coloros.accessibilityassistant.aikit.common.utils.LogUtils
import com.coloros.accessibilityassistant.aikit.framework.render.entity.H5TranceData
import com.coloros.accessibilityassistant.aikit.framework.render.manager.RenderManager
import com.coloros.accessibilityassistant.aikit.summary.entity.DialogContents
import com.garberex.appcompat.dialog.COUIAlertDialogBuilder
import webbridge.NativeCommand

internal class SummaryKitView(context: Context, dialogTitle: String, private val renderManager: RenderManager?, val sceneName: String) : BaseKitView(context, dialogTitle, renderManager) {

    /**
     * 设置页面引用
     *
     */
    class SetPageRefs(private val data: H5TranceData?, private val view: SummaryKitView) {
        operator fun invoke() {
            data?.let {
                // Null data sends no instruction.
                view.renderManager?.executeInstruction(NativeCommand.SET_PAGE_REFS.value, it)
            }
        }
    }

    /**
     * 显示提示条
     */
    class WidgetRefresh(private val snackBar: KitSnackBar) {
        operator fun invoke() {
            snackBar.show()
        }
    }

    /**
     * 弹窗退出适配
     */
    class ShowExitDialog(
        private val bundle: Bundle,
        private val view: SummaryKitView,
    ) {

        /**
         * 弹出是否退出适配的弹窗
         *
         */
        operator fun invoke() {
            // The bundle's "dialogContents" JSON supplies the title, message and button texts; if
            // parsing yields null, no dialog is shown.
            JsonUtils.fromJson(bundle.getString("dialogContents"), DialogContents::class.java)?.let {
                val builder = COUIAlertDialogBuilder(view.themedContext)
                // An overlay window type lets the dialog appear without an activity window, which
                // requires overlay permission.
                builder.setWindowType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY)
                builder.setTitle(it.title)
                builder.setMessage(it.content)
                builder.setPositiveButton(
                    it.confirmText,
                ) { _, _ ->
                    LogUtils.info("SummaryKitView", "[showExitAdaptScreenDialog] click positive button.")
                    // 发起弹窗结果事件
                    val eventBundle = Bundle()
                    // These keys and values tell the scene's listener which dialog was confirmed;
                    // only the confirm click is reported.
                    eventBundle.putString("dialogScene", "exitAdaptScreen")
                    eventBundle.putString("clickEvent", "confirm")
                    // If no listener is registered for this scene, the confirm click is only
                    // logged.
                    SummaryKitManager.instance.getPanelEventListener(view.sceneName)
                        ?.onUserEvent(view.sceneName, "onClickDialog", eventBundle)
                }
                    .setNegativeButton(
                        it.cancelText,
                    ) { d, _ ->
                        d.dismiss()
                    }

                view.dialogDelegate = builder.show()
            }
        }
    }
}
