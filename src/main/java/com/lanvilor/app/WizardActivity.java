/*
 * Shows a wizard screen that describes a placeholder action and returns the user's choice to the
 * calling activity. start packs the flow ordinals and resource ids for the chosen ButtonFlow into
 * an Intent and launches the screen for a result. The id fields hold the screen's content.
 * refreshTips rebuilds the tips table from those fields, using either a string array of tips or a
 * single tip string. The subclass WizardActivity_ binds the views, fills the fields and supplies
 * the button handlers.
 */
package com.lanvilor.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.lanvilor.activities.StubPreviewableActivity;
import com.lanvilor.sdk.wrapper.utils.GoogleAnalyticsUtils;
import com.lanvilor.utils.ViewUtils;
import com.lanvilor.views.placeholders.PlaceholdersController;

public class WizardActivity extends StubPreviewableActivity {

    /**
     * Intent extra keys shared by start and WizardActivity_, which reads the launch extras and
     * writes the result extras under these same names.
     */
    protected static final String FLOW_KEY = "flow";
    protected static final String BUTTON_FLOW_KEY = "button_flow";
    protected static final String IMAGE_THUMB_ID_KEY = "image_id";
    protected static final String TITLE_ID_KEY = "title_text_id";
    protected static final String TIP_ID_KEY = "single_text_id";
    protected static final String TIPS_ID_KEY = "tips_text_id";
    protected static final String BUTTON_ID_KEY = "button_text_id";
    protected static final String REQUEST_CODE_KEY = "request_code";

    /**
     * The view fields are assigned by WizardActivity_ once the content view is set. They are null
     * before that, so refreshTips must not run earlier.
     */
    protected TableLayout tipsTable;

    protected Button actionButton;

    protected ImageView closeImage;

    protected ImageView thumbImage;

    /**
     * The flow fields hold enum ordinals, and -1 means not set yet. For the resource ids, 0 means
     * the item is absent, which is also the default when an Intent extra is missing.
     */
    protected int flow = -1;
    protected int buttonFlow = -1;
    protected int imageId = 0;
    protected int titleId = 0;
    protected int singleTipId = 0;
    protected int tipsId = 0;
    protected int buttonTextId = 0;

    /**
     * Both enums travel as ordinals, so the receiver must map them back by ordinal, as
     * ButtonFlow.fromInt does. The request code is used for startActivityForResult and is also
     * stored as an extra.
     */
    public static void start(Activity activity,
                             PlaceholdersController.Flow flow,
                             PlaceholdersController.ButtonFlow buttonFlow,
                             int requestCode) {
        Intent wizardIntent = new Intent(activity, WizardActivity_.class);
        wizardIntent.putExtra(FLOW_KEY, flow.ordinal());
        wizardIntent.putExtra(BUTTON_FLOW_KEY, buttonFlow.ordinal());
        // SEARCH_FILES and SAVE_FILES supply a single tip string (TIP_ID_KEY). SHARE_FILE and
        // UPLOAD_FILE supply a string array (TIPS_ID_KEY), which later selects the multi-line
        // table. NONE adds no resource ids, so the screen opens with no tips.
        switch (buttonFlow) {
            case NONE:
                break;
            case SEARCH_FILES:
                wizardIntent.putExtra(IMAGE_THUMB_ID_KEY, R.drawable.image_placeholder_wizard_save);
                wizardIntent.putExtra(TITLE_ID_KEY, R.string.tips_search_title);
                wizardIntent.putExtra(TIP_ID_KEY, R.string.tips_saved_text);
                wizardIntent.putExtra(BUTTON_ID_KEY, R.string.wizard_action_search);
                break;
            case SAVE_FILES:
                wizardIntent.putExtra(IMAGE_THUMB_ID_KEY, R.drawable.image_placeholder_wizard_save);
                wizardIntent.putExtra(TITLE_ID_KEY, R.string.tips_saved_title);
                wizardIntent.putExtra(TIP_ID_KEY, R.string.tips_saved_text);
                wizardIntent.putExtra(BUTTON_ID_KEY, R.string.wizard_action_search);
                break;
            case SHARE_FILE:
                wizardIntent.putExtra(IMAGE_THUMB_ID_KEY, R.drawable.image_placeholder_wizard_share);
                wizardIntent.putExtra(TITLE_ID_KEY, R.string.tips_shared_with_me_title);
                wizardIntent.putExtra(TIPS_ID_KEY, R.array.tips_shared_with_me_text);
                wizardIntent.putExtra(BUTTON_ID_KEY, R.string.wizard_action_select_files);
                break;
            case UPLOAD_FILE:
                wizardIntent.putExtra(IMAGE_THUMB_ID_KEY, R.drawable.placeholder_wizard_create_album);
                wizardIntent.putExtra(TITLE_ID_KEY, R.string.tips_upload_files_title);
                wizardIntent.putExtra(TIPS_ID_KEY, R.array.tips_upload_files_text);
                wizardIntent.putExtra(BUTTON_ID_KEY, R.string.wizard_action_select_files);
                break;
        }
        wizardIntent.putExtra(REQUEST_CODE_KEY, requestCode);

        activity.startActivityForResult(wizardIntent, requestCode);
        // The view event is logged after the launch; trackEvent sends nothing for NONE.
        trackEvent(buttonFlow, "Description - View");
    }

