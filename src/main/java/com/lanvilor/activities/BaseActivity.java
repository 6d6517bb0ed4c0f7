package com.lanvilor.activities;

import android.content.Intent;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import java.lang.ref.WeakReference;

import permission.PermissionDispatcher;

/**
 * Base of the app's activities. Tracks the activity that is resumed (current) and the one that is
 * started and not yet stopped (top), and hands permission and activity results to
 * PermissionDispatcher, whose pending requests were started from the current activity.
 */
public class BaseActivity extends AppCompatActivity {
    private static WeakReference<BaseActivity> currentActivity = new WeakReference<>(null);
    private static WeakReference<BaseActivity> topActivity = new WeakReference<>(null);

    private boolean activityResumed;

    /**
     * The resumed activity, or null when none is resumed.
     */
    public static BaseActivity getCurrentActivity() {
        return currentActivity.get();
    }

    /**
     * The last started activity that is still visible, or null when the app is in the background.
     */
    public static BaseActivity getTopActivity() {
        return topActivity.get();
    }

    public boolean isActivityResumed() {
        return activityResumed;
    }

    /**
     * True once the state is saved: fragment transactions committed now would be lost.
     */
    public boolean isStateSaved() {
        return getSupportFragmentManager().isStateSaved();
    }

    /**
     * The root of the content views, used as the anchor of snackbars.
     */
    public ViewGroup getContentContainer() {
        return (ViewGroup) findViewById(android.R.id.content);
    }

    @Override
    protected void onStart() {
        super.onStart();
        topActivity = new WeakReference<>(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        activityResumed = true;
        currentActivity = new WeakReference<>(this);
        topActivity = new WeakReference<>(this);
    }

    @Override
    protected void onPause() {
        activityResumed = false;
        if (currentActivity.get() == this) {
            currentActivity = new WeakReference<>(null);
        }
        super.onPause();
    }

    @Override
    protected void onStop() {
        if (topActivity.get() == this) {
            topActivity = new WeakReference<>(null);
        }
        super.onStop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        PermissionDispatcher.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionDispatcher.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
