package com.lanvilor.dialogs;

import com.lanvilor.app.R;
import com.lanvilor.utils.Logger;

final class ExportFileDialogFragment$4 implements Runnable
  {

    private long downloaded;
    private long total;

    ExportFileDialogFragment$4(ExportFileDialogFragment fragment, long downloaded, long total)
    {
      this.fragment = fragment;
      this.downloaded = downloaded;
      this.total = total;
    }

    @Override
    public final void run()
    {
      // Nothing happens until the fragment's item view exists.
      if (fragment.itemView != null)
    	  if (downloaded > 0) {
    		  // The first positive byte count switches the bar from indeterminate to determinate.
    		  // For example, 512 of 2048 bytes shows a quarter.
    		  fragment.itemView.setIndeterminate(false);
    	      fragment.itemView.setProgress(downloaded, total);
    		  fragment.itemView.setSizeInfo(total);
    		  fragment.itemView.setProgressInfo(Logger.formatProgress(downloaded, total));
    	  } else {
    		  // With zero or fewer bytes, the bar stays indeterminate and shows the waiting text
    		  // again.
    		  fragment.itemView.setIndeterminate(true);
    		  fragment.itemView.setAdvInfo(fragment.getString(android.support.customtabs.MergedHelpers.isWaitingForWifi() ? R.string.waiting_for_wifi : R.string.loading_in_queue));
    	  }
    }
    
    private ExportFileDialogFragment fragment;
  }
