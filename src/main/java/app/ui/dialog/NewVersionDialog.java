/*
 * Builds and shows the version dialog for BaseVersionDialog with the COUI dialog builder.
 * createDialog wraps the context in the Theme_COUI_Main theme, applies theme overlays, and creates
 * a dialog titled sau_dialog_new_version around the given view. It stores that dialog both locally
 * and in the inherited mAlertDialog. setButtons and show act only once the dialog exists, so
 * createDialog must run first, or both return without effect. show displays the dialog, lets the
 * builder update its views, then stretches the custom panel.
 */
package app.ui.dialog;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.LinearLayoutCompat;

import app.ui.base.BaseVersionDialog;

import com.garberex.appcompat.dialog.COUIAlertDialogBuilder;
import com.garberex.appcompat.theme.COUIThemeOverlay;
import com.oplus.sauaar.R;

public class NewVersionDialog extends BaseVersionDialog {
   private COUIAlertDialogBuilder mDialogBuilder;
   private AlertDialog mDialog;

   public NewVersionDialog(Context context, Integer theme) {
      super(context, theme);
   }

   @Override
   protected void createDialog(View view, int theme) {
      // Overlays are applied to this themed wrapper, so the builder resolves COUI attributes from
      // Theme_COUI_Main rather than from the caller's theme.
      Context themedContext = new ContextThemeWrapper(this.mContext, R.style.Theme_COUI_Main);
      COUIThemeOverlay.getInstance().applyThemeOverlays(themedContext);
      this.mDialogBuilder = new COUIAlertDialogBuilder(themedContext, theme);
      this.mDialog = this.mDialogBuilder.setTitle(R.string.sau_dialog_new_version).setView(view).create();
      super.mAlertDialog = this.mDialog;
   }

   @Override
   protected void setButtons(String negativeText, String positiveText) {
      if (this.mDialog != null) {
         // -2 and -1 are DialogInterface.BUTTON_NEGATIVE and BUTTON_POSITIVE, and both buttons
         // share the listener from getButtonListener.
         this.mDialog.setButton(-2, negativeText, this.getButtonListener());
         this.mDialog.setButton(-1, positiveText, this.getButtonListener());
      }

   }

   @Override
   public void show() {
      if (this.mDialog != null && this.mDialogBuilder != null) {
         this.mDialog.show();
         // Runs after show, once the dialog's views exist.
         this.mDialogBuilder.updateViewAfterShown();
         this.adjustCustomPanelWeight();
      }

   }

   // Lets the custom panel take up the remaining space in the dialog layout.
   private void adjustCustomPanelWeight() {
      View panel = this.mDialog.findViewById(R.id.customPanel);
      if (panel != null) {
         ViewGroup.LayoutParams params = panel.getLayoutParams();
         if (params != null) {
            // Both parameter types are checked because the panel's parent may be a LinearLayout or
            // a LinearLayoutCompat; setLayoutParams below reapplies the changed weight.
            if (params instanceof LinearLayout.LayoutParams) {
               LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams)params;
               linearParams.weight = 1.0F;
            }

            if (params instanceof LinearLayoutCompat.LayoutParams) {
               LinearLayoutCompat.LayoutParams compatParams = (LinearLayoutCompat.LayoutParams)params;
               compatParams.weight = 1.0F;
            }

            panel.setLayoutParams(params);
         }
      }

   }
}
