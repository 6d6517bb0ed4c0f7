package app.dispatch2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import browser.FolderView;

import com.facebook.appevents.AppEventsLogger;
import com.lanvilor.NewFolderDialog;
import com.lanvilor.SelectedItems;
import com.lanvilor.app.R$string;
import com.lanvilor.core.ThumbnailDownloader;
import com.lanvilor.platform.BatchOperation;
import com.lanvilor.sdk.apis.FilesRequestBuilder;
import com.lanvilor.sdk.wrapper.utils.PackageUtils;
import com.lanvilor.upload.ShareFileReceiver;

import handlers.MessageHandler;
import sdk.ContextProvider;
import shield.ExceptionHandler;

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
      PackageUtils.runInNotUIThread(new androidx.activity.d_2(items, 6));
   }

   private void handleShareIntent() {
      ShareFileReceiver.processIntent((ShareFileReceiver)this.target, (Intent)this.argument);
   }

   private void runBatchOperation() {
      BatchOperation.execute((BatchOperation)this.target, (BatchOperation.BatchCallback)this.argument);
   }

   private void handleMessage() {
      MessageHandler.handle((MessageHandler)this.argument, (String)this.target);
      // the handler never returns normally
      throw null;
   }

   private void requestThumbnail() {
      String thumbnailId = (String)this.target;
      FilesRequestBuilder.ThumbnailSize size = (FilesRequestBuilder.ThumbnailSize)this.argument;
      Intent intent = new Intent("action_download_thumbnail");
      intent.putExtra("param_thumbnail_id", thumbnailId);
      intent.putExtra("param_thumbnail_hash", ThumbnailDownloader.getThumbnailHash(thumbnailId, size));
      PackageUtils.getLocalBroadcastManager().d(intent);
   }

   private void showNewFolderDialog() {
      FolderView view = (FolderView)this.target;
      Activity activity = (Activity)this.argument;
      String folderId = view.getFolderId();
      int titleRes = R$string.dialog_new_folder_title;
      PackageUtils.runInUIThread(() -> NewFolderDialog.show(activity, folderId, titleRes));
   }

   private void logAppEvent() {
      String eventName = (String)this.target;
      Bundle parameters = (Bundle)this.argument;
      if (!ExceptionHandler.isObjectCrashing(AppEventDispatcher.class)) {
         try {
            Context context = ContextProvider.getApplicationContext();
            new AppEventsLogger(context, null, null, null).c(eventName, parameters);
         } catch (Throwable e) {
            ExceptionHandler.handleThrowable(e, AppEventDispatcher.class);
         }
      }
   }

   @Override
   public final void run() {
      int kind = this.action;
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

   public TaskRunnable(MessageHandler handler, String target) {
      this.action = 5;
      this.argument = handler;
      this.target = target;
   }
}
