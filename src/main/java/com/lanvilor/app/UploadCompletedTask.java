/*
 * Receiver task that logs an Upload - Done event and marks itself received when the intent reports
 * a COMPLETED upload status; any other intent is ignored.
 */
package com.lanvilor.app;

import android.content.Intent;

import com.lanvilor.sdk.upload.UploadInfo;
import com.lanvilor.sdk.wrapper.utils.PackageUtils;

/*package*/ class UploadCompletedTask extends PackageUtils.ReceiverRunnable
{
	final SelectLocalFilesFragment parent;

	UploadCompletedTask(SelectLocalFilesFragment fragment)
	{
		super();
		parent = fragment;
	}

	@Override
	public void run()
	{
		Intent intent = getIntent();
		if (intent == null) return;

		UploadInfo uploadInfo = intent.getParcelableExtra("upload.info");
		// The status-type check runs first, so the upload info is read only on status messages,
		// and those must carry upload.info or the status read throws.
		if (("status.type.status".equals(intent.getStringExtra("status.type")) &&
			uploadInfo.getStatus() == UploadInfo.UploadStatus.COMPLETED))
		{
			parent.trackSelectEvent("Upload - Done");
			setReceived();
		}
	}
}
