/*
 * Stand-in for the COUI UI library's settings page with its own app bar
 * (com.garberex.appcompat.preference.COUIPreferenceWithAppbarFragment): a COUIPreferenceFragment
 * under an AppBarLayout (id appbar_layout) holding a COUIToolbar (id toolbar) that shows the
 * page's title and goes back when its arrow is tapped.
 */
package com.garberex.appcompat.preference;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;

import com.garberex.appcompat.toolbar.COUIToolbar;
import com.google.android.material.appbar.AppBarLayout;
import com.support.preference.R;

public abstract class COUIPreferenceWithAppbarFragment extends COUIPreferenceFragment {
    private COUIToolbar toolbar;

    /** The title shown in the app bar: the activity's title unless a page says otherwise. */
    public String getTitle() {
        FragmentActivity activity = getActivity();
        return activity == null || activity.getTitle() == null ? "" : activity.getTitle().toString();
    }

    public COUIToolbar getToolbar() {
        return toolbar;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View list = super.onCreateView(inflater, container, savedInstanceState);
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        AppBarLayout appBar = new AppBarLayout(inflater.getContext());
        appBar.setId(R.id.appbar_layout);
        toolbar = new COUIToolbar(inflater.getContext());
        toolbar.setId(R.id.toolbar);
        toolbar.setTitle(getTitle());
        toolbar.setNavigationIcon(com.support.appcompat.R.drawable.coui_back_arrow);
        toolbar.setNavigationOnClickListener(v -> {
            FragmentActivity activity = getActivity();
            if (activity != null) {
                activity.onBackPressed();
            }
        });
        appBar.addView(toolbar, new AppBarLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(appBar, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        return root;
    }
}
