/*
 * Shows an email field prefilled from the "email" argument and reports a changed, well-formed
 * address to the target fragment. onCreate reads the arguments, setupViews fills the field and
 * wires both buttons once the views are bound, and onChangeClicked validates the text and then
 * reports it, flags an error or cancels.
 */
package app.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.DialogFragment;

import com.artifex.mupdfdemo.A_2;
import com.lanvilor.app.R;
import com.lanvilor.app.TaggedClickListener;
import com.rengwuxian.materialedittext.MaterialEditText;

/**
 * Edits the account email. A changed, valid address is sent to getTargetFragment() in the "email" extra.
 */
public class ChangeEmailDialog extends DialogFragment {
    /**
     * Both constants are 0, the same value requestCode keeps when the arguments lack
     * "requestCode", because Bundle.getInt returns 0 for a missing key.
     */
    public static final int DEFAULT_FLAGS = 0;
    public static final int DEFAULT_CODE = 0;

    MaterialEditText emailEdit;
    Button cancelButton;
    Button changeButton;

    private String currentEmail;
    private int requestCode;

    void setupViews() {
        // Asks for the soft keyboard to be shown whenever the dialog window gets focus.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        emailEdit.setText(currentEmail);
        cancelButton.setOnClickListener(new TaggedClickListener(this, 2));
        changeButton.setOnClickListener(new A_2(this, 3));
    }

    /**
     * The typed text is compared with currentEmail first, and an unchanged address just cancels,
     * so no result is sent. Example: an empty field fails the TextUtils check and "abc" fails
     * Patterns.EMAIL_ADDRESS, and both set the error text; a different valid address goes out with
     * RESULT_OK and requestCode.
     */
    public static void onChangeClicked(ChangeEmailDialog emailDialog, View v) {
        String email = emailDialog.emailEdit.getText().toString();
        if (!email.equals(emailDialog.currentEmail)) {
            if (!TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                // The extra is put on the activity's own intent, and that same intent is passed
                // on, so the value stays on it after the dialog closes.
                Intent intent = emailDialog.getActivity().getIntent();
                intent.putExtra("email", email);
                // notify
                Fragment fragment = emailDialog.getTargetFragment();
                fragment.onActivityResult(emailDialog.requestCode, Activity.RESULT_OK, intent);
                Dialog dialog = emailDialog.getDialog();
                dialog.dismiss();
            } else {
                emailDialog.emailEdit.setError(emailDialog.getActivity().getString(R.string.enter_valid_email));
            }
        } else {
            // close dialog
            emailDialog.getDialog().cancel();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            currentEmail = getArguments().getString("email");
            requestCode = getArguments().getInt("requestCode");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        requireDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        return inflater.inflate(R.layout.fragment_dialog_change_email, container, false);
    }
}
