/*
 * Generated subclass that binds the activity's toolbar. onCreate installs its own
 * OnViewChangedNotifier so that this activity registers as listener, then restores the previous
 * notifier. Each of the three setContentView variants calls notifyViewChanged after setting the
 * content, which runs onViewChanged and binds toolbar. Lookups go through the AppCompat delegate.
 */
package com.lanvilor.app;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.lanvilor.views.ToolbarWithActionMode;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import java.util.HashMap;

public final class InviteFriendsActivity_
    extends InviteFriendsActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier injector = new OnViewChangedNotifier();

    public InviteFriendsActivity_() {
        new HashMap<>();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Resolves ids through the AppCompat delegate, so content must already be set for a view
        // to be found.
        return getDelegate().findViewById(id);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The previous notifier comes back after super.onCreate, so only this activity's
        // registration lands on injector.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(injector);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifying after the content is set binds toolbar inside the base onCreate, before that
        // method reaches setSupportActionBar.
        injector.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        injector.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        injector.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        toolbar = ((ToolbarWithActionMode) hasViews.internalFindViewById(R.id.toolbarWithActionMode));
    }

}
