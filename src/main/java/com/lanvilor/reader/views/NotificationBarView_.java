/*
 * Builds the notification bar's view tree. On the first onFinishInflate it inflates
 * R.layout.notification_blue_bar_view into itself and fires its own notifier, whose only listener
 * is this view. onViewChanged then assigns contentMain, contentNext and tintView and runs
 * onInit(). The build() factories call onFinishInflate() directly for views created in code.
 */
package com.lanvilor.reader.views;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.lanvilor.R;

public final class NotificationBarView_ extends NotificationBarView
    implements HasViews, OnViewChangedListener {

  private boolean alreadyInflated = false;

  private final OnViewChangedNotifier onViewChangedNotifier = new OnViewChangedNotifier();

  public NotificationBarView_(Context context) {
    super(context);
    init_();
  }

  public NotificationBarView_(Context context, AttributeSet attrs) {
    super(context, attrs);
    init_();
  }

  public NotificationBarView_(
      Context context,
      AttributeSet attrs,
      int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init_();
  }

  public NotificationBarView_(
      Context context,
      AttributeSet attrs,
      int defStyleAttr,
      int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
    init_();
  }

  private void init_() {
    // The static current notifier is swapped in only for the registration, so this view registers
    // with its own notifier, and the previous notifier is then restored.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.onViewChangedNotifier);
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }

  @SuppressWarnings("unchecked")
  @Override
  public <T extends View> T internalFindViewById(int id) {
    return (T) findViewById(id);
  }

  @Override
  public void onFinishInflate() {
    // Makes repeated calls inflate the layout and notify listeners only once, while
    // super.onFinishInflate() still runs every time.
    if (!alreadyInflated) {
      alreadyInflated = true;
      inflate(getContext(), R.layout.notification_blue_bar_view, this);
      onViewChangedNotifier.notifyViewChanged(this);
    }
    super.onFinishInflate();
  }

  public static NotificationBarView build(Context context) {
    NotificationBarView_ view = new NotificationBarView_(context);
    view.onFinishInflate();
    return view;
  }

  public static NotificationBarView build(
      Context context,
      AttributeSet attrs) {
    NotificationBarView_ view = new NotificationBarView_(context, attrs);
    view.onFinishInflate();
    return view;
  }

  public static NotificationBarView build(
      Context context,
      AttributeSet attrs,
      int defStyleAttr) {
    NotificationBarView_ view = new NotificationBarView_(context, attrs, defStyleAttr);
    view.onFinishInflate();
    return view;
  }

  public static NotificationBarView build(
      Context context,
      AttributeSet attrs,
      int defStyleAttr,
      int defStyleRes) {
    NotificationBarView_ view = new NotificationBarView_(context, attrs, defStyleAttr, defStyleRes);
    view.onFinishInflate();
    return view;
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    this.contentMain = (RelativeLayout) hasViews.internalFindViewById(R.id.contentMain);
    this.contentNext = (RelativeLayout) hasViews.internalFindViewById(R.id.contentNext);
    this.tintView = (View) hasViews.internalFindViewById(R.id.tintView);

    // Runs after the containers are set, since onInit() looks up its views inside them.
    onInit();
  }
}
