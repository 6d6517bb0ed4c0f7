package com.lanvilor;

import static com.lanvilor.SignedInPickersTest.signedIn;
import static com.lanvilor.SignedInPickersTest.waitFor;
import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.os.Environment;

import com.lanvilor.app.R;
import com.lanvilor.provider.CloudContract;
import com.lanvilor.utils.UserUtils;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import apiserver.CloudApiServer;

/** A cloud book put into or deleted from the app's folder outside the app: its row follows. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CloudHost.SyncRequests.class)
public class SandboxWatchTest {

    @Test
    public void aBookDeletedOutsideTheAppIsNoLongerShownAsDownloaded() throws Exception {
        // the app's folder is there when the app starts watching it
        File sandbox = new File(Environment.getExternalStorageDirectory(),
                RuntimeEnvironment.getApplication().getString(R.string.app_name));
        sandbox.mkdirs();
        // Robolectric starts the app before the test body, and the app watches the folder only if it
        // is there at its start: start the watch as the app's start does, now that it is.
        app.api.DownloadController.startDirWatch(app.api.DownloadController.getInstance());
        CloudApiServer server = CloudHost.install();
        server.getData().addUser("sam@example.com", "sam-secret", "Sam", "Reader");
        server.getData().addFile("sam@example.com", "fable.pdf", "%PDF-1.4".getBytes());
        signedIn("sam@example.com", "sam-secret");
        assertEquals(0, downloadStatus("fable.pdf"));

        File book = new File(sandbox, "fable.pdf");
        Files.write(book.toPath(), "%PDF-1.4".getBytes());
        waitFor(() -> downloadStatus("fable.pdf") == 1);
        assertEquals(1, downloadStatus("fable.pdf"));

        Files.delete(book.toPath());
        waitFor(() -> downloadStatus("fable.pdf") == 0);
        assertEquals(0, downloadStatus("fable.pdf"));
    }

    private static int downloadStatus(String name) {
        try (Cursor files = RuntimeEnvironment.getApplication().getContentResolver().query(
                CloudContract.Files2.getSearchOrAllUri(false), new String[]{"download_status"}, "parent_id=? AND name=?",
                new String[]{UserUtils.getRootFolderId(), name}, null)) {
            return files.moveToFirst() ? files.getInt(0) : -1;
        }
    }
}
