/*
 * Hosts a SelectLocalFilesFragment in R.id.fragment so the user can pick local files to upload,
 * and exposes that fragment's folder id as the upload destination. propsController and toolbar are
 * not assigned here: SelectLocalFilesActivity_ injects propsController before this onCreate runs
 * and binds toolbar when setContentView is called. That is why the call order in onCreate matters.
 * Callers launch it through createLaunchIntent, which targets that subclass.
 */
package com.lanvilor.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.Fragment;
import androidx.appcompat.view.ActionMode;

import upload.DestinationFolderProvider;

import com.lanvilor.activities.StubPreviewableActivity;
import com.lanvilor.controllers.AppPropsController;
import com.lanvilor.NewFolderDialog;
import com.lanvilor.sdk.wrapper.utils.DoubleTapGuard;
import com.lanvilor.sdk.wrapper.utils.PackageUtils;
import com.lanvilor.utils.ViewUtils;
import com.lanvilor.views.ToolbarWithActionMode;

/**
 * Local files selector for upload.
 */
public class SelectLocalFilesActivity extends StubPreviewableActivity
    implements NewFolderDialog.NewFolderDialogListener, DestinationFolderProvider {

  AppPropsController propsController;

  ToolbarWithActionMode toolbar;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_select_local_files);
    // Depends on propsController being injected before super.onCreate runs in the subclass.
    propsController.getNavController(this);
    int viewState = ViewUtils.DEFAULT_STATE;
    setFinishOnTouchOutside(true);
    // toolbar is non-null here only because setContentView above has already triggered its lookup.
    setSupportActionBar(toolbar.getToolbar());
  }

  @Override
  public void onFolderNameEntered(String name) {
    SelectLocalFilesFragment fragment = getFileFragment();
    if (fragment != null) {
      fragment.onFolderNameEntered(name);
    }
  }

  @Override
  public void clearSelection() {
    SelectLocalFilesFragment fragment = getFileFragment();
    if (fragment != null) {
      fragment.refreshSelection();
    }
  }

  @Override
  public String getDestinationFolderId() {
    SelectLocalFilesFragment fragment = getFileFragment();
    // Returns null when no file fragment is attached.
    return fragment != null ? fragment.folderId : null;
  }

  @Override
  public void onBackPressed() {
    if (DoubleTapGuard.allowActivityTap(this)) {
      SelectLocalFilesFragment fragment = getFileFragment();
      boolean isSearchable = fragment != null && fragment.isSearchable();
      // Outside search, the fragment is removed and the transaction executed at once, before the
      // activity itself finishes.
      if (!isSearchable) {
        if (fragment != null) {
          FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
          fragmentTransaction.remove(fragment);
          fragmentTransaction.commitAllowingStateLoss();
          getSupportFragmentManager().executePendingTransactions();
        }
        super.onBackPressed();
      }
    }
  }

  private SelectLocalFilesFragment getFileFragment() {
    Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment);

    if (fragment != null && fragment instanceof SelectLocalFilesFragment) {
      return (SelectLocalFilesFragment) fragment;
    }

    return null;
  }

  /**
   * Create activity launch intent.
   *
   * @param context activity.
   * @param uploadFolderPath uploaded folder local path.
   * @param uploadFolderId uploaded folder id.
   * @param dialogType dialog type.
   * @param extras additional params.
   * @return an {@link Intent}.
   */
  public static Intent createLaunchIntent(
      Activity context,
      String uploadFolderPath,
      String uploadFolderId,
      int dialogType,
      Bundle extras) {

    // Targets the subclass so that the dependency and view injection take place.
    Intent intent = new Intent(context, SelectLocalFilesActivity_.class);
    // An empty path falls back to the "upload_dir_location" preference, which may itself be absent
    // and yield null.
    intent.putExtra(
        "folder_path",
        TextUtils.isEmpty(uploadFolderPath)
            ? PackageUtils.getDefaultSharedPreferences()
                .getString("upload_dir_location", null)
            : uploadFolderPath);
    if (uploadFolderId != null) {
        intent.putExtra("folder_id", uploadFolderId);
    }
    intent.putExtra("dialog_type", dialogType);

      // The extras are added last, so they can replace "folder_path", "folder_id" or
      // "dialog_type".
      if (extras != null) {
          intent.putExtras(extras);
      }

    return intent;
  }

  /**
   * Start selection activity for multiple upload.
   *
   * @param context activity launch context.
   */
  public static void startMultiSelect(Activity context) {
    Intent intent = createLaunchIntent(context, null, null,
        3, null);
    intent.putExtra(
        "arg_multiselect_type", 1);
    // The result comes back to the caller's onActivityResult under request code 201.
    context.startActivityForResult(intent, 201);
  }

  @Override
  public ActionMode startSupportActionMode(
          ActionMode.Callback callback) {
    // Action mode is started on the custom toolbar instead of the default action bar.
    return toolbar.startSupportActionMode(callback);
  }
}
