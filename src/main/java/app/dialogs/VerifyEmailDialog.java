package app.dialogs;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.D_2;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.k_2;

import com.lanvilor.app.R;

import app.authflow.AuthClickHandler;
import listeners.AltActionClickListener;

public class VerifyEmailDialog extends k_2 {
    public static final int DEFAULT_CODE = 0;

    Button resendButton;
    Button okButton;
    private String email;
    TextView messageText;

    /**
     * Creates the binding subclass so the views get bound. The email goes into the arguments under
     * "email".
     */
    public static VerifyEmailDialog newInstance(String email) {
        VerifyEmailDialogBinding fragment = new VerifyEmailDialogBinding();

        Bundle args = new Bundle();
        args.putString("email", email);
        fragment.c1(args);

        return fragment;
    }

    void setupViews() {
        String message = Z(R.string.verify_full_message);
        messageText.setText(String.format(message, email));
        okButton.setOnClickListener(new AuthClickHandler(this, 2));
        resendButton.setOnClickListener(new AltActionClickListener(this, 2));
        // Records the time of each view setup in milliseconds since the epoch.
        PreferenceManager.getDefaultSharedPreferences(F())
                .edit()
                .putLong("last_view_verify_dialog", System.currentTimeMillis())
                .apply();
    }

    public void show(FragmentManager fragmentManager) {
        String TAG_DIALOG = "DialogVerifyEmail";
        // Adds nothing if fragmentManager is null or V(TAG_DIALOG) is non-null, so repeated calls
        // give one dialog.
        if (fragmentManager != null && fragmentManager.V(TAG_DIALOG) == null) {
            D_2 fragmentTransaction = fragmentManager.h();
            fragmentTransaction.d(this, TAG_DIALOG);
            fragmentTransaction.h();
        }

    }

    @Override
    public void t0(Bundle savedInstanceState) {
        super.t0(savedInstanceState);
        // Without arguments, email stays null.
        if (G() != null) {
            email = G().getString("email");
        }
    }

    @Override
    public View v0(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        z1().requestWindowFeature(Window.FEATURE_NO_TITLE);
        return inflater.inflate(R.layout.fragment_dialog_verify_email, container, false);
    }
}
