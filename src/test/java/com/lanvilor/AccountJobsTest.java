/*
 * Drives the account tasks other than plain sign-in through the app's own screens under
 * Robolectric: sign-up, password reset, log-out, profile edits, e-mail verification and
 * invitations. Each test starts at the main screen from AppStart and checks the outcome both in
 * the app's user state and in the data of the server that CloudHost.install returns. Robolectric
 * only records started activities, so each next screen is built from the intent the previous one
 * launched (AppStart.nextStarted), and start checks its class first. Background work advances only
 * inside waitFor and CloudHost.awaitSyncs, which let queued requests run while a condition is
 * polled.
 */
package com.lanvilor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.AccountManager;
import android.accounts.OnAccountsUpdateListener;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;
import com.lanvilor.activities.authenticator.AuthenticatorActivity_;
import com.lanvilor.activities.authenticator.EmailEditActivity_;
import com.lanvilor.activities.authenticator.EnterPasswordEditActivity_;
import com.lanvilor.activities.authenticator.ForgotPasswordActivity_;
import com.lanvilor.activities.authenticator.FullNameEditActivity_;
import com.lanvilor.activities.authenticator.SetPasswordEditActivity_;
import com.lanvilor.app.InviteFriendsActivity_;
import com.lanvilor.app.R;
import com.lanvilor.app.SelectLocalFilesActivity_;
import com.lanvilor.sdk.apis.FilesRequestBuilder;
import com.lanvilor.sdk.exceptions.RestStatusCodeException;
import com.lanvilor.sdk.models.UserProfile;
import com.lanvilor.sdk.wrapper.Api;
import com.lanvilor.sdk.wrapper.utils.AccountAuthenticator;
import com.lanvilor.utils.UserUtils;
import com.lanvilor.views.items.IProgressItem;
import com.makeramen.roundedimageview.RoundedDrawable;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import apiserver.CloudApiServer;

