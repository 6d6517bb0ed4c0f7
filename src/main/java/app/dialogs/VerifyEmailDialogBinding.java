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
 * Finds the message text and both buttons, then runs setupViews, which uses all three.
 */
public final class VerifyEmailDialogBinding extends VerifyEmailDialog implements ViewFinder, ViewChangedListener {
    
    private final ViewInjector binder = new ViewInjector();
    private View rootView;

    public VerifyEmailDialogBinding() {
        new HashMap<>();
    }

    @Override
    public void t0(Bundle savedInstanceState) {
        // Swaps this binder in around super.t0 and puts the previous one back.
        ViewInjector binder_ = ViewInjector.exchange(binder);
        ViewInjector.activate(this);

        super.t0(savedInstanceState);

        ViewInjector.exchange(binder_);

    }

    @Override
    public View v0(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        z1().requestWindowFeature(Window.FEATURE_NO_TITLE);

        rootView = inflater.inflate(R.layout.fragment_dialog_verify_email, container, false);
        return rootView;

    }

    @Override
    public void H0(View rootView, Bundle savedInstanceState) {
        binder.inject(this);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
    // Null before v0 stores rootView and after x0 clears it.
    return rootView == null ? null : (T)rootView.findViewById(id);
}

    @Override
    public void x0() {
        super.x0();
        // Clears the view references along with the layout.
        rootView = null;
        messageText = null;
        resendButton = null;
        okButton = null;

    }

    @Override
    public void onViewChanged(ViewFinder view) {
        messageText = (android.widget.TextView) view.internalFindViewById(R.id.textMessage);
        resendButton = (android.widget.Button) view.internalFindViewById(R.id.buttonResend);
        okButton = (android.widget.Button) view.internalFindViewById(R.id.buttonOk);

        setupViews();
    }

}
