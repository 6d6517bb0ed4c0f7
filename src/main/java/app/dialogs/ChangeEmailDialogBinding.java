package app.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.lanvilor.app.R;

import views.ViewChangedListener;
import views.ViewFinder;
import views.ViewInjector;

import java.util.HashMap;

/**
 * Looks up the email field and both buttons, then runs setupViews, which uses all three.
 */
public final class ChangeEmailDialogBinding extends ChangeEmailDialog implements ViewFinder, ViewChangedListener {
    
    private final ViewInjector binder = new ViewInjector();
    private View rootView;

    public ChangeEmailDialogBinding() {
        new HashMap<>();
    }

    @Override
    public void t0(Bundle savedInstanceState) {
        // Makes this binder current for super.t0 only, then restores the previous one.
        ViewInjector binder_ = ViewInjector.exchange(binder);
        ViewInjector.activate(this);

        super.t0(savedInstanceState);

        ViewInjector.exchange(binder_);

    }

    @Override
    public View v0(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        z1().requestWindowFeature(Window.FEATURE_NO_TITLE);

        rootView = inflater.inflate(R.layout.fragment_dialog_change_email, container, false);
        return rootView;

    }

    @Override
    public void H0(View rootView, Bundle savedInstanceState) {
        binder.inject(this);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
    // Returns null whenever rootView is unset, before v0 or after x0.
    return rootView == null ? null : (T)rootView.findViewById(id);
}

    @Override
    public void x0() {
        super.x0();
        // Clears the view fields so they do not outlive the layout.
        rootView = null;
        emailEdit = null;
        cancelButton = null;
        changeButton = null;

    }

    @Override
    public void onViewChanged(ViewFinder view) {
        TextView headerText = (TextView) view.internalFindViewById(R.id.textHeader);
        emailEdit = (com.rengwuxian.materialedittext.MaterialEditText) view.internalFindViewById(R.id.editEmail);
        cancelButton = (android.widget.Button) view.internalFindViewById(R.id.buttonCancel);
        changeButton = (android.widget.Button) view.internalFindViewById(R.id.buttonChange);

        setupViews();
    }

}
