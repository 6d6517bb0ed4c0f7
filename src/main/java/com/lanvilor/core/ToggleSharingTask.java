/*
 * Flips a folder's public sharing on the UI thread: PUBLIC becomes PRIVATE, and any other value
 * becomes PUBLIC. It then logs the change, updates the access switch and tells the listener.
 */
package com.lanvilor.core;

import android.app.Activity;

import com.lanvilor.ShareFolderFragment;
import com.lanvilor.sdk.wrapper.utils.GoogleAnalyticsUtils;
import com.lanvilor.sdk.wrapper.utils.PackageUtils;

class ToggleSharingTask extends PackageUtils.ActivityRunnable
{
  final ShareFolderPrefs prefs;

  ToggleSharingTask(ShareFolderPrefs prefs, Activity activity)
  {
    super(activity);
    this.prefs = prefs;
  }

  @Override
  public void run(Activity activity)
  {
    ShareFolderPrefs.FolderAccess access;
    // A null access is not PUBLIC, so it turns into PUBLIC.
    if (prefs.access == ShareFolderPrefs.FolderAccess.PUBLIC)
      access = ShareFolderPrefs.FolderAccess.PRIVATE;
    else
      access = ShareFolderPrefs.FolderAccess.PUBLIC;
    if (!access.equals(prefs.access))
    {
      // The new access is stored first because the analytics, switch and listener steps below all
      // read prefs.access.
      prefs.access = access;
      if (prefs.access == ShareFolderPrefs.FolderAccess.PUBLIC)
        GoogleAnalyticsUtils.getInstance().trackAppEvent("Folder settings", "Public sharing - On");
      else
        GoogleAnalyticsUtils.getInstance().trackAppEvent("Folder settings", "Public sharing - Off");
      boolean isPublic;
      if (prefs.access == ShareFolderPrefs.FolderAccess.PUBLIC)
        isPublic = true;
      else
        isPublic = false;
      ShareFolderPrefs.setAccessChecked(prefs, isPublic, true);
      if (prefs.listener != null)
      {
        // The listener is cast to ShareFolderFragment, so any other PrefsListener type throws
        // ClassCastException here.
        ShareFolderPrefs.PrefsListener listener = prefs.listener;
        access = prefs.access;
        ((ShareFolderFragment) listener).onAccessChanged(access);
      }
    }
  }
}
