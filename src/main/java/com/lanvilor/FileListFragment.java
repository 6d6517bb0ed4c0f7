/*
 * Shows one cloud or local folder's contents in a list or grid, fed by a content-provider cursor
 * loader. handleArguments, onBackPressed, tab re-taps and source changes pick a folder id and call
 * loadFolder. onCreateLoader turns that folder into a contents URI with a sort order.
 * onLoadFinished then takes the cursor, replaces currentFolder with the folder row it carries,
 * chooses the view mode, placeholder and refresh spinner, restores the saved scroll position, and
 * refreshes the action mode and title bar. navigationMode (0 to 3) and viewType (1 is pick mode)
 * decide which preferences are read and written, which titles and placeholders appear and which
 * menu items show. Scroll positions live in savedPositions, keyed by contents match id and then
 * folder source id.
 */
package com.lanvilor;

import app.actions.MenuAnalytics;
import app.adapters.ContentCursorLoader;
import app.callbacks.ContentsCallbacks;
import androidx.core.content.res.ResourcesCompat;
import common.ContentValuesUtils;
import app.dispatch.SyncCallback;
import bus.UnsubscribeEvent;
import events.TabTapAgainEvent;
import app.ipc2.StringConcat;
import app.notification.message.NotificationMessageView;
import app.tasks.NewFolderTask;
import text.TextFormatter;
import tips.TipsManager;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.lanvilor.activities.Previewable;
import com.lanvilor.activities.SearchActivity_;
import com.lanvilor.app.R;
import com.lanvilor.app.SelectFolderActivity;
import com.lanvilor.client.CloudItem;
import com.lanvilor.controllers.AppPropsController;
import com.lanvilor.controllers.NavigationItem;
import com.lanvilor.controllers.SearchController;
import com.lanvilor.core.AccountInfo;
import com.lanvilor.core.ContentsCursor;
import com.lanvilor.core.ThumbnailDownloader;
import com.lanvilor.logic.ContentsLogic;
import com.lanvilor.platform.BatchOperation;
import com.lanvilor.provider.CloudContract;
import com.lanvilor.provider.ContentUriMatcher;
import com.lanvilor.sdk.client.ConnectionHelper;
import com.lanvilor.sdk.wrapper.utils.DoubleTapGuard;
import com.lanvilor.sdk.wrapper.utils.GoogleAnalyticsUtils;
import com.lanvilor.sdk.wrapper.utils.PackageUtils;
import com.lanvilor.utils.CommonUtils;
import com.lanvilor.utils.FileTypes;
import com.lanvilor.utils.LocalFileUtils;
import com.lanvilor.utils.Log;
import com.lanvilor.utils.SandboxUtils;
import com.lanvilor.utils.SandboxUtils.FilesLocation;
import com.lanvilor.utils.UserUtils;
import com.lanvilor.utils.ViewUtils;
import com.lanvilor.views.items.ItemsView;
import com.lanvilor.views.placeholders.PlaceholdersController.Flow;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * Receives item menus, folder-name entry and source changes through ContentsCallbacks. itemsView,
 * currentFolder, preferences, savedPositions, actionMode, folderLoaderId and the popup fields are
 * inherited, not declared here. navigationMode 0 uses the lastMyFiles preferences, and 1 uses the
 * lastSharedWithMe ones.
 */
public class FileListFragment extends CloudFolderFragment implements ContentsCallbacks {
    /**
     * The value 0 is the navigationMode whose branches in handleArguments, onBackPressed and
     * savePreferredFolder use the lastMyFiles preferences.
     */
    public static final int DEFAULT_NAVIGATION_MODE = 0;

    @Override
    public void readArguments() {
        // Reads the keys arg_view_type and navigation_mode. handleArguments later reads a separate
        // key, arg_mode, which overrides navigationMode whenever it is 0 or more.
        final Bundle args = getArguments();
        viewType = args.getInt("arg_view_type");
        navigationMode = args.getInt("navigation_mode");
    }

    /**
     * Back press from the activity: goes up a folder (see onBackPressed); false lets the activity
     * handle it.
     */
    @Override
    public boolean isSearchable() {
        return onBackPressed();
    }

    /**
     * Brings a reused fragment back to the plain listing before new arguments are handled: an open
     * action mode ends.
     */
    public void resetState() {
        finishActionMode();
    }

    @Override
    public void handleArguments() {
        // A missing arg_mode gives -1, and then no folder is loaded at all. Otherwise the order
        // is: a file path first, then an explicit folder, then the default for the mode.
        int navigationMode = getArguments().getInt("arg_mode", -1);
        if (navigationMode >= 0) {
            FileListFragment.this.navigationMode = navigationMode;
            Bundle extra = getArguments();
            if (extra.containsKey("arg_file_path")) {
                // This branch starts no folder load. openFilePreview only consumes a non-empty
                // arg_file_path, so only the next call on this Bundle reaches the folder branches.
                openFilePreview();
            } else {
                String folder = extra.getString("arg_folder");
                if (folder != null) {
                    // The key is removed before loading, so a later call on the same Bundle falls
                    // through to the mode default instead of reopening this folder.
                    extra.remove("arg_folder");
                    loadFolder(folder);
                } else {
                    switch (navigationMode) {
                        case 0:
                            String myFolder = preferences.lastMyFilesFolderId().get();
                            if (!TextUtils.isEmpty(myFolder)) {
                                // Mode 0 resumes the last saved My Files folder. Its saved first
                                // visible position is stored under match id 9, the code
                                // onLoadFinished's switch accepts, so it can be read back when
                                // that folder's load finishes.
                                putSavedPosition(9, myFolder, preferences.lastMyFilesPosition().get());
                                loadFolder(myFolder);
                            } else {
                                // With no saved folder, the package data id is used, or the
                                // literal id app_root_folder_id when that is empty.
                                String packageId = UserUtils.getPackageData();
                                loadFolder(TextUtils.isEmpty(packageId)
                                        ? "app_root_folder_id"
                                        : packageId);
                            }
                            break;
                        case 1:
                            // This is the mode 1 fallback id. It is replaced by the current
                            // folder's source id when the current folder lies on a shared-with-me
                            // path.
                            String folderShare = "ggFKXjP8";
                            if (currentFolder != null && CloudItem.isSharedWithMePath(currentFolder.getUrl())) {
                                folderShare = currentFolder.getSourceId();
                            }
                            // The saved position is stored even when the saved folder id is empty.
                            // A non-empty saved id then wins over folderShare in the load below.
                            putSavedPosition(9, preferences.lastSharedWithMeFolderId().get(),
                                    preferences.lastSharedWithMePosition().get());
                            loadFolder(!TextUtils.isEmpty(preferences.lastSharedWithMeFolderId().get())
                                    ? preferences.lastSharedWithMeFolderId().get() : folderShare);
                            break;
                        case 2:
                        case 3:
                            // arg_folder is null on this path, because a non-null value was
                            // handled above. Modes 2 and 3 therefore open my_account under
                            // PackageUtils.is4shared(), and the package data folder otherwise.
                            String folderId = getArguments().getString("arg_folder");
                            if (TextUtils.isEmpty(folderId)) {
                                if (PackageUtils.is4shared()) {
                                    folderId = "my_account";
                                } else {
                                    folderId = UserUtils.getPackageData();
                                }
                            }
                            loadFolder(folderId);
                            break;
                    }
                }
            }
        }
    }

