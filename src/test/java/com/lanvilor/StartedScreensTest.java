/*
 * Each test reaches a screen that the app starts by class, checks with assertDeclared that the
 * manifest resolves the class, and builds the screen with Robolectric from the recorded intent.
 * The chooser helper opens the main screen first, then builds the sign-in chooser from the app's
 * login action. The testing-settings test changes the server that the app's Config reports and
 * restores the first server in a finally block, so later tests do not run against the second one.
 * The app's own Config is imported, so Robolectric's annotation is written out in full.
 */
package com.lanvilor;

import static com.lanvilor.SignedInPickersTest.assertDeclared;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.ListPreference;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.facebook.FacebookActivity;
import com.lanvilor.activities.AbuseActivity;
import com.lanvilor.activities.authenticator.AuthenticatorActivity_;
import com.lanvilor.app.R;
import com.lanvilor.authenticator.testing.TestingSettings;
import com.lanvilor.sdk.wrapper.Config;
import com.lanvilor.sdk.wrapper.utils.AccountAuthenticator;

import java.time.Duration;

import apiserver.CloudApiServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Screens that the app starts by their class from the sign-in chooser, a file's menu and the Help centre. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(shadows = CloudHost.SyncRequests.class)
public class StartedScreensTest {

    @Before
    public void setUp() throws Exception {
        CloudHost.install();
    }

    private static AuthenticatorActivity_ chooser() throws InterruptedException {
        AppStart.mainScreen();
        // The action string comes from the app's resources, and setPackage keeps resolution inside
        // the app.
        Intent login = new Intent(RuntimeEnvironment.getApplication().getString(R.string.action_login))
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        return Robolectric.buildActivity(AuthenticatorActivity_.class, login).setup().get();
    }

    @Test
    public void facebookSignInStartsItsScreenAndACancelReturnsQuietly() throws Exception {
        AuthenticatorActivity_ chooser = chooser();
        chooser.findViewById(R.id.btnLoginFb).performClick();

        Intent facebook = AppStart.nextStarted(chooser);
        assertDeclared(FacebookActivity.class, facebook);
        // A cancelled result with no data must leave the chooser open, with no error shown.
        shadowOf(chooser).receiveResult(facebook, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(chooser.isFinishing());
    }

    @Test
    public void fiveTapsOnTheLogoOpenTestingSettingsWhichSwitchTheServer() throws Exception {
        // install() is called again here to get the server, and the account is added only if it is
        // missing.
        CloudApiServer cloud = CloudHost.install();
        if (!cloud.getData().hasAccount("sam@example.com")) {
            cloud.getData().addUser("sam@example.com", "sam-password", "Sam", "Reader");
        }
        AuthenticatorActivity_ chooser = chooser();
        for (int i = 0; i < 5; i++) {
            chooser.findViewById(R.id.imgFullLogo).performClick();
        }
        // Advancing the looper's clock by three seconds runs whatever the five taps posted with a
        // delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        Intent intent = shadowOf(chooser).getNextStartedActivity();
        assertDeclared(TestingSettings.class, intent);
        ActivityController<TestingSettings> controller = Robolectric.buildActivity(TestingSettings.class, intent).setup();
        TestingSettings settings = controller.get();
        ListPreference server = (ListPreference) settings.findPreference("server_type");
        String[] urls = settings.getResources().getStringArray(R.array.server_list);
        // Settings open on the first server in the list.
        assertEquals(urls[0], server.getValue());
        try {
            // The change listener can veto the value; choose stores the value only if the listener
            // accepts it.
            choose(server, urls[1]);
            serverUrlBecomes(urls[1]);
            assertEquals(urls[1], Config.getServerUrl());
            assertEquals(Config.ServerType.DEV, Config.getServerType());
            // For the second entry, the summary names the Development type followed by the URL.
            assertEquals("Development: " + urls[1], server.getSummary().toString());

            // Leaving the settings signs the old server's account out; an account signed in anew
            // stays when they close again.
            controller.pause().stop();
            // Stopping the screen triggers the sign-out; two seconds of syncs let that work finish
            // before the new login.
            idleFor(2_000);
            SignedInPickersTest.logIn(new Intent(chooser.getString(R.string.action_login))
                    .setPackage(chooser.getPackageName()), "sam@example.com", "sam-password");
            // A full restart-and-close cycle must not sign out an account made after the switch.
            controller.restart().resume().pause().stop();
            idleFor(2_000);
            assertNotNull(AccountAuthenticator.findAccountByName("sam@example.com"));
        } finally {
            // The restore runs even when an assertion above fails.
            choose(server, urls[0]);
        }
        serverUrlBecomes(urls[0]);
        assertEquals(urls[0], Config.getServerUrl());
        CloudHost.logOut();
    }

    /**
     * Counts wall-clock time and lets syncs run in steps of up to 50 ms; unlike the other waits,
     * it never idles the main looper.
     */
    private static void idleFor(long millis) throws InterruptedException {
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
            CloudHost.awaitSyncs(50);
        }
    }

