/*
 * Routes user actions on cloud and local items to background tasks, provider batch operations and
 * dialogs. These actions are menu commands, activity results, the preview's action button, and
 * upload and download progress controls. handleMenuAction is the hub: it builds a SelectedItems,
 * either from the given selection or from the cursor's current row, and dispatches on the menu id.
 * Uploads run uploadSelection, then uploadItems off the UI thread, where resolveFile maps source
 * ids to local files. Two fields are shared: trashHelper, which feeds every trash, delete-forever
 * and rename task, and pendingIds. pendingIds records files that must be added to the account
 * before they can download; registerReceiver must run before fileAddedReceiver can clear those
 * entries.
 */
package com.lanvilor.logic;

import analytics.AnalyticsKeys;
import app.async.Threads;
import common.CancelDownloadsTask;
import app.dispatch.ConfirmationDialog;
import common.ContentValuesUtils;
import app.dispatch.IntentDispatchTask;
import common.RenameDialog;
import app.actions.AddToAccountTask;
import actions.CancelAllTask;
import app.actions.CancelUploadTask;
import app.actions.CloudSyncRunnable;
import app.actions.CopyMoveDialogTask;
import actions.DeleteForeverTask;
import app.actions.ExportSelectedRunnable;
import app.actions.FileRenameRequest;
import app.actions.SelectedItemsTasks;
import app.actions.SyncRefreshCallback;
import app.actions.SyncStatusCallback;
import app.actions.TrashHelper;
import actions.UnsubscribeCallback;
import app.actions.UploadFolderContentsTask;
import events.BusProvider;
import app.api.DownloadUtils;
import events.ChaptersShownEvent;
import events.PageSelectedEvent;
import events.SearchInBookEvent;
import com.lanvilor.upload.FolderIdProvider;
import internal.CancelDownloadsRunnable;
import app.preview.DetailsPreviewFragment;
import app.preview.SearchSource;
import app.threading.DelayedTokenQueue;
import tracking.UploadTracker;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentProviderOperation;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import androidx.appcompat.widget.LambdaGroup;
import com.lanvilor.CloudActivity;
import com.lanvilor.CloudActivity_;
import com.lanvilor.SelectedItems;
import com.lanvilor.activities.AbuseActivity;
import com.lanvilor.activities.Previewable;
import com.lanvilor.ads.AdsBannerTask;
import com.lanvilor.ads.AdsTask;
import com.lanvilor.ads.AdsUiTask;
import com.lanvilor.app.R;
import com.lanvilor.app.SelectFolderActivity;
import com.lanvilor.client.CloudFile;
import com.lanvilor.client.CloudItem;
import com.lanvilor.client.SourceItem;
import com.lanvilor.core.AccountInfo;
import com.lanvilor.core.ContentsCursor;
import com.lanvilor.core.CursorWrapperEx;
import com.lanvilor.core.ShareUtils;
import com.lanvilor.platform.BatchOperation;
import com.lanvilor.platform.CloudItemRepository;
import com.lanvilor.platform.FileProcessor;
import com.lanvilor.prefs.PrefsHolder;
import com.lanvilor.provider.CloudContract;
import com.lanvilor.sdk.wrapper.Api;
import com.lanvilor.sdk.wrapper.utils.DoubleTapGuard;
import com.lanvilor.sdk.wrapper.utils.GoogleAnalyticsUtils;
import com.lanvilor.sdk.wrapper.utils.PackageUtils;
import com.lanvilor.syncadapter.SyncService;
import com.lanvilor.utils.ConvertUtils;
import com.lanvilor.utils.Log;
import com.lanvilor.utils.MediaStoreUtils;
import com.lanvilor.utils.SandboxUtils;
import com.lanvilor.utils.StringUtils;
import com.lanvilor.utils.UserUtils;
import com.lanvilor.utils.ViewUtils;
import com.lanvilor.views.booksettings.BookSettingsController;
import com.lanvilor.views.items.IProgressItem;
import com.lanvilor.views.placeholders.PlaceholdersController;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;

public class ContentsLogic {

    /**
     * Read when each trash, delete-forever or rename task is built and handed to that task, so a
     * later change to this field does not reach tasks already queued.
     */
    TrashHelper trashHelper;

    /**
     * Marker interface with no methods; the cancel branch of onActivityResult casts any held
     * listener to DetailsPreviewFragment, so a listener must be of that class.
     */
    @Deprecated
    public interface ResultListener {
    }

    /**
     * Ignores its argument and sets resultListener to null, so after any call the cancel branch of
     * onActivityResult finds no listener to notify.
     */
    @Deprecated
    public void setListener(@Nullable ResultListener listener) {
        resultListener = null;
    }

    /**
     * Looks up a child of the user's root folder named after the device model and returns its
     * source id. If the folder is missing and create is true, it queues an insert of a new folder
     * row, but the method still returns null then, so a caller that needs the id must look it up
     * again later. It also returns null when there is no root folder id.
     */
    public String getOrCreateShareFolder(boolean create) {
        String rootFolderId = UserUtils.getRootFolderId();
        if (!TextUtils.isEmpty(rootFolderId)) {
            // The name depends on Build.MODEL: a model of "X1" gives "Shared from X1", which is
            // both the lookup name and the name of a created folder.
            String folderName = String.format("Shared from %s", Build.MODEL);
            SourceItem folder = CloudItemRepository.findChildByName(rootFolderId, folderName);
            if (folder != null) {
                return folder.getSourceId();
            }

            if (create) {
                ContentValues folderContent = new ContentValues();
                folderContent.put("name", folderName);
                folderContent.put("parent_id", rootFolderId);
                folderContent.put("owner_id", UserUtils.getId());
                // The path is relative to the account root: File.separator followed by the name,
                // e.g. "/Shared from X1" on Android.
                folderContent.put("path", File.separator + folderName);
                // The synchronized column holds the current time in milliseconds.
                folderContent.put("synchronized", System.currentTimeMillis());

                Uri subFolderUri = CloudContract.Folders.getSubfoldersUri(rootFolderId);
                BatchOperation batch = new BatchOperation();
                batch.addInsert(subFolderUri, folderContent, null, null);
                // The new row is inserted through the root folder's subfolders URI; REFRESH_ACTION
                // is the callback for when the batch completes.
                batch.execute(SyncStatusCallback.REFRESH_ACTION);
            }
        }
        return null;
    }

