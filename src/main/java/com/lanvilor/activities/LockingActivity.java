/*
 * Activity base that shows a passcode lock screen on resume when the app is already locked or the
 * auto-lock period has run out. onPause records activity through the shared RateLimiter, and
 * onResume asks that limiter whether the time has expired.
 */
package com.lanvilor.activities;

import android.os.Bundle;
import android.text.TextUtils;

import app.dispatch.RateLimiter;

import com.lanvilor.app.LockScreenActivity_;
import com.lanvilor.utils.UserUtils;

public class LockingActivity extends SimpleActivity
{
  private RateLimiter lockHelper;

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    this.lockHelper = RateLimiter.getInstance();
  }

  @Override
  protected void onPause()
  {
    this.lockHelper.touch();
    super.onPause();
  }

  @Override
  protected void onResume()
  {
    super.onResume();
    if (UserUtils.isPasscodeEnabled())
    {
      // Locking applies when the app is already locked, or when auto-lock is on and the limiter
      // reports expiry.
      boolean locked = UserUtils.isLocked();
      if (!locked)
      {
        if ((UserUtils.isAutoLockEnabled()) && (RateLimiter.getInstance().isExpired()))
          locked = true;
        else
          locked = false;
      }
      String passcodeHash = null;
      if (locked)
      {
        passcodeHash = UserUtils.getHash();
        // A lock state with no stored hash counts as unlocked, so the lock screen is only started
        // with a hash to check against.
        locked = !TextUtils.isEmpty(passcodeHash);
      }
      if (locked)
      {
        LockScreenActivity_.IntentBuilder intentBuilder = new LockScreenActivity_.IntentBuilder(this);
        intentBuilder.extra("hash", passcodeHash);
        intentBuilder.extra("unlockAttemptCount", UserUtils.getUnlockAttemptCount());
        intentBuilder.start();
      }
    }
  }
}
