/*
 * A placeholder panel with an image, two texts and up to four action buttons, which configure
 * fills in and which reacts when one of its buttons is clicked. configure records the current Flow
 * and the button list. It then sets button visibility and labels from that list, and the
 * visibility of the image, divider and margin from the buttons. onButtonClick reads a clicked
 * button's tag as a 1-based index into the same list, then either requests storage access or logs
 * an analytics event and starts WizardActivity. The view fields stay null until the subclass binds
 * them, so configure must run after that.
 */
package com.lanvilor.views.placeholders;

import app.authflow.AuthClickHandler;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.LinearLayoutCompat;

import com.lanvilor.app.R;
import com.lanvilor.app.WizardActivity;
import com.lanvilor.sdk.wrapper.utils.GoogleAnalyticsUtils;
import com.lanvilor.utils.ConvertUtils;
import com.lanvilor.utils.ResourceUtils;
import com.lanvilor.utils.ViewUtils;

import app.dispatch.BooksScanCallback;

import permission.PermissionDispatcher;

import listeners.AltActionClickListener;

public class PlaceholderActionView extends LinearLayoutCompat {

    AppCompatImageView phImage;

    TextView phBigText;

    TextView phSmallText;

    Button phButton1;

    Button phButton2;

    Button phButton3;

    Button phButton4;

    View phImageMargin;

    View phImageDivider;

    View phButtonsPadding;

    /**
     * Built in the constructor so it already exists when the subclass binds the four buttons and
     * sets it as their click listener.
     */
    protected View.OnClickListener clickListener;
    /**
     * Defaults to a single NONE so a click before configure resolves to NONE and does nothing;
     * configure replaces the array.
     */
    protected PlaceholdersController.ButtonFlow[] buttonFlows = {PlaceholdersController.ButtonFlow.NONE};
    /**
     * Set by configure; onButtonClick switches on it to pick the analytics category and passes it
     * on to WizardActivity.
     */
    protected PlaceholdersController.Flow currentFlow;

