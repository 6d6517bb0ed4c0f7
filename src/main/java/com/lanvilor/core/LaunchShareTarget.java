/*
 * Starts the share target the user tapped: it dismisses the chooser dialog, points the SEND intent
 * at the chosen activity, fills in the message text and launches it.
 */
package com.lanvilor.core;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;

import com.lanvilor.sdk.wrapper.utils.PackageUtils;
import com.lanvilor.utils.IntentUtils;

import java.util.List;

class LaunchShareTarget extends PackageUtils.ActivityRunnable
{
  /**
   * Row position from the chooser; it is used as an index into targets, so the order of targets
   * must match the rows.
   */
  final int index;
  final Dialog dialog;
  final Intent intent;
  final String facebookText;
  final String text;
  final List targets;

  LaunchShareTarget(Activity activity, Dialog dialog, List targets, int index, Intent intent, String facebookText, String text)
  {
    super(activity);
    this.dialog = dialog;
    this.targets = targets;
    this.index = index;
    this.intent = intent;
    this.facebookText = facebookText;
    this.text = text;
  }

  @Override
  public void run(Activity activity)
  {
    dialog.dismiss();
    ActivityInfo target = ((ResolveInfo)targets.get(index)).activityInfo;
    intent.setClassName(target.packageName, target.name);
    // The match is case-sensitive on the activity class name. facebookText is used only when it is
    // non-null; every other case sends text.
    if ((target.name.contains("facebook".toLowerCase())) && (facebookText != null))
    {
      intent.putExtra("android.intent.extra.TEXT", facebookText);
    }
    else
    {
      intent.putExtra("android.intent.extra.TEXT", text);
    }
    IntentUtils.startIntent(intent);
  }
}
