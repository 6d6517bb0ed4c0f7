/*
 * Hosts the fragment in R.id.fragment so the user can choose a local folder for upload. The
 * request code from the intent is kept and passed to SelectLocalFolderFragment.updateWritableState
 * whenever the selection is cleared. Back is ignored while the fragment is searching; otherwise
 * the fragment is removed before the activity finishes.
 */
package com.lanvilor.app;

import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.Fragment;

import app.preview.Searchable;

import com.lanvilor.activities.StubPreviewableActivity;
import com.lanvilor.controllers.AppPropsController;
import com.lanvilor.NewFolderDialog;
import com.lanvilor.sdk.wrapper.utils.DoubleTapGuard;
import com.lanvilor.utils.ViewUtils;
import com.lanvilor.views.ToolbarWithActionMode;

/**
 * Local folders selector for upload.
 */
public class SelectLocalFolderActivity extends StubPreviewableActivity implements NewFolderDialog.NewFolderDialogListener {

  private int requestCode;

  ToolbarWithActionMode toolbar;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_select_local_folder);
    AppPropsController.getInstance().getNavController(this);
    int viewState = ViewUtils.DEFAULT_STATE;
    setFinishOnTouchOutside(true);
    // Relies on toolbar being set by the time setContentView returns.
    setSupportActionBar(toolbar.getToolbar());
    // Defaults to 0 when the intent has no "request_code".
    requestCode = getIntent().getIntExtra("request_code", 0);
  }

  @Override
  public void onFolderNameEntered(String name) {
    Fragment fragment = getContentFragment();
    if (fragment != null) {
      if (fragment instanceof SelectLocalFolderFragment) {
        ((SelectLocalFolderFragment) fragment).onFolderNameEntered(name);
      }
    }
  }

  @Override
  public void clearSelection() {
    Fragment fragment = getContentFragment();
    if (fragment != null) {
      // Only a SelectLocalFolderFragment is refreshed; any other fragment type is ignored.
      if (fragment instanceof SelectLocalFolderFragment) {
        ((SelectLocalFolderFragment) fragment).updateWritableState(requestCode);
      }
    }
  }

  @Override
  public void onBackPressed() {
    if (DoubleTapGuard.allowActivityTap(this)) {
      Fragment fragment = getContentFragment();
      if (fragment != null) {
        // A fragment counts as searching only if it implements Searchable and reports true.
        boolean isSearchable = (fragment instanceof Searchable) && ((Searchable) fragment).isSearchable();
        if (isSearchable) {
          return; // if currently searching - skip this back-press
        }
        // The fragment is removed and the transaction executed at once, before super.onBackPressed
        // finishes the activity.
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.remove(fragment);
        fragmentTransaction.commitAllowingStateLoss();
        getSupportFragmentManager().executePendingTransactions();
      }
      super.onBackPressed();
    }
  }

  private Fragment getContentFragment() {
    return getSupportFragmentManager().findFragmentById(R.id.fragment);
  }
}
