/*
 * Binds AuthenticatorActivity's views and listens for authentication broadcasts. Two
 * LocalBroadcastManager receivers are registered in onCreate before the parent onCreate runs and
 * are removed in onDestroy. AUTHENTICATION_COMPLETED posts an ActionTask with the received intent
 * after 500 ms, and AUTHENTICATION_FAILED runs a PaginationCallback on the activity. For view
 * binding, setContentView in the parent onCreate notifies this class, whose onViewChanged looks up
 * the buttons and logos and then calls bindButtons.
 */
package com.lanvilor.activities.authenticator;

import app.async.Threads;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.dispatch.ActionTask;
import app.dispatch.FilterFactory;
import app.dispatch.PaginationCallback;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.lanvilor.app.R;
import com.lanvilor.authenticator.testing.TestingSettings;

import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;
public final class AuthenticatorActivity_ extends AuthenticatorActivity implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier viewHelper = new OnViewChangedNotifier();

    /**
     * Comes from FilterFactory and gets the completed action in onCreate; the failure filter is
     * built directly.
     */
    private final IntentFilter loginFilter = FilterFactory.create();

    private final BroadcastReceiver authCompletedReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The receiver does no work itself; the task gets this activity and the broadcast
            // intent.
            Threads.postDelayed(new ActionTask(AuthenticatorActivity_.this, intent, 1), 500L);
        }
    };

    private final IntentFilter authFailedFilter = new IntentFilter();

    private final BroadcastReceiver authFailedReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Threads.runOnActivity(AuthenticatorActivity_.this, new PaginationCallback(AuthenticatorActivity_.this, 1));
        }
    };

    @Override
    public void onCreate(android.os.Bundle savedInstanceState) {
        OnViewChangedNotifier previousViewContainer = OnViewChangedNotifier.replaceNotifier(viewHelper);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Actions are added and receivers registered before super.onCreate, so a broadcast sent
        // during the parent's startup is already received.
        loginFilter.addAction("AUTHENTICATION_COMPLETED");
        authFailedFilter.addAction("AUTHENTICATION_FAILED");
        LocalBroadcastManager.getInstance(this).registerReceiver(authCompletedReceiver, loginFilter);
        LocalBroadcastManager.getInstance(this).registerReceiver(authFailedReceiver, authFailedFilter);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousViewContainer);
    }

    @Override
    public void onDestroy() {
        // Both receivers are removed here because LocalBroadcastManager keeps registered
        // receivers, and through them this activity, until they are unregistered.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(authCompletedReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(authFailedReceiver);
        super.onDestroy();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        viewHelper.notifyViewChanged(this);
    }

    @Override
    public void setContentView(android.view.View view) {
        super.setContentView(view);
        viewHelper.notifyViewChanged(this);
    }

    @Override
    public void setContentView(android.view.View view, android.view.ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        viewHelper.notifyViewChanged(this);
    }

    @Override
    public <T extends android.view.View> T internalFindViewById(int id) {
        // Views are looked up through the AppCompat delegate.
        return (T) getDelegate().findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews finder) {
        this.facebookButton = ((android.view.View)finder.internalFindViewById(R.id.btnLoginFb));
        this.googleButton = ((android.view.View)finder.internalFindViewById(R.id.btnLoginGp));
        this.emailButton = ((android.view.View)finder.internalFindViewById(R.id.btnLoginEmail));
        this.facebookIcon = ((android.view.View)finder.internalFindViewById(R.id.iconLoginFb));
        this.googleIcon = ((android.view.View)finder.internalFindViewById(R.id.iconLoginGp));
        this.emailIcon = ((android.view.View)finder.internalFindViewById(R.id.iconLoginEmail));
        this.facebookCaption = ((android.view.View)finder.internalFindViewById(R.id.captionLoginFb));
        this.googleCaption = ((android.view.View)finder.internalFindViewById(R.id.captionLoginGp));
        this.emailCaption = ((android.view.View)finder.internalFindViewById(R.id.captionLoginEmail));
        this.bgLogo = ((android.widget.ImageView)finder.internalFindViewById(R.id.imgBgLogo));
        this.fullLogo = ((android.widget.ImageView)finder.internalFindViewById(R.id.imgFullLogo));
        this.actionsLayout = ((android.view.ViewGroup)finder.internalFindViewById(R.id.actionsLayout));
        // fullLogo is the only view checked for null before use; its taps go to
        // TestingSettings.handleRapidTaps.
        if (fullLogo!= null) {
            fullLogo.setOnClickListener(new android.view.View.OnClickListener() {


                @Override
                public void onClick(android.view.View view) {
                    TestingSettings.handleRapidTaps(AuthenticatorActivity_.this);
                }

            }
            );
        }
        // bindButtons runs last because it dereferences every button, icon and caption field
        // assigned above.
        bindButtons();
    }

}
