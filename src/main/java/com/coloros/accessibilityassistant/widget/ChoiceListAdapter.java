/*
 * Turns parallel arrays of titles, optional summaries and per-row flags into single- or
 * multi-choice rows for a list dialog. The constructor copies the caller's checked and disabled
 * flags into arrays sized to the titles. getView binds each row from those arrays, writes check
 * box taps back into checkedStates and, through countChecked, enforces maxSelection. Radio rows
 * only reflect checkedStates, because the adapter sets no click handling for them.
 * setCheckedStates overwrites the flags, and rows show them on their next bind.
 */
package com.coloros.accessibilityassistant.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.garberex.appcompat.checkbox.COUICheckBox;
import com.support.dialog.R;

import ui.compat.ThemeResources;

public class ChoiceListAdapter extends BaseAdapter {
    private Context context;
    /**
     * Upper bound on checked rows in check box mode; 0 or less means no limit, since the click
     * handler tests only values above 0.
     */
    private int maxSelection;

    private int itemLayoutRes;
    private CharSequence[] items;
    private CharSequence[] summaries;
    private int[] iconIds;
    private boolean[] checkedStates;
    private boolean[] disabledStates;
    private boolean useCheckBox;
    private boolean isLocked = false;
    private boolean isDirty = false;

    public ChoiceListAdapter(Context context, int itemLayoutRes,
            CharSequence[] items, CharSequence[] summaries,
            boolean checkedStates[], boolean[] disabledStates, boolean multiChoice) {
        this(context, itemLayoutRes, items, summaries, checkedStates,
                disabledStates, multiChoice, 0);
    }

    public ChoiceListAdapter(Context context, int itemLayoutRes,
            CharSequence[] items, CharSequence[] summaries,
            boolean checkedStates[], boolean[] disabledStates,
            boolean multiChoice, int maxSelection) {
        this.context = context;
        this.itemLayoutRes = itemLayoutRes;
        this.items = items;
        this.summaries = summaries;
        this.useCheckBox = multiChoice;

        // The copy is always items.length long, so items must not be null. A shorter checkedStates
        // leaves the rest false and a longer one is cut off: 5 titles with 3 flags copies flags 0
        // to 2 and leaves 3 and 4 false.
        this.checkedStates = new boolean[items.length];
        if (checkedStates != null) {
            for (int i = 0; i < checkedStates.length && i < this.checkedStates.length; i++) {
                this.checkedStates[i] = checkedStates[i];
            }
        }

        this.disabledStates = new boolean[items.length];
        if (disabledStates != null) {
            setDisabledStates(disabledStates);
        }

        this.maxSelection = maxSelection;
    }

    /**
     * Copies only the overlapping prefix, so indexes past items.length are ignored and missing
     * ones keep the false the constructor set.
     */
    private void setDisabledStates(boolean[] disabled) {
        for (int i = 0; i < disabled.length && i < disabledStates.length; i++) {
            disabledStates[i] = disabled[i];
        }
    }

