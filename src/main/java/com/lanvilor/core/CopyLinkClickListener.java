/*
 * Snackbar action that, when tapped, runs a ToggleSharingTask on the UI thread for the prefs of
 * the CopyLinkTask that showed it. CopyLinkTask offers this action only for non-public folders, so
 * the tap switches such a folder to public.
 */
package com.lanvilor.core;

import android.view.View;

import com.lanvilor.sdk.wrapper.utils.PackageUtils;
import com.lanvilor.utils.ViewUtils;

public final class CopyLinkClickListener
  implements View.OnClickListener
{
  public final CopyLinkTask task;

  public CopyLinkClickListener(CopyLinkTask task)
  {
    this.task = task;
  }

  @Override
  public final void onClick(View view)
  {
    ShareFolderPrefs prefs = task.prefs;
    int checkDefaultValue = ShareFolderPrefs.ZERO_VALUE;
    ToggleSharingTask toggleTask = new ToggleSharingTask(prefs, ViewUtils.getActivity(prefs));
    PackageUtils.runInUIThread(toggleTask);
  }
}