    /**
     * Removes arg_file_path only when it is non-empty. An empty path stays in the Bundle, so each
     * handleArguments call on it keeps taking the file-path branch.
     */
    protected void openFilePreview() {
        Bundle extra = getArguments();
        final String path = extra.getString("arg_file_path");
        if (!TextUtils.isEmpty(path)) {
            final boolean openPreview = extra.getBoolean("open_preview", false);
            extra.remove("arg_file_path");
        }
    }

    /**
     * Called at the end of each folder load in onLoadFinished. A non-empty source_id is removed
     * together with open_preview so that it fires only once. The posted OpenFolderCallback then
     * looks that row up in the rows just loaded and opens it.
     */
    protected void openSourcePreview() {
        Bundle extra = getArguments();
        final String sourceId = extra.getString("source_id");
        if (!TextUtils.isEmpty(sourceId)) {
            final boolean openPreview = extra.getBoolean("open_preview", false);
            extra.remove("source_id");
            extra.remove("open_preview");
            PackageUtils.runInUIThread(new OpenFolderCallback(this, sourceId));
        }
    }

    /**
     * Returns true when the press is consumed here, and false to let the activity handle it. The
     * steps run in order: guard, thumbnail cancel, action mode, then going up a folder.
     */
    @Override
    public boolean onBackPressed() {
        // A tap rejected by DoubleTapGuard still counts as handled, so a quick repeat does nothing
        // instead of reaching the activity.
        if (!DoubleTapGuard.allowFragmentTap(this)) {
            return true;
        }
        ThumbnailDownloader.getInstance().cancelAll();
        // An open selection is closed first. Only the next press navigates.
        if (actionMode != null) {
            finishActionMode();
            return true;
        }
        // arg_folder is dropped so that a later handleArguments does not reopen the folder being
        // left.
        getArguments().remove("arg_folder");
        if (canGoUp(currentFolder)) {
            // The folder being left forgets its saved scroll position, so onLoadFinished starts it
            // at position 0 the next time it is opened.
            removeSavedPosition(currentContentsMatchId(), currentFolder.getSourceId());
            switch (navigationMode) {
                case 0:
                    // Clears the saved My Files folder, so that handleArguments in mode 0 falls
                    // back to the package data folder until savePreferredFolder stores a new one.
                    preferences.lastMyFilesFolderId().put(null);
                    // A folder with key -1 whose url lies outside the sandbox has no parent to
                    // return to, so back closes the activity. A cloud path lies in it, as its
                    // local path is the sandbox's with that path.
                    if (currentFolder.getKey() == -1
                            && currentFolder.getUrl() != null
                            && !SandboxUtils.isInSandbox(SandboxUtils.toLocalPath(currentFolder.getUrl()))) {
                        getActivity().finish();
                        return true;
                    }
                    break;
                case 1:
                    preferences.lastSharedWithMeFolderId().put(null);
                    break;
            }
            // The value of currentFolder.getEmail() is what gets passed to loadFolder as the
            // folder to go up to.
            loadFolder(currentFolder.getEmail());
        } else {
            // At a top folder, pick mode (viewType 1) cancels and closes the activity. Other view
            // types return false, so the activity does its own back handling.
            if (viewType == 1) {
                getActivity().setResult(Activity.RESULT_CANCELED);
                getActivity().finish();
            } else {
                return false;
            }
        }
        return true;
    }

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		// Menu visibility is recomputed on every prepare, so it follows currentFolder after each
		// load.
		updateOptionsMenu(menu);
	}

	@Override
	public void updateOptionsMenu(Menu menu) {
		// Nothing changes until a folder is loaded or while the activity is gone. Each findItem is
		// null-checked, so menus that lack an item are tolerated.
		FragmentActivity activity = getActivity();
		if (ViewUtils.isActivityAlive(activity)) {
			if(currentFolder != null) {
				final boolean isWritable = canWrite();
				final boolean isPickMode = (viewType == 1);
				final boolean isShareWithMe = (navigationMode == 1);
				// True for a folder whose id SandboxUtils reports as a cache key. Camera and
				// device upload are hidden there.
				final boolean isCache = SandboxUtils.isCacheKey(currentFolder.getSourceId());

				MenuItem newFolderItem = menu.findItem(R.id.newFolder);
				if (newFolderItem != null) {
					newFolderItem.setVisible(isWritable);
				}
				MenuItem uploadItem = menu.findItem(R.id.menu_upload);
				if (uploadItem != null) {
					uploadItem.setVisible(isWritable && !isPickMode);
				}

				MenuItem sortOrderItem = menu.findItem(R.id.menu_sort_order);
				if (sortOrderItem != null) {
					// Sort order is hidden in pick mode, except in the reader build, where it
					// always shows.
					sortOrderItem.setVisible(PackageUtils.is4sharedReader() || !isPickMode);
				}

				MenuItem viewTypeItem = menu.findItem(R.id.menu_view_type);
				if (viewTypeItem != null) {
					viewTypeItem.setVisible(true);
				}
				MenuItem searchItem = menu.findItem(R.id.search);
				if (searchItem != null) {
					searchItem.setVisible(true);
				}
				MenuItem shareCurrentItem = menu.findItem(R.id.menu_share_current);
				if (shareCurrentItem != null) {
					shareCurrentItem.setVisible(!isShareWithMe);
				}

				// The toggle's title names the mode it switches to. A LIST view shows the
				// grid-view text, and GRID or UNDEFINED shows the list-view text.
				int strId = itemsView.getViewMode() == ItemsView.ViewMode.LIST
						? R.string.menu_grid_view : R.string.menu_list_view;
				MenuItem viewTypeTitleItem = menu.findItem(R.id.menu_view_type);
				if (viewTypeTitleItem != null) {
					viewTypeTitleItem.setTitle(strId);
				}

				// Upload sub-items are only adjusted when the upload item is visible, that is, the
				// folder is writable and this is not pick mode.
				if (ViewUtils.isMenuItemVisible(menu, R.id.menu_upload)) {
					MenuItem cameraItem = menu.findItem(R.id.uploadFromCamera);
					if (cameraItem != null) {
						cameraItem.setVisible(isWritable && !isCache);
					}
					MenuItem deviceItem = menu.findItem(R.id.uploadFromDevice);
					if (deviceItem != null) {
						deviceItem.setVisible(isWritable && !isCache);
					}
					MenuItem newFolderSubItem = menu.findItem(R.id.newFolder);
					if (newFolderSubItem != null) {
						newFolderSubItem.setVisible(isWritable);
					}
				}
			}
		}
	}

    @Override
    public void releaseResources() {
        super.releaseResources();
    }

    /**
     * Folder id comes from the loader_arg_folder argument, else from currentFolder. When neither
     * gives one the result is null, and onCreateLoader passes that null URI to the loader.
     */
    public Uri buildFolderUri(final Bundle args) {
        String folderId = null;
        if(null != args) {
            folderId = args.getString("loader_arg_folder");
        }
        if(TextUtils.isEmpty(folderId) && currentFolder != null) {
        	folderId = currentFolder.getSourceId();
        }
        Uri uri = null;
        if (!TextUtils.isEmpty(folderId)) {
            CloudContract.FolderContentType folderContentType = AppPropsController.getInstance()
                            .getNavController(getActivity())
                            .getFolderContentType(folderId, viewType == 1);
            String[] filesMimeType = FileTypes.getOfficeMimeTypes();
            // no_locals is true only in navigation mode 3.
            boolean allowSystem = (navigationMode == 3);
            uri = CloudContract.FolderUris.getFolderContentsUri(folderId);
            // The three query parameters are appended when the content type is not ALL or when an
            // office MIME list exists. With a non-null list, every URI carries all three, for
            // example ?folder_content_type=<ordinal>&no_locals=false&files_mime_type=<joined
            // types>.
            if (folderContentType != CloudContract.FolderContentType.ALL || null != filesMimeType) {
                uri = uri.buildUpon()

                        .appendQueryParameter("folder_content_type",
                                String.valueOf(folderContentType.ordinal()))

                        .appendQueryParameter("no_locals",
                                String.valueOf(allowSystem))

                        .appendQueryParameter("files_mime_type",
                                FileTypes.joinNullable(filesMimeType))

                        .build();

            }
        }
        return uri;
    }

    @Override
    public void saveInstanceState(final Bundle outState) {
        // Saved positions and the modes are always written. The folder and popup source id are
        // written only when set, and the content type only when it is not -1, its unset value.
        // Restore code must treat a missing key as unset.
        outState.putSerializable("savedPositionsId", savedPositions);
        if (currentFolder != null) {
            outState.putSerializable("folder", currentFolder);
        }

        if (popupSourceId != null) {
            outState.putString("popup_menu_item_source_id", popupSourceId);
        }
        if (popupContentType != -1) {
            outState.putInt("popup_menu_item_content_type", popupContentType);
        }
        outState.putInt("global_files_mode_category_state", globalFilesModeCategory);
        outState.putInt("notifications_count", notificationsCount);
        outState.putInt("navigation_mode", navigationMode);
        outState.putInt("view_type", viewType);
    }

    public void updateTitleBar() {
        // Does nothing without an attached activity or an action bar. The activity is cast to
        // AppCompatActivity, so it must be one.
        final FragmentActivity activity = getActivity();
        if (activity != null && !isDetached()) {
            String sourceId =
                    currentFolder != null
                            ? currentFolder.getSourceId()
                            : null;
            AppCompatActivity appCompatActivity = (AppCompatActivity)activity;
            ActionBar actionBar = appCompatActivity.getSupportActionBar();
            if (null == actionBar) {
                return;
            }
            int key = -1;
            if (currentFolder != null) {
                key = currentFolder.getKey();
            } else if (sourceId != null) {
                key = CloudItem.getRootTypeById(sourceId);
            }
            // Keys 0, 2 and 6 get fixed titles. Any other key uses the folder's name, or with no
            // folder a title chosen by navigationMode.
            switch (key) {
                case 0:
                    actionBar.setTitle(R.string.my_account_title);
                    break;
                case 2:
                    actionBar.setTitle(R.string.shared_with_me_folder_title);
                    break;
                // For key 6, a DOWNLOAD select dialog shows the folder name with its formatted
                // local path as subtitle. Every other case shows the app root folder name, or
                // my_files_title when that string is empty.
                case 6:
                    if(isSelectFolderMode()) {
                        // Outside a SelectFolderActivity the dialog type is UNKNOWN, so only the
                        // plain title branch can run.
                        SelectFolderActivity.SelectDialogType type = appCompatActivity instanceof SelectFolderActivity
                                ? ((SelectFolderActivity) appCompatActivity).getDialogType()
                                : SelectFolderActivity.SelectDialogType.UNKNOWN;
                        if(type == SelectFolderActivity.SelectDialogType.DOWNLOAD) {
                            if(currentFolder != null) {
                                String localPath = SandboxUtils.getLocalPath(currentFolder.getUrl());
                                actionBar.setTitle(currentFolder.getName());
                                actionBar.setSubtitle(CommonUtils.formatLocalPath(localPath));
                            }
                        } else {
                            String titleMyFilesText = PackageUtils.getString(R.string.app_root_folder_name);
                            actionBar.setTitle(TextUtils.isEmpty(titleMyFilesText) ?
                                    PackageUtils.getString(R.string.my_files_title) : titleMyFilesText);
                        }
                    } else {
                        String titleMyFilesText = PackageUtils.getString(R.string.app_root_folder_name);
                        actionBar.setTitle(TextUtils.isEmpty(titleMyFilesText) ?
                                PackageUtils.getString(R.string.my_files_title) : titleMyFilesText);
                    }
                    break;
                default:
                    if(currentFolder != null) {
                        if(isSelectFolderMode()) {
                            SelectFolderActivity.SelectDialogType type = appCompatActivity instanceof SelectFolderActivity
                                    ? ((SelectFolderActivity) appCompatActivity).getDialogType()
                                    : SelectFolderActivity.SelectDialogType.UNKNOWN;
                            // As for key 6, only a DOWNLOAD picker adds the local path subtitle.
                            // Other pickers and normal browsing show just the folder name.
                            if(type == SelectFolderActivity.SelectDialogType.DOWNLOAD) {
                                String localPath = SandboxUtils.getLocalPath(currentFolder.getUrl());
                                actionBar.setTitle(currentFolder.getName());
                                actionBar.setSubtitle(CommonUtils.formatLocalPath(localPath));
                            } else {
                                actionBar.setTitle(currentFolder.getName());
                            }
                        } else {
                            actionBar.setTitle(currentFolder.getName());
                        }
                    } else {
                        String titleMyFilesText = "";
                        // With no folder loaded, the title follows the mode: 0 uses the app root
                        // name or my files, 1 shared with me, 2 my account, 3 my files. Other
                        // values leave the title as it was.
                        switch (navigationMode) {
                            case 0:
                                titleMyFilesText = PackageUtils.getString(R.string.app_root_folder_name);
                                actionBar.setTitle(TextUtils.isEmpty(titleMyFilesText) ?
                                        PackageUtils.getString(R.string.my_files_title) : titleMyFilesText);
                                break;
                            case 1:
                                actionBar.setTitle(R.string.shared_with_me_folder_title);
                                break;
                            case 2:
                                actionBar.setTitle(R.string.my_account_title);
                                break;
                            case 3:
                                actionBar.setTitle(R.string.my_files_title);
                                break;
                            default:
                                break;
                        }
                    }
                    break;
            }
            // Pick mode shows cancel at a top folder and back below it, with white icons in the
            // reader build. Otherwise it shows back when going up is possible, then the drawer
            // icon when navigation can be shown, else no home button.
            if (viewType == 1) {
                boolean isRtl = PackageUtils.is4sharedReader();

                int iconResId = !canGoUp(currentFolder) ?
                        (isRtl ? R.drawable.cancel_white : R.drawable.cancel_50) :
                        (isRtl ? R.drawable.back_white : R.drawable.back_50);
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setHomeAsUpIndicator(iconResId);
            } else if (canGoUp(currentFolder)) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setHomeAsUpIndicator(R.drawable.back);
            } else {
                if (AppPropsController.getInstance().getNavController(getActivity())
                        .allowNavigationShow()) {

                    actionBar.setDisplayHomeAsUpEnabled(true);
                    actionBar.setHomeAsUpIndicator(R.drawable.icon_menu);
                } else {
                    actionBar.setDisplayHomeAsUpEnabled(false);
                }
            }
        }
    }

    @Override
	public void onLoadFinished(final Loader<Cursor> loader, final Cursor cursor) {
        FragmentActivity activity = getActivity();
        if (!ViewUtils.isActivityAlive(activity)) {
            return;
        }
        // Only the folder loaded last is shown: a folder shown before keeps its loader, whose
        // reloads would otherwise bring that folder's rows back.
        if (loader.getId() != folderLoaderId) {
            return;
        }
        // The spinner is stopped first. The branches below turn it back on when more data is still
        // expected.
        itemsView.setRefreshing(false);
        if (cursor != null && !cursor.isClosed()) {
            final Uri uri = ((CursorLoader) loader).getUri();
            // Only match code 9, folder contents, is handled. Any other URI throws, so
            // onCreateLoader must only build folder-contents URIs.
            switch (ContentUriMatcher.getInstance().match(uri)) {
                case 9:
                    final ContentsCursor contentsCursor = new ContentsCursor(cursor);
                    final List<String> segments = uri.getPathSegments();
                    // Path segment 1 is the folder id. When it is empty, all folder bookkeeping is
                    // skipped and the rows are simply shown.
                    final String folderSourceId = segments.get(1);
                    // check if it is a folder navigation
                    if (!TextUtils.isEmpty(folderSourceId)) {
                        // The cursor carries the folder's own row. Without that row, the rows are
                        // shown but currentFolder, the view mode and the placeholders stay as they
                        // were.
                        CloudItem cloudFolder = contentsCursor.getCloudFolder();
                        if (cloudFolder != null) {
                            final AccountInfo previousFolder = currentFolder;
                            currentFolder = new AccountInfo(cloudFolder);

                            if (cloudFolder.isSharedWithMe()) {
                                // force shared with me state
                                if (navigationMode == 0) {
                                    // Opening a shared-with-me folder from mode 0 switches this
                                    // fragment to mode 1 and selects that tab. savePreferredFolder
                                    // and the title then use the shared-with-me branches.
                                    navigationMode = 1;
                                    AppPropsController.getInstance()
                                            .getNavController(getActivity())
                                            .setTabSelected(NavigationItem.Tab.SHARED_WITH_ME, false);
                                }
                                // A shared folder that reports children but returned no rows yet
                                // is shown as an empty, refreshing list. The method returns early
                                // and skips the position restore, the title update and the
                                // post-load task until a later load brings rows.
                                if ((CloudItem.isSharedId(cloudFolder.getSourceId())
                                        && cloudFolder.getNumChildren() > 0
                                        && contentsCursor.getCount() == 0)) {
                                    itemsView.showContent();
                                    itemsView.setCursor(null);
                                    itemsView.setRefreshing(true);
                                    return;
                                }
                            }

                            // selectionListener is cast to CloudActivity, so whenever it is set it
                            // must be one.
                            if (selectionListener != null) {
                                ((CloudActivity) selectionListener).updateUI();
                            }

                            // entering a read-only folder from a writable one
                            if (previousFolder != null && currentFolder != null
                                    && !TextUtils.equals(previousFolder.getSourceId(), currentFolder.getSourceId())
                                    && !currentFolder.isVirtual()
                                    && !"read".equals(previousFolder.getPermission())
                                    && "read".equals(currentFolder.getPermission())) {
                                // The toast shows only on a real move between two non-virtual
                                // folders whose permission changes from anything else to read.
                                ViewUtils.showToast(PackageUtils.getString(R.string.read_only_folder), Toast.LENGTH_LONG);
                            }

                            ItemsView.ViewMode viewMode;
                            if (isSelectFolderMode()) {
                                viewMode = ItemsView.ViewMode.LIST;
                            } else {
                                // The folder's scope holds its view_type column (see
                                // CloudItemRepository.toItem). The stored view mode is used as an index into
                                // ItemsView.ViewMode.values(), so it must be a valid ordinal.
                                // Select-folder mode always lists.
                                viewMode = ItemsView.ViewMode.values()[cloudFolder.getScope()];
                            }
                            // UNDEFINED keeps the current mode, falling back to LIST only when the
                            // view has no mode yet.
                            if (viewMode != ItemsView.ViewMode.UNDEFINED) {
                                itemsView.changeViewMode(viewMode);
                            } else {
                                if (itemsView.getViewMode() == ItemsView.ViewMode.UNDEFINED) {
                                    itemsView.changeViewMode(ItemsView.ViewMode.LIST);
                                }
                            }
                            itemsView.setCursor(contentsCursor);

                            // An empty cursor borrows the folder's own counts, so a folder not yet
                            // fetched is not taken as empty. Pick mode counts only children. For
                            // example, 0 rows, 3 children and 5 files give 8, or 3 in pick mode.
                            int total = contentsCursor.getCount();

                            if (total == 0) {
                                total = cloudFolder.getNumChildren();
                                if (viewType != 1) {
                                    total += cloudFolder.getNumFiles();
                                }
                            }

                            // True only in the reader build when this folder is the package data
                            // folder. It picks the EMPTY_LIBRARY placeholder and keeps the spinner
                            // path even offline.
                            boolean isSharedRoot = (PackageUtils.is4sharedReader()
                                    && TextUtils.equals(cloudFolder.getSourceId(), UserUtils.getPackageData()));

                            boolean isFolderEmpty = total == 0;
                            // Cache time, last sync time and last access time hold the folder's
                            // synchronized, subfiles_synchronized and children_synchronized columns.
                            // A non-zero synchronized value chooses placeholders from the known
                            // counts. New folders get the current time in onFolderNameEntered.
                            // With zero, only the spinner or an offline placeholder is shown.
                            if (cloudFolder.getCacheTime() != 0) {
                                // For an empty synchronized folder the order is: offline first,
                                // then a root folder, then shared-with-me mode, then pick mode,
                                // then the plain empty-folder placeholder.
                                if (isFolderEmpty) {
                                    itemsView.setRefreshing(false);
                                    if(!ConnectionHelper.isNetworkAvailable(false)) {
                                        itemsView.showPlaceholder(Flow.NO_CONNECTION);
                                        itemsView.setRefreshing(false);
                                    } else if (currentFolder.isRoot()) {
                                        if (isSelectFolderMode()) {
                                            if (isSharedRoot) {
                                                itemsView.showPlaceholder(Flow.EMPTY_LIBRARY);
                                            } else {
                                                itemsView.showPlaceholder(Flow.NO_OTHER_FOLDERS);
                                            }
                                        } else {
                                            itemsView.showPlaceholder(Flow.MY_4SHARED);
                                        }
                                    } else if (navigationMode == 1) {
                                        itemsView.showPlaceholder(Flow.SHARED_WITH_ME);
                                    } else if (viewType == 1) {
                                        if (isSharedRoot) {
                                            itemsView.showPlaceholder(Flow.EMPTY_LIBRARY);
                                        } else {
                                            itemsView.showPlaceholder(isSelectFolderMode() ? Flow.NO_OTHER_FOLDERS : Flow.EMPTY_FOLDER);
                                        }
                                    } else {
                                        itemsView.showPlaceholder(isSharedRoot ? Flow.EMPTY_LIBRARY : Flow.EMPTY_FOLDER);
                                    }
                                } else if(!ConnectionHelper.isNetworkAvailable(false)
                                        && ((cloudFolder.getLastSyncTime() == 0 && (cloudFolder.getNumFiles() != 0))
                                        || (cloudFolder.getLastAccessTime() == 0 && (cloudFolder.getNumChildren() != 0)))) {
                                    itemsView.showPlaceholder(Flow.NO_CONNECTION);
                                    itemsView.setRefreshing(false);
                                } else {
                                    itemsView.showContent();
                                    // Content is shown, and the spinner stays on while either the
                                    // files or the children have a sync value of 0 or below.
                                    itemsView.setRefreshing(cloudFolder.getLastSyncTime() <= 0
                                            || cloudFolder.getLastAccessTime() <= 0);
                                }
                            } else {
                                // For a never-synchronized folder the spinner runs only when total
                                // is positive. Offline, unless isSharedRoot, NO_CONNECTION is
                                // shown instead.
                                if (isSharedRoot || ConnectionHelper.isNetworkAvailable(false)) {
                                    itemsView.setRefreshing(total > 0);
                                } else {
                                    itemsView.showPlaceholder(Flow.NO_CONNECTION);
                                    itemsView.setRefreshing(false);
                                }
                            }
                            if (currentFolder.isRoot()) {
                                // Tips are updated with the file count only for root folders.
                                TipsManager.getInstance().getController().update(activity, cloudFolder.getNumFiles());
                            }
                        } else {
                            itemsView.setCursor(contentsCursor);
                        }
                    } else {
                        itemsView.setCursor(contentsCursor);
                    }
                    // The saved scroll position for this folder under the current match id is
                    // used. Without one the list goes to position 0, the top.
                    int position = 0;
                    if (currentFolder != null) {
                        final Integer currentContentsMatchId = currentContentsMatchId();
                        final String currentFolderId = currentFolder.getSourceId();
                        HashMap<String, Integer> map = savedPositions.get(currentContentsMatchId);
                        if (map != null) {
                            Integer savedPosition = map.get(currentFolderId);
                            if (savedPosition != null) {
                                position = savedPosition; // maybe 0
                            }
                        }
                    }
                    // After scrolling, -1 is stored for this folder. Later reloads of the same
                    // folder then read -1 and fail this check, so they keep the user's scroll
                    // instead of jumping back.
                    if (position >= 0) {
                        itemsView.scrollToPosition(position);
                        if (currentFolder != null) {
                            putSavedPosition(currentContentsMatchId(),
                                    currentFolder.getSourceId(), -1);
                        }
                    }
                    // This runs after the cursor is set, so a pending source_id argument is looked
                    // up among the new rows.
                    openSourcePreview();
                    break;
                default:
                    throw new RuntimeException("onLoadFinished: "
                            + "cursor doesn't match any possible type.");
            }
        } else {
            // A null or closed cursor clears the list, but the action mode, the title and the
            // post-load task below still run.
            itemsView.setCursor(null);
        }
	    // These run after currentFolder may have changed, so they reflect the folder just loaded.
	    // PostLoadTask is posted to the UI thread last.
	    goBackOnCloseFolder();
        updateActionMode();
        updateTitleBar();
        PackageUtils.runInUIThread(new PostLoadTask(this, activity));
    }

    @Override
    public void onFolderNameEntered(String name) {
        // Nothing is created without an activity, with a name CommonUtils rejects, or with no
        // current folder.
        if (getActivity() == null) {
            return;
        }
        if (!CommonUtils.isValidFileName(name)) {
            return;
        }
        if (currentFolder != null) {
            ContentValues values = ContentValuesUtils.create("name", name);
            values.put("parent_id", currentFolder.getSourceId());
            values.put("owner_id", UserUtils.getId());
            final String parentPath = currentFolder.getUrl();
            if (parentPath != null) {
                // The path joins the parent url and the name with exactly one separator: "/a/b/"
                // with "x" and "/a/b" with "x" both give "/a/b/x". With a null parent url, no path
                // is stored.
                final String slash =  File.separator;
                String absolutePath = parentPath.endsWith(slash)
                        ? TextFormatter.concat(parentPath, name)
                        : StringConcat.concat(parentPath, slash, name);
                values.put("path", absolutePath);
            }
            values.put("synchronized", System.currentTimeMillis());
            final Uri uri = CloudContract.Folders.getSubfoldersUri(currentFolder.getSourceId());
            final BatchOperation operation = new BatchOperation();
            // The row is inserted or updated under the current folder's subfolders URI with no
            // selection, and the batch reports to SyncCallback.instance.
            operation.insertOrUpdate(uri, values, null,null);
            operation.execute(SyncCallback.instance);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(final int id, final Bundle args) {
        final FragmentActivity activity = getActivity();
        // Returns null while the activity is gone, so no loader is created then.
        if (!ViewUtils.isActivityAlive(activity)) {
            return null;
        }
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);

        int sortOrder = sp.getInt("sort_order_contents", 0);

        String sortBy;
        final Uri uri = buildFolderUri(args);
        final String where = CloudContract.stateFilter;

        // Every order sorts by content_type first, keeping rows of one content type together. It
        // then sorts by name (0 ascending, 1 descending) or by modified time (2 newest first, 3
        // oldest first). Any other stored value throws.
        switch (sortOrder) {
            case 0:
                sortBy = "content_type,name COLLATE UNICODE ASC";
                break;
            case 1:
                sortBy = "content_type,name COLLATE UNICODE DESC";
                break;
            case 2:
                sortBy = "content_type,modified DESC";
                break;
            case 3:
                sortBy = "content_type,modified ASC";
                break;
            default:
                throw new IllegalArgumentException("Wrong sort order.");
        }

        Log.debug("CloudListFragment", "Loading with uri: " + uri);
        Log.debug("CloudListFragment", TextFormatter.concat("Loading with sort order: ", sortBy));

        return new ContentCursorLoader(activity, uri, null, where, null, sortBy);
    }

    @Override
    public void savePreferredFolder() {
        itemsView.getFirstVisiblePosition();
        // Only modes 1 and 0 store anything here. Other modes go straight to the superclass call.
        if (navigationMode == 1) {
            preferences.lastSharedWithMePosition().put(itemsView.getFirstVisiblePosition());
        } else if (navigationMode == 0) {
            preferences.lastMyFilesPosition().put(itemsView.getFirstVisiblePosition());
        }
        if (navigationMode == 1) {
            // With no folder, mode 1 saves the same fixed id that handleArguments falls back to.
            preferences.lastSharedWithMeFolderId().put(currentFolder == null ?
                    "ggFKXjP8" : currentFolder.getSourceId());
        } else if (navigationMode == 0) {
            // Mode 0 saves the package data id instead of the folder when no folder is loaded or
            // the folder's key is -1. A sandbox folder with key -1 is therefore never resumed.
            preferences.lastMyFilesFolderId().put(currentFolder != null && currentFolder.getKey() != -1
                    ? currentFolder.getSourceId() : UserUtils.getPackageData());
        }
        super.savePreferredFolder();
    }

    @Override
    public void onSourceChanged(String sourceId) {
        // Posts the same OpenFolderCallback that openSourcePreview uses. The changed source is
        // looked up in the current cursor and opened if it is present.
        PackageUtils.runInUIThread(new OpenFolderCallback(this, sourceId));
    }

	@Override
	public ActionMode.Callback createActionModeCallback() {
		return new ActionModeCallback();
	}

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_file_list;
    }

	@Override
    public void onCreateItemMenu(int position, Menu menu) {
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        // Returns without a menu when no cursor is loaded or position is outside it.
        ContentsCursor cursor = itemsView.getContentsCursor();
        if (cursor == null || !cursor.moveToPosition(position)) {
            return;
        }
        final MenuInflater menuInflater = activity.getMenuInflater();
        final boolean isSystemFile = cursor.isLocalFile();
        if (!cursor.isFile()) {
            final String parentId = cursor.getParentId();
            if (isSystemFile) {
                menuInflater.inflate(R.menu.local_files_popup_menu, menu);
            } else {
                // For folders the order is: local folder, then a row whose parent id is shared,
                // then a read-only current folder or no folder at all, then a shared-with-me path,
                // else the full folder menu.
                if (CloudItem.isSharedId(parentId)) {
                    menuInflater.inflate(R.menu.cloud_share_popup_menu, menu);
                } else {
                    if (currentFolder != null ?
                            "read".equals(currentFolder.getPermission()) : true) {
                        menuInflater.inflate(R.menu.cloud_folder_popup_menu_read_permissions, menu);
                    } else {
                        if (CloudItem.isSharedWithMePath(cursor.getPath())) {
                            menuInflater.inflate(R.menu.cloud_folder_popup_menu_share, menu);
                        } else {
                            menuInflater.inflate(R.menu.cloud_folder_popup_menu, menu);
                        }
                    }
                }
            }
            // popupSourceId and popupContentType record the row, 0 for a folder and 1 for a file.
            // saveInstanceState keeps them.
            popupSourceId = cursor.getSourceId();
            popupContentType = 0;
        } else {
            if (isSystemFile) {
                menuInflater.inflate(R.menu.local_files_popup_menu, menu);
                MenuItem shareLinkItem = menu.findItem(R.id.menu_share_link);
                if (shareLinkItem != null) {
                    shareLinkItem.setVisible(true);
                }
                MenuItem localUploadItem = menu.findItem(R.id.menu_local_upload);
                if (localUploadItem != null) {
                    localUploadItem.setVisible(true);
                }
            } else {
                // A file's permission is owner when the current user owns it. Otherwise it is the
                // current folder's permission, or owner when no folder is loaded. Only read
                // selects the read-only menu.
                String permission = TextUtils.equals(cursor.getOwnerId(), UserUtils.getId()) ?
                        "owner" : currentFolder != null ?
                        currentFolder.getPermission() : "owner";
                if ("read".equals(permission)) {
                    menuInflater.inflate(R.menu.cloud_file_popup_menu_read_permissions, menu);
                } else {
                    menuInflater.inflate(R.menu.cloud_file_popup_menu, menu);
                }
            }
            popupSourceId = cursor.getSourceId();
            popupContentType = 1;
        }
        MenuItem downloadMenuItem = menu.findItem(R.id.menu_download);
        if (downloadMenuItem != null) {
            // Only menus that contain menu_download get the offline state applied.
            setDownloadMenuItem(downloadMenuItem, cursor);
        }
    }

    @Override
    public boolean onItemMenuSelected(String sourceId, int categoryId, int menuItemId) {
        ContentsCursor cursor = getCursor();
        // Looks the row up by source id, so the action applies to that item even if its position
        // changed. Returns false when the item is no longer in the cursor.
        if ((cursor != null) && cursor.moveToSourceId(sourceId)) {
            MenuAnalytics.getInstance().trackMenuPreview(getActivity(), cursor, menuItemId);
            return ContentsLogic.getInstance().handleMenuItem(getActivity(), menuItemId, cursor);
        }
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        FragmentActivity activity = getActivity();
        if (!ViewUtils.isActivityAlive(activity)) {
            return false;
        }
        // Without a loaded folder no item is handled, because several branches below read
        // currentFolder.
        if(currentFolder == null) {
        	return false;
        }

        final int itemId = item.getItemId();
        final AppCompatActivity appCompatActivity = (AppCompatActivity)activity;
        ActionBar actionBar = appCompatActivity.getSupportActionBar();
        // Home at a top folder opens the navigation drawer when allowed. In every other case home
        // acts as back.
        if (actionBar != null
                && itemId == android.R.id.home
                && AppPropsController.getInstance()
                        .getNavController(activity)
                        .allowNavigationShow()
                && !canGoUp(currentFolder)) {

            AppPropsController.getInstance().getNavController(activity).show();
            return true;
        }
        if(itemId == android.R.id.home) {
            appCompatActivity.onBackPressed();
            return true;
        }

        // 4shared and reader builds open the current folder via the activity on uploadFromDevice
        // and return. A 4Sync build starts search on menu_upload without returning, so it falls
        // through the checks below and ends with false. Both casts require the activity to
        // implement those types.
        if (PackageUtils.is4shared() || PackageUtils.is4sharedReader()) {
            if (itemId == R.id.uploadFromDevice) {
                ((CloudActivity)activity).openPath(currentFolder.getSourceId());
                return true;
            }
        } else if (PackageUtils.is4Sync()) {
            if (itemId == R.id.menu_upload) {
                ((Previewable)activity).onCursorChanged();
                Intent intent = new Intent(activity, SearchActivity_.class)
                        .putExtra("category",
                                SearchController.SearchCategory.MY_FILES)
                        .putExtra("show_search_box", true);
                startActivity(intent);
            }
        }

        if (itemId == R.id.menu_sort_order) {
            FragmentManager ft = getChildFragmentManager();
            Fragment dialog = new SortOrderDialog();
            Bundle args = new Bundle();
            args.putInt("arg_mode", 0);
            dialog.setArguments(args);
            if (ft != null) {
                // The dialog is added only when no fragment tagged sort_order_dialog exists, so
                // repeated taps open one dialog. commitAllowingStateLoss lets the commit go
                // through even after state has been saved.
                if (ft.findFragmentByTag("sort_order_dialog") == null) {
                    FragmentTransaction retval = ft.beginTransaction();
                    retval.add(dialog, "sort_order_dialog");
                    retval.commitAllowingStateLoss();
                }
            }
            return true;
        } else if (itemId == R.id.menu_view_type) {
            if (itemsView.getViewMode() == ItemsView.ViewMode.LIST) {
                // The first visible position is read before the switch and scrolled to after it,
                // so the same item stays in view.
                int pos = itemsView.getFirstVisiblePosition();
                itemsView.changeViewMode(ItemsView.ViewMode.GRID);
                setViewMode(ItemsView.ViewMode.GRID);
                itemsView.scrollToPosition(pos);
            } else {
                int pos = itemsView.getFirstVisiblePosition();
                itemsView.changeViewMode(ItemsView.ViewMode.LIST);
                setViewMode(ItemsView.ViewMode.LIST);
                itemsView.scrollToPosition(pos);
            }
            goBackOnCloseFolder();
            return true;
        } else if (itemId == R.id.menu_share_current) {
            // The activity must implement NotificationMessageView for this cast to succeed.
            final NotificationMessageView notificationMessageView =
                    (NotificationMessageView) activity;
            notificationMessageView.showDialog(currentFolder.getSourceId(),
                    currentFolder.getName());
            return true;
        } else if (itemId == R.id.newFolder) {
            final AccountInfo folderInfo = currentFolder;
            isSelectFolderMode();

            if(null != folderInfo) {
                GoogleAnalyticsUtils.getInstance().trackAppEvent("My 4shared", "Add - New folder");
                // NewFolderTask is started only when a current folder is loaded.
                PackageUtils.runInBackground(new NewFolderTask(this, activity, 1));
            }
            return true;
        } else if (itemId == R.id.search) {
            // Search opens with the MUSIC category and the search box shown.
            Intent intent = new Intent(activity, SearchActivity_.class)
                    .putExtra("category", SearchController.SearchCategory.MUSIC)
                    .putExtra("show_search_box", true);
            activity.startActivity(intent);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Drives the multi-select action bar. It inflates cloud_contents_action_menu, shows the
     * selection count as the title, shows or hides actions by where the selected items live, and
     * clears the selection when closed.
     */
    private class ActionModeCallback implements ActionMode.Callback {
		public ActionModeCallback() {
		}

		@Override
		public boolean onActionItemClicked(
				final ActionMode mode, final MenuItem item) {
			if(itemsView != null) {
				// The selection is taken when the item is clicked. The cursor is read later inside
				// the posted runnable, and a null cursor makes the action do nothing.
				final SelectedItems selectedItems = new SelectedItems(itemsView.getSelectedItems());

				PackageUtils.runInUIThread(new PackageUtils.ActivityRunnable(getActivity()){
					@Override
					public void run(final Activity activity) {
						ContentsCursor cursor = itemsView.getContentsCursor();
						if(cursor != null) {
							int itemId = item.getItemId();
							ContentsLogic.getInstance().handleMenuAction((FragmentActivity) activity,
									itemId, cursor, selectedItems);
						}
					}
				});
			}
			return true;
		}

		@Override
		public boolean onCreateActionMode(final ActionMode mode,
										   final Menu menu) {
			MenuInflater inflater = mode.getMenuInflater();
			inflater.inflate(R.menu.cloud_contents_action_menu, menu);
			return true;
		}

		@Override
		public void onDestroyActionMode(final ActionMode mode) {
			if(itemsView != null) {
				itemsView.clearSelection();
				// actionMode is cleared before updateActionMode, so that call sees no open mode.
				actionMode = null;
				updateActionMode();
			}
		}

		@Override
		public boolean onPrepareActionMode(final ActionMode mode, final Menu menu) {
			if(itemsView != null) {
				mode.setTitle(String.valueOf(itemsView.getSelectedItems().size()));

                // Outside a shared folder, actions depend on where the selection lives. Inside
                // one, only uninvite is forced visible.
                if (currentFolder == null || (!CloudItem.isSharedId(currentFolder.getSourceId()))) {
                    final SelectedItems selectedItems = itemsView.getSelectedItems();
                    final HashSet<String> files = selectedItems.getFolderSourceIds();
                    files.addAll(selectedItems.getFileSourceIds());

                    // classify the selection as local, cloud or both
                    boolean hasLocal = false;
                    boolean hasCloud = false;
                    for (String sourceId : files) {
                        // An id counts as local when it is a cache key or a local path, and as
                        // cloud otherwise. The loop stops once both kinds are seen. An empty
                        // selection leaves both false and ends as CLOUD.
                        if (!SandboxUtils.isCacheKey(sourceId) && !LocalFileUtils.isLocalPath(sourceId)) {
                            hasCloud = true;
                        } else {
                            hasLocal = true;
                        }
                        if (hasLocal && hasCloud) {
                            break;
                        }
                    }
                    final FilesLocation location;
                    if (hasLocal && hasCloud) {
                        location = FilesLocation.CLOUD_AND_LOCAL;
                    } else if (hasLocal) {
                        location = FilesLocation.LOCAL;
                    } else {
                        location = FilesLocation.CLOUD;
                    }
                    // Cloud-only actions show only for a pure cloud selection, and local ones only
                    // for a pure local one, so a mixed selection hides both groups.
                    final boolean isCloudSelected = location == FilesLocation.CLOUD;
                    final boolean isSomeLocalFile = location == FilesLocation.LOCAL;
                    final boolean isExtractVisible = location == FilesLocation.ARCHIVE;

                    MenuItem shareLinkItem = menu.findItem(R.id.menu_share_link);
                    if (shareLinkItem != null) {
                        shareLinkItem.setVisible(isCloudSelected);
                    }
                    MenuItem downloadItem = menu.findItem(R.id.menu_download);
                    if (downloadItem != null) {
                        downloadItem.setVisible(isCloudSelected);
                    }
                    MenuItem copyMoveItem = menu.findItem(R.id.menu_copy_move);
                    if (copyMoveItem != null) {
                        copyMoveItem.setVisible(isCloudSelected);
                    }
                    MenuItem deleteItem = menu.findItem(R.id.menu_delete);
                    if (deleteItem != null) {
                        deleteItem.setVisible(isCloudSelected);
                    }

                    MenuItem localUploadItem = menu.findItem(R.id.menu_local_upload);
                    if (localUploadItem != null) {
                        localUploadItem.setVisible(isSomeLocalFile);
                    }

                    MenuItem cameraUploadItem = menu.findItem(R.id.menu_camera_upload);
                    if (cameraUploadItem != null) {
                        cameraUploadItem.setVisible(false);
                    }
                    MenuItem removeFromDeviceItem = menu.findItem(R.id.menu_remove_from_device);
                    if (removeFromDeviceItem != null) {
                        removeFromDeviceItem.setVisible(isSomeLocalFile);
                    }
                    MenuItem extractItem = menu.findItem(R.id.menu_extract);
                    if (extractItem != null) {
                        extractItem.setVisible(isExtractVisible);
                    }

                    // After the location rules, delete is hidden again when the folder is
                    // read-only or none is loaded.
                    if (currentFolder == null ? true : "read".equals(currentFolder.getPermission())) {
                        if (!(currentFolder != null && CloudItem.isSharedId(currentFolder.getSourceId()))) {
                            MenuItem readOnlyDeleteItem = menu.findItem(R.id.menu_delete);
                            if (readOnlyDeleteItem != null) {
                                readOnlyDeleteItem.setVisible(false);
                            }
                        }
                    }
                } else {
                    MenuItem uninviteItem = menu.findItem(R.id.menu_uninvite);
                    if (uninviteItem != null) {
                        uninviteItem.setVisible(true);
                    }
                }
			}
			return true;
		}
	}

	/**
	 * Always shows the item. A row available offline disables the item and greys the whole title
	 * with menu_text_disabled_color. A synchronized row that is not yet available shows the
	 * downloading text, and any other row shows the download text.
	 */
	public static void setDownloadMenuItem(MenuItem menuItem, ContentsCursor cursor) {
        final boolean isDownloaded = cursor.isAvailableOffline();
        final boolean isCustodied = cursor.isSynchronized();
        menuItem.setVisible(true);
        menuItem.setEnabled(!isDownloaded);
        final String text = PackageUtils.getString(isDownloaded
                        ? R.string.context_menu_downloaded
                        : isCustodied
                        ? R.string.context_menu_downloading
                        : R.string.context_menu_download
        );
        if(isDownloaded) {
            SpannableString string = new SpannableString(text);
            int color = ResourcesCompat.getColor(
                    PackageUtils.getResources(),
                    R.color.menu_text_disabled_color,
                    null
            );
            ForegroundColorSpan foregroundColorSpan =
                    new ForegroundColorSpan(color);
            string.setSpan(foregroundColorSpan, 0, string.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            menuItem.setTitle(string);
        } else {
            menuItem.setTitle(text);
        }
    }

    @Subscribe
    public void onTabTapAgainEvent(TabTapAgainEvent tabEvent) {
        // Re-tapping My Files or Shared with me first scrolls to the top. A tap when already at
        // the top resets the tab to its default folder and saves it. Either way, the folder's
        // saved position is dropped.
        switch (tabEvent.tab) {
            case MY_FILES:
            case SHARED_WITH_ME:
                if(currentFolder != null) {
                    removeSavedPosition(currentContentsMatchId(), currentFolder.getSourceId());
                }
                boolean isFirst = true;
                if (itemsView != null) {
                    // Without itemsView, isFirst stays true, so the tap goes straight to the
                    // folder reset.
                    isFirst = itemsView.getFirstVisiblePosition() == 0;
                }
                if (!isFirst) {
                    itemsView.scrollToTop();
                } else if (tabEvent.tab == NavigationItem.Tab.SHARED_WITH_ME) {
                    preferences.lastSharedWithMeFolderId().put("ggFKXjP8");
                    loadFolder("ggFKXjP8");
                } else {
                    preferences.lastMyFilesFolderId().put(UserUtils.getPackageData());
                    loadFolder(UserUtils.getPackageData());
                }
                break;
            default:
                break;
        }
    }

    @Subscribe
    public void onUnsubscribeEvent(UnsubscribeEvent event) {
        // Ignored when no cursor is loaded. Otherwise ContentsLogic.moveToTrash gets the cursor
        // and the event's source id.
        ContentsCursor cursor = getCursor();
        if (cursor != null) {
            ContentsLogic.getInstance().moveToTrash(cursor, event.getSourceId());
        }
    }
}
