/*
 * Bundles a target, an argument and an action code into one Runnable so that different UI, network
 * and analytics actions can be scheduled the same way. The meaning of target and argument depends
 * on the code, and each handler casts them to its own types. Some handlers move their work to
 * another thread: onto the UI thread, or off it, through PackageUtils.
 */
package app.dispatch2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;


import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.internal.instrument.crashshield.CrashShieldHandler;
import com.lanvilor.NewFolderDialog;
import com.lanvilor.SelectedItems;
import com.lanvilor.app.R;
import com.lanvilor.core.ThumbnailDownloader;
import com.lanvilor.platform.BatchOperation;
import com.lanvilor.sdk.apis.FilesRequestBuilder;
import com.lanvilor.sdk.wrapper.utils.PackageUtils;
import com.lanvilor.upload.FolderIdProvider;
import com.lanvilor.upload.ShareFileReceiver;

import app.udp.UdpClient;

/**
 * The codes are 0 for an analytics event, 1 for the new-folder dialog, 2 for a thumbnail request,
 * 3 for selected items, 4 for a batch operation and 5 for the UDP confirmation. Any other code
 * handles a share intent.
 */
public final class TaskRunnable implements Runnable {
   public final int action;
   public final Object argument;
   public final Object target;

   public TaskRunnable(Object target, Object argument, int action) {
      this.action = action;
      this.target = target;
      this.argument = argument;
   }

   private void processSelectedItems() {
      SelectedItems items = (SelectedItems)this.argument;
      // Hands the items to a RunnableGroup with code 6 and runs it on a non-UI thread.
      PackageUtils.runInNotUIThread(new androidx.activity.RunnableGroup(items, 6));
   }

   private void handleShareIntent() {
      ShareFileReceiver.handleShareIntent((ShareFileReceiver)this.target, (Intent)this.argument);
   }

   private void runBatchOperation() {
      BatchOperation.runBatch((BatchOperation)this.target, (BatchOperation.BatchCallback)this.argument);
   }

   private void handleMessage() {
      // Unlike the other handlers, this one casts the argument as the client and the target as the
      // string. This matches the two-argument constructor below.
      UdpClient.showConfirmation((UdpClient)this.argument, (String)this.target);
   }

   private void requestThumbnail() {
      String thumbnailId = (String)this.target;
      FilesRequestBuilder.ThumbnailSize size = (FilesRequestBuilder.ThumbnailSize)this.argument;
      Intent intent = new Intent("action_download_thumbnail");
      intent.putExtra("param_thumbnail_id", thumbnailId);
      // The hash extra is the cache key built from both the id and the size. The same id at two
      // sizes therefore gives two different keys.
      intent.putExtra("param_thumbnail_hash", ThumbnailDownloader.buildCacheKey(thumbnailId, size));
      // The broadcast goes through the local broadcast manager, so only receivers inside this app
      // process get it.
      PackageUtils.getLocalBroadcastManager().sendBroadcast(intent);
   }

   private void showNewFolderDialog() {
      FolderIdProvider view = (FolderIdProvider)this.target;
      Activity activity = (Activity)this.argument;
      // The folder id is read on the calling thread before posting. The dialog itself is then
      // built on the UI thread.
      String folderId = view.getFolderId();
      int titleRes = R.string.dialog_new_folder_title;
      PackageUtils.runInUIThread(() -> NewFolderDialog.showWithTitleRes(activity, folderId, titleRes));
   }

   private void logAppEvent() {
      String eventName = (String)this.target;
      Bundle parameters = (Bundle)this.argument;
      // Skips logging entirely once CrashShield has flagged this class. Any throwable from the
      // logger goes to the handler instead of escaping run().
      if (!CrashShieldHandler.isObjectCrashing(TaskRunnable.class)) {
         try {
            Context context = FacebookSdk.getApplicationContext();
            AppEventsLogger.newLogger(context).logEvent(eventName, parameters);
         } catch (Throwable e) {
            CrashShieldHandler.handleThrowable(e, TaskRunnable.class);
         }
      }
   }

   @Override
   public final void run() {
      int kind = this.action;
      // Each check peels off one code. For example, kind 5 fails the first five tests and reaches
      // handleMessage, while kind 7 fails all six and ends up in handleShareIntent.
      if (kind != 0) {
         if (kind != 1) {
            if (kind != 2) {
               if (kind != 3) {
                  if (kind != 4) {
                     if (kind != 5) {
                        this.handleShareIntent();
                     } else {
                        this.handleMessage();
                     }
                  } else {
                     this.runBatchOperation();
                  }
               } else {
                  this.processSelectedItems();
               }
            } else {
               this.requestThumbnail();
            }
         } else {
            this.showNewFolderDialog();
         }
      } else {
         this.logAppEvent();
      }
   }

   /**
    * Shortcut for action 5. It stores the client as the argument and the string as the target, the
    * order handleMessage expects.
    */
   public TaskRunnable(UdpClient handler, String target) {
      this.action = 5;
      this.argument = handler;
      this.target = target;
   }
}
