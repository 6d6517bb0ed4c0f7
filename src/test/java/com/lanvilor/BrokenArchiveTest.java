/*
 * Checks two ways an archive can be unreadable. The first is a file that only starts like a zip,
 * which fails to open at all. The second is a real stored zip with one byte of its entry changed
 * after writing. In each case a CloudFile for an entry under the archive's key is built by hand
 * and extracted for export. The result must be null and the entry's recorded state ERROR; the
 * damaged case also checks that no export cache file is kept.
 */
package com.lanvilor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.lanvilor.cache.FileCache;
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
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Date;
import java.util.concurrent.CompletableFuture;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** A file named as a zip that is no archive, or a zip whose entry is damaged: extracting the entry ends in ERROR. */
@RunWith(RobolectricTestRunner.class)
public class BrokenArchiveTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void brokenArchiveEndsInError() throws Exception {
        File broken = folder.newFile("broken.zip");
        // The text begins with the letters a zip begins with but has no zip structure, so the
        // extension check below passes while reading fails.
        Files.write(broken.toPath(), "PK this is not a zip".getBytes(StandardCharsets.UTF_8));
        assertTrue(ArchiveProcessor.isArchivePath(broken.getPath()));
        assertThrows(SevenZipException.class, () -> ArchiveProcessor.readArchive(broken));

        CloudFile stored = CloudFile.fromFile(broken);
        FileProcessor.syncFiles(new CloudFile[]{stored}, false, true, true, false);
        String archKey = ArchiveProcessor.buildArchiveKey(stored.getSourceId());
        // The entry cannot be listed from this file, so it is built with the archive key plus a
        // fixed suffix as its source id and the archive key as its parent.
        CloudFile entry = new CloudFile(-1, 0, null, archKey + "1f#0", "tale.txt", 16, new Date(), null,
                "tale.txt", archKey, null, null, "text/plain", null, false, "normal", null, null, null, null);

        // Called on the test thread directly; the outcome must be the same null result and ERROR
        // state.
        assertNull(ArchiveProcessor.extractForExport(entry, true));
        assertEquals(ArchiveProcessor.ExtractState.ERROR, ArchiveProcessor.getState(entry.getSourceId()));
    }

    @Test
    public void aDamagedEntryEndsInErrorAndKeepsNoOutput() throws Exception {
        File zip = folder.newFile("damaged.zip");
        byte[] text = "Once upon a time".getBytes(StandardCharsets.UTF_8);
        ZipEntry stored = new ZipEntry("tale.txt");
        // STORED keeps the text uncompressed, so it lies verbatim in the file and can be found
        // below; ZipOutputStream requires size and CRC to be set for a stored entry before
        // putNextEntry.
        stored.setMethod(ZipEntry.STORED);
        stored.setSize(text.length);
        CRC32 crc = new CRC32();
        crc.update(text);
        stored.setCrc(crc.getValue());
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(stored);
            out.write(text);
            out.closeEntry();
        }
        // one byte of the stored text changed on the disk: its CRC no longer matches
        byte[] bytes = Files.readAllBytes(zip.toPath());
        // ISO-8859-1 maps each byte to exactly one char, so an index in this string is also the
        // byte offset in the array.
        String all = new String(bytes, StandardCharsets.ISO_8859_1);
        // The entry name tale.txt holds no "Once", so the first match is the stored data, and its
        // first byte becomes 'X'.
        bytes[all.indexOf("Once")] = 'X';
        Files.write(zip.toPath(), bytes);

        CloudFile archive = CloudFile.fromFile(zip);
        FileProcessor.syncFiles(new CloudFile[]{archive}, false, true, true, false);
        SearchCloudTest.waitUntil(() -> FileProcessor.findBySourceId(archive.getSourceId()) != null);
        String archKey = ArchiveProcessor.buildArchiveKey(archive.getSourceId());
        CloudFile entry = new CloudFile(-1, 0, null, archKey + "1f#0", "tale.txt", text.length, new Date(), null,
                "tale.txt", archKey, null, null, "text/plain", null, false, "normal", null, null, null, null);

        // Run off the test thread as an export would be; get() waits for the null result.
        assertNull(CompletableFuture.supplyAsync(() -> ArchiveProcessor.extractForExport(entry, true)).get());
        assertEquals(ArchiveProcessor.ExtractState.ERROR, ArchiveProcessor.getState(entry.getSourceId()));
        // Null from the export cache under this entry's source id and name means the partial
        // output was not left behind.
        assertNull(FileCache.getInstance().getFile(FileCache.buildKey(entry.getSourceId(), entry.getName()), FileCache.CacheType.EXPORT));
    }
}
