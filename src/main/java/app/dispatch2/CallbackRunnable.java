/*
 * Packs a target object and an integer action code into one Runnable so that different deferred
 * calls can share one class. Code that posts work builds it with the target and code, and run()
 * later picks the handler by that code. Each handler casts the target to the type that its code
 * expects.
 */
package app.dispatch2;

import app.async.QueuedTask;
import app.async.TaskWrapper;
import app.async.TaskQueue;

import com.lanvilor.activities.ChapterActivity;
import com.lanvilor.core.ContentsCursor;
import com.lanvilor.core.ShareFolderPrefs;
import com.lanvilor.platform.OperationRecords;
import com.lanvilor.provider.CloudContract;
import com.lanvilor.sdk.wrapper.Api;

import jobs.Job;
import support.PendingWork;

/**
 * The action code must match the target's runtime type. A mismatched pair fails with
 * ClassCastException only when run() executes, not when the runnable is built.
 */
public final class CallbackRunnable implements Runnable {
   public final int action;
   public final Object target;

   public CallbackRunnable(Object target, int action) {
      this.action = action;
      this.target = target;
   }

   private void dispatchSync() {
      SyncCallbacks.dispatch((String)this.target);
   }

   private void processPendingWork() {
      PendingWork.process((PendingWork)this.target);
   }

   private void updateChapters() {
      ChapterActivity.updateViews((ChapterActivity)this.target);
   }

   private void applySharePrefs() {
      ShareFolderPrefs.loadFolder((ShareFolderPrefs)this.target);
   }

   private void runQueuedTask() {
      TaskQueue.runTask((QueuedTask)this.target);
   }

   /**
    * Logs the throwable and then throws it wrapped in a RuntimeException. The failure therefore
    * escapes run() on whichever thread runs it.
    */
   private void rethrowError() {
      Throwable error = (Throwable)this.target;
      TaskWrapper.logError("TaskWrapper", error);
      throw new RuntimeException(error);
   }

   private void recordOpened() {
      ContentsCursor cursor = (ContentsCursor)this.target;
      // The timestamp is taken when the runnable executes, not when it was created.
      OperationRecords.enqueueOperation(cursor.getSourceId(), CloudContract.OperationTypeValues.TYPE_OPENED, System.currentTimeMillis());
   }

   private void refreshApi() {
      ((Api)this.target).reset();
   }

   private void runJob() {
      Job.execute((Job)this.target);
   }

   @Override
   public final void run() {
      // Codes 0 to 7 each select one handler. Any other value, including a negative one, falls to
      // default and runs the target as a Job.
      switch(this.action) {
      case 0:
         this.dispatchSync();
         break;
      case 1:
         this.processPendingWork();
         break;
      case 2:
         this.updateChapters();
         break;
      case 3:
         this.applySharePrefs();
         break;
      case 4:
         this.runQueuedTask();
         break;
      case 5:
         this.rethrowError();
         break;
      case 6:
         this.recordOpened();
         break;
      case 7:
         this.refreshApi();
         break;
      default:
         this.runJob();
      }
   }
}
