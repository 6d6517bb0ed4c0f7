/*
 * Runs the upload machinery as a bound Android service and exposes itself through a static
 * instance set in onCreate and cleared in onDestroy. It owns the settings object, a receiver for
 * connection-state changes and one worker thread at a time, started on demand by startWorker and
 * stopped by shutdown. Receiver registration and broadcasts are redirected to
 * LocalBroadcastManager, so status updates stay inside the app process. It also keeps a concurrent
 * in-memory map of FileInfo objects keyed by their id.
 */
package com.lanvilor.sdk.upload;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.lanvilor.sdk.models.FileInfo;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.concurrent.ConcurrentHashMap;

public class UploadService extends Service {
	private ConnectionMonitorReceiver connectionMonitor = null;
	private UploadSettings uploadManager = null;
	private static UploadService instance;

	public class UploadBinder extends Binder {
		UploadService getService() {
			return UploadService.this;
		}
	}

	protected UploadQueueThread uploadWorker = null;
	private IBinder binder = new UploadBinder();
	private final ConcurrentHashMap<String, FileInfo> files = new ConcurrentHashMap<>(64);

	public static UploadService getInstance() {
		return instance;
	}

	/**
	 * Nulls each field it releases, so a second call from onDestroy after onTaskRemoved skips the
	 * worker, monitor and settings steps.
	 */
	private void shutdown() {
		if (uploadWorker != null) {
			synchronized (this) {
				if (uploadWorker != null) {
					if (!uploadWorker.isInterrupted()) uploadWorker.interrupt();
					uploadWorker = null;
				}
			}
		}
		UploadDbHelper.closeInstance();
		if (connectionMonitor != null) {
			connectionMonitor.unregister();
			connectionMonitor = null;
		}
		if (uploadManager != null) {
			// Settings are persisted before the reference is dropped.
			uploadManager.persist();
			uploadManager = null;
		}
	}

	public UploadSettings getUploadManager() {
		return uploadManager;
	}

	public void startWorker(boolean create) {
		// An existing worker is always woken, whatever create says; with create false and no
		// worker, nothing happens.
		UploadQueueThread worker = uploadWorker;
		if (worker != null) {
			worker.wakeUp();
		} else if (create && uploadWorker == null) {
			synchronized (this) {
				// Checked again under the lock so that two callers racing here start only one
				// thread.
				if (uploadWorker == null) {
					uploadWorker = new UploadQueueThread(this);
					uploadWorker.start();
				}
			}
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.i("UploadService", "Creating service...");
		// getInstance returns this service from here until onDestroy clears it.
		UploadService.instance = this;
		uploadManager = new UploadSettings(getApplicationContext());
		IntentFilter connectionFilter = new IntentFilter("connection_4shared_state_changed");
		ConnectionMonitorReceiver rec = new ConnectionMonitorReceiver(this);
		// Goes through the local override below, so the monitor hears only in-process broadcasts.
		registerReceiver(rec, connectionFilter);
		connectionMonitor = rec;
	}

	@Override
	public void onDestroy() {
		Log.i("UploadService", "Destroying service...");
		shutdown();
		instance = null;
		super.onDestroy();
	}

	@Override
	public void onTaskRemoved(Intent rootIntent) {
		Log.i("UploadService", "Destroying service (kill app)...");
		// Leaves instance set; only onDestroy clears it.
		shutdown();
		super.onTaskRemoved(rootIntent);
	}

	public UploadProvider getUploadProvider() {
		return UploadDbHelper.getInstance(getApplicationContext());
	}

	public void broadcastStatus(UploadInfo mUploadInfo) {
		Intent intent = new Intent(UploadStatusReceiver.ACTION_NOTIFY_UPLOAD);
		intent.putExtra(UploadStatusReceiver.UPLOAD_STATUS_TYPE, UploadStatusReceiver.STATUS_TYPE);
		// Carries the whole record as a Parcelable extra; UploadStatusReceiver dispatches it to
		// onStatusChanged.
		intent.putExtra(UploadStatusReceiver.UPLOAD_INFO, mUploadInfo);
		UploadService.this.sendBroadcast(intent);
	}

	/**
	 * Store FileInfo into files map
	 */
	public void addFile(FileInfo fileInfo) {
		// ConcurrentHashMap rejects null keys and values, so a null fileInfo or a FileInfo with a
		// null id throws NullPointerException.
		files.put(fileInfo.getId(), fileInfo);
	}

	/**
	 * Get FileInfo from files map
	 */
	public FileInfo getFile(String key) {
		return files.get(key);
	}

	/**
	 * Remove FileInfo from files map
	 * @param key FileInfo id
	 */
	public void removeFile(String key) {
		files.remove(key);
	}

	// Receivers and broadcasts are routed through the in-app broadcast helper

	@Override
	public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		LocalBroadcastManager.getInstance(this.getApplicationContext()).registerReceiver(receiver, filter);
		// Always null, so callers never get a sticky intent back from this method.
		return null;
	}

	@Override
	public void sendBroadcast(Intent intent) {
		// broadcastStatus also goes through this override, so status broadcasts go to
		// LocalBroadcastManager rather than the system.
		LocalBroadcastManager.getInstance(this.getApplicationContext()).sendBroadcast(intent);
	}

	@Override
	public void unregisterReceiver(BroadcastReceiver receiver) {
		LocalBroadcastManager.getInstance(this.getApplicationContext()).unregisterReceiver(receiver);
	}
}
