/*
 * Stand-in for the COUI UI library's context menu (com.garberex.appcompat.poplist.COUIContextMenu):
 * a popup menu attached to a view, telling a listener when it shows and when it closes.
 */
package com.garberex.appcompat.poplist;

import android.content.Context;

public class COUIContextMenu {
    /** Told when the menu shows and when it closes. */
    public interface MenuShowStateListener {
        void onShow();

        void onDismiss();
    }

    protected final Context context;
    private final COUIPopupListWindow popup;
    protected MenuShowStateListener menuShowStateListener;

    public COUIContextMenu(Context context) {
        this.context = context;
        popup = new COUIPopupListWindow(context);
        popup.setOnDismissListener(() -> {
            if (menuShowStateListener != null) {
                menuShowStateListener.onDismiss();
            }
        });
    }

    public COUIPopupListWindow getPopup() {
        return popup;
    }

    public void setMenuShowStateListener(MenuShowStateListener listener) {
        menuShowStateListener = listener;
    }

    public void dismiss() {
        popup.dismiss();
    }
}
