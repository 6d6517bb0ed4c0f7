/*
 * Shows one file's details by filling view fields inherited from DetailsPreviewFragment. onCreate
 * attaches this fragment to an OnViewChangedNotifier, onCreateView caches the root and
 * onViewCreated fires onViewChanged, which binds the views, wires the open button, toolbar and
 * cancel button, fills ten info rows and calls initDetails and updateUI. Two local broadcast
 * receivers, registered in onCreate and removed in onDestroy, pass download progress and status to
 * onProgressUpdate and onDownloadStateChanged, so they stay registered between onDestroyView and
 * onDestroy. updateContents, updateUI and refreshViews hand the parent's work to UiThreadExecutor
 * instead of running it in the caller's thread.
 */
package app.preview;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.dispatch.FilterFactory;
import app.notification.message.BooleanCallback;

import com.lanvilor.activities.PreviewableSplitActivity;
import com.lanvilor.app.R;
import com.lanvilor.core.ContentsCursor;
import com.lanvilor.sdk.wrapper.utils.PackageUtils;
import com.lanvilor.utils.Log;
import com.lanvilor.utils.ViewUtils;
import com.lanvilor.views.ProgressActionButton;
import com.lanvilor.views.ToolbarWithActionMode;
import com.lanvilor.views.VirusBarView;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class FileDetailsFragment extends DetailsPreviewFragment implements HasViews, OnViewChangedListener {
    private View contentView;
    private final OnViewChangedNotifier onViewChangedNotifier = new OnViewChangedNotifier();
    /**
     * Starts from FilterFactory.create() and gains the "download_progress" action in onCreate,
     * before the receiver is registered.
     */
    private final IntentFilter progressFilter = FilterFactory.create();
    /**
     * A broadcast without extras is read from an empty Bundle, so it reaches onProgressUpdate as a
     * null source id with sizes 0 and 0.
     */
    private final BroadcastReceiver progressReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle extras;
            if (intent.getExtras() != null) {
                extras = intent.getExtras();
            } else {
                extras = new Bundle();
            }
            String sourceId = extras.getString("source_id");
            long loadedSize = extras.getLong("loaded_size");
            long maxSize = extras.getLong("max_size");
            FileDetailsFragment.this.onProgressUpdate(sourceId, loadedSize, maxSize);
        }
    };
    /**
     * Holds no action until onCreate adds "download_status".
     */
    private final IntentFilter statusFilter = new IntentFilter();
    /**
     * Missing extras likewise reach onDownloadStateChanged as a null source id and status 0.
     */
    private final BroadcastReceiver statusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle extras;
            if (intent.getExtras() != null) {
                extras = intent.getExtras();
            } else {
                extras = new Bundle();
            }
            String sourceId = extras.getString("source_id");
            int status = extras.getInt("status");
            extras.getString("error_info");
            FileDetailsFragment.this.onDownloadStateChanged(sourceId, status);
        }
    };

    // Runs on the UI thread
    @Override
    protected void updateContents(ContentsCursor cursor, boolean refresh) {
        // cursor and refresh are captured in the runnable, and UiThreadExecutor calls the parent's
        // updateContents with zero delay.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                FileDetailsFragment.super.updateContents(cursor, refresh);
            }
        }, 0L);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Firing the notifier calls onViewChanged on this fragment; super.onViewCreated is not
        // called.
        onViewChangedNotifier.notifyViewChanged(this);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Lookups go through the root cached in onCreateView, so they return null before it runs
        // and after onDestroyView.
        View view = contentView;
        return view == null ? null : view.findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        virusBar = (VirusBarView) hasViews.internalFindViewById(R.id.virusBarView);
        fileNameView = (TextView) hasViews.internalFindViewById(R.id.tvTitle);
        offlineIcon = (ImageView) hasViews.internalFindViewById(R.id.imgTitleDownloaded);
        this.openButton = (Button) hasViews.internalFindViewById(R.id.bOpenWith);
        CardView shadowView = (CardView) hasViews.internalFindViewById(R.id.bOpenWithShadow);
        saveSection = (LinearLayout) hasViews.internalFindViewById(R.id.layoutTxtDownloaded);
        localPathView = (TextView) hasViews.internalFindViewById(R.id.txtDownloaded2);
        sizeView = (TextView) hasViews.internalFindViewById(R.id.tvFileSizeValue);
        dateView = (TextView) hasViews.internalFindViewById(R.id.tvFileDateValue);
        pathView = (TextView) hasViews.internalFindViewById(R.id.tvFileLocationValue);
        typeView = (TextView) hasViews.internalFindViewById(R.id.tvFileTypeValue);
        extInfoRow = (TableRow) hasViews.internalFindViewById(R.id.rowTableExtInfo);
        extInfoTitle = (TextView) hasViews.internalFindViewById(R.id.tvExtTitle);
        TableRow openWithRow = (TableRow) hasViews.internalFindViewById(R.id.rowOpenWith);
        progressLayout = (RelativeLayout) hasViews.internalFindViewById(R.id.downloadingProgress);
        cancelButton = (ImageView) hasViews.internalFindViewById(R.id.cancelDownload);
        progressText = (TextView) hasViews.internalFindViewById(R.id.downloadingText);
        progressBar = (ProgressBar) hasViews.internalFindViewById(R.id.progressBarUsedSpace);
        toolbar = (ToolbarWithActionMode) hasViews.internalFindViewById(R.id.toolbarWithActionMode);
        actionButton = (ProgressActionButton) hasViews.internalFindViewById(R.id.fab);
        Button openButton = this.openButton;
        // The listener is attached only if the layout held an open button.
        if (openButton != null) {
            openButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PreviewFragment fragment = FileDetailsFragment.this;
                    // The current cursor is copied on the UI thread and only the copy goes to the
                    // background task that opens the file; with no current cursor the click does
                    // nothing.
                    ContentsCursor cursor = fragment.getCurrentCursor();
                    if (cursor != null) {
                        ContentsCursor cursorCopy = cursor.copy();
                        PackageUtils.runInBackground(() -> DetailsPreviewFragment.openFile((DetailsPreviewFragment) fragment, cursorCopy));
                    }
                }
            });
        }
        // The row and toolbar setup below runs only once the view exists.
        if (getView() != null) {
            boolean showNavigation = true;
            Log.debug("DetailsPreviewFragment", "Create DetailsView: DetailsPreviewFragment");
            // Cleared first so that binding a recreated view yields ten rows rather than twenty.
            infoRows.clear();
            FragmentActivity activity = getActivity();
            infoRows.add(new DetailsPreviewFragment.InfoRow(activity, R.id.row1, R.id.tvKey1, R.id.tvValue1));
            infoRows.add(new DetailsPreviewFragment.InfoRow(activity, R.id.row2, R.id.tvKey2, R.id.tvValue2));
            infoRows.add(new DetailsPreviewFragment.InfoRow(activity, R.id.row3, R.id.tvKey3, R.id.tvValue3));
            infoRows.add(new DetailsPreviewFragment.InfoRow(activity, R.id.row4, R.id.tvKey4, R.id.tvValue4));
            infoRows.add(new DetailsPreviewFragment.InfoRow(activity, R.id.row5, R.id.tvKey5, R.id.tvValue5));
            infoRows.add(new DetailsPreviewFragment.InfoRow(activity, R.id.row6, R.id.tvKey6, R.id.tvValue6));
            infoRows.add(new DetailsPreviewFragment.InfoRow(activity, R.id.row7, R.id.tvKey7, R.id.tvValue7));
            infoRows.add(new DetailsPreviewFragment.InfoRow(activity, R.id.row8, R.id.tvKey8, R.id.tvValue8));
            infoRows.add(new DetailsPreviewFragment.InfoRow(activity, R.id.row9, R.id.tvKey9, R.id.tvValue9));
            infoRows.add(new DetailsPreviewFragment.InfoRow(activity, R.id.row10, R.id.tvKey10, R.id.tvValue10));
            // this.toolbar is the ToolbarWithActionMode wrapper; its inner Toolbar gets the icon,
            // title and listeners below, so the layout must contain toolbarWithActionMode.
            Toolbar toolbar = this.toolbar.getToolbar();
            setupOptionsMenu();
            int splitMode = PreviewableSplitActivity.layoutMode;
            boolean isDetailsChild = "details_child".equals(getTag());
            // Navigation is hidden only on a tablet whose tag is not "details_child": a phone
            // shows it, and so does a tablet child.
            if (ViewUtils.isTablet() && !isDetailsChild) {
                showNavigation = false;
            }
            this.toolbar.updateNavigationIcon(showNavigation);
            if (!showNavigation) {
                toolbar.setNavigationIcon(null);
            } else {
                boolean is4sharedReader = PackageUtils.is4sharedReader();
                // A non-child gets a back icon and a "details_child" gets a cancel icon, each in
                // the white variant when the PackageUtils reader check is true and the _50 variant
                // otherwise.
                int iconRes = !isDetailsChild ? is4sharedReader ? R.drawable.back_white : R.drawable.back_50
                        : is4sharedReader ? R.drawable.cancel_white : R.drawable.cancel_50;
                toolbar.setNavigationIcon(AppCompatResources.getDrawable(toolbar.getContext(), iconRes));
            }
            toolbar.setTitle(R.string.details);
            // Toolbar menu clicks go to this fragment's onOptionsItemSelected.
            toolbar.setOnMenuItemClickListener(this::onOptionsItemSelected);
            toolbar.setNavigationOnClickListener(v -> {
                // The fragment may already be detached when the click arrives.
                FragmentActivity host = getActivity();
                if (host != null) {
                    host.onBackPressed();
                }
            });
            // Cancel clicks go to the static DetailsPreviewFragment.onCancelClick together with
            // this fragment.
            cancelButton.setOnClickListener(v -> DetailsPreviewFragment.onCancelClick(this, v));
            virusBar.setMode(VirusBarView.VirusBarMode.MODE_DETAILS);
            // A BooleanCallback host is told false (hide its app bar) each time the view is bound;
            // onStop tells it true again.
            if (getActivity() instanceof BooleanCallback) {
                ((BooleanCallback) getActivity()).onResult(false);
            }
            // initDetails finishes before updateUI is asked for, and updateUI then hands its work
            // to UiThreadExecutor.
            initDetails();
            updateUI();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Both filters get their actions before the receivers are registered; getActivity() is
        // non-null here because the fragment is attached before onCreate.
        progressFilter.addAction("download_progress");
        statusFilter.addAction("download_status");
        super.onCreate(savedInstanceState);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(progressReceiver, progressFilter);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(statusReceiver, statusFilter);
        // Restores the previous notifier once this fragment is registered with its own.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    // Runs on the UI thread
    @Override
    public void updateUI() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                FileDetailsFragment.super.updateUI();
            }
        }, 0L);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return contentView = super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // Removes both receivers registered in onCreate before the superclass teardown.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(progressReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(statusReceiver);
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // After this every bound view field is null until onViewChanged binds a new view, while
        // the receivers stay registered.
        super.onDestroyView();
        contentView = null;
        virusBar = null;
        fileNameView = null;
        offlineIcon = null;
        openButton = null;
        saveSection = null;
        localPathView = null;
        sizeView = null;
        dateView = null;
        pathView = null;
        typeView = null;
        extInfoRow = null;
        extInfoTitle = null;
        progressLayout = null;
        cancelButton = null;
        progressText = null;
        progressBar = null;
        toolbar = null;
        actionButton = null;
    }

    // Runs on the UI thread
    @Override
    protected void refreshViews() {
        // Same hand-off as updateUI, for the parent's refreshViews.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                FileDetailsFragment.super.refreshViews();
            }
        }, 0L);
    }
}
