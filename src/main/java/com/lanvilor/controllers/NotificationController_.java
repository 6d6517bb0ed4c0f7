/*
 * Lazily creates one process-wide NotificationController_ bound to the application context. It
 * builds the instance while the view-changed notifier is swapped out, then restores the previous
 * notifier.
 */
package com.lanvilor.controllers;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class NotificationController_
  extends NotificationController
{

  private Context context;
  private static NotificationController_ instance;

  private NotificationController_(Context context)
  {
    this.context = context;
  }

  private void init_()
  {
  }

  public static NotificationController_ getInstance_(Context context)
  {
    if (instance == null) {
      // The current notifier is set aside during construction and put back afterwards, so building
      // the singleton leaves it unchanged.
      OnViewChangedNotifier previous = OnViewChangedNotifier.replaceNotifier(null);
      // Stores the application context rather than the caller's, so the singleton never holds an
      // Activity.
      instance = new NotificationController_(context.getApplicationContext());
      instance.init_();
      OnViewChangedNotifier.replaceNotifier(previous);
    }
    return instance;
  }

}
