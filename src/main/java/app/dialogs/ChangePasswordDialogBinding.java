package app.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.artifex.mupdfdemo.i_2;
import com.artifex.mupdfdemo.z;
import com.lanvilor.app.R;

import views.ViewChangedListener;
import views.ViewFinder;
import views.ViewInjector;

import java.util.HashMap;

/**
 * Unlike the other dialogs, this binding does the whole view setup itself: field lookup, keyboard
 * mode and click listeners.
 */
public final class ChangePasswordDialogBinding extends ChangePasswordDialog implements ViewFinder, ViewChangedListener {
    
    private final ViewInjector binder = new ViewInjector();
    private View rootView;

    public ChangePasswordDialogBinding() {
        new HashMap<>();
    }

    @Override
    public void t0(Bundle savedInstanceState) {
        // This binder is current only during super.t0. The previous one is put back afterwards.
        ViewInjector binder_ = ViewInjector.exchange(binder);
        ViewInjector.activate(this);

        super.t0(savedInstanceState);

        ViewInjector.exchange(binder_);

    }

    @Override
    public View v0(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        z1().requestWindowFeature(Window.FEATURE_NO_TITLE);

        rootView = inflater.inflate(R.layout.fragment_dialog_change_password, container, false);
        return rootView;

    }

    @Override
    public void H0(View rootView, Bundle savedInstanceState) {
        binder.inject(this);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
    // Null until v0 sets rootView, and again after x0.
    return rootView == null ? null : (T)rootView.findViewById(id);
}

    @Override
    public void x0() {
        super.x0();
        // Clears all five view fields so none outlive the layout.
        rootView = null;
        currentPasswordEdit = null;
        newPasswordEdit = null;
        confirmPasswordEdit = null;
        cancelButton = null;
        changeButton = null;

    }

    @Override
    public void onViewChanged(ViewFinder view) {
        currentPasswordEdit = (com.rengwuxian.materialedittext.MaterialEditText) view.internalFindViewById(R.id.editCurrentPassword);
        newPasswordEdit = (com.rengwuxian.materialedittext.MaterialEditText) view.internalFindViewById(R.id.editNewPassword);
        confirmPasswordEdit = (com.rengwuxian.materialedittext.MaterialEditText) view.internalFindViewById(R.id.editConfirmPassword);
        cancelButton = (android.widget.Button) view.internalFindViewById(R.id.buttonCancel);
        changeButton = (android.widget.Button) view.internalFindViewById(R.id.buttonChange);

        // Keeps the keyboard shown for the three password fields.
        u1().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        cancelButton.setOnClickListener(new z(this, 4));
        changeButton.setOnClickListener(new i_2(this, 9));
    }

}
