/*
 * Shows local folders, a media-store avatar list or one direct-link item in an ItemsView, with
 * viewType deciding which. readArguments copies the arguments into fields once, loadInitialContent
 * turns them into a loader request, and both startLoader and onCreateLoader build the same URI
 * through buildContentsUri. onLoadFinished wraps the result, sets currentFolder, placeholder and
 * scroll position, then refreshes the action-bar title and menu. Taps reach onSourceChanged, which
 * enters folders through navigateToFolder or returns, previews or ignores files according to
 * multiSelectType, while back events go up a level through isSearchable. scrollPositions keeps one
 * first-visible position per folder path.
 */
package com.lanvilor;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.lanvilor.app.R;
import com.lanvilor.activities.Previewable;
import com.lanvilor.client.CloudItem;
import com.lanvilor.core.ContentsCursor;
import com.lanvilor.core.CursorWrapperEx;
import com.lanvilor.core.ThumbnailDownloader;
import com.lanvilor.logic.ContentsLogic;
import com.lanvilor.platform.CloudItemRepository;
import com.lanvilor.prefs.PrefsHolder;
import com.lanvilor.provider.CloudContract;
import com.lanvilor.provider.ContentUriMatcher;
import com.lanvilor.sdk.wrapper.utils.DoubleTapGuard;
import com.lanvilor.sdk.wrapper.utils.PackageUtils;
import com.lanvilor.utils.ConvertUtils;
import com.lanvilor.utils.LocalFileUtils;
import com.lanvilor.utils.SandboxUtils;
import com.lanvilor.utils.StorageUtils;
import com.lanvilor.utils.ViewUtils;
import com.lanvilor.views.items.ItemsView;
import com.lanvilor.views.placeholders.PlaceholdersController;

import app.actions.MenuAnalytics;
import app.adapters.BaseContentsAdapter;
import app.adapters.ContentCursorLoader;
import bus.ActionModeStateEvent;
import bus.BackPressedEvent;
import events.BusProvider;
import app.dispatch.BaseItemsFragment;
import com.lanvilor.upload.FolderIdProvider;

import com.squareup.otto.Produce;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.util.HashMap;

