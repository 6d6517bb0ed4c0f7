/*
 * Copies the prefs' state into their views on the UI thread: the folder link text, the access
 * switch (checked only for PUBLIC) and the permissions label.
 */
package com.lanvilor.core;

import android.app.Activity;

import com.lanvilor.sdk.wrapper.utils.PackageUtils;
import com.lanvilor.utils.ViewUtils;

class RefreshPrefsTask extends PackageUtils.ActivityRunnable
{
  final ShareFolderPrefs prefs;

  RefreshPrefsTask(ShareFolderPrefs prefs, Activity activity)
  {
    super(activity);
    this.prefs = prefs;
  }

  @Override
  public void run(Activity activity)
  {
    prefs.folderLink.setText(prefs.folder.getFolderLink());
    boolean isPublic;
    if (prefs.access == ShareFolderPrefs.FolderAccess.PUBLIC)
      isPublic = true;
    else
      isPublic = false;
    ShareFolderPrefs.setAccessChecked(prefs, isPublic, false);
    ViewUtils.setText(prefs.folderPermissionsLabel, prefs.permissions.toLabel());
  }
}