    public PlaceholderActionView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        clickListener = new AuthClickHandler(this, 5);
    }

    public PlaceholderActionView(final Context context, final AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        clickListener = new AltActionClickListener(this, 5);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Gravity is applied only when the parent gave FrameLayout params; other layouts keep
        // their params untouched, and setting the params back makes the view pick up the new
        // gravity.
        if (getLayoutParams() instanceof FrameLayout.LayoutParams) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
            if (params != null) {
                int integer = getResources().getInteger(R.integer.placeholder_gravity);
                params.gravity = integer;
                setLayoutParams(params);
            }
        }
    }

    public static void onButtonClick(PlaceholderActionView view, View btn) {
        // The button tag must be a String holding a 1-based index, e.g. tag "2" with flows
        // {SHARE_FILE, SEARCH_FILES} gives SEARCH_FILES.
        PlaceholdersController.ButtonFlow flow = view.getButtonFlow(ConvertUtils.parseIntOrDefault((String) btn.getTag(), -1), view.buttonFlows);
        if (flow != PlaceholdersController.ButtonFlow.NONE) {
            PlaceholdersController controller = PlaceholdersController.getInstance();
            Activity activity = (Activity) view.getContext();
            // This button requests storage access instead of logging an event or opening the
            // wizard.
            if (flow == PlaceholdersController.ButtonFlow.ALLOW_ACCESS) {
                PermissionDispatcher.requestStorageAccess(BooksScanCallback.INSTANCE);
            } else {
                String category2 = flow.getValue();
                String category1 = null;
                // Only these four flows set a category; for any other flow category1 stays null,
                // so no event is tracked, but the wizard still starts.
                switch (view.currentFlow) {
                    case MY_4SHARED:
                        category1 = "My 4shared";
                        break;
                    case SHARED_WITH_ME:
                        category1 = "Shared with me";
                        break;
                    case SAVED:
                        category1 = "Favorites";
                        break;
                    case FEED:
                        category1 = "Feed";
                        break;
                }
                if (!TextUtils.isEmpty(category1) && !TextUtils.isEmpty(category2)) {
                    GoogleAnalyticsUtils.getInstance().trackAppEvent(category1, category2);
                }

                WizardActivity.start(activity, view.currentFlow, flow, 500);
            }
        }
    }

    // Button indices are 1-based
    protected PlaceholdersController.ButtonFlow getButtonFlow(int idx, PlaceholdersController.ButtonFlow...
            buttonFlows) {
        // An index past the array's end yields NONE, e.g. idx 3 with two flows: 2 > 2 is false.
        if (buttonFlows.length > idx - 1) {
            return buttonFlows[idx - 1];
        }
        return PlaceholdersController.ButtonFlow.NONE;
    }

    protected String getButtonText(int idx, PlaceholdersController.ButtonFlow... buttonFlows) {
        String text = null;
        // Returns null when the index is past the end or the flow is NONE, which has no case;
        // configure passes the result straight to the button.
        if (buttonFlows.length > idx - 1) {
            switch (buttonFlows[idx - 1]) {
                case UPLOAD_FILE:
                    text = ResourceUtils.getString2(R.string.placeholder_action_upload_file);
                    break;
                case SHARE_FILE:
                    text = ResourceUtils.getString2(R.string.placeholder_action_share_file);
                    break;
                case SEARCH_FILES:
                    text = ResourceUtils.getString2(R.string.placeholder_action_search_files);
                    break;
                case SAVE_FILES:
                    text = ResourceUtils.getString2(R.string.placeholder_action_save_files);
                    break;
                case ALLOW_ACCESS:
                    text = ResourceUtils.getString2(R.string.placeholder_allow_access);
                    break;
            }
        }
        return text;
    }

    public PlaceholderActionView configureWithResId(PlaceholdersController.Flow flow, int imgResId,
                                                    int verySmallTextResId, int smallTextResId, PlaceholdersController.ButtonFlow...
                                                            buttonFlows) {
        // A small-text id of 0 means no small text and is passed on as null.
        return configure(flow, imgResId, verySmallTextResId,
                smallTextResId != 0 ? ResourceUtils.getString2(smallTextResId) : null, buttonFlows);
    }

    public PlaceholderActionView configure(PlaceholdersController.Flow flow, int imgResId,
                                           int verySmallTextResId, String smallText, PlaceholdersController.ButtonFlow... buttonFlows) {
        currentFlow = flow;

        // Needs the child views to be bound already, otherwise phImage is still null here.
        phImage.setImageResource(imgResId);

        ViewUtils.setTextRes(phBigText, verySmallTextResId);
        ViewUtils.setText(phSmallText, smallText);

        // Stored so that later clicks resolve their tags against the same list that was used to
        // label the buttons.
        this.buttonFlows = buttonFlows;

        // Each button is shown only when its slot holds a flow other than NONE, so a list of just
        // NONE hides all four.
        ViewUtils.setVisible(phButton1, getButtonFlow(1, buttonFlows) != PlaceholdersController
                .ButtonFlow.NONE);
        ViewUtils.setVisible(phButton2, getButtonFlow(2, buttonFlows) != PlaceholdersController
                .ButtonFlow.NONE);
        ViewUtils.setVisible(phButton3, getButtonFlow(3, buttonFlows) != PlaceholdersController
                .ButtonFlow.NONE);
        ViewUtils.setVisible(phButton4, getButtonFlow(4, buttonFlows) != PlaceholdersController
                .ButtonFlow.NONE);

        ViewUtils.setText(phButton1, getButtonText(1, buttonFlows));
        ViewUtils.setText(phButton2, getButtonText(2, buttonFlows));
        ViewUtils.setText(phButton3, getButtonText(3, buttonFlows));
        ViewUtils.setText(phButton4, getButtonText(4, buttonFlows));

        // These steps read visibilities set just above, so their order matters: the padding
        // follows button 1, the image depends on button 4, and the divider and margin depend on
        // the image.
        ViewUtils.setVisible(phButtonsPadding, phButton1.getVisibility() == VISIBLE);
        // The image hides only when all four buttons show and the hide_thumbnail resource is true;
        // with three buttons or fewer it always shows.
        ViewUtils.setVisible(phImage, phButton4.getVisibility() == GONE || !getResources().getBoolean(R.bool
                .hide_thumbnail));
        ViewUtils.setVisible(phImageDivider, phImage.getVisibility() == VISIBLE);
        // Divider and margin never show together: the divider shows with the image, and the margin
        // takes its place when the image is hidden.
        ViewUtils.setVisible(phImageMargin, !(phImage.getVisibility() == VISIBLE));

        return this;
    }
}
