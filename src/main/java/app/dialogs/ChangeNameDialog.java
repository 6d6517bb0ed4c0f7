/*
 * Shows first and last name fields prefilled from the arguments and reports an edited, complete
 * pair to the target fragment. onCreate reads "firstName", "lastName" and "requestCode",
 * setupViews fills the fields and wires both buttons once they are bound, and onChangeClicked
 * decides between cancelling, flagging a field and reporting.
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
import android.view.WindowManager;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.DialogFragment;

import com.artifex.mupdfdemo.j_2;
import com.lanvilor.app.R;
import com.rengwuxian.materialedittext.MaterialEditText;

import listeners.GdprAcceptListener;

/**
 * Edits first and last name. The pair goes to getTargetFragment() as the "firstName" and "lastName" extras.
 */
public class ChangeNameDialog extends DialogFragment {
    /**
     * Equals the requestCode a dialog gets when its arguments carry no "requestCode", since
     * Bundle.getInt gives 0 for a missing key.
     */
    public static final int DEFAULT_CODE = 0;

    MaterialEditText firstNameEdit;
    MaterialEditText lastNameEdit;
    Button cancelButton;
    Button changeButton;

    private String firstName;
    private String lastName;
    private int requestCode;

    void setupViews() {
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        firstNameEdit.setText(firstName);
        lastNameEdit.setText(lastName);
        cancelButton.setOnClickListener(new GdprAcceptListener(this, 3));
        changeButton.setOnClickListener(new j_2(this, 6));
    }

    /**
     * The checks run in order, so at most one field is flagged per click. Example with stored Ann
     * and Lee: Ann and Lee cancels with no result; an empty first name flags only the first field,
     * even if the last is empty too; Anna and Lee goes out as extras with RESULT_OK.
     */
    public static void onChangeClicked(ChangeNameDialog nameDialog, View v) {
        String newFirstName = nameDialog.firstNameEdit.getText().toString();
        String newLastName = nameDialog.lastNameEdit.getText().toString();
        // Sameness is tested before emptiness, so an empty stored pair left unedited cancels
        // instead of showing an error.
        if (newFirstName.equals(nameDialog.firstName) && newLastName.equals(nameDialog.lastName)) {
            // close dialog
            nameDialog.getDialog().cancel();
        } else if (TextUtils.isEmpty(newFirstName)) {
            nameDialog.firstNameEdit.setError(nameDialog.getActivity().getString(R.string.enter_valid_name));
        } else if (TextUtils.isEmpty(newLastName)) {
            nameDialog.lastNameEdit.setError(nameDialog.getActivity().getString(R.string.enter_valid_name));
        } else {
            // The extras go onto the activity's own intent, which is then handed to the target
            // fragment and keeps them after the dialog closes.
            Intent intent = nameDialog.getActivity().getIntent();
            intent.putExtra("firstName", newFirstName);
            intent.putExtra("lastName", newLastName);
            // notify
            Fragment fragment = nameDialog.getTargetFragment();
            fragment.onActivityResult(nameDialog.requestCode, Activity.RESULT_OK, intent);
            Dialog dialog = nameDialog.getDialog();
            dialog.dismiss();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            firstName = getArguments().getString("firstName");
            lastName = getArguments().getString("lastName");
            requestCode = getArguments().getInt("requestCode");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        requireDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        return inflater.inflate(R.layout.fragment_dialog_change_name, container, false);
    }
}
