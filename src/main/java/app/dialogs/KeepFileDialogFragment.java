/*
 * Dialog asking whether to keep or remove a file, with custom Keep and Remove buttons and an
 * optional checkbox. showDialog passes the texts through arguments and the callback through a
 * field. A button click records the choice in user preferences, forwards it to ContentsLogic
 * through the callback, then dismisses the dialog.
 */
package app.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import app.async.BoundCallback;
import com.artifex.mupdfdemo.A_2;
import com.lanvilor.SelectedItems;
import com.lanvilor.app.R;
import com.lanvilor.logic.ContentsLogic;
import com.lanvilor.prefs.PrefsHolder;

public class KeepFileDialogFragment extends DialogFragment implements View.OnClickListener {

	public static final int DEFAULT_FLAGS = 0;

	// Creates the dialog with the given texts and shows it
	public static void showDialog(FragmentManager fragmentManager,
			String title, String message,
			String positiveButtonText,
			String negativeButtonText,
			String textCheckBox,
			KeepFileCallback fileAction) {

		KeepFileDialogFragment frag = new KeepFileDialogFragment();
		// The callback lives only in this field and not in the arguments, so an instance created
		// any other way has none, and onClick then skips the handler.
		frag.callback = fileAction;

		Bundle args = new Bundle();
		args.putString( "title", title );
		args.putString( "message", message );
		args.putString( "negative_button_text",
				negativeButtonText );
		args.putString( "positive_button_text",
				positiveButtonText );
		args.putString( "checkbox_text", textCheckBox );
		// The checkbox always starts unchecked; onClick reads this argument, not the widget.
		args.putBoolean( "checkbox_state", false );

		frag.setArguments( args );
		frag.show( fragmentManager, "confirmationDialog" );
	}

	private Button removeButton;
	private Button keepButton;
	private KeepFileCallback callback;

	@Override
	public void onClick(View view) {
		boolean checkboxIsChecked = getArguments().getBoolean(
				"checkbox_state" );
		PrefsHolder.getUserPrefs().isUseAlways().put( checkboxIsChecked );

		// Keep maps to action 1 and any other clicked view to 2; this value and the checkbox flag
		// are both saved to user preferences before the handler runs.
		int type = (view == keepButton) ? 1 : 2;
		PrefsHolder.getUserPrefs().currentAction().put( type );

		if (this.callback != null) {
			// The callback must be a BoundCallback whose target is a ContentsLogic and whose
			// argument is a SelectedItems, or these casts throw ClassCastException.
			BoundCallback contentsLogicCallback = (BoundCallback) this.callback;
			ContentsLogic.handleKeepFileChoice( (ContentsLogic) contentsLogicCallback.target,
					(SelectedItems) contentsLogicCallback.argument, type );
		}

		getDialog().dismiss();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		String title = getArguments().getString( "title" );
		String message = getArguments().getString( "message" );
		String negativeText = getArguments().getString( "negative_button_text" );
		String positiveText = getArguments().getString( "positive_button_text" );
		String checkboxText = getArguments().getString( "checkbox_text" );
		boolean isCheckboxChecked = getArguments().getBoolean( "checkbox_state" );

		AlertDialog.Builder builder = new AlertDialog.Builder( getActivity() );
		LinearLayout content = (LinearLayout) ((LayoutInflater) getActivity()
				.getSystemService( Context.LAYOUT_INFLATER_SERVICE )).inflate( R.layout.dialog_keep_file, null );
		builder.setView( content );
		// Empty or missing texts leave whatever the dialog_keep_file layout defines.
		if (!TextUtils.isEmpty( title )) {
			builder.setTitle( title );
		}

		if (!TextUtils.isEmpty( message )) {
			TextView messageView = (TextView) content.findViewById( R.id.textHeader );
			messageView.setText( message );
		}

		removeButton = (Button) content.findViewById( R.id.buttonRemove );
		if (!TextUtils.isEmpty( negativeText )) {
			removeButton.setText( negativeText );
		}

		keepButton = (Button) content.findViewById( R.id.buttonKeep );
		if (!TextUtils.isEmpty( positiveText )) {
			keepButton.setText( positiveText );
		}
		// Both buttons share onClick, which tells them apart by identity.
		keepButton.setOnClickListener( this );
		removeButton.setOnClickListener( this );

		// Without checkbox text the checkbox stays as inflated, with no text set and no listener
		// attached.
		if (!TextUtils.isEmpty( checkboxText )) {
			CheckBox checkbox = (AppCompatCheckBox) content
					.findViewById( R.id.cbDoItAlways );

			checkbox.setText( checkboxText );
			checkbox.setChecked( isCheckboxChecked );
			checkbox.setOnClickListener( new A_2( this, 4 ) );
		}

		return builder.create();
	}

	/**
	 * Marker type with no methods; onClick expects the concrete object to be a BoundCallback.
	 */
	public interface KeepFileCallback {
	}
}
