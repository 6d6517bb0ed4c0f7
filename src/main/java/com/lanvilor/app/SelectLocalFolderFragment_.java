/*
 * Inflates the local-folder selection layout and binds its three buttons through the
 * AndroidAnnotations notifier. onCreate puts viewHelper in place as the current notifier and
 * registers the fragment as its listener, then restores the previous notifier. onCreateView keeps
 * the inflated root. onViewCreated then notifies, and onViewChanged looks each button up in that
 * root before calling bindButtons. onDestroyView drops the root and the button fields, so binding
 * works again only after a new onCreateView.
 */
package com.lanvilor.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;

import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;
public final class SelectLocalFolderFragment_ extends SelectLocalFolderFragment implements  HasViews, OnViewChangedListener {


    private final OnViewChangedNotifier viewHelper = new OnViewChangedNotifier();
    private View rootView;

    public SelectLocalFolderFragment_() {
        new HashMap<>();
    }

    /**
     * Binding needs rootView from onCreateView; if it is unset, every button field becomes null.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        viewHelper.notifyViewChanged(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        
        OnViewChangedNotifier previous = OnViewChangedNotifier.replaceNotifier(viewHelper);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previous);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        this.rootView = inflater.inflate(R.layout.fragment_select_local_folder, container, false);
        return rootView;
    }

    @Override
    public void onViewChanged(HasViews viewFinder) {
        // Each field takes the view with the id on its line, and an id absent from the layout
        // leaves that field null. bindButtons is called only after all three fields are assigned.
        this.cancelButton = viewFinder.internalFindViewById(R.id.buttonCancel);
        this.selectButton = viewFinder.internalFindViewById(R.id.buttonAlways);
        this.alwaysButton = viewFinder.internalFindViewById(R.id.buttonJustOnce);
        bindButtons();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView inflates the layout and after onDestroyView clears it.
        if (rootView == null) {
            return null;
        }
        return (T) rootView.findViewById(id);
    }

    @Override
    public void onDestroyView() {
        // The superclass teardown runs first, while the root and buttons are still referenced;
        // only then are they cleared so the views can be collected while the fragment instance
        // lives on.
        super.onDestroyView();
        this.rootView = null;
        this.cancelButton = null;
        this.selectButton = null;
        this.alwaysButton = null;
    }
}
