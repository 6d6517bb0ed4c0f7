/*
 * Downloads one byte range of a task into the task's temp file, as a Runnable. run checks the task
 * state, download URI and temp file, opens the file and calls downloadRange. downloadRange sends a
 * GET for the range through the controller's source handler, streams the body to the segment's
 * offset and reports progress in batches. Steps reach the controller through notifyState in the
 * order READY, DOWNLOADING, DOWNLOAD_FINISHED, COMPLETED as far as they get, or end in ERROR or
 * STOPPED. The coordinator must be a DownloadController, since every callback casts it to one.
 */
package app.download2;

import android.net.Uri;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.lanvilor.sdk.download.core.DownloadController;
import com.lanvilor.sdk.download.core.DownloadKeepAlive;
import com.lanvilor.sdk.download.core.DownloadState;
import com.lanvilor.sdk.exceptions.InvalidSignatureException;
import com.lanvilor.sdk.models.ApiError;

import control.DownloadCoordinator;
import app.download.DownloadTask;
import app.download.Segment;
import app.download.SegmentManager;
import app.events.internal.AppEventsUtil;
import app.net2.ResponseBodies;
import util.SegmentFile;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Response;

public class SegmentTask implements Runnable {

    private final DownloadTask task;
    private final Segment segment;
    private final DownloadCoordinator coordinator;

    public SegmentTask(DownloadCoordinator coordinator, DownloadTask task, Segment segment) {
        this.task = task;
        this.segment = segment;
        this.coordinator = coordinator;
    }

    /**
     * True only while both the task and this segment are DOWNLOADING; a stop or error on either
     * one ends the read loop and the request loop at their next check.
     */
    private boolean isDownloading() {
        return task.getState() == DownloadState.DOWNLOADING &&
                segment.getState() == DownloadState.DOWNLOADING;
    }

    /**
     * Called with batch byte counts. The same count is added to the task total and to the segment,
     * and the controller is notified of task progress. The segment's new loaded size is then saved
     * in SegmentManager under its id.
     */
    private void updateProgress(int processed) {
        task.addLoadedSize(processed);
        ((DownloadController) coordinator).notifyProgress(task);

        segment.addLoadedSize(processed);
        SegmentManager.getInstance().updateProgress(segment.getSegmentId(), segment.getLoadedSize());
    }

    /**
     * Returns normally only after the body has been read to its end while still DOWNLOADING. It
     * throws InterruptedException once the state changes, and IOException for a null content URI,
     * a bad status or an empty body. It throws InvalidSignatureException for a 403 whose error
     * carries additional code 322.
     */
    private void downloadRange(SegmentFile file, long start, long end)
            throws InvalidSignatureException, IOException, InterruptedException {
        Uri directUri = task.getContentUri();
        if (directUri == null) {
            throw new IOException("Direct URI is empty.");
        }

        Map<String, String> headers = new HashMap<>();
        // Range ends are inclusive, so start 0 and end 1048575 give bytes=0-1048575, which is
        // 1,048,576 bytes. A negative end asks for all bytes from start on, and a negative start
        // sends no Range header.
        if (start >= 0) {
            if (end >= 0) {
                headers.put("Range", "bytes=" + start + "-" + end);
            } else {
                headers.put("Range", "bytes=" + start + "-");
            }
        }

        // Identity coding keeps the received bytes equal to the stored bytes, so they land at the
        // right file offsets.
        headers.put("Accept-Encoding", "identity");

        if (task.getKeepAlive() == DownloadKeepAlive.WITHOUT) {
            headers.put("Connection", "close");
        } else {
            headers.put("Connection", "Keep-Alive");
        }

        notifyState(DownloadState.DOWNLOADING);

        // One GET per pass. A pass ends without returning only if no body stream opened or the
        // read stopped early; the loop then repeats while still DOWNLOADING and otherwise throws
        // InterruptedException below.
        do {
            Response response = ((DownloadController) coordinator).getSourceHandler().executeGet(directUri, headers);
            if (!isDownloading()) {
                response.close();
                throw new InterruptedException("Task or segment interrupted.");
            }

            switch (response.code()) {
                // A 200 holds the whole resource from byte 0, so it is accepted only when start is
                // 0 or negative and then falls through to the 206 code. With a later start it
                // would put the wrong bytes at the offset.
                case HttpURLConnection.HTTP_OK:
                    if (start > 0) {
                        response.close();
                        throw new IOException("Range not honoured for " + task.getSourceId());
                    }
                case HttpURLConnection.HTTP_PARTIAL:
                    long totalBytes = -1;
                    try {
                        totalBytes = response.body().contentLength();
                        long timer = SystemClock.uptimeMillis();
                        if (totalBytes > 0) {
                            InputStream inputStream = ResponseBodies.openBodyStream(response);
                            if (null != inputStream) {
                                try {
                                    // The temp file belongs to the whole task, so writing must
                                    // start at this segment's first byte.
                                    file.seek(start);
                                    int counter = 0;
                                    byte[] buffer = new byte[8192];
                                    int amount;
                                    // Reads up to 8192 bytes at a time. With full reads the 64th
                                    // read brings counter to 524288, while short reads can
                                    // overshoot: 520000 plus 8192 reports 528192 before counter is
                                    // reset.
                                    while (isDownloading()) {
                                        amount = inputStream.read(buffer);
                                        if (amount != -1) {
                                            file.write(buffer, 0, amount);
                                            counter += amount;
                                            // flush and report progress every 512 KB
                                            if (counter >= 524288) {
                                                file.flush();
                                                updateProgress(counter);
                                                counter = 0;
                                            }
                                        } else {
                                            break;
                                        }
                                    }

                                    // Still DOWNLOADING here means read returned -1. The last
                                    // partial batch is flushed and reported, and DOWNLOAD_FINISHED
                                    // is sent before returning.
                                    if (isDownloading()) {
                                        if (counter > 0) {
                                            file.flush();
                                            updateProgress(counter);
                                        }
                                        notifyState(DownloadState.DOWNLOAD_FINISHED);
                                        return;
                                    }
                                } finally {
                                    try {
                                        inputStream.close();
                                    } catch (IOException e) {
                                        // do nothing
                                    }
                                }

                                Log.d("SegmentTask", "Segment has been downloaded over " + (SystemClock.uptimeMillis() - timer) + "ms, size = " + totalBytes);
                            }
                        } else {
                            throw new IOException("Content length must be > 0");
                        }
                    } finally {
                        // Runs on every exit from this branch, the early return and each exception
                        // included.
                        response.body().close();
                    }
                    break;
                case HttpURLConnection.HTTP_FORBIDDEN:
                    ApiError error = AppEventsUtil.parseErrorResponse(response);
                    response.close();
                    if (null != error) {
                        if (error.getAdditionalCode() == 322) {
                            throw new InvalidSignatureException();
                        }
                    }
                    // A 403 without additional code 322 fails the segment like any other answer.
                    throw new IOException(String.format("Wrong response for %s: %s",
                            task.getSourceId(), response.code()));
                default: {
                    response.close();
                    throw new IOException(String.format("Wrong response for %s: %s",
                            task.getSourceId(), response.code()));
                }
            }
        } while (isDownloading());

        throw new InterruptedException();
    }

