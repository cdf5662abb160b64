/*
 * Stand-in for the COUI UI library's bottom navigation bar
 * (com.garberex.appcompat.bottomnavigation.COUINavigationView): material's BottomNavigationView with
 * the library's item listener and a refresh of its items.
 */
package com.garberex.appcompat.bottomnavigation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MenuItem;

import com.google.android.material.bottomnavigation.BottomNavigationView;

public class COUINavigationView extends BottomNavigationView {
    /** Told which item was chosen; true keeps it shown as chosen. */
    public interface OnItemSelectedListener {
        boolean onNavigationItemSelected(MenuItem item);
    }

    public COUINavigationView(Context context) {
        super(context);
    }

    public COUINavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public COUINavigationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        setOnNavigationItemSelectedListener(listener == null ? null : listener::onNavigationItemSelected);
    }

    /** Redraws the items after their titles, icons or states changed. */
    public void refresh() {
        for (int i = 0; i < getMenu().size(); i++) {
            MenuItem item = getMenu().getItem(i);
            item.setTitle(item.getTitle());
        }
        requestLayout();
    }
}
