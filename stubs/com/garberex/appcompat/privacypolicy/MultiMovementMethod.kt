/*
 * Stand-in for the COUI UI library's movement method for agreement texts
 * (com.garberex.appcompat.privacypolicy.MultiMovementMethod): taps on link spans reach the links,
 * while the text itself does not scroll inside its own view (the page around it scrolls).
 */
package com.garberex.appcompat.privacypolicy

import android.text.Selection
import android.text.Spannable
import android.text.method.LinkMovementMethod
import android.view.MotionEvent
import android.widget.TextView

open class MultiMovementMethod : LinkMovementMethod() {
    override fun onTouchEvent(widget: TextView, buffer: Spannable, event: MotionEvent): Boolean {
        val handled = super.onTouchEvent(widget, buffer, event)
        if (event.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_CANCEL) {
            // no lasting highlight on the link once the finger is up
            Selection.removeSelection(buffer)
        }
        return handled
    }
}
