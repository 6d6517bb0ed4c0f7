/*
 * Supplies SelectLocalFilesActivity with its dependencies and views. During onCreate it makes its
 * own OnViewChangedNotifier current, sets propsController and then runs the parent onCreate,
 * restoring the previous notifier afterwards. Each setContentView overload notifies it, and
 * onViewChanged then looks up the toolbar.
 */
package com.lanvilor.app;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.lanvilor.controllers.AppPropsController_;
import com.lanvilor.views.ToolbarWithActionMode;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import java.util.HashMap;

public final class SelectLocalFilesActivity_ extends SelectLocalFilesActivity
        implements HasViews, OnViewChangedListener {
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public SelectLocalFilesActivity_() {
        new HashMap<>();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Views are looked up through the AppCompat delegate.
        return getDelegate().findViewById(id);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Must come before super.onCreate, because the parent's onCreate calls propsController.
        propsController = AppPropsController_.getInstance_(this);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }
    
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // The notification follows the content being set, so the toolbar can be found and is bound
        // before the parent uses it.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        toolbar = (ToolbarWithActionMode) hasViews.internalFindViewById(R.id.toolbarWithActionMode);
    }
}
