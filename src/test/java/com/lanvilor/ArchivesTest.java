/*
 * Builds a zip with java.util.zip and a 7z with 7-Zip-JBinding that hold the same two entries,
 * then runs identical checks on each in turn. Each archive is stored through FileProcessor. Its
 * tree is read and turned into client files and folders under a key built from the stored source
 * id. The nested text entry is then extracted on a background thread while a local broadcast
 * receiver collects the states it is sent. NAMES and DATA are parallel arrays shared by the zip
 * writer, make7z and the assertions, so index i of one always goes with index i of the other.
 */
package com.lanvilor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lanvilor.client.CloudFile;
import com.lanvilor.platform.ArchiveProcessor;
import com.lanvilor.platform.FileProcessor;
import com.lanvilor.sdk.wrapper.utils.PackageUtils;
import com.lanvilor.views.items.IProgressItem;
import com.lanvilor.views.items.UpdateProgressReceiver;

import net.sf.sevenzipjbinding.IOutCreateArchive7z;
import net.sf.sevenzipjbinding.IOutCreateCallback;
import net.sf.sevenzipjbinding.IOutItem7z;
import net.sf.sevenzipjbinding.ISequentialInStream;
import net.sf.sevenzipjbinding.SevenZip;
import net.sf.sevenzipjbinding.impl.OutItemFactory;
import net.sf.sevenzipjbinding.impl.RandomAccessFileOutStream;
import net.sf.sevenzipjbinding.util.ByteArrayStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * A zip and a 7z list their entries through ArchiveProcessor, and one entry is extracted to the export cache while
 * the app's archive receiver reports its states.
 */
@RunWith(RobolectricTestRunner.class)
public class ArchivesTest {

    /**
     * The second path has a folder part, so each archive holds exactly one folder, "notes", which
     * the folder assertions below rely on.
     */
    static final String[] NAMES = {"readme.txt", "notes/tale.txt"};
    /**
     * Contents by the same index as NAMES; DATA[1] is what the extracted tale.txt must match byte
     * for byte.
     */
    static final byte[][] DATA = {"read me first".getBytes(StandardCharsets.UTF_8),
            "Once upon a time".getBytes(StandardCharsets.UTF_8)};

