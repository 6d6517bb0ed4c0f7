/*
 * Binds KeepOrRemoveDialog's three radios and three labels after its layout exists, then runs
 * setupViews. onCreate registers this object with its own notifier, onCreateView keeps the root
 * returned by the base class, onViewCreated fires the notifier, and onViewChanged performs the
 * lookups. onDestroyView clears rootView and all six widget fields.
 */
package app.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanvilor.app.R;

import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

import java.util.HashMap;

public final class KeepOrRemoveDialogBinding extends KeepOrRemoveDialog implements HasViews, OnViewChangedListener {
    
    private final OnViewChangedNotifier binder = new OnViewChangedNotifier();
    private View rootView;

    public KeepOrRemoveDialogBinding() {
        new HashMap<>();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps this binder in only for super.onCreate, then restores the previous one.
        OnViewChangedNotifier binder_ = OnViewChangedNotifier.replaceNotifier(binder);
        // Placed between the swaps so the registration goes to binder, the notifier current at
        // this point.
        OnViewChangedNotifier.registerOnViewChangedListener(this);

        super.onCreate(savedInstanceState);

        OnViewChangedNotifier.replaceNotifier(binder_);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Delegates to the base onCreateView so its dialog title is still set, and keeps the
        // returned root for later lookups.
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        return rootView;

    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        // Runs after rootView is stored, so every lookup in onViewChanged can resolve.
        binder.notifyViewChanged(this);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
    // Null until onCreateView stores rootView, and again after onDestroyView clears it.
    return rootView == null ? null : (T)rootView.findViewById(id);
}

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        rootView = null;
        askRadio = null;
        keepRadio = null;
        removeRadio = null;
        askText = null;
        keepText = null;
        removeText = null;

    }

    @Override
    public void onViewChanged(HasViews view) {
        askRadio = (com.lanvilor.components.material_widgets.RadioButton) view.internalFindViewById(R.id.radioAsk);
        keepRadio = (com.lanvilor.components.material_widgets.RadioButton) view.internalFindViewById(R.id.radioKeep);
        removeRadio = (com.lanvilor.components.material_widgets.RadioButton) view.internalFindViewById(R.id.radioRemove);
        askText = (android.widget.TextView) view.internalFindViewById(R.id.txtAsk);
        keepText = (android.widget.TextView) view.internalFindViewById(R.id.txtKeep);
        removeText = (android.widget.TextView) view.internalFindViewById(R.id.txtRemove);

        // setupViews uses all six widgets, so it runs after every lookup above.
        setupViews();
    }

}
