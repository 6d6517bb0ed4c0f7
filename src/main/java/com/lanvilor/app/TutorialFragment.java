/*
 * Shows a tutorial screen with a sample file panel, a collapsible action menu and an "allow
 * search" checkbox. Pressing Done returns the checkbox value to the activity. setupViews wires the
 * listeners, starts the lookup of the file named by the activity's source_id extra, and builds
 * five menu items. It also schedules delayed runnables at 1.5 s and 3 s. bindFileInfo finds the
 * CloudFile and posts a FileInfoBinder to the UI thread; the binder fills the panel and hooks the
 * more button to ClickHandler. ClickHandler then flips menuOpen and animates the views held in
 * these fields.
 */
package com.lanvilor.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.preview.Searchable;

import com.lanvilor.client.CloudFile;
import com.lanvilor.components.RippleBackground;
import com.lanvilor.platform.FileProcessor;
import com.lanvilor.sdk.wrapper.utils.GoogleAnalyticsUtils;
import com.lanvilor.sdk.wrapper.utils.PackageUtils;
import com.lanvilor.utils.ViewUtils;
import com.makeramen.roundedimageview.RoundedImageView;
import com.nineoldandroids.view.ViewHelper;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

public class TutorialFragment extends Fragment implements Searchable {
    /**
     * Set to true when Done is pressed, just before the activity finishes.
     */
    protected boolean resultSet = false;
    Button doneButton;
    CheckBox searchCheckBox;

    TextView labelView1;
    TextView labelView2;
    TextView labelView3;
    TextView labelView4;
    TextView labelView5;
    TextView labelView6;

    RoundedImageView thumbnailView;
    TextView nameView;
    TextView sizeView;
    TextView dateView;
    View footerView;
    View headerView;
    View overlayView;
    View hintView;

    ImageButton moreButton;
    LinearLayout menuPanel;
    LinearLayout menuContainer;
    RelativeLayout menuToggle;
    ScrollView scrollView;

    RippleBackground rippleBackground;

    /**
     * Shared with ClickHandler kind 0, which flips it on each press. Its new value decides the
     * direction of the height change and which views fade in.
     */
    protected boolean menuOpen = false;

    public static final int DEFAULT_FLAG = 0;

    /**
     * Returns RESULT_OK with the "result_allow_search" extra set from the checkbox. It sends the
     * "On" analytics event only when search is allowed, then finishes the activity.
     */
    private View.OnClickListener doneClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            resultSet = true;
            boolean allowSearch = searchCheckBox.isChecked();

