/*
 * Gives the wrapper ViewTreeObserver.OnComputeInternalInsetsListener an empty default for
 * onComputeInternalInsets, so implementers need not override it.
 */
package com.oplus.accessibilityassistant.aikit.runtime.container.flexible.wrapper.interfaces

import com.oplus.wrapper.view.ViewTreeObserver

interface OnKitComputeInternalInsetsListener : ViewTreeObserver.OnComputeInternalInsetsListener {
    override fun onComputeInternalInsets(inoutInfo: ViewTreeObserver.InternalInsetsInfo?) {}
}
