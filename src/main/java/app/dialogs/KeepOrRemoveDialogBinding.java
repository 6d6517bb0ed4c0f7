package app.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanvilor.app.R;

import views.ViewChangedListener;
import views.ViewFinder;
import views.ViewInjector;

import java.util.HashMap;

/**
 * Finds the three radio buttons and their labels, then runs setupViews.
 */
public final class KeepOrRemoveDialogBinding extends KeepOrRemoveDialog implements ViewFinder, ViewChangedListener {
    
    private final ViewInjector binder = new ViewInjector();
    private View rootView;

    public KeepOrRemoveDialogBinding() {
        new HashMap<>();
    }

    @Override
    public void t0(Bundle savedInstanceState) {
        // Swaps this binder in only for super.t0, then restores the previous one.
        ViewInjector binder_ = ViewInjector.exchange(binder);
        ViewInjector.activate(this);

        super.t0(savedInstanceState);

        ViewInjector.exchange(binder_);

    }

    @Override
    public View v0(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses the parent's inflation so the title set there still applies.
        rootView = super.v0(inflater, container, savedInstanceState);
        return rootView;

    }

    @Override
    public void H0(View rootView, Bundle savedInstanceState) {
        binder.inject(this);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
    // Null until v0 stores rootView, and again after x0 clears it.
    return rootView == null ? null : (T)rootView.findViewById(id);
}

    @Override
    public void x0() {
        super.x0();
        // Drops all six view references along with the layout.
        rootView = null;
        askRadio = null;
        keepRadio = null;
        removeRadio = null;
        askText = null;
        keepText = null;
        removeText = null;

    }

    @Override
    public void onViewChanged(ViewFinder view) {
        askRadio = (com.lanvilor.components.material_widgets.RadioButton) view.internalFindViewById(R.id.radioAsk);
        keepRadio = (com.lanvilor.components.material_widgets.RadioButton) view.internalFindViewById(R.id.radioKeep);
        removeRadio = (com.lanvilor.components.material_widgets.RadioButton) view.internalFindViewById(R.id.radioRemove);
        askText = (android.widget.TextView) view.internalFindViewById(R.id.txtAsk);
        keepText = (android.widget.TextView) view.internalFindViewById(R.id.txtKeep);
        removeText = (android.widget.TextView) view.internalFindViewById(R.id.txtRemove);

        setupViews();
    }

}
