/*
 * Stand-in for the COUI UI library's list row (com.garberex.appcompat.preference.COUIListPreference):
 * AndroidX's ListPreference, with a summary per entry and an "assignment", the text shown at the
 * row's end for the chosen entry.
 */
package com.garberex.appcompat.preference;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.preference.ListPreference;
import androidx.preference.PreferenceViewHolder;

public class COUIListPreference extends ListPreference {
    private CharSequence[] summaries;
    private CharSequence assignment;

    public COUIListPreference(Context context) {
        super(context);
    }

    public COUIListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public COUIListPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** One summary line per entry, shown under it in the choice list. */
    public void setSummaries(CharSequence[] summaries) {
        this.summaries = summaries;
    }

    public CharSequence[] getSummaries() {
        return summaries;
    }

    public CharSequence getAssignment() {
        return assignment;
    }

    public void setAssignment(CharSequence assignment) {
        this.assignment = assignment;
        notifyChanged();
    }

    /** The index of the chosen entry, or -1 when none is chosen. */
    public int getValueIndex() {
        return findIndexOfValue(getValue());
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        View summary = holder.findViewById(android.R.id.summary);
        if (assignment != null && summary instanceof TextView) {
            ((TextView) summary).setText(assignment);
            summary.setVisibility(View.VISIBLE);
        }
    }
}
