package com.lanvilor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.lanvilor.client.CloudFile;
import com.lanvilor.platform.ArchiveProcessor;
import com.lanvilor.platform.FileProcessor;

import net.sf.sevenzipjbinding.SevenZipException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Date;

/** A file named as a zip that is no archive: reading fails, and extracting an entry ends in ERROR. */
@RunWith(RobolectricTestRunner.class)
public class BrokenArchiveTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void brokenArchiveEndsInError() throws Exception {
        File broken = folder.newFile("broken.zip");
        Files.write(broken.toPath(), "PK this is not a zip".getBytes(StandardCharsets.UTF_8));
        assertTrue(ArchiveProcessor.isArchivePath(broken.getPath()));
        assertThrows(SevenZipException.class, () -> ArchiveProcessor.readArchive(broken));

        CloudFile stored = CloudFile.fromFile(broken);
        FileProcessor.syncFiles(new CloudFile[]{stored}, false, true, true, false);
        String archKey = ArchiveProcessor.buildArchiveKey(stored.getSourceId());
        CloudFile entry = new CloudFile(-1, 0, null, archKey + "1f#0", "tale.txt", 16, new Date(), null,
                "tale.txt", archKey, null, null, "text/plain", null, false, "normal", null, null, null, null);

        assertNull(ArchiveProcessor.extractForExport(entry, true));
        assertEquals(ArchiveProcessor.ExtractState.ERROR, ArchiveProcessor.getState(entry.getSourceId()));
    }
}
