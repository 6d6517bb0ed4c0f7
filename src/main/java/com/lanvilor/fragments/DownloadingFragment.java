/*
 * Shows the downloads list from the content provider together with an overall cancellable progress
 * bar in the host activity. onResume counts active and total downloads off the UI thread and hands
 * the counts to ProgressCallback, which shows, updates or hides the bar on the UI thread;
 * cancelling the bar cancels every active download. The loader callbacks wrap each provider cursor
 * in a grouped cursor for itemsView. onStart sets the title and back arrow, and onPause hides the
 * bar and removes the arrow. The host is cast to CloudActivity in onPause and onLoadFinished, and
 * to AppCompatActivity in onStart.
 */
package com.lanvilor.fragments;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import app.adapters.ContentCursorLoader;
import app.download.manager.DownloadManagerWrapper;
import app.preview.ContentsListHost;
import app.preview.LegacyMenuFragment;

import com.lanvilor.CloudActivity;
import com.lanvilor.SortOrderDialog;
import com.lanvilor.app.R;
import com.lanvilor.core.ContentsCursor;
import com.lanvilor.core.GroupedContentsCursor;
import com.lanvilor.provider.CloudContract;
import com.lanvilor.sdk.wrapper.utils.PackageUtils;
import com.lanvilor.utils.ViewUtils;
import com.lanvilor.views.items.IProgressItem;
import com.lanvilor.views.items.ItemsView;
import com.lanvilor.views.items.ProgressStates;

public class DownloadingFragment extends LegacyMenuFragment
        implements LoaderManager.LoaderCallbacks<Cursor>, SortOrderDialog.OnSortOrderChangedListener,
        ItemsView.ItemsListener, ContentsListHost {
    public static final int DEFAULT = 0;
    /**
     * Picks the action bar title in onStart; any value other than ADDING_TO_FAVORITES, null
     * included, gives the downloading title.
     */
    ViewType viewType;
    /**
     * Not assigned in this class; onLoadFinished, getCursor and the view-mode menu items call it
     * directly, so it must be set before those run.
     */
    ItemsView itemsView;

    @Override
    public void onPause() {
        // The progress bar is hidden before super.onPause() runs, and only when F() is non-null.
        CloudActivity activity = (CloudActivity) getActivity();
        if (activity != null) {
            ProgressStates.hideProgressBar(activity);
            ActionBar actionBar = activity.getSupportActionBar();
            if (actionBar != null) {
                // Undoes the back arrow turned on in onStart.
                actionBar.setDisplayHomeAsUpEnabled(false);
            }
        }
        super.onPause();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                   Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_downloading, container, false);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Removes every item from the options menu each time it is prepared, so this screen shows
        // no options.
        menu.clear();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both count queries run on a background thread, and only the finished counts go back to
        // the UI thread.
        PackageUtils.runInBackground(() -> {
            final int activeDownloads = DownloadManagerWrapper.getInstance().getActiveDownloadCount();
            final int downloads = DownloadManagerWrapper.getInstance().getDownloadCount();
            // The owning fragment and the fragment passed to FragmentRunnable are both this; the
            // counts are captured so the UI step does no querying.
            PackageUtils.runInUIThread(new ProgressCallback(DownloadingFragment.this, DownloadingFragment.this, activeDownloads, downloads));
        });
    }

    /**
     * Same two counts as onResume, but queried on the caller's thread; only the bar update is
     * posted to the UI thread.
     */
    public static void refreshProgress(final DownloadingFragment f) {
        final int activeDownloads = DownloadManagerWrapper.getInstance().getActiveDownloadCount();
        final int downloads = DownloadManagerWrapper.getInstance().getDownloadCount();
        PackageUtils.runInUIThread(new ProgressCallback(f, f, activeDownloads, downloads));
    }

    /**
     * Cancelling the overall progress bar cancels every active download.
     */
    final IProgressItem.ProgressListener progressListener = (progressItem, progressType, progressState, reason, errorMessage) -> cancelAllDownloads();

    /**
     * Cancels, by source id, each task the wrapper reports as active; progressListener ignores all
     * its arguments, so any event it receives cancels every download.
     */
    static void cancelAllDownloads() {
        final DownloadManagerWrapper wrapper = DownloadManagerWrapper.getInstance();
        for (app.download.DownloadTask task : wrapper.getActiveDownloads()) {
            wrapper.cancelDownload(task.getSourceId());
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        FragmentActivity activity = getActivity();
        // The host must be an AppCompatActivity; its action bar gets the title, the back arrow and
        // the back icon.
        ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
        if (actionBar != null) {
            // Example: ADDING_TO_FAVORITES gives title_adding_to_fav; DOWNLOADING or null gives
            // title_downloading.
            int idTitle = (viewType == ViewType.ADDING_TO_FAVORITES)
                    ? R.string.title_adding_to_fav
                    : R.string.title_downloading;
            actionBar.setTitle(getString(idTitle));
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.back_white);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            // Returning null while detached means no loader is created for this id.
            return null;
        }

        Uri uri = CloudContract.Downloads.getDownloadsUri();
        // Loads every downloads row: no projection, selection, selection arguments or sort order.
        return new ContentCursorLoader(activity, uri, null, null, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        GroupedContentsCursor cursor;
        final CloudActivity activity = (CloudActivity) getActivity();
        // Results that arrive after the activity is gone are dropped.
        if (ViewUtils.isActivityAlive(activity)) {
            if (data != null) {
                // A null result leaves the previously set cursor in itemsView.
                cursor = new GroupedContentsCursor(new ContentsCursor(data));
                itemsView.setCursor(cursor);
            }

            // An empty or missing result hides both the progress bar and the list; a non-empty one
            // shows the list again.
            if (data == null || data.getCount() == 0) {
                ProgressStates.hideProgressBar(activity);
                ViewUtils.setVisible(itemsView, false);
            } else {
                ViewUtils.setVisible(itemsView, true);
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (itemsView != null) {
            // Drops itemsView's reference to the cursor that is becoming unavailable; the null
            // check covers a reset after the view is gone.
            itemsView.setCursor(null);
        }
    }

    @Override
    public void setSearchQuery(String sourceId) {
    }

    @Override
    public String getSearchQuery() {
        // No search support: the query is always null and isSearchable returns false.
        return null;
    }

    @Override
    public boolean onItemSelectionToggled(String sourceId, boolean selected) {
        // Reports every selection toggle as handled without tracking it.
        return true;
    }

    @Override
    public boolean isSearchable() {
        return false;
    }

    @Override
    public ContentsCursor getCursor() {
        return itemsView.getContentsCursor();
    }

    @Override
    public void onSourceChanged(String sourceId) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return false;
        }

        int itemId = item.getItemId();
        // The sort item is consumed with no further action, and onSortOrderChanged is empty.
        if (itemId == R.id.menu_sort_order) {
            return true;
        } else if (itemId == R.id.menu_view_type_list) {
            itemsView.changeViewMode(ItemsView.ViewMode.SECTIONED_LIST);
            // Invalidating the options menu after the switch makes the host prepare it again.
            activity.supportInvalidateOptionsMenu();
            return true;
        } else if (itemId == R.id.menu_view_type_grid) {
            itemsView.changeViewMode(ItemsView.ViewMode.SECTIONED_GRID);
            activity.supportInvalidateOptionsMenu();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Values for viewType, which chooses the title in onStart.
     */
    public enum ViewType {
        ADDING_TO_FAVORITES,
        DOWNLOADING
    }

    @Override
    public void onSortOrderChanged(int sortBy, int sortOrder) {
    }
}
