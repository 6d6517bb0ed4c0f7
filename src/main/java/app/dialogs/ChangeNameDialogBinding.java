/*
 * Binds ChangeNameDialog's two name fields and two buttons after its layout exists, then runs
 * setupViews. onCreate registers this object with its own notifier, onCreateView inflates and
 * stores rootView, onViewCreated fires the notifier, and onViewChanged performs the lookups.
 * onDestroyView clears rootView and the four widget fields.
 */
package app.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.lanvilor.app.R;

import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

import java.util.HashMap;

public final class ChangeNameDialogBinding extends ChangeNameDialog implements HasViews, OnViewChangedListener {
    
    private final OnViewChangedNotifier binder = new OnViewChangedNotifier();
    private View rootView;

    public ChangeNameDialogBinding() {
        new HashMap<>();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps this binder in around super.onCreate and restores the previous one afterwards.
        OnViewChangedNotifier binder_ = OnViewChangedNotifier.replaceNotifier(binder);
        // The current notifier receives the registration, so it must happen while binder is
        // swapped in.
        OnViewChangedNotifier.registerOnViewChangedListener(this);

        super.onCreate(savedInstanceState);

        OnViewChangedNotifier.replaceNotifier(binder_);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        requireDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        rootView = inflater.inflate(R.layout.fragment_dialog_change_name, container, false);
        return rootView;

    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        // By now onCreateView has stored rootView, so the lookups in onViewChanged succeed.
        binder.notifyViewChanged(this);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
    // Null before onCreateView and after onDestroyView, while rootView is unset.
    return rootView == null ? null : (T)rootView.findViewById(id);
}

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // With rootView cleared, internalFindViewById returns null until the next onCreateView,
        // and the widget fields no longer point at the old views.
        rootView = null;
        firstNameEdit = null;
        lastNameEdit = null;
        cancelButton = null;
        changeButton = null;

    }

    @Override
    public void onViewChanged(HasViews view) {
        firstNameEdit = (com.rengwuxian.materialedittext.MaterialEditText) view.internalFindViewById(R.id.editFirstName);
        lastNameEdit = (com.rengwuxian.materialedittext.MaterialEditText) view.internalFindViewById(R.id.editLastName);
        cancelButton = (android.widget.Button) view.internalFindViewById(R.id.buttonCancel);
        changeButton = (android.widget.Button) view.internalFindViewById(R.id.buttonChange);

        // setupViews writes into both fields and sets both button listeners, so it runs after all
        // four lookups.
        setupViews();
    }

}
