package com.lanvilor;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.lanvilor.app.R;
import com.lanvilor.core.ContentsCursor;
import com.lanvilor.sdk.upload.UploadDbHelper;
import com.lanvilor.sdk.upload.UploadInfo;
import com.lanvilor.sdk.upload.UploadService;
import com.lanvilor.sdk.wrapper.Api;
import com.lanvilor.utils.UserUtils;
import com.lanvilor.views.items.ItemsView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import apiserver.CloudApiServer;

/** The upload screens that the feed's rows open: the queue of uploads in progress, then the finished ones. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = CloudHost.SyncRequests.class)
public class UploadScreensTest {

    private static UploadService uploadService;

    @Test
    public void theQueueShowsAWaitingUploadAndTheHistoryTheFinishedOne() throws Exception {
        CloudApiServer server = CloudHost.install();
        String me = "screens" + System.nanoTime() + "@example.com";
        server.getData().addUser(me, "secret-1", "Ann", null);
        bindUploadService();
        CloudActivity_ main = AppStart.mainScreen();
        CloudFoldersTest.signIn(me, "secret-1");
        File book = new File(RuntimeEnvironment.getApplication().getFilesDir(), "queued.pdf");
        Files.write(book.toPath(), "A book waiting in the queue.".getBytes("UTF-8"));
        UploadInfo info = Api.toUploadInfo(new Api.FileEntry(0L, book.getPath()), Api.UploadType.SIMPLE_UPLOAD);
        info.setFolderId(UserUtils.getPackageData());
        long localId = UploadDbHelper.getInstance(RuntimeEnvironment.getApplication()).insertUpload(info);
        // The upload engine's binding, which the device makes while the app starts, arrives.
        await(() -> Api.getInstance().getUploadManager().isConnected());

        // The feed's row of the uploads in progress.
        main.showError();
        await(() -> shown(main, "queued.pdf"));
        assertTrue(shown(main, "queued.pdf"));

        // Sent, it shows in the history that the feed's row of finished uploads opens.
        uploadService.startWorker(true);
        UploadJobTest.waitFor(() -> UploadDbHelper.getInstance(RuntimeEnvironment.getApplication())
                .getUploadById(localId).getStatus() == UploadInfo.UploadStatus.COMPLETED);
        main.showSpeedRange(0, System.currentTimeMillis() + 60_000);
        await(() -> shown(main, "queued.pdf") && AppStart.shownFragment(main).endsWith("UploadHistoryFragment"));
        assertTrue(AppStart.shownFragment(main).endsWith("UploadHistoryFragment") && shown(main, "queued.pdf"));
        RemainingScreensTest.assertOnLightBackground(RemainingScreensTest.assertDrawn(main.getWindow().getDecorView(), "queued.pdf"));
    }

    /** Makes the app's bindService of UploadService hand out the binder of a created instance. */
    private static void bindUploadService() {
        Application app = RuntimeEnvironment.getApplication();
        uploadService = Robolectric.buildService(UploadService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, UploadService.class),
                uploadService.onBind(new Intent()));
    }

    /** The names in the list that the main screen's master fragment shows. */
    private static String names(CloudActivity_ main) {
        Fragment list = main.getSupportFragmentManager().findFragmentById(R.id.fragment_master);
        ItemsView items = list == null || list.getView() == null ? null : ReadBookTest.find(list.getView(), ItemsView.class);
        ContentsCursor rows = items == null ? null : items.getContentsCursor();
        StringBuilder b = new StringBuilder();
        for (int i = 0; rows != null && !rows.isClosed() && rows.moveToPosition(i); i++) {
            b.append(rows.getString(rows.getColumnIndexOrThrow("name"))).append(',');
        }
        return b.toString();
    }

    private static boolean shown(CloudActivity_ main, String name) {
        return names(main).contains(name + ",");
    }

    /** Lets the main looper's clock run (the list's loader throttles its reloads) for up to a minute. */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
