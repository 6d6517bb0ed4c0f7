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
import android.view.WindowManager;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.k_2;

import com.artifex.mupdfdemo.j_2;
import com.lanvilor.app.R;
import com.rengwuxian.materialedittext.MaterialEditText;

import gdpr.GdprAcceptListener;

/**
 * Edits first and last name. The pair goes to d0() as the "firstName" and "lastName" extras.
 */
public class ChangeNameDialog extends k_2 {
    public static final int DEFAULT_CODE = 0;

    MaterialEditText firstNameEdit;
    MaterialEditText lastNameEdit;
    Button cancelButton;
    Button changeButton;

    private String firstName;
    private String lastName;
    private int requestCode;

    void setupViews() {
        // Keeps the keyboard visible while the dialog shows.
        u1().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        firstNameEdit.setText(firstName);
        lastNameEdit.setText(lastName);
        cancelButton.setOnClickListener(new GdprAcceptListener(this, 3));
        changeButton.setOnClickListener(new j_2(this, 6));
    }

    public static void onChangeClicked(ChangeNameDialog nameDialog, View v) {
        String newFirstName = nameDialog.firstNameEdit.getText().toString();
        String newLastName = nameDialog.lastNameEdit.getText().toString();
        // Both names unchanged cancels with no result. Changing either one sends both.
        if (newFirstName.equals(nameDialog.firstName) && newLastName.equals(nameDialog.lastName)) {
            // close dialog
            nameDialog.u1().cancel();
        } else if (TextUtils.isEmpty(newFirstName)) {
            // First name is checked before last, so only one error shows per click. Only empty
            // counts as invalid: a single space passes.
            nameDialog.firstNameEdit.setError(nameDialog.F().getString(R.string.enter_valid_name));
        } else if (TextUtils.isEmpty(newLastName)) {
            nameDialog.lastNameEdit.setError(nameDialog.F().getString(R.string.enter_valid_name));
        } else {
            Intent intent = nameDialog.F().getIntent();
            intent.putExtra("firstName", newFirstName);
            intent.putExtra("lastName", newLastName);
            // notify
            Fragment fragment = nameDialog.d0();
            fragment.q0(nameDialog.requestCode, Activity.RESULT_OK, intent);
            Dialog dialog = nameDialog.u1();
            dialog.dismiss();
        }
    }

    @Override
    public void t0(Bundle savedInstanceState) {
        super.t0(savedInstanceState);
        // Without arguments, both names stay null, so any input counts as changed, and requestCode
        // stays 0.
        if (G() != null) {
            firstName = G().getString("firstName");
            lastName = G().getString("lastName");
            requestCode = G().getInt("requestCode");
        }
    }

    @Override
    public View v0(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        z1().requestWindowFeature(Window.FEATURE_NO_TITLE);
        return inflater.inflate(R.layout.fragment_dialog_change_name, container, false);
    }
}
