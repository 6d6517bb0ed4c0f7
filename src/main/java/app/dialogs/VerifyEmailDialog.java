/*
 * Shows a message built from an email address, with an OK and a resend button. newInstance creates
 * the binding subclass with the address in its arguments, onCreate reads it back, and setupViews,
 * run once the views are bound, formats the message, wires both buttons and records the time of
 * this showing in preferences. show adds the dialog under a fixed tag.
 */
package app.dialogs;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.DialogFragment;

import com.lanvilor.app.R;

import app.authflow.AuthClickHandler;
import listeners.AltActionClickListener;

public class VerifyEmailDialog extends DialogFragment {
    public static final int DEFAULT_CODE = 0;

    Button resendButton;
    Button okButton;
    private String email;
    TextView messageText;

    public static VerifyEmailDialog newInstance(String email) {
        // Returns the binding subclass, since that class looks up the views and calls setupViews.
        VerifyEmailDialogBinding fragment = new VerifyEmailDialogBinding();

        Bundle args = new Bundle();
        args.putString("email", email);
        fragment.setArguments(args);

        return fragment;
    }

    void setupViews() {
        String message = getString(R.string.verify_full_message);
        // String.format substitutes email into the verify_full_message string.
        messageText.setText(String.format(message, email));
        okButton.setOnClickListener(new AuthClickHandler(this, 2));
        resendButton.setOnClickListener(new AltActionClickListener(this, 2));
        // Each setup overwrites "last_view_verify_dialog" with the current epoch milliseconds;
        // apply writes it to storage in the background.
        PreferenceManager.getDefaultSharedPreferences(getActivity())
                .edit()
                .putLong("last_view_verify_dialog", System.currentTimeMillis())
                .apply();
    }

    public void show(FragmentManager fragmentManager) {
        String TAG_DIALOG = "DialogVerifyEmail";
        // Adds nothing if fragmentManager is null or a fragment with TAG_DIALOG exists, so repeated calls
        // give one dialog.
        if (fragmentManager != null && fragmentManager.findFragmentByTag(TAG_DIALOG) == null) {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(this, TAG_DIALOG);
            // commitAllowingStateLoss lets the add go through even after the activity has saved
            // its state, at the cost of the add being dropped if that state is restored.
            fragmentTransaction.commitAllowingStateLoss();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            email = getArguments().getString("email");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        requireDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        return inflater.inflate(R.layout.fragment_dialog_verify_email, container, false);
    }
}
