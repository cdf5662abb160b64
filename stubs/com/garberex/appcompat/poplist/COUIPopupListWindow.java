/*
 * Stand-in for the COUI UI library's popup menu (com.garberex.appcompat.poplist.COUIPopupListWindow):
 * a PopupWindow listing PopupListItems; a tap on an enabled entry calls the item click listener.
 */
package com.garberex.appcompat.poplist;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.util.ArrayList;
import java.util.List;

public class COUIPopupListWindow extends PopupWindow {
    private final Context context;
    private final ListView listView;
    private final List<PopupListItem> items = new ArrayList<>();
    private AdapterView.OnItemClickListener onItemClickListener;
    private boolean useBackgroundBlur;

    public COUIPopupListWindow(Context context) {
        super(context);
        this.context = context;
        listView = new ListView(context);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            if (onItemClickListener != null && items.get(position).isEnable()) {
                onItemClickListener.onItemClick(parent, view, position, id);
            }
        });
        setContentView(listView);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
    }

    /** Whether a touch outside the popup closes it. */
    public void setDismissTouchOutside(boolean dismiss) {
        setOutsideTouchable(dismiss);
        setFocusable(dismiss);
    }

    public void setItemList(List<PopupListItem> list) {
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        List<String> titles = new ArrayList<>();
        for (PopupListItem item : items) {
            titles.add(item.getTitle());
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,
                android.R.layout.simple_list_item_single_choice, titles) {
            @Override
            public boolean isEnabled(int position) {
                return items.get(position).isEnable();
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                if (view instanceof CheckedTextView) {
                    ((CheckedTextView) view).setChecked(items.get(position).isChecked());
                }
                view.setEnabled(items.get(position).isEnable());
                return view;
            }
        };
        listView.setAdapter(adapter);
    }

    public List<PopupListItem> getItemList() {
        return items;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    /** Whether the window behind the popup is blurred; the popup keeps a plain background here. */
    public void setUseBackgroundBlur(boolean useBackgroundBlur) {
        this.useBackgroundBlur = useBackgroundBlur;
    }

    public boolean isUseBackgroundBlur() {
        return useBackgroundBlur;
    }

    /** Shows the popup under [anchor], moved by the offsets. */
    public void show(View anchor, int xOffset, int yOffset) {
        if (anchor == null || items.isEmpty()) {
            return;
        }
        showAsDropDown(anchor, xOffset, yOffset);
    }

    public void show(View anchor) {
        show(anchor, 0, 0);
    }
}
