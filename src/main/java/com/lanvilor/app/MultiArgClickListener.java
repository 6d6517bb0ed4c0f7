/*
 * Click listener that serves two screens and picks its target by dispatchId: 0 goes to
 * SelectFolderActivity.onRenameConfirmed and any other id to UpdateDialogFragment.onInstallClick.
 * The owner and both extras are stored untyped and cast on click, so their types must match the
 * chosen id or the click throws ClassCastException.
 */
package com.lanvilor.app;

import dispatch.RenameDialog;

import app.dialogs.UpdateDialogFragment;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

public final class MultiArgClickListener implements View.OnClickListener
{
	public final int dispatchId;
	public final Object owner;
	public final Object firstExtra;
	public final Object secondExtra;

	public MultiArgClickListener(Object owner, Object firstExtra, Object secondExtra, int dispatchId)
	{
		this.dispatchId = dispatchId;
		this.owner = owner;
		this.firstExtra = firstExtra;
		this.secondExtra = secondExtra;
	}

	@Override
	public final void onClick(View view)
	{
		switch (dispatchId)
		{
			case 0:
				SelectFolderActivity.onRenameConfirmed(
						(SelectFolderActivity) owner, (RenameDialog) firstExtra, (TextView) secondExtra, view);
				break;
				
			default:
				UpdateDialogFragment.onInstallClick(
						(UpdateDialogFragment) owner, (Context) firstExtra, (String) secondExtra, view);
				break;
		}
	}
}
