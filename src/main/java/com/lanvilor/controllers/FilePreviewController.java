/*
 * Decides how a chosen file is shown in the in-app viewer and prepares the cached copies that the
 * viewer opens. openFile reads the record, logs an analytics event off the calling thread, and
 * picks a local or cloud route. Each route classifies the file with getFileType and reports the
 * next step through OpenFileCallback: open a path, export, generate, or convert. For text files,
 * convertTxtToEpub writes an escaped HTML page into the export cache and packs it into an EPUB
 * next to it. register and unregister attach and detach the two upload broadcast receivers.
 */
package com.lanvilor.controllers;

import android.content.IntentFilter;
import android.text.TextUtils;

import com.lanvilor.cache.CacheUtils;
import com.lanvilor.cache.FileCache;
import com.lanvilor.client.CloudFile;
import com.lanvilor.core.ContentsCursor;
import com.lanvilor.platform.FileProcessor;
import com.lanvilor.sdk.upload.UploadStatusReceiver;
import com.lanvilor.sdk.wrapper.upload.UploadStatusUpdateReceiver;
import com.lanvilor.sdk.wrapper.utils.GoogleAnalyticsUtils;
import com.lanvilor.sdk.wrapper.utils.PackageUtils;
import com.lanvilor.upload.UploadStatusProceedReceiver;
import com.lanvilor.utils.FileTypes;
import com.lanvilor.utils.LocalFileUtils;
import com.lanvilor.utils.Log;
import com.lanvilor.utils.MimeUtils;
import com.lanvilor.utils.SandboxUtils;
import com.lanvilor.utils.StringUtils;
import com.lanvilor.utils.UserUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.download.manager.DownloadManagerWrapper;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.Charset;

import nl.siegmann.epublib.domain.Book;
import nl.siegmann.epublib.domain.Date;
import nl.siegmann.epublib.domain.Resource;
import nl.siegmann.epublib.epub.EpubWriter;

import org.mozilla.universalchardet.UniversalDetector;

public class FilePreviewController {

    private static final String TAG = "com.lanvilor.controllers.FilePreviewController";

    /**
     * Both receivers get their listeners in the constructor but receive broadcasts only between
     * register() and unregister().
     */
    private final UploadStatusUpdateReceiver uploadStatusUpdateReceiver =
            new UploadStatusUpdateReceiver();
    private final UploadStatusProceedReceiver uploadStatusProceedReceiver;

    /**
     * One writer is shared by every instance, so convertTxtToEpub locks on it around each write.
     */
    private static final EpubWriter epubWriter = new EpubWriter();
    // All elements but the last form the document head; the last one closes the document
    private static final String[] BLANK_EPUB_HTML = {
            "<?xml version=\"1.0\" encoding=\"%s\"?>\n",
            "<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" " +
                    "\"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\">\n",
            "<html>\n",
            "<head>\n",
            "<style>\n",
            "pre { width: auto; white-space: pre-wrap; word-wrap: break-word; " +
                    "overflow: auto; font-size: 100% }\n",
            "</style>\n",
            "</head>\n",
            "<body>\n",
            "<pre>\n", "</pre>\n</body></html>"};

    /**
     * PDF covers any document the reader build accepts that is not text, not only PDF files.
     */
    public enum FileType {
        UNSUPPORTED, PDF, DOCS, RTF, TXT
    }

    /**
     * The listeners are attached here, but nothing is delivered until register() is called.
     */
    public FilePreviewController(UploadStatusUpdateReceiver.UpdateListener uploadStatusUpdateListener,
                                 UploadStatusProceedReceiver.ProceedListener uploadStatusProceedListener) {
        this.uploadStatusUpdateReceiver.setListener(uploadStatusUpdateListener);
        this.uploadStatusProceedReceiver = new UploadStatusProceedReceiver();
        this.uploadStatusProceedReceiver.setListener(uploadStatusProceedListener);
    }

    /**
     * Checks run in a fixed order, so the first match wins: RTF by MIME type or extension, then a
     * document extension, then, only in the reader build, TXT for text MIME types and PDF for
     * other document types. A null cursor gives UNSUPPORTED.
     */
    public FileType getFileType(ContentsCursor contentsCursor) {
        if (contentsCursor != null) {
            String mimeType = contentsCursor.getMimeType();
            String name = contentsCursor.getName();
            String ext = LocalFileUtils.getExtension(name);
            if (MimeUtils.isRtf(mimeType, ext)) {
                return FileType.RTF;
            }

            if (FileTypes.isDocExtension(ext)) {
                return FileType.DOCS;
            }
            
            if (PackageUtils.is4sharedReader() && MimeUtils.isDocumentFile(mimeType, ext)) {
                if (MimeUtils.isText(mimeType)) {
                    return FileType.TXT;
                }
                return FileType.PDF;
            }
        }
        return FileType.UNSUPPORTED;
    }

