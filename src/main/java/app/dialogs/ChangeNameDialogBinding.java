package app.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.lanvilor.app.R;

import views.ViewChangedListener;
import views.ViewFinder;
import views.ViewInjector;

import java.util.HashMap;

/**
 * Finds both name fields and both buttons, then calls setupViews, which uses all four.
 */
public final class ChangeNameDialogBinding extends ChangeNameDialog implements ViewFinder, ViewChangedListener {
    
    private final ViewInjector binder = new ViewInjector();
    private View rootView;

    public ChangeNameDialogBinding() {
        new HashMap<>();
    }

    @Override
    public void t0(Bundle savedInstanceState) {
        // Swaps this binder in around super.t0 and restores the previous one afterwards.
        ViewInjector binder_ = ViewInjector.exchange(binder);
        ViewInjector.activate(this);

        super.t0(savedInstanceState);

        ViewInjector.exchange(binder_);

    }

    @Override
    public View v0(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        z1().requestWindowFeature(Window.FEATURE_NO_TITLE);

        rootView = inflater.inflate(R.layout.fragment_dialog_change_name, container, false);
        return rootView;

    }

    @Override
    public void H0(View rootView, Bundle savedInstanceState) {
        binder.inject(this);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
    // Null before v0 and after x0, while rootView is unset.
    return rootView == null ? null : (T)rootView.findViewById(id);
}

    @Override
    public void x0() {
        super.x0();
        // Drops the view references along with the layout.
        rootView = null;
        firstNameEdit = null;
        lastNameEdit = null;
        cancelButton = null;
        changeButton = null;

    }

    @Override
    public void onViewChanged(ViewFinder view) {
        firstNameEdit = (com.rengwuxian.materialedittext.MaterialEditText) view.internalFindViewById(R.id.editFirstName);
        lastNameEdit = (com.rengwuxian.materialedittext.MaterialEditText) view.internalFindViewById(R.id.editLastName);
        cancelButton = (android.widget.Button) view.internalFindViewById(R.id.buttonCancel);
        changeButton = (android.widget.Button) view.internalFindViewById(R.id.buttonChange);

        setupViews();
    }

}