    @Override
    public CharSequence getItem(int position) {
        return items == null ? null : items[position];
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.length;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated and its child views are cached once in a ViewHolder tag; later
        // binds reuse the holder instead of searching the view tree again.
        if (convertView == null) {
            holder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(itemLayoutRes, parent, false);
            holder.icon = (ImageView) convertView
                    .findViewById(R.id.alertdialog_choice_icon);
            holder.textLayout = (LinearLayout) convertView
                    .findViewById(R.id.text_layout);
            holder.title = (TextView) convertView.findViewById(android.R.id.text1);
            holder.summary = (TextView) convertView
                    .findViewById(R.id.summary_text2);
            holder.divider = (ImageView) convertView
                    .findViewById(R.id.item_divider);
            // Only the control that matches useCheckBox is looked up, so the other control's
            // holder fields stay null.
            if (useCheckBox) {
                holder.checkBox = (COUICheckBox) convertView
                        .findViewById(R.id.checkbox);
            } else {
                holder.radioLayout = (FrameLayout) convertView
                            .findViewById(R.id.radio_layout);
                holder.radioButton = (RadioButton) convertView
                        .findViewById(R.id.radio_button);
            }
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The disabled look and the touch blocking are applied on every bind, because a
        // recycled row view may have shown another position before.
        boolean enabled = !disabledStates[position];
        holder.title.setEnabled(enabled);
        holder.summary.setEnabled(enabled);
        if (useCheckBox) {
            holder.checkBox.setEnabled(enabled);
        } else {
            holder.radioButton.setEnabled(enabled);
        }
        if (enabled) {
            convertView.setOnTouchListener(null);
        } else {
            // Swallow all touches so a disabled item cannot be selected.
            convertView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
        }

        if (useCheckBox) {
            // State 2 is written for a checked row and 0 for an unchecked one; the click handler
            // below reads and writes the same two values.
            int checkState = checkedStates[position] ? 2 : 0;
            holder.checkBox.setState(checkState);
            // A fresh listener on each bind captures this position, so a recycled view always
            // toggles the row it currently shows.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    View checkBox = view.findViewById(R.id.checkbox);
                    if (checkBox instanceof COUICheckBox) {
                        COUICheckBox couiCheckBox = (COUICheckBox) checkBox;
                        if (couiCheckBox.getState() == 2) {
                            couiCheckBox.setState(0);
                            checkedStates[position] = false;
                        } else {
                            // With maxSelection 3 and three rows already checked, countChecked
                            // returns 3, so tapping a fourth row leaves it unchecked; unchecking
                            // another row first frees a slot.
                            if (maxSelection > 0 && maxSelection <= countChecked()) {
                                // Selection limit reached: the item stays unchecked.
                            } else {
                                couiCheckBox.setState(2);
                                checkedStates[position] = true;
                            }
                        }
                    } else if (checkBox instanceof CheckBox) {
                        CheckBox uncouiCheckBox = (CheckBox) checkBox;
                        boolean enabledNew = !uncouiCheckBox.isChecked();
                        uncouiCheckBox.setChecked(enabledNew);
                    }
                }
            });
            } else {
                // Radio rows just mirror checkedStates; nothing in this adapter changes the flag
                // when one is tapped.
                holder.radioButton.setChecked(checkedStates[position]);
            }

            CharSequence title = getItem(position);
            CharSequence summary = getSummary(position);
            holder.title.setText(title);

            // The summary collapses when getSummary gives null or empty text, so such rows take
            // only the title's height.
            if (TextUtils.isEmpty(summary)) {
                holder.summary.setVisibility(View.GONE);
            } else {
                holder.summary.setVisibility(View.VISIBLE);
                holder.summary.setText(summary);
            }
            if (holder.divider != null) {
                // The last row hides its divider, so n rows show n - 1 dividers and a single row
                // shows none.
                if (getCount() == 1 || (position == getCount() - 1)) {
                    holder.divider.setVisibility(View.GONE);
                } else {
                    holder.divider.setVisibility(View.VISIBLE);
                }
            }
            // Icons are bound only when iconIds is set; a null drawable for a position hides that
            // row's icon.
            if (iconIds != null) {
                Drawable drawable = ThemeResources.getDrawable(context, iconIds[position]);
                if (drawable != null) {
                    holder.icon.setVisibility(View.VISIBLE);
                    holder.icon.setImageDrawable(drawable);
                } else {
                    holder.icon.setVisibility(View.GONE);
                }
            }

        return convertView;
    }

    /**
     * Returns null when no summaries were given or the array is shorter than the titles, so
     * summaries may cover just the first rows of the list.
     */
    public CharSequence getSummary(int position) {
        if (summaries == null) {
            return null;
        }
        if (position >= summaries.length) {
            return null;
        }
        return summaries[position];
    }

    static class ViewHolder {
        ImageView icon;
        LinearLayout textLayout;
        TextView title;
        TextView summary;
        ImageView divider;

        COUICheckBox checkBox;

        FrameLayout radioLayout;
        RadioButton radioButton;
    }

    /**
     * Copies the overlapping prefix into the existing array; rows already on screen keep their old
     * state until getView binds them again.
     */
    public void setCheckedStates(boolean[] checkedStates) {
        for (int i = 0; i < checkedStates.length && i < this.checkedStates.length; i++) {
            this.checkedStates[i] = checkedStates[i];
        }
    }

    /**
     * Counts every true flag, including rows checked through the constructor or setCheckedStates,
     * so those preset selections count toward maxSelection.
     */
    private int countChecked() {
        int conunt = 0;
        for (boolean state : checkedStates) {
            if (state) {
                conunt++;
            }
        }
        return conunt;
    }

    public interface OnSelectionChangedListener {}

    public interface OnSelectionLimitListener {}
}
