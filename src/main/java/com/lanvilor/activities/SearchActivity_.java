/*
 * Extends the search screen with view-binding and lifecycle wiring. During onCreate it installs
 * its own OnViewChangedNotifier as the current one and restores the previous one afterward, so
 * every setContentView overload notifies this instance. It also assigns lifecycleHelper before
 * super.onCreate, which the base class's onPause relies on. An abuse receiver listens on the
 * factory filter plus ACTION_USE_ABUSIVE_CONTENT only between onResume and onPause and asks
 * AbusiveDialogFragment to show itself if needed.
 */
package com.lanvilor.activities;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.dialogs.AbusiveDialogFragment;
import app.dispatch.FilterFactory;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;
import tips.AppTipsManager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

public final class SearchActivity_ extends SearchActivity implements HasViews {

    private final OnViewChangedNotifier viewInjector = new OnViewChangedNotifier();
    /**
     * The action is added in onCreate, before onResume registers the receiver with this filter.
     */
    private final IntentFilter filter = FilterFactory.createFilter();

    private final BroadcastReceiver abuseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Uses this activity's fragment manager, so the dialog attaches to the search screen.
            AbusiveDialogFragment.showIfNeeded(SearchActivity_.this.getSupportFragmentManager());
        }
    };

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return getDelegate().findViewById(id);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousViewInjector = OnViewChangedNotifier.replaceNotifier(viewInjector);
        // Must come before super.onCreate so lifecycleHelper is set before any later lifecycle
        // call uses it.
        lifecycleHelper = AppTipsManager.obtain(this);
        filter.addAction("ACTION_USE_ABUSIVE_CONTENT");
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousViewInjector);
    }

    @Override
    public void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(abuseReceiver);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered only while resumed; onPause unregisters it first, so the pair stays balanced.
        LocalBroadcastManager.getInstance(this).registerReceiver(abuseReceiver, filter);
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
