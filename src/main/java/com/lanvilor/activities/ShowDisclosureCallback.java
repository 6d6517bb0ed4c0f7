/*
 * Receives a FragmentActivity and resets the stored last-request time for
 * LAST_SHOW_DISCLOSURE_REQUIREMENT. It then posts to the main thread a CallbackRunnable carrying a
 * new ConfigLoadCallback for the fragment, the activity and 1.
 */
package com.lanvilor.activities;

import androidx.fragment.app.FragmentActivity;

import app.async.Threads;
import dispatch.CallbackRunnable;
import app.tasks2.TargetCallback;

import com.lanvilor.controllers.RequestFrequencyHelper;

public final class ShowDisclosureCallback implements TargetCallback {
    public final AboutFragment fragment;
    @Override public void accept(Object object) {
        // The object must be a FragmentActivity, otherwise this cast throws ClassCastException.
        FragmentActivity activity = (FragmentActivity) object;
        RequestFrequencyHelper.resetLastTimeRequest("LAST_SHOW_DISCLOSURE_REQUIREMENT");
        ConfigLoadCallback callback = new ConfigLoadCallback(this.fragment);
        Threads.postToMain(new CallbackRunnable(callback, activity, 1));
    }

    public ShowDisclosureCallback(AboutFragment fragment) {
        this.fragment = fragment;
    }
}