    /**
     * Gives each run fresh files that JUnit removes afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void zipAnd7zListTheirEntriesAndExtractOne() throws Exception {
        File zip = folder.newFile("books.zip");
        // Closing the stream through try-with-resources finishes the zip, including its central
        // directory, before anything reads the file.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            for (int i = 0; i < NAMES.length; i++) {
                out.putNextEntry(new ZipEntry(NAMES[i]));
                out.write(DATA[i]);
                out.closeEntry();
            }
        }
        File sevenZip = folder.newFile("books.7z");
        make7z(sevenZip);

        // Both formats go through the same steps; archive.getName() is passed as the message where
        // an assertion can tell which one failed.
        for (File archive : new File[]{zip, sevenZip}) {
            assertTrue(ArchiveProcessor.isArchivePath(archive.getPath()));
            CloudFile stored = CloudFile.fromFile(archive);
            FileProcessor.syncFiles(new CloudFile[]{stored}, false, true, true, false);
            // on the main thread the row is written in the background
            SearchCloudTest.waitUntil(() -> FileProcessor.findBySourceId(stored.getSourceId()) != null);
            // Every client file and folder converted below is built under this key, which comes
            // from the stored archive's source id.
            String archKey = ArchiveProcessor.buildArchiveKey(stored.getSourceId());

            ArchiveProcessor.ArchiveRoot root = ArchiveProcessor.readArchive(archive);
            List<String> files = new ArrayList<>();
            CloudFile tale = null;
            // Only ArchiveFile children of the root are collected; tale.txt is picked out by its
            // bare name although its path is notes/tale.txt.
            for (ArchiveProcessor.ArchiveEntry entry : root.getChildren()) {
                if (entry instanceof ArchiveProcessor.ArchiveFile) {
                    CloudFile file = ArchiveProcessor.toClientFile(archKey, (ArchiveProcessor.ArchiveFile) entry);
                    files.add(file.getPath());
                    if ("tale.txt".equals(file.getName())) {
                        tale = file;
                    }
                }
            }
            // Sorting makes the check independent of the order the archive lists its entries; the
            // expected list is already in sorted order.
            Collections.sort(files);
            assertEquals(archive.getName(), List.of("notes/tale.txt", "readme.txt"), files);
            assertEquals(1, root.getFolders().size());
            assertEquals("notes", ArchiveProcessor.toClientFolder(archKey, root.getFolders().get(0)).getName());

            assertNotNull(tale);
            // GlobalArchiveReceiver, registered by the app's start, hands the states on as item progress.
            List<String> states = new ArrayList<>();
            // Progress callbacks are recorded as PROGRESS, so one list and one sort cover both
            // kinds of callback; the progress and total numbers are dropped.
            UpdateProgressReceiver receiver = new UpdateProgressReceiver() {
                @Override
                public void onProgressUpdated(String sourceId, IProgressItem.ProgressType type, long progress, long total) {
                    states.add(type + " " + IProgressItem.ProgressState.PROGRESS);
                }

                @Override
                public void onStateUpdated(String sourceId, IProgressItem.ProgressType type, IProgressItem.ProgressState state) {
                    states.add(type + " " + state);
                }
            };
            // The source id is set before register(), so the receiver is fully set up before any
            // broadcast for this entry can be sent.
            receiver.setPrimarySourceId(tale.getSourceId());
            receiver.register();
            // Off the UI thread, as an export runs: the export cache then opens at once, not in the background.
            CloudFile entry = tale;
            // get() blocks until extraction ends and rethrows any failure wrapped in an
            // ExecutionException; a null result means the extraction gave no file.
            File exported = CompletableFuture.supplyAsync(() -> ArchiveProcessor.extractForExport(entry, true)).get();
            assertNotNull(archive.getName(), exported);
            assertArrayEquals(DATA[1], Files.readAllBytes(exported.toPath()));
            assertEquals(ArchiveProcessor.ExtractState.COMPLETE, ArchiveProcessor.getState(tale.getSourceId()));
            // Up to 1500 rounds of 20 ms, about 30 seconds, for the three expected states; each
            // round idles the main looper so broadcasts posted to it are delivered.
            for (int i = 0; i < 1500 && states.size() < 3; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            // Each state is broadcast from the background pool, so they may arrive in any order.
            Collections.sort(states);
            // Sorted as strings, COMPLETED comes before IN_QUEUE, which comes before PROGRESS, so
            // this fixed list is the only passing outcome.
            assertEquals(List.of("ARCHIVE_PROCESS COMPLETED", "ARCHIVE_PROCESS IN_QUEUE", "ARCHIVE_PROCESS PROGRESS"), states);
            // Unregistering here means this pass's receiver and list get nothing from the next
            // archive's extraction.
            PackageUtils.getLocalBroadcastManager().unregisterReceiver(receiver);
        }
    }

    /** Writes the two entries as a 7z archive with 7-Zip-JBinding. */
    static void make7z(File target) throws Exception {
        try (RandomAccessFile raf = new RandomAccessFile(target, "rw")) {
            // createArchive pulls each item's metadata and data from the callback by index, from 0
            // up to the count it is given.
            IOutCreateArchive7z out = SevenZip.openOutArchive7z();
            out.createArchive(new RandomAccessFileOutStream(raf), NAMES.length, new IOutCreateCallback<IOutItem7z>() {
                // Result and progress reports are not needed here and are ignored.
                @Override
                public void setOperationResult(boolean ok) {
                }

                @Override
                public void setTotal(long total) {
                }

                @Override
                public void setCompleted(long completed) {
                }

                @Override
                public IOutItem7z getItemInformation(int index, OutItemFactory<IOutItem7z> factory) {
                    IOutItem7z item = factory.createOutItem();
                    // The declared size must equal the length of the stream returned for the same
                    // index below.
                    item.setDataSize((long) DATA[index].length);
                    item.setPropertyPath(NAMES[index]);
                    item.setPropertyLastModificationTime(new Date());
                    return item;
                }

                @Override
                public ISequentialInStream getStream(int index) {
                    return new ByteArrayStream(DATA[index], true);
                }
            });
            // The writer is closed before try-with-resources closes the RandomAccessFile it writes
            // into.
            out.close();
        }
    }
}
