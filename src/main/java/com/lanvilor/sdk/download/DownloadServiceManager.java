/*
 * Process-wide client of the download service. The first getInstance call creates it with that
 * context and starts binding, and the connection callback stores the service once the binder
 * arrives. Until then isConnected is false, every call that needs the controller throws
 * IllegalStateException, and resumeDownloads does nothing. rebind either starts a new bind or,
 * when already bound, resumes downloads.
 */
package com.lanvilor.sdk.download;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.lanvilor.sdk.download.core.DownloadController;
import com.lanvilor.sdk.download.core.DownloadState;

import app.download.DownloadTask;

import control.DownloadCoordinator;

import app.download2.TaskError;

/**
 * Интерфейс управления сервисом закачек.
 */
public class DownloadServiceManager {

    private static DownloadServiceManager instance;

    public static final int STATE_UNBOUND = 0;

    private DownloadService service = null;
    private final Context context;
    private final DownloadServiceConnection connection = new DownloadServiceConnection();

    /**
     * Binding is asynchronous, so the service field is still null when the constructor returns.
     */
    DownloadServiceManager(Context context) {
        this.context = context;
        bindToService();
    }

    private void bindToService() {
        if (service == null) {
            final Intent i = new Intent(context, DownloadService.class);
            // BIND_AUTO_CREATE starts the service if it is not running, which runs its onCreate.
            context.bindService(i, connection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Only the context of the first call is kept; the contexts of later calls are ignored.
     */
    public static DownloadServiceManager getInstance(Context context) {
        if (instance == null) {
            synchronized (DownloadServiceManager.class) {
                if (instance == null) {
                    instance = new DownloadServiceManager(context);
                }
            }
        }

        return instance;
    }

    public int getDownloadCount() {
        return ((DownloadController) requireDownloader()).getPendingCount();
    }

    public DownloadCoordinator requireDownloader() {
        if (!isConnected()) throw new IllegalStateException("Download service not connected");
        return service.getDownloader();
    }

    /**
     * Снятие закачки.
     *
     * @param taskId идентификатор закачки
     * @return true при успешном снятии
     */
    public boolean cancelDownload(Long taskId) {
        DownloadController dc = (DownloadController) requireDownloader();
        final DownloadTask task = dc.findDownload(taskId);
        // Returns false with no change when the task is unknown, already stopped or completed.
        // Otherwise the task is stopped with a cancellation error naming InterruptedException.
        if (task == null || task.getState() == DownloadState.STOPPED || task.isCompleted()) {
            return false;
        }

        dc.setDownloadState(task, DownloadState.STOPPED,
            new TaskError(InterruptedException.class.getName(), "Canceled")
        );
        return true;
    }

    public void rebind() {
        if (service == null) {
            bindToService();
        } else {
            resumeDownloads();
        }
    }

    public boolean isConnected() {
        return service != null;
    }

    public void resumeDownloads() {
        if (isConnected()) {
            ((DownloadController) requireDownloader()).resumeOnConnect();
        }
    }

    private class DownloadServiceConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // A null binder is ignored, and so is any connection arriving while a service is
            // already stored, so the first one is kept.
            if (service == null || DownloadServiceManager.this.service != null) {
                return;
            }

            if (service instanceof DownloadService.DownloadBinder) {
                DownloadServiceManager.this.service = ((DownloadService.DownloadBinder) service).getService();
                Log.d("com.lanvilor.sdk.download.a", "Connected to DownloadService");
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d("com.lanvilor.sdk.download.a", "Disconnected from DownloadService");
            // Clearing the field makes isConnected false and lets rebind bind again.
            DownloadServiceManager.this.service = null;
        }
    }
}
