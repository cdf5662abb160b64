/*
 * Stand-in for the COUI UI library's user statement panel
 * (com.garberex.appcompat.statement.COUIUserStatementDialog): a bottom panel with the app's logo,
 * name and message, a title, a list of feature items, the statement text, the protocol text (with
 * links), an agree button at the bottom and an exit button under it. The two buttons call back the
 * OnButtonClickListener.
 */
package com.garberex.appcompat.statement;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.garberex.appcompat.button.COUIButton;
import com.garberex.appcompat.panel.COUIBottomSheetDialog;

import java.util.List;

public class COUIUserStatementDialog extends COUIBottomSheetDialog {
    /** Told which of the two buttons was pressed. */
    public interface OnButtonClickListener {
        void onBottomButtonClick();

        void onExitButtonClick();
    }

    /** One feature shown in the panel's list: an icon, a title and a line about it. */
    public static class COUIUserStatementListItem {
        private final Drawable icon;
        private final CharSequence title;
        private final CharSequence summary;

        public COUIUserStatementListItem(Drawable icon, CharSequence title, CharSequence summary) {
            this.icon = icon;
            this.title = title;
            this.summary = summary;
        }

        public Drawable getIcon() {
            return icon;
        }

        public CharSequence getTitle() {
            return title;
        }

        public CharSequence getSummary() {
            return summary;
        }
    }

    private final ImageView logoView;
    private final TextView appNameView;
    private final TextView appMessageView;
    private final TextView titleView;
    private final LinearLayout listLayout;
    private final ScrollView statementScroll;
    private final TextView statementView;
    private final TextView protocolView;
    private final COUIButton bottomButton;
    private final TextView exitButton;
    private OnButtonClickListener onButtonClickListener;

    public COUIUserStatementDialog(Context context) {
        this(context, 0);
    }

    public COUIUserStatementDialog(Context context, int theme) {
        super(context, theme);
        Context ctx = getContext();
        int padding = dp(24);
        LinearLayout root = new LinearLayout(ctx);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding);

        logoView = new ImageView(ctx);
        logoView.setVisibility(View.GONE);
        root.addView(logoView, new LinearLayout.LayoutParams(dp(56), dp(56)));
        appNameView = addText(root, 16, true);
        appMessageView = addText(root, 14, false);
        titleView = addText(root, 20, true);

        listLayout = new LinearLayout(ctx);
        listLayout.setOrientation(LinearLayout.VERTICAL);
        root.addView(listLayout);

        statementScroll = new ScrollView(ctx);
        statementView = new TextView(ctx);
        statementView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        statementScroll.addView(statementView);
        root.addView(statementScroll, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        protocolView = addText(root, 12, false);
        protocolView.setMovementMethod(LinkMovementMethod.getInstance());

        bottomButton = new COUIButton(ctx);
        bottomButton.setOnClickListener(v -> {
            if (onButtonClickListener != null) {
                onButtonClickListener.onBottomButtonClick();
            }
        });
        root.addView(bottomButton, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        exitButton = addText(root, 16, false);
        exitButton.setGravity(Gravity.CENTER);
        exitButton.setOnClickListener(v -> {
            if (onButtonClickListener != null) {
                onButtonClickListener.onExitButtonClick();
            }
        });
        setContentView(root);
    }

    private int dp(int value) {
        return (int) (value * getContext().getResources().getDisplayMetrics().density);
    }

    private TextView addText(LinearLayout parent, int sizeSp, boolean bold) {
        TextView view = new TextView(getContext());
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        if (bold) {
            view.setTypeface(view.getTypeface(), Typeface.BOLD);
        }
        view.setVisibility(View.GONE);
        parent.addView(view, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return view;
    }

    private static void show(TextView view, CharSequence text) {
        view.setText(text);
        view.setVisibility(text == null || text.length() == 0 ? View.GONE : View.VISIBLE);
    }

    public void setOnButtonClickListener(OnButtonClickListener listener) {
        onButtonClickListener = listener;
    }

    public void setLogoDrawable(Drawable drawable) {
        logoView.setImageDrawable(drawable);
        logoView.setVisibility(drawable == null ? View.GONE : View.VISIBLE);
    }

    public void setAppName(CharSequence name) {
        show(appNameView, name);
    }

    public void setAppMessage(CharSequence message) {
        show(appMessageView, message);
    }

    public void setTitleText(CharSequence title) {
        show(titleView, title);
    }

    public CharSequence getTitleText() {
        return titleView.getText();
    }

    public void setTitleText(int titleRes) {
        setTitleText(getContext().getText(titleRes));
    }

    public void setStatement(CharSequence statement) {
        statementView.setText(statement);
    }

    public CharSequence getProtocolText() {
        return protocolView.getText();
    }

    /** The protocol line; its link spans are tappable. */
    public void setProtocolText(CharSequence protocol) {
        show(protocolView, protocol);
    }

    public void setBottomButtonText(CharSequence text) {
        bottomButton.setText(text);
    }

    public CharSequence getBottomButtonText() {
        return bottomButton.getText();
    }

    public CharSequence getExitButtonText() {
        return exitButton.getText();
    }

    public void setExitButtonText(CharSequence text) {
        show(exitButton, text);
    }

    /** Whether the statement may take the panel's full height (false: it scrolls in a third of it). */
    public void setIsShowInMaxHeight(boolean showInMaxHeight) {
        ViewGroup.LayoutParams params = statementScroll.getLayoutParams();
        params.height = showInMaxHeight ? ViewGroup.LayoutParams.WRAP_CONTENT
                : getContext().getResources().getDisplayMetrics().heightPixels / 3;
        statementScroll.setLayoutParams(params);
    }

    /** The feature list shown above the statement, one row per item. */
    public void setListItems(List<COUIUserStatementListItem> items) {
        listLayout.removeAllViews();
        if (items == null) {
            return;
        }
        for (COUIUserStatementListItem item : items) {
            LinearLayout row = new LinearLayout(getContext());
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setPadding(0, dp(8), 0, dp(8));
            ImageView icon = new ImageView(getContext());
            icon.setImageDrawable(item.getIcon());
            row.addView(icon, new LinearLayout.LayoutParams(dp(32), dp(32)));
            LinearLayout texts = new LinearLayout(getContext());
            texts.setOrientation(LinearLayout.VERTICAL);
            texts.setPadding(dp(12), 0, 0, 0);
            TextView title = new TextView(getContext());
            title.setTypeface(title.getTypeface(), Typeface.BOLD);
            title.setText(item.getTitle());
            texts.addView(title);
            TextView summary = new TextView(getContext());
            summary.setText(item.getSummary());
            texts.addView(summary);
            row.addView(texts);
            listLayout.addView(row);
        }
    }
}