    /**
     * The record is read on the calling thread; the analytics event, the lookups and every
     * callback run inside the task given to PackageUtils.runInNotUIThread.
     */
    public void openFile(ContentsCursor contentsCursor, OpenFileCallback openFileCallback) {
        final CloudFile cloudFile = FileProcessor.readFile(contentsCursor);
        PackageUtils.runInNotUIThread(() -> {
            sendOpenFileEvent(cloudFile);
            // A cache-key source id marks a sandbox file; the cloud route is used only when a
            // linked record with a non-cache id is found.
            if (SandboxUtils.isCacheKey(cloudFile.getSourceId())) {
                CloudFile linkedFile = findCloudFile(cloudFile);
                if ((linkedFile == null) || (SandboxUtils.isCacheKey(linkedFile.getSourceId()))) {
                    openLocalFile(cloudFile, openFileCallback);
                } else {
                    openCloudFile(linkedFile, openFileCallback);
                }
            } else {
                openCloudFile(cloudFile, openFileCallback);
            }
        });
    }

    /**
     * Returns null when no user is logged in. Otherwise it looks up by source id first, then, only
     * if the record has a local path, by that path when the parent folder id is a cache key, or
     * else by path, folder and size together.
     */
    private CloudFile findCloudFile(CloudFile linkedFile) {
        CloudFile localFile = null;
        final boolean isRegisteredUser = UserUtils.isLoggedIn();
        if (isRegisteredUser) {
            String folderId = linkedFile.getParentId();
            String localPath = linkedFile.getLocalPath();
            String id = linkedFile.getSourceId();
            // find by SourceId
            localFile = FileProcessor.findLinkedFile(id);
            if (localFile == null) {
                if (!TextUtils.isEmpty(localPath)) {
                    if (SandboxUtils.isCacheKey(folderId)) {
                        // find by LocalPath
                        localFile = FileProcessor.findByLocalPath(localPath);
                    } else {
                        // find in Cloud by LocalPath, folderId and size
                        localFile = FileProcessor.findDuplicate(
                                localPath,
                                folderId,
                                linkedFile.getSize());
                    }
                }
            }
        }
        return localFile;
    }

    /**
     * A record that already has download info skips type handling and goes to onExportFile. An
     * UNSUPPORTED type matches no case, so no callback is made.
     */
    private void openCloudFile(CloudFile cloudFile, OpenFileCallback openFileCallback) {
        String sourceId = cloudFile.getSourceId();
        String name = cloudFile.getName();
        String localPath = cloudFile.getLocalPath();
        if(DownloadManagerWrapper.getInstance().getDownloadInfo(sourceId)!=null) {
            openFileCallback.onExportFile(sourceId);
        }else {
            String mimeType = cloudFile.getMimeType();
            FileType fileType = getFileType(mimeType, name);
            switch (fileType) {
                case DOCS:
                case RTF:
                    File exportFile = CacheUtils.getExportFile(sourceId, name, false);
                    if (exportFile != null) {
                        openFileCallback.onOpen(exportFile.getAbsolutePath(), cloudFile);
                    } else {
                        openFileCallback.onStartGenerateFile(sourceId);
                    }
                    break;
                // The order prefers work already done: a cached "<name>.epub" opens at once; a
                // cached raw export or a readable local file leads to convertToEpub; only
                // otherwise is the file exported.
                case TXT:
                    exportFile = CacheUtils.getExportFile(sourceId, name + ".epub", false);
                    if (exportFile != null) {
                        openFileCallback.onOpen(exportFile.getAbsolutePath(), cloudFile);
                    } else {
                        if (CacheUtils.getExportFile(sourceId, name, false) != null) {
                            openFileCallback.convertToEpub();
                        } else {
                            if (!TextUtils.isEmpty(localPath) && LocalFileUtils.isLocalFile(localPath)) {
                                openFileCallback.convertToEpub();
                            } else {
                                openFileCallback.onExportFile(sourceId);
                            }
                        }
                    }
                    break;
                case PDF:
                    // The local file is tried before the cached export, so an on-device copy wins
                    // over a downloaded one.
                    File localFile = LocalFileUtils.getLocalFile(localPath);
                    if (localFile == null) {
                        localFile = CacheUtils.getExportFile(sourceId, name, false);
                    }
                    if (localFile != null) {
                        openFileCallback.onOpen(localFile.getAbsolutePath(), cloudFile);
                    } else {
                        openFileCallback.onExportFile(sourceId);
                    }
                    break;
            }
        }
    }

