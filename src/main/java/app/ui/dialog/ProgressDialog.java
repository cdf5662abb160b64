/*
 * Builds a non-cancelable progress dialog with the COUI rotating style, the standard alert icon
 * and the given title, and plays its progress animation when shown. show does nothing until
 * initDialog has created the dialog and builder. After showing, it updates the builder's views and
 * starts the animation only if a progress view is found.
 */
package app.ui.dialog;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import app.ui.base.BaseProgressDialog;

import com.garberex.appcompat.dialog.COUIAlertDialogBuilder;
import com.oplus.anim.EffectiveAnimationView;
import com.oplus.sauaar.R;

public class ProgressDialog extends BaseProgressDialog {
   private COUIAlertDialogBuilder mDialogBuilder;
   private AlertDialog mDialog;

   public ProgressDialog(Context context) {
      super(context);
   }

   @Override
   public void initDialog(int theme, String title) {
      this.mDialogBuilder = new COUIAlertDialogBuilder(this.mContext, theme, R.style.COUIAlertDialog_Rotating);
      this.mDialog = this.mDialogBuilder.setIconAttribute(android.R.attr.alertDialogIcon).setTitle(title).setCancelable(false).create();
      super.mAlertDialog = this.mDialog;
   }

   @Override
   public void show() {
      if (this.mDialog != null && this.mDialogBuilder != null) {
         this.mDialog.show();
         this.mDialogBuilder.updateViewAfterShown();
         EffectiveAnimationView progressView = (EffectiveAnimationView)this.mDialog.findViewById(R.id.progress);
         if (progressView != null) {
            progressView.playAnimation();
         }

      }
   }
}
