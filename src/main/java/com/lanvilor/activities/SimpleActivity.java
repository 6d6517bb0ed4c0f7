/*
 * A base activity that reacts to authentication broadcasts and reports its own pause and resume.
 * Two local receivers stay registered from onCreate to onDestroy and post
 * SimpleActivityRefreshRunnable on success or SimpleActivityStartRunnable on failure to the UI
 * thread. Each pause and resume sends activity_state_changed carrying the concrete subclass's
 * canonical name and the new state, and each resume also starts a background RunnableGroup.
 */
package com.lanvilor.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lanvilor.sdk.wrapper.utils.PackageUtils;

public class SimpleActivity extends BaseActivity {
  private final BroadcastReceiver authSuccessReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      // onReceive runs on the main thread for LocalBroadcastManager, but the refresh is still
      // posted as a separate UI-thread task.
      PackageUtils.runInUIThread(new SimpleActivityRefreshRunnable(SimpleActivity.this));
    }
  };
  private final BroadcastReceiver authFailureReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      PackageUtils.runInUIThread(new SimpleActivityStartRunnable(SimpleActivity.this));
    }
  };

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    LocalBroadcastManager.getInstance(this).registerReceiver(authSuccessReceiver, new IntentFilter("AUTHENTICATION_SUCCESSES"));
    LocalBroadcastManager.getInstance(this).registerReceiver(authFailureReceiver, new IntentFilter("AUTHENTICATION_FAILED"));
  }

  @Override
  protected void onDestroy() {
    LocalBroadcastManager.getInstance(this).unregisterReceiver(authSuccessReceiver);
    LocalBroadcastManager.getInstance(this).unregisterReceiver(authFailureReceiver);
    super.onDestroy();
  }

  /**
   * Empty here, so overriding classes start from a no-op.
   */
  protected void onAuthenticationSucceeded() {
  }

  protected void onAuthenticationFailed() {
  }

  @Override
  protected void onPause() {
    // Sent before super.onPause so listeners learn of the pause before the base class handles it.
    PackageUtils.getLocalBroadcastManager().sendBroadcast(new Intent("activity_state_changed")
            .putExtra("extra_class", this.getClass().getCanonicalName())
            .putExtra("extra_state", "state_paused"));
    super.onPause();
  }

  @Override
  protected void onResume() {
    super.onResume();
    PackageUtils.runInBackground(new com.artifex.mupdfdemo.RunnableGroup("ACTION_JS_COUNT_UPDATE", 5));

    // Sent after super.onResume, once the base class has finished resuming.
    PackageUtils.getLocalBroadcastManager().sendBroadcast(new Intent("activity_state_changed")
            .putExtra("extra_class", this.getClass().getCanonicalName())
            .putExtra("extra_state", "state_resumed"));
  }
}
