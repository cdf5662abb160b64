/*
 * Callback contract receiving app lifecycle events, a foldSwitchKit toggle and window state
 * changes.
 */
package com.oplus.accessibilityassistant.aikit.runtime

interface IAction {

    /**
     * app状态改变
     */
    fun appStateChange(actionEvent: ActionEvent)

    fun foldSwitchKit(checked: Boolean)

    /**
     * 窗口状态改变
     */
    fun windowStateChange(windowState: WindowState)

}
