/*
 * Drives one download through its states on the calling thread. run loops on the task's current
 * state, does that state's work and asks the DownloadController cast of the listener for the next
 * state, stopping at PAUSED, STOPPED, WAIT_FOR_CONNECT or COMPLETED. Network downloads are split
 * into segments kept by SegmentManager; each runs as a SegmentTask on the manager's executor, is
 * tracked in activeSegments, and onSegmentDone judges the whole task when they stop. A cached file
 * is instead copied by CopyFileTask, and finished files pass through an MD5 check and
 * RenameFileTask, while the ERROR case retries or stops according to the stored exception class.
 */
package app.download2;

import android.net.Uri;
import android.os.SystemClock;
import android.util.Log;

import apiclient.ApiProvider;

import app.download.Segment;
import app.download.SegmentManager;
import control.DownloadCoordinator;

import com.lanvilor.sdk.client.ConnectionHelper;
import com.lanvilor.sdk.download.DownloadService;
import com.lanvilor.sdk.download.core.BadHttpResponseException;
import com.lanvilor.sdk.download.core.DownloadController;
import com.lanvilor.sdk.download.core.DownloadKeepAlive;
import com.lanvilor.sdk.download.core.DownloadState;
import com.lanvilor.sdk.download.core.DownloadType;
import com.lanvilor.sdk.download.core.tasks.CheckMd5Task;
import com.lanvilor.sdk.exceptions.BadResponseException;
import com.lanvilor.sdk.exceptions.InvalidSignatureException;
import com.lanvilor.sdk.exceptions.NotAllowedConnectionException;
import com.lanvilor.sdk.exceptions.NotAllowedRequestExecution;
import com.lanvilor.sdk.exceptions.ResourceNotCreatedException;
import com.lanvilor.sdk.exceptions.RestIOException;
import com.lanvilor.sdk.exceptions.RestStatusCodeException;

