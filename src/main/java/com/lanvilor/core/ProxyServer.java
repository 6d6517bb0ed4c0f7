/*
 * Serves item files to HTTP media clients from background threads. The constructor binds a
 * listening socket and starts the accept thread. Each accepted connection gets its own thread
 * running serve, which reads the request, maps the path to a file through resolveFile, writes the
 * status and headers and then, for GET, the body. The running flag and the server socket are
 * shared between stop and the accept thread, and a local path is served only while
 * MediaProxyService.offered lists it.
 */
package com.lanvilor.core;

import android.net.Uri;

import com.lanvilor.cache.FileCache;
import com.lanvilor.utils.LocalFileUtils;
import com.lanvilor.utils.Log;
import com.lanvilor.utils.MimeUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

/**
 * HTTP server for media players (this device's and Cast or DLNA devices): GET /source_id/{id} streams the file of that item with
 * byte-range support. A local path id that a player was given (MediaProxyService.buildProxyUrl)
 * is served from the device; any other id is served from the
 * media cache (its cached preview, in the user's own cache or the shared one). Items with no file
 * on the device answer 404.
 */
public class ProxyServer {
    private static final String TAG = "ProxyServer";

    /**
     * Bound to port 0 in the constructor, so the system picks a free port; getBaseUri reads the
     * chosen number back with getLocalPort, and a backlog of 8 caps the connections waiting to be
     * accepted.
     */
    private final ServerSocket serverSocket;
    private final Thread acceptThread;
    /**
     * Volatile because stop writes it on the caller's thread while the accept thread reads it.
     */
    private volatile boolean running = true;

    public ProxyServer() throws IOException {
        // On every interface: Cast and DLNA devices fetch from the network address.
        serverSocket = new ServerSocket(0, 8);
        acceptThread = new Thread(this::acceptLoop, TAG);
        acceptThread.setDaemon(true);
        acceptThread.start();
    }

    public Uri getBaseUri() {
        return Uri.parse("http://127.0.0.1:" + serverSocket.getLocalPort() + "/");
    }

    public void stop() {
        // The flag is cleared before closing: close makes the blocked accept throw, and acceptLoop
        // then sees running false, exits and logs nothing.
        running = false;
        try {
            serverSocket.close();
        } catch (IOException e) {
            Log.warn(TAG, e);
        }
    }

    private void acceptLoop() {
        while (running) {
            try {
                final Socket socket = serverSocket.accept();
                // One daemon thread per connection, so a client streaming a long file does not
                // hold up other requests.
                Thread worker = new Thread(() -> serve(socket), TAG + " request");
                worker.setDaemon(true);
                worker.start();
            } catch (IOException e) {
                if (running) {
                    Log.warn(TAG, e);
                }
            }
        }
    }

