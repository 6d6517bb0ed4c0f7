/*
 * Binds ChangeEmailDialog's field and buttons once its layout exists, then hands over to
 * setupViews. onCreate registers this object with its own notifier, onCreateView inflates and
 * keeps rootView, onViewCreated fires the notifier, and onViewChanged does the lookups.
 * onDestroyView clears rootView and the widget fields.
 */
package app.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.lanvilor.app.R;

import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

import java.util.HashMap;

public final class ChangeEmailDialogBinding extends ChangeEmailDialog implements HasViews, OnViewChangedListener {
    
    private final OnViewChangedNotifier binder = new OnViewChangedNotifier();
    private View rootView;

    public ChangeEmailDialogBinding() {
        new HashMap<>();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this binder current for super.onCreate only, then restores the previous one.
        OnViewChangedNotifier binder_ = OnViewChangedNotifier.replaceNotifier(binder);
        // Registration goes to the current notifier, so it sits between the two swaps to attach to
        // binder.
        OnViewChangedNotifier.registerOnViewChangedListener(this);

        super.onCreate(savedInstanceState);

        OnViewChangedNotifier.replaceNotifier(binder_);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        requireDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        rootView = inflater.inflate(R.layout.fragment_dialog_change_email, container, false);
        return rootView;

    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        // Fires onViewChanged only now, after rootView is set, so internalFindViewById can resolve
        // the ids.
        binder.notifyViewChanged(this);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
    // Returns null whenever rootView is unset, before onCreateView or after onDestroyView.
    return rootView == null ? null : (T)rootView.findViewById(id);
}

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the widget fields stops this fragment from holding the detached views; the next
        // onViewChanged assigns fresh ones.
        rootView = null;
        emailEdit = null;
        cancelButton = null;
        changeButton = null;

    }

    @Override
    public void onViewChanged(HasViews view) {
        TextView headerText = (TextView) view.internalFindViewById(R.id.textHeader);
        emailEdit = (com.rengwuxian.materialedittext.MaterialEditText) view.internalFindViewById(R.id.editEmail);
        cancelButton = (android.widget.Button) view.internalFindViewById(R.id.buttonCancel);
        changeButton = (android.widget.Button) view.internalFindViewById(R.id.buttonChange);

        // setupViews dereferences emailEdit and both buttons, so it has to follow the lookups
        // above.
        setupViews();
    }

}
