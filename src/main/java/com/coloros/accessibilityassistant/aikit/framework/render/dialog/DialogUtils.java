/*
 * Dismisses a dialog without letting a failure escape, logging each attempt and any exception
 * under one tag.
 */
package com.coloros.accessibilityassistant.aikit.framework.render.dialog;

import android.app.Dialog;

import com.coloros.accessibilityassistant.aikit.common.utils.LogUtils;

public abstract class DialogUtils
{
  public static boolean safeDismiss(Dialog paramDialog)
  {
    // The log runs before the null check; concatenating a null dialog prints "null" rather than
    // throwing.
    LogUtils.log("checkUserPrivacyPolicy", "safeDismissDialog,dialog=" + paramDialog);
    // Returns true only when a non-null dialog was showing and dismiss completed; a null, hidden
    // or throwing dialog yields false.
    if (paramDialog != null) {
      try
      {
        if (paramDialog.isShowing())
        {
          paramDialog.dismiss();
          return true;
        }
      }
      catch (Exception e)
      {
        LogUtils.log("checkUserPrivacyPolicy", e.toString());
      }
    }
    return false;
  }
}
