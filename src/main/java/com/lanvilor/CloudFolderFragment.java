/*
 * Shows one cloud folder at a time and keeps the list, action mode and per-folder scroll positions
 * in step with it. loadFolder is the single entry for changing the shown contents: it starts a
 * sync, then inits or restarts a loader whose id comes from a hash of the folder's contents URI.
 * Scroll positions live in savedPositions, a map from content-match id to folder id to first
 * visible position, which survives recreation through the instance state. onActivityCreated picks
 * the folder to load from the saved state and preferences, or hands off to handleArguments on a
 * fresh start. loadFolder casts this to FileListFragment and the activity to Previewable, so
 * concrete subclasses and hosts must be those types.
 */
package com.lanvilor;

import android.content.ContentValues;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;

import app.adapters.BaseContentsAdapter;
import events.ItemsSelectedEvent;
import app.sync2.BroadcastTask;

import com.lanvilor.activities.Previewable;
import com.lanvilor.app.R;
import com.lanvilor.client.CloudItem;
import com.lanvilor.controllers.AppPropsController;
import com.lanvilor.controllers.INavigationController;
import com.lanvilor.core.AccountInfo;
import com.lanvilor.core.CursorWrapperEx;
import com.lanvilor.core.ThumbnailDownloader;
import com.lanvilor.platform.BatchOperation;
import com.lanvilor.provider.CloudContract;
import com.lanvilor.provider.ContentUriMatcher;
import com.lanvilor.sdk.client.ConnectionHelper;
import com.lanvilor.syncadapter.SyncService;
import com.lanvilor.utils.ConvertUtils;
import com.lanvilor.utils.UserUtils;
import com.lanvilor.utils.ViewUtils;
import com.lanvilor.views.items.IItemsPresenter;
import com.lanvilor.views.items.ItemsView;
import com.lanvilor.views.items.list.ListItemMenuView;
import com.squareup.otto.Subscribe;

import java.util.HashMap;

