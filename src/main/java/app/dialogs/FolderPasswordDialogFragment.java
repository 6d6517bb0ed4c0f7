/*
 * Asks for the password of a protected folder in an AlertDialog with a password field.
 * FolderPasswordListener, which is handed the field, handles the OK button, and
 * DialogCancelListener handles cancel. The soft keyboard is forced visible once the dialog window
 * exists.
 */
package app.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.artifex.mupdfdemo.FolderPasswordListener;
import com.facebook.login.DialogCancelListener;
import com.lanvilor.app.R;

public class FolderPasswordDialogFragment extends DialogFragment {

	public static final int DEFAULT_FLAGS = 0;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// By onActivityCreated the dialog built in onCreateDialog already exists, so getDialog
		// returns it here.
		super.onActivityCreated( savedInstanceState );
		getDialog()
				.getWindow()
				.setSoftInputMode( LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE );
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder( getContext(), getTheme() );
		// Inflated without a parent because the AlertDialog attaches it through setView.
		View dialogLayout = LayoutInflater.from(getContext()).inflate( R.layout.folder_password_protected_dialog, null );

		final EditText folderPassword = (EditText) dialogLayout.findViewById( R.id.password );

		builder.setTitle( R.string.folder_password_protected_dialog_title );
		builder.setPositiveButton( android.R.string.ok, new FolderPasswordListener( this, folderPassword, 1 ) );
		builder.setNegativeButton( android.R.string.cancel, new DialogCancelListener( this, 1 ) );
		builder.setView( dialogLayout );

		return builder.create();
	}
}
