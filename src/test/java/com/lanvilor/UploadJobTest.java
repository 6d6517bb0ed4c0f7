/*
 * Runs the app's upload path end to end against the in-process API server that CloudHost.install
 * returns. setUp binds one UploadService, creates a fresh account, opens the main screen and signs
 * the SDK in, so each test starts with a root folder to upload into. The tests reach uploads
 * through a share intent and the folder picker, through a local upload record that points at a
 * half-sent server upload, or through an account filled by unfinished uploads. The static waitFor
 * then polls the local upload database and the server until they agree, running the MD5 services
 * the app starts along the way.
 */
package com.lanvilor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.lanvilor.app.R;
import com.lanvilor.app.SelectFolderActivity;
import com.lanvilor.sdk.apis.UploadRequestBuilder;
import com.lanvilor.sdk.exceptions.InsufficientStorageSpaceException;
import com.lanvilor.sdk.models.FileInfo;
import com.lanvilor.sdk.upload.UpdateMd5IntentService;
import com.lanvilor.sdk.upload.UploadDbHelper;
import com.lanvilor.sdk.upload.UploadInfo;
import com.lanvilor.sdk.upload.UploadService;
import com.lanvilor.sdk.wrapper.Api;
import com.lanvilor.sdk.wrapper.utils.PackageUtils;
import com.lanvilor.utils.Md5Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import apiclient.ApiProvider;
import apiserver.CloudApiServer;