public class LocalFilesFragment extends BaseItemsFragment implements
        ItemsView.ItemsListener {

    /**
     * Path of the folder shown, a root marker (null, empty or "ext_storage"), or "media_store"
     * after a media-store load; it is also the key into scrollPositions and the source of the
     * action-bar title.
     */
    protected String currentFolder;


    /**
     * Set once readArguments has copied the arguments, so later calls keep the current field
     * values; reloadContent clears it to force a fresh read, and LocalFilesScreen restores it as
     * true so restored values survive.
     */
    protected boolean argsLoaded = false;
    /**
     * Selects the mode everywhere: 0, 1 and 4 browse folders (1 lists folders only, 4 adds
     * skip_id3_tags), 2 loads the media-store avatar URI in a grid, and 3 loads the direct-link
     * item for selectedFile.
     */
    protected int viewType = 0;
    /**
     * Decides what tapping a file does in onSourceChanged: 0 opens a preview, 1 returns it as the
     * activity result and finishes, 2 does nothing. A non-zero value also allows selection toggles
     * and wires the choice-mode listener. readArguments replaces this default of 1 with 0 when the
     * argument is absent, because Bundle.getInt returns 0 for a missing key.
     */
    protected int multiSelectType = 1;
    protected boolean avatarsOnly = false;
    protected boolean soleFile = false;
    protected ItemsView.ViewMode viewMode = ItemsView.ViewMode.UNDEFINED;
    /**
     * First visible position per folder path, saved when leaving a folder (onPause,
     * onSourceChanged) and read back in onLoadFinished; it is a HashMap so LocalFilesScreen can
     * store it as Serializable.
     */
    protected HashMap<String, Integer> scrollPositions =
            new HashMap<String, Integer>(8);
    /**
     * True when the latest load used a different URI than the previous cursor; it starts true, and
     * in the folder branch of onLoadFinished it scrolls the list to the top once and is then
     * cleared.
     */
    protected boolean uriChanged = true;
    /**
     * Item to open after the first load arrives, or in viewType 3 the item whose direct-link URI
     * is loaded; the folder branch of onLoadFinished clears it after use.
     */
    protected String selectedFile;

    /**
     * Null, empty or "ext_storage" in any letter case is the storage-list root, which has no
     * parent and is never reported as writable.
     */
    private boolean isRootPath(String currentFolder) {
        return (TextUtils.isEmpty(currentFolder) ||
                ("ext_storage".equalsIgnoreCase(
                        currentFolder)));
    }

    /**
     * The loader id is ConvertUtils.hashAll of the URI cast to int; if a loader with that id
     * exists it is restarted so the new args are used, otherwise one is created. onCreateLoader
     * rebuilds the URI from the same args, so both agree on what is loaded.
     */
    private void startLoader(Bundle args) {
        LoaderManager lm = LoaderManager.getInstance(this);
        final Uri uri = buildContentsUri(args);
        int loaderId = (int) ConvertUtils.hashAll(uri);
        Loader<Object> loader = lm.getLoader(loaderId);
        if (loader == null) {
            lm.initLoader(loaderId, args, this);
        } else {
            lm.restartLoader(loaderId, args, this);
        }
    }

    /**
     * Загрузка начального контента для фрагмента
     */
    private void loadInitialContent() {
        // An UNDEFINED viewMode is replaced by the mode's default layout; any other mode is left
        // as it is. Folder modes load currentFolder, which buildContentsUri replaces with the
        // external storage directory when empty. viewType 2 loads with empty args. viewType 3
        // loads only when selectedFile is set, and its URI comes from selectedFile rather than the
        // "source_id" argument. Any other viewType starts no load.
        switch (viewType) {
            case 0:
            case 1:
            case 4:
                if (viewMode == ItemsView.ViewMode.UNDEFINED) {
                    itemsView.changeViewMode(ItemsView.ViewMode.LIST);
                }
                // Переходим в папку
                navigateToFolder(currentFolder);
                break;
            case 2:
                if (viewMode == ItemsView.ViewMode.UNDEFINED) {
                    itemsView.changeViewMode(ItemsView.ViewMode.GRID);
                }
                Bundle args = new Bundle();
                startLoader(args);
                break;
            case 3:
                if (!TextUtils.isEmpty(selectedFile)) {
                    Bundle a = new Bundle();
                    a.putString("source_id", selectedFile);
                    startLoader(a);
                }
                break;
        }
    }

    @Override
    public void onRefresh() {
    }

    /**
     * Returns null before the view has been created.
     */
    public SelectedItems getSelectedItems() {
        return (itemsView != null) ? itemsView.getSelectedItems() : null;
    }

    /**
     * Stores the first visible position under currentFolder so a later load of the same folder can
     * resume there; a null currentFolder is stored under the HashMap's null key. itemsView is
     * dereferenced, so it must exist by this point.
     */
    @Override
    public void onPause() {
        // Сохраним позицию скролла папки
        scrollPositions.put(currentFolder, itemsView.getFirstVisiblePosition());
        super.onPause();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Before the view exists the menu is left untouched.
        if (itemsView == null)
            return;

        switch (viewType) {
            case 0:
            case 2:
            case 3:
            case 4:
                // The toggle item advertises the other layout: in LIST it shows the grid title and
                // icon, otherwise the list ones; which icon set is used depends on a PackageUtils
                // build flag.
                MenuItem item = menu.findItem(R.id.menu_view_type);
                if (item != null && item.isVisible()) {
                    if (itemsView.getViewMode() == ItemsView.ViewMode.LIST) {
                        item.setTitle(R.string.menu_grid_view);
                        if (PackageUtils.is4shared()) {
                            item.setIcon(R.drawable.grid_view_50);
                        } else {
                            item.setIcon(R.drawable.grid_view_white);
                        }
                    } else {
                        item.setTitle(R.string.menu_list_view);
                        if (PackageUtils.is4shared()) {
                            item.setIcon(R.drawable.list_view_50);
                        } else {
                            item.setIcon(R.drawable.list_view_white);
                        }
                    }
                }
                break;
            case 1:
                // New folder is offered only where isWritableFolder holds, meaning an existing,
                // writable directory that is not a root marker.
                boolean showNewFolder = isWritableFolder(currentFolder);
                MenuItem miFolder = menu.findItem(R.id.newFolder);
                if (miFolder != null) {
                    miFolder.setVisible(showNewFolder);
                }
                break;
        }
    }

    public boolean onActionItemClicked(int itemId) {
        // In viewType 4 the upload action first saves the current folder as the last local upload
        // folder.
        if (itemId == R.id.menu_upload && viewType == 4) {
            PrefsHolder.getLastUploadFolderPrefs().lastLocalUploadFolderPath().put(currentFolder);
        }

        MenuAnalytics.getInstance().trackMenuItem("My 4shared", itemId);

        // Returns false, meaning not handled, when no cursor is loaded; otherwise ContentsLogic
        // performs the action on the current selection.
        ContentsCursor cursor = itemsView.getContentsCursor();
        if (cursor != null) {
            return ContentsLogic.getInstance().handleMenuAction(
                    getActivity(), itemId,
                    cursor, itemsView.getSelectedItems());
        }

        return false;
    }

    public void navigateToFolder(String folder) {
        // Thumbnail downloads are cancelled only when moving to a different folder, but the loader
        // is restarted in both cases. Example: from "/a" to "/a/b" cancels thumbnails and loads
        // "/a/b"; from "/a" to "/a" only reloads the same folder.
        if (!TextUtils.equals(currentFolder, folder)) {
            // Останавливаем загрузку превью
            ThumbnailDownloader.getInstance().cancelAll();
        }
        Bundle args = new Bundle();
        args.putString("folder", folder);
        startLoader(args);
    }

    @Override
    public void onResume() {
        super.onResume();
        updateActionMode();
    }

    /**
     * Keeps the action mode in step with the view: in multiple choice an existing mode is
     * invalidated so onPrepareActionMode refreshes the count title, or a new mode is started; in
     * any other choice mode it is finished.
     */
    public void updateActionMode() {
        if (itemsView.getChoiceMode() == ItemsView.ChoiceMode.MULTIPLE_CHOICE) {
            if (actionMode != null) {
                actionMode.invalidate();
            } else {
                actionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(
                        actionModeCallback);
            }
        } else {
            finishActionMode();
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> l, Cursor cursor) {
        FragmentActivity activity = getActivity();
        // Results that arrive after the activity has gone are dropped before any state changes.
        if (!ViewUtils.isActivityAlive(activity)) {
            return;
        }

        // The fragment's contentsCursor is replaced on every load, and onCreateOptionsMenu reads
        // it for viewType 3.
        CursorWrapperEx oldCursor = contentsCursor;
        contentsCursor = new ContentsCursor(cursor);
        Uri uri = ((CursorLoader) l).getUri();
        // uriChanged is only recomputed when an older cursor exists, so the first load keeps its
        // previous value, which starts as true.
        if (oldCursor != null) {
            Uri oldUri = oldCursor.getContentsUri();
            uriChanged = oldUri != null && !oldUri.equals(uri);
        }

        // Branches on the matcher code of the loader URI. A break from an equals check leaves only
        // this switch, so the title, home icon and menu below still refresh; a code not listed
        // changes nothing but those.
        switch (ContentUriMatcher.getInstance().match(uri)) {
            case 43: {
                if (cursor != null) {
                    // The media-store list is tracked under the fixed key "media_store", so its
                    // scroll position is saved and restored like a folder's.
                    currentFolder = "media_store";
                    ContentsCursor currentCursor = itemsView.getContentsCursor();
                    if (currentCursor != null && currentCursor.equals(cursor)) {
                        break;
                    }

                    ContentsCursor newCursor = new ContentsCursor(cursor);

                    // An empty result shows the empty-folder placeholder instead of content.
                    if (newCursor.getCount() == 0) {
                        itemsView.showPlaceholder(PlaceholdersController.Flow.EMPTY_FOLDER);
                    } else {
                        itemsView.showContent();
                    }
                    itemsView.setCursor(newCursor);
                    int position = 0;
                    // Restores the saved position without removing it, or scrolls to the top when
                    // none was saved.
                    if (scrollPositions.containsKey(currentFolder)) {
                        position = scrollPositions.get(currentFolder);
                    }
                    itemsView.scrollToPosition(position);
                } else {
                    itemsView.setCursor(null);
                }

            }
            break;
            case 47:
                if (cursor != null) {
                    ContentsCursor currentCursor = itemsView.getContentsCursor();
                    if (currentCursor != null && currentCursor.equals(cursor)) {
                        break;
                    }

                    ContentsCursor newCursor = new ContentsCursor(cursor);

                    // Content is shown only when rows exist; this branch chooses no placeholder
                    // for an empty result.
                    if (newCursor.getCount() != 0) {
                        itemsView.showContent();
                    }

                    itemsView.setCursor(newCursor);

                    // With selectedFile set, opening it is posted to the UI thread as a
                    // FolderNavigationTask, which moves the cursor to that id and calls
                    // onSourceChanged.
                    if (!TextUtils.isEmpty(selectedFile)) {
                        PackageUtils.FragmentRunnable task = new FolderNavigationTask(this, this,
                                selectedFile);
                        PackageUtils.runInUIThread(task);
                    }
                } else {
                    itemsView.setCursor(null);
                }
                break;
            case 42: {
                if (cursor != null) {
                    ContentsCursor currentCursor = itemsView.getContentsCursor();
                    if (currentCursor != null && currentCursor.equals(cursor)) {
                        break;
                    }

                    ContentsCursor newCursor = new ContentsCursor(cursor);

                    // currentFolder is taken from the "path" query parameter of the loaded
                    // cursor's contents URI, not from the value passed to navigateToFolder.
                    currentFolder = newCursor.getContentsUri().getQueryParameter("path");
                    if (newCursor.getCount() == 0) {
                        // Folder-only mode shows a no-folders placeholder for an empty list; the
                        // other modes show the empty-folder one.
                        if (this.viewType == 1) {
                            itemsView.showPlaceholder(PlaceholdersController.Flow.NO_OTHER_FOLDERS);
                        } else {
                            itemsView.showPlaceholder(PlaceholdersController.Flow.EMPTY_FOLDER);
                        }
                    } else {
                        itemsView.showContent();
                    }

                    itemsView.setCursor(newCursor);
                    // With soleFile the list is made INVISIBLE, which hides it but keeps its space
                    // in the layout.
                    itemsView.setVisibility(this.soleFile ? View.INVISIBLE : View.VISIBLE);

                    // Если поступила инициализация селектед файла -
                    // переходим на него
                    if (!TextUtils.isEmpty(selectedFile)) {
                        // selectedFile is consumed once: the field and the "arg_selected_file"
                        // argument are both cleared, so a later reloadContent or readArguments
                        // cannot open it again. The path is turned into a source id with
                        // SandboxUtils.toCacheKey before the task is posted.
                        File newFolder = new File(selectedFile);
                        selectedFile = null;
                        getArguments().remove("arg_selected_file");
                        String initialSoureId = SandboxUtils.toCacheKey(newFolder);
                        PackageUtils.FragmentRunnable task = new FolderNavigationTask(this, this,
                                initialSoureId);
                        PackageUtils.runInUIThread(task);
                    }

                    // A saved position is applied and then removed. If the URI changed, the scroll
                    // to 0 below overrides it, and uriChanged is reset so the next load of the
                    // same URI keeps the list where it is.
                    if (scrollPositions.containsKey(currentFolder)) {
                        itemsView.scrollToPosition(scrollPositions.get(currentFolder));
                        scrollPositions.remove(currentFolder);
                    }
                    if (uriChanged) {
                        itemsView.scrollToPosition(0);
                        uriChanged = false;
                    }
                } else {
                    itemsView.setCursor(null);
                }
            }
        }
        if (getActivity() instanceof Previewable) {
            Toolbar toolbar = ((Previewable) getActivity()).getToolbar();
            // The title style changes unless the fragment shows a sole file while a PackageUtils
            // reader flag is set.
            if (toolbar != null && (!soleFile || !PackageUtils.is4sharedReader())) {
                toolbar.setTitleTextAppearance(getActivity(), R.style.txt_actionbar_2);
            }
        }

        // Обновляем заголовок экшн бара
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            switch (viewType) {
                case 0:
                case 1:
                case 4:
                    // Root markers get the storage title, the external storage directory gets the
                    // internal-storage title, and any other folder gets its file name from
                    // LocalFileUtils.getFileName.
                    if (TextUtils.isEmpty(currentFolder) ||
                            "ext_storage".equals(currentFolder)) {
                        actionBar.setTitle(R.string.filesystem_path_storage_title);
                    } else if (TextUtils.equals(currentFolder,
                            Environment.getExternalStorageDirectory().getAbsolutePath())) {
                        actionBar.setTitle(R.string.filesystem_path_internal_storage_title);
                    } else {
                        actionBar.setTitle(LocalFileUtils.getFileName(currentFolder));
                    }
                    break;
                case 2:
                    actionBar.setTitle(avatarsOnly ? R.string.change_profile_image : R.string.camera_upload);
                    break;
                case 3:
                    // The title is the first row's name, or empty when the cursor is missing or
                    // has no rows.
                    String selectedItemName = "";
                    ContentsCursor c = itemsView.getContentsCursor();
                    if (c != null && c.getCount() > 0 && c.moveToFirst()) {
                        selectedItemName = c.getName();
                    }
                    actionBar.setTitle(selectedItemName);
                    break;
            }

            actionBar.setDisplayHomeAsUpEnabled(true);
            boolean is4sharedReader = PackageUtils.is4sharedReader();
            // Shows a back arrow while canNavigateUp holds and a cancel cross at a root or in
            // viewType 2; which icon set is used depends on the reader flag.
            actionBar.setHomeAsUpIndicator(
                    canNavigateUp()
                            ? (is4sharedReader ? R.drawable.back_white : R.drawable.back_50)
                            : (is4sharedReader ? R.drawable.cancel_white : R.drawable.cancel_50)
            );
        }

        // Rebuilds the menu, which in viewType 3 depends on the cursor just loaded.
        invalidateMenu();
        // Any preview selection held by the hosting activity is cleared after each load.
        if (activity instanceof Previewable) {
            ((Previewable) activity).clearSelection();
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        final FragmentActivity activity = getActivity();
        // Returns null when there is no activity, because ContentCursorLoader needs it as its
        // context.
        if (activity == null) {
            return null;
        }

        Uri uri = buildContentsUri(args);
        return new ContentCursorLoader(activity, uri,
                null, null, null, null);
    }

    @Override
    public void onSourceChanged(String sourceId) {
        ContentsCursor cursor = itemsView.getContentsCursor();
        // Nothing happens unless sourceId is found in the shown cursor, and the cursor then stays
        // on that row for the reads below. The current folder's position is saved before leaving
        // it, and the target folder's saved position is dropped so it does not restore an old
        // position.
        if ((cursor != null) && cursor.moveToSourceId(sourceId)) {
            updateActionMode();
            scrollPositions.put(currentFolder,
                    itemsView.getFirstVisiblePosition());
            // Folders are entered; files are handled according to multiSelectType.
            if (!cursor.isFile()) {
                String path = cursor.getPath();
                scrollPositions.remove(path);
                navigateToFolder(path);
                return;
            } else {
                switch (multiSelectType) {
                    case 2:
                        break;

                    case 1:
                        // Returns the file to the caller as a SelectedItems under "source_id",
                        // built from the cursor's URI and this source id, adds "folder_id" when
                        // the activity is a FolderIdProvider, and then finishes the activity.
                        SelectedItems selectedItems = new SelectedItems();
                        selectedItems.setUri(cursor.getContentsUri());
                        selectedItems.addFile(cursor.getSourceId());
                        FragmentActivity activity =
                                getActivity();
                        Intent intent = new Intent();
                        intent.putExtra("source_id", selectedItems);
                        if (activity instanceof FolderIdProvider) {
                            intent.putExtra("folder_id", ((FolderIdProvider) activity).getFolderId());
                        }
                        getActivity().setResult(Activity.RESULT_OK, intent);
                        getActivity().finish();
                        break;

                    case 0:
                        if (getActivity() instanceof Previewable) {
                            Bundle state = null;
                            // The preview gets a state bundle with "sole_file_preview" only when
                            // soleFile is set; otherwise it receives null.
                            if (soleFile) {
                                state = new Bundle();
                                state.putBoolean("sole_file_preview", soleFile);
                            }
                            ((Previewable) getActivity()).showCursorWithState(
                                    cursor,
                                    state);
                        }
                        break;
                }
            }
        }
    }

    @Override
    public boolean onItemSelectionToggled(String sourceId, boolean selected) {
        // Selection toggles are accepted unless taps open previews, that is when multiSelectType
        // is 0.
        return (multiSelectType != 0);
    }

    /**
     * Back events run isSearchable, which performs the step up a level; its return value is
     * ignored here.
     */
    @Subscribe
    public void onBackPressedEvent(BackPressedEvent event) {
        // Переходим на уровень выше в случае, если это не
        // корневая папка
        isSearchable();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (getActivity() == null) {
            return false;
        }
        int id = item.getItemId();
        if (id == android.R.id.home) {
            getActivity().onBackPressed();
            return true;
        } else if (id == R.id.newFolder) {
            NewFolderDialog.showWithName(
                    getActivity(),
                    getString(R.string.new_folder_name_template_first));
            return true;
        } else if (id == R.id.menu_view_type) {
            // The first visible position is carried across the layout switch so the same items
            // stay in view, and invalidateMenu then swaps the toggle's title and icon.
            if (itemsView.getViewMode() == ItemsView.ViewMode.LIST) {
                int pos = itemsView.getFirstVisiblePosition();
                itemsView.changeViewMode(ItemsView.ViewMode.GRID);
                itemsView.scrollToPosition(pos);
            } else {
                int pos = itemsView.getFirstVisiblePosition();
                itemsView.changeViewMode(ItemsView.ViewMode.LIST);
                itemsView.scrollToPosition(pos);
            }
            invalidateMenu();
            return true;
        }
        return false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final FragmentActivity activity = getActivity();
        BaseContentsAdapter adapter = new BaseContentsAdapter(activity);
        // The adapter is attached before the first load is started.
        itemsView.setAdapter(adapter);
        loadInitialContent();
    }

    /**
     * Otto calls a producer when a subscriber registers, so a new subscriber learns at once
     * whether multiple choice is active.
     */
    @Produce
    public ActionModeStateEvent produceActionModeStateChanged() {
        return new ActionModeStateEvent(itemsView.getChoiceMode() == ItemsView.ChoiceMode.MULTIPLE_CHOICE);
    }

    @Override
    public ActionMode.Callback createActionModeCallback() {
        return new ActionMode.Callback() {

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                int actionId = item.getItemId();
                return LocalFilesFragment.this.onActionItemClicked(actionId);
            }

            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                // Announces on the bus that the action mode started; onDestroyActionMode announces
                // that it ended.
                BusProvider.getInstance().post(new ActionModeStateEvent(true));
                return true;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                // Selection is cleared and actionMode set to null before updateActionMode, so it
                // starts a fresh mode if the view is still in multiple choice, or finishes
                // otherwise.
                itemsView.clearSelection();
                actionMode = null;
                updateActionMode();
                BusProvider.getInstance().post(new ActionModeStateEvent(false));
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                // The title is the number of selected items, refreshed on every invalidate.
                mode.setTitle(String.valueOf(itemsView.getSelectedItems().size()));
                return true;
            }
        };
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_local_list;
    }

    /**
     * Заполнить поля во фрагменте переданными аргументами
     */
    @Override
    public void readArguments() {
        // Keys read here are the ones the LocalFilesScreen builder puts into the arguments;
        // missing booleans default to false, missing ints to 0 and missing strings to null.
        if (!argsLoaded) {
            Bundle arguments = getArguments();

            currentFolder = arguments.getString("arg_folder");
            viewType = arguments.getInt("arg_view_type");
            multiSelectType = arguments.getInt("arg_multiselect_type");
            avatarsOnly = arguments.getBoolean("arg_avatars_only", false);
            soleFile = arguments.getBoolean("arg_sole_file", false);
            selectedFile = arguments.getString("arg_selected_file");
            argsLoaded = true;
        }
    }

    /**
     * Shows the content the arguments read by readArguments name.
     */
    @Override
    public void handleArguments() {
        loadInitialContent();
    }

    @Override
    public void setupItemsView(View rootView) {

        // Arguments must be in the fields before the view is set up, because multiSelectType
        // decides below whether the choice-mode listener is wired.
        readArguments();

        itemsView = (ItemsView) rootView.findViewById(R.id.items_view);
        itemsView.setRefreshing(false);
        itemsView.setShowEmptyView(false);
        itemsView.setOnRefreshListener(this);
        itemsView.setChoiceAllowed(false);
        itemsView.setItemsListener(this);
        itemsView.setInteractive(true);
        // Отключение pull to refresh для локального контента
        itemsView.setRefreshEnabled(false);

        // Only modes that allow selection get a choice-mode listener, and multiSelectType 2 also
        // sets expandSingleItem.
        if (multiSelectType != 0) {
            itemsView.setExpandSingleItem(multiSelectType == 2);
            itemsView.setChoiceModeListener(
                    new ItemsView.ChoiceModeListener() {
                        @Override
                        public void onMultipleChoiceStarted() {
                            updateActionMode();
                        }

                        @Override
                        public void onChoiceModeChanged(ItemsView.ChoiceMode choiceMode) {
                            if (choiceMode == ItemsView.ChoiceMode.MULTIPLE_CHOICE) {
                                // Starting the mode here means updateActionMode only invalidates
                                // it instead of starting a second one.
                                actionMode =
                                        ((AppCompatActivity) getActivity()).startSupportActionMode(
                                                actionModeCallback);
                            }
                            updateActionMode();
                        }
                    });
        }
    }

    @Override
    public boolean isSearchable() {
        // A tap refused by DoubleTapGuard is reported as handled without moving.
        if (!DoubleTapGuard.allowFragmentTap(this)) {
            return true;
        }

        // Прекращаем загрузку эскизов
        ThumbnailDownloader.getInstance().cancelAll();
        // viewType 3, viewType 2 and root markers do not go up and return false, leaving back
        // handling to the caller.
        if (viewType != 3 &&
                canNavigateUp()) {

            // Удаляем сохраненную позицию скролла для этого фолдера
            scrollPositions.remove(currentFolder);
            String currentPath = currentFolder;
            boolean isStorageRoot = false;
            // A folder whose path matches one of StorageUtils.getStorageDirs, ignoring case, leads
            // to the "ext_storage" list rather than to its parent directory.
            for (File storageDir : StorageUtils.getStorageDirs()) {
                if (storageDir.getPath().equalsIgnoreCase(currentPath)) {
                    isStorageRoot = true;
                    break;
                }
            }
            if (isStorageRoot) {
                navigateToFolder("ext_storage");
                return true;
            }
            // Otherwise the path from LocalFileUtils.getParentPath is loaded; an empty result
            // returns false.
            String parentFolderId =
                    LocalFileUtils.getParentPath(
                            currentFolder);
            if (!TextUtils.isEmpty(parentFolderId)) {
                navigateToFolder(parentFolderId);
                return true;
            }
        }
        return false;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // viewType 1 inflates only the folder-selection menu. viewType 3 inflates a preview menu
        // and then also menu_select_local_files, while 0, 2 and 4 inflate only that; any other
        // value inflates nothing.
        switch (viewType) {
            case 1:
                inflater.inflate(R.menu.menu_select_local_folder, menu);
                return;

            case 3:
                if (contentsCursor != null && contentsCursor.getCount() != 0) {
                    int previewMenuId = R.menu.preview_menu_read_only;
                    // The editable preview menu needs an item that is not global non-user and
                    // whose parent does not have "read" permission. An item without a parent id,
                    // or whose parent CloudItemRepository cannot find, counts as "owner". Example:
                    // parent permissions "read" give the read-only menu, and any other value gives
                    // preview_menu.
                    if (!this.contentsCursor.isGlobalNonUser()) {
                        CloudItem parent;
                        String permissions;
                        if (this.contentsCursor.getParentId() != null
                                && (parent = CloudItemRepository.getItem(this.contentsCursor.getParentId())) != null) {
                            permissions = parent.getPermissions();
                        } else {
                            permissions = "owner";
                        }
                        if (!"read".equals(permissions)) {
                            previewMenuId = R.menu.preview_menu;
                        }
                    }
                    inflater.inflate(previewMenuId, menu);
                } else {
                    inflater.inflate(R.menu.preview_menu_read_only, menu);
                }
                break;

            case 0:
            case 2:
            case 4:
                break;

            default:
                return;
        }

        inflater.inflate(R.menu.menu_select_local_files, menu);
    }

    @Override
    public void reloadContent() {
        // Clearing argsLoaded makes readArguments copy the current arguments again before the
        // content is reloaded.
        argsLoaded = false;
        readArguments();
        loadInitialContent();
    }

    protected boolean canNavigateUp() {
        // viewType 2 and root markers have no level above them.
        return viewType != 2 &&
                !isRootPath(currentFolder);
    }

    public boolean isWritableFolder(String currentFolder) {
        boolean result = false;
        // Root markers, missing paths and plain files give false; otherwise File.canWrite decides.
        if (!isRootPath(currentFolder)) {
            File currentFile = new File(currentFolder);
            if (currentFile.exists() &&
                    currentFile.isDirectory()) {
                result = currentFile.canWrite();
            }
        }
        return result;
    }

    public String getCurrentFolder() {
        return currentFolder;
    }

    public Uri buildContentsUri(Bundle args) {
        Uri uri;

        // viewType 2 and 3 ignore args, and 3 builds its URI from selectedFile.
        switch (this.viewType) {
            case 2:
                uri = CloudContract.FolderUris.getMediaStoreUri()
                        .buildUpon()
                        .appendQueryParameter("type", "avatar")
                        .build();
                break;
            case 3:
                uri = CloudContract.FolderUris.getDirectLinkUri(selectedFile);
                break;
            default:
                String folder = null;
                if (args != null) {
                    folder = args.getString("folder");
                }
                // A missing or empty "folder" falls back to the external storage directory; a
                // non-empty marker such as "ext_storage" is passed on unchanged.
                if (TextUtils.isEmpty(folder)) {
                    folder = Environment.getExternalStorageDirectory()
                            .getAbsolutePath();
                }

                CloudContract.FolderContentType contentType = CloudContract.FolderContentType.ALL;
                switch (viewType) {
                    case 1:
                        contentType = CloudContract.FolderContentType.FOLDERS_ONLY;
                        break;

                    case 4:
                        contentType = CloudContract.FolderContentType.FILES_ONLY_WITHOUT_ID3_TAG;
                        break;

                    default:
                        break;
                }
                uri = CloudContract.FolderUris.getLocalFoldersUri(folder);
                // Folder-only mode appends folder_content_type set to the FOLDERS_ONLY ordinal,
                // viewType 4 appends skip_id3_tags=true, and the other folder modes use the plain
                // local folders URI.
                if (contentType == CloudContract.FolderContentType.FOLDERS_ONLY) {
                    uri = uri.buildUpon().appendQueryParameter(
                            "folder_content_type",
                            String.valueOf(CloudContract.FolderContentType.FOLDERS_ONLY.ordinal()))
                            .build();
                } else if (contentType == CloudContract.FolderContentType.FILES_ONLY_WITHOUT_ID3_TAG) {
                    uri = uri.buildUpon().appendQueryParameter(
                            "skip_id3_tags",
                            String.valueOf(true)).build();
                }
                String notFolders = null;
                if (!TextUtils.isEmpty(notFolders))
                    uri = uri.buildUpon().appendQueryParameter(
                            "files_mime_type",
                            notFolders).build();
                break;
        }
        return uri;
    }

}