    private void notifyState(DownloadState state) {
        ((DownloadController) coordinator).updateTask(task, segment, state);
    }

    @Override
    public void run() {
        Log.d("SegmentTask", "Start download segment " + segment.toString());

        if (task.getState() != DownloadState.DOWNLOADING) {
            Log.w("SegmentTask", "Task stopped: " + task.toString());
            notifyState(DownloadState.STOPPED);
            return;
        }

        if (task.getDownloadUri() == null) {
            IllegalStateException e = new IllegalStateException("Download URL is empty");
            segment.setErrorInfo(new TaskError(e));
            notifyState(DownloadState.ERROR);
            return;
        }

        if (TextUtils.isEmpty(task.getTempFileName())) {
            IllegalStateException e = new IllegalStateException("Temp file path is empty");
            segment.setErrorInfo(new TaskError(e));
            notifyState(DownloadState.ERROR);
            return;
        }

        File outputFile = new File(task.getFolderPath(), task.getTempFileName());
        if (!outputFile.exists()) {
            IllegalStateException e = new IllegalStateException("File not found: " + outputFile.getPath());
            segment.setErrorInfo(new TaskError(e));
            notifyState(DownloadState.ERROR);
            return;
        }

        try {
            SegmentFile file = new SegmentFile(outputFile, "rw", 65536);
            try {
                notifyState(DownloadState.READY);
                long start = segment.getBegin();
                long end = segment.getEnd();
                // A segment with begin past end has no bytes and goes straight to COMPLETED with
                // no request; begin equal to end still fetches one byte.
                if (start <= end) {
                    downloadRange(file, start, end);
                }
                notifyState(DownloadState.COMPLETED);
            } finally {
                try {
                    file.close();
                } catch (IOException e) {
                    // do nothing
                }
            }
        } catch (InvalidSignatureException e) {
            Log.e("SegmentTask", e.getMessage(), e);
            segment.setErrorInfo(new TaskError(e));
            notifyState(DownloadState.ERROR);
        } catch (IOException e) {
            Log.e("SegmentTask", e.getMessage(), e);
            segment.setErrorInfo(new TaskError(e));
            notifyState(DownloadState.ERROR);
        } catch (InterruptedException e) {
            // An interruption caused by a stop is reported as ERROR with the exception saved on
            // the segment, not as STOPPED.
            Log.e("SegmentTask", e.getMessage(), e);
            segment.setErrorInfo(new TaskError(e));
            notifyState(DownloadState.ERROR);
        }
    }

}