/** Uploads from the app's start, signed in to the cloud API stand-in: the job, a resumed upload, a refused one. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CloudHost.SyncRequests.class)
public class UploadJobTest {

    /** The upload engine lives as long as the process (its manager and service are static). */
    private static UploadService uploadService;

    /**
     * Set again in every setUp; rootFolderId is the signed-in user's root folder, where the tests
     * create folders and uploads.
     */
    private CloudApiServer server;
    private String user;
    private String rootFolderId;

    @Before
    public void setUp() throws Exception {
        server = CloudHost.install();
        // Registers the service binder before the main screen starts, so the app's bindService
        // call during start-up gets this instance's binder.
        bindUploadService();
        // The nanoTime suffix gives each test's account an e-mail that differs from any account an
        // earlier test added.
        user = "uma" + System.nanoTime() + "@example.com";
        server.getData().addUser(user, "uma-password", "Uma", null);
        AppStart.mainScreen();
        // The SDK is signed in before the share builder is asked for the user, whose root folder
        // id the tests then reuse.
        Api.getInstance().loginWithPassword(user, "uma-password");
        rootFolderId = Api.getInstance().getShareBuilder().getUser().getRootFolderId();
    }

    @After
    public void loggedOut() throws InterruptedException {
        // Signs the app out after each test, so the next setUp's login starts from no session.
        CloudHost.logOut();
    }

    @Test
    public void filesSentFromAnotherAppAreUploadedToTheChosenFolder() throws Exception {
        // The target folder is created on the server through the SDK before the share starts, so
        // the picker can list it by name.
        String inbox = Api.getInstance().getFoldersBuilder().createFolder(rootFolderId, "Inbox", null).getId();
        CloudFoldersTest.signIn(user, "uma-password");
        File first = book("first.txt", "The first of two books sent to the app.");
        File second = book("second.txt", "The second one, a little longer than the first.");
        ArrayList<Uri> streams = new ArrayList<>();
        streams.add(Uri.fromFile(first));
        streams.add(Uri.fromFile(second));
        // ACTION_SEND_MULTIPLE carries both file URIs in EXTRA_STREAM, and setPackage keeps
        // resolution inside this app.
        Intent send = new Intent(Intent.ACTION_SEND_MULTIPLE).setType("text/plain")
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, streams)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Checks that the manifest routes such a share to SendToCloudActivity_ before building
        // that activity directly.
        assertEquals(SendToCloudActivity_.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(send, 0).activityInfo.name);

        SendToCloudActivity_ sendTo = Robolectric.buildActivity(SendToCloudActivity_.class, send).setup().get();
        // The share activity's first step is to start the folder picker; nextStarted gives the
        // intent it started.
        Intent pick = AppStart.nextStarted(sendTo);
        assertEquals(SelectFolderActivity.class.getName(), pick.getComponent().getClassName());
        // The folder picker: the folder's row, then the button.
        SelectFolderActivity picker = Robolectric.buildActivity(SelectFolderActivity.class, pick).setup().get();
        CloudFoldersTest.openInPicker(picker, "Inbox");
        picker.findViewById(R.id.select_folder_btn_copy).performClick();
        // Robolectric does not pass a result between activities built on their own, so the
        // picker's result code and intent are checked here and handed to the share activity by
        // hand.
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        shadowOf(sendTo).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());

        // Refilled on every poll and keyed by name, so a file listed again replaces its older
        // FileInfo with the newer status and md5.
        Map<String, FileInfo> uploaded = new HashMap<>();
        // The condition needs both names listed and each one's local upload record COMPLETED; a
        // listing alone could show a file whose record is not finished yet.
        waitFor(() -> {
            try {
                for (FileInfo file : Api.getInstance().getFoldersBuilder().getFolderFiles(inbox, 0, 100, null)) {
                    uploaded.put(file.getName(), file);
                }
            } catch (Exception e) {
                // BooleanSupplier cannot throw checked exceptions, so a failed listing ends the
                // wait as an unchecked exception.
                throw new IllegalStateException(e);
            }
            return uploaded.size() == 2 && completed(uploaded.get("first.txt")) && completed(uploaded.get("second.txt"));
        });
        for (File file : new File[]{first, second}) {
            FileInfo remote = uploaded.get(file.getName());
            assertEquals("normal", remote.getStatus());
            // The server's md5 must equal the local file's, which shows the whole content arrived.
            assertEquals(Md5Utils.fileMd5(file.getPath()), remote.getMd5());
            // The local record is looked up by the server file id, the upload id the app stored
            // for it, and its local MD5 must match the server's.
            UploadInfo upload = uploads().getUploadByUploadId(remote.getId());
            assertEquals(UploadInfo.UploadStatus.COMPLETED, upload.getStatus());
            assertEquals(remote.getMd5(), upload.getLocalMD5());
        }
    }

    @Test
    public void aShareClosedByALogoutLetsTheNextShareChooseAFolder() throws Exception {
        CloudFoldersTest.signIn(user, "uma-password");
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(book("third.txt", "A book sent twice.")));
        ActivityController<SendToCloudActivity_> first = Robolectric.buildActivity(SendToCloudActivity_.class, send).setup();
        assertNotNull(AppStart.nextStarted(first.get()));
        // Logged out while the folder picker is open: the share closes without the picker's result.
        first.pause().stop();
        CloudHost.logOut();
        // The accounts-changed broadcast is what the share activity reacts to; after idling the
        // main looper it must be finishing without ever getting the picker's result.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("android.accounts.LOGIN_ACCOUNTS_CHANGED"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(first.get().isFinishing());
        first.destroy();

        CloudFoldersTest.signIn(user, "uma-password");
        // The same intent again: after signing in once more, the new share must start the folder
        // picker rather than carrying over the closed one's state.
        ActivityController<SendToCloudActivity_> second = Robolectric.buildActivity(SendToCloudActivity_.class, send).setup();
        Intent pick = AppStart.nextStarted(second.get());
        assertEquals(SelectFolderActivity.class.getName(), pick.getComponent().getClassName());
        // Finished before destroy so the activity ends like a closed screen.
        second.get().finish();
        second.pause().stop().destroy();
    }

    @Test
    public void anUploadPartOfWhichArrivedSendsOnlyTheRest() throws Exception {
        // 300000 bytes of (i * 31) truncated to a byte, a repeating pattern, so a part sent at the
        // wrong offset would change the md5.
        byte[] content = new byte[300_000];
        for (int i = 0; i < content.length; i++) {
            content[i] = (byte) (i * 31);
        }
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "resumed.pdf");
        Files.write(file.toPath(), content);
        // An earlier run sent the first 100000 bytes, then stopped.
        FileInfo started = uploadApi().initUpload(file.getName(), rootFolderId, content.length);
        uploadApi().uploadChunk(started.getId(),
                new ByteArrayInputStream(content, 0, 100_000), 0, 100_000, content.length);

        // A local record for the same file that carries the server's upload id, so the worker
        // resumes that upload instead of starting a new one.
        UploadInfo info = Api.toUploadInfo(new Api.FileEntry(0L, file.getPath()), Api.UploadType.SIMPLE_UPLOAD);
        info.setFolderId(rootFolderId);
        info.setUploadId(started.getId());
        long localId = uploads().insertUpload(info);
        // Starts the worker directly; the record was inserted without going through the app's
        // add-upload path.
        uploadService.startWorker(true);

        // The server refuses a part starting before the bytes it already has, so reaching
        // COMPLETED means the worker sent from offset 100000 on.
        waitFor(() -> uploads().getUploadById(localId).getStatus() == UploadInfo.UploadStatus.COMPLETED);
        FileInfo remote = Api.getInstance().getFilesBuilder().getFile(started.getId());
        assertEquals("normal", remote.getStatus());
        assertEquals(Md5Utils.fileMd5(file.getPath()), remote.getMd5());
        // Exactly one file in the root folder: resuming created no second upload.
        assertEquals(1, Api.getInstance().getFoldersBuilder().getFolderFiles(rootFolderId, 0, 100, null).length);
    }

    @Test
    public void anUploadRefusedForLackOfSpaceStopsWithTheServersMessage() throws Exception {
        // Unfinished uploads hold all but 10 bytes of the account's 15 GB.
        long free = 15L * 1024 * 1024 * 1024;
        // Each step reserves min(free - 10, 2000000000) bytes: 15 GiB is 16106127360, eight steps
        // of 2000000000 leave 106127360, and a ninth reserves 106127350, leaving free at 10 and
        // ending the loop after nine uploads.
        for (int i = 0; free > 10; i++, free -= Math.min(free - 10, 2_000_000_000L)) {
            uploadApi().initUpload("large" + i + ".bin", rootFolderId, Math.min(free - 10, 2_000_000_000L));
        }
        // The book's 34 bytes of text exceed the 10 bytes left, so the server's space check
        // refuses it.
        File book = book("refused.txt", "A book for which there is no room.");

        // As the app does, off the main thread, which delivers the upload service's binding.
        PackageUtils.runInNotUIThread(() -> Api.addFileUpload(Api.getInstance(), new Api.FileEntry(0L, book.getPath()),
                rootFolderId, Api.UploadType.SIMPLE_UPLOAD, new Intent(RuntimeEnvironment.getApplication(), CloudActivity_.class)));

        // The toast text equals the message of the server's "not enough space" error, so the wait
        // ends once the app has shown that error.
        waitFor(() -> "There is not enough space in the account".equals(ShadowToast.getTextOfLatestToast()));
        // Queries every status with a limit of 10; the refused book is the only local upload
        // record, so index 0 is it.
        UploadInfo upload = uploads().queryUploads(EnumSet.allOf(UploadInfo.UploadStatus.class), null, 10)[0];
        assertEquals(UploadInfo.UploadStatus.ERROR, upload.getStatus());
        // The record's error code is the name of the SDK exception class that the refusal maps to.
        assertEquals(InsufficientStorageSpaceException.class.getName(), upload.getErrorInfo().getCode());
        // The server refused before creating a file, so no upload id was ever stored.
        assertNull(upload.getUploadId());
        assertEquals(0, Api.getInstance().getFoldersBuilder().getFolderFiles(rootFolderId, 0, 100, null).length);
    }

    /**
     * Null-safe, for a name not listed yet; a listed file counts only once its local record, found
     * by the server id, is COMPLETED.
     */
    private static boolean completed(FileInfo file) {
        if (file == null) {
            return false;
        }
        UploadInfo upload = uploads().getUploadByUploadId(file.getId());
        return upload != null && upload.getStatus() == UploadInfo.UploadStatus.COMPLETED;
    }

    /**
     * Sends requests straight to the server, bypassing UploadService; the resume test uses it to
     * prepare a half-sent upload.
     */
    private static UploadRequestBuilder uploadApi() {
        return ApiProvider.getInstance(RuntimeEnvironment.getApplication()).getUploadBuilder();
    }

    private static UploadDbHelper uploads() {
        return UploadDbHelper.getInstance(RuntimeEnvironment.getApplication());
    }

    /**
     * Writes the text as UTF-8 under the app's external files dir in Books; mkdirs's result is
     * ignored because the folder may exist from an earlier call.
     */
    private static File book(String name, String text) throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "Books");
        dir.mkdirs();
        File file = new File(dir, name);
        Files.write(file.toPath(), text.getBytes("UTF-8"));
        return file;
    }

    /** Makes the app's bindService of UploadService hand out the binder of one created instance. */
    static void bindUploadService() {
        // Robolectric gives each test a new Application, so the binder is registered again every
        // time while the service instance stays the static one.
        Application app = RuntimeEnvironment.getApplication();
        if (uploadService == null) {
            // Created once per JVM and reused, since the upload engine it drives is process-wide.
            uploadService = Robolectric.buildService(UploadService.class).create().get();
        }
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, UploadService.class),
                uploadService.onBind(new Intent()));
    }

    /**
     * Polls with the main looper running, and runs the UpdateMd5IntentService intents that the app
     * starts (Robolectric starts no service by itself).
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // A 60 second deadline in wall-clock time, since background threads also have to run.
        long end = System.currentTimeMillis() + 60_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            // Drains every started-service intent; only UpdateMd5IntentService ones are run, the
            // others are taken off the queue and dropped.
            for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
                if (started.getComponent() != null && UpdateMd5IntentService.class.getName().equals(started.getComponent().getClassName())) {
                    // Creates the service for that intent and delivers one start command with
                    // flags 0 and start id 1.
                    Robolectric.buildService(UpdateMd5IntentService.class, started).create().startCommand(0, 1);
                }
            }
            // Lets the app's background threads work between main-looper passes.
            Thread.sleep(50);
        }
        // Checks the condition once more, so a timeout fails the test here instead of returning.
        assertTrue(condition.getAsBoolean());
    }
}
