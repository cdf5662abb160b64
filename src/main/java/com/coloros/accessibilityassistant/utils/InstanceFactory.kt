/*
 * Builds the dialog singleton with a CallbackImpl as its listener.
 */
package com.coloros.accessibilityassistant.utils

internal object InstanceFactory : () -> InstallNoteDialog {

    override fun invoke(): InstallNoteDialog =
       InstallNoteDialog(CallbackImpl())

}
