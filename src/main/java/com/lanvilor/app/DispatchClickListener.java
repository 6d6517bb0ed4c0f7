/*
 * Click listener that routes on dispatchId: 0 goes to SelectFolderActivity.showRenameDialog and
 * any other value to NewNameDialog.submitName, with owner and extra cast on each click to the
 * types that branch needs.
 */
package com.lanvilor.app;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.lanvilor.download.NewNameDialog;

public final class DispatchClickListener implements View.OnClickListener
{
	public final Object owner;
	public final Object extra;
	public final int dispatchId;

	public DispatchClickListener(Activity owner, Object extra, int dispatchId)
	{
		this.dispatchId = dispatchId;
		this.owner = owner;
		this.extra = extra;
	}

	@Override
	public final void onClick(View view)
	{
		switch (dispatchId)
		{
			case 0:
				SelectFolderActivity.showRenameDialog((SelectFolderActivity) owner, (TextView) extra, view);
				break;
				
			default:
				NewNameDialog.submitName((Activity) owner, (NewNameDialog) extra, view);
				break;
		}
	}
}
