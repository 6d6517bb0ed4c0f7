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
  final ShareFolderPrefs prefs;

  CopyLinkTask(ShareFolderPrefs prefs, Activity paramActivity)
  {
    super(paramActivity);
    this.prefs = prefs;
  }

  /**
   * Copies the folder link to the clipboard, then informs the user. A public folder gets a plain
   * message. Otherwise the message carries an action that toggles access when tapped.
   */
  @Override
  public void run(Activity paramActivity)
  {
    GoogleAnalyticsUtils.getInstance().trackAppEvent("Folder settings", "Copy link");
    ClipboardManager localClipboardManager = (ClipboardManager)prefs.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
    // The clip label is empty; only the link text is used.
    ClipData localClipData = ClipData.newPlainText("", prefs.folder.getFolderLink());
    localClipboardManager.setPrimaryClip(localClipData);
    if (prefs.access == ShareFolderPrefs.FolderAccess.PUBLIC)
    {
      SnackbarHelper localSnackbarHelper = SnackbarHelper.getSharedInstance();
      ShareFolderPrefs localPrefs = prefs;
      int copyLinkMessage1 = R.string.copy_link_message_1;

      // The message stays for 5000 ms, which is 5 seconds.
      localSnackbarHelper.showMessage(localPrefs, PackageUtils.getString(copyLinkMessage1), 5000L);
    }
    else
    {
      ShareFolderPrefs localPrefs = prefs;
      int copyLinkMessage2 = R.string.copy_link_message_2;
      Snackbar localSnackbar = Snackbar.make(localPrefs, localPrefs.getResources().getText(copyLinkMessage2), Snackbar.LENGTH_LONG);
      int actionId = R.string.copy_link_action;
      View.OnClickListener localOnClickListener = new CopyLinkClickListener(this);
      localSnackbar.setAction(actionId, localOnClickListener);
      localSnackbar.show();
    }
  }
}
