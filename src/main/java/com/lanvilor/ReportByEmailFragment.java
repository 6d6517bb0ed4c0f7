/*
 * Lets the user describe a problem and mails it with diagnostic details. The send action checks
 * the text, builds a body with the account name, app name and version, device maker and model and
 * OS release, attaches the log file when it has content, and opens an email app: a matching
 * Gmail-style client directly when one is found, else a chooser. ReportByEmailActivity hosts the
 * fragment inside a ScrollView and adds it only on first creation.
 */
package com.lanvilor;

import android.accounts.Account;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ScrollView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.Fragment;

import com.lanvilor.app.R;
import com.lanvilor.sdk.wrapper.utils.PackageUtils;
import com.lanvilor.utils.CommonUtils;
import com.lanvilor.utils.UserUtils;

import java.io.File;
import java.io.IOException;
import java.util.List;

@Deprecated
public class ReportByEmailFragment extends Fragment {

    /**
     * Set in onCreateView; stays null when that returned early for a null container.
     */
    private EditText messageField;

    /**
     * The OK button has no listener, so it only dismisses the dialog.
     */
    private void showAlert(final CharSequence message) {
        new AlertDialog.Builder(getActivity())
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .create()
                .show();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            // Id 0 is the send item added in onCreateOptionsMenu; other ids return false.
            case 0:
                final String message = messageField.getText().toString();
                // Empty text gives one error; text under 20 characters after trimming gives the
                // other. Example: three spaces are not empty but trim to length 0, so the
                // short-text alert shows.
                if (TextUtils.isEmpty(message)) {
                    showAlert(getString(R.string.report_problem_form_error_empty_text));
                } else if (message.trim().length() < 20) {
                    showAlert(getString(R.string.report_problem_form_error_short_text));
                } else {
                    final Account account = UserUtils.getOrCreateAccount();

                    final String body = new StringBuilder()
                            .append("User's info: ").append(account.name).append('\n')
                            .append("User's message: ").append(message).append('\n')
                            .append("Information about app: [").append(getString(R.string.app_name)).append("] ")
                            .append(PackageUtils.getVersionNumber()).append('\n')
                            .append("Information about device: ").append(Build.MANUFACTURER).append(", ")
                            .append(Build.MODEL).append('\n')
                            .append("OS version: ").append(Build.VERSION.RELEASE)
                            .toString();

                    final Intent email = new Intent(Intent.ACTION_SEND);
                    // The message/rfc822 type narrows matching activities to email clients.
                    email.setType("message/rfc822");
                    email.putExtra(Intent.EXTRA_EMAIL, new String[]{getString(R.string.app_report_email)});
                    email.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.report_problem_email_subject, getString(R.string.report_problem_email_title_app_name), account.name));
                    email.putExtra(Intent.EXTRA_TEXT, body);
                    try {
                        // The log goes along only when the file exists and is non-empty; an
                        // IOException from CommonUtils.getLogFilePath leaves the email without an
                        // attachment.
                        File f = new File(CommonUtils.getLogFilePath());
                        if (f.exists() && f.length() > 0) {
                            email.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(f));
                        }
                    } catch (IOException ex) {
                    }

                    final List<ResolveInfo> pkgeeAppList =
                            getActivity().getPackageManager().queryIntentActivities(email, 0);
                    ResolveInfo resolveInfo = null;
                    // Prefer a Gmail client when one is installed
                    for (final ResolveInfo info : pkgeeAppList) {
                        // No break, so with several matches the last one in the list is used.
                        if (info.activityInfo.packageName.endsWith(".gm")
                                || info.activityInfo.name.toLowerCase().contains("gmail")) {
                            resolveInfo = info;
                        }
                    }

                    if (resolveInfo != null) {
                        final ActivityInfo activity = resolveInfo.activityInfo;
                        // Setting the class name sends the intent straight to that client,
                        // skipping the chooser.
                        email.setClassName(activity.packageName, activity.name);
                        startActivity(email);
                    } else {
                        try {
                            // With no client able to handle the chooser intent,
                            // ActivityNotFoundException becomes the no-clients alert.
                            startActivity(Intent.createChooser(email, getString(R.string.report_problem_email_send_with)));
                        } catch (ActivityNotFoundException ex) {
                            showAlert(getString(R.string.report_problem_email_error_no_clients));
                        }
                    }
                }
                // True for the send item even after a validation alert, so the click counts as
                // handled.
                return true;
        }
        return false;
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        // Id 0 here must match the case in onOptionsItemSelected.
        menu.add(0, 0, 0, R.string.report_problem_form_button_send)
                .setIcon(R.drawable.menu_6_social_send_now)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Without a container no view is made and setHasOptionsMenu is never reached, so the send
        // item does not appear.
        if (container == null) {
            return null;
        }

        setHasOptionsMenu(true);
        final View view = inflater.inflate(R.layout.fragment_report_by_email, null);
        messageField = (EditText) view.findViewById(R.id.editText1);
        // setLines(1) sets both minimum and maximum to one line; setMaxLines(10) then raises the
        // maximum, so the field starts one line tall and grows to ten.
        messageField.setLines(1);
        messageField.setMaxLines(10);
        return view;
    }

    public static class ReportByEmailActivity extends AppCompatActivity {
        @Override
        protected void onCreate(final Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            setTitle(getString(R.string.report_problem_form_title, getString(R.string.app_name)));
            final ScrollView view = new ScrollView(this);
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            final int mainContent = R.id.activity_report_by_email;
            // The fragment transaction below targets this id, so the ScrollView must carry it
            // before the add.
            view.setId(mainContent);
            setContentView(view);

            // After recreation the FragmentManager restores the earlier fragment, so adding again
            // only on a fresh start avoids a second copy.
            if (savedInstanceState == null) {
                final Fragment fragment = new ReportByEmailFragment();
                final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.add(mainContent, fragment);
                transaction.commit();
            }
        }

        @Override
        public boolean onOptionsItemSelected(final MenuItem item) {
            switch (item.getItemId()) {
                case android.R.id.home:
                    finish();
                    return true;
            }
            return false;
        }
    }

}