/** The account jobs other than logging in, each from the app's start, against the cloud API stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CloudHost.SyncRequests.class)
public class AccountJobsTest {

    /**
     * The server from CloudHost.install; tests seed accounts in its data and read it back to check
     * what the app sent.
     */
    private CloudApiServer server;

    @Before
    public void setUp() throws Exception {
        server = CloudHost.install();
        // Logging out here as well as in @After also clears an account left signed in by a test of
        // another class.
        loggedOut();
    }

    /** The app keeps its account between tests (its statics outlive Robolectric's reset): each test starts and ends logged out. */
    @After
    public void loggedOut() throws InterruptedException {
        CloudHost.logOut();
    }

    @Test
    public void signUpFromTheEmailFormCreatesTheAccountAndLogsIn() throws Exception {
        CloudActivity_ main = AppStart.mainScreen();
        // Continue on the e-mail form leads to the full-name form for an address the server has no
        // account for; passwordForm relies on the same step reaching the password form when the
        // account exists.
        EmailEditActivity_ email = emailForm(main, "new.reader@example.com");
        email.findViewById(R.id.continueButton).performClick();
        // start asserts that the launched intent names FullNameEditActivity_, so a wrong next
        // screen fails here rather than at a later findViewById.
        FullNameEditActivity_ fullName = start(FullNameEditActivity_.class, AppStart.nextStarted(email));

        // Continue with the name still empty exercises the empty-name check, which sets
        // enter_valid_name as the layout's error.
        fullName.findViewById(R.id.continueButton).performClick();
        TextInputLayout nameLayout = fullName.findViewById(R.id.fullnameTextInputLayout);
        assertEquals(fullName.getString(R.string.enter_valid_name), String.valueOf(nameLayout.getError()));
        ((TextView) fullName.findViewById(R.id.fullnameTextView)).setText("Nina Reader");
        fullName.findViewById(R.id.continueButton).performClick();
        SetPasswordEditActivity_ password = start(SetPasswordEditActivity_.class, AppStart.nextStarted(fullName));

        password.findViewById(R.id.continueButton).performClick();
        TextInputLayout passwordLayout = password.findViewById(R.id.setPasswordLayout);
        // waitFor lets queued looper and background work run before the error is read, whereas the
        // name error above is read right after the click.
        waitFor(() -> passwordLayout.getError() != null);
        assertEquals(password.getString(R.string.enter_valid_password), String.valueOf(passwordLayout.getError()));
        ((TextView) password.findViewById(R.id.passwordTextView)).setText("new-secret");
        password.findViewById(R.id.continueButton).performClick();
        // Sign-up counts as done once the account manager holds an account under the new address;
        // awaitSyncs then lets the requests that follow the login finish before anything is
        // checked.
        waitFor(() -> AccountAuthenticator.findAccountByName("new.reader@example.com") != null);
        CloudHost.awaitSyncs(30_000);

        // Checks both sides: the server now has the account, and UserUtils holds the typed address
        // and first name.
        assertTrue(server.getData().hasAccount("new.reader@example.com"));
        assertEquals("new.reader@example.com", UserUtils.getEmail());
        assertEquals("Nina Reader", UserUtils.getFirstName());
    }

    @Test
    public void forgotPasswordSendsTheResetAndSaysSo() throws Exception {
        // The account must exist so that continue on the e-mail form opens the password form,
        // where the forgot-password link is.
        addUser("fay@example.com", "old-secret");
        CloudActivity_ main = AppStart.mainScreen();
        EnterPasswordEditActivity_ password = passwordForm(main, "fay@example.com");

        // The reset goes to the address already entered on the e-mail form, and its success shows
        // as a snackbar, polled through snackbarText.
        password.findViewById(R.id.textForgotPassword).performClick();
        String sent = password.getString(R.string.reset_password_message);
        waitFor(() -> sent.equals(snackbarText(password)));
        assertEquals(sent, snackbarText(password));

        // The older reset form: its own message for a bad address, the reset for a good one.
        ForgotPasswordActivity_ forgot = Robolectric.buildActivity(ForgotPasswordActivity_.class,
                new ForgotPasswordActivity_.ForgotPasswordIntentBuilder(main).get()).setup().get();
        TextView address = forgot.findViewById(R.id.editEmail);
        address.setText("fay-at-example");
        forgot.findViewById(R.id.btnAction).performClick();
        // A malformed address keeps the form open, with enter_valid_email as the error of the
        // field itself.
        assertEquals(forgot.getString(R.string.enter_valid_email), String.valueOf(address.getError()));
        address.setText("fay@example.com");
        forgot.findViewById(R.id.btnAction).performClick();
        // With a valid address the form finishes, returning RESULT_OK and the address under the
        // username extra.
        waitFor(forgot::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(forgot).getResultCode());
        assertEquals("fay@example.com", shadowOf(forgot).getResultIntent().getStringExtra("username"));
    }

    @Test
    public void logOutFromSettingsRemovesTheAccount() throws Exception {
        addUser("leo@example.com", "leo-secret");
        CloudActivity_ main = signedIn("leo@example.com", "leo-secret");
        openSettings(main);
        // The device broadcasts each change of its accounts; Robolectric's AccountManager only tells listeners.
        OnAccountsUpdateListener device = accounts -> RuntimeEnvironment.getApplication()
                .sendBroadcast(new Intent(AccountManager.LOGIN_ACCOUNTS_CHANGED_ACTION));
        // Passing false for the last argument means the listener is not called at once with the
        // current accounts, so only changes made after this line, such as the log-out, produce a
        // broadcast.
        AccountAuthenticator.getAccountManager().addOnAccountsUpdatedListener(device, null, false);
        try {
            // Log out asks for confirmation first; the dialog fragment can be found by its tag
            // only after the looper has run.
            main.findViewById(R.id.logoutView).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            DialogFragment confirm = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("confirmationDialog");
            ((AlertDialog) confirm.requireDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // The unauthorised layout appearing shows the screen has reacted to the removed
            // account.
            waitFor(() -> main.findViewById(R.id.unAuthorizedLayout).isShown());
        } finally {
            // Removed in finally so that later tests get no extra broadcasts, even when the
            // log-out steps fail.
            AccountAuthenticator.getAccountManager().removeOnAccountsUpdatedListener(device);
        }

        assertFalse(UserUtils.isLoggedIn());
        assertTrue(main.findViewById(R.id.unAuthorizedLayout).isShown());
    }

    @Test
    public void editProfileChangesNamePasswordAndAvatarOnTheServer() throws Exception {
        addUser("eve@example.com", "eve-secret");
        CloudActivity_ main = signedIn("eve@example.com", "eve-secret");
        openSettings(main);
        // The name, password and avatar rows exist only once the profile details are shown, hence
        // the wait for layoutChangeName.
        main.findViewById(R.id.userNameSettingsButtonView).performClick();
        waitFor(() -> main.findViewById(R.id.layoutChangeName) != null);

        DialogFragment name = openDialog(main, R.id.layoutChangeName, "change_name");
        TextView firstName = name.requireDialog().findViewById(R.id.editFirstName);
        // An empty first name must keep the dialog open and set enter_valid_name on the field.
        firstName.setText("");
        name.requireDialog().findViewById(R.id.buttonChange).performClick();
        assertEquals(main.getString(R.string.enter_valid_name), String.valueOf(firstName.getError()));
        firstName.setText("Evelyn");
        name.requireDialog().findViewById(R.id.buttonChange).performClick();
        TextView shownName = main.findViewById(R.id.textUserName);
        // The label joins the new first name with the seeded last name, "Reader" from addUser,
        // giving "Evelyn Reader".
        waitFor(() -> "Evelyn Reader".equals(shownName.getText().toString()));
        assertEquals("Evelyn", UserUtils.getFirstName());
        assertEquals("Evelyn", serverProfile().getFirstName());
        assertEquals("Evelyn Reader", shownName.getText().toString());

        DialogFragment password = openDialog(main, R.id.layoutChangePassword, "change_password");
        ((TextView) password.requireDialog().findViewById(R.id.editCurrentPassword)).setText("eve-secret");
        ((TextView) password.requireDialog().findViewById(R.id.editNewPassword)).setText("eve-new");
        ((TextView) password.requireDialog().findViewById(R.id.editConfirmPassword)).setText("eve-new");
        password.requireDialog().findViewById(R.id.buttonChange).performClick();
        CloudHost.awaitSyncs(30_000);
        // The change is proved by signing in through the API with the new password, which throws
        // AuthenticationException when the password is wrong.
        assertNotNull(Api.getInstance().loginWithPassword("eve@example.com", "eve-new"));

        // Photo -> Choose from gallery: the device's picture tapped in the picker becomes the avatar on the server.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        ProviderInfo media = new ProviderInfo();
        media.authority = MediaStore.AUTHORITY;
        // The gallery picker reads pictures from a provider under MediaStore.AUTHORITY;
        // DeviceMedia registers there, and photo(1) is the file behind its first picture.
        Robolectric.buildContentProvider(CameraPhotoPickerTest.DeviceMedia.class).create(media);
        File photo = CameraPhotoPickerTest.DeviceMedia.photo(1);
        photo.getParentFile().mkdirs();
        // A solid red 64x64 JPEG, so showsPhoto can tell it apart from the grey placeholder by its
        // centre pixel.
        BufferedImage red = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics paint = red.getGraphics();
        paint.setColor(java.awt.Color.RED);
        paint.fillRect(0, 0, 64, 64);
        ImageIO.write(red, "jpg", photo);
        DialogFragment avatar = openDialog(main, R.id.layoutChangeAvatar, "change_avatar");
        avatar.requireDialog().findViewById(R.id.photoGallery).performClick();
        // The picker is built from the intent the app launched, and its result is later handed
        // back to main with receiveResult, since Robolectric does not return results between
        // activities itself.
        Intent pick = AppStart.nextStarted(main);
        SelectLocalFilesActivity_ gallery = Robolectric.buildActivity(SelectLocalFilesActivity_.class, pick).setup().get();
        waitFor(() -> shownPhoto(gallery) != null);
        shownPhoto(gallery).performClick();
        shadowOf(main).receiveResult(pick, shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());
        // The upload is only awaited, by polling serverPicture until the server has a picture.
        waitFor(() -> serverPicture() != null);
        assertNotNull(serverPicture());
        // Edit profile shows the picture just chosen, and again when opened anew.
        waitFor(() -> showsPhoto(main));
        assertTrue(showsPhoto(main));
        // Closing and reopening Edit profile checks that the avatar is loaded again, not just kept
        // from the pick.
        main.onBackPressed();
        waitFor(() -> main.findViewById(R.id.layoutChangeAvatar) == null);
        main.findViewById(R.id.userNameSettingsButtonView).performClick();
        waitFor(() -> showsPhoto(main));
        assertTrue(showsPhoto(main));

        // Photo -> Take photo: the camera's picture replaces it on the server.
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
        // An activity answering ACTION_IMAGE_CAPTURE in the default category, together with the
        // camera feature, gives Take photo an activity to launch.
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(main.getPackageManager()).addActivityIfNotPresent(camera);
        shadowOf(main.getPackageManager()).addIntentFilterForActivity(camera, capture);
        shadowOf(main.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        // The gallery picture's bytes are kept so the wait below can tell when the server's
        // picture has changed.
        byte[] chosen = serverPicture();
        avatar = openDialog(main, R.id.layoutChangeAvatar, "change_avatar");
        avatar.requireDialog().findViewById(R.id.photoTake).performClick();
        Intent shoot = AppStart.nextStarted(main);
        Bitmap shot = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        shot.eraseColor(Color.BLUE);
        // The capture result carries the picture as a Bitmap under the data extra, the thumbnail
        // form ACTION_IMAGE_CAPTURE returns when no output file is given.
        shadowOf(main).receiveResult(shoot, Activity.RESULT_OK, new Intent().putExtra("data", shot));
        waitFor(() -> !Arrays.equals(chosen, serverPicture()));
        assertFalse(Arrays.equals(chosen, serverPicture()));

        avatar = openDialog(main, R.id.layoutChangeAvatar, "change_avatar");
        avatar.requireDialog().findViewById(R.id.photoRemove).performClick();
        CloudHost.awaitSyncs(30_000);
        try {
            // After Remove, fetching the picture must fail with 404; the AssertionError is thrown
            // only if the fetch succeeds.
            Api.getInstance().getShareBuilder().copyPicture(FilesRequestBuilder.ThumbnailSize.SMALL, new ByteArrayOutputStream());
            throw new AssertionError("the picture is still on the server");
        } catch (RestStatusCodeException expected) {
            assertEquals(404, expected.getStatusCode());
        }
    }

    @Test
    public void verifyEmailDialogAsksTheServerToVerify() throws Exception {
        addUser("vic@example.com", "vic-secret");
        CloudActivity_ main = signedIn("vic@example.com", "vic-secret");
        // A freshly seeded account is unverified, which is why settings shows the verify prompt.
        assertFalse(UserUtils.isVerified());
        openSettings(main);

        // The prompt opens with settings, so it is looked up by tag without any click.
        DialogFragment verify = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("DialogVerifyEmail");
        assertNotNull("the verify prompt shows for an unverified account", verify);
        verify.requireDialog().findViewById(R.id.buttonResend).performClick();
        CloudHost.awaitSyncs(30_000);

        // The profile model holds the verified flag as a string, hence the comparison with "true".
        assertEquals("true", serverProfile().getVerified());
    }

    @Test
    public void inviteFriendsSendsAReferral() throws Exception {
        addUser("ivy@example.com", "ivy-secret");
        CloudActivity_ main = signedIn("ivy@example.com", "ivy-secret");
        openSettings(main);

        // Settings shows this entry only in the sync flavour; its click handler is the same.
        main.findViewById(R.id.inviteFriendsView).performClick();
        InviteFriendsActivity_ invite = start(InviteFriendsActivity_.class, AppStart.nextStarted(main));
        TextView recipients = invite.findViewById(R.id.newInvites);
        recipients.setText("friend@example.com");
        // The Done action is sent to the field so the typed address is taken before Send is
        // pressed; idling runs what that action posted.
        recipients.onEditorAction(EditorInfo.IME_ACTION_DONE);
        shadowOf(Looper.getMainLooper()).idle();
        invite.findViewById(R.id.btnSendInvite).performClick();
        CloudHost.awaitSyncs(30_000);
        assertTrue(invite.isFinishing());

        try {
            // Sending the same referral again is refused with 403, which shows the server kept the
            // first one.
            Api.getInstance().getLinksBuilder().sendReferral("friend@example.com");
            throw new AssertionError("the server did not keep the referral");
        } catch (RestStatusCodeException expected) {
            assertEquals(403, expected.getStatusCode());
        }
    }

    private void addUser(String email, String password) {
        // Seeds only when missing, since the server's data may already hold this account from an
        // earlier test.
        if (!server.getData().hasAccount(email)) {
            server.getData().addUser(email, password, "Ann", "Reader");
        }
    }

    /** Drawer's Sign in -> chooser -> e-mail form with the address typed in. */
    private static EmailEditActivity_ emailForm(CloudActivity_ main, String address) throws InterruptedException {
        main.findViewById(R.id.btnSignIn).performClick();
        // Idling first lets the click's posted work start the chooser before its intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        AuthenticatorActivity_ chooser = Robolectric.buildActivity(AuthenticatorActivity_.class, login).setup().get();
        chooser.findViewById(R.id.btnLoginEmail).performClick();
        EmailEditActivity_ email = start(EmailEditActivity_.class, AppStart.nextStarted(chooser));
        ((TextView) email.findViewById(R.id.emailTextView)).setText(address);
        return email;
    }

    private static EnterPasswordEditActivity_ passwordForm(CloudActivity_ main, String address) throws InterruptedException {
        EmailEditActivity_ email = emailForm(main, address);
        email.findViewById(R.id.continueButton).performClick();
        return start(EnterPasswordEditActivity_.class, AppStart.nextStarted(email));
    }

    /** Logs in through the screens, as LoginTest does, and returns the main screen. */
    private static CloudActivity_ signedIn(String address, String secret) throws InterruptedException {
        CloudActivity_ main = AppStart.mainScreen();
        EnterPasswordEditActivity_ password = passwordForm(main, address);
        ((TextView) password.findViewById(R.id.passwordTextView)).setText(secret);
        password.findViewById(R.id.continueButton).performClick();
        // Polled without creating accounts: the sign-in replaces the app's default account meanwhile.
        waitFor(() -> AccountAuthenticator.findAccountByName(address) != null);
        CloudHost.awaitSyncs(30_000);
        assertTrue(UserUtils.isLoggedIn());
        return main;
    }

    private static void openSettings(CloudActivity_ main) {
        ListView drawer = main.findViewById(R.id.drawer_list);
        // Settings is the drawer's third row, position 2; getChildAt(2) is that row only while the
        // list is scrolled to the top.
        drawer.performItemClick(drawer.getChildAt(2), 2, drawer.getItemIdAtPosition(2));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static DialogFragment openDialog(CloudActivity_ main, int row, String tag) {
        main.findViewById(row).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Null when no fragment has that tag, so callers fail on their next use of the result.
        return (DialogFragment) main.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** The row of the device's first photo in the gallery picker, or null while it isn't shown. */
    private static View shownPhoto(Activity gallery) {
        return ReadBookTest.find(gallery.getWindow().getDecorView(), View.class,
                v -> v instanceof IProgressItem && "MEDIA_IMAGE_1".equals(((IProgressItem) v).getSourceId()) && v.isShown());
    }

    /** Whether Edit profile's avatar draws the red picture from the gallery; its placeholder is grey. */
    private static boolean showsPhoto(CloudActivity_ main) {
        AppStart.deliverPictures();
        Fragment details = main.getSupportFragmentManager().findFragmentByTag("details");
        ImageView avatar = details == null || details.getView() == null ? null : details.getView().findViewById(R.id.imgAvatar);
        // Until a picture is set the drawable is not a RoundedDrawable, so this returns false
        // instead of failing on the cast.
        if (avatar == null || !(avatar.getDrawable() instanceof RoundedDrawable)) {
            return false;
        }
        Bitmap drawn = ((RoundedDrawable) avatar.getDrawable()).getSourceBitmap();
        // JPEG compression shifts colours slightly, so thresholds are used: a red near 255 with
        // green and blue near 0 passes, while a grey pixel cannot be both above 200 in red and
        // below 80 in green.
        int pixel = drawn.getPixel(drawn.getWidth() / 2, drawn.getHeight() / 2);
        return Color.red(pixel) > 200 && Color.green(pixel) < 80 && Color.blue(pixel) < 80;
    }

    /** The signed-in user's picture on the server, or null when there is none. */
    private static byte[] serverPicture() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            Api.getInstance().getShareBuilder().copyPicture(FilesRequestBuilder.ThumbnailSize.SMALL, out);
            return out.toByteArray();
        } catch (Exception e) {
            return null;
        }
    }

    /** The signed-in user as the server now has it, read through the app's own API. */
    private static UserProfile serverProfile() throws Exception {
        return Api.getInstance().getShareBuilder().getUser();
    }

    private static String snackbarText(Activity activity) {
        TextView text = activity.findViewById(com.google.android.material.R.id.snackbar_text);
        // Null while no snackbar is shown, which keeps a waitFor condition false instead of
        // throwing.
        return text == null ? null : text.getText().toString();
    }

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        assertNotNull("no activity started", intent);
        // Comparing class names makes a wrong next screen fail with both names in the message.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Lets the main looper and the app's background queues run until the condition holds. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 600 rounds of awaitSyncs(50), about 30 seconds if every round waits the full 50
        // ms; the condition is not asserted here, so callers assert it afterwards.
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            CloudHost.awaitSyncs(50);
        }
        // A last idle runs main-looper work queued by the final round, even when the condition
        // held from the start.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
