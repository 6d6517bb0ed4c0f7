/*
 * Binds DialogDataPlan to its layout: it keeps the inflated root, looks up the two radio buttons
 * and two rows by id once the view is created, and then runs setupViews. During onCreate it
 * briefly installs its own OnViewChangedNotifier, so that registering itself lands on this
 * instance's notifier. onViewCreated later fires that notifier. onDestroyView drops the root and
 * all view references, so a recreated view is looked up afresh.
 */
package com.lanvilor.dialogs;

import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanvilor.app.R;
import com.lanvilor.components.material_widgets.RadioButton;

import java.util.HashMap;

public final class DialogDataPlanViewBinder extends DialogDataPlan implements HasViews, OnViewChangedListener {

    public DialogDataPlanViewBinder() {
        new HashMap<>();
    }

    //region Injectors
    private final OnViewChangedNotifier viewInjector = new OnViewChangedNotifier();

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        viewInjector.notifyViewChanged(this);
    }

    /**
     * Returns null until onCreateView has stored rootView, and again after onDestroyView clears
     * it.
     */
    @Override
    public <T extends View> T internalFindViewById(int id) {
        View view = rootView;
        return view == null ? null : view.findViewById(id);
    }
    
    private View rootView;

    @Override
    public void onViewChanged(HasViews view) {
        wifiOnlyButton = (RadioButton) view.internalFindViewById(R.id.radioWiFiOnly);
        wifiAndDataButton = (RadioButton) view.internalFindViewById(R.id.radioWiFiAndData);
        wifiOnlyItem = view.internalFindViewById(R.id.itemWiFiOnly);
        wifiAndDataItem = view.internalFindViewById(R.id.itemWiFiAndData);
        setupViews();
    }
    //endregion

    //region Lifecycle
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this instance's notifier, registers with it, and puts the previous notifier
        // back afterwards, so the registration is tied only to viewInjector.
        OnViewChangedNotifier oldInjector = OnViewChangedNotifier.replaceNotifier(viewInjector);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(oldInjector);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //noinspection UnnecessaryLocalVariable
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Stored for internalFindViewById, which onViewChanged uses when onViewCreated fires right
        // after this returns.
        rootView = view;
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        rootView = null;
        wifiOnlyButton = null;
        wifiAndDataButton = null;
        wifiOnlyItem = null;
        wifiAndDataItem = null;
    }
    //endregion
}
