/*
 * Lets the user pick camera photos and videos, and returns the choice with a destination folder. A
 * CursorLoader queries the provider's camera rows. The controller, which supplies the list's
 * layout manager and adapter, takes each loaded cursor and keeps the selection. Selection changes
 * are posted on the event bus as ActionModeStateEvent, and while resumed the fragment receives
 * them back to enable the upload button.
 */
package com.lanvilor.fragments;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvilor.app.R;
import com.lanvilor.core.ContentsCursor;
import com.lanvilor.core.CursorWrapperEx;
import com.lanvilor.provider.CloudContract;

import bus.ActionModeStateEvent;
import events.BusProvider;

/**
 * The camera photo picker of SelectCameraPhotoActivity: the device's photos and videos grouped by
 * date (the media_store "camera" cursor). Upload returns the chosen ones and the destination folder
 * to the caller (folder_id, source_id), which uploads them; cancel closes without a result.
 */
public class SelectCameraPhotoFragment extends BaseSelectFragment implements SelectableFragment,
        LoaderManager.LoaderCallbacks<Cursor>, CameraPhotoViewController.ItemActionCallback {

    /**
     * Kept if already set before onCreate; otherwise read from the launching intent's folder_id
     * extra. It is returned with the result.
     */
    protected String destFolderId;
    /**
     * The controller's state taken in onSaveInstanceState, restored into the controller by
     * onCreate when not null.
     */
    protected Bundle savedState;
    protected Button uploadButton;
    protected Button cancelButton;

    /**
     * Holds the adapter, layout manager, loaded cursor and selected items for the life of the
     * fragment.
     */
    private final CameraPhotoViewController controller = new CameraPhotoViewController();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (destFolderId == null) {
            destFolderId = requireActivity().getIntent().getStringExtra("folder_id");
        }
        controller.setCallback(this);
        if (savedState != null) {
            controller.restoreState(savedState);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_select_camera_photo, container, false);
        RecyclerView list = view.findViewById(R.id.camera_photos);
        list.setLayoutManager(controller.getLayoutManager());
        list.setAdapter(controller.getAdapter());
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Loader 0 calls back onCreateLoader, then onLoadFinished with each result.
        LoaderManager.getInstance(this).initLoader(0, null, this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered only while resumed, so bus events reach onActionModeStateChanged only then;
        // the button is set from the controller to cover any events missed while paused.
        BusProvider.getInstance().register(this);
        uploadButton.setEnabled(controller.hasSelection());
    }

    @Override
    public void onPause() {
        BusProvider.getInstance().unregister(this);
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        savedState = controller.saveState();
    }

    @Override
    public String getFolderId() {
        return destFolderId;
    }

    /** Back first clears a selection. */
    @Override
    public boolean handleBackPressed() {
        if (controller.hasSelection()) {
            controller.getSelectedItems().clear();
            // Posting the event disables the upload button; the adapter redraw then clears the
            // selection marks.
            onSelectionChanged();
            controller.getAdapter().notifyDataSetChanged();
            return true;
        }
        return false;
    }

    /** The upload button is enabled while photos are chosen. */
    public void onActionModeStateChanged(ActionModeStateEvent event) {
        if (uploadButton != null) {
            // The event's started flag is true while anything is selected, as onSelectionChanged
            // posts it.
            uploadButton.setEnabled(event.started);
        }
    }

    void onCancelClicked() {
        requireActivity().finish();
    }

    /** Hands the chosen photos and the destination folder back to the caller (request 202). */
    void onUploadClicked() {
        if (!controller.hasSelection()) {
            return;
        }
        Activity activity = requireActivity();
        // RESULT_OK with folder_id and the selected items under source_id; the calling activity
        // does the upload.
        activity.setResult(Activity.RESULT_OK, new Intent()
                .putExtra("folder_id", destFolderId)
                .putExtra("source_id", controller.getSelectedItems()));
        activity.finish();
    }

    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // type=camera selects the camera rows; the is_cursor_loader flag is passed to the provider
        // as is.
        Uri uri = CloudContract.FolderUris.getMediaStoreUri().buildUpon()
                .appendQueryParameter("type", "camera")
                .appendQueryParameter("is_cursor_loader", "true").build();
        return new CursorLoader(requireContext(), uri, null, null, null, null);
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor data) {
        // The provider's date groups come as a CursorWrapperEx over a MemoryCursor, which the sections read.
        controller.swapCursor(data == null || data instanceof CursorWrapperEx ? (CursorWrapperEx) data : new CursorWrapperEx(data));
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {
        // Drops the cursor so the controller no longer reads one that the loader is resetting.
        controller.swapCursor(null);
    }

    @Override
    public void onSelectionChanged() {
        // Announces whether anything is selected; onActionModeStateChanged consumes it to set the
        // upload button.
        BusProvider.getInstance().post(new ActionModeStateEvent(controller.hasSelection()));
    }

    /**
     * Taps and item menus have no action in this picker.
     */
    @Override
    public void onItemClicked(ContentsCursor cursor) {
    }

    @Override
    public void onItemMenuClicked(ContentsCursor cursor, View v) {
    }

    @Override
    public SelectionMode getSelectionMode() {
        return SelectionMode.SELECT_ITEMS_MODE;
    }
}
