/*
 * Drives the e-mail log-in flow through its real activities against a CloudApiServer set up by
 * CloudHost. A login screen is built from each started intent in turn, chooser to e-mail to
 * password, with start checking that the expected class was launched. The happy path waits until
 * the account manager holds the account, then checks the signed-in state and that the root
 * folder's file reached the content provider. The error path checks the empty-field message, the
 * hand-off to sign-up for an unknown address and the wrong-password text. Polling loops stand in
 * for fixed sleeps because the server calls finish on other threads.
 */
package com.lanvilor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;

import com.lanvilor.activities.authenticator.AuthenticatorActivity_;
import com.lanvilor.activities.authenticator.EmailEditActivity_;
import com.lanvilor.activities.authenticator.EnterPasswordEditActivity_;
import com.lanvilor.app.R;
import com.lanvilor.provider.CloudContract;
import com.lanvilor.utils.UserUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import apiserver.CloudApiServer;

/** Log in with e-mail and password from the drawer's Sign in, against the cloud API stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CloudHost.SyncRequests.class)
public class LoginTest {

    private CloudApiServer server;

    @Before
    public void setUp() throws Exception {
        // The user and file are added only when the server data lacks the account, so repeated
        // setUp runs do not add them twice.
        server = CloudHost.install();
        if (!server.getData().hasAccount("ann@example.com")) {
            server.getData().addUser("ann@example.com", "right-password", "Ann", "Reader");
            server.getData().addFile("ann@example.com", "tale.txt", "Once upon a time".getBytes());
        }
    }

    @Test
    public void signInWithEmailAndPassword() throws Exception {
        CloudActivity_ main = AppStart.mainScreen();
        main.findViewById(R.id.btnSignIn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The sign-in button starts its activity from the application, so the started intent is
        // read from the application's shadow.
        Intent login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The intent is resolved through the package manager since it may name an action rather
        // than a class.
        assertEquals(AuthenticatorActivity_.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(login, 0).activityInfo.name);

        AuthenticatorActivity_ chooser = Robolectric.buildActivity(AuthenticatorActivity_.class, login).setup().get();
        chooser.findViewById(R.id.btnLoginEmail).performClick();
        EmailEditActivity_ email = start(EmailEditActivity_.class, AppStart.nextStarted(chooser));
        ((EditText) email.findViewById(R.id.emailTextView)).setText("ann@example.com");
        email.findViewById(R.id.continueButton).performClick();
        EnterPasswordEditActivity_ password = start(EnterPasswordEditActivity_.class, AppStart.nextStarted(email));
        ((EditText) password.findViewById(R.id.passwordTextView)).setText("right-password");
        password.findViewById(R.id.continueButton).performClick();

        AccountManager accountManager = AccountManager.get(RuntimeEnvironment.getApplication());
        String type = RuntimeEnvironment.getApplication().getString(R.string.account_type);
        for (int i = 0; i < 200 && !hasAccount(accountManager.getAccountsByType(type), "ann@example.com"); i++) {
            CloudHost.awaitSyncs(50);
        }
        // A longer awaitSyncs call follows before the account and files are checked.
        CloudHost.awaitSyncs(10_000);
        Account[] accounts = accountManager.getAccountsByType(type);
        // Exactly one account of this type must exist, so a left-over account from elsewhere also
        // fails here.
        assertEquals(1, accounts.length);
        assertEquals("ann@example.com", accounts[0].name);
        assertTrue(UserUtils.isLoggedIn());
        // The sync that the log-in requests (initialize) stores the root folder's files.
        try (Cursor files = RuntimeEnvironment.getApplication().getContentResolver().query(
                CloudContract.Files2.getSearchOrAllUri(false), new String[]{"name"}, "parent_id=?",
                new String[]{UserUtils.getRootFolderId()}, null)) {
            assertTrue(files.moveToFirst());
            assertEquals("tale.txt", files.getString(0));
        }
    }

    @Test
    public void emptyFieldUnknownEmailAndWrongPasswordGetTheirMessages() throws Exception {
        AppStart.mainScreen();
        // The chooser is started from the login action directly instead of through the drawer.
        Intent login = new Intent(RuntimeEnvironment.getApplication().getString(R.string.action_login))
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        AuthenticatorActivity_ chooser = Robolectric.buildActivity(AuthenticatorActivity_.class, login).setup().get();
        chooser.findViewById(R.id.btnLoginEmail).performClick();
        EmailEditActivity_ email = start(EmailEditActivity_.class, AppStart.nextStarted(chooser));

        // Continuing with an empty address shows the enter_valid_email error on the field's
        // layout.
        email.findViewById(R.id.continueButton).performClick();
        assertEquals(email.getString(R.string.enter_valid_email),
                String.valueOf(((TextInputLayout) email.findViewById(R.id.emailTextInputLayout)).getError()));

        // An e-mail without an account goes on to sign-up.
        ((EditText) email.findViewById(R.id.emailTextView)).setText("nobody@example.com");
        email.findViewById(R.id.continueButton).performClick();
        // The next activity is matched by class name as a string.
        assertEquals("com.lanvilor.activities.authenticator.FullNameEditActivity_",
                AppStart.nextStarted(email).getComponent().getClassName());

        ((EditText) email.findViewById(R.id.emailTextView)).setText("ann@example.com");
        email.findViewById(R.id.continueButton).performClick();
        EnterPasswordEditActivity_ password = start(EnterPasswordEditActivity_.class, AppStart.nextStarted(email));
        ((EditText) password.findViewById(R.id.passwordTextView)).setText("wrong-password");
        password.findViewById(R.id.continueButton).performClick();
        // The wrong password's message appears only after the server answers, so the view tree is
        // polled for it.
        for (int i = 0; i < 200 && !shows(password.getWindow().getDecorView(), "The password is incorrect"); i++) {
            CloudHost.awaitSyncs(50);
        }
        assertTrue(shows(password.getWindow().getDecorView(), "The password is incorrect"));
    }

    private static boolean hasAccount(Account[] accounts, String name) {
        for (Account account : accounts) {
            if (account.name.equals(name)) {
                return true;
            }
        }
        return false;
    }

    /** True when a shown text view in the tree holds the text. */
    private static boolean shows(View view, String text) {
        // A matching text view decides by its own visibility; if it is hidden the search goes on
        // through its siblings.
        if (view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText()))) {
            return view.isShown();
        }
        // Children are searched depth first, and the first shown match ends the search.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        // A null intent fails with a clear message instead of a null pointer in the next line.
        assertNotNull("no activity started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
