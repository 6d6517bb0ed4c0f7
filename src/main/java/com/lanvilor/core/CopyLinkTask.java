/*
 * Copies a folder's link to the clipboard and confirms it with a snackbar. A public folder gets a
 * plain message for five seconds. Any other folder gets a long snackbar whose action, through
 * CopyLinkClickListener, toggles the folder's sharing.
 */
package com.lanvilor.core;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;

import com.lanvilor.app.R;
import com.lanvilor.sdk.wrapper.utils.GoogleAnalyticsUtils;
import com.lanvilor.sdk.wrapper.utils.PackageUtils;
import com.google.android.material.snackbar.Snackbar;

import app.ui.SnackbarHelper;

class CopyLinkTask extends PackageUtils.ActivityRunnable
{
  /**
   * Settings view that supplies the folder link and context, and that also anchors the snackbar.
   */
  final ShareFolderPrefs prefs;

  CopyLinkTask(ShareFolderPrefs prefs, Activity activity)
  {
    super(activity);
    this.prefs = prefs;
  }

  @Override
  public void run(Activity activity)
  {
    GoogleAnalyticsUtils.getInstance().trackAppEvent("Folder settings", "Copy link");
    ClipboardManager clipboard = (ClipboardManager)prefs.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
    ClipData clip = ClipData.newPlainText("", prefs.folder.getFolderLink());
    clipboard.setPrimaryClip(clip);
    if (prefs.access == ShareFolderPrefs.FolderAccess.PUBLIC)
    {
      SnackbarHelper snackbarHelper = SnackbarHelper.getSharedInstance();
      int copyLinkMessage1 = R.string.copy_link_message_1;

      // 5000 ms = 5 s on screen.
      snackbarHelper.showMessage(prefs, PackageUtils.getString(copyLinkMessage1), 5000L);
    }
    else
    {
      ShareFolderPrefs anchor = prefs;
      int copyLinkMessage2 = R.string.copy_link_message_2;
      // Snackbar.make needs a View, so the prefs view itself anchors the message.
      Snackbar snackbar = Snackbar.make(anchor, anchor.getResources().getText(copyLinkMessage2), Snackbar.LENGTH_LONG);
      int actionId = R.string.copy_link_action;
      View.OnClickListener listener = new CopyLinkClickListener(this);
      snackbar.setAction(actionId, listener);
      snackbar.show();
    }
  }
}
