/*
 * Chooser-list click listener that turns a tapped row into a LaunchShareTarget for that row's
 * position and runs it on the UI thread. It passes on the dialog, targets, intent and both texts
 * it captured.
 */
package com.lanvilor.core;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.lanvilor.sdk.wrapper.utils.PackageUtils;

import java.util.List;

public final class ShareTargetClickListener
  implements AdapterView.OnItemClickListener
{
  public final Activity activity;
  public final Dialog dialog;
  public final Intent intent;
  public final String facebookText;
  public final String text;
  /**
   * ResolveInfo list whose order must match the list rows, since position is used as an index into
   * it.
   */
  public final List targets;

  public ShareTargetClickListener(Activity activity, Dialog dialog, List targets, Intent intent, String facebookText, String text)
  {
    this.activity = activity;
    this.dialog = dialog;
    this.targets = targets;
    this.intent = intent;
    this.facebookText = facebookText;
    this.text = text;
  }

  @Override
  public final void onItemClick(AdapterView parent, View view, int position, long id)
  {
    LaunchShareTarget task = new LaunchShareTarget(activity, dialog, targets, position, intent, facebookText, text);
    PackageUtils.runInUIThread(task);
  }
}
