/*
 * Robolectric tests that drive the download engine directly instead of through the menu. setUp
 * installs the cloud API server, binds DownloadService, opens the main screen and logs in through
 * Api. Each test seeds a file of pseudo-random bytes and builds a DownloadTask writing into the
 * Download folder. The test then calls the controller, a restarted controller, or CheckMd5Task on
 * it. The controller used is the one the bound service holds.
 */
package com.lanvilor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import app.download.DownloadTask;
import app.download.Segment;
import app.download.SegmentManager;

import com.lanvilor.sdk.download.DownloadService;
import com.lanvilor.sdk.download.core.DownloadController;
import com.lanvilor.sdk.download.core.DownloadState;
import com.lanvilor.sdk.download.core.DownloadType;
import com.lanvilor.sdk.download.core.tasks.CheckMd5Task;
import com.lanvilor.sdk.wrapper.Api;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;

import apiserver.CloudApiServer;
import data.DownloadTaskStore;

/** The download engine against the cloud API stand-in: the size from a redirected HEAD, resuming a partly written file, an MD5 mismatch. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTransferTest {

    private CloudApiServer server;
    /**
     * Every task in these tests targets this folder; tests create it with mkdirs before writing a
     * temp file into it.
     */
    private final File dir = new File(Environment.getExternalStorageDirectory(), "Download");

    @Before
    public void setUp() throws Exception {
        server = CloudHost.install();
        DownloadJobTest.bindDownloadService();
        AppStart.mainScreen();
        // The check keeps addUser from running for an account the server data already has.
        if (!server.getData().hasAccount("ted@example.com")) {
            server.getData().addUser("ted@example.com", "ted-password", "Ted", null);
        }
        Api.getInstance().loginWithPassword("ted@example.com", "ted-password");
    }

    @Test
    public void theSizeComesFromTheContentLinkThatTheDownloadLinkRedirectsTo() throws Exception {
        byte[] content = bytes(70_000);
        String id = server.getData().addFile("ted@example.com", "notes.bin", content);
        DownloadController controller = controller();
        DownloadTask task = new DownloadTask(id, dir.getPath(), "notes.bin", DownloadType.TYPE_4SHARED);
        // The download URI must be set before requestContentSize, which starts from it. The
        // asserts then show that the size came from a different URI whose path starts with
        // /content/.
        task.setDownloadUri(controller.getSourceHandler().resolveDownloadUri(task));

        controller.getSourceHandler().requestContentSize(task);

        assertEquals(content.length, task.getSize());
        assertTrue(task.getContentUri().getPath().startsWith("/content/"));
        assertFalse(task.getContentUri().equals(task.getDownloadUri()));
    }

    @Test
    public void aPartlyWrittenDownloadResumesWithItsMissingSegmentsAfterARestart() throws Exception {
        // 5 × 1024 × 1024 + 123 = 5,243,003 bytes, large enough that createSegments splits the
        // task into more than one segment, as asserted below.
        byte[] content = bytes(5 * 1024 * 1024 + 123);
        String id = server.getData().addFile("ted@example.com", "big.bin", content);
        // A download that a stopped process left DOWNLOADING, its first segment written and done.
        DownloadTask task = new DownloadTask(id, dir.getPath(), "big.bin", DownloadType.TYPE_4SHARED);
        task.setSize(content.length);
        task.setState(DownloadState.DOWNLOADING);
        DownloadTaskStore.getInstance().addTask(task);
        SegmentManager.getInstance().createSegments(task);
        List<Segment> segments = SegmentManager.getInstance().getSegmentsForTask(task.getTaskId());
        assertTrue(segments.size() > 1);
        Segment done = segments.get(0);
        dir.mkdirs();
        // The temp file is sized to the full length and the first segment's bytes are written from
        // offset 0. The segment end is inclusive, so end + 1 bytes are written: a segment ending
        // at 1,048,575 would write 1,048,576 bytes.
        try (RandomAccessFile temp = new RandomAccessFile(task.getTempFile(), "rw")) {
            temp.setLength(content.length);
            temp.write(content, 0, (int) (done.getEnd() + 1));
        }
        // Storing the loaded size and COMPLETED state through updateSegment is what lets the
        // restarted controller treat this segment as done and fetch only the rest.
        done.setLoadedSize(done.getEnd() + 1);
        done.setState(DownloadState.COMPLETED);
        SegmentManager.getInstance().updateSegment(done);

        // The restarted service's controller picks the stored task up.
        new DownloadController();

        File file = new File(dir, "big.bin");
        // Real-time polling, since the controller works on its own threads: up to 1200 × 50 ms,
        // about 60 seconds, stopping once the final file exists at full length.
        for (int i = 0; i < 1200 && !(file.exists() && file.length() == content.length); i++) {
            Thread.sleep(50);
        }
        assertArrayEquals(content, Files.readAllBytes(file.toPath()));
        assertFalse(task.getTempFile().exists());
    }

    @Test
    public void aFileWhoseMd5DiffersFromTheServersIsDroppedAndTheTaskFails() throws Exception {
        byte[] content = bytes(4_000);
        String id = server.getData().addFile("ted@example.com", "bad.bin", content);
        DownloadTask task = new DownloadTask(id, dir.getPath(), "bad.bin", DownloadType.TYPE_4SHARED);
        task.setSize(content.length);
        task.setState(DownloadState.CHECK_MD5);
        DownloadTaskStore.getInstance().addTask(task);
        // Flipping the lowest bit of one byte keeps the size equal to the server's while making
        // the MD5 differ.
        byte[] damaged = content.clone();
        damaged[100] ^= 1;
        dir.mkdirs();
        Files.write(task.getTempFile().toPath(), damaged);

        // run() is called on the test thread, so the task's state and files can be checked right
        // after it returns.
        new CheckMd5Task(controller(), task).run();

        assertEquals(DownloadState.ERROR, task.getState());
        assertEquals(CheckMd5Task.CheckMD5Exception.class, task.getErrorInfo().getErrorClass());
        assertFalse(task.getTempFile().exists());
        assertFalse(task.getFinalFile().exists());
    }

    private static DownloadController controller() {
        return (DownloadController) DownloadService.getInstance().getDownloader();
    }

    /**
     * Seeding Random with the size makes the content repeatable for a given size, and the three
     * tests use different sizes.
     */
    private static byte[] bytes(int size) {
        byte[] data = new byte[size];
        new Random(size).nextBytes(data);
        return data;
    }
}
