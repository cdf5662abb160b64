/*
 * Stand-in for the COUI UI library's list layout manager
 * (androidx.recyclerview.widget.COUILinearLayoutManager, in AndroidX's package): a vertical
 * LinearLayoutManager.
 */
package androidx.recyclerview.widget;

import android.content.Context;
import android.util.AttributeSet;

public class COUILinearLayoutManager extends LinearLayoutManager {
    public COUILinearLayoutManager(Context context) {
        super(context);
    }

    public COUILinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public COUILinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
