/*
 * Checks the legacy sign-in and sign-up forms, drawn on screen, against the server that
 * CloudHost.install returns. setUp installs the server, adds the sign-in account when it is
 * missing, and starts the main screen before the forms open. The test fills each form, clicks its
 * action button, and waits with awaitFinish for the form to close. It then checks the result code
 * and the extras of the result intent, and for sign-up also checks that the server now holds the
 * new account.
 */
package com.lanvilor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;

import com.lanvilor.activities.authenticator.AccountActivity_;
import com.lanvilor.activities.authenticator.NewAccountActivity_;
import com.lanvilor.app.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import apiserver.CloudApiServer;

/** The legacy sign-in and sign-up forms, drawn, against the cloud API stand-in: each returns the account it got. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CloudHost.SyncRequests.class)
public class LegacyAccountFormsTest {

    private CloudApiServer server;

    @Before
    public void setUp() throws Exception {
        server = CloudHost.install();
        // The account is added only when missing, so setUp works whether or not the server's data
        // already holds it.
        if (!server.getData().hasAccount("ann@example.com")) {
            server.getData().addUser("ann@example.com", "right-password", "Ann", "Reader");
        }
        AppStart.mainScreen();
    }

    @Test
    public void signInReturnsTheTokenAndSignUpCreatesTheAccount() throws Exception {
        AccountActivity_ signIn = Robolectric.buildActivity(AccountActivity_.class,
                new Intent(RuntimeEnvironment.getApplication(), AccountActivity_.class)).setup().get();
        // The hints must be drawn on the screen, not merely present in the view tree.
        RemainingScreensTest.assertDrawn(signIn.getWindow().getDecorView(), signIn.getString(R.string.hint_email));
        RemainingScreensTest.assertDrawn(signIn.getWindow().getDecorView(), signIn.getString(R.string.hint_password));
        // The password field must mask its text.
        assertTrue(((EditText) signIn.findViewById(R.id.editPassword)).getTransformationMethod() instanceof PasswordTransformationMethod);
        ((EditText) signIn.findViewById(R.id.editEmail)).setText("ann@example.com");
        ((EditText) signIn.findViewById(R.id.editPassword)).setText("right-password");
        signIn.findViewById(R.id.btnAction).performClick();
        // The form talks to the server in the background, so its result can be read only after it
        // has finished.
        awaitFinish(signIn);
        assertEquals(Activity.RESULT_OK, shadowOf(signIn).getResultCode());
        Intent account = shadowOf(signIn).getResultIntent();
        assertEquals("ann@example.com", account.getStringExtra("username"));
        // The token's value is not checked, only that the form returned a non-empty one.
        assertFalse(TextUtils.isEmpty(account.getStringExtra("auth_token")));

        NewAccountActivity_ signUp = Robolectric.buildActivity(NewAccountActivity_.class,
                new Intent(RuntimeEnvironment.getApplication(), NewAccountActivity_.class)).setup().get();
        for (int field : new int[]{R.id.editFirstName, R.id.editLastName, R.id.editEmail, R.id.editPassword, R.id.btnAction}) {
            // The resource entry name serves as the failure message, so a failure names the field
            // that was not drawn.
            assertTrue(signUp.getResources().getResourceEntryName(field), AppStart.drawn(signUp.findViewById(field)));
        }
        ((EditText) signUp.findViewById(R.id.editFirstName)).setText("Bob");
        ((EditText) signUp.findViewById(R.id.editLastName)).setText("Writer");
        ((EditText) signUp.findViewById(R.id.editEmail)).setText("bob@example.com");
        ((EditText) signUp.findViewById(R.id.editPassword)).setText("bob-password");
        signUp.findViewById(R.id.btnAction).performClick();
        awaitFinish(signUp);
        assertEquals(Activity.RESULT_OK, shadowOf(signUp).getResultCode());
        assertFalse(TextUtils.isEmpty(shadowOf(signUp).getResultIntent().getStringExtra("auth_token")));
        // A new account on the server shows that the form really signed up and did not just return
        // a token.
        assertTrue(server.getData().hasAccount("bob@example.com"));
    }

    /** Lets the main looper and the form's background work run until the form closes. */
    private static void awaitFinish(Activity activity) throws InterruptedException {
        // Polls up to 400 times, 50 ms apart, about 20 seconds in all. Idling the main looper runs
        // what the background work posted back, and the sleep gives that work time to move on.
        for (int i = 0; i < 400 && !activity.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue("the form did not close", activity.isFinishing());
    }
}
