/*
 * Robolectric tests that download cloud books through the app's Download action and check the
 * saved bytes and the rows' download state. Each test gets the server from CloudHost.install,
 * binds DownloadService, seeds a user and files, and signs in through the login screens. Only then
 * does it start SelectedItemsTasks.runInBackground. That call returns before the files arrive, so
 * waitFor lets the looper and background queues run until the bytes on disk match. The static
 * helpers below are also called from DownloadNotificationTest.
 */
package com.lanvilor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.TextView;

import app.actions.SelectedItemsTasks;

import com.lanvilor.activities.authenticator.AuthenticatorActivity_;
import com.lanvilor.activities.authenticator.EmailEditActivity_;
import com.lanvilor.activities.authenticator.EnterPasswordEditActivity_;
import com.lanvilor.app.R;
import com.lanvilor.platform.CloudItemRepository;
import com.lanvilor.platform.FileProcessor;
import com.lanvilor.provider.CloudContract;
import com.lanvilor.sdk.download.DownloadService;
import com.lanvilor.sdk.wrapper.Api;
import com.lanvilor.sdk.wrapper.utils.AccountAuthenticator;
import com.lanvilor.syncadapter.SyncService;
import com.lanvilor.utils.UserUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import apiserver.CloudApiServer;

/** Download of cloud books, signed in to the cloud API stand-in: the files land in the folder, their rows say downloaded. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CloudHost.SyncRequests.class)
public class DownloadJobTest {

    @Test
    public void downloadSavesTwoCloudBooksIntoTheFolderAndMarksThemDownloaded() throws Exception {
        // The server returned here is the one the test seeds, so the user and files must be added
        // to its data before signedIn logs in against it.
        CloudApiServer server = CloudHost.install();
        // Without this, the download's bindService would find no service and nothing would be
        // fetched.
        bindDownloadService();
        server.getData().addUser("dora@example.com", "dora-password", "Dora", null);
        byte[] first = book("first.pdf");
        byte[] second = book("second.pdf");
        // addFile returns the cloud id, which is then used as the source id for the device rows
        // and the selection.
        String firstId = server.getData().addFile("dora@example.com", "first.pdf", first);
        String secondId = server.getData().addFile("dora@example.com", "second.pdf", second);
        // signedIn waits for the syncs that follow login, so the files' rows exist before
        // FileProcessor.findBySourceId is called below.
        signedIn("dora@example.com", "dora-password");

        com.lanvilor.SelectedItems items = new com.lanvilor.SelectedItems();
        items.addFile(firstId);
        items.addFile(secondId);
        // The folder the menu's Download uses: that of the files' place on the device.
        File dir = new File(FileProcessor.findBySourceId(firstId).getLocalPath()).getParentFile();
        SelectedItemsTasks.runInBackground(items, dir.getPath());

        // waitFor gives up silently after its rounds run out, so the asserts that follow are what
        // fail a download that never finished.
        waitFor(() -> holds(new File(dir, "first.pdf"), first) && holds(new File(dir, "second.pdf"), second));
        assertArrayEquals(first, Files.readAllBytes(new File(dir, "first.pdf").toPath()));
        assertArrayEquals(second, Files.readAllBytes(new File(dir, "second.pdf").toPath()));
        assertTrue(downloaded(firstId));
        assertTrue(downloaded(secondId));

        // first.pdf moved on the cloud into a new folder from another device: My files listed again
        // moves the book on the device along with it
        Thread other = new Thread(() -> {
            try {
                String shelf = Api.getInstance().getFoldersBuilder().createFolder(UserUtils.getRootFolderId(), "Shelf", null).getId();
                Api.getInstance().getFilesBuilder().moveFile(firstId, shelf);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        other.start();
        other.join();
        // Listing the root again queues the sync that applies the move; awaitSyncs waits up to 30
        // seconds for it, after which the book must sit in Shelf under the same folder.
        SyncService.getFolderContents(UserUtils.getRootFolderId(), false);
        CloudHost.awaitSyncs(30_000);
        assertTrue(holds(new File(new File(dir, "Shelf"), "first.pdf"), first));
    }

    @Test
    public void downloadOfACloudFolderSavesItsBooks() throws Exception {
        CloudApiServer server = CloudHost.install();
        bindDownloadService();
        server.getData().addUser("finn@example.com", "finn-password", "Finn", null);
        byte[] content = book("shelved.pdf");
        String fileId = server.getData().addFile("finn@example.com", "shelved.pdf", content);
        signedIn("finn@example.com", "finn-password");
        // a folder made and filled on the cloud from another device
        String[] folderId = new String[1];
        Thread other = new Thread(() -> {
            try {
                folderId[0] = Api.getInstance().getFoldersBuilder().createFolder(UserUtils.getRootFolderId(), "Shelf", null).getId();
                Api.getInstance().getFilesBuilder().moveFile(fileId, folderId[0]);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        other.start();
        other.join();
        // listed, as My files lists it when opened
        SyncService.getFolderContents(UserUtils.getRootFolderId(), false);
        SyncService.getFolderContents(folderId[0], false);
        CloudHost.awaitSyncs(30_000);

        com.lanvilor.SelectedItems items = new com.lanvilor.SelectedItems();
        items.addItem(folderId[0], false);
        // the menu's Download: into the folder's place on the device
        String place = CloudItemRepository.getItemBySourceId(folderId[0], false).getLocalPath();
        // The parent of the folder's place is passed, so the folder itself is recreated there and
        // its books land inside it; the check on the "Shelf" parent name confirms this.
        SelectedItemsTasks.runInBackground(items, new File(place).getParent());

        // The file's local path is read on every poll rather than fixed in advance, since it is
        // only known to lie under Shelf once the download has placed it.
        waitFor(() -> holds(new File(FileProcessor.findBySourceId(fileId).getLocalPath()), content));
        assertTrue(downloaded(fileId));
        File saved = new File(FileProcessor.findBySourceId(fileId).getLocalPath());
        assertEquals("Shelf", saved.getParentFile().getName());
        assertArrayEquals(content, Files.readAllBytes(saved.toPath()));
    }

    /** Makes bindService of the app hand out the download service, as the device does. */
    static void bindDownloadService() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, DownloadService.class);
        DownloadService service = Robolectric.buildService(DownloadService.class, intent).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownloadService.class), service.onBind(intent));
    }

    /** The bytes of a small PDF book. */
    static byte[] book(String name) throws Exception {
        File file = ReadBookTest.makeBook(name);
        byte[] bytes = Files.readAllBytes(file.toPath());
        file.delete();
        return bytes;
    }

    /** True when the file on the device has these bytes. */
    static boolean holds(File file, byte[] bytes) {
        try {
            return file.length() == bytes.length && Arrays.equals(bytes, Files.readAllBytes(file.toPath()));
        } catch (java.io.IOException e) {
            return false;
        }
    }

    /** True when the file's row is marked downloaded. */
    static boolean downloaded(String sourceId) {
        try (Cursor files = RuntimeEnvironment.getApplication().getContentResolver().query(
                CloudContract.Files2.getSearchOrAllUri(false), new String[]{"download_status"}, "source_id=?",
                new String[]{sourceId}, null)) {
            return files != null && files.moveToFirst() && files.getInt(0) == 1;
        }
    }

    /** Logs in through the screens, as LoginTest does, and returns the main screen. */
    static CloudActivity_ signedIn(String address, String secret) throws InterruptedException {
        CloudActivity_ main = AppStart.mainScreen();
        main.findViewById(R.id.btnSignIn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        AuthenticatorActivity_ chooser = Robolectric.buildActivity(AuthenticatorActivity_.class, login).setup().get();
        chooser.findViewById(R.id.btnLoginEmail).performClick();
        EmailEditActivity_ email = Robolectric.buildActivity(EmailEditActivity_.class, AppStart.nextStarted(chooser)).setup().get();
        ((TextView) email.findViewById(R.id.emailTextView)).setText(address);
        email.findViewById(R.id.continueButton).performClick();
        EnterPasswordEditActivity_ password = Robolectric.buildActivity(EnterPasswordEditActivity_.class,
                AppStart.nextStarted(email)).setup().get();
        ((TextView) password.findViewById(R.id.passwordTextView)).setText(secret);
        password.findViewById(R.id.continueButton).performClick();
        waitFor(() -> AccountAuthenticator.findAccountByName(address) != null);
        CloudHost.awaitSyncs(30_000);
        assertTrue(UserUtils.isLoggedIn());
        assertEquals(address, UserUtils.getEmail());
        return main;
    }

    /** Lets the main looper (its clock going on, for delayed posts) and the app's background queues run until the condition holds. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            CloudHost.awaitSyncs(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
