/*
 * Extends the feed row with AndroidAnnotations view notification: each constructor runs inject,
 * and the first onFinishInflate notifies listeners through this view's own notifier before the
 * superclass handler runs.
 */
package com.lanvilor.views.items;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class FeedListViewView_ extends FeedListViewView
    implements HasViews {

  private boolean initialized = false;
  private final OnViewChangedNotifier injector = new OnViewChangedNotifier();

  public FeedListViewView_(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    inject();
  }

  public FeedListViewView_(Context context, AttributeSet attrs) {
    super(context, attrs);
    inject();
  }

  public FeedListViewView_(Context context) {
    super(context, null);
    inject();
  }

  private void inject() {
    // The inner call makes injector current and returns the notifier it displaced; the outer call
    // puts that one back.
    OnViewChangedNotifier.replaceNotifier(OnViewChangedNotifier.replaceNotifier(injector));
  }

  @Override
  public <T extends View> T internalFindViewById(int id) {
    return findViewById(id);
  }

  @Override
  public void onFinishInflate() {
    // The flag makes the notification happen once, even if inflation finishes again.
    if (!initialized) {
      initialized = true;
      injector.notifyViewChanged(this);
    }
    super.onFinishInflate();
  }
}