    /**
     * A missing or unreadable local path ends in onOpenFileError before anything is recorded. As
     * on the cloud route, UNSUPPORTED makes no callback.
     */
    private void openLocalFile(CloudFile cloudFile, OpenFileCallback openFileCallback) {
        String sourceId = cloudFile.getSourceId();
        String localPath = cloudFile.getLocalPath();
        if (TextUtils.isEmpty(localPath) || !LocalFileUtils.isLocalFile(localPath)) {
            openFileCallback.onOpenFileError(sourceId);
        } else {
            // Records the opened file in the local library; removeLocalFile imports it and deletes
            // nothing.
            if (!TextUtils.isEmpty(localPath)) {
                FileProcessor.removeLocalFile(new File(localPath), true, null);
            }
            String name = cloudFile.getName();
            String mimeType = cloudFile.getMimeType();
            FileType fileType = getFileType(mimeType, name);
            switch (fileType) {
                case DOCS:
                case RTF:
                    openFileCallback.onNeedGenerateFile();
                    break;
                case TXT:
                    // When the EPUB is already cached, it opens directly; the inner null check
                    // covers the entry vanishing between the two cache lookups.
                    if (needConvertToEpub(sourceId, name, fileType)) {
                        openFileCallback.convertToEpub();
                    } else {
                        File exportFile = CacheUtils.getExportFile(sourceId, name + ".epub", false);
                        if (exportFile != null) {
                            openFileCallback.onOpen(exportFile.getAbsolutePath(), cloudFile);
                        }
                    }
                    break;
                case PDF:
                    openFileCallback.onOpen(localPath, cloudFile);
                    break;
            }
        }
    }

    /**
     * The label is "Local" for sandbox files, else "Cloud - Search" when the record has a pending
     * tag, else "Cloud - Account"; the extension is lowercased so that "TXT" and "txt" count as
     * one value.
     */
    private void sendOpenFileEvent(CloudFile cloudFile) {
        GoogleAnalyticsUtils.getInstance().sendEvent(
                GoogleAnalyticsUtils.TrackerName.FILE_OPEN_TRACKER,
                "Event",
                (cloudFile.isInSandbox() ? "Local" : cloudFile.hasPendingTag() ? "Cloud - Search" : "Cloud - Account"),
                LocalFileUtils.getExtension(cloudFile.getName()).toLowerCase());
    }

    /**
     * Same checks and order as the cursor overload, for callers that hold only a MIME type and a
     * name.
     */
    public FileType getFileType(String mimeType, String name) {
        String ext = LocalFileUtils.getExtension(name);
        if (MimeUtils.isRtf(mimeType, ext)) {
            return FileType.RTF;
        }

        if (FileTypes.isDocExtension(ext)) {
            return FileType.DOCS;
        }

        if (PackageUtils.is4sharedReader() && MimeUtils.isDocumentFile(mimeType, ext)) {
            if (MimeUtils.isText(mimeType)) {
                return FileType.TXT;
            }
            return FileType.PDF;
        }

        return FileType.UNSUPPORTED;
    }

    /**
     * In plain-text mode each line is followed by "<p>", so "a\nb" gives "a<p>b<p>", read with the
     * platform default charset when detection fails. Otherwise the whole file is read in the
     * detected charset or UTF-8. Any read error returns "".
     */
    @Deprecated
    public static String convertTxtToHtml(File source, boolean asPlainText) {
        String charset = null;
        try (InputStream charsetStream = new FileInputStream(source)) {
            charset = detectCharset(charsetStream);
            Log.debug(TAG, source.getName() + " charset: " + charset);
        } catch (IOException e) {
            Log.error(TAG, e.getMessage(), e);
        }
        String targetCharset = TextUtils.isEmpty(charset) ? "UTF-8" : charset;
        try {
            if (asPlainText) {
                String line;
                StringBuilder result = new StringBuilder();
                try (BufferedReader br = new BufferedReader(
                        new InputStreamReader(new FileInputStream(source),
                                TextUtils.isEmpty(charset) ? Charset.defaultCharset().name() : charset)
                )) {
                    while ((line = br.readLine()) != null) {
                        result.append(line);
                        result.append("<p>");
                    }
                }
                String html = result.toString();
                return html;
            } else {
                return org.apache.commons.io.FileUtils.readFileToString(source, targetCharset);
            }
        } catch (final IOException e) {
            Log.error(TAG, e.getMessage(), e);
        }
        return "";
    }

