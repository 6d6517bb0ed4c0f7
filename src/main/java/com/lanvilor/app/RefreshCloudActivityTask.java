/*
 * Receiver task that, when BaseActivity's current activity is a CloudActivity, switches it to its
 * feed and marks itself received; otherwise it does nothing and stays unmarked. The fragment
 * passed to the constructor is not kept.
 */
package com.lanvilor.app;

import androidx.appcompat.app.AppCompatActivity;

import com.lanvilor.CloudActivity;
import com.lanvilor.activities.BaseActivity;
import com.lanvilor.sdk.wrapper.utils.PackageUtils;

/*package*/ class RefreshCloudActivityTask extends PackageUtils.ReceiverRunnable
{
	RefreshCloudActivityTask(SelectLocalFilesFragment fragment)
	{
	}

	@Override
	public void run()
	{
		AppCompatActivity activity = BaseActivity.getCurrentActivity();
		if (activity instanceof CloudActivity)
		{
			((CloudActivity) activity).showFeed();
			setReceived();
		}
	}
}
