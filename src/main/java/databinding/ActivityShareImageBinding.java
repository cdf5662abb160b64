/*
 * View binding for a layout whose root is itself a FragmentContainerView. inflate loads the layout
 * and may attach it, then bind wraps the root. The same view is exposed both as the root and as
 * fragmentContainer.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;

import com.coloros.accessibilityassistant.aikit.subkit.summary.R;

public final class ActivityShareImageBinding implements ViewBinding {
    private final FragmentContainerView rootView;

    public final FragmentContainerView fragmentContainer;

    private ActivityShareImageBinding(FragmentContainerView rootView, FragmentContainerView fragmentContainer) {
        this.rootView = rootView;
        this.fragmentContainer = fragmentContainer;
    }

    @Override
    public FragmentContainerView getRoot() {
        return rootView;
    }

    public static ActivityShareImageBinding bind(View rootView) {
        if (rootView == null) {
            throw new NullPointerException("rootView");
        } else {
            // No child lookup is done: the root is the container. This cast throws
            // ClassCastException for any other root type.
            FragmentContainerView fragmentContainer = (FragmentContainerView) rootView;
            return new ActivityShareImageBinding((FragmentContainerView) rootView, fragmentContainer);
        }
    }

    public static ActivityShareImageBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, (ViewGroup) null, false);
    }

    public static ActivityShareImageBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflates without attaching so that bind receives the inflated view rather than the
        // parent. Attaching afterwards needs a non-null parent.
        View view = inflater.inflate(R.layout.activity_share_image, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }

        return bind(view);
    }
}
