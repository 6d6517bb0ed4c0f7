/*
 * Holds one download's identity, paths, progress and state for use across threads. State is
 * volatile and is changed under the task's monitor, the loaded byte count is atomic, and a
 * ConditionVariable lets callers wait while the task is DOWNLOADING. An ExtraParams string map
 * carries the cache file path, the keep-alive choice and per-error-class counts, so all of these
 * travel with copy(). One constructor takes an explicit source id and type; the other derives the
 * source id from the URI and fixes the type to TYPE_URL.
 */
package app.download;

import android.net.Uri;
import android.os.ConditionVariable;
import android.text.TextUtils;

import com.lanvilor.sdk.download.core.DownloadKeepAlive;
import com.lanvilor.sdk.download.core.DownloadState;
import com.lanvilor.sdk.download.core.DownloadType;

import app.dispatch.FilterFactory;
import app.download2.TaskError;
import com.lanvilor.utils.Md5Utils;
import text.TextFormatter;
import text.MessageBuilder;

import java.io.File;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class DownloadTask {
    private File cacheFile;
    /**
     * Atomic so that concurrent addLoadedSize calls never lose an increment. It is read through
     * getLoadedSize, which reports size instead once the task is COMPLETED.
     */
    private final AtomicLong loadedSize;
    /**
     * Open whenever the state is anything but DOWNLOADING. It starts open, so waitForReady on a
     * fresh task returns at once.
     */
    private final ConditionVariable readyCondition;
    /**
     * No method here takes this lock; callers get it through getLock to coordinate, and copy()
     * gives the copy a new lock of its own.
     */
    private final ReentrantReadWriteLock lock;
    private DownloadType downloadType;
    private Uri downloadUri;

    public static class ExtraParams extends HashMap<String, String> {
    }

    private TaskError errorInfo;
    private final String folderPath;
    private final String name;
    private long lastUpdatedTime;
    private Uri contentUri;
    private final ExtraParams extraParams;
    /**
     * Volatile so the unsynchronized getters and is* checks see the latest value written by
     * setState.
     */
    private volatile DownloadState state;
    private final String sourceId;
    private Long taskId = null;
    private long size = 0;
    private long startedTime = 0;

    public DownloadTask(String sourceId, String folderPath, String name, DownloadType downloadType) {
        this.state = DownloadState.NONE;
        this.lastUpdatedTime = 0;
        this.downloadUri = null;
        this.extraParams = new ExtraParams();
        this.contentUri = null;
        this.cacheFile = null;
        this.loadedSize = new AtomicLong(0);
        this.readyCondition = new ConditionVariable(true);
        this.lock = new ReentrantReadWriteLock();
        this.sourceId = sourceId;
        this.folderPath = folderPath;
        this.name = name;
        this.downloadType = downloadType;
    }

    public boolean isCompleted() {
        return this.state == DownloadState.COMPLETED;
    }

    public boolean isActive() {
        switch (this.state) {
            case INIT:
            case READY:
            case RESUME:
            case DOWNLOADING:
            case DOWNLOAD_FINISHED:
            case CHECK_MD5:
            case RENAME_TMP_FILE:
                return true;
            default:
                return false;
        }
    }

    public boolean isInQueue() {
        return this.state == DownloadState.IN_QUEUE;
    }

    public boolean isPaused() {
        return this.state == DownloadState.PAUSED;
    }

    public boolean isStopped() {
        return this.state == DownloadState.STOPPED;
    }

    /**
     * Keeps the field and the "cacheFile" extra in step: a file stores its absolute path and null
     * removes the key. Returns this for chaining.
     */
    public DownloadTask setCacheFile(File file) {
        this.cacheFile = file;
        if (file != null) {
            this.extraParams.put("cacheFile", file.getAbsolutePath());
        } else {
            this.extraParams.remove("cacheFile");
        }
        return this;
    }

    public void setContentUri(Uri uri) {
        this.contentUri = uri;
    }

    /**
     * The monitor keeps each call's state write and condition update together, so concurrent calls
     * cannot interleave them. Setting the current state again does nothing. A move into
     * DOWNLOADING closes the condition and any other move opens it.
     */
    public void setState(DownloadState downloadState) {
        synchronized (this) {
            if (this.state != downloadState) {
                this.state = downloadState;
                if (this.state == DownloadState.DOWNLOADING) {
                    this.readyCondition.close();
                } else {
                    this.readyCondition.open();
                }
            }
        }
    }

    public void setDownloadType(DownloadType downloadType) {
        this.downloadType = downloadType;
    }

    public void setDownloadUri(Uri uri) {
        this.downloadUri = uri;
    }

    public void setErrorInfo(TaskError taskError) {
        this.errorInfo = taskError;
    }

    public void setTaskId(Long taskId) {
        this.taskId = taskId;
    }

    public void setKeepAlive(DownloadKeepAlive downloadKeepAlive) {
        // Stores the enum ordinal as text, which getKeepAlive parses back, so reordering
        // DownloadKeepAlive changes what stored values mean. A null argument throws.
        this.extraParams.put("KEY_EXTRAS_KEEP_ALIVE", String.valueOf(downloadKeepAlive.ordinal()));
    }

    public void setLastUpdatedTime(long time) {
        this.lastUpdatedTime = time;
    }

    public void setLoadedSize(long size) {
        this.loadedSize.set(size);
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setStartedTime(long time) {
        this.startedTime = time;
    }

    /**
     * Blocks only while the condition is closed, that is while the state is DOWNLOADING. It
     * returns when setState leaves that state or after 3000 ms. The timeout result is discarded,
     * so the caller cannot tell which one happened.
     */
    public void waitForReady() {
        this.readyCondition.block(3000);
    }

    /**
     * Builds an independent task with its own lock, condition and counter. The count is taken
     * through getLoadedSize, so a COMPLETED source passes on its full size. setState is used so
     * the copy's condition matches its state, and setCacheFile runs after putAll so the
     * "cacheFile" extra follows the copied field.
     */
    public DownloadTask copy() {
        DownloadTask downloadTask = new DownloadTask(this.sourceId, this.folderPath, this.name, this.downloadType);
        downloadTask.taskId = this.taskId;
        downloadTask.size = this.size;
        long currentLoaded = getLoadedSize();
        downloadTask.loadedSize.set(currentLoaded);
        downloadTask.setState(this.state);
        downloadTask.startedTime = this.startedTime;
        downloadTask.lastUpdatedTime = this.lastUpdatedTime;
        downloadTask.downloadUri = this.downloadUri;
        downloadTask.errorInfo = this.errorInfo;
        downloadTask.extraParams.putAll(this.extraParams);
        downloadTask.contentUri = this.contentUri;
        downloadTask.setCacheFile(this.cacheFile);
        return downloadTask;
    }

    public boolean hasCacheFile() {
        return this.cacheFile != null;
    }

    public File getCacheFile() {
        return this.cacheFile;
    }

    public Uri getContentUri() {
        return this.contentUri;
    }

    public DownloadState getState() {
        return this.state;
    }

    public DownloadType getDownloadType() {
        return this.downloadType;
    }

    public Uri getDownloadUri() {
        return this.downloadUri;
    }

    public TaskError getErrorInfo() {
        return this.errorInfo;
    }

    public ExtraParams getExtraParams() {
        return this.extraParams;
    }

    public String getFolderPath() {
        return this.folderPath;
    }

    public Long getTaskId() {
        return this.taskId;
    }

    public DownloadKeepAlive getKeepAlive() {
        // A missing key yields DEFAULT. A stored value that is not an integer makes
        // Integer.parseInt throw NumberFormatException.
        String value = this.extraParams.get("KEY_EXTRAS_KEEP_ALIVE");
        return value != null ? DownloadKeepAlive.valueOf(Integer.parseInt(value)) : DownloadKeepAlive.DEFAULT;
    }

    public long getLastUpdatedTime() {
        return this.lastUpdatedTime;
    }

    public long getLoadedSize() {
        // With size 1000 and a counter of 990, this reads 1000 when COMPLETED and 990 in every
        // other state.
        return this.state == DownloadState.COMPLETED ? this.size : this.loadedSize.get();
    }

    public ReadWriteLock getLock() {
        return this.lock;
    }

    public String getName() {
        return this.name;
    }

    public long getSize() {
        return this.size;
    }

    public String getSourceId() {
        return this.sourceId;
    }

    /**
     * The source id is the MD5 of the URI text, so tasks built from the same URI share it. The
     * type is always TYPE_URL, and uri must be non-null.
     */
    public DownloadTask(Uri uri, String folderPath, String name) {
        this.state = DownloadState.NONE;
        this.lastUpdatedTime = 0;
        this.downloadUri = null;
        this.extraParams = new ExtraParams();
        this.contentUri = null;
        this.cacheFile = null;
        this.loadedSize = new AtomicLong(0);
        this.readyCondition = new ConditionVariable(true);
        this.lock = new ReentrantReadWriteLock();
        this.sourceId = Md5Utils.md5(uri.toString());
        this.folderPath = folderPath;
        this.name = name;
        this.downloadUri = uri;
        this.downloadType = DownloadType.TYPE_URL;
    }

    public long getStartedTime() {
        return this.startedTime;
    }

    public File getFinalFile() {
        return new File(this.folderPath, this.name);
    }

    /**
     * Sits in the same folder as getFinalFile, so moving between the two stays within one
     * directory.
     */
    public File getTempFile() {
        return new File(this.folderPath, getTempFileName());
    }

    public String getTempFileName() {
        return TextFormatter.concat(MessageBuilder.create("."), this.name, ".4tmp");
    }

    public boolean hasContentUri() {
        return this.contentUri != null;
    }

    public boolean isFinishing() {
        // States are matched by their ordinal values
        switch (this.state.ordinal()) {
            // These ordinals depend on the declaration order of DownloadState, so adding or
            // reordering constants changes which states they match.
            case 13:
            case 11:
            case 5:
            case 12:
                return true;
            default:
                return false;
        }
    }

    public void addLoadedSize(long size) {
        this.loadedSize.addAndGet(size);
    }

    /**
     * Counts repeats of the current error, keyed in extraParams by the error's class name. With no
     * errorInfo it returns 0 and stores nothing. Otherwise a missing or empty entry counts as 0,
     * so the first call stores and returns 1, and a stored "2" becomes 3.
     */
    public int incrementErrorCount() {
        TaskError taskError = this.errorInfo;
        int i = 0;
        if (taskError != null) {
            if (taskError != null) {
                String count = this.extraParams.get(taskError.getClassName());
                if (!TextUtils.isEmpty(count)) {
                    i = Integer.parseInt(count);
                }
            }
            i++;
            this.extraParams.put(taskError.getClassName(), String.valueOf(i));
        }
        return i;
    }

    @Override
    public String toString() {
        StringBuilder builder = MessageBuilder.create("Task{id=");
        builder.append(this.taskId);
        builder.append(", sourceId='");
        FilterFactory.appendField(builder, this.sourceId, '\'', ", folderPath='");
        FilterFactory.appendField(builder, this.folderPath, '\'', ", name='");
        FilterFactory.appendField(builder, this.name, '\'', ", downloadType=");
        builder.append(this.downloadType.name());
        builder.append(", downloadState=");
        builder.append(this.state.name());
        builder.append(", errorInfo=");
        TaskError taskError = this.errorInfo;
        builder.append(taskError != null ? taskError.toString() : "");
        builder.append(", size=");
        builder.append(this.size);
        builder.append(", loadedSize=");
        // Appends the raw counter rather than getLoadedSize, so a COMPLETED task shows the counter
        // here, not its size.
        builder.append(this.loadedSize);
        builder.append(", startedTime=");
        builder.append(this.startedTime);
        builder.append(", lastUpdatedTime=");
        builder.append(this.lastUpdatedTime);
        builder.append(", cacheFile=");
        File file = this.cacheFile;
        builder.append(file != null ? file.getAbsolutePath() : "");
        builder.append(", extraParams=");
        builder.append(this.extraParams.toString());
        builder.append(", downloadUrl='");
        builder.append(this.downloadUri);
        builder.append('\'');
        builder.append('}');
        return builder.toString();
    }
}
