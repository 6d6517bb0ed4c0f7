/*
 * Lists the items in the trash and keeps the list in step with trash syncs. A ContentCursorLoader
 * reads the trash URI, filtered by the file types FileTypes returns, and onLoadFinished passes the
 * rows to itemsView. The wrapped cursor is kept for the item and options menus, which hand their
 * actions to ContentsLogic. While resumed, the fragment is registered on the event bus; each sync
 * status event is posted to the view as a TrashSyncRunnable, and each resume asks SyncService for
 * a stale-trash refresh.
 */
package com.lanvilor.fragments;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import app.preview.SecondaryFragment;

import com.lanvilor.app.R;
import com.lanvilor.core.ContentsCursor;
import com.lanvilor.logic.ContentsLogic;
import com.lanvilor.provider.CloudContract;
import com.lanvilor.syncadapter.SyncService;
import com.lanvilor.utils.FileTypes;
import com.lanvilor.views.items.ItemsView;
import com.lanvilor.views.items.list.ListItemMenuView;
import com.lanvilor.views.placeholders.PlaceholdersController;
import com.squareup.otto.Subscribe;

import app.actions.MenuAnalytics;
import app.adapters.ContentCursorLoader;

import events.BusProvider;
import sync.TrashSyncStatusEvent;
import app.tasks.TrashSyncRunnable;

/**
 * itemsView is package-visible and used by the static helpers below; contentsCursor stays null
 * until the first load finishes.
 */
public class TrashFragment extends SecondaryFragment implements LoaderManager.LoaderCallbacks, ListItemMenuView.MenuActionListener,
        ItemsView.ItemsListener {
    ItemsView itemsView;
    private ContentsCursor contentsCursor;

    public static void updateSyncState(TrashFragment trashFragment, TrashSyncStatusEvent event) {
        // Content is shown only when a sync starts. The empty view is enabled while a sync is in
        // progress and disabled once it ends.
        if (event.isInProgress()) {
            trashFragment.itemsView.showContent();
        }
        trashFragment.itemsView.setShowEmptyView(event.isInProgress());

    }

    public static void refreshTrash(TrashFragment trashFragment) {
        // Switches away from any placeholder before the trash fetch is requested.
        trashFragment.itemsView.showContent();
        SyncService.getTrash();
    }

    @Override
    public void onPause() {
        // Paired with the registration in onResume, so sync events reach the fragment only while
        // it is resumed.
        BusProvider.getInstance().unregister(this);
        super.onPause();
    }

    @Override
    public void onPrepareOptionsMenu(@NonNull Menu menu) {
        MenuItem itemEmptyTrash = menu.findItem(R.id.menu_empty_trash);
        // The empty-trash item is hidden each time the menu is prepared, including after
        // onLoadFinished invalidates the menu.
        itemEmptyTrash.setVisible(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        BusProvider.getInstance().register(this);
        SyncService.getStaleTrash();
    }

    @Override
    public void onLoadFinished(@NonNull Loader loader, Object data) {
        Cursor cursor = (Cursor) data;
        if (getActivity() == null || cursor == null) {
            return;
        }

        // An empty result shows the empty-trash placeholder, but the empty cursor is still set on
        // the view below.
        if (cursor.getCount() == 0) {
            itemsView.showPlaceholder(PlaceholdersController.Flow.EMPTY_TRASH);

        } else {
            itemsView.showContent();
        }
        contentsCursor = new ContentsCursor(cursor);
        itemsView.setCursor(contentsCursor);
        // Turns off the refreshing state once rows have arrived.
        itemsView.setRefreshing(false);

        // Rebuilds the options menu so that onPrepareOptionsMenu runs again against the new state.
        getActivity().supportInvalidateOptionsMenu();
    }

    @Override
    public void onLoaderReset(@NonNull Loader loader) {

    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return null;
        }

        String[] zipExtensions = FileTypes.getOfficeMimeTypes();
        String[] readerExtensions = FileTypes.getReaderExtensions();

        // Each filter is appended through its own buildUpon, so the URI carries both parameters
        // when both lists are non-null; a null list adds nothing.
        Uri contentUri = Uri.withAppendedPath(CloudContract.getBaseUri(), "trash");
        if (zipExtensions != null) {
            contentUri = contentUri.buildUpon()
                    .appendQueryParameter("files_mime_type", FileTypes.joinNullable(zipExtensions))
                    .build();
        }
        if (readerExtensions != null) {
            contentUri = contentUri.buildUpon()
                    .appendQueryParameter("files_ext", FileTypes.joinExtensions(readerExtensions))
                    .build();
        }
        return new ContentCursorLoader(activity, contentUri,
                null, null, null, null);
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.fragment_items_view;
    }

    @Override
    public void onCreateItemMenu(int position, @NonNull Menu menu) {
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        final MenuInflater menuInflater = activity.getMenuInflater();
        menuInflater.inflate(R.menu.trash_popup_menu, menu);
    }

    @Override
    public boolean onItemMenuSelected(@NonNull String itemKey, int position, int itemId) {
        // Actions run on the row found by its key in the cursor from the last load; before any
        // load they are refused.
        if (contentsCursor == null || !contentsCursor.moveToSourceId(itemKey)) {
            return false;
        }

        MenuAnalytics.getInstance().trackMenuItem("My 4shared", itemId);
        return ContentsLogic.getInstance().handleMenuItem(getActivity(), itemId, contentsCursor);
    }

    @Override
    public boolean onItemSelectionToggled(@NonNull String itemKey, boolean selected) {
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Every toolbar item is tracked and then passed to ContentsLogic with the current cursor,
        // which is null before the first load.
        MenuAnalytics.getInstance().trackMenuPreview(getActivity(), contentsCursor, item.getItemId());
        return ContentsLogic.getInstance().handleMenuItem(getActivity(), item.getItemId(), contentsCursor);
    }

    @Subscribe
    public void onTrashSyncStatusUpdated(TrashSyncStatusEvent event) {
        // Posting runs the runnable on the view's UI thread, whatever thread the bus delivered the
        // event on.
        itemsView.post(new TrashSyncRunnable(this, event, 2));
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The title is set here because the toolbar is used only once the activity has been
        // created.
        getToolbar().setTitle(getString(R.string.trash_bin));
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.trash_fragment_menu, menu);
    }

    @Override
    public void onSourceChanged(@NonNull String itemKey) {
    }
}
