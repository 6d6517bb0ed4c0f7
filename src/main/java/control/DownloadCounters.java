package control;

import app.download.DownloadTask;

import com.lanvilor.sdk.download.core.DownloadState;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Totals of the download engine since the last batch began: the tasks of the batch (pending, which
 * the notification and the Downloading screen count as all downloads), those not yet released,
 * and the ids released as completed, paused or failed. The caller holds the lock of this object
 * around every change.
 */
public class DownloadCounters {

    private final Map<Long, DownloadTask> pending = new HashMap<>();
    private final Set<Long> running = new HashSet<>();
    private final Set<Long> completed = new HashSet<>();
    private final Set<Long> paused = new HashSet<>();
    private final Set<Long> errors = new HashSet<>();

    /**
     * A new batch begins when every task of the last one has been released.
     */
    public synchronized boolean needsReset() {
        return running.isEmpty() && !pending.isEmpty();
    }

    /**
     * Drops the finished totals. Paused tasks stay counted until they start again.
     */
    public synchronized void reset() {
        pending.keySet().retainAll(paused);
        completed.clear();
        errors.clear();
    }

    public synchronized void add(DownloadTask task) {
        Long taskId = task.getTaskId();
        completed.remove(taskId);
        paused.remove(taskId);
        errors.remove(taskId);
        pending.put(taskId, task);
        running.add(taskId);
    }

    /**
     * Files the released task under the state it ends in. A stopped task is counted nowhere.
     */
    public synchronized void remove(DownloadTask task) {
        Long taskId = task.getTaskId();
        running.remove(taskId);
        switch (task.getState()) {
            case COMPLETED:
                completed.add(taskId);
                break;
            case PAUSED:
            case WAIT_FOR_CONNECT:
                paused.add(taskId);
                break;
            case ERROR:
                errors.add(taskId);
                break;
            default:
                break;
        }
    }

    public synchronized int getPendingCount() {
        return pending.size();
    }

    public synchronized int getCompletedCount() {
        return completed.size();
    }

    public synchronized int getPausedCount() {
        return paused.size();
    }

    /**
     * Failed tasks are not released (the worker retries them), so unreleased tasks now in ERROR
     * count as well.
     */
    public synchronized int getErrorCount() {
        int count = errors.size();
        for (Long taskId : running) {
            if (pending.get(taskId).getState() == DownloadState.ERROR) {
                count++;
            }
        }
        return count;
    }

    public synchronized boolean isQueued(Long taskId) {
        DownloadTask task = pending.get(taskId);
        return task != null && task.isInQueue();
    }

    public synchronized boolean isActive(Long taskId) {
        DownloadTask task = pending.get(taskId);
        return task != null && task.isActive();
    }

    public synchronized boolean isPaused(Long taskId) {
        return paused.contains(taskId);
    }
}
