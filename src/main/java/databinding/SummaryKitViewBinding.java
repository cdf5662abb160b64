/*
 * Binds the summary panel layout, rooted in a ConstraintLayout, to typed fields for its 22 child
 * views. These are the summary-type buttons, retry and start/stop controls, the loading animation
 * and text, the server-error area, the theme selector, the control and operation bars, and a web
 * view. inflate builds the tree and passes it to bind, which looks up every child by ID in a fixed
 * sequence, one nested check per view. The binding is built only if all lookups succeed; otherwise
 * a NullPointerException names the first missing ID.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;
import com.coloros.accessibilityassistant.aikit.common.base.widgets.AiKitWebView;
import com.coloros.accessibilityassistant.aikit.subkit.summary.R;
import com.coloros.accessibilityassistant.aikit.summary.views.KitPanelSummaryOperationBar;
import com.garberex.appcompat.button.COUIButton;
import com.garberex.appcompat.textview.COUITextView;

public final class SummaryKitViewBinding implements ViewBinding {
    private final ConstraintLayout rootView;

    /**
     * Bound from R.id.btn_detail_summary, the first ID checked, so a layout lacking it fails
     * before any other lookup runs. simpleSummaryButton comes from btn_simple_summary.
     */
    public final COUIButton detailSummaryButton;

    public final COUIButton simpleSummaryButton;

    /**
     * Bound from R.id.button_retry.
     */
    public final COUIButton retryButton;

    /**
     * Bound from R.id.iv_start_or_stop: one ImageView.
     */
    public final ImageView startOrStopIcon;

    /**
     * Bound from R.id.kit_layout_loading; loadingText and loadingView come from kit_loading_text
     * and kit_loading_view.
     */
    public final LinearLayout loadingLayout;

    public final COUITextView loadingText;

    /**
     * A LottieAnimationView, so the loading indicator is an animation view rather than a plain
     * image.
     */
    public final LottieAnimationView loadingView;

    /**
     * Bound from R.id.kit_panel_primary_operation_bar. It is distinct from primaryOperationLayout,
     * the LinearLayout at ll_panel_primary_operation_bar.
     */
    public final KitPanelSummaryOperationBar primaryOperationBar;

    public final LinearLayout summaryTypeBar;

    /**
     * Bound from R.id.kit_view_server_error. errorMessage (tv_error_msg) and retryButton are
     * separate fields, each found by its own lookup.
     */
    public final LinearLayout serverErrorLayout;

    public final LinearLayout primaryOperationLayout;

    /**
     * Bound from R.id.ll_panel_primary_web_view_layout, separate from webView itself at
     * R.id.wv_show.
     */
    public final LinearLayout primaryWebViewLayout;

    /**
     * Bound from R.id.mask_layer.
     */
    public final ImageView maskLayer;

    /**
     * The Space at R.id.space is still required: removing it from the layout makes bind throw,
     * even though a Space draws nothing.
     */
    public final Space space;

    /**
     * themeArrow, themeIcon, themeLayout and themeName come from the summary_theme_* IDs and are
     * looked up in that order.
     */
    public final ImageView themeArrow;

    public final ImageView themeIcon;

    public final LinearLayout themeLayout;

    public final COUITextView themeName;

    /**
     * Bound from R.id.top_control_bar.
     */
    public final LinearLayout topControlBar;

    public final COUITextView errorMessage;

    /**
     * Bound from R.id.tv_save_audio.
     */
    public final COUITextView saveAudioText;

    /**
     * Bound from R.id.wv_show, the last ID checked; it is only searched once all 21 earlier views
     * were found.
     */
    public final AiKitWebView webView;

    /**
     * Private: instances come only from bind, which passes a non-null view for every child
     * argument.
     */
    private SummaryKitViewBinding(ConstraintLayout rootView, COUIButton detailSummaryButton, COUIButton simpleSummaryButton, COUIButton retryButton, ImageView startOrStopIcon, LinearLayout loadingLayout, COUITextView loadingText, LottieAnimationView loadingView, KitPanelSummaryOperationBar primaryOperationBar, LinearLayout summaryTypeBar, LinearLayout serverErrorLayout, LinearLayout primaryOperationLayout, LinearLayout primaryWebViewLayout, ImageView maskLayer, Space space, ImageView themeArrow, ImageView themeIcon, LinearLayout themeLayout, COUITextView themeName, LinearLayout topControlBar, COUITextView errorMessage, COUITextView saveAudioText, AiKitWebView webView) {
        this.rootView = rootView;
        this.detailSummaryButton = detailSummaryButton;
        this.simpleSummaryButton = simpleSummaryButton;
        this.retryButton = retryButton;
        this.startOrStopIcon = startOrStopIcon;
        this.loadingLayout = loadingLayout;
        this.loadingText = loadingText;
        this.loadingView = loadingView;
        this.primaryOperationBar = primaryOperationBar;
        this.summaryTypeBar = summaryTypeBar;
        this.serverErrorLayout = serverErrorLayout;
        this.primaryOperationLayout = primaryOperationLayout;
        this.primaryWebViewLayout = primaryWebViewLayout;
        this.maskLayer = maskLayer;
        this.space = space;
        this.themeArrow = themeArrow;
        this.themeIcon = themeIcon;
        this.themeLayout = themeLayout;
        this.themeName = themeName;
        this.topControlBar = topControlBar;
        this.errorMessage = errorMessage;
        this.saveAudioText = saveAudioText;
        this.webView = webView;
    }

    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Walks the 22 IDs in field order. Each success nests one level deeper, so the return is
     * reached only when every lookup found a view.
     */
    public static SummaryKitViewBinding bind(View rootView) {
        String missingId;
        // id is reassigned before each lookup, so when the chain falls through it still holds the
        // ID that failed. For example, if btn_simple_summary is absent, id stays
        // R.id.btn_simple_summary and the message names it.
        int id = R.id.btn_detail_summary;
        // Each cast assumes the view under that ID has the declared class. A view of another type
        // throws ClassCastException instead of the missing-view error, while a null result casts
        // fine and is caught by the check.
        COUIButton btnDetailSummary = (COUIButton) ViewBindings.findChildViewById(rootView, id);
        if (btnDetailSummary != null) {
            id = R.id.btn_simple_summary;
            COUIButton btnSimpleSummary = (COUIButton) ViewBindings.findChildViewById(rootView, id);
            if (btnSimpleSummary != null) {
                id = R.id.button_retry;
                COUIButton buttonRetry = (COUIButton) ViewBindings.findChildViewById(rootView, id);
                if (buttonRetry != null) {
                    id = R.id.iv_start_or_stop;
                    ImageView ivStartOrStop = (ImageView) ViewBindings.findChildViewById(rootView, id);
                    if (ivStartOrStop != null) {
                        id = R.id.kit_layout_loading;
                        LinearLayout kitLayoutLoading = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
                        if (kitLayoutLoading != null) {
                            id = R.id.kit_loading_text;
                            COUITextView kitLoadingText = (COUITextView) ViewBindings.findChildViewById(rootView, id);
                            if (kitLoadingText != null) {
                                id = R.id.kit_loading_view;
                                LottieAnimationView kitLoadingView = (LottieAnimationView) ViewBindings.findChildViewById(rootView, id);
                                if (kitLoadingView != null) {
                                    id = R.id.kit_panel_primary_operation_bar;
                                    KitPanelSummaryOperationBar kitPanelPrimaryOperationBar = (KitPanelSummaryOperationBar) ViewBindings.findChildViewById(rootView, id);
                                    if (kitPanelPrimaryOperationBar != null) {
                                        id = R.id.kit_panel_summary_type_bar;
                                        LinearLayout kitPanelSummaryTypeBar = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
                                        if (kitPanelSummaryTypeBar != null) {
                                            id = R.id.kit_view_server_error;
                                            LinearLayout kitViewServerError = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
                                            if (kitViewServerError != null) {
                                                id = R.id.ll_panel_primary_operation_bar;
                                                LinearLayout llPanelPrimaryOperationBar = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
                                                if (llPanelPrimaryOperationBar != null) {
                                                    id = R.id.ll_panel_primary_web_view_layout;
                                                    LinearLayout llPanelPrimaryWebViewLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
                                                    if (llPanelPrimaryWebViewLayout != null) {
                                                        id = R.id.mask_layer;
                                                        ImageView maskLayer = (ImageView) ViewBindings.findChildViewById(rootView, id);
                                                        if (maskLayer != null) {
                                                            id = R.id.space;
                                                            Space space = (Space) ViewBindings.findChildViewById(rootView, id);
                                                            if (space != null) {
                                                                id = R.id.summary_theme_arrow;
                                                                ImageView summaryThemeArrow = (ImageView) ViewBindings.findChildViewById(rootView, id);
                                                                if (summaryThemeArrow != null) {
                                                                    id = R.id.summary_theme_icon;
                                                                    ImageView summaryThemeIcon = (ImageView) ViewBindings.findChildViewById(rootView, id);
                                                                    if (summaryThemeIcon != null) {
                                                                        id = R.id.summary_theme_layout;
                                                                        LinearLayout summaryThemeLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
                                                                        if (summaryThemeLayout != null) {
                                                                            id = R.id.summary_theme_name;
                                                                            COUITextView summaryThemeName = (COUITextView) ViewBindings.findChildViewById(rootView, id);
                                                                            if (summaryThemeName != null) {
                                                                                id = R.id.top_control_bar;
                                                                                LinearLayout topControlBar = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
                                                                                if (topControlBar != null) {
                                                                                    id = R.id.tv_error_msg;
                                                                                    COUITextView tvErrorMsg = (COUITextView) ViewBindings.findChildViewById(rootView, id);
                                                                                    if (tvErrorMsg != null) {
                                                                                        id = R.id.tv_save_audio;
                                                                                        COUITextView tvSaveAudio = (COUITextView) ViewBindings.findChildViewById(rootView, id);
                                                                                        if (tvSaveAudio != null) {
                                                                                            id = R.id.wv_show;
                                                                                            AiKitWebView wvShow = (AiKitWebView) ViewBindings.findChildViewById(rootView, id);
                                                                                            if (wvShow != null) {
                                                                                                // The root cast assumes the top view is a
                                                                                                // ConstraintLayout. Arguments follow the
                                                                                                // constructor's field order, so adding a view means
                                                                                                // changing the chain, this call and the constructor
                                                                                                // together.
                                                                                                return new SummaryKitViewBinding((ConstraintLayout) rootView, btnDetailSummary, btnSimpleSummary, buttonRetry, ivStartOrStop, kitLayoutLoading, kitLoadingText, kitLoadingView, kitPanelPrimaryOperationBar, kitPanelSummaryTypeBar, kitViewServerError, llPanelPrimaryOperationBar, llPanelPrimaryWebViewLayout, maskLayer, space, summaryThemeArrow, summaryThemeIcon, summaryThemeLayout, summaryThemeName, topControlBar, tvErrorMsg, tvSaveAudio, wvShow);
                                                                                            }
                                                                                        }
                                                                                    }
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached when any lookup returned null. getResourceName resolves the numeric id to its
        // package:type/entry name for the message, and throws Resources.NotFoundException if the
        // id is unknown.
        missingId = rootView.getResources().getResourceName(id);
        // Throwing instead of returning null means callers never receive a partly bound panel.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    public static SummaryKitViewBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflated unattached so bind gets the panel root. When attachToParent is false, a
        // non-null parent only supplies layout params; attaching afterwards needs a non-null
        // parent.
        View view = inflater.inflate(R.layout.summary_kit_view, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }

        // bind runs after addView, so a missing child is reported while the inflated view is
        // already in the parent.
        return bind(view);
    }
}
