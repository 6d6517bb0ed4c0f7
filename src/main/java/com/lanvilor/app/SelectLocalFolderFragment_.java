package com.lanvilor.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;

import viewinjection.ViewChangedListener;
import viewinjection.ViewFinder;
import viewinjection.ViewInjector;

public final class SelectLocalFolderFragment_ extends SelectLocalFolderFragment implements  ViewFinder, ViewChangedListener {


    private final ViewInjector viewHelper = new ViewInjector();
    private View rootView;

    public SelectLocalFolderFragment_() {
        new HashMap<>();
    }

    /**
     * Binding needs rootView from v0; if it is unset, every button field becomes null.
     */
    @Override
    public void H0(View view, Bundle savedInstanceState) {
        viewHelper.notifyViewChanged(this);
    }

    @Override
    public void t0(Bundle savedInstanceState) {
        
        ViewInjector previous = ViewInjector.replaceNotifier(viewHelper);
        ViewInjector.registerOnViewChangedListener(this);
        super.t0(savedInstanceState);
        ViewInjector.replaceNotifier(previous);
    }

    @Override
    public View v0(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.fragment_select_local_folder, container, false);
        return rootView;
    }

    @Override
    public void onViewChanged(ViewFinder viewFinder) {
        // All three buttons must be assigned before bindButtons runs.
        this.cancelButton = viewFinder.internalFindViewById(R.id.buttonCancel);
        this.selectButton = viewFinder.internalFindViewById(R.id.buttonAlways);
        this.alwaysButton = viewFinder.internalFindViewById(R.id.buttonJustOnce);
        bindButtons();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before v0 inflates the layout and after x0 clears it.
        if (rootView == null) {
            return null;
        }
        return (T) rootView.findViewById(id);
    }

    @Override
    public void x0() {
        super.x0();
        // Dropping the root view and button references lets the views be collected while the
        // fragment object lives on.
        this.rootView = null;
        this.cancelButton = null;
        this.selectButton = null;
        this.alwaysButton = null;
    }
}
