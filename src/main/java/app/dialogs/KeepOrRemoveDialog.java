/*
 * Presents three radio options whose labels are built around the app's base name, and preselects
 * the one named by the "action_type" argument. onCreate reads the arguments, onCreateView inflates
 * the layout and sets the title, setupViews fills the labels and checks the radios once they are
 * bound, and checkedListener turns a check change into a result for the target fragment.
 */
package app.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.DialogFragment;

import com.lanvilor.app.R;
import com.lanvilor.components.material_widgets.RadioButton;

/**
 * Lets the user pick ask, keep or remove. The choice goes to getTargetFragment() as "action_type" 0, 1 or 2, and
 * the dialog closes at once.
 */
public class KeepOrRemoveDialog extends DialogFragment {
    RadioButton askRadio;
    RadioButton keepRadio;
    RadioButton removeRadio;
    TextView askText;
    TextView keepText;
    TextView removeText;


    /**
     * Only 0, 1 and 2 check a radio, and any other value leaves all three unchecked; a missing key
     * gives 0, so ask is preselected.
     */
    private int actionType;
    private int requestCode;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View layout = inflater.inflate(R.layout.fragment_dialog_keep_remove, container, false);
        // A dialog title is set here, as this dialog does not request FEATURE_NO_TITLE.
        getDialog().setTitle(getString(R.string.account_keep_or_remove) + ":");
        return layout;
    }

    void setupViews() {
        askText.setText(getContext().getString(R.string.account_keep_or_remove_ask, getString(R.string.app_base_name)));
        keepText.setText(getContext().getString(R.string.account_keep, getString(R.string.app_base_name)));
        removeText.setText(getContext().getString(R.string.account_remove, getString(R.string.app_base_name)));

        // action types: 0 - ask, 1 - keep, 2 - remove
        askRadio.setChecked(actionType == 0);
        keepRadio.setChecked(actionType == 1);
        removeRadio.setChecked(actionType == 2);

        // Listeners are attached only after the initial setChecked calls, so restoring the stored
        // choice does not report a result.
        askRadio.setOnCheckedChangeListener(checkedListener);
        keepRadio.setOnCheckedChangeListener(checkedListener);
        removeRadio.setOnCheckedChangeListener(checkedListener);
    }

    protected CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // All three listeners are detached first so the setChecked calls below do not re-enter
            // this listener; they stay detached, as the dialog is dismissed at the end.
            askRadio.setOnCheckedChangeListener(null);
            keepRadio.setOnCheckedChangeListener(null);
            removeRadio.setOnCheckedChangeListener(null);

            // Leaves exactly the radio that fired checked. Example: keep tapped while ask was
            // checked gives keep true and the others false, so action becomes 1.
            askRadio.setChecked(buttonView == askRadio);
            removeRadio.setChecked(buttonView == removeRadio);
            keepRadio.setChecked(buttonView == keepRadio);

            Intent intent = getActivity().getIntent();

            int action;
            if (askRadio.isChecked()) {
                action = 0;
            } else if (keepRadio.isChecked()) {
                action = 1;
            } else {
                action = 2;
            }
            intent.putExtra("action_type", action);
            // notify
            Fragment fragment = getTargetFragment();
            fragment.onActivityResult(requestCode, Activity.RESULT_OK, intent);
            Dialog dialog = getDialog();
            dialog.dismiss();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            requestCode = getArguments().getInt("requestCode");
            actionType = getArguments().getInt("action_type");
        }
    }
}
