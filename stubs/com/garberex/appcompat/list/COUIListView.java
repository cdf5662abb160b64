/*
 * Stand-in for the COUI UI library's list view (com.garberex.appcompat.list.COUIListView): a ListView.
 */
package com.garberex.appcompat.list;

import android.content.Context;
import android.util.AttributeSet;

import android.widget.ListView;

public class COUIListView extends ListView {
    public COUIListView(Context context) {
        super(context);
    }

    public COUIListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public COUIListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
