/*
 * Schedules downloads and tracks their state: each DownloadTask is wrapped in an
 * app.download2.DownloadTask runnable keyed by task id and run on a fixed-size thread pool, while
 * a second map resolves a source id to its task id. New downloads are written to DownloadTaskStore
 * before they start, and stored tasks are restarted on a background thread handed off by the
 * constructor. The SourceHandler gives the runnables the content size, MD5 and download URI,
 * asking the server where needed. setDownloadState persists a state change, broadcasts it locally,
 * and drops paused, waiting, stopped or completed tasks from the maps and counters.
 */
package com.lanvilor.sdk.download.core;

import text.MessageBuilder;

import okhttp3.internal.http.StatusLine;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lanvilor.sdk.client.ConnectionHelper;
import com.lanvilor.sdk.client.HttpRequest;
import com.lanvilor.sdk.client.LoadConnectionType;
import com.lanvilor.sdk.client.RequestExecutor;
import com.lanvilor.sdk.download.DownloadService;
import com.lanvilor.sdk.exceptions.NotAllowedConnectionException;
import com.lanvilor.sdk.exceptions.NotAllowedRequestExecution;
import com.lanvilor.sdk.exceptions.ResourceNotCreatedException;
import com.lanvilor.sdk.exceptions.ResourceNotFoundException;
import com.lanvilor.sdk.exceptions.RestIOException;
import com.lanvilor.sdk.exceptions.RestJsonSyntaxException;
import com.lanvilor.sdk.exceptions.RestStatusCodeException;

import java.io.File;
import java.io.IOException;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import apiclient.ApiProvider;

import org.androidannotations.api.BackgroundExecutor;

import app.net2.ParamMap;
import app.net2.FormParams;
import app.net2.Options;

import okhttp3.Response;

import app.download.DownloadConfig;
import app.download.DownloadTask;
import app.download.Segment;
import app.download.SegmentManager;
import data.DownloadTaskStore;

import control.DownloadCoordinator;
import control.DownloadCounters;
import control.SourceHandler;

import app.download3.TaskUris;

import app.download2.TaskError;

public class DownloadController implements DownloadCoordinator {

    /**
     * Core and maximum size both come from DownloadConfig.getBufferSize(); the queue is unbounded,
     * so extra downloads wait in arrival order instead of being rejected.
     */
    private final ThreadPoolExecutor executor;
    /**
     * Per-state tallies; every add, reset and remove on it is done while holding its monitor.
     */
    private final DownloadCounters counters;
    /**
     * Runnables for tasks that are currently scheduled, keyed by task id; an entry lives from
     * startDownload until removeDownload.
     */
    private final ConcurrentHashMap<Long, app.download2.DownloadTask> downloadTasks;
    /**
     * Maps a source id to the task id it was started under; kept in step with downloadTasks by
     * startDownload and removeDownload.
     */
    private final ConcurrentHashMap<String, Long> idBySourceId;
    private final SourceHandler sourceHandler;

