/*
 * Opens the folder picker from Settings and the file picker from Edit profile, both as a signed-in
 * user. Setup installs the server and adds the shared test account only when it is missing, and
 * teardown logs out, so each test starts signed out. signedIn and logIn walk the sign-in chooser,
 * e-mail and password screens, building each one from the intent the previous screen started. The
 * first test also feeds the picker's result back to the main screen and checks how Back and the up
 * arrow move through the folders. assertDeclared and signedIn are reused by other test classes.
 */
package com.lanvilor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.lanvilor.activities.authenticator.AuthenticatorActivity_;
import com.lanvilor.activities.authenticator.EmailEditActivity_;
import com.lanvilor.activities.authenticator.EnterPasswordEditActivity_;
import com.lanvilor.app.R;
import com.lanvilor.app.SelectFolderActivity;
import com.lanvilor.app.SelectLocalFilesActivity_;
import com.lanvilor.app.SelectLocalFilesFragment;
import com.lanvilor.sdk.wrapper.Api;
import com.lanvilor.sdk.wrapper.utils.AccountAuthenticator;
import com.lanvilor.utils.UserUtils;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import apiserver.CloudApiServer;

/** The folder and file pickers that a signed-in user opens from Settings and Edit profile. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CloudHost.SyncRequests.class)
public class SignedInPickersTest {

    @Before
    public void setUp() throws Exception {
        CloudApiServer server = CloudHost.install();
        // The guard is needed because the server's data can already hold this account from an
        // earlier test, and it is added only once.
        if (!server.getData().hasAccount("pia@example.com")) {
            server.getData().addUser("pia@example.com", "pia-secret", "Pia", "Reader");
        }
    }

    @After
    public void loggedOut() throws InterruptedException {
        // Leaves no account behind, since signedIn expects the drawer's Sign in button on a
        // signed-out main screen.
        CloudHost.logOut();
    }

    @Test
    public void downloadFolderIsChosenInTheFolderPicker() throws Exception {
        Api.getInstance().loginWithPassword("pia@example.com", "pia-secret");
        // The folder is created through the API before the app signs in, so the picker's listing
        // contains "Saved".
        Api.getInstance().getFoldersBuilder().createFolder(
                Api.getInstance().getShareBuilder().getUser().getRootFolderId(), "Saved", null);
        CloudActivity_ main = signedIn("pia@example.com", "pia-secret");
        Fragment settings = SettingsTest.openFromSettings(main, R.id.changeSettingsView);
        // under its own bar alone
        RemainingScreensTest.assertDrawn(settings.getView(), main.getString(R.string.change_settings_title));
        // The main screen's bar must be hidden while Settings is drawn under its own bar.
        assertFalse(main.findViewById(R.id.app_bar_layout).isShown());
        settings.getView().findViewById(R.id.itemDownloadFolder).performClick();

        // Robolectric only records started activities, so the test builds the picker itself from
        // the recorded intent.
        Intent picker = AppStart.nextStarted(main);
        assertDeclared(SelectFolderActivity.class, picker);
        SelectFolderActivity screen = Robolectric.buildActivity(SelectFolderActivity.class, picker).setup().get();
        assertEquals(screen.getString(R.string.button_ok),
                ((TextView) screen.findViewById(R.id.select_folder_btn_copy)).getText().toString());
        RemainingScreensTest.assertDrawn(screen.getWindow().getDecorView(), screen.getString(R.string.button_cancel));
        assertNotNull(screen.getSupportActionBar());

        // The folder's row, then OK: the setting shows the folder.
        CloudFoldersTest.openInPicker(screen, "Saved");
        screen.findViewById(R.id.select_folder_btn_copy).performClick();
        // Delivers the picker's result code and intent to the main screen as the reply to the same
        // request intent, as Android does on return.
        shadowOf(main).receiveResult(picker, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        TextView folder = settings.getView().findViewById(R.id.download_folder_value);
        // The failure message is the actual text, and the check uses endsWith because only the
        // last segment of the path is known.
        assertTrue(folder.getText().toString(), folder.getText().toString().endsWith("/Saved"));
        // Scrolled to, as the user scrolls the settings down to the row.
        folder.requestRectangleOnScreen(new Rect(0, 0, folder.getWidth(), folder.getHeight()), true);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(folder.isShown() && folder.getGlobalVisibleRect(new Rect()));

        // Reopened, the picker shows that folder: Back and the up arrow go up to its parent, and Back there closes it.
        settings.getView().findViewById(R.id.itemDownloadFolder).performClick();
        // The second click starts a new picker, which should open on the folder chosen before.
        SelectFolderActivity again = Robolectric.buildActivity(SelectFolderActivity.class, AppStart.nextStarted(main)).setup().get();
        View list = again.findViewById(R.id.select_folder_content_frame);
        CloudFoldersTest.awaitShown(() -> "Saved".contentEquals(again.getToolbar().getTitle()));
        again.onBackPressed();
        // After Back the "Saved" row is listed again, which shows the picker went up one level;
        // the title check below confirms it.
        CloudFoldersTest.awaitShown(() -> CloudFoldersTest.drawnRow(list, "Saved") != null);
        assertFalse("Saved".contentEquals(again.getToolbar().getTitle()));
        CloudFoldersTest.openInPicker(again, "Saved");
        Thread.sleep(600); // a second press within half a second is taken as a double tap
        // The first ImageButton found in the toolbar is pressed as the up arrow.
        ReadBookTest.find(again.getToolbar(), ImageButton.class).performClick();
        CloudFoldersTest.awaitShown(() -> CloudFoldersTest.drawnRow(list, "Saved") != null);
        // The up arrow only changes the folder; the picker must stay open.
        assertFalse(again.isFinishing());
        // A second wait keeps this Back from being taken as a double tap of the up press.
        Thread.sleep(600);
        again.onBackPressed();
        assertTrue(again.isFinishing());
    }

    @Test
    public void avatarFromTheGalleryOpensTheFilePicker() throws Exception {
        // Read access to storage is granted up front, so no permission prompt comes between the
        // gallery choice and the picker.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        CloudActivity_ main = signedIn("pia@example.com", "pia-secret");
        ListView drawer = main.findViewById(R.id.drawer_list);
        // performItemClick needs the child view, its position and its id; position 2 supplies all
        // three.
        drawer.performItemClick(drawer.getChildAt(2), 2, drawer.getItemIdAtPosition(2));
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.userNameSettingsButtonView).performClick();
        // The avatar row appears only after the profile screen is built, so its lookup is polled
        // with syncs running between checks.
        waitFor(() -> main.findViewById(R.id.layoutChangeAvatar) != null);
        // Edit profile, titled in its own bar, with the main screen's bar hidden
        RemainingScreensTest.assertDrawn(main.getSupportFragmentManager().findFragmentByTag("details").getView(),
                main.getString(R.string.title_activity_edit_profile));
        assertFalse(main.findViewById(R.id.app_bar_layout).isShown());
        main.findViewById(R.id.layoutChangeAvatar).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog is found by its tag; requireDialog throws if the fragment holds no dialog.
        DialogFragment avatar = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("change_avatar");
        avatar.requireDialog().findViewById(R.id.photoGallery).performClick();

        Intent picker = AppStart.nextStarted(main);
        assertDeclared(SelectLocalFilesActivity_.class, picker);
        SelectLocalFilesActivity_ screen = Robolectric.buildActivity(SelectLocalFilesActivity_.class, picker).setup().get();
        assertTrue(screen.getSupportFragmentManager().findFragmentById(R.id.fragment) instanceof SelectLocalFilesFragment);
        // The avatar picker has no Cancel and Upload, which a file upload has.
        assertFalse(screen.findViewById(R.id.uploadButton).isShown() || screen.findViewById(R.id.cancelButton).isShown());
        assertNotNull(screen.getSupportActionBar());
    }

    /** The intent names the class and the app's manifest resolves it, as Android must to start it. */
    static void assertDeclared(Class<?> type, Intent intent) {
        assertNotNull("no activity started", intent);
        // getComponent() is dereferenced, so the intent must be explicit; an implicit intent fails
        // here with a NullPointerException.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // resolveActivity returns null when the manifest lacks the class, which turns the failure
        // into the "is not declared" message.
        assertNotNull(type.getName() + " is not declared",
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0));
    }

    /** Logs in through the drawer's Sign in. */
    static CloudActivity_ signedIn(String address, String secret) throws InterruptedException {
        CloudActivity_ main = AppStart.mainScreen();
        main.findViewById(R.id.btnSignIn).performClick();
        // Idling runs the click's posted work so the sign-in intent has been recorded before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        // The sign-in intent is taken from the application's record of started activities, not
        // from the main screen's.
        logIn(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(), address, secret);
        return main;
    }

    /** The sign-in chooser of this intent -> e-mail -> password, until the account is in use. */
    static void logIn(Intent login, String address, String secret) throws InterruptedException {
        AuthenticatorActivity_ chooser = Robolectric.buildActivity(AuthenticatorActivity_.class, login).setup().get();
        chooser.findViewById(R.id.btnLoginEmail).performClick();
        // Each screen is built from the intent the previous screen started, so a screen that
        // starts nothing fails here.
        EmailEditActivity_ email = Robolectric.buildActivity(EmailEditActivity_.class, AppStart.nextStarted(chooser)).setup().get();
        ((TextView) email.findViewById(R.id.emailTextView)).setText(address);
        email.findViewById(R.id.continueButton).performClick();
        EnterPasswordEditActivity_ password = Robolectric.buildActivity(EnterPasswordEditActivity_.class,
                AppStart.nextStarted(email)).setup().get();
        ((TextView) password.findViewById(R.id.passwordTextView)).setText(secret);
        password.findViewById(R.id.continueButton).performClick();
        // The account manager holding the account marks a finished login; the long awaitSyncs then
        // lets the first syncs finish before isLoggedIn is checked.
        waitFor(() -> AccountAuthenticator.findAccountByName(address) != null);
        CloudHost.awaitSyncs(30_000);
        assertTrue(UserUtils.isLoggedIn());
    }

    /**
     * Unlike the wait in SharedBooksNotificationTest, this one never advances the main looper's
     * clock between rounds; it only idles the looper once at the end. It does not throw on a
     * timeout, so the caller's next assertion reports the failure.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            CloudHost.awaitSyncs(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
