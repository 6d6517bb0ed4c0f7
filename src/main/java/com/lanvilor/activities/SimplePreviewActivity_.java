/*
 * Extends the preview activity with saved-state handling and view-binding notification. onCreate
 * copies the file id, MIME type, search flag, parent id and position from the saved bundle into
 * the fields before super.onCreate, where the base class reads intent extras only for fields still
 * null. onSaveInstanceState writes the same fields back under the same keys. A private
 * OnViewChangedNotifier replaces the current one during onCreate and is notified after every
 * setContentView overload.
 */
package com.lanvilor.activities;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;
import java.util.HashMap;

@Deprecated
public final class SimplePreviewActivity_ extends SimplePreviewActivity implements HasViews {

  private final OnViewChangedNotifier viewInjector = new OnViewChangedNotifier();

  public SimplePreviewActivity_() {
    new HashMap<String, Object>();
  }

  @Override
  public <T extends View> T internalFindViewById(int id) {
    return getDelegate().findViewById(id);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    OnViewChangedNotifier previousViewInjector = OnViewChangedNotifier.replaceNotifier(viewInjector);
    // Restoring before super.onCreate is what lets saved values win over the intent extras.
    if (savedInstanceState != null) {
      fileSourceId = savedInstanceState.getString("mFileSourceId");
      fileMimeType = savedInstanceState.getString("mFileMimeType");
      // Read as a serializable Boolean so a missing entry stays null, and the base class then
      // falls back to the extra.
      fromSearch = (Boolean) savedInstanceState.getSerializable("mFromSearch");
      parentSourceId = savedInstanceState.getString("mParentSourceId");
      position = savedInstanceState.getInt("position");
    }
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousViewInjector);
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putString("mFileSourceId", fileSourceId);
    outState.putString("mFileMimeType", fileMimeType);
    // Stored as a serializable object so onCreate can tell a saved null apart from false.
    outState.putSerializable("mFromSearch", fromSearch);
    outState.putString("mParentSourceId", parentSourceId);
    outState.putInt("position", position);
  }

  @Override
  public void setContentView(int layoutResID) {
    super.setContentView(layoutResID);
    viewInjector.notifyViewChanged(this);
  }

  @Override
  public void setContentView(View view, ViewGroup.LayoutParams params) {
    super.setContentView(view, params);
    viewInjector.notifyViewChanged(this);
  }

  @Override
  public void setContentView(View view) {
    super.setContentView(view);
    viewInjector.notifyViewChanged(this);
  }
}
