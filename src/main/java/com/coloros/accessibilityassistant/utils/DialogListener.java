/*
 * Callback that receives a Dialog through its single onDialog method.
 */
package com.coloros.accessibilityassistant.utils;

import android.app.Dialog;

public interface DialogListener {
    void onDialog(Dialog dialog);
}
