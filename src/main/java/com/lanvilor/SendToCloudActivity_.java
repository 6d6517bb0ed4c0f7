/*
 * Activity subclass that adds view injection and two account-change receivers to
 * SendToCloudActivity. accountsReceiver is registered from onCreate to onDestroy and finishes the
 * activity once the user is no longer logged in. resumeReceiver is registered only while the
 * activity is resumed and calls startSelectFolderIfAllowed on the same broadcast. Each
 * setContentView overload notifies the view listeners after the layout is set.
 */
package com.lanvilor;

import app.dispatch.FilterFactory;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.lanvilor.utils.UserUtils;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SendToCloudActivity_ extends SendToCloudActivity implements HasViews {

    private final OnViewChangedNotifier viewInjector = new OnViewChangedNotifier();

    private final IntentFilter accountsFilter = FilterFactory.create();
    private final BroadcastReceiver accountsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (! UserUtils.isLoggedIn()) {
                SendToCloudActivity_.this.finish();
            }
        }
    };

    private final IntentFilter resumeFilter = new IntentFilter();
    private final BroadcastReceiver resumeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            SendToCloudActivity_.this.startSelectFolderIfAllowed();
        }
    };

    @Override
    public <T extends View> T internalFindViewById(int id) {
		return findViewById(id);
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The activity's notifier is swapped in while super.onCreate runs and the previous one is
        // restored afterwards, so registrations made during that call go to viewInjector.
        OnViewChangedNotifier oldInjector = OnViewChangedNotifier.replaceNotifier(viewInjector);
        accountsFilter.addAction("android.accounts.LOGIN_ACCOUNTS_CHANGED");
        resumeFilter.addAction("android.accounts.LOGIN_ACCOUNTS_CHANGED");
        // Registered before super.onCreate, so an account change that arrives while the parent is
        // still setting up is already delivered.
        registerReceiver(accountsReceiver, accountsFilter);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(oldInjector);
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(accountsReceiver);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Pairs with the registration in onResume, so startSelectFolderIfAllowed is only triggered
        // while the activity is in the foreground.
        unregisterReceiver(resumeReceiver);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        registerReceiver(resumeReceiver, resumeFilter);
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
