/*
 * Describes one byte range of a task with its own state, progress, error and timestamp;
 * SegmentManager writes these as rows and reads them back. A new segment starts IN_QUEUE with
 * nothing loaded. Only state is volatile; the other fields are plain and have no locking of their
 * own.
 */
package app.download;

import com.lanvilor.sdk.download.core.DownloadState;

import app.download2.TaskError;
import text.MessageBuilder;

public class Segment {
    /**
     * The bounds are inclusive. SegmentManager sets end to begin plus the segment size minus 1,
     * and writes begin 0 with end -1 when the task size is zero or negative.
     */
    private long begin;
    private long end;
    private TaskError errorInfo;
    private long lastUpdatedTime = 0;
    private long loadedSize = 0;
    private volatile DownloadState state = DownloadState.IN_QUEUE;
    private Long segmentId;
    private final long taskId;

    /**
     * taskId is unboxed into a long, so a null argument throws NullPointerException.
     */
    public Segment(Long taskId) {
        this.taskId = taskId;
    }

    public long getBegin() {
        return this.begin;
    }

    public DownloadState getState() {
        return this.state;
    }

    public long getEnd() {
        return this.end;
    }

    public TaskError getErrorInfo() {
        return this.errorInfo;
    }

    public Long getSegmentId() {
        return this.segmentId;
    }

    public long getLastUpdatedTime() {
        return this.lastUpdatedTime;
    }

    public long getLoadedSize() {
        return this.loadedSize;
    }

    /**
     * Computes begin + loaded: begin 100 with 10 bytes loaded gives 110. With nothing loaded
     * it gives begin.
     */
    public long getNextPosition() {
        long loaded = this.loadedSize;
        // A negative loadedSize also gives begin.
        return loaded > 0 ? this.begin + loaded : this.begin;
    }

    public long getTaskId() {
        return this.taskId;
    }

    /**
     * True for ERROR, PAUSED and WAIT_FOR_CONNECT only. Every other state, including IN_QUEUE and
     * COMPLETED, gives false.
     */
    public boolean isPausedOrFailed() {
        switch (this.state) {
            case ERROR:
            case PAUSED:
            case WAIT_FOR_CONNECT:
                return true;
            default:
                return false;
        }
    }

    public void addLoadedSize(long size) {
        this.loadedSize += size;
    }

    /**
     * Uses the same set of states as DownloadTask.isActive.
     */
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

    public void setBegin(long begin) {
        this.begin = begin;
    }

    public void setState(DownloadState downloadState) {
        this.state = downloadState;
    }

    public void setEnd(long end) {
        this.end = end;
    }

    public void setErrorInfo(TaskError taskError) {
        this.errorInfo = taskError;
    }

    public void setSegmentId(Long segmentId) {
        this.segmentId = segmentId;
    }

    public void setLastUpdatedTime(long time) {
        this.lastUpdatedTime = time;
    }

    public void setLoadedSize(long size) {
        this.loadedSize = size;
    }

    @Override
    public String toString() {
        // Leaves out errorInfo and lastUpdatedTime.
        StringBuilder builder = MessageBuilder.create("Segment{id=");
        builder.append(this.segmentId);
        builder.append(", taskId=");
        builder.append(this.taskId);
        builder.append(", begin=");
        builder.append(this.begin);
        builder.append(", end=");
        builder.append(this.end);
        builder.append(", downloadState=");
        builder.append(this.state.name());
        builder.append(", loadedSize=");
        builder.append(this.loadedSize);
        builder.append('}');
        return builder.toString();
    }
}
