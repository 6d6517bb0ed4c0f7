package com.lanvilor.core;

import android.app.Activity;

import com.lanvilor.sdk.wrapper.utils.PackageUtils;
import com.lanvilor.utils.ViewUtils;

class RefreshPrefsTask extends PackageUtils.ActivityRunnable
{
  final ShareFolderPrefs prefs;

  RefreshPrefsTask(ShareFolderPrefs paramShareFollderPrefs, Activity paramActivity)
  {
    super(paramActivity);
    prefs = paramShareFollderPrefs;
  }

  /**
   * Redraws the link, access switch and permissions label from the current prefs without changing
   * any of them. It passes false to setAccessChecked, where the toggle path passes true.
   */
  @Override
  public void run(Activity paramActivity)
  {
    prefs.folderLink.setText(prefs.folder.getFolderLink());
    ShareFolderPrefs localShareFolderPrefs = prefs;
    boolean bool;
    if (prefs.access == ShareFolderPrefs.FolderAccess.PUBLIC)
      bool = true;
    else
      bool = false;
    ShareFolderPrefs.setAccessChecked(localShareFolderPrefs, bool, false);
    ViewUtils.setText(prefs.folderPermissionsLabel, prefs.permissions.toLabel());
  }
}
