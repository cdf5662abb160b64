/*
 * Stand-in for the COUI UI library's tap-to-choose menu (com.garberex.appcompat.poplist.COUIClickSelectMenu):
 * a tap on the registered view opens a menu of items at the tap; choosing one calls the item
 * click listener.
 */
package com.garberex.appcompat.poplist;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;

import java.util.List;

public class COUIClickSelectMenu extends COUIContextMenu {
    /** Told of a tap on the registered view and where it landed in the view. */
    public interface OnPreciseClickListener {
        void onPreciseClick(View view, int x, int y);
    }

    private OnPreciseClickListener onPreciseClickListener;
    private boolean helperEnabled;
    private int lastX;
    private int lastY;

    public COUIClickSelectMenu(Context context) {
        super(context);
    }

    /** Whether the menu is reachable by accessibility (a click from a screen reader opens it too). */
    public void setHelperEnabled(boolean enabled) {
        helperEnabled = enabled;
    }

    public void setOnPreciseClickListener(OnPreciseClickListener listener) {
        onPreciseClickListener = listener;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        getPopup().setOnItemClickListener(listener);
    }

    /** Makes a tap on [view] open a menu of [items]. */
    @SuppressLint("ClickableViewAccessibility")
    public void registerForClickSelectItems(View view, List<PopupListItem> items) {
        getPopup().setItemList(items);
        view.setOnTouchListener((v, event) -> {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                lastX = (int) event.getX();
                lastY = (int) event.getY();
            }
            return false;
        });
        view.setOnClickListener(v -> {
            if (!helperEnabled && v.isAccessibilityFocused()) {
                return;
            }
            if (onPreciseClickListener != null) {
                onPreciseClickListener.onPreciseClick(v, lastX, lastY);
            }
            setPopupShow(v, lastX, lastY);
        });
    }

    /** Opens the menu over [view] at the point (x, y) inside it. */
    public void setPopupShow(View view, int x, int y) {
        getPopup().show(view, x, y - view.getHeight());
        if (menuShowStateListener != null && getPopup().isShowing()) {
            menuShowStateListener.onShow();
        }
    }
}