public abstract class CloudFolderFragment extends CloudContentsFragment
        implements SortOrderDialog.OnSortOrderChangedListener, ItemsView.ItemsListener, ListItemMenuView.MenuActionListener{
    /**
     * Set to null in both onDestroyView and onDestroy.
     */
    protected FolderMarker selectionListener;

    /**
     * Restored in onActivityCreated from the popup_menu_item_source_id key.
     */
    protected String popupSourceId;
    /**
     * Restored in onActivityCreated from the popup_menu_item_content_type key.
     */
    protected int popupContentType = -1;

    protected int globalFilesModeCategory;

    /**
     * Read from a boolean resource in setupItemsView; when true, the navigation tabs are hidden
     * while multiple choice is active and shown again when it ends.
     */
    protected boolean collapseNavigationTabs;

    /**
     * Restored in onActivityCreated from the notifications_count key.
     */
    protected int notificationsCount;

    //region View mode fields
    protected int navigationMode = 0;

    /**
     * The loader of the folder that loadFolder asked for last.
     */
    protected int folderLoaderId;

    /**
     * Save previous folder id/saved position
     */
    protected HashMap<Integer, HashMap<String, Integer>> savedPositions = new HashMap<>();

    /**
     * Stores a position under two keys, creating the inner map on first use; a null or empty
     * folderId is ignored. contentMatchId may be null, because currentContentsMatchId returns null
     * without a cursor, and HashMap accepts null as a key. Example: putSavedPosition(9, "a", 12)
     * followed by putSavedPosition(9, "a", 30) leaves {9: {"a": 30}}.
     */
    protected void putSavedPosition(Integer contentMatchId, String folderId, int firstVisiblePosition) {
        if(TextUtils.isEmpty(folderId)){
            return;
        }

        HashMap<String, Integer> folderPositionsMap = savedPositions.get(contentMatchId);
        if(folderPositionsMap == null){
            folderPositionsMap = new HashMap<>(16);
            savedPositions.put(contentMatchId, folderPositionsMap);
        }
        folderPositionsMap.put(folderId, firstVisiblePosition);
    }

    // 1: folder selection view
    protected int viewType = 0;
    //endregion

    public interface FolderMarker {}

    /**
     * Makes the action mode follow the items view's choice mode: in multiple choice it refreshes
     * an existing action mode or starts a new one, otherwise it finishes it. itemsView is read
     * without a null check, so this needs the view to exist.
     */
    public void updateActionMode() {
        INavigationController navController = AppPropsController.getInstance().getNavController(getActivity());

        if (itemsView.getChoiceMode() == ItemsView.ChoiceMode.MULTIPLE_CHOICE) {
            if (actionMode != null) {
                actionMode.invalidate();
            } else {
                // A new action mode can only be started from an AppCompatActivity; under any other
                // host actionMode stays null.
                if(getActivity() instanceof AppCompatActivity) {
                    actionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(actionModeCallback);
                }
            }

            if (collapseNavigationTabs && navController != null) {
                navController.setVisible(false);
            }

        } else {
            finishActionMode();

            if (collapseNavigationTabs && navController != null) {
                navController.setVisible(true);
            }
        }
    }

    /**
     * Stores the mode's ordinal in the folders table row whose source_id is the shown folder;
     * nothing is written when no folder is shown. Reordering ItemsView.ViewMode would change what
     * stored values mean.
     */
    protected void setViewMode(ItemsView.ViewMode viewMode) {
        if (currentFolder != null) {
            String parentId = currentFolder.getSourceId();
            int ordinal = viewMode.ordinal();

            ContentValues values = new ContentValues();
            values.put("view_type", ordinal);

            BatchOperation batch = new BatchOperation();
            batch.update(CloudContract.Folders.getFoldersUri(), values, "source_id=?", new String[]{parentId});
            batch.execute(BroadcastTask.NONE);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only the positions map is written here, and onCreate reads it back under the same key.
        outState.putSerializable("savedPositionsId", savedPositions);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Restores an action mode that matches the choice mode the view already has.
        updateActionMode();
    }

    /**
     * Reloads the shown folder, or the folder id from UserUtils.getPackageData when none is shown;
     * sortBy and sortOrder are not passed on.
     */
    @Override
    public void onSortOrderChanged(final int sortBy, final int sortOrder) {
        if (currentFolder != null) {
            loadFolder(currentFolder.getSourceId());
        } else {
            loadFolder(UserUtils.getPackageData());
        }
    }

    /**
     * Delivered by the event bus only while it is registered, between onResume and onPause; the
     * reload happens only when a folder is shown.
     */
    @Subscribe
    public void onItemsTrashed(ItemsSelectedEvent event) {
        if (currentFolder != null) {
            loadFolder(currentFolder.getSourceId());
        }
    }

    /**
     * Online, this asks SyncService for the shown folder's contents, or syncs everything when no
     * folder is shown. Offline, it only reloads the local view of the shown folder; with no folder
     * it does nothing.
     */
    @Override
    public void onRefresh() {
        if (!ViewUtils.isActivityReady(getActivity())) {
            return;
        }

        if (ConnectionHelper.isNetworkAvailable(false)) {
            if (currentFolder != null) {
                SyncService.getFolderContents(currentFolder.getSourceId(), false);
            } else {
                SyncService.syncAll();
            }
        } else {

            // Since the remote contents is unavailable,
            // just update the current view.
            if (currentFolder != null) {
                loadFolder(currentFolder.getSourceId());
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle saveInstanceState) {
        super.onActivityCreated(saveInstanceState);

        FragmentActivity activity = getActivity();
        // A new adapter is created on every call and replaces any earlier one on the items view.
        BaseContentsAdapter adapter = new BaseContentsAdapter(activity);
        itemsView.setAdapter(adapter);

        // Default behaviour:
        if (saveInstanceState != null) {
            // The shown folder, if any, is restored from the "folder" key before the three restore
            // branches below are chosen.
            currentFolder = (AccountInfo) saveInstanceState.getSerializable("folder");

            popupSourceId = saveInstanceState.getString("popup_menu_item_source_id");
            popupContentType = saveInstanceState.getInt("popup_menu_item_content_type");

            globalFilesModeCategory = saveInstanceState
                    .getInt("global_files_mode_category_state");

            notificationsCount = saveInstanceState.getInt("notifications_count");

            //region view mode params
            navigationMode = saveInstanceState.getInt("navigation_mode");
            viewType = saveInstanceState.getInt("view_type");

            //endregion

            if (currentFolder != null) {
                // Restore folder
                String folderId = currentFolder.getSourceId();
                // The My Files position from the preferences is seeded under match id 9, even
                // though the folder loaded next is the restored folder and may differ from it.
                putSavedPosition(
                        9,
                        preferences.lastMyFilesFolderId().get(),
                        preferences.lastMyFilesPosition().get());
                loadFolder(folderId);

            } else if (navigationMode == 1) {
                // Restore navigation tab
                putSavedPosition(
                        9,
                        preferences.lastSharedWithMeFolderId().get(),
                        preferences.lastSharedWithMePosition().get()
                );
                String lastAvSWMFolderId = preferences.lastSharedWithMeFolderId().get();
                // When no shared-with-me folder has been stored, a fixed folder id is loaded
                // instead.
                loadFolder(TextUtils.isEmpty(lastAvSWMFolderId) ? "ggFKXjP8" : lastAvSWMFolderId);

            } else {
                // Restore navigation tab
                putSavedPosition(
                        9,
                        preferences.lastMyFilesFolderId().get(),
                        preferences.lastMyFilesPosition().get()
                );
                String lastMyFilesFolder = preferences.lastMyFilesFolderId().get();
                // With neither a saved folder nor shared-with-me mode (navigationMode 1), the last
                // My Files folder is loaded, or the package-data folder when none is stored.
                loadFolder(TextUtils.isEmpty(lastMyFilesFolder) ?
                        UserUtils.getPackageData() : lastMyFilesFolder);
            }

        } else {
            // On a fresh start the fragment's arguments decide what is shown.
            handleArguments();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the key is missing, the empty map from the field initializer stays in place.
        if(savedInstanceState != null && savedInstanceState.getSerializable("savedPositionsId") != null) {
            savedPositions = (HashMap<Integer, HashMap<String, Integer>>) savedInstanceState
                    .getSerializable("savedPositionsId");
        }
    }

    @Override
    public void setupItemsView(View rootView) {
        collapseNavigationTabs = getResources().getBoolean(R.bool.collapse_navigation_tabs);

        // Runs before viewType is read on the lines below, because the arguments decide whether
        // this is the folder selection view.
        readArguments();

        itemsView = (ItemsView) rootView.findViewById(R.id.items_view);

        itemsView.setOnRefreshListener(this);
        // In the folder selection view (viewType 1) items can't be chosen and no choice-mode
        // listener is installed.
        itemsView.setChoiceAllowed(viewType != 1);
        itemsView.setMenuCallback(this);
        itemsView.setItemsListener(this);
        itemsView.setRefreshEnabled(true);
        itemsView.setLoadingProgress(IItemsPresenter.LoadingProgress.IF_LOADING);
        itemsView.setHighlightCurrentSource(ViewUtils.isHighlightEnabled());

        if (viewType != 1) {
            // Each choice-mode change re-runs updateActionMode, so the action mode and the tab
            // visibility follow the view.
            itemsView.setChoiceModeListener(new ItemsView.ChoiceModeListener() {
                @Override
                public void onMultipleChoiceStarted() {
                    updateActionMode();
                }

                @Override
                public void onChoiceModeChanged(ItemsView.ChoiceMode choiceMode) {
                    updateActionMode();
                }
            });
        }

    }

    @Override
    public boolean onItemSelectionToggled(String sourceId, boolean checked) {
        // Every toggle is accepted.
        return true;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The folder selection menu is used only when arguments are present and viewType is 1; in
        // every other case the regular menu is inflated.
        if(getArguments() != null) {
            if(viewType == 1) {
                inflater.inflate(R.menu.cloud_select_folder_menu, menu);

                final MenuItem newFolder = menu.findItem(R.id.newFolder);
                if (newFolder != null) {
                    // The new-folder item stays visible with no folder or at the package-data
                    // folder. Example: with currentFolder at a subfolder whose id differs from
                    // getPackageData(), hide is true and the item is hidden.
                    boolean hide = currentFolder != null &&
                            !currentFolder.getSourceId().equals(UserUtils.getPackageData());
                    newFolder.setVisible(!hide);
                }
            } else {
                inflater.inflate(R.menu.cloud_fragment_menu, menu);
            }
        } else {
            inflater.inflate(R.menu.cloud_fragment_menu, menu);
        }

        // Kept so that later code can reach the items of the menu built here.
        optionsMenu = menu;
    }

    @Override
    public void onDestroy() {
        selectionListener = null;
        super.onDestroy();
    }

    /**
     * Removes at three scopes: a null contentMatchId clears every saved position, a null folderId
     * drops all positions under that match id, and otherwise only the single folder's entry is
     * removed.
     */
    protected void removeSavedPosition(Integer contentMatchId, String folderId) {
        if (contentMatchId == null) {
            savedPositions.clear();
            return;
        }

        if (folderId == null) {
            savedPositions.remove(contentMatchId);
            return;
        }

        HashMap<String, Integer> folderPositionsMap = savedPositions.get(contentMatchId);
        if(folderPositionsMap != null){
            folderPositionsMap.remove(folderId);
        }
    }

    @Override
    public void onDestroyView() {
        selectionListener = null;
        super.onDestroyView();
    }

    /**
     * Returns null when there is no cursor or the cursor has no contents URI; otherwise it returns
     * the matcher's id for that URI.
     */
    protected Integer currentContentsMatchId(){
        Integer contentMatchId = null;

        CursorWrapperEx c = getCursor();
        final Uri contentsUri = c != null ? c.getContentsUri() : null;
        if (contentsUri != null) {
            contentMatchId = ContentUriMatcher.getInstance().match(contentsUri);
        }

        return contentMatchId;
    }

    public boolean isDrawerOpenable() {
        FragmentActivity activity = this.getActivity();
        // True only when the host activity is Previewable and reports itself ready.
        return (activity instanceof Previewable) && ((Previewable) activity).isReady();
    }

    /**
     * Pick mode (viewType 1) selects a folder instead of opening files.
     */
    protected boolean isSelectFolderMode() {
        return viewType == 1;
    }

    /**
     * A folder below a root folder has a parent to go up to.
     */
    protected boolean canGoUp(AccountInfo folder) {
        return folder != null && !CloudItem.isRootFolderId(folder.getSourceId());
    }

    /**
     * The shown folder accepts new items unless it is shared read-only.
     */
    protected boolean canWrite() {
        // False when no folder is shown; otherwise writing is blocked only when the permission is
        // exactly "read".
        return currentFolder != null && !"read".equals(currentFolder.getPermission());
    }

    /**
     * Remembers the scroll position of the shown folder.
     */
    public void savePreferredFolder() {
        // Keyed by the current contents match id, so a position saved while no cursor exists goes
        // under the null key.
        if (currentFolder != null && itemsView != null) {
            putSavedPosition(currentContentsMatchId(), currentFolder.getSourceId(),
                    itemsView.getFirstVisiblePosition());
        }
    }

    /**
     * Stops the thumbnail loads started for this listing.
     */
    public void releaseResources() {
        ThumbnailDownloader.getInstance().cancelAll();
    }

    /**
     * Does nothing for a null id or an activity that is not ready. The activity is told about a
     * cursor change whenever the target differs from the shown folder, including when none is
     * shown, while thumbnail loads are cancelled only when a different folder was shown.
     * currentFolder itself is not changed here.
     */
    protected void loadFolder(String folderId) {
        if (folderId == null) {
            return;
        }

        if (!ViewUtils.isActivityReady(getActivity())) {
            return;
        }

        if(currentFolder == null || !TextUtils.equals(folderId, currentFolder.getSourceId())) {
            ((Previewable) getActivity()).onCursorChanged();
        }

        if (currentFolder != null && !TextUtils.equals(folderId, currentFolder.getSourceId())) {
            ThumbnailDownloader.getInstance().cancelAll();
        }

        SyncService.getFolderContents(folderId, true);

        final Bundle args = new Bundle();
        args.putString("loader_arg_folder", folderId);

        final Uri contentsUri = ((FileListFragment) this).buildFolderUri(args);

        long hashId = ConvertUtils.hashAll(contentsUri);
        // The cast keeps the low 32 bits of the hash. The same folder URI always gives the same
        // id, so loading folder X a second time restarts its existing loader instead of creating a
        // new one.
        int loaderId = (int) hashId;
        // Recorded before the loader starts, so folderLoaderId names the most recently requested
        // folder even while older loads are still running.
        folderLoaderId = loaderId;

        final LoaderManager loaderManager = LoaderManager.getInstance(this);
        if (loaderManager.getLoader(loaderId) == null) {
            loaderManager.initLoader(loaderId, args, this);
        } else {
            loaderManager.restartLoader(loaderId, args, this);
        }
    }
}