            Intent resultData = new Intent();
            resultData.putExtra("result_allow_search", allowSearch);
            getActivity().setResult(Activity.RESULT_OK, resultData);
            if (allowSearch) {
                // Send event "On"
                GoogleAnalyticsUtils.getInstance().
                        trackAppEvent("Add files to search", "On");
            }
            getActivity().finish();
        }
    };

    @Override
    public boolean isSearchable() {
        return false;
    }

    /**
     * Zero means the width has not been computed yet. addMenuItem computes it on the first call
     * and reuses it for every later item.
     */
    private int menuItemWidth;
    private int horizontalMargin;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tutorial, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Removes the Done listener when the view goes away; the null check covers a button that
        // was never assigned.
        if (doneButton != null) {
            doneButton.setOnClickListener(null);
        }
    }

    /**
     * Requires every view field to be assigned and the fragment to be attached to an activity,
     * since it dereferences both without checks.
     */
    protected void setupViews() {
        doneButton.setOnClickListener(doneClickListener);

        ViewUtils.applyTextStyle(labelView1);
        ViewUtils.applyTextStyle(labelView2);
        ViewUtils.applyTextStyle(labelView3);
        ViewUtils.applyTextStyle(labelView4);
        ViewUtils.applyTextStyle(labelView5);
        ViewUtils.applyTextStyle(labelView6);

        // Setup file info
        menuToggle.setOnClickListener(new TaggedClickListener(this, 1));
        final String sourceId = getActivity().getIntent().getStringExtra("source_id");
        // A missing or empty source_id skips the lookup, leaving the file panel blank and the more
        // button without a listener.
        if (!TextUtils.isEmpty(sourceId)) {
            PackageUtils.runInBackground(new com.artifex.mupdf.viewer.BindFileInfoRunnable(this, sourceId, 2));
        }
        // These start transparent to match the closed menu, because menuOpen starts false.
        ViewHelper.setAlpha(headerView, 0.0f);
        ViewHelper.setAlpha(overlayView, 0.0f);

        // Add menu items
        menuContainer.removeAllViews();
        addMenuItem(R.drawable.copy_move_50, R.string.menu_copy_move, true);
        addMenuItem(R.drawable.rename_50, R.string.context_menu_rename, true);
        addMenuItem(R.drawable.delete_50, R.string.context_menu_delete, true);
        addMenuItem(R.drawable.share_link_50, R.string.context_menu_share_link, true);
        // The last item gets no spacer, so four weighted spacers share the leftover width equally
        // between the five items.
        addMenuItem(R.drawable.download_50, R.string.context_menu_download, false);

        // Setup checkbox
        searchCheckBox.setChecked(true);
        PackageUtils.runInUIThread(new androidx.activity.RunnableGroup(this, 4), 1500L);
        PackageUtils.runInUIThread(new ScrollToEndRunnable(this), 3000L);
    }

    private void addMenuItem(int iconResId, int titleResId, boolean addDivider) {
        Context context = getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View item = inflater.inflate(R.layout.menu_list_item, null);

        ImageView icon = item.findViewById(R.id.icon);
        icon.setImageResource(iconResId);
        TextView title = item.findViewById(R.id.title);
        title.setText(titleResId);

        // Compute the item width once: a fifth of the container without margins. The container,
        // not laid out yet, spans the screen's width.
        if (menuItemWidth == 0) {
            horizontalMargin = getResources().getDimensionPixelSize(R.dimen.default_horizontal_margin);
            // For example, a 1080 px wide screen with 48 px margins gives (1080 − 96) / 5 = 196.8,
            // rounded up to 197 px per item.
            menuItemWidth = (int) Math.ceil((getResources().getDisplayMetrics().widthPixels - 2.0f * horizontalMargin) / 5);
        }

        int itemWidth = menuItemWidth;
        int itemHeight = getResources().getDimensionPixelSize(R.dimen.list_menu_item_height);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(itemWidth, itemHeight);
        menuContainer.addView(item, lp);

        if (addDivider) {
            // Flexible spacer between items
            View box = new View(context);
            // A width of zero with a weight of 1 makes the spacer take only leftover space.
            lp = new LinearLayout.LayoutParams(0, 0, 1.0f);
            menuContainer.addView(box, lp);
        }
    }

    /**
     * The pattern gives a two-digit day, an abbreviated month name and a two-digit year.
     */
    static final DateFormat DATE_FORMAT = new SimpleDateFormat("dd MMM yy");

    /**
     * A source id with no matching file leaves the panel untouched. Otherwise the binder is posted
     * with the fragment as both owner and target.
     */
    public static void bindFileInfo(TutorialFragment fragment, String sourceId) {
        CloudFile file = FileProcessor.findBySourceId(sourceId);
        if (file != null) {
            PackageUtils.runInUIThread(new FileInfoBinder(fragment, fragment, file));
        }
    }

    /**
     * The ripple starts only when the device allows long processing and the ripple view has been
     * assigned.
     */
    public static void startRipple(TutorialFragment fragment) {
        if (ViewUtils.isDeviceAllowLongProcessing(fragment.getActivity()) &&
                fragment.rippleBackground != null) {
            fragment.rippleBackground.startRippleAnimation();
        }
    }
}
