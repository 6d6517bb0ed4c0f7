/*
 * Shows a one-field dialog for entering a folder name and hands the trimmed name to the hosting
 * activity, which must implement NewFolderDialogListener. Each static show method builds a fresh
 * instance. Its createDialog inflates the layout, wires Cancel and OK, and registers the instance
 * itself as the field's text watcher. Every edit re-runs updateOkButtonState, so OK is enabled
 * only while the name is non-blank after trimming.
 */
package com.lanvilor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.PorterDuff;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lanvilor.app.R;

public class NewFolderDialog implements TextWatcher {
  /**
   * Set only at the end of createDialog; afterTextChanged checks it so that text set during
   * construction is handled by the explicit update instead.
   */
  private Dialog dialog;
  private Activity activity;
  private Button okButton;
  private EditText nameField;
  private NewFolderDialogListener listener;

  public interface NewFolderDialogListener {
    void onFolderNameEntered(String folderName);
  }

  private void updateOkButtonState() {
    // Whitespace-only text counts as empty: "   " trims to "" and disables OK, while " a " enables
    // it.
    okButton.setEnabled(nameField.getText() != null && !TextUtils.isEmpty(nameField.getText().toString().trim()));
  }

  private Dialog createDialog(Activity activity, String folderName, int titleRes) {
    final Dialog dialog = new Dialog(activity);
    // Asks for the soft keyboard to show whenever the dialog window gets focus, so the name can be
    // typed at once.
    dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

    // Window features must be requested before setContentView; Android throws if they are
    // requested after content is added.
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    View view = inflater.inflate(R.layout.dialog_layout, null, false);
    dialog.setCanceledOnTouchOutside(false);
    dialog.setContentView(view);

    this.activity = activity;
    // An activity that does not implement the listener fails here, with a message naming the
    // activity.
    try {
      listener = (NewFolderDialogListener) activity;
    } catch (ClassCastException e) {
      throw new ClassCastException(activity.toString() + " must implement NewFolderDialogListener");
    }
    nameField = (EditText) view.findViewById(R.id.editName);
    TextView dialogTitle = (TextView) view.findViewById(R.id.dialogTitle);

    // A titleRes of 0, as showWithName passes, keeps the layout's own title text.
    if (titleRes > 0) {
      dialogTitle.setText(titleRes);
    }

    view.findViewById(R.id.btnCancel).setOnClickListener(v -> dialog.dismiss());
    okButton = (Button) view.findViewById(R.id.btnOk);
    okButton.setOnClickListener(v -> onOkClicked(this, v));
    // Starts disabled; it is re-evaluated below only for a prefilled name, otherwise on the first
    // edit.
    okButton.setEnabled(false);

    nameField.getBackground().setColorFilter(activity.getResources().getColor(R.color.dialog_edit_line_color), PorterDuff.Mode.SRC_ATOP);
    nameField.addTextChangedListener(this);

    // setText fires afterTextChanged while this.dialog is still null, so the button state is
    // updated explicitly after it.
    if (folderName != null) {
      nameField.setText(folderName);
      nameField.selectAll();
      updateOkButtonState();
    }

    this.dialog = dialog;
    return dialog;
  }

  /**
   * Reached through the OK click lambda bound to one instance; "  Photos " is delivered as
   * "Photos", and the dialog is dismissed even without a listener.
   */
  public static void onOkClicked(NewFolderDialog dialog, View v) {
    if (dialog.listener != null) {
      dialog.listener.onFolderNameEntered(dialog.nameField.getText().toString().trim());
    }
    dialog.dialog.dismiss();
  }

  public static void showWithName(Activity activity, String folderName) {
    NewFolderDialog folderDialog = new NewFolderDialog();
    Dialog dialog = folderDialog.createDialog(activity, folderName, 0);
    dialog.show();
  }

  public static void showWithTitleRes(Activity activity, String folderName, int titleRes) {
    NewFolderDialog folderDialog = new NewFolderDialog();
    Dialog dialog = folderDialog.createDialog(activity, folderName, titleRes);
    dialog.show();
  }

  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after) {
  }

  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count) {
  }

  @Override
  public void afterTextChanged(Editable s) {
    // Null until createDialog finishes, which skips updates caused by the prefilled text.
    if (dialog != null) {
      updateOkButtonState();
    }
  }
}
