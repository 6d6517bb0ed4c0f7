/*
 * Binds the toolbar of the local-folder selection activity through the AndroidAnnotations view
 * notifier. onCreate installs this class's own notifier and registers the activity as its
 * listener. After that, every setContentView overload first lets the superclass set the content
 * and then notifies. The notification calls onViewChanged, which fills the inherited toolbar field
 * by looking up its id through the AppCompat delegate.
 */
package com.lanvilor.app;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;

import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;
public final class SelectLocalFolderActivity_ extends SelectLocalFolderActivity implements  HasViews, OnViewChangedListener {


    private final OnViewChangedNotifier viewHelper  = new OnViewChangedNotifier();

    public SelectLocalFolderActivity_() {
        new HashMap<>();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // The current notifier is swapped for viewHelper before registering, so the registration
        // on the next line goes into viewHelper. The saved notifier is put back after
        // super.onCreate, so later registrations by other components do not land here.
        OnViewChangedNotifier previous = OnViewChangedNotifier.replaceNotifier(viewHelper);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previous);
    }

    @Override
    public void onViewChanged(HasViews viewFinder) {
        // Runs again after each setContentView call; if the new content has no view with this id,
        // toolbar becomes null.
        this.toolbar = viewFinder.internalFindViewById(R.id.toolbarWithActionMode);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        viewHelper.notifyViewChanged(this);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Views are looked up through the AppCompat delegate, which owns the content that the
        // setContentView overloads set.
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
