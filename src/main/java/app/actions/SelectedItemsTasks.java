/*
 * Queues a BackgroundTask of kind 5 for a selection and account name through
 * PackageUtils.runInBackground.
 */
package app.actions;

import app.background.BackgroundTask;

import com.lanvilor.SelectedItems;
import com.lanvilor.sdk.wrapper.utils.PackageUtils;

public class SelectedItemsTasks {

	public static void runInBackground(SelectedItems items, String accountName) {
		PackageUtils.runInBackground(new BackgroundTask(items, accountName, 5));
	}
}
