/*
 * Shows the uploads list and keeps the host's progress bar in step with the upload counts. A
 * loader over the uploads content URI feeds cursors to itemsView, which a subclass must assign
 * before results arrive, because onLoadFinished and getCursor use it directly. Counts are
 * recomputed on a background thread on resume and on each item progress event, then pushed to the
 * UI thread through ProgressUpdater. onStart sets the action bar title and up arrow, and onPause
 * removes the arrow and hides the bar.
 */
package app.preview;

import app.adapters.ContentCursorLoader;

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

import com.lanvilor.CloudActivity;
import com.lanvilor.SortOrderDialog;
import com.lanvilor.app.R;
import com.lanvilor.core.ContentsCursor;
import com.lanvilor.core.GroupedContentsCursor;
import com.lanvilor.provider.CloudContract;
import com.lanvilor.sdk.upload.UploadInfo;
import com.lanvilor.sdk.wrapper.Api;
import com.lanvilor.sdk.wrapper.utils.PackageUtils;
import com.lanvilor.utils.ViewUtils;
import com.lanvilor.views.items.IProgressItem;
import com.lanvilor.views.items.ItemsView;
import com.lanvilor.views.items.ProgressStates;

public class UploadingFragment extends LegacyMenuFragment
        implements LoaderManager.LoaderCallbacks<Cursor>,
        SortOrderDialog.OnSortOrderChangedListener,
        ItemsView.ItemsListener,
        ContentsListHost {

    public final static int DEFAULT_ID = 0;

    /**
     * Any progress change on an item recomputes every count from the Api rather than adjusting the
     * old numbers. The work runs on a background thread because refreshUploadCounts queries the
     * Api.
     */
    final IProgressItem.ProgressListener progressListener =
            (item, type, state, reason, error) -> PackageUtils.runInBackground(() -> refreshUploadCounts(this));

    ItemsView itemsView;

    public UploadingFragment() {
    }

    /**
     * Completed uploads are fetched with a null type filter, while in-progress uploads are fetched
     * for simple and camera types separately and summed. Example: 2 completed, 3 incomplete simple
     * and 1 incomplete camera give total 6 and done 2, so the bar shows 2 of 6.
     */
    public static void refreshUploadCounts(UploadingFragment owner) {
        int complete = Api.getInstance().getUploads(UploadInfo.COMPLETED_STATUSES, null).size();
        int uploading = Api.getInstance().getUploads(UploadInfo.INCOMPLETE_STATUSES, Api.UploadType.SIMPLE_UPLOAD).size()
                 + Api.getInstance().getUploads(UploadInfo.INCOMPLETE_STATUSES, Api.UploadType.CAMERA_UPLOAD).size();
        int total = uploading + complete;

        // owner serves both as the source of the progress listener and as the fragment the
        // runnable waits on.
        PackageUtils.runInUIThread(new ProgressUpdater(owner, owner, total, complete));
    }

    @Override
    public void onPause() {
        final CloudActivity activity = (CloudActivity) getActivity();
        if (activity != null) {
            // The bar belongs to the activity, so it is hidden here; otherwise it would stay
            // visible over the next screen.
            ProgressStates.hideProgressBar(activity);

            ActionBar actionBar = activity.getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(false);
            }
        }
        super.onPause();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Clearing on every prepare leaves this screen with an empty options menu, whatever the
        // host inflated.
        menu.clear();
    }

    @Override
    public void onResume() {
        super.onResume();

        PackageUtils.runInBackground(() -> refreshUploadCounts(this));
    }

    @Override
    public void onStart() {
        super.onStart();

        AppCompatActivity activity = (AppCompatActivity) getActivity();
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(getString(R.string.uploading));
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.back_white);
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        final CloudActivity activity = (CloudActivity) getActivity();
        // Loader results can arrive after the activity has died, and in that case nothing is
        // touched.
        if (ViewUtils.isActivityAlive(activity)) {
            if (data != null) {
                GroupedContentsCursor cursor = new GroupedContentsCursor(new ContentsCursor(data));
                ViewUtils.setVisible(itemsView, true);
                itemsView.setCursor(cursor);
            }

            // A null result and a zero-row result both hide the list and the bar, but a zero-row
            // cursor is still handed to itemsView first.
            if (data == null || data.getCount() == 0) {
                ProgressStates.hideProgressBar(activity);
                ViewUtils.setVisible(itemsView, false);
            }
        }
    }

    @Override
    public void onSortOrderChanged(int fieldId, int sortValue) {
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        // Returning null when the activity is not alive means no loader is created for that
        // request.
        if (ViewUtils.isActivityAlive(getActivity())) {
            Uri uri = CloudContract.Uploads.getUploadsUri();
            return new ContentCursorLoader(getActivity(), uri, null, null, null, null);
        }
        return null;
    }

    @Override
    public ContentsCursor getCursor() {
        // Reads through itemsView, so it works only while the view exists and the subclass has set
        // that field.
        return itemsView.getContentsCursor();
    }

    @Override
    public void setSearchQuery(String query) {

    }

    @Override
    public String getSearchQuery() {
        return null;
    }

    @Override
    public boolean isSearchable() {
        return false;
    }

    @Override
    public void onSourceChanged(String id) {

    }

    @Override
    public boolean onItemSelectionToggled(String id, boolean selected) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return false;
        }

        final int itemId = item.getItemId();
        // Sort order is consumed with no action, matching the empty onSortOrderChanged.
        if (itemId == R.id.menu_sort_order) {
            return true;
        } else if (itemId == R.id.menu_view_type_list) {
            itemsView.changeViewMode(ItemsView.ViewMode.SECTIONED_LIST);
            // Invalidating makes onPrepareOptionsMenu run again after the mode switch.
            activity.supportInvalidateOptionsMenu();
            return true;
        } else if (itemId == R.id.menu_view_type_grid) {
            itemsView.changeViewMode(ItemsView.ViewMode.SECTIONED_GRID);
            activity.supportInvalidateOptionsMenu();
            return true;
        }
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_uploading, container, false);
    }
}