    /**
     * Returns true only for a RESULT_OK with one of the request codes handled below; unknown
     * codes, cancels and other result codes return false, so the caller can pass them on to other
     * handlers.
     */
    public boolean onActivityResult(FragmentActivity activity, int requestCode, int resultCode, Intent data) {
        // Strip the fragment index from the request code
        if ((requestCode >> 16) != 0) {
            requestCode = requestCode & 0xFFFF;
        }
        switch (resultCode) {
            case Activity.RESULT_OK:
                switch (requestCode) {
                    case 300:
                        // A missing extra counts as not allowed.
                        boolean allow = data.getBooleanExtra("result_allow_search", false);
                        SyncService.setAllowSearch(allow);
                        return true;

                    case 500:
                        PlaceholdersController.Flow flow = PlaceholdersController.Flow.fromInt(data.getIntExtra("flow", PlaceholdersController.Flow.NONE.ordinal()));
                        PlaceholdersController.ButtonFlow buttonFlow = PlaceholdersController.ButtonFlow.fromInt(data.getIntExtra("button_flow", PlaceholdersController.ButtonFlow.NONE.ordinal()));
                        // Only the button flow decides what happens. A missing extra maps to the
                        // NONE ordinal and reaches the default branch, which does nothing, but the
                        // case still returns true.
                        switch (buttonFlow) {
                            case SEARCH_FILES:
                            case SAVE_FILES:
                                if (PackageUtils.is4shared()) {
                                    PackageUtils.runInUIThread(new androidx.activity.RunnableGroup(activity, 7));
                                }
                                break;

                            case SHARE_FILE:
                            case UPLOAD_FILE:
                                // Start upload action on the specific ACTIVITY
                                if (activity instanceof CloudActivity) {
                                    CloudActivity cloudActivity = (CloudActivity) activity;

                                    Fragment mainFragment = cloudActivity.getMainFragment();
                                    if (mainFragment instanceof SearchSource) {
                                        String sourceId = null;
                                        AccountInfo placeholder = ((SearchSource) mainFragment).getPlaceholder();
                                        if (placeholder != null) {
                                            sourceId = placeholder.getSourceId();
                                            // The source id of a shared placeholder is swapped for
                                            // UserUtils.getPackageData(), so the upload targets
                                            // that value instead of the shared item.
                                            if (CloudItem.isSharedId(sourceId)) {
                                                sourceId = UserUtils.getPackageData();
                                            }
                                        }

                                        if (!TextUtils.isEmpty(sourceId)) {
                                            final Bundle args = new Bundle(2);
                                            // The arguments carry the analytics event, serialised
                                            // to JSON with Gson, under "intent_action", and
                                            // "open_feed" set to true. addFromDevice receives the
                                            // resolved source id.
                                            args.putString("intent_action", ConvertUtils.getGson()
                                                    .toJson(new GoogleAnalyticsUtils.EventInfo(
                                                            GoogleAnalyticsUtils.TrackerName.WIZARD_TRACKER,
                                                            buttonFlow.getValue(),
                                                            GoogleAnalyticsUtils.EVENT_NAMES)));
                                            args.putBoolean("open_feed", true);
                                            cloudActivity.addFromDevice(sourceId, args);
                                        }
                                    }
                                }
                                break;

                            default:
                                break;
                        }
                        return true;

                    case 600:
                        int pageNumber = data.getIntExtra("result_selected_page", -1);
                        // The default of -1 is ignored; pages are 0-based, so 0 is the first page.
                        if (pageNumber >= 0) {
                            BusProvider.getBus().post(new PageSelectedEvent(pageNumber));
                        }
                        return true;

                    case 2001:
                        // The next three codes each hand the whole result intent to a task: the
                        // two UI tasks are posted to the main thread and the dispatch task runs in
                        // the background.
                        Threads.postToMain(new AdsUiTask(data, 2));
                        return true;

                    case 102:
                        Threads.postToMain(new AdsBannerTask(this, data, 2));
                        return true;

                    case 103:
                        PackageUtils.runInBackground(new IntentDispatchTask(data, 3));
                        return true;

                    case 200:
                        String uploadFolderId = data.getStringExtra("folder_id");
                        // Uploads the returned selection with the default upload type and
                        // remembers the source directory.
                        uploadSelection((SelectedItems) data.getParcelableExtra("source_id"), uploadFolderId, null, true);
                        return true;

                    case 101:
                        String folderLocalPath = data.getStringExtra("result_folder_path");
                        String destFolderId = data.getStringExtra("folder_id");
                        // A whole local folder is uploaded as a simple upload through
                        // UploadFolderContentsTask, posted to the main thread.
                        Threads.postToMain(new UploadFolderContentsTask(folderLocalPath, destFolderId, Api.UploadType.SIMPLE_UPLOAD));
                        return true;

                    case 202:
                        String uploadPhotosFolderId = data.getStringExtra("folder_id");
                        // Photos are uploaded with the camera upload type, and the source
                        // directory is not saved.
                        uploadSelection((SelectedItems) data.getParcelableExtra("source_id"), uploadPhotosFolderId, Api.UploadType.CAMERA_UPLOAD, false);
                        return true;

                    case 100:
                        String localPath = data.getStringExtra("result_folder_path");
                        String resultAction = data.getStringExtra("action");
                        // The chosen directory is saved; the second argument is true only when the
                        // action equals "action.just_once", any other action passes false. If the
                        // intent carries a selection, the download of those items to that
                        // directory starts next.
                        DownloadUtils.saveDownloadDir(localPath, "action.just_once".equals(resultAction));

                        if (data.hasExtra("source_id")) {
                            SelectedItemsTasks.runInBackground((SelectedItems) data.getParcelableExtra("source_id"), localPath);
                        }
                        return true;

                    case 201:
                        SelectedItems items = (SelectedItems) data.getParcelableExtra("source_id");
                        if (items != null && items.size() > 0) {
                            // The first element of a HashSet has no defined order, so when several
                            // files come back any one of them may become the avatar. A null media
                            // file leaves the avatar unchanged.
                            String sourceId = (String) items.getFileSourceIds().toArray()[0];
                            File file = MediaStoreUtils.getMediaFile(sourceId);
                            if (file != null) {
                                SyncService.updateUserAvatar(file);
                            }
                        }
                        return true;
                }//switch
                // Reached when an OK result has an unhandled request code; the method then returns
                // false.
                break;

            case Activity.RESULT_CANCELED:
                // The listener receives the request code after the fragment index has been masked
                // off.
                ContentsLogic.ResultListener listener = resultListener;
                if (listener != null) {
                    ((DetailsPreviewFragment) listener).onProgressReset(requestCode);
                }
                break;
        }
        return false;
    }