    /** The app writes its preferences on a background thread. */
    private static void serverUrlBecomes(String url) throws InterruptedException {
        // Polls up to 200 times with a 50 ms sleep and a main-looper idle each time, so roughly
        // ten seconds; a timeout is reported by the caller's assertEquals.
        for (int i = 0; i < 200 && !url.equals(Config.getServerUrl()); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** A choice in the list's dialog: the change listener is asked, then the value kept. */
    private static void choose(ListPreference preference, String value) {
        // The preference must have a change listener, or this call throws a NullPointerException.
        if (preference.getOnPreferenceChangeListener().onPreferenceChange(preference, value)) {
            preference.setValue(value);
        }
    }

    @Test
    public void reportAbuseShowsTheFormForTheFileAndTheReporter() throws Exception {
        AppStart.mainScreen();
        // as ContentsLogic starts it from the menu of another user's file
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AbuseActivity.class)
                .putExtra("arg_file_url", "https://www.filehost.example/s/abc")
                .putExtra("arg_name", "Ann Reader")
                .putExtra("arg_email", "ann@example.com");
        assertDeclared(AbuseActivity.class, intent);
        AbuseActivity screen = Robolectric.buildActivity(AbuseActivity.class, intent).setup().get();
        // Idling lets the screen's load request reach the WebView before its URL is read.
        shadowOf(Looper.getMainLooper()).idle();

        WebView form = screen.findViewById(R.id.webView);
        Uri loaded = Uri.parse(shadowOf(form).getLastLoadedUrl());
        // Only the path is compared with abuse_link; the query must carry the three extras under
        // the names url, name and email.
        assertEquals(Uri.parse(screen.getString(R.string.abuse_link)).getPath(), loaded.getPath());
        assertEquals("https://www.filehost.example/s/abc", loaded.getQueryParameter("url"));
        assertEquals("Ann Reader", loaded.getQueryParameter("name"));
        assertEquals("ann@example.com", loaded.getQueryParameter("email"));
        assertTrue(form.getSettings().getJavaScriptEnabled());
    }

    @Test
    public void helpCentreLinkForMoreHelpOpensTheReportByEmailWhichSendsAMail() throws Exception {
        CloudActivity_ main = AppStart.mainScreen();
        Fragment about = SettingsTest.openFromSettings(main, R.id.aboutView);
        about.getView().findViewById(R.id.itemHelpCenter).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        WebView page = main.getSupportFragmentManager().findFragmentByTag("details").getView().findViewById(R.id.webView);
        // The client's shouldOverrideUrlLoading is called directly, as if the help page had
        // navigated to the more-help link.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://en.filehost.example/web/requestmorehelpios");

        Intent intent = AppStart.nextStarted(main);
        assertDeclared(ReportByEmailFragment.ReportByEmailActivity.class, intent);
        ReportByEmailFragment.ReportByEmailActivity report = Robolectric.buildActivity(
                ReportByEmailFragment.ReportByEmailActivity.class, intent).setup().get();
        ((TextView) report.findViewById(R.id.editText1)).setText("The library stays empty after a scan.");
        // clickMenuItem(0) presses the menu item whose id is 0 and returns true only if the
        // activity handled it.
        assertTrue(shadowOf(report).clickMenuItem(0));

        Intent chooser = shadowOf(report).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual mail intent, which is carried in EXTRA_INTENT.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        // The first recipient must be the report address from resources, and the typed text must
        // appear in the body.
        assertEquals(report.getString(R.string.app_report_email), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("The library stays empty after a scan."));
        assertNotNull(mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }
}
