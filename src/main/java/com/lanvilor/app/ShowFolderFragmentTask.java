/*
 * Activity-bound task that loads a FilesFragment into the folder picker's content frame, with the
 * folder mode and path as arguments and a fixed view type of 1.
 */
package com.lanvilor.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.lanvilor.FilesFragment;
import com.lanvilor.sdk.wrapper.utils.PackageUtils;

/*package*/ class ShowFolderFragmentTask extends PackageUtils.ActivityRunnable
{
	final SelectFolderActivity folderActivity;
	final int folderMode;
	final String folderPath;

	ShowFolderFragmentTask(final SelectFolderActivity folderActivity, final Activity activity, int folderMode, String folderPath)
	{
		super(activity);
		this.folderActivity = folderActivity;
		this.folderMode = folderMode;
		this.folderPath = folderPath;
	}

	@Override
	public void run(Activity activity)
	{
		Bundle bundle = new Bundle();
		bundle.putInt("arg_mode", folderMode);
		bundle.putString("arg_folder", folderPath);
		bundle.putInt("arg_view_type", 1);

		// The activity must be a FragmentActivity or the cast throws.
		FragmentManager manager = ((FragmentActivity)activity).getSupportFragmentManager();
		Fragment newFragment = new FilesFragment();
		newFragment.setArguments(bundle);

		// The picker's intent is swapped for an empty one, so its launch extras are no longer seen
		// through getIntent().
		folderActivity.setIntent(new Intent());

		FragmentTransaction transaction = manager.beginTransaction();
		transaction.replace(
				R.id.select_folder_content_frame,
				newFragment,
				null);

		// Commits at once and is allowed even after state has been saved, so a late run is not
		// rejected, though the change can be lost if the activity is later restored.
		transaction.commitNowAllowingStateLoss();
	}
}
