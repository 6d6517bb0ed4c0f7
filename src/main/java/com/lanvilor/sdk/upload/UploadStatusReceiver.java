/*
 * Listens for upload broadcasts and splits them by a type extra into status and progress
 * callbacks, which subclasses override; both default to doing nothing. createFilter matches only
 * the action, and each intent it receives should carry an UploadInfo parcel plus the type string.
 */
package com.lanvilor.sdk.upload;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

public class UploadStatusReceiver extends BroadcastReceiver {
	public static final String ACTION_NOTIFY_UPLOAD = "upload.status";
	public static final String UPLOAD_INFO = "upload.info";
	public static final String UPLOAD_STATUS_TYPE = "status.type";
	/**
	 * Resolves to "status.type.status"; PROGRESS_TYPE below resolves to "status.type.progress".
	 */
	public static final String STATUS_TYPE = UPLOAD_STATUS_TYPE + ".status";
	public static final int DEFAULT_FLAGS = 0;
	public static final String PROGRESS_TYPE = UPLOAD_STATUS_TYPE + ".progress";

	public static IntentFilter createFilter() {
		return new IntentFilter(UploadStatusReceiver.ACTION_NOTIFY_UPLOAD);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		UploadInfo uploadInfo = intent.getParcelableExtra(UPLOAD_INFO);
		String statusType = intent.getStringExtra(UPLOAD_STATUS_TYPE);

		if (uploadInfo == null || statusType == null) {
			Log.e("UploadStatusReceiver", "uploadInfo == null || statusType == null");
			return;
		}
		// Any other type value is ignored without logging.
		if (statusType.equals(STATUS_TYPE)) {
			onStatusChanged(uploadInfo);
		} else if (statusType.equals(PROGRESS_TYPE)) {
			onProgressChanged(uploadInfo);
		}
	}

	protected void onStatusChanged(UploadInfo uploadInfo) {
	}

	protected void onProgressChanged(UploadInfo uploadInfo) {
	}
}
