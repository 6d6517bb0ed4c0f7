/*
 * Binds VerifyEmailDialog's message text and two buttons once its layout exists, then runs
 * setupViews. onCreate registers this object with its own notifier, onCreateView inflates and
 * stores rootView, onViewCreated fires the notifier, and onViewChanged performs the lookups.
 * onDestroyView clears rootView and the three widget fields.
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

public final class VerifyEmailDialogBinding extends VerifyEmailDialog implements HasViews, OnViewChangedListener {
    
    private final OnViewChangedNotifier binder = new OnViewChangedNotifier();
    private View rootView;

    public VerifyEmailDialogBinding() {
        new HashMap<>();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps this binder in around super.onCreate and puts the previous one back.
        OnViewChangedNotifier binder_ = OnViewChangedNotifier.replaceNotifier(binder);
        // Registration goes to the current notifier, which is binder only between the two swaps.
        OnViewChangedNotifier.registerOnViewChangedListener(this);

        super.onCreate(savedInstanceState);

        OnViewChangedNotifier.replaceNotifier(binder_);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        requireDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        rootView = inflater.inflate(R.layout.fragment_dialog_verify_email, container, false);
        return rootView;

    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        // Called once rootView exists, so the lookups in onViewChanged find the widgets.
        binder.notifyViewChanged(this);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
    // Null before onCreateView stores rootView and after onDestroyView clears it.
    return rootView == null ? null : (T)rootView.findViewById(id);
}

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // With rootView null, internalFindViewById returns null until the view is created again.
        rootView = null;
        messageText = null;
        resendButton = null;
        okButton = null;

    }

    @Override
    public void onViewChanged(HasViews view) {
        messageText = (android.widget.TextView) view.internalFindViewById(R.id.textMessage);
        resendButton = (android.widget.Button) view.internalFindViewById(R.id.buttonResend);
        okButton = (android.widget.Button) view.internalFindViewById(R.id.buttonOk);

        // setupViews reads messageText and both buttons, so it comes after their lookups.
        setupViews();
    }

}