import text.TextFormatter;
import text.MessageBuilder;
import org.androidannotations.api.BackgroundExecutor;
import util.SegmentFile;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class DownloadTask implements Runnable {

    protected final app.download.DownloadTask task;

    /**
     * Maps segment ids to the SegmentTask started for them, so READY does not create a second task
     * for a segment already running. resetTask clears it.
     */
    private final ConcurrentHashMap<Long, SegmentTask> activeSegments = new ConcurrentHashMap<Long, SegmentTask>(16);

    private final DownloadCoordinator listener;

    public DownloadTask(DownloadCoordinator listener, app.download.DownloadTask task) {
        this.listener = listener;
        this.task = task;
    }

    public app.download.DownloadTask getTask() {
        return task;
    }

    /**
     * A segment that is still active is ignored. The removal and the emptiness test share one
     * lock, so when several segments finish together, only the one whose removal empties the map
     * goes on to judge the task.
     */
    public void onSegmentDone(Segment segment) {
        if (!segment.isActive()) {
            boolean lastSegment;
            synchronized (activeSegments) {
                activeSegments.remove(segment.getSegmentId());
                lastSegment = activeSegments.isEmpty();
            }
            if(lastSegment) {
                // The stored segment list, not the map, decides the outcome. No unfinished segment
                // means the download is done; the first segment found in ERROR passes its error to
                // the task; anything else restarts from INIT.
                List<Segment> unfinishedSegments = SegmentManager.getInstance().getUnfinishedSegments(task.getTaskId());
                if(unfinishedSegments.size() == 0) {
                    notifyState(DownloadState.DOWNLOAD_FINISHED);
                } else {
                    for (Segment activeSegment : unfinishedSegments) {
                        switch (activeSegment.getState()) {
                            case ERROR:
                                task.setErrorInfo(activeSegment.getErrorInfo());
                                // This sets the state on the task directly rather than through the
                                // listener.
                                task.setState(DownloadState.ERROR);
                                return;

                            default:
                                Log.w("DownloadTask", MessageBuilder.create("Uncompleted segment: ").append(activeSegment.toString()).toString());
                                break;
                        }
                    }
                    Log.e("DownloadTask", "Undefined task state. Restart task.");
                    notifyState(DownloadState.INIT);
                }
            }
        }
    }

    protected void notifyState(DownloadState newState) {
        ((DownloadController) listener).setDownloadState(task, newState, null);
    }

    private void prepareFile() throws IOException {
        // Runs only when the size is known and the temp file is missing, so a partly written temp
        // file is kept on resume.
        if (task.getSize() > 0 && !task.getTempFile().exists()) {
            final String folder = task.getFolderPath();
            final String name = task.getTempFileName();
            File file = new File(folder);
            if (!file.exists()) {
                if (!file.mkdirs())
                    throw new IOException(TextFormatter.join("Create folder fail: ", folder));
            } else if (!file.isDirectory())
                throw new IOException(TextFormatter.join("Is not directory: ", folder));

            file = new File(folder, name);
            if (!file.exists()) {
                if (!file.createNewFile())
                    throw new IOException(MessageBuilder.create("Create file fail: ").append(file.getPath()).toString());
            }
            // Gives the file the task's full size when its length differs, and ignores a failure
            // while closing.
            SegmentFile segmentFile = new SegmentFile(file, "rw", 0);
            try {
                if (file.length() != task.getSize()) {
                    segmentFile.setLength(task.getSize());
                }
            } finally {
                try {
                    segmentFile.close();
                } catch (IOException ignored) {
                    ;
                }
            }
        }
    }

    private boolean checkConnection() {
        // Makes two checks. The first tests the connection type allowed by the API options and, on
        // failure, stores the waitForWifi error. The second tests general network availability and
        // fails without an error. Either failure asks for WAIT_FOR_CONNECT, a state at which run
        // returns.
        boolean connectionAllowed = ConnectionHelper.isConnectionAllowed(
                ApiProvider.getInstance(DownloadService.getInstance()).getOptions().getConnectionType());
        if(!connectionAllowed) {
            ((DownloadController) listener).setDownloadState(task, DownloadState.WAIT_FOR_CONNECT, TaskError.waitForWifi());
            return false;
        }
        if(!ConnectionHelper.isNetworkAvailable(false)) {
            notifyState(DownloadState.WAIT_FOR_CONNECT);
            return false;
        }
        return true;
    }

    private void restoreSegments() {
        SegmentManager segmentManager = SegmentManager.getInstance();
        List<Segment> segments = segmentManager.getSegmentsForTask(task.getTaskId());
        // With no stored segments, a fresh set is created. Otherwise the loaded size is rebuilt as
        // the sum of the segments' loaded sizes; for example, 100, 250 and 0 bytes give 350.
        if(segments.isEmpty()) {
            segmentManager.createSegments(task);
        } else {
            task.setLoadedSize(0);
            for (Segment segment : segments) {
                task.addLoadedSize(segment.getLoadedSize());
            }
        }

    }

    private void resetTask() {
        // Deletes stored segments and forgets running ones, so the next segment set starts from
        // zero.
        SegmentManager.getInstance().deleteSegments(task.getTaskId());
        activeSegments.clear();
        task.setLoadedSize(0);
    }

    private void reportError(Exception exception) {
        Log.e("DownloadTask", exception.getMessage(), exception);
        ((DownloadController) listener).setDownloadState(task, DownloadState.ERROR, new TaskError(exception));
    }

    private void resolveUri() throws BadHttpResponseException, NotAllowedConnectionException, NotAllowedRequestExecution, RestIOException, RestStatusCodeException, IOException {
        // A known download URI is reused and only a missing one is resolved. In the API keep-alive
        // mode, tryFromApi=true is added to it.
        if(task.getDownloadUri() == null) {
            Uri downloadUri = ((DownloadController) listener).getSourceHandler().resolveDownloadUri(task);
            if(task.getKeepAlive() == DownloadKeepAlive.API) {
                downloadUri = downloadUri.buildUpon().appendQueryParameter("tryFromApi", "true").build();
            }
            task.setDownloadUri(downloadUri);
        }
        // The content size is requested again when it is 0 or the task has no content URI.
        if(task.getSize() == 0 || !task.hasContentUri()) {
            ((DownloadController) listener).getSourceHandler().requestContentSize(task);
        }
    }

    @Override
    public void run() {
        // Each pass re-reads the state, so a case moves the task on by requesting a new state and
        // breaking; only the four returning cases leave the loop.
        while (true) {
            switch (task.getState()) {
                case IN_QUEUE:
                    // A task with a cache file needs no network, so the connection check is
                    // skipped. If the check fails, it has already asked for WAIT_FOR_CONNECT.
                    if(task.hasCacheFile() || checkConnection()) {
                        notifyState(DownloadState.INIT);
                    }
                    break;
                case INIT:
                    try {
                        boolean cacheAvailable = false;
                        if(task.hasCacheFile()) {
                            File cacheFile = task.getCacheFile();
                            // A cache file counts only if it is a non-empty regular file, and its
                            // length becomes the task size. Otherwise the cache reference is
                            // dropped and the network path is used.
                            if(cacheFile != null && cacheFile.exists() && cacheFile.isFile() && cacheFile.length() > 0L) {
                                task.setSize(cacheFile.length());
                                cacheAvailable = true;
                            } else {
                                task.setCacheFile(null);
                                cacheAvailable = false;
                            }
                        }
                        // resolveUri runs before prepareFile because prepareFile does nothing
                        // while the size is 0, and resolveUri asks for the size in that case.
                        // resetTask then drops segments from any earlier attempt before new ones
                        // are created.
                        if(!cacheAvailable && checkConnection()) {
                            resolveUri();
                            prepareFile();
                            resetTask();
                            SegmentManager.getInstance().createSegments(task);
                            notifyState(DownloadState.READY);
                        } else if (cacheAvailable) {
                            prepareFile();
                            notifyState(DownloadState.READY);
                        }
                    } catch (Exception e) {
                        reportError(e);
                    }
                    break;
                case READY:
                    Log.d("DownloadTask", MessageBuilder.create("Start download task=").append(task.toString()).toString());
                    // The copy runs on BackgroundExecutor while this thread moves on to the
                    // DOWNLOADING case.
                    if(task.hasCacheFile()) {
                        notifyState(DownloadState.DOWNLOADING);
                        BackgroundExecutor.execute(new CopyFileTask(listener, task));
                    } else if(checkConnection()) {
                        List<Segment> segments = SegmentManager.getInstance().getUnfinishedSegments(task.getTaskId());
                        if(segments.size() > 0) {
                            notifyState(DownloadState.DOWNLOADING);
                            for (Segment segment : segments) {
                                // Queued, paused, failed and still-active segments are all
                                // started, but a segment id already in activeSegments keeps its
                                // existing SegmentTask.
                                if (segment.isInQueue() || segment.isPausedOrFailed() || segment.isActive()) {
                                    if(!activeSegments.containsKey(segment.getSegmentId())) {
                                        SegmentTask segmentTask = new SegmentTask(listener, task, segment);
                                        activeSegments.put(segment.getSegmentId(), segmentTask);
                                    }
                                }
                            }
                            // Every task in the map is submitted to the segment executor,
                            // including ones added on earlier passes.
                            for (SegmentTask activeSegment : activeSegments.values()) {
                                SegmentManager.getInstance().getExecutor().execute(activeSegment);
                            }
                        } else {
                            notifyState(DownloadState.DOWNLOAD_FINISHED);
                        }
                    }
                    break;
                case DOWNLOADING:
                    // The thread waits here, and the loop continues with whatever state the task
                    // has when waitForReady returns.
                    task.waitForReady();
                    break;
                case PAUSED:
                case STOPPED:
                case WAIT_FOR_CONNECT:
                    return;
                case DOWNLOAD_FINISHED:
                    notifyState(DownloadState.CHECK_MD5);
                    break;
                case CHECK_MD5:
                    // Cached copies and plain URL downloads skip the MD5 check. Other types run
                    // CheckMd5Task on this thread, and only when there is a connection.
                    if(task.hasCacheFile() || task.getDownloadType() == DownloadType.TYPE_URL) {
                        ((DownloadController) listener).setDownloadState(task, DownloadState.RENAME_TMP_FILE, null);
                    } else if(checkConnection()) {
                        CheckMd5Task checkMd5Task = new CheckMd5Task(listener, task);
                        checkMd5Task.run();
                    }
                    break;
                case RENAME_TMP_FILE:
                    RenameFileTask renameFileTask = new RenameFileTask(listener, task);
                    renameFileTask.run();
                    break;
                case COMPLETED:
                    // Clears the segment records of the finished download before leaving the loop.
                    resetTask();
                    return;
                case ERROR:
                    // Without a connection, the task is left waiting for one instead of being
                    // retried.
                    if(checkConnection()) {
                        DownloadController controller = (DownloadController) listener;
                        TaskError error = task.getErrorInfo();
                        if (error != null) {
                            Log.w("DownloadController", MessageBuilder.create("Try restart task: ").append(task.toString()).toString());
                            // attempt is the value incrementErrorCount returns, and the limits in
                            // the rules below are compared against it.
                            int attempt = task.incrementErrorCount();
                            try {
                                // pick a recovery action by the kind of the stored error
                                Class errorClass = error.getErrorClass();
                                // The rules are tried in order and the first match wins. Each
                                // break leaves the switch and skips the final STOPPED request. An
                                // unknown class name makes getErrorClass throw, which is logged
                                // and ends in STOPPED.
                                if (InvalidSignatureException.class.isAssignableFrom(errorClass)) {
                                    // Attempts 1 to 4 retry with keep-alive WITHOUT. From attempt
                                    // 5 on, the download URI is cleared and keep-alive is set to
                                    // API, so resolveUri fetches a new URI with tryFromApi=true.
                                    if (attempt >= 5) {
                                        task.setDownloadUri(null);
                                        task.setKeepAlive(DownloadKeepAlive.API);
                                    } else {
                                        task.setKeepAlive(DownloadKeepAlive.WITHOUT);
                                    }
                                    task.setContentUri(null);
                                    controller.setDownloadState(task, DownloadState.RESUME, null);
                                    break;
                                }
                                // An interrupted download is paused rather than retried.
                                if (InterruptedException.class.isAssignableFrom(errorClass)) {
                                    controller.setDownloadState(task, DownloadState.PAUSED, null);
                                    break;
                                }
                                if (IOException.class.isAssignableFrom(errorClass)) {
                                    controller.setDownloadState(task, DownloadState.RESUME, null);
                                    break;
                                }
                                // REST I/O errors are retried after a one-second pause, except
                                // BadResponseException and its subclasses, which are retried only
                                // on the first attempt.
                                if (RestIOException.class.isAssignableFrom(errorClass)
                                        && (!BadResponseException.class.isAssignableFrom(errorClass) || attempt == 1)) {
                                    task.setContentUri(null);
                                    controller.setDownloadState(task, DownloadState.RESUME, null);
                                    SystemClock.sleep(1000L);
                                    break;
                                }
                                // An illegal state, such as a missing cache file reported by
                                // CopyFileTask, discards all segments and progress before
                                // resuming.
                                if (IllegalStateException.class.isAssignableFrom(errorClass)) {
                                    SegmentManager.getInstance().deleteSegments(task.getTaskId());
                                    task.setLoadedSize(0L);
                                    controller.setDownloadState(task, DownloadState.RESUME, null);
                                    break;
                                }
                                // A resource that was not created is retried only for preview-only
                                // downloads and only up to attempt 4, with a five-second wait each
                                // time.
                                if (ResourceNotCreatedException.class.isAssignableFrom(errorClass) && attempt < 5
                                        && task.getDownloadType() == DownloadType.TYPE_4SHARED_PREVIEW_ONLY) {
                                    SegmentManager.getInstance().deleteSegments(task.getTaskId());
                                    task.setLoadedSize(0L);
                                    controller.setDownloadState(task, DownloadState.RESUME, null);
                                    SystemClock.sleep(5000L);
                                    break;
                                }
                                // A failed MD5 check restarts the whole download once; a second
                                // failure ends in STOPPED.
                                if (CheckMd5Task.CheckMD5Exception.class.isAssignableFrom(errorClass) && attempt == 1) {
                                    SegmentManager.getInstance().deleteSegments(task.getTaskId());
                                    task.setLoadedSize(0L);
                                    controller.setDownloadState(task, DownloadState.RESUME, null);
                                    break;
                                }
                            } catch (Exception e) {
                                Log.e("DownloadController", e.getMessage(), e);
                            }
                            Log.e("DownloadController",
                                    MessageBuilder.create("Fatal exception. Task stopped: ").append(error.getClassName()).toString());
                        } else {
                            Log.e("DownloadController", "Undefined error. Task stopped.");
                        }
                        // Reached only when no rule matched, the class could not be loaded, or no
                        // error is stored; the error is passed on with STOPPED.
                        controller.setDownloadState(task, DownloadState.STOPPED, error);
                    }
                    break;
                case RESUME:
                    // Unlike INIT, RESUME keeps existing segments and restores their progress
                    // instead of resetting them.
                    if(checkConnection()) {
                        try {
                            resolveUri();
                            prepareFile();
                            restoreSegments();
                            notifyState(DownloadState.READY);
                        } catch (Exception e) {
                            reportError(e);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
