/*
 * Collects the current password and a new one typed twice, and reports both to the target fragment
 * once all three fields pass. onCreate reads only the request code. onChangeClicked checks the
 * fields top to bottom, flags the first that fails with the same error text, and on success sends
 * "oldPassword" and "newPassword" on the activity's intent with RESULT_OK before dismissing.
 */
package app.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.DialogFragment;

import com.lanvilor.app.R;
import com.rengwuxian.materialedittext.MaterialEditText;

public class ChangePasswordDialog extends DialogFragment {
    /**
     * Matches requestCode when the arguments have no "requestCode" key, as Bundle.getInt then
     * returns 0.
     */
    public static final int DEFAULT_CODE = 0;

    MaterialEditText currentPasswordEdit;
    MaterialEditText newPasswordEdit;
    MaterialEditText confirmPasswordEdit;
    Button cancelButton;
    Button changeButton;

    private int requestCode;

    /**
     * Example: current "a", new "abc", confirm "abd": the first two pass, the confirmation
     * differs, so only confirmPasswordEdit shows the error and nothing is sent. Any empty field
     * stops the checks at that field.
     */
    public static void onChangeClicked(ChangePasswordDialog passwordDialog, View v) {
        String currentPassword = passwordDialog.currentPasswordEdit.getText().toString();
        String newPassword = passwordDialog.newPasswordEdit.getText().toString();
        String confirmPassword = passwordDialog.confirmPasswordEdit.getText().toString();

        if (passwordDialog.isPasswordValid(currentPassword)) {
            if (passwordDialog.isPasswordValid(newPassword)) {
                // The confirmation must be non-empty and equal to the new password; a mismatch is
                // shown on the confirmation field, not on the new one.
                if (passwordDialog.isPasswordValid(confirmPassword) && newPassword.equals(confirmPassword)) {
                    Intent intent = passwordDialog.getActivity().getIntent();
                    intent.putExtra("oldPassword", currentPassword);
                    intent.putExtra("newPassword", newPassword);
                    // notify
                    Fragment fragment = passwordDialog.getTargetFragment();
                    fragment.onActivityResult(passwordDialog.requestCode, Activity.RESULT_OK, intent);
                    Dialog dialog = passwordDialog.getDialog();
                    dialog.dismiss();
                } else {
                    passwordDialog.confirmPasswordEdit.setError(passwordDialog.getActivity().getString(R.string.enter_valid_password));
                }
            } else {
                passwordDialog.newPasswordEdit.setError(passwordDialog.getActivity().getString(R.string.enter_valid_password));
            }
        } else {
            passwordDialog.currentPasswordEdit.setError(passwordDialog.getActivity().getString(R.string.enter_valid_password));
        }
    }

    /**
     * Only emptiness is checked: " " passes, while "" fails.
     */
    private boolean isPasswordValid(String password) {
        return !TextUtils.isEmpty(password);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            requestCode = getArguments().getInt("requestCode");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        requireDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        return inflater.inflate(R.layout.fragment_dialog_change_password, container, false);
    }
}
