/*
 * A Runnable that picks its work by kind. Each case casts the stored target and passes it to a
 * static method on the matching type. Kind 3 expects an Intent rather than a controller. Kind 0,
 * and any kind other than 1 to 4, reaches the default branch, which expects a CloudSyncAdapter.
 */
package com.artifex.mupdfdemo;

import android.content.Intent;

import app.sync.CloudSyncAdapter;

import com.lanvilor.LicenseActivity;
import com.lanvilor.controllers.ForSharedReaderController;
import com.lanvilor.controllers.OpenBookController;
import com.lanvilor.sdk.wrapper.utils.SerialExecutor;

public final class RunnableDispatcher implements Runnable {
	public final int kind;
	public final Object target;

	public RunnableDispatcher(Object target, int kind) {
		this.kind = kind;
		this.target = target;
	}

	@Override
	public final void run() {
		switch (kind) {
			default:
				CloudSyncAdapter.runTask((CloudSyncAdapter) target);
				return;
			case 1:
				SerialExecutor.SerialRunnable.runTask((SerialExecutor.SerialRunnable) target);
				return;
			case 2:
				LicenseActivity.showLicenseText((LicenseActivity) target);
				return;
			case 3:
				ForSharedReaderController.runTask((Intent) target);
				return;
			case 4:
				OpenBookController.runTask((OpenBookController) target);
				return;
		}
	}
}
