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
import androidx.fragment.app.k_2;

import com.artifex.mupdfdemo.A_2;
import com.lanvilor.app.R;
import com.lanvilor.app.TaggedClickListener;
import com.rengwuxian.materialedittext.MaterialEditText;

/**
 * Edits the account email. A changed, valid address is sent to d0() in the "email" extra.
 */
public class ChangeEmailDialog extends k_2 {
    public static final int DEFAULT_CODE = 0;

    MaterialEditText emailEdit;
    Button cancelButton;
    Button changeButton;

    private String currentEmail;
    private int requestCode;

    void setupViews() {
        // Keeps the keyboard up while the dialog shows.
        u1().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        emailEdit.setText(currentEmail);
        cancelButton.setOnClickListener(new TaggedClickListener(this, 2));
        changeButton.setOnClickListener(new A_2(this, 3));
    }

    public static void onChangeClicked(ChangeEmailDialog emailDialog, View v) {
        String email = emailDialog.emailEdit.getText().toString();
        // An unchanged address cancels without sending a result. If currentEmail is null, equals
        // is false and the input is validated.
        if (!email.equals(emailDialog.currentEmail)) {
            // Empty or pattern-failing input keeps the dialog open with an error. For example,
            // "a@b" fails because EMAIL_ADDRESS needs a dot in the domain.
            if (!TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                Intent intent = emailDialog.F().getIntent();
                intent.putExtra("email", email);
                // notify
                Fragment fragment = emailDialog.d0();
                fragment.q0(emailDialog.requestCode, Activity.RESULT_OK, intent);
                Dialog dialog = emailDialog.u1();
                dialog.dismiss();
            } else {
                emailDialog.emailEdit.setError(emailDialog.F().getString(R.string.enter_valid_email));
            }
        } else {
            // close dialog
            emailDialog.u1().cancel();
        }
    }

    @Override
    public void t0(Bundle savedInstanceState) {
        super.t0(savedInstanceState);
        // Without arguments, currentEmail stays null and requestCode stays 0.
        if (G() != null) {
            currentEmail = G().getString("email");
            requestCode = G().getInt("requestCode");
        }
    }

    @Override
    public View v0(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        z1().requestWindowFeature(Window.FEATURE_NO_TITLE);
        return inflater.inflate(R.layout.fragment_dialog_change_email, container, false);
    }
}
