/*
 * Shows the toolbar menu for one previewed item and hands menu actions to a background task. The
 * attached activity must be Previewable; it supplies the shared ContentsCursor and the host
 * fragment that owns the toolbar, and sourceId picks the current row of that cursor. updateUI,
 * refreshMenu and both broadcast receivers go through canSelect, which moves the cursor to
 * sourceId and sets each item's visibility from the item's user, local, camera-upload, sandbox and
 * permission state. sourceId and cursorPosition are kept across recreation through the
 * saved-instance Bundle.
 */
package app.preview;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;

import com.lanvilor.activities.Previewable;
import com.lanvilor.app.R;
import com.lanvilor.cache.CacheUtils;
import com.lanvilor.client.CloudItem;
import com.lanvilor.core.ContentsCursor;
import com.lanvilor.platform.FileProcessor;
import com.lanvilor.sdk.wrapper.utils.PackageUtils;
import com.lanvilor.utils.ArrayUtils;
import com.lanvilor.utils.FileTypes;
import com.lanvilor.utils.MediaStoreUtils;
import com.lanvilor.utils.SandboxUtils;
import com.lanvilor.utils.ViewUtils;
import com.lanvilor.views.ToolbarWithActionMode;

public class PreviewFragment extends Fragment
        implements ListActionHost {

    public static final int NONE = 0;

    /**
     * Set in onAttach and cleared in onDetach, so every use is null-checked and quietly does
     * nothing while detached.
     */
    protected Previewable listener;

    private String sourceId = null;
    /**
     * Stays -1 when no cursor was available in setFilter; otherwise it holds whatever
     * cursor.findPosition returned for sourceId.
     */
    private int cursorPosition = -1;

    /**
     * Returns the listener's shared cursor, moved to the row for sourceId, or null if there is no
     * listener, no cursor, an empty sourceId, or no matching row. Calling it repositions that
     * shared cursor as a side effect.
     */
    public ContentsCursor getCurrentCursor() {
        PackageUtils.failInBackground(true);
        if (listener != null) {
            ContentsCursor cursor = listener.getCursor();
            if (cursor != null && !TextUtils.isEmpty(sourceId) && cursor.moveToSourceId(sourceId)) {
                return cursor;
            }
        }
        return null;
    }

    public String getSourceId() {
        return sourceId;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public ToolbarWithActionMode getActionModeToolbar() {
        ToolbarHost fragment = getActionModeFragment();
        return fragment != null ? fragment.getToolbar() : null;
    }

    @Override
    public boolean isEmpty() {
        // Inflates preview_menu into the host toolbar and reports only whether a toolbar was there
        // to receive it.
        ToolbarWithActionMode toolbar = getActionModeToolbar();
        if (toolbar != null) {
            toolbar.inflateMenu(R.menu.preview_menu);
            return true;
        }
        return false;
    }

    @Override
    public boolean hasSelection() {
        return true;
    }

    @Override
    public void clearSelection() {
        updateUI();
    }

    @Override
    public void selectAll() {
    }

    @Override
    public void deselectAll() {
    }

    @Override
    public boolean isSelectionMode() {
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        ContentsCursor cursor = getCurrentCursor();
        if (cursor == null) {
            return false;
        }
        // The cursor is shared and later calls to getCurrentCursor move it, so the background task
        // gets its own copy fixed on this row.
        ContentsCursor cursorCopy = cursor.copy();
        PackageUtils.runInBackground(new PreviewMenuActionTask(this, cursorCopy, itemId));
        return true;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            listener = (Previewable) activity;
        } catch (ClassCastException e) {
            // The cast failure is rethrown with the activity's description, so a host that lacks
            // the interface fails at attach time rather than at first use.
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override 
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        // The Bundle is null on first creation, so the field defaults (null id, position -1) are
        // kept.
        if (savedInstanceState != null) {
            sourceId = savedInstanceState.getString("source_id");
            cursorPosition = savedInstanceState.getInt("cursor_position");
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Both receivers are registered here and unregistered in onStop. Keep the pair in step so
        // neither is registered twice or left registered.
        PackageUtils.getLocalBroadcastManager().registerReceiver(thumbnailReceiver,
                new IntentFilter("action_download_thumbnail"));
        PackageUtils.getLocalBroadcastManager().registerReceiver(fileAddedReceiver,
                new IntentFilter("file_added_to_account"));
    }

    @Override 
    public void onStop() {
        PackageUtils.getLocalBroadcastManager().unregisterReceiver(thumbnailReceiver);
        PackageUtils.getLocalBroadcastManager().unregisterReceiver(fileAddedReceiver);

        super.onStop();
    }

    @Override 
    public void onResume() {
        super.onResume();

        // Guards reloadSource, whose refresh reads the fragment's resources and toolbar.
        if (isAdded()) {
            reloadSource();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override 
    public void onSaveInstanceState(Bundle outState) {
        // These keys must match the ones read back in onViewStateRestored.
        outState.putString("source_id", sourceId);
        outState.putInt("cursor_position", cursorPosition);
    }

    /**
     * The host fragment's cursor is preferred over the listener's. If sourceId is empty but a
     * cursor exists, cursorPosition keeps its old value; with no listener, nothing but sourceId
     * changes.
     */
    @Override
    public void setFilter(String sourceId) {

        if (!TextUtils.equals(this.sourceId, sourceId)) {
            this.sourceId = sourceId;
        }

        if (listener != null) {
            ContentsCursor cursor;
            ToolbarHost fragment = getActionModeFragment();
            if (fragment != null) {
                cursor = fragment.getCursor();
            } else {
                cursor = listener.getCursor();
            }

            if (cursor != null) {
                if (!TextUtils.isEmpty(this.sourceId)) {
                    cursorPosition = cursor.findPosition(this.sourceId);
                }
            } else {
                cursorPosition = -1;
            }
        }
    }

    /**
     * Tells the listener which item to show first, then refreshes the host fragment's UI, or this
     * fragment's own menu when there is no host.
     */
    public void reloadSource() {
        if (listener != null) {
            listener.onSourceSelected(sourceId);
        }

        ToolbarHost fragment = getActionModeFragment();
        if (fragment != null) {
            fragment.updateUI();
        } else {
            updateUI();
        }
    }

    /**
     * Returns true only when the menu was actually updated. It returns false if isAdded() is false,
     * there is no toolbar, there is no current cursor, or the menu is empty.
     */
    @Override
    public boolean canSelect() {
        if (isAdded()) {
            ToolbarWithActionMode toolbar = getActionModeToolbar();
            if (toolbar != null) {
                Menu menu = toolbar.getToolbar().getMenu();
                return updateMenuItems(menu);
            }
        }
        return false;
    }

    /**
     * The details fragment that hosts this page and its toolbar.
     */
    public ToolbarHost getActionModeFragment() {
        if (listener != null) {
            // Only a result that implements ToolbarHost is used; any other fragment, or null,
            // yields null.
            Fragment fragment = listener.createFragment(true);
            if (fragment instanceof ToolbarHost) {
                return (ToolbarHost) fragment;
            }
        }
        return null;
    }

    @Override
    public void updateUI() {
        canSelect();
    }

    /**
     * Refreshes the preview's toolbar menu.
     */
    @Override
    public void refreshMenu() {
        canSelect();
    }

    /**
     * A preview shows one item and has no list to search in.
     */
    @Override
    public boolean isSearchable() {
        return false;
    }

    /**
     * Derives flags from the current row and shows or hides each known item; it returns false with
     * no change when there is no current row or the menu has no items yet.
     */
    protected boolean updateMenuItems(Menu menu) {
        ContentsCursor cursor = getCurrentCursor();
        if (cursor == null || menu.size() <= 0) {
            return false;
        }

        boolean isUser = cursor.isUser();
        boolean isLocalFile = cursor.isLocalFile();
        // Camera uploads are only ever local files, so isCameraUpload implies isLocalFile.
        boolean isCameraUpload = isLocalFile
                && MediaStoreUtils.isCameraUpload(cursor.getSourceId());
        boolean isActiveUpload = isLocalFile && cursor.isUploading();
        // Local files count as ready without asking the cursor.
        boolean isReady = isLocalFile || cursor.isReady();
        // True when the cache holds a file for this id and name, which lets book settings be
        // enabled even before the item is ready.
        boolean isExportAvailable = CacheUtils.getCachedFile(cursor.getSourceId(),
                cursor.getName(), false) != null;
        boolean isAvailableOffline = cursor.isAvailableOffline();

        boolean isSearchEnable = false;
        if (PackageUtils.is4sharedReader() && !TextUtils.isEmpty(cursor.getMimeType())) {
            String mimeType = cursor.getMimeType();
            // The lower-cased type is checked against the exclusion list, but isOfficeMimeType
            // receives the type as stored.
            isSearchEnable = !ArrayUtils.contains(FileTypes.NO_SEARCH_MIME_TYPES, mimeType.toLowerCase())
                    && FileTypes.isOfficeMimeType(mimeType);
        }

        String fileName = cursor.getPath();
        boolean isInSandbox = isLocalFile
                && !TextUtils.isEmpty(fileName)
                && SandboxUtils.isInSandbox(fileName);

        // Case-insensitive match, so a camera upload at /storage/emulated/0/dcim/Camera/a.jpg
        // counts as aggregated by local path.
        boolean aggregatedByLocalPath = isCameraUpload
                && !TextUtils.isEmpty(fileName)
                && fileName.toLowerCase().contains("/DCIM/".toLowerCase());

        // Local files are treated as owned; other non-user items take the parent folder's
        // permission, falling back to "read" with no parent, so a cloud file in a folder whose
        // permission is "read" ends up read-only.
        String permission;
        if (isLocalFile) {
            permission = "owner";
        } else if (!isUser) {
            CloudItem parent = cursor.getParentFolder();
            permission = (parent != null) ? parent.getUserPermissions() : "read";
        } else {
            permission = "read";
        }

        // Local files outside the sandbox cannot be changed
        boolean isReadOnlyItem = "read".equals(permission)
                || (isLocalFile && !isInSandbox);

        // isInSandbox is only true for local files, so this button shows only for sandboxed local
        // files that are neither uploading, camera uploads nor offline copies.
        boolean showLocalUpload = !isUser
                && !isCameraUpload
                && !isActiveUpload
                && !isAvailableOffline
                && isInSandbox;

        updateMenuItem(menu,
                R.id.menu_local_upload,
                showLocalUpload);

        boolean showCameraUpload = isCameraUpload
                && !isActiveUpload;

        updateMenuItem(menu,
                R.id.menu_camera_upload,
                showCameraUpload);

        // && binds tighter than ||, so this reads isUser, or a local non-camera file, or a camera
        // upload outside DCIM; a camera upload under DCIM shows the item only for user rows.
        boolean showAddToAccount = isUser
                || !isCameraUpload && isLocalFile
                || isCameraUpload && !aggregatedByLocalPath;

        updateMenuItem(menu,
                R.id.menu_add_to_account,
                showAddToAccount  );

        boolean showCopy = !isUser && !isLocalFile;
        updateMenuItem(menu, R.id.menu_copy_move, showCopy);

        // Sharing a link is offered for every item.
        updateMenuItem(menu, R.id.menu_share_link, true);

        updateMenuItem(menu,
                R.id.open_details,
                !isLocalFile);

        // Because local files are excluded here, read-only status comes down to permission being
        // "read".
        boolean showRename = !isReadOnlyItem
                && !isUser
                && !isCameraUpload
                && !isLocalFile;
        updateMenuItem(menu,
                R.id.menu_rename,
                showRename);

        boolean showDelete = !isLocalFile
                && !isReadOnlyItem
                && !isUser;
        updateMenuItem(menu,
                R.id.menu_delete,
                showDelete);

        updateMenuItem(menu,
                R.id.menu_report_abuse,
                isUser);

        // Extract is always hidden in this preview.
        updateMenuItem(menu,
                R.id.menu_extract,
                false);

        boolean removeFromDevice = isLocalFile
                && isInSandbox
                && !isReadOnlyItem
                && !isCameraUpload;

        updateMenuItem(menu,
                R.id.menu_remove_from_device,
                removeFromDevice);

        // When this PackageUtils check is true, book items stay visible and only their enabled
        // state varies; chapters are always shown but always disabled.
        if (PackageUtils.is4sharedReader()) {
            updateMenuItem(menu,
                    R.id.menu_remove_from_library,
                    isLocalFile);

            updateMenuItem(menu,
                    R.id.menu_books_settings,
                    true);
            ViewUtils.setMenuItemEnabled(menu,
                    R.id.menu_books_settings,
                    isReady || isExportAvailable);

            updateMenuItem(menu,
                    R.id.menu_books_search,
                    true);
            ViewUtils.setMenuItemEnabled(menu,
                    R.id.menu_books_search,
                    isSearchEnable);

            updateMenuItem(menu,
                    R.id.menu_books_chapters,
                    true);
            ViewUtils.setMenuItemEnabled(menu,
                    R.id.menu_books_chapters,
                    false);

            updateMenuItem(menu,
                    R.id.menu_download,
                    !isAvailableOffline && !isLocalFile);
        } else {
            updateMenuItem(menu,
                    R.id.menu_video_stream,
                    false);

            updateMenuItem(menu,
                    R.id.menu_fullscreen,
                    false);

            updateMenuItem(menu,
                    R.id.menu_download,
                    !isLocalFile);

            // Enabling is skipped when the menu has no download item.
            if (ViewUtils.isMenuId(menu, R.id.menu_download)) {
                ViewUtils.setMenuItemEnabled(menu,
                        R.id.menu_download,
                        !isAvailableOffline);
            }
        }

        // Runs after visibility is set so the upload icon replaces the add-to-account icon for
        // local files.
        updateUploadIcon(menu);
        return true;
    }

    protected void updateUploadIcon(Menu menu) {
        // Looks up the current row again rather than taking it from updateMenuItems, so it also
        // moves the shared cursor.
        ContentsCursor cursor = getCurrentCursor();
        if (cursor != null
                && cursor.isLocalFile()
                && ViewUtils.isMenuId(menu, R.id.menu_add_to_account)) {
            updateMenuItemIcon(menu,
                    R.id.menu_add_to_account,
                    R.drawable.ic_icon_upload_24);
        }
    }

    /**
     * Ids absent from the inflated menu are ignored, so one method can serve menus that lack some
     * items.
     */
    private static void updateMenuItem(Menu menu, int itemId, boolean visible) {
        MenuItem item = menu.findItem(itemId);
        if (item != null) {
            item.setVisible(visible);
        }
    }

    private static void updateMenuItemIcon(Menu menu, int itemId, int iconRes) {
        MenuItem item = menu.findItem(itemId);
        if (item != null) {
            item.setIcon(iconRes);
        }
    }

    @Override
    public String toString() {
        // Produces, for example, PreviewFragment{mSourceId='abc'}12345, with the hash code after
        // the closing brace.
        return new StringBuilder("PreviewFragment{mSourceId='")
                .append(sourceId).append('\'')
                .append('}')
                .append(hashCode())
                .toString();
    }

    /**
     * Refreshes the menu only when the broadcast's thumbnail id equals this item's id; the refresh
     * is posted to the UI thread through a FragmentRunnable tied to this fragment.
     */
    private final BroadcastReceiver thumbnailReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String thumbnailId = intent.getStringExtra("param_thumbnail_id");
            if (TextUtils.equals(sourceId, thumbnailId)) {
                PackageUtils.runInUIThread(new PackageUtils.FragmentRunnable(PreviewFragment.this) {
                    @Override
                    public void onFragmentReady(Fragment fragment) {
                        PreviewFragment.this.updateUI();
                    }
                });
            }
        }
    };

    /**
     * Refreshes the menu when the broadcast's original_id matches the current item, posting the
     * refresh to the UI thread in the same way as the thumbnail receiver.
     */
    private final BroadcastReceiver fileAddedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String id = intent.getStringExtra("original_id");
            if (TextUtils.equals(getSourceId(), id)) {
                PackageUtils.runInUIThread(new PackageUtils.FragmentRunnable(PreviewFragment.this) {
                    @Override
                    public void onFragmentReady(Fragment fragment) {
                        PreviewFragment.this.updateUI();
                    }
                });
            }
        }
    };
}
