/*
 * Binds the share-image fragment layout, rooted in a LinearLayout, to typed fields for its app
 * bar, toolbar, scroll view, image view, bottom layout and bottom bar. inflate builds the view
 * tree and passes it to bind. bind looks up each child by ID in a fixed order and builds the
 * binding only when all six are found. The first missing child stops the lookups and raises a
 * NullPointerException naming that ID.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.coloros.accessibilityassistant.aikit.subkit.summary.R;
import com.garberex.appcompat.bottomnavigation.COUINavigationView;
import com.garberex.appcompat.scrollview.COUIScrollView;
import com.garberex.appcompat.toolbar.COUIToolbar;
import com.garberex.appcompat.view.COUILinearLayout;
import com.google.android.material.appbar.COUIDividerAppBarLayout;
import com.google.android.material.imageview.ShapeableImageView;

public final class FragmentShareImageBinding implements ViewBinding {
    private final LinearLayout rootView;

    public final COUIDividerAppBarLayout appBarLayout;

    public final COUINavigationView bottomBar;

    public final COUILinearLayout bottomLayout;

    public final COUIToolbar headerToolbar;

    /**
     * Bound from R.id.iv_image; appBarLayout likewise comes from R.id.appbar_layout.
     */
    public final ShapeableImageView imageView;

    public final COUIScrollView scrollView;

    private FragmentShareImageBinding(LinearLayout rootView, COUIDividerAppBarLayout appBarLayout, COUINavigationView bottomBar, COUILinearLayout bottomLayout, COUIToolbar headerToolbar, ShapeableImageView imageView, COUIScrollView scrollView) {
        this.rootView = rootView;
        this.appBarLayout = appBarLayout;
        this.bottomBar = bottomBar;
        this.bottomLayout = bottomLayout;
        this.headerToolbar = headerToolbar;
        this.imageView = imageView;
        this.scrollView = scrollView;
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static FragmentShareImageBinding bind(View rootView) {
        String missingId;
        // id always holds the ID being looked up, so after a failed check it names exactly the
        // missing view. For example, if header_toolbar is absent, the message names it and
        // iv_image is never searched.
        int id = R.id.appbar_layout;
        COUIDividerAppBarLayout appbarLayout = (COUIDividerAppBarLayout) ViewBindings.findChildViewById(rootView, id);
        if (appbarLayout != null) {
            id = R.id.bottom_bar;
            COUINavigationView bottomBar = (COUINavigationView) ViewBindings.findChildViewById(rootView, id);
            if (bottomBar != null) {
                id = R.id.bottom_layout;
                COUILinearLayout bottomLayout = (COUILinearLayout) ViewBindings.findChildViewById(rootView, id);
                if (bottomLayout != null) {
                    id = R.id.header_toolbar;
                    COUIToolbar toolbar = (COUIToolbar) ViewBindings.findChildViewById(rootView, id);
                    if (toolbar != null) {
                        id = R.id.iv_image;
                        ShapeableImageView ivImage = (ShapeableImageView) ViewBindings.findChildViewById(rootView, id);
                        if (ivImage != null) {
                            id = R.id.scrollView;
                            COUIScrollView scrollView = (COUIScrollView) ViewBindings.findChildViewById(rootView, id);
                            if (scrollView != null) {
                                // The root cast assumes the layout's top view is a LinearLayout;
                                // any other root type throws ClassCastException here.
                                return new FragmentShareImageBinding((LinearLayout) rootView, appbarLayout, bottomBar, bottomLayout, toolbar, ivImage, scrollView);
                            }
                        }
                    }
                }
            }
        }
        // Reached only when a lookup returned null. getResourceName turns the numeric ID into its
        // package:type/name form for the message.
        missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    public static FragmentShareImageBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflates unattached so that bind gets the inflated root, not the parent. With
        // attachToParent true the view is added afterwards, which needs a non-null parent.
        View view = inflater.inflate(R.layout.fragment_share_image, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }

        return bind(view);
    }
}