    public DownloadController() {
        ThreadFactory factory = new ThreadFactory() {

            // Counts from 1, so each pool thread gets a distinct name such as "DownloadThread #3".
            private final AtomicInteger threadNumber = new AtomicInteger(1);

            @Override
            public Thread newThread(@NonNull Runnable runnable) {
                return new Thread(runnable, MessageBuilder.create("DownloadThread #").append(threadNumber.getAndIncrement()).toString());
            }
        };
        this.executor = new ThreadPoolExecutor(DownloadConfig.getBufferSize(), DownloadConfig.getBufferSize(), 60L, TimeUnit.SECONDS, new LinkedBlockingQueue<>(), factory);
        // Lets idle core threads end after the 60-second keep-alive, so the pool holds no threads
        // while nothing downloads.
        this.executor.allowCoreThreadTimeOut(true);
        this.downloadTasks = new ConcurrentHashMap<>(64);
        this.idBySourceId = new ConcurrentHashMap<>(64);
        this.sourceHandler = new SourceHandler() {

            // Sends an authenticated HEAD with the locale. A TYPE_URL task whose host is outside
            // the cloud's domain is sent without the account's credentials. The content URI is
            // set only when the request succeeds.
            private Response sendHeadRequest(DownloadTask task) throws NotAllowedConnectionException, NotAllowedRequestExecution, RestIOException, RestStatusCodeException {
                Uri uri = task.getDownloadUri();
                String host = uri.getHost() != null ? uri.getHost() : "";
                // Matches the domain itself or any subdomain: with global domain D, host "files.D"
                // matches but "xD" does not, because the suffix check includes the dot.
                boolean cloudHost = host.equals(Options.getGlobalDomain()) || host.endsWith("." + Options.getGlobalDomain());
                HttpRequest request = new HttpRequest(uri, RequestExecutor.Method.HEAD,
                        task.getDownloadType() != DownloadType.TYPE_URL || cloudHost ? getDownloadComponent().getExecutor().getAuthManager() : null);
                request.setTag(task.getSourceId());
                FormParams formParams = new FormParams();
                formParams.put("locale", Options.getLocaleTag(DownloadService.getInstance()));
                request.setParams(formParams);
                // Asks the server to drop the connection after this reply when the task is set to
                // run without keep-alive.
                if (task.getKeepAlive() == DownloadKeepAlive.WITHOUT) {
                    request.getHeaders().set("Connection", "close");
                }
                request.setAuthenticated(true);
                request.setAcceptGzip(true);
                Response response;
                try {
                    response = getDownloadComponent().getExecutor().execute(request);
                } catch (ResourceNotFoundException e) {
                    switch (task.getDownloadType()) {
                        case TYPE_4SHARED_PREVIEW:
                            task.setDownloadType(DownloadType.TYPE_4SHARED);
                            task.setDownloadUri(null);
                            throw new IllegalStateException("Resource not found", e);
                        case TYPE_4SHARED_PREVIEW_ONLY:
                            // For a preview-only task, a not-created resource records the
                            // request's URI as the download URI before the original exception is
                            // rethrown.
                            if (e instanceof ResourceNotCreatedException) {
                                task.setDownloadUri(request.getUri());
                            }
                            break;
                    }
                    throw e;
                }
                task.setContentUri(request.getUri());
                return response;
            }

            // Stores the full content size on the task; any status other than 200 or 206, or a
            // missing or empty size header, raises BadHttpResponseException carrying the response
            // details.
            private void readContentSize(DownloadTask task, Response response) throws BadHttpResponseException {
                int statusCode = StatusLine.get(response).code;
                switch (statusCode) {
                    case 200: {
                        // For a full reply the size is the Content-Length value, e.g. "5242880"
                        // gives 5242880 bytes.
                        String contentLength = response.header("Content-Length");
                        if (contentLength != null && !TextUtils.isEmpty(contentLength)) {
                            task.setSize(Long.parseLong(contentLength));
                            return;
                        }
                        break;
                    }
                    case 206: {
                        String contentRange = response.header("Content-Range");
                        if (contentRange != null && !TextUtils.isEmpty(contentRange)) {
                            // Keeps only the total after the last slash: "bytes 0-0/12345" becomes
                            // "12345", so the one-byte ranged GET still yields the full file size.
                            contentRange = contentRange.substring(contentRange.lastIndexOf("/") + 1);
                            if (!TextUtils.isEmpty(contentRange)) {
                                task.setSize(Long.parseLong(contentRange));
                                return;
                            }
                        }
                        break;
                    }
                }
                throw new BadHttpResponseException(task.getDownloadUri(), response);
            }

            // Service-hosted types rely on HEAD alone and let its errors propagate; a URL task
            // tolerates a failed HEAD and falls back to a one-byte ranged GET before the size is
            // read.
            @Override
            public void requestContentSize(@NonNull DownloadTask task)
                    throws BadHttpResponseException, NotAllowedConnectionException, NotAllowedRequestExecution, RestIOException, RestStatusCodeException, IOException {
                Response response = null;
                Uri uri = task.getDownloadUri();
                if (uri != null) {
                    switch (task.getDownloadType()) {
                        case TYPE_4SHARED:
                        case TYPE_4SHARED_PREVIEW:
                        case TYPE_4SHARED_PREVIEW_ONLY:
                            response = sendHeadRequest(task);
                            break;
                        case TYPE_URL:
                            try {
                                response = sendHeadRequest(task);
                            } catch (NotAllowedRequestExecution
                                    | RestStatusCodeException
                                    | RestIOException
                                    | NotAllowedConnectionException ignored) {
                            }
                            // HEAD did not succeed: probe the size with a one-byte ranged GET
                            if (response == null || !response.isSuccessful()) {
                                uri = task.getDownloadUri();
                                ParamMap params = new ParamMap();
                                // Asking for byte 0 only means a server that honours ranges
                                // answers 206 with Content-Range holding the total, while one that
                                // ignores ranges answers 200 with Content-Length; readContentSize
                                // accepts both.
                                params.put("Range", "bytes=0-0");
                                if (task.getKeepAlive() == DownloadKeepAlive.WITHOUT) {
                                    params.put("Connection", "close");
                                } else {
                                    params.put("Connection", "Keep-Alive");
                                }
                                response = getDownloadComponent().getExecutor().sendRequest(RequestExecutor.Method.GET, uri, null, params, false);
                                // The content URI now names the URI used for this GET, replacing
                                // any value a non-successful HEAD left behind.
                                task.setContentUri(uri);
                            }
                            break;
                    }
                } else {
                    throw new IllegalStateException("Download URL is empty");
                }
                try {
                    readContentSize(task, response);
                } finally {
                    // Closing in finally releases the connection even when readContentSize throws;
                    // BadHttpResponseException has already read the body it needs by then.
                    response.body().close();
                }
            }

            @Override
            public Response executeGet(@NonNull Uri uri, @Nullable Map<String, String> params) throws IOException {
                return getDownloadComponent().getExecutor().sendRequest(RequestExecutor.Method.GET, uri, null, params, false);
            }

            @Nullable
            @Override
            public String getMd5(@NonNull DownloadTask task) throws NotAllowedConnectionException, NotAllowedRequestExecution, RestIOException, RestJsonSyntaxException, RestStatusCodeException {
                switch(task.getDownloadType()) {
                    case TYPE_4SHARED:
                        return getDownloadComponent().getFilesBuilder().getFile(task.getSourceId()).getMd5();
                }
                return null;
            }

            @Nullable
            @Override
            public Uri resolveDownloadUri(@NonNull DownloadTask task) {
                switch(task.getDownloadType()) {
                    case TYPE_4SHARED:
                        return getDownloadComponent().getFilesBuilder().getDownloadUri(task.getSourceId());
                    case TYPE_4SHARED_PREVIEW:
                    case TYPE_4SHARED_PREVIEW_ONLY:
                        return getDownloadComponent().getFilesBuilder().getPreviewUri(task.getSourceId(), null);
                    case TYPE_URL:
                        return task.getDownloadUri();
                }
                throw new IllegalArgumentException("");
            }
        };
        this.executor.allowCoreThreadTimeOut(true);
        this.counters = new DownloadCounters();
        // Restoring is handed to BackgroundExecutor, so it may run after the constructor returns
        // and keeps the task store reads off the constructing thread.
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                DownloadController.this.restoreDownloads();
            }
        });
    }

    /**
     * Restarts every stored task; tasks that were active or finishing are set to RESUME first,
     * directly on the task and without persisting, while the rest start with their stored state.
     */
    private void restoreDownloads() {
        ArrayList<DownloadTask> tasks = (ArrayList<DownloadTask>) DownloadTaskStore.getInstance().getTasks();
        if (!tasks.isEmpty()) {
            for (DownloadTask task: tasks) {
                if (task.isActive() || task.isFinishing()) {
                    task.setState(DownloadState.RESUME);
                }
                startDownload(task);
            }
        }
    }

    /**
     * Counts the task, then schedules at most one runnable per task id. The containsKey check is a
     * quick pre-test; putIfAbsent settles a race between two threads starting the same task, and
     * the loser returns without submitting. Counters are updated even when the task was already
     * scheduled.
     */
    private void startDownload(DownloadTask task) {
        synchronized (counters) {
            // Counters are reset lazily, on the next start after DownloadCounters reports that
            // they need it.
            if (counters.needsReset()) {
                counters.reset();
            }
            counters.add(task);
        }
        if (!downloadTasks.containsKey(task.getTaskId())) {
            app.download2.DownloadTask runnable = new app.download2.DownloadTask(this, task);
            if (downloadTasks.putIfAbsent(task.getTaskId(), runnable) != null) {
                return;
            }
            // Registered only after winning putIfAbsent, so the source-id map never points at a
            // runnable that was not submitted.
            idBySourceId.put(task.getSourceId(), task.getTaskId());
            executor.execute(runnable);
        }
    }

    private static ApiProvider getDownloadComponent() {
        // Looks the provider up on each call, using the running service as its context.
        return ApiProvider.getInstance(DownloadService.getInstance());
    }

    /**
     * Marks the task queued, stores it and schedules it, returning its id. With no cache file, no
     * Wi-Fi and a Wi-Fi-only setting, the task is still scheduled but carries a wait-for-Wi-Fi
     * error from the start. Storing comes before startDownload, so the store already holds the
     * task when its runnable begins.
     */
    private Long enqueue(DownloadTask task) {
        task.setState(DownloadState.IN_QUEUE);
        if (!task.hasCacheFile() && !ConnectionHelper.isWifiConnected() && getDownloadComponent().getOptions().getConnectionType() == LoadConnectionType.WIFI_ONLY) {
            task.setErrorInfo(TaskError.waitForWifi());
        }
        DownloadTaskStore.getInstance().addTask(task);
        startDownload(task);
        return task.getTaskId();
    }

    /**
     * Undoes startDownload's registration; the task's record in DownloadTaskStore is left in
     * place.
     */
    private void removeDownload(DownloadTask task) {
        synchronized (counters) {
            counters.remove(task);
        }
        idBySourceId.remove(task.getSourceId());
        downloadTasks.remove(task.getTaskId());
    }

    /**
     * All extras are copied into the Intent on the calling thread, so later changes to the task do
     * not alter this broadcast; only delivery moves to a background thread.
     */
    private void sendBroadcast(String action, DownloadTask task) {
        final Intent intent = new Intent(action);
        intent.putExtra("dm_file_id", task.getTaskId());
        intent.putExtra("source_id", task.getSourceId());
        intent.putExtra("filename", task.getName());
        intent.putExtra("destination", task.getFolderPath());
        // Status is sent as the enum ordinal, so receivers depend on the order of the
        // DownloadState constants.
        intent.putExtra("status", task.getState().getState());
        if (task.getErrorInfo() != null) {
            intent.putExtra("error_info", task.getErrorInfo().toString());
        }
        intent.putExtra("loaded_size", task.getLoadedSize());
        intent.putExtra("max_size", task.getSize());
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                LocalBroadcastManager.getInstance(DownloadService.getInstance()).sendBroadcast(intent);
            }
        });
    }

    /**
     * A URL's source id is the MD5 of its text, so adding the same URL string again finds the
     * existing task. A completed or stopped one is deleted through the content provider and
     * replaced by a new queued task; any other state returns the existing id unchanged.
     */
    public Long addUrlDownload(Uri uri, String folderPath, String name) {
        String sourceId = com.lanvilor.utils.Md5Utils.md5(uri.toString());

        DownloadTask task = DownloadTaskStore.getInstance().findTask(sourceId, DownloadType.TYPE_URL);
        if (task == null) {
            return enqueue(new DownloadTask(uri, name, folderPath));
        } else {
            switch (task.getState()) {
                case COMPLETED:
                case STOPPED:
                    Uri taskUri = TaskUris.getTaskUriForId(task.getTaskId());
                    DownloadService.getInstance().getProvider().delete(taskUri, null, null);
                    return enqueue(new DownloadTask(uri, name, folderPath));
                default:
                    return task.getTaskId();
            }
        }
    }

    /**
     * Same reuse rules as addUrlDownload, keyed by source id and download type; the cache file is
     * attached before enqueue so its Wi-Fi check can see it.
     */
    public Long addDownload(String sourceId, String folderPath, String name, DownloadType downloadType, File cacheFile) {
        DownloadTask task = DownloadTaskStore.getInstance().findTask(sourceId, downloadType);
        if (task == null) {
            task = new DownloadTask(sourceId, name, folderPath, downloadType);
            task.setCacheFile(cacheFile);
            return enqueue(task);
        } else {
            switch (task.getState()) {
                case COMPLETED:
                case STOPPED:
                    Uri taskUri = TaskUris.getTaskUriForId(task.getTaskId());
                    DownloadService.getInstance().getProvider().delete(taskUri, null, null);
                    task = new DownloadTask(sourceId, name, folderPath, downloadType);
                    task.setCacheFile(cacheFile);
                    return enqueue(task);
                default:
                    return task.getTaskId();
            }
        }
    }

    public void notifyProgress(DownloadTask task) {
        // Progress goes out with the same extras as a status broadcast.
        sendBroadcast("download_progress", task);
    }

    @Nullable
    public DownloadTask getDownload(Long taskId) {
        // Finds only tasks whose runnable is still registered; findDownload falls back to the
        // store.
        app.download2.DownloadTask task = downloadTasks.get(taskId);
        if (task != null) {
            return task.getTask();
        }
        return null;
    }

    @Nullable
    public DownloadTask getDownloadBySourceId(String sourceId) {
        Long taskId = idBySourceId.get(sourceId);
        if (taskId != null) {
            return getDownload(taskId);
        }
        return null;
    }

    public int getPendingCount() {
        return counters.getPendingCount();
    }

    @Override
    public SourceHandler getSourceHandler() {
        return sourceHandler;
    }

    public int getCompletedCount() {
        return counters.getCompletedCount();
    }

    public int getPausedCount() {
        return counters.getPausedCount();
    }

    public int getErrorCount() {
        return counters.getErrorCount();
    }

    @Nullable
    public DownloadTask findDownload(Long taskId) {
        // Prefers the instance held by a registered runnable and falls back to DownloadTaskStore
        // for tasks no longer registered.
        DownloadTask task = getDownload(taskId);
        if (task != null) {
            return task;
        }
        return DownloadTaskStore.getInstance().getTask(taskId);
    }

    @Nullable
    public DownloadTask findDownloadBySource(String sourceId) {
        // Same fallback as findDownload, but starting from the source id; the store is searched
        // when the id is unknown or its runnable is gone.
        Long taskId = idBySourceId.get(sourceId);
        DownloadTask task = null;
        if (taskId != null) {
            task = getDownload(taskId);
        }
        if (task != null) {
            return task;
        }
        return DownloadTaskStore.getInstance().findTask(sourceId, null);
    }

    public boolean isQueued(Long taskId) {
        return counters.isQueued(taskId);
    }

    public boolean isActive(Long taskId) {
        return counters.isActive(taskId);
    }

    public boolean isPaused(Long taskId) {
        return counters.isPaused(taskId);
    }

    /**
     * Applies the state to every registered task that is not paused, stopped or completed. The
     * ConcurrentHashMap key set is weakly consistent, so removals triggered by setDownloadState
     * during the loop do not throw.
     */
    public void setStateForAll(DownloadState state, TaskError errorInfo) {
        for (Long taskId : ((AbstractMap<Long, app.download2.DownloadTask>) downloadTasks).keySet()) {
            DownloadTask task = getDownload(taskId);
            if (task != null && !task.isPaused() && !task.isStopped() && !task.isCompleted()) {
                setDownloadState(task, state, errorInfo);
            }
        }
    }

    /**
     * Acts only when a network is available and the configured connection type allows it; each
     * stored task in the finishing state is then set to RESUME and restarted, and startDownload
     * runs even if setDownloadState changed nothing.
     */
    public void resumeOnConnect() {
        if (ConnectionHelper.isNetworkAvailable(false) && ConnectionHelper.isConnectionAllowed(getDownloadComponent().getOptions().getConnectionType())) {
            ArrayList<DownloadTask> tasks = (ArrayList<DownloadTask>) DownloadTaskStore.getInstance().getTasks();
            if (!tasks.isEmpty()) {
                for (DownloadTask task : tasks) {
                    if (task.isFinishing()) {
                        setDownloadState(task, DownloadState.RESUME, null);
                        startDownload(task);
                    }
                }
            }
        }
    }

    /**
     * The segment's new state is saved in SegmentManager even when the task's runnable is no
     * longer registered; only a registered runnable is told the segment is done.
     */
    public void updateTask(DownloadTask task, Segment segment, DownloadState state) {
        segment.setState(state);
        SegmentManager.getInstance().updateSegment(segment);
        app.download2.DownloadTask downloadTask = downloadTasks.get(task.getTaskId());
        if (downloadTask != null) {
            downloadTask.onSegmentDone(segment);
        }
    }

    /**
     * Holds the task's write lock for the whole change, keeping state, error info, store update
     * and broadcasts together. Setting the current state again does nothing, and a STOPPED task
     * never leaves that state here. COMPLETED sends download_complete before download_status.
     */
    public void setDownloadState(DownloadTask task, DownloadState downloadState, TaskError errorInfo) {
        task.getLock().writeLock().lock();
        try {
            if (task.getState() != downloadState && task.getState() != DownloadState.STOPPED) {
                task.setState(downloadState);
                task.setErrorInfo(errorInfo);
                DownloadTaskStore.getInstance().updateTask(task);

                Log.d("DownloadController", task.toString());
                if (task.getState() == DownloadState.COMPLETED) {
                    sendBroadcast("download_complete", task);
                }
                sendBroadcast("download_status", task);
                switch (downloadState) {
                    // Stopping discards everything for the task: its registration, its saved
                    // segments and the temporary file in its folder.
                    case STOPPED:
                        removeDownload(task);
                        SegmentManager.getInstance().deleteSegments(task.getTaskId());
                        com.google.firebase.MergedHelpers.deleteFile(task.getFolderPath(), task.getTempFileName(), false);
                        break;
                    case COMPLETED:
                        removeDownload(task);
                        break;
                    // Paused or waiting tasks leave the maps and counters, so running them again
                    // needs a new startDownload call.
                    case PAUSED:
                    case WAIT_FOR_CONNECT:
                        removeDownload(task);
                        break;
                }
            }
        } finally {
            task.getLock().writeLock().unlock();
        }
    }
}
