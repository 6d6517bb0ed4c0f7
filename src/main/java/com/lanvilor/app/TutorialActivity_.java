/*
 * Routes TutorialActivity's creation and content setup through an AndroidAnnotations notifier.
 * onCreate puts viewHelper in place only while super.onCreate runs and does not register this
 * activity as a listener. Every setContentView overload first lets the superclass set the content
 * and then notifies viewHelper. View lookups for the notifier go through the AppCompat delegate.
 */
package com.lanvilor.app;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;
public final class TutorialActivity_ extends TutorialActivity implements  HasViews {


    private final OnViewChangedNotifier viewHelper  = new OnViewChangedNotifier();

    public TutorialActivity_() {
        new HashMap<>();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Restoring the saved notifier afterwards keeps viewHelper from collecting registrations
        // made outside this onCreate.
        OnViewChangedNotifier previous = OnViewChangedNotifier.replaceNotifier(viewHelper);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previous);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        viewHelper.notifyViewChanged(this);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Views are found through the AppCompat delegate, which owns the content set by the
        // overloads below.
        return getDelegate().findViewById(id);
    }
    
    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        viewHelper.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        viewHelper.notifyViewChanged(this);
    }
}