    private static boolean needConvertToEpub(ContentsCursor contentsCursor, FileType fileType) {
        return needConvertToEpub(contentsCursor.getSourceId(), contentsCursor.getName(), fileType);
    }

    /**
     * True only for TXT files whose "<name>.epub" is not yet in the export cache; every other type
     * returns false.
     */
    private static boolean needConvertToEpub(String sourceId, String fileName, FileType fileType) {
        switch (fileType) {
            case TXT:
                return CacheUtils.getExportFile(sourceId, fileName + ".epub", false) == null;
        }
        return false;
    }

    /**
     * Must be paired with unregister() on the same instance. The update receiver listens to the
     * upload status actions plus "upload.list_changed"; the proceed receiver listens only to
     * "upload_status_proceed".
     */
    public void register() {
        IntentFilter uploadStatusFilter = UploadStatusReceiver.createFilter();
        uploadStatusFilter.addAction("upload.list_changed");
        LocalBroadcastManager.getInstance(PackageUtils.getAppContext()).registerReceiver(uploadStatusUpdateReceiver,
                uploadStatusFilter);

        IntentFilter uploadStatusSpaceFilter = new IntentFilter();
        uploadStatusSpaceFilter.addAction("upload_status_proceed");
        PackageUtils.getLocalBroadcastManager().registerReceiver(uploadStatusProceedReceiver, uploadStatusSpaceFilter);

    }

    public void unregister() {
        LocalBroadcastManager.getInstance(PackageUtils.getAppContext()).unregisterReceiver(
                uploadStatusUpdateReceiver);

        LocalBroadcastManager.getInstance(PackageUtils.getAppContext()).unregisterReceiver(
                uploadStatusProceedReceiver);
    }

    /**
     * The source is the local file, else the cached raw export; with neither, it returns false.
     * Each cache entry is evicted and then resolved with findFile to get a fresh target path,
     * refreshed after a successful write and removed after a failed one.
     */
    public boolean convertTxtToEpub(ContentsCursor cursor) {
        File source = LocalFileUtils.getLocalFile(cursor.getLocalPath());
        if (source == null) {
            source = CacheUtils.getExportFile(cursor.getSourceId(), cursor.getName(), false);
            if (source == null) {
                return false;
            }
        }
        String name = cursor.getName() + ".html";
        String key = FileCache.buildKey(cursor.getSourceId(), name);
        FileCache.getInstance().evict(key, FileCache.CacheType.EXPORT);
        File target = FileCache.getInstance().findFile(key, FileCache.CacheType.EXPORT);
        if (target == null) {
            return false;
        }
        boolean success = convertTxtToHtml(source, target);
        if (success) {
            FileCache.getInstance().refresh(key, FileCache.CacheType.EXPORT);
        } else {
            FileCache.getInstance().remove(key, FileCache.CacheType.EXPORT);
            return false;
        }

        try {
            Book book = new Book();
            // The title comes from the cursor's "id3_title" column and the date from the modified
            // date; the HTML file written above is embedded as the only section.
            book.getMetadata().addTitle(cursor.getString("id3_title"));
            book.getMetadata().addDate(new Date(cursor.getModifiedDate()));
            try (InputStream contentStream = new BufferedInputStream(new FileInputStream(target))) {
                book.addSection("", new Resource(contentStream, cursor.getName() + ".html"));
            } catch (IOException e) {
                Log.error(TAG, e.getMessage(), e);
            }
            name = cursor.getName() + ".epub";
            key = FileCache.buildKey(cursor.getSourceId(), name);
            FileCache.getInstance().evict(key, FileCache.CacheType.EXPORT);
            target = FileCache.getInstance().findFile(key, FileCache.CacheType.EXPORT);
            if (target == null) {
                return false;
            }
            try (OutputStream outputStream = new BufferedOutputStream(new FileOutputStream(target))) {
                // The shared static writer is locked so that two conversions running at once do
                // not use it together.
                synchronized (epubWriter) {
                    epubWriter.write(book, outputStream);
                }
            } catch (IOException e) {
                FileCache.getInstance().remove(key, FileCache.CacheType.EXPORT);
                Log.error(TAG, e);
                return false;
            }
            FileCache.getInstance().refresh(key, FileCache.CacheType.EXPORT);
            return true;
        } catch (OutOfMemoryError e) {
            FileCache.getInstance().remove(key, FileCache.CacheType.EXPORT);
        }
        return false;
    }

