/*
 * Moves focus to NewAccountActivity's password field when any item in an AdapterView is clicked.
 */
package com.lanvilor.activities.authenticator;

import android.view.View;
import android.widget.AdapterView;

public final class NewAccountItemClickListener implements AdapterView.OnItemClickListener {

  public final NewAccountActivity activity;

  @Override
  public final void onItemClick(AdapterView adapterView, View view, int i, long j) {
    // The position and id arguments are ignored, so every item has the same effect.
    this.activity.passwordEdit.requestFocus();
  }

  public NewAccountItemClickListener(NewAccountActivity newAccountActivity) {
    this.activity = newAccountActivity;
  }
}
