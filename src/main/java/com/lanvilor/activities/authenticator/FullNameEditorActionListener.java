/*
 * Submits the full name in FullNameEditActivity when the keyboard's Done action fires.
 */
package com.lanvilor.activities.authenticator;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import java.util.Objects;

public final class FullNameEditorActionListener implements TextView.OnEditorActionListener {
  public final FullNameEditActivity activity;

  @Override
  public final boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
    FullNameEditActivity fullNameEditActivity = this.activity;
    int initialValue = FullNameEditActivity.initialValue;
    // Throws NullPointerException if the listener was built without an activity.
    Objects.requireNonNull(fullNameEditActivity);
    // Only EditorInfo.IME_ACTION_DONE submits and consumes the event. Other actions
    // return false, so default handling continues.
    if (actionId != EditorInfo.IME_ACTION_DONE) {
      return false;
    }
    // Returning true tells TextView the action was consumed, so its default Done handling is not
    // applied.
    fullNameEditActivity.submitFullName();
    return true;
  }

  public FullNameEditorActionListener(FullNameEditActivity fullNameEditActivity) {
    this.activity = fullNameEditActivity;
  }
}
