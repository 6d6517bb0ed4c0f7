/*
 * Routes callbacks from several listener interfaces to static handlers, passing along a receiver
 * and an argument stored at construction. Each callback casts the two objects to the types its
 * handler needs, so one instance serves only the callback that matches what it was built with.
 */
package app.dispatch2;

import callbacks.Invoker;

import com.facebook.appevents.internal.FileDownloadTask;
import com.lanvilor.client.CloudNotification;
import com.lanvilor.controllers.NotificationController;
import com.lanvilor.platform.BatchOperation;

import invites.InviteRequestBuilder;

import java.io.File;
import java.util.HashSet;

import referral.InviteSource;
import app.ui.NavigationTabsLoader;
import work.WorkItem;

public final class ListenerBridge 
		implements FileDownloadTask.Callback, WorkItem.Listener, BatchOperation.BatchCallback,
		NavigationTabsLoader.TabsListener, Invoker.Supplier {
   public final Object receiver;
   public final Object argument;

   public ListenerBridge(Object receiver, Object argument) {
      this.receiver = receiver;
      this.argument = argument;
   }

   @Override
   public void onComplete(File file) {
      // Facebook SDK ML rule-download callback (sets model and rule file on its package-private
      // ModelManager.TaskHandler and runs its onPostExecute); no project code creates it.
      throw new UnsupportedOperationException("onComplete: Facebook SDK internal lambda, carried by the real Facebook SDK");
   }

   @Override
   public Object get() {
      // Builds an invite request from the receiver, which is cast to InviteRequestBuilder, and the
      // argument, which is cast to InviteSource. Other stored types throw ClassCastException.
      return InviteRequestBuilder.build((InviteRequestBuilder)this.receiver, (InviteSource)this.argument);
   }

   @Override
   public void onChanged(HashSet uris) {
      // Passes the changed URI set along with the stored notification and Runnable, unchanged, to
      // NotificationController.
      NotificationController.handleChanges((CloudNotification)this.receiver, (Runnable)this.argument, uris);
   }
}
