package com.lanvilor.core;

import android.view.View;

import com.lanvilor.sdk.wrapper.utils.PackageUtils;
import com.lanvilor.utils.ViewUtils;

public final class CopyLinkClickListener
  implements View.OnClickListener
{
  public final CopyLinkTask task;

  public CopyLinkClickListener(CopyLinkTask paramCopyLinkTask)
  {
    task = paramCopyLinkTask;
  }

  /**
   * Snackbar action: toggles the folder's sharing access on the UI thread, using the activity that
   * hosts the prefs view.
   */
  @Override
  public final void onClick(View paramView)
  {
    ShareFolderPrefs localShareFolderPrefs = task.prefs;
    int checkDefaultValue = ShareFolderPrefs.ZERO_VALUE;
    ToggleSharingTask localObject = new ToggleSharingTask(localShareFolderPrefs, ViewUtils.getActivity(localShareFolderPrefs));
    PackageUtils.runInUIThread(localObject);
  }
}
