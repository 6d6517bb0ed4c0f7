/*
 * Assorted UI and path helpers. setupEmailAutoComplete fills an AutoCompleteTextView with the
 * email-shaped account names on the device, may prefill one of them, and installs an
 * AutoCompleteTouchListener. The static pendingClear flag it sets lets onAutoCompleteTouch blank
 * the prefilled text on the first touch. The remaining methods validate file names with a toast,
 * format dates shifted by the default time zone offset, and build or rewrite storage paths.
 */
package com.lanvilor.utils;

import android.accounts.Account;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Toast;

import com.lanvilor.R;
import com.lanvilor.sdk.wrapper.utils.AccountAuthenticator;
import com.lanvilor.sdk.wrapper.utils.PackageUtils;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.TimeZone;
import java.util.regex.Pattern;

public class CommonUtils {

    /**
     * Shared by setupEmailAutoComplete and onAutoCompleteTouch, and true only while a prefilled
     * email waits to be cleared. It is static, so one flag covers every view set up this way.
     */
    private static boolean pendingClear;

    /**
     * Clears the text once after a prefill and then resets the flag. It returns false so the view
     * still handles the touch normally.
     */
    public static boolean onAutoCompleteTouch(AutoCompleteTextView autoCompleteView, View v,
                                              MotionEvent event) {
        if (CommonUtils.pendingClear) {
            autoCompleteView.setText("");
            CommonUtils.pendingClear = false;
        }
        return false;
    }

    // Validate that user cannot use the following
    // symbol in file name: <>:"/\|?*
    public static boolean validateFileName(String newName) {
        String symbols = "<>:\"/\\|?*";
        int n = symbols.length();
        for (int i = 0; i < n; i++) {
            String s = Character.toString(symbols.charAt(i));
            // Stops at the first forbidden character; the toast shows the whole symbol set, not
            // the character found. newName must be non-null, and Toast.show needs a thread with a
            // Looper.
            if (newName.indexOf(s) >= 0) {
                Toast.makeText(
                        PackageUtils.getAppContext(),
                        String.format(PackageUtils.getString(R.string.invalid_symbols), symbols),
                        Toast.LENGTH_LONG).show();
                return false;
            }
        }
        return true;
    }

    @Deprecated
    public static void setupEmailAutoComplete(AutoCompleteTextView autoCompleteView,
                                              View focusViewWhenDone) {
        final String packageName = PackageUtils.getPackageName();
        CommonUtils.pendingClear = true;

        String selectedEmail = "";
        final Set<String> emails = new HashSet<>(4);
        final Pattern emailPattern = Patterns.EMAIL_ADDRESS;
        final Account[] accounts = AccountAuthenticator.getAccountManager().getAccounts();
        for (Account account : accounts) {
            final String possibleEmail = account.name;
            if (emailPattern.matcher(possibleEmail).matches()) {
                emails.add(possibleEmail);
                // && binds tighter than ||. A name with that domain is chosen only if nothing is
                // chosen yet, but an account whose type contains the package name always
                // overwrites the choice, so the last such account wins.
                if (TextUtils.isEmpty(selectedEmail) && possibleEmail.contains("gmail.com")
                        || account.type.contains(packageName)) {
                    selectedEmail = possibleEmail;
                }
            }
        }

        // The set has already dropped duplicate names, and its iteration order is unspecified.
        autoCompleteView.setAdapter(new ArrayAdapter<>(
                autoCompleteView.getContext(),
                android.R.layout.simple_dropdown_item_1line, new ArrayList<>(emails)));

        // Suggestions appear after one typed character.
        autoCompleteView.setThreshold(1);
        // Only an empty field is prefilled; focus then moves to focusViewWhenDone and pendingClear
        // stays true. Otherwise the flag is dropped, so a first touch won't erase text the user
        // typed.
        if (TextUtils.isEmpty(autoCompleteView.getText().toString())
                && !TextUtils.isEmpty(selectedEmail)) {
            autoCompleteView.setText(selectedEmail);
            focusViewWhenDone.requestFocus();
        } else {
            CommonUtils.pendingClear = false;
        }
        autoCompleteView.setOnTouchListener(new AutoCompleteTouchListener(autoCompleteView));
    }

    /**
     * @param newDate Date
     * @param format  DateFormat
     * @return Formatted date or empty string, if error occurs
     */
    public static String formatDateWithOffset(Date newDate, DateFormat format) {
        try {
            Calendar calendar = Calendar.getInstance();
            TimeZone utc = TimeZone.getDefault();
            calendar.setTimeInMillis(newDate.getTime());
            calendar.add(Calendar.MILLISECOND, utc.getOffset(calendar.getTimeInMillis()));
            final Date dateTime = calendar.getTime();
            return format.format(dateTime);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * getExternalFilesDir returns null when shared storage is unavailable, which is turned into an
     * IOException here. Otherwise the result is that directory plus the separator and log.txt.
     */
    public static String getLogFilePath() throws IOException {
        final StringBuilder builder = new StringBuilder();
        File dir = PackageUtils.getAppContext().getExternalFilesDir(null);
        if (dir == null) {
            throw new IOException("Storage directory not accessible.");
        }
        return builder.append(dir.getAbsolutePath()).append(File.separator).append("log.txt").toString();
    }

    /**
     * Replaces "/storage/emulated/" with "sdcard" in paths that start with it.
     */
    public static String normalizeStoragePath(String filename) {
        if (!TextUtils.isEmpty(filename) && filename.startsWith("/storage/emulated/")) {
            return filename.replace("/storage/emulated/", "sdcard");
        }
        return filename;
    }

    /**
     * Runs the same check, including the toast on failure.
     */
    public static boolean isValidFileName(String name) {
        return validateFileName(name);
    }

    /** A local path as shown in a subtitle (relative to the storage or sandbox root). */
    public static String formatLocalPath(String path) {
        return SandboxUtils.getDisplayPath(path);
    }
}
