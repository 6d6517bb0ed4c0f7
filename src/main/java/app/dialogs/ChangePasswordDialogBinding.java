/*
 * Binds ChangePasswordDialog's three password fields and two buttons once its layout exists, and
 * since that class has no setupViews, also sets the keyboard mode and listeners itself. onCreate
 * registers this object with its own notifier, onCreateView inflates and stores rootView,
 * onViewCreated fires the notifier, and onViewChanged looks the widgets up and configures them.
 * onDestroyView clears every reference.
 */
package app.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.artifex.mupdfdemo.i_2;
import com.artifex.mupdfdemo.CancelClickListener;
import com.lanvilor.app.R;

import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

import java.util.HashMap;

public final class ChangePasswordDialogBinding extends ChangePasswordDialog implements HasViews, OnViewChangedListener {
    
    private final OnViewChangedNotifier binder = new OnViewChangedNotifier();
    private View rootView;

    public ChangePasswordDialogBinding() {
        new HashMap<>();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This binder is current only during super.onCreate. The previous one is put back afterwards.
        OnViewChangedNotifier binder_ = OnViewChangedNotifier.replaceNotifier(binder);
        // Registration lands on whichever notifier is current, which is binder at this point.
        OnViewChangedNotifier.registerOnViewChangedListener(this);

        super.onCreate(savedInstanceState);

        OnViewChangedNotifier.replaceNotifier(binder_);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        requireDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        rootView = inflater.inflate(R.layout.fragment_dialog_change_password, container, false);
        return rootView;

    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        // Fired after onCreateView has set rootView, so the lookups in onViewChanged can find the
        // widgets.
        binder.notifyViewChanged(this);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
    // Null until onCreateView sets rootView, and again after onDestroyView.
    return rootView == null ? null : (T)rootView.findViewById(id);
}

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing rootView makes internalFindViewById return null until the next onCreateView;
        // the five widget fields are cleared along with it.
        rootView = null;
        currentPasswordEdit = null;
        newPasswordEdit = null;
        confirmPasswordEdit = null;
        cancelButton = null;
        changeButton = null;

    }

    @Override
    public void onViewChanged(HasViews view) {
        currentPasswordEdit = (com.rengwuxian.materialedittext.MaterialEditText) view.internalFindViewById(R.id.editCurrentPassword);
        newPasswordEdit = (com.rengwuxian.materialedittext.MaterialEditText) view.internalFindViewById(R.id.editNewPassword);
        confirmPasswordEdit = (com.rengwuxian.materialedittext.MaterialEditText) view.internalFindViewById(R.id.editConfirmPassword);
        cancelButton = (android.widget.Button) view.internalFindViewById(R.id.buttonCancel);
        changeButton = (android.widget.Button) view.internalFindViewById(R.id.buttonChange);

        // Applied after the lookups, since cancelButton and changeButton stay null until the lines
        // above assign them.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        cancelButton.setOnClickListener(new CancelClickListener(this, 4));
        changeButton.setOnClickListener(new i_2(this, 9));
    }

}