    /**
     * Returns false when detection cannot read the file, the parent folder cannot be created, or
     * writing fails; the caller removes the partly written target.
     */
    private static boolean convertTxtToHtml(File source, File target) {
        Log.debug(TAG, "Start convertTxtToHtml: ", source.getName());
        String charset = null;
        try (InputStream charsetStream = new FileInputStream(source)) {
            charset = detectCharset(charsetStream);
            Log.debug(TAG, source.getName(), " charset: ", charset);
        } catch (IOException e) {
            Log.error(TAG, e);
            return false;
        }
        String sourceCharset = StringUtils.isNotEmpty(charset) ? charset : "UTF-8";
        String targetCharset;
        // UTF-16 variants are kept so the output uses the same encoding; everything else is
        // written as UTF-8. For example, a detected "windows-1251" file is read as windows-1251
        // and written as UTF-8, with UTF-8 in the XML declaration.
        if (StringUtils.isNotEmpty(charset) && charset.startsWith("UTF-16")) {
            targetCharset = charset;
        } else {
            targetCharset = "UTF-8";
        }

        Charset sourceEncoding = Charset.forName(sourceCharset);
        Charset targetEncoding = Charset.forName(targetCharset);

        if (!target.getParentFile().exists()) {
            if (!target.getParentFile().mkdirs()) {
                Log.warn(TAG, "convertTxtToHtml: can not create parent folder (",
                        target.getParentFile().getAbsolutePath(),")");
                return false;
            }
        }

        try (OutputStream outputStream = new BufferedOutputStream(new FileOutputStream(target), 64 * 1024)) {
            // Writes every head element but the last; only the first has the %s placeholder,
            // filled with the output charset so that the declaration matches the bytes.
            for (int i = 0; i < BLANK_EPUB_HTML.length - 1; ++i) {
                if (i == 0) {
                    outputStream.write(String.format(BLANK_EPUB_HTML[i], targetCharset).getBytes(targetEncoding));
                } else {
                    outputStream.write(BLANK_EPUB_HTML[i].getBytes(targetEncoding));
                }
            }
            InputStream inputStream = new BufferedInputStream(new FileInputStream(source), 64 * 1024);
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream, sourceEncoding);
            String line;
            try (BufferedReader bufferedReader = new BufferedReader(inputStreamReader)) {
                while ((line = bufferedReader.readLine()) != null) {
                    // Escape markup characters so the text is shown verbatim inside <pre>
                    outputStream.write((StringUtils.isNullOrEmpty(line) ? "" : line.replace("&", "&amp;").replace("<", "&lt;"))
                            .replace(">", "&gt;").getBytes(targetEncoding));
                    outputStream.write("\n".getBytes(targetEncoding));
                }
            }
            inputStreamReader.close();
            // The closing element goes last, after all text lines.
            outputStream.write(BLANK_EPUB_HTML[BLANK_EPUB_HTML.length - 1].getBytes(targetEncoding));
            outputStream.flush();
            outputStream.close();

        } catch (IOException e) {
            Log.error(TAG, e);
            return false;
        }
        Log.debug(TAG, "Finish convertTxtToHtml: ", source.getName());
        return true;
    }

    /**
     * Passes a single read of at most 8192 bytes to the detector. The result may be null when no
     * charset is recognised, and is null on a read error. The detector is reset in finally on both
     * paths.
     */
    private static String detectCharset(InputStream input) {
        final byte[] buf = new byte[8192];
        UniversalDetector detector = null;
        try {
            detector = new UniversalDetector(null);
            // Only the first block of the stream is inspected
            detector.handleData(buf, 0, input.read(buf));
            detector.dataEnd();
            String encoding = detector.getDetectedCharset();
            return encoding;
        } catch (IOException e) {
            Log.error(TAG, e);
        } finally {
            if (detector != null) {
                detector.reset();
            }
        }
        return null;
    }

    /**
     * Forwards to the shared ExportFileController with fixed options: skip the check, no forced
     * new-file check, and the default export handler added.
     */
    public void exportFile(CloudFile cf, boolean showChangeFolderOnUnauth,
                           ExportFileController.ExportFileCallback callback) {
        boolean skipCheck = true;
        boolean forceNewFileCheck = false;
        boolean addDefaultExportHandler = true;
        ExportFileController.getInstance().export(cf, skipCheck,
                showChangeFolderOnUnauth, forceNewFileCheck, callback, addDefaultExportHandler);
    }

    /**
     * openCloudFile and openLocalFile make at most one of these calls per open, and none for
     * UNSUPPORTED files.
     */
    public interface OpenFileCallback {
        void onOpen(String path, CloudFile file);

        void onStartGenerateFile(String sourceId);

        void onExportFile(String sourceId);

        void onNeedGenerateFile();

        void onOpenFileError(String sourceId);

        void convertToEpub();
    }

}