    /**
     * The receiver is registered with the local broadcast manager, so it only sees
     * "file_added_to_account" broadcasts sent within this app's process.
     */
    void registerReceiver() {
        PackageUtils.getLocalBroadcastManager().registerReceiver(fileAddedReceiver, new IntentFilter("file_added_to_account"));
    }

    /**
     * The broadcast carries "original_id" and "new_id". Only ids that the download branch of
     * handleMenuAction put into pendingIds trigger anything. Because remove both tests and clears
     * the entry, a second broadcast for the same id does nothing. The AdsTask receives the new id
     * of the added file, not the original one.
     */
    private final BroadcastReceiver fileAddedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String originalId = intent.getStringExtra("original_id");
            if (pendingIds.remove(originalId) != null) {
                originalId = intent.getStringExtra("new_id");
                Threads.postToMain(new AdsTask(originalId, 1));
            }
        }
    };

    /**
     * Applies a folder-picker result. It reads the action, the target folder, the selection and
     * the dialog type, which defaults to COPY_MOVE. First it swaps in linked copies that already
     * exist in the target. Then it either issues copy or move provider updates, or posts an
     * add-to-account task with a download analytics event or a toast.
     */
    public static void handleSelectFolderResult(ContentsLogic logic, @NonNull Intent data) {
        String action = data.getStringExtra("select.folder.action");
        String folderId = data.getStringExtra("select.folder.folder_id");
        SelectedItems selected = (SelectedItems) data.getParcelableExtra("selected_items");
        SelectFolderActivity.SelectDialogType rType = SelectFolderActivity.SelectDialogType.fromInt(data.getExtras()
                .getInt("dialog_type", SelectFolderActivity.SelectDialogType.COPY_MOVE.toInt()));

        CloudItem folder = CloudItemRepository.getItemBySourceId(folderId, false);
        if (rType == SelectFolderActivity.SelectDialogType.DOWNLOAD && folder != null) {
            // A DOWNLOAD result remembers the folder's local path as the download directory, only
            // when the folder row exists.
            DownloadUtils.saveDownloadDir(folder.getLocalPath(), "action.just_once".equals(action));
        }

        // Ids that already have a linked copy with a source link in the target folder are swapped
        // for that copy's id, in the selection itself: getFileSourceIds() gives a copy, which the
        // loop runs over.
        Iterator<String> iterator = selected.getFileSourceIds().iterator();
        ArrayList<String> linkedIds = new ArrayList<>();
        while (iterator.hasNext()) {
            String sourceId = iterator.next();
            CloudFile cloudFile = null;
            // Finds a row in the target folder whose link_source_id is the selected id; only the
            // first returned row is used.
            ArrayList<CloudFile> files = FileProcessor.toList(PackageUtils.getContentResolver()
                    .query(CloudContract.Files2.getSearchOrAllUri(false), null,
                            "link_source_id=? AND parent_id=?", new String[]{sourceId, folderId}, null));
            if (files.size() > 0) {
                cloudFile = files.get(0);
            }
            // A linked row without a source link is ignored, so the original id stays in the
            // selection.
            if (cloudFile != null && !TextUtils.isEmpty(cloudFile.getSourceLink())) {
                // Use the copy already linked in the target folder
                selected.remove(sourceId, true);
                linkedIds.add(cloudFile.getSourceId());
            }
        }
        // The ids are added after the scan, so they are not looked up themselves. Example:
        // selection {a, b}, where the target holds c linked to a with a source link, ends as {b,
        // c}.
        for (String linkedId : linkedIds) {
            selected.addFile(linkedId);
        }

        if (rType == SelectFolderActivity.SelectDialogType.COPY_MOVE) {
            // Only "select.folder.action.move" moves; any other action, including none, copies.
            boolean isMove = "select.folder.action.move".equals(action);
            Uri filesUri = CloudContract.Files2.getSearchOrAllUri(false);
            Uri folderUri = CloudContract.Folders.getFoldersUri();
            if (isMove) {
                // A move keeps the normal files and folders URIs and passes the target in a
                // "move_to" query parameter; a copy uses getCopyToUri for files and a "copy_to"
                // parameter for folders.
                filesUri = filesUri.buildUpon().appendQueryParameter("move_to", folderId).build();
                folderUri = folderUri.buildUpon().appendQueryParameter("move_to", folderId).build();
            } else {
                filesUri = CloudContract.Files2.getCopyToUri(folderId);
                folderUri = folderUri.buildUpon().appendQueryParameter("copy_to", folderId).build();
            }

            HashSet<String> fileIds = selected.getFileSourceIds();
            BatchOperation batch = new BatchOperation();

            // No column values are sent, so the whole operation is described by the URI and the
            // source-id selection.
            ContentValues values = null;
            batch.addUpdate(filesUri, values, CloudContract.FolderUris.getSourceIdsSelection(fileIds), null);
            // Files and folders go in two separate batches, each executed with
            // SyncRefreshCallback.
            batch.execute(SyncRefreshCallback.instance);

            HashSet<String> folderIds = selected.getFolderSourceIds();
            batch = new BatchOperation();
            batch.addUpdate(folderUri, values, CloudContract.FolderUris.getSourceIdsSelection(folderIds), null);
            batch.execute(SyncRefreshCallback.instance);
        } else {
            // Every type other than COPY_MOVE posts AddToAccountTask; the switch below only adds
            // analytics or a toast.
            Threads.postToMain(new AddToAccountTask(logic, selected, folderId));
            switch (rType) {
                case DOWNLOAD:
                    // The labels record where the download goes and whether the choice is
                    // remembered. A target equal to UserUtils.getPackageData() with
                    // "action.just_once" gives "Path", "My Storage", "Just once"; any other folder
                    // with another action gives "Path", "Other", "Always".
                    String notificationContext = GoogleAnalyticsUtils.joinLabels("Path",
                            TextUtils.equals(folderId, UserUtils.getPackageData()) ? "My Storage" : "Other",
                            "action.just_once".equals(action) ? "Just once" : "Always");
                    GoogleAnalyticsUtils.getInstance().sendEvent(GoogleAnalyticsUtils.TrackerName.APP_TRACKER,
                            "Event",
                            "Download",
                            notificationContext);
                    break;
                case ADD_TO_ACCOUNT:
                    String str = PackageUtils.getAppContext().getString(R.string.add_file_to_account);
                    // One item, or an empty selection, uses the singular text; with more items the
                    // count is passed as a string, e.g. 3 gives add_files_to_account with "3".
                    int count = selected.size();
                    if (count > 1) {
                        str = PackageUtils.getAppContext().getString(R.string.add_files_to_account, String.valueOf(count));
                    }
                    ViewUtils.showToast(str, Toast.LENGTH_LONG);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Answer of the keep-or-remove dialog for a selection with local copies: 1 keeps the local
     * copies and only trashes the cloud items; any other value trashes the local copies too.
     */
    public static void handleKeepFileChoice(ContentsLogic logic, SelectedItems items, int choice) {
        final boolean withLocal = choice != 1;
        final TrashHelper trashHelper = logic.trashHelper;
        // The helper is read now, and the move runs off the UI thread.
        PackageUtils.runInNotUIThread(() -> TrashHelper.moveToTrash(trashHelper, withLocal, items));
    }

    /**
     * Runs a context-menu action on the given items, as handleMenuAction does.
     */
    public boolean onContextMenuItem(FragmentActivity activity, int itemId, SelectedItems items, ContentsCursor cursor) {
        return handleMenuAction(activity, itemId, cursor, items);
    }

    /**
     * Acts on the cursor's current row alone, with no selection.
     */
    public boolean handleMenuItem(FragmentActivity activity, int itemId, ContentsCursor cursor) {
        return handleMenuAction(activity, itemId, cursor, null);
    }

    /**
     * Returns false when DoubleTapGuard rejects a repeated tap on this id or when the id is not
     * handled. Single-item actions return whether they ran, and every other handled id returns
     * true. The cursor must be non-null whenever selectedItems is null, and most branches read it
     * anyway.
     */
    public boolean handleMenuAction(FragmentActivity activity, int itemId, ContentsCursor cursor, SelectedItems selectedItems) {
        if (!DoubleTapGuard.allowTapForId(itemId)) {
            return false;
        }
        SelectedItems items;
        if (selectedItems != null) {
            // With a selection, the cursor only supplies the URI when the selection lacks one;
            // without a selection, the cursor's current row becomes a one-item selection.
            items = new SelectedItems(selectedItems);
        } else {
            items = new SelectedItems();
            items.setUri(cursor.getContentsUri());
            items.addItem(cursor.getSourceId(), cursor.isFile());
        }
        if (items.getUri() == null) {
            items.setUri(cursor.getContentsUri());
        }

        if (itemId == R.id.menu_delete_forever) {
            // Delete forever acts on the cursor's current row only, never on the other selected
            // items.
            Threads.postToMain(new DeleteForeverTask(trashHelper, cursor.getSourceId(), cursor.isFile(), 0));
            return true;
        }
        if (itemId == R.id.menu_restore) {
            BatchOperation batch = new BatchOperation();
            ContentValues values = new ContentValues();
            // The state is set on the trash URI for a file or a folder, chosen by the row type.
            values.put("state", Integer.valueOf(CloudContract.StateValues.STATE_RESTORING_FROM_TRASH.getValue()));
            String sourceId = cursor.getSourceId();
            batch.add(ContentProviderOperation.newUpdate(cursor.isFile()
                            ? CloudContract.TrashUris.getTrashFileUri(sourceId) : CloudContract.TrashUris.getTrashFolderUri(sourceId))
                    .withValues(values).build());
            batch.execute(SyncStatusCallback.REFRESH_ACTION);
            return true;
        }
        if (itemId == R.id.menu_add_to_account) {
            // Clears the row from pendingIds so that adding it here does not trigger the ad task
            // meant for download-driven adds. The task's flag is false here and true in the
            // download branch.
            synchronized (pendingIds) {
                pendingIds.remove(cursor.getSourceId());
            }
            // The cast requires this object to be a ContentsManager, which is what getInstance
            // returns.
            ContentsManager manager = (ContentsManager) this;
            DelayedTokenQueue.postWithToken("", new AddItemsTask(manager, items, false), 0L);
            return true;
        }
        if (itemId == R.id.menu_rename) {
            RenameDialog.show(activity, PackageUtils.getString(R.string.file_new_name), cursor.getName(), cursor.isFile(),
                    cursor.isSharedFile(), cursor.getParentId(), cursor.getSourceId());
            return true;
        }
        if (itemId == R.id.menu_delete) {
            // The user is asked unless "use always" is true and a remembered action other than -1
            // exists. A remembered 2 also removes the local files; any other remembered value
            // keeps them. Example: use always true and action 2 give fromDevice true.
            if (!PrefsHolder.getUserPrefs().isUseAlways().getOr(Boolean.FALSE).booleanValue()
                    || PrefsHolder.getUserPrefs().currentAction().get().intValue() == -1) {
                // No remembered choice: ask the user
                PackageUtils.runInNotUIThread(new ActionRunnable(this, items, activity, 0));
            } else {
                boolean fromDevice = PrefsHolder.getUserPrefs().currentAction().getOr(Integer.valueOf(-1)).intValue() == 2;
                TrashHelper helper = trashHelper;
                SelectedItems selection = items;
                PackageUtils.runInNotUIThread(() -> TrashHelper.moveToTrash(helper, fromDevice, selection));
            }
            return true;
        }
        if (itemId == R.id.menu_copy_move) {
            Threads.postToMain(new CopyMoveDialogTask(items, activity));
            return true;
        }
        if (itemId == R.id.menu_download) {
            // A row from a global search that the user does not own, with no local file, must
            // first be added to the account. Its file ids go into pendingIds, so fileAddedReceiver
            // can act once each add completes.
            if (cursor.isGlobalNonUser() && FileProcessor.resolveFile(cursor) == null) {
                if (items.size() > 0) {
                    for (String sourceId : items.getFileSourceIds()) {
                        pendingIds.put(sourceId, sourceId);
                    }
                    ContentsManager manager = (ContentsManager) this;
                    DelayedTokenQueue.postWithToken("", new AddItemsTask(manager, items, true), 0L);
                }
            } else {
                String localPath = cursor.getLocalPath();
                String linkSourceId = cursor.getLinkSourceId();
                // A global row that links to one of the user's files downloads that linked file,
                // and the selection is replaced by that single file.
                if (cursor.isGlobalNonUser() && !TextUtils.isEmpty(linkSourceId)) {
                    CloudFile linkedFile = FileProcessor.getFileBySourceId(linkSourceId);
                    if (linkedFile != null) {
                        localPath = linkedFile.getLocalPath();
                        items = new SelectedItems();
                        items.setUri(linkedFile.getContentUri());
                        items.addItem(linkedFile.getSourceId(), true);
                    }
                }
                // The download target is the parent directory of the local path, e.g.
                // "/sd/Docs/a.pdf" gives "/sd/Docs"; with no path nothing starts, but the action
                // still counts as handled.
                if (!TextUtils.isEmpty(localPath)) {
                    SelectedItemsTasks.runInBackground(items, new File(localPath).getParent());
                }
            }
            return true;
        }
        if (itemId == R.id.menu_share_link) {
            // A single item opens the share sheet (ContentsLoadTask). Otherwise the file URLs of all selected
            // rows are joined by newlines, so two files give "url1\nurl2".
            if (!runForSingleItem(items, new SingleItemAction(activity, cursor) {
                @Override
                public void execute(FragmentActivity activity, ContentsCursor cursor) {
                    ContentsManager manager = (ContentsManager) ContentsLogic.this;
                    DelayedTokenQueue.postWithToken("", new ContentsLoadTask(manager, activity, cursor), 0L);
                }
            })) {
                // SelectedContentsCursor walks only the rows of the cursor that are in the
                // selection; its count sizes the list.
                SelectedContentsCursor selectedCursor =
                        new SelectedContentsCursor(cursor, items);
                ArrayList<String> links = new ArrayList<>(selectedCursor.getCount());
                if (selectedCursor.moveToFirst()) {
                    do {
                        links.add(selectedCursor.getFileUrl());
                    } while (selectedCursor.moveToNext());
                }
                ShareUtils.showShareChooser(activity, "", TextUtils.join("\n", links), null, true);
            }
            return true;
        }
        if (itemId == R.id.menu_share) {
            // Returns false when the selection is not a single item, e.g. two files, so nothing is
            // shared.
            return runForSingleItem(items, new SingleItemAction(activity, cursor) {
                @Override
                public void execute(FragmentActivity activity, ContentsCursor cursor) {
                    ContentsManager manager = (ContentsManager) ContentsLogic.this;
                    DelayedTokenQueue.postWithToken("", new ContentsLoadTask(manager, activity, cursor), 0L);
                }
            });
        }
        if (itemId == R.id.open_details) {
            return runForSingleItem(items, new SingleItemAction(activity, cursor) {
                @Override
                public void execute(FragmentActivity activity, ContentsCursor cursor) {
                    // Details open only when the host activity implements Previewable; otherwise
                    // the action runs and does nothing.
                    if (activity instanceof Previewable) {
                        ((Previewable) activity).showDetails(cursor.getSourceId());
                    }
                }
            });
        }
        if (itemId == R.id.menu_export) {
            PackageUtils.runInBackground(new ExportSelectedRunnable(items, false, false));
            return true;
        }
        if (itemId == R.id.menu_uninvite) {
            // Exactly one item gets the singular confirmation text; any other count gets the
            // plural one.
            int count = items.size();
            ConfirmationDialog.showConfirmation(activity.getSupportFragmentManager(), activity.getString(R.string.menu_unsubscribe_shared_dir),
                    activity.getResources()
                            .getString(count == 1 ? R.string.dialog_confirm_unsubscribe : R.string.dialog_confirm_unsubscribe_multi),
                    null, null, new UnsubscribeCallback(items));
            return true;
        }
        if (itemId == R.id.menu_upload) {
            String folderId;
            // The destination comes only from a FolderIdProvider activity. The activity finishes
            // even when no folder id is found, and then nothing is uploaded.
            if (activity instanceof FolderIdProvider) {
                folderId = ((FolderIdProvider) activity).getFolderId();
            } else {
                folderId = null;
            }
            if (!TextUtils.isEmpty(folderId)) {
                uploadSelection(items, folderId, null, true);
            }
            activity.finish();
            return true;
        }
        if (itemId == R.id.menu_local_upload) {
            // A FolderIdProvider activity supplies the folder, saves the source directory and is
            // finished afterwards. Otherwise the cursor's parent folder is the target, nothing is
            // saved and the activity stays open.
            boolean hasFolderProvider = activity instanceof FolderIdProvider;
            String folderId;
            if (hasFolderProvider) {
                folderId = ((FolderIdProvider) activity).getFolderId();
            } else {
                folderId = cursor.getParentId();
            }
            if (!TextUtils.isEmpty(folderId)) {
                uploadSelection(items, folderId, null, hasFolderProvider);
            } else {
                Log.warn("ContentsLogic", "Upload fail: destFolderId is null");
            }
            if (hasFolderProvider) {
                activity.finish();
            }
            return true;
        }
        if (itemId == R.id.menu_remove_from_device) {
            removeFromDevice(activity, items);
            return true;
        }
        if (itemId == R.id.menu_remove_from_library) {
            // Only the library's rows go; the files stay on the device.
            TrashHelper helper = trashHelper;
            SelectedItems selection = items;
            PackageUtils.runInNotUIThread(() -> TrashHelper.moveToTrash(helper, false, selection));
            return true;
        }
        if (itemId == R.id.menu_report_abuse) {
            return runForSingleItem(items, new SingleItemAction(activity, cursor) {
                @Override
                public void execute(FragmentActivity activity, ContentsCursor cursor) {
                    // The name is joined with a space and trimmed, so an empty first name does not
                    // leave a leading space.
                    activity.startActivity(new Intent(activity, AbuseActivity.class)
                            .putExtra("arg_file_url", cursor.getFileUrl())
                            .putExtra("arg_name", StringUtils.concatStrings(UserUtils.getFirstName(), " ", UserUtils.getLastName()).trim())
                            .putExtra("arg_email", UserUtils.getEmail()));
                }
            });
        }
        if (itemId == R.id.menu_books_settings) {
            BookSettingsController controller = BookSettingsController.getInstance();
            Threads.runOnActivity(activity, new LambdaGroup(controller, 9));
            return true;
        }
        if (itemId == R.id.menu_books_search) {
            BusProvider.getBus().post(new SearchInBookEvent());
            return true;
        }
        if (itemId == R.id.menu_books_chapters) {
            BusProvider.getBus().post(new ChaptersShownEvent());
            return true;
        }
        if (itemId == R.id.menu_cancel_all) {
            PackageUtils.runInNotUIThread(CancelAllTask.instance);
            return true;
        }
        if (itemId == R.id.menu_cancel) {
            // Both download and upload cancellation are posted for the same selection, so
            // whichever transfer is running for an item stops.
            Threads.postToMain(new CancelDownloadsTask(this, items, 2));
            Threads.postToMain(new CancelUploadTask(this, items));
            return true;
        }
        return false;
    }

    //////////////////////////////////////////////////////////////////////////////////////////////

    public static void onFabClick(FragmentActivity activity, ContentsCursor cursor) {
        boolean isMedia = cursor.isMediaSource();
        boolean isNeedSync = !isMedia && cursor.needsSync();
        if (cursor.isGlobalNonUser() && !isNeedSync && !isMedia) {
            // Global search mode and not contains data in app
            GoogleAnalyticsUtils.getInstance().trackAppEvent("File Preview - Search", "FAB - Download");
            getInstance().handleMenuAction(activity, R.id.menu_download, cursor, null);
        } else {
            GoogleAnalyticsUtils.getInstance().trackAppEvent(isMedia ? "File Preview - Local" : "File Preview", "FAB - Share");
            getInstance().handleMenuAction(activity, R.id.menu_share, cursor, null);
        }
    }

    /**
     * Delegates to ContentsManager with the application context, so every caller gets the
     * manager's shared instance.
     */
    public static synchronized ContentsLogic getInstance() {
        return ContentsManager.getInstance(PackageUtils.getAppContext());
    }

    /**
     * Does nothing when items is null or the folder id is empty, and a null type becomes
     * SIMPLE_UPLOAD. File ids that resolve to local files are uploaded together in one call;
     * unresolved ids are skipped. Each resolved folder gets its own UploadFolderContentsTask.
     * parentDir comes from the first resolved entry, files before folders, and is saved as
     * "upload_dir_location" only for simple uploads with saveLocation true. For example,
     * /sd/Pics/a.jpg saves "/sd/Pics".
     */
    public static void uploadItems(ContentsLogic logic, SelectedItems items, String folderId, Api.UploadType type,
                                   boolean saveLocation) {
        if (items != null && !TextUtils.isEmpty(folderId)) {
            if (type == null) {
                type = Api.UploadType.SIMPLE_UPLOAD;
            }
            File parentDir = null;
            HashSet<String> fileIds = items.getFileSourceIds();
            if (fileIds.size() > 0) {
                ArrayList<Api.FileEntry> entries = new ArrayList<>(fileIds.size());
                for (String sourceId : fileIds) {
                    Api.FileEntry entry = logic.resolveFile(sourceId);
                    if (entry != null) {
                        if (parentDir == null) {
                            parentDir = entry.file.getParentFile();
                        }
                        entries.add(entry);
                    }
                }
                // Called whenever the selection has file ids, with whichever entries resolved.
                Api.addFilesUpload(Api.getInstance(), entries, folderId, type, new Intent(PackageUtils.getAppContext(), CloudActivity_.class));
                AnalyticsKeys.trackUploads(entries, type);
            }
            for (String sourceId : items.getFolderSourceIds()) {
                Api.FileEntry entry = logic.resolveFile(sourceId);
                if (entry != null) {
                    if (parentDir == null) {
                        parentDir = entry.file.getParentFile();
                    }
                    String absolutePath = entry.file.getAbsolutePath();
                    Threads.postToMain(new UploadFolderContentsTask(absolutePath, folderId, type));
                }
            }
            if (parentDir != null && type == Api.UploadType.SIMPLE_UPLOAD && saveLocation) {
                String absolutePath = parentDir.getAbsolutePath();
                PackageUtils.getDefaultSharedPreferences().edit().putString("upload_dir_location", absolutePath).apply();
            }
        }
    }

    /**
     * Choice 2 also removes the local files; any other value keeps them.
     */
    public static void deleteItems(ContentsLogic logic, SelectedItems items, int choice) {
        boolean fromDevice = choice == 2;
        TrashHelper helper = logic.trashHelper;
        PackageUtils.runInNotUIThread(() -> TrashHelper.moveToTrash(helper, fromDevice, items));
    }

    /**
     * Starts one CloudSyncRunnable per file and per folder, each flagged by whether it is a file.
     */
    public static void setItemsTrashed(ContentsLogic logic, SelectedItems items) {
        for (String sourceId : items.getFileSourceIds()) {
            logic.setItemTrashed(sourceId, true);
        }
        for (String sourceId : items.getFolderSourceIds()) {
            logic.setItemTrashed(sourceId, false);
        }
    }

    /**
     * Under the reader-package check, the items move to trash with their local files and no
     * dialog. Otherwise an empty selection shows nothing; one item gets the file or folder text,
     * depending on whether a file id is present, and more items get the plural text, e.g. 3 items
     * pass 3 to the plurals resource.
     */
    private void removeFromDevice(FragmentActivity activity, SelectedItems items) {
        int count = items.size();
        if (PackageUtils.is4sharedReader()) {
            TrashHelper helper = trashHelper;
            PackageUtils.runInNotUIThread(() -> TrashHelper.moveToTrash(helper, true, items));
            return;
        }
        String title = activity.getString(R.string.context_menu_remove_from_device);
        if (count != 0) {
            String message = count != 1
                    ? activity.getResources()
                    .getQuantityString(R.plurals.dialog_remove_selected_items_count, count, Integer.valueOf(count))
                    : !items.getFileSourceIds().isEmpty() ? activity.getString(R.string.dialog_remove_file_from_device)
                    : activity.getString(R.string.dialog_remove_folder_from_device);
            ConfirmationDialog.showConfirmation(activity.getSupportFragmentManager(), title, message, activity.getString(R.string.button_ok),
                    activity.getString(R.string.button_cancel), new RemoveFromDeviceListener(this, items));
        }
    }

    /**
     * Ids starting with "MEDIA_" are resolved through the media store. Other ids try the sandbox
     * file first and then the local path the FileProcessor reports. Returns null when no file is
     * found.
     */
    @Nullable
    private Api.FileEntry resolveFile(@NonNull String sourceId) {
        File file = null;
        if (sourceId.startsWith("MEDIA_")) {
            file = MediaStoreUtils.getMediaFile(sourceId);
        } else {
            file = SandboxUtils.getLocalFile(sourceId);
            if (file == null) {
                String localPath = FileProcessor.resolveLocalPath(sourceId, true);
                if (!TextUtils.isEmpty(localPath)) {
                    file = new File(localPath);
                }
            }
        }
        if (file != null) {
            return new Api.FileEntry(0L, file);
        }
        return null;
    }

    /**
     * The runnable is built with the file flag and runs off the UI thread.
     */
    private void setItemTrashed(String sourceId, boolean file) {
        PackageUtils.runInNotUIThread(new CloudSyncRunnable(file, sourceId));
    }

    /**
     * A numeric id of zero or more removes the upload at that index; anything else cancels by id.
     * For example, "42" calls removeUpload(42), while "abc" fails to parse, is logged, and calls
     * cancelUpload("abc"). A null or empty id is ignored.
     */
    public static void openById(String id) {
        if (!TextUtils.isEmpty(id)) {
            long index = -1L;
            try {
                index = Long.valueOf(id);
            } catch (Exception e) {
                Log.verbose("ConvertUtils", e.getMessage(), e);
            }
            if (index >= 0) {
                Api.getInstance().removeUpload(index);
            } else {
                Api.getInstance().cancelUpload(id);
            }
        }
    }

    /**
     * A download is cancelled with both ids in one runnable. For an upload, the item id and the
     * link id are each passed to openById, and an empty one is ignored.
     */
    public static void onProgress(IProgressItem.ProgressType type, String itemId, String linkId) {
        switch (type) {
            case DOWNLOADING: {
                PackageUtils.runInBackground(new CancelDownloadsRunnable(itemId, linkId, 1));
                break;
            }
            case UPLOADING: {
                openById(itemId);
                openById(linkId);
                break;
            }
            default:
                break;
        }
    }

    public void renameItem(String itemId, String newName, boolean isFile, boolean isSharedFile, String parentId,
                           String oldName) {
        // The request takes the old name before the new one and the item id last, in a different
        // order from this method's parameters.
        Threads.postToMain(new FileRenameRequest(trashHelper, oldName, newName, isFile, isSharedFile, parentId, itemId));
    }

    /**
     * Runs the action when exactly one of files or folders has a single item.
     */
    protected boolean runForSingleItem(SelectedItems items, SingleItemAction action) {
        boolean singleFile = items.getFileSourceIds().size() == 1;
        boolean singleFolder = items.getFolderSourceIds().size() == 1;
        // Exclusive or: one file and no folders runs; one file and one folder does not; two files
        // and no folders does not.
        if (singleFile ^ singleFolder) {
            // The action runs at once, on the caller's thread.
            action.run();
            return true;
        }
        return false;
    }

    /**
     * Without a selection, marks the cursor's row as trashed by its content_id, using the "files"
     * path under the base URI for a file or the folders URI for a folder. With a selection, it
     * starts a CloudSyncRunnable for each file, but not for folders, and updates both files and
     * folders by source id in one batch. An empty selection executes an empty batch.
     */
    public void moveToTrash(ContentsCursor cursor, SelectedItems items) {
        if (items == null) {
            ContentValues values = ContentValuesUtils.create("status", "trashed");
            Uri uri;
            if (cursor.isFile()) {
                long contentId = cursor.getLong("content_id");
                uri = ContentUris.withAppendedId(Uri.withAppendedPath(CloudContract.getBaseUri(), "files"), contentId);
            } else {
                long contentId = cursor.getLong("content_id");
                uri = ContentUris.withAppendedId(CloudContract.Folders.getFoldersUri(), contentId);
            }
            BatchOperation batch = new BatchOperation();
            batch.addUpdate(uri, values, null, null);
            batch.execute(SyncStatusCallback.DELETE_ACTION);
            return;
        }
        BatchOperation batch = new BatchOperation();
        if (!items.getFileSourceIds().isEmpty()) {
            for (String sourceId : items.getFileSourceIds()) {
                setItemTrashed(sourceId, true);
            }
            ContentValues values = ContentValuesUtils.create("status", "trashed");
            batch.addUpdate(CloudContract.Files2.getSearchOrAllUri(false), values,
                    CloudContract.FolderUris.getSourceIdsSelection(items.getFileSourceIds()), null);
        }
        if (!items.getFolderSourceIds().isEmpty()) {
            ContentValues values = ContentValuesUtils.create("status", "trashed");
            batch.addUpdate(CloudContract.Folders.getFoldersUri(), values,
                    CloudContract.FolderUris.getSourceIdsSelection(items.getFolderSourceIds()), null);
        }
        batch.execute(SyncStatusCallback.DELETE_ACTION);
    }

    public void uploadFile(String sourceId, String folderId, Api.UploadType type) {
        // Nothing happens when the id does not resolve to a local file.
        Api.FileEntry entry = resolveFile(sourceId);
        if (entry != null) {
            Api api = Api.getInstance();
            Intent intent = new Intent(PackageUtils.getAppContext(), CloudActivity_.class);
            PackageUtils.runInNotUIThread(() -> Api.addFileUpload(api, entry, folderId, type, intent));
            // The tracker is told right away, before the queued upload call has run.
            UploadTracker.track(Api.toUploadInfo(entry, type));
        }
    }

    /**
     * Wraps uploadItems so that file resolution and the Api calls run off the UI thread.
     */
    protected void uploadSelection(SelectedItems items, String folderId, Api.UploadType type, boolean saveLocation) {
        PackageUtils.runInNotUIThread(() -> uploadItems(this, items, folderId, type, saveLocation));
    }

    /**
     * Runs on a copy of the cursor while the activity is alive; otherwise closes the copy.
     */
    private abstract static class SingleItemAction implements Runnable {
        /**
         * A weak reference, so an action waiting in a queue does not keep a closed activity alive.
         */
        private final WeakReference<FragmentActivity> activityRef;
        private ContentsCursor cursor;

        protected SingleItemAction(FragmentActivity activity, ContentsCursor cursor) {
            activityRef = new WeakReference<>(activity);
            // The action runs against this copy rather than against the caller's cursor.
            this.cursor = cursor.copy();
        }

        @Override
        public void run() {
            // Without a live, non-finishing activity, the copy is closed and dropped, so later
            // runs do nothing. After execute the copy stays open.
            if (this.cursor != null) {
                FragmentActivity activity = activityRef.get();
                if (activity != null && !activity.isFinishing()) {
                    execute(activity, this.cursor);
                } else {
                    CursorWrapperEx current = this.cursor;
                    if (current != null && !current.isClosed()) {
                        this.cursor.close();
                    }
                    this.cursor = null;
                }
            }
        }

        /**
         * Called only with an activity that is still alive and not finishing, together with the
         * copied cursor.
         */
        public abstract void execute(FragmentActivity activity, ContentsCursor cursor);
    }

    //////////////////////////////////////////////////////////////////////////////////////////////

    @Deprecated
    @Nullable
    private ResultListener resultListener;

    /**
     * Maps each source id to itself. The download branch fills it, and both the add-to-account
     * menu action and fileAddedReceiver clear entries. Hashtable synchronizes each call on its
     * own, and 32 is only the initial capacity.
     */
    @Deprecated
    private final Hashtable<String, String> pendingIds = new Hashtable<>(32);
}