    private static File resolveFile(String sourceId) {
        if (LocalFileUtils.isLocalPath(sourceId)) {
            // A local path is served only while it is in MediaProxyService.offered; any other
            // local path resolves to null and answers 404.
            return MediaProxyService.offered.contains(sourceId) ? LocalFileUtils.getLocalFile(sourceId) : null;
        }
        String key = FileCache.getCacheKey(sourceId, FileCache.CacheFileType.PREVIEW);
        // The key is that of the item's preview file; getCacheType(true) is tried first and
        // getCacheType(false) only when that finds nothing.
        File file = FileCache.getInstance().getFile(key, FileCache.getCacheType(true));
        return file != null ? file : FileCache.getInstance().getFile(key, FileCache.getCacheType(false));
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            BufferedReader reader = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
            String requestLine = reader.readLine();
            String rangeHeader = null;
            String line;
            // Headers are read up to the blank line; only Range is kept, matched without regard to
            // case, and a repeated Range leaves the last one.
            while ((line = reader.readLine()) != null && !line.isEmpty()) {
                int colon = line.indexOf(':');
                if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase("Range")) {
                    rangeHeader = line.substring(colon + 1).trim();
                }
            }
            OutputStream out = s.getOutputStream();
            String[] parts = requestLine != null ? requestLine.split(" ") : new String[0];
            // A missing request line, one without a path, or any method other than GET or HEAD
            // gets 405.
            if (parts.length < 2 || !(parts[0].equals("GET") || parts[0].equals("HEAD"))) {
                writeStatus(out, "405 Method Not Allowed");
                return;
            }
            String path = parts[1];
            String prefix = "/source_id/";
            // The rest after /source_id/ is URL-decoded as UTF-8, so /source_id/a%2Fb looks up a/b
            // and a plus sign becomes a space; a malformed escape throws IllegalArgumentException,
            // which the outer catch logs, closing the connection with no reply.
            File file = path.startsWith(prefix)
                    ? resolveFile(URLDecoder.decode(path.substring(prefix.length()), "UTF-8")) : null;
            if (file == null || !file.isFile()) {
                writeStatus(out, "404 Not Found");
                return;
            }
            long total = file.length();
            HttpRangeHelper.ContentRange range;
            boolean partial = false;
            try {
                // Only a header starting with bytes= is parsed; without one the whole file is sent
                // with 200.
                HttpRangeHelper.Range requested = rangeHeader != null && rangeHeader.startsWith("bytes=")
                        ? HttpRangeHelper.parseRange(rangeHeader) : null;
                if (requested != null) {
                    range = new HttpRangeHelper.ContentRange(requested.start, requested.end, total);
                    partial = true;
                } else {
                    range = new HttpRangeHelper.ContentRange(0, -1, total);
                }
            } catch (HttpRangeHelper.RangeNotSatisfiableException e) {
                // A range that cannot be met answers 416 with the file size in Content-Range and
                // no body.
                out.write(("HTTP/1.1 416 Range Not Satisfiable\r\nContent-Range: bytes */" + total
                        + "\r\nContent-Length: 0\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
                out.flush();
                return;
            }
            String mime = MimeUtils.resolveMimeType(null, file.getName());
            StringBuilder head = new StringBuilder(partial ? "HTTP/1.1 206 Partial Content\r\n" : "HTTP/1.1 200 OK\r\n")
                    .append("Content-Type: ").append(mime != null ? mime : "application/octet-stream").append("\r\n")
                    .append("Accept-Ranges: bytes\r\n")
                    .append("Content-Length: ").append(range.length).append("\r\n");
            if (partial) {
                head.append("Content-Range: bytes ").append(range.start).append('-').append(range.end)
                        .append('/').append(total).append("\r\n");
            }
            head.append("Connection: close\r\n\r\n");
            out.write(head.toString().getBytes(StandardCharsets.ISO_8859_1));
            out.flush();
            // HEAD stops after the headers, and an empty range writes no body.
            if (parts[0].equals("GET") && range.length > 0) {
                if (!partial) {
                    // The whole file: writeRange copies the stream to its end.
                    HttpRangeHelper.writeRange(range, range.length, new FileInputStream(file), out);
                } else {
                    copyRange(file, range.start, range.length, out);
                }
            }
        } catch (IOException | IllegalArgumentException e) {
            Log.warn(TAG, e);
        }
    }

    private static void copyRange(File file, long start, long length, OutputStream out) throws IOException {
        try (FileInputStream in = new FileInputStream(file)) {
            long skipped = 0;
            while (skipped < start) {
                // skip may move fewer bytes than asked, so it loops; when it makes no progress the
                // method returns with no body bytes written.
                long n = in.skip(start - skipped);
                if (n <= 0) {
                    return;
                }
                skipped += n;
            }
            byte[] buf = new byte[64 * 1024];
            long remaining = length;
            while (remaining > 0) {
                // Each read is capped at 64 KiB and at what is left: a length of 100000 reads
                // 65536, then 34464 bytes. End of file stops the copy early.
                int n = in.read(buf, 0, (int) Math.min(buf.length, remaining));
                if (n < 0) {
                    break;
                }
                out.write(buf, 0, n);
                remaining -= n;
            }
            out.flush();
        }
    }

    private static void writeStatus(OutputStream out, String status) throws IOException {
        out.write(("HTTP/1.1 " + status + "\r\nContent-Length: 0\r\nConnection: close\r\n\r\n")
                .getBytes(StandardCharsets.ISO_8859_1));
        out.flush();
    }
}
