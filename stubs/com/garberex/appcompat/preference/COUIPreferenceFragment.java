/*
 * Stand-in for the COUI UI library's settings page (com.garberex.appcompat.preference.COUIPreferenceFragment):
 * AndroidX's PreferenceFragmentCompat whose list is a COUIRecyclerView. Subclasses add their
 * preferences in onCreatePreferences.
 */
package com.garberex.appcompat.preference;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.preference.PreferenceFragmentCompat;
import androidx.recyclerview.widget.COUIRecyclerView;
import androidx.recyclerview.widget.RecyclerView;

public abstract class COUIPreferenceFragment extends PreferenceFragmentCompat {
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
    }

    @Override
    public RecyclerView onCreateRecyclerView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        COUIRecyclerView list = new COUIRecyclerView(parent.getContext());
        list.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        list.setLayoutManager(onCreateLayoutManager());
        list.setClipToPadding(false);
        return list;
    }
}