    /**
     * Sends one analytics event on the wizard tracker, with category "Event", the button flow's
     * value and the given action. NONE is filtered out, so no event is sent when there is no
     * button flow.
     */
    protected static void trackEvent(
            PlaceholdersController.ButtonFlow buttonFlow, String action) {
        if (buttonFlow != PlaceholdersController.ButtonFlow.NONE) {
            GoogleAnalyticsUtils.getInstance().sendEvent(
                    GoogleAnalyticsUtils.TrackerName.WIZARD_TRACKER, "Event", buttonFlow.getValue(), action);
        }
    }

    // Returns false when there is no tip content to show.
    protected boolean refreshTips() {
        // A screen counts as having content only if a title or some tip is set; a button text
        // alone does not count. Returning false tells WizardActivity_ to fall back to the launch
        // extras.
        if (titleId == 0 && singleTipId == 0 && tipsId == 0) {
            tipsTable.removeAllViews();
            return false;
        }
        // When both a tips array and a single tip are set, the array wins and the single tip is
        // ignored.
        if (tipsId != 0) {
            refreshTipsTable(titleId, tipsId, buttonTextId);
        } else {
            refreshTipTable(titleId, singleTipId, buttonTextId);
        }
        if (imageId != 0) {
            // The image is set or cleared on every refresh, so a previous thumbnail never lingers
            // when imageId is 0.
            thumbImage.setImageResource(imageId);
        } else {
            thumbImage.setImageDrawable(null);
        }
        // Whether the thumbnail shows is decided by the boolean resource hide_thumbnail, so
        // resource configurations can hide it without code changes.
        ViewUtils.setVisible(thumbImage, !getResources().getBoolean(R.bool.hide_thumbnail));
        return true;
    }

    /**
     * Clears the table and stores the ids back into the fields, so onSaveInstanceState persists
     * what is shown. It then adds an optional title row and one inflated line for each non-empty
     * entry in the tips array.
     */
    private void refreshTipsTable(int titleId, int tipsId, int buttonTextId) {
        if (tipsTable.getChildCount() > 0) {
            tipsTable.removeAllViews();
        }
        this.titleId = titleId;
        this.tipsId = tipsId;
        this.buttonTextId = buttonTextId;
        LayoutInflater inflater = getLayoutInflater();
        if (titleId != 0) {
            TableRow titleRow = (TableRow) inflater.inflate(R.layout.wizard_tips_title_layout, null, false);
            ((TextView) titleRow.findViewById(R.id.text_title)).setText(titleId);
            tipsTable.addView(titleRow);
        }
        // tipsId is non-zero here because refreshTips only calls this branch in that case. An id
        // that does not name a string array makes getStringArray throw.
        String[] tips = getResources().getStringArray(tipsId);
        ImageView lastImage = null;
        View lastOtherView = null;
        if (tips != null && tips.length > 0) {
            for (String tip : tips) {
                if (!TextUtils.isEmpty(tip)) {
                    // A tip with a %s placeholder gets the app name. For example, "Open %s"
                    // becomes "Open " followed by the app name.
                    if (tip.contains("%s")) {
                        tip = String.format(tip, getString(R.string.app_name));
                    }
                    LinearLayout tipLine = (LinearLayout) inflater.inflate(R.layout.wizard_tips_text_line_layout,
                            null, false);
                    // Every TextView in the line gets the tip text. The ImageView and other child
                    // are only remembered, so after the loop they point at the last added line's
                    // views.
                    for (int i = 0; i < tipLine.getChildCount(); i++) {
                        View child = tipLine.getChildAt(i);
                        if (child instanceof TextView) {
                            ((TextView) child).setText(tip);
                        } else if (child instanceof ImageView) {
                            lastImage = (ImageView) child;
                        } else {
                            lastOtherView = child;
                        }
                    }
                    tipsTable.addView(tipLine);
                }
            }
        }
        // The image and extra view of the last tip line are hidden
        ViewUtils.setVisible(lastImage, false);
        ViewUtils.setVisible(lastOtherView, false);
        // The button text is set even when the array yields no lines.
        ViewUtils.setText(actionButton, buttonTextId);
    }

    /**
     * The single-tip counterpart of refreshTipsTable. It stores the ids the same way and adds at
     * most a title row plus one line from the single-tip layout.
     */
    private void refreshTipTable(int titleId, int singleTipId, int buttonTextId) {
        if (tipsTable.getChildCount() > 0) {
            tipsTable.removeAllViews();
        }
        this.titleId = titleId;
        this.singleTipId = singleTipId;
        this.buttonTextId = buttonTextId;
        LayoutInflater inflater = getLayoutInflater();
        if (titleId != 0) {
            TableRow titleRow = (TableRow) inflater.inflate(R.layout.wizard_tips_title_layout, null, false);
            ((TextView) titleRow.findViewById(R.id.text_title)).setText(titleId);
            tipsTable.addView(titleRow);
        }
        if (singleTipId != 0) {
            LinearLayout tipLine = (LinearLayout) inflater.inflate(R.layout.wizard_tips_text_single_layout,
                    null, false);
            TextView tipText = (TextView) tipLine.findViewById(R.id.wizard_tips_line_text);
            String tip = getString(singleTipId);
            // Formatting happens only for a non-empty string containing %s; any other string is
            // shown as is.
            tipText.setText(!TextUtils.isEmpty(tip) && tip.contains("%s")
                    ? String.format(tip, getString(R.string.app_name)) : tip);
            tipsTable.addView(tipLine);
        }
        ViewUtils.setText(actionButton, buttonTextId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // In WizardActivity_, setContentView triggers view binding and refreshTips. The id fields
        // must therefore be restored before this call.
        setContentView(R.layout.activity_wizard);
    }
}
