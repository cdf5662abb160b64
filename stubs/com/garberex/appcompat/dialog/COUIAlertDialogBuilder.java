/*
 * Stand-in for the COUI UI library's alert dialog builder (com.garberex.appcompat.dialog.COUIAlertDialogBuilder):
 * AppCompat's AlertDialog.Builder with the library's extras: a window type (for dialogs shown
 * outside an activity), a custom icon and message, bold buttons, and a refresh after showing.
 * A dialog theme may name a content layout (attribute couiAlertDialogContentLayout, e.g. the
 * choice list of the list dialogs); it is shown unless the code sets its own view.
 */
package com.garberex.appcompat.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;

import com.support.dialog.R;

public class COUIAlertDialogBuilder extends AlertDialog.Builder {
    private final int dialogStyleResId;
    private int windowType;
    private int windowGravity = Gravity.NO_GRAVITY;
    private boolean blurBackground = true;
    private CharSequence customMessage;
    private AlertDialog dialog;
    private boolean hasCustomView;

    public COUIAlertDialogBuilder(Context context) {
        this(context, 0, 0);
    }

    public COUIAlertDialogBuilder(Context context, int themeResId) {
        this(context, themeResId, 0);
    }

    /** [dialogStyleResId] is the library's layout style for the dialog (0: the plain alert). */
    public COUIAlertDialogBuilder(Context context, int themeResId, int dialogStyleResId) {
        super(context, themeResId);
        this.dialogStyleResId = dialogStyleResId;
    }

    /** The window type to show the dialog with (0: the context's own window). */
    public COUIAlertDialogBuilder setWindowType(int windowType) {
        this.windowType = windowType;
        return this;
    }

    /** Where on the screen the dialog sits (Gravity flags; NO_GRAVITY: centred). */
    public COUIAlertDialogBuilder setWindowGravity(int gravity) {
        windowGravity = gravity;
        return this;
    }

    /** Whether the window behind the dialog is dimmed. */
    public COUIAlertDialogBuilder setBlurBackgroundDrawable(boolean blurBackground) {
        this.blurBackground = blurBackground;
        return this;
    }

    /** The picture shown on top of the dialog. */
    public COUIAlertDialogBuilder setCustomDrawable(Drawable drawable) {
        setIcon(drawable);
        return this;
    }

    /** The message shown under the picture. */
    public COUIAlertDialogBuilder setCustomMessage(CharSequence message) {
        customMessage = message;
        setMessage(message);
        return this;
    }

    public CharSequence getCustomMessage() {
        return customMessage;
    }

    /** A negative button; [bold] only changes its look in the library. */
    public COUIAlertDialogBuilder setNegativeButton(int textId, DialogInterface.OnClickListener listener, boolean bold) {
        setNegativeButton(textId, listener);
        return this;
    }

    public COUIAlertDialogBuilder setPositiveButton(int textId, DialogInterface.OnClickListener listener, boolean bold) {
        setPositiveButton(textId, listener);
        return this;
    }

    public int getDialogStyleResId() {
        return dialogStyleResId;
    }

    @Override
    public AlertDialog.Builder setView(View view) {
        hasCustomView = view != null;
        return super.setView(view);
    }

    @Override
    public AlertDialog.Builder setView(int layoutResId) {
        hasCustomView = layoutResId != 0;
        return super.setView(layoutResId);
    }

    @Override
    public AlertDialog create() {
        if (!hasCustomView) {
            TypedValue layout = new TypedValue();
            if (getContext().getTheme().resolveAttribute(R.attr.couiAlertDialogContentLayout, layout, true)
                    && layout.resourceId != 0) {
                super.setView(layout.resourceId);
            }
        }
        dialog = super.create();
        Window window = dialog.getWindow();
        if (window != null) {
            if (windowType != 0) {
                window.setType(windowType);
            }
            if (windowGravity != Gravity.NO_GRAVITY) {
                window.setGravity(windowGravity);
            }
            if (!blurBackground) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            }
        }
        return dialog;
    }

    @Override
    public AlertDialog show() {
        AlertDialog shown = create();
        shown.show();
        updateViewAfterShown();
        return shown;
    }

    /** Brings the shown dialog's views up to date after show (or after its content changed). */
    public void updateViewAfterShown() {
        if (dialog != null && dialog.isShowing() && dialog.getWindow() != null) {
            dialog.getWindow().getDecorView().requestLayout();
        }
    }
}
