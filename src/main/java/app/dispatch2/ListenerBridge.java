package app.dispatch2;

import callbacks.Invoker;

import com.facebook.appevents.ml.ModelManager;
import com.lanvilor.client.CloudNotification;
import com.lanvilor.controllers.NotificationController;
import com.lanvilor.platform.BatchOperation;

import invites.InviteRequestBuilder;

import java.io.File;
import java.util.HashSet;

import ml.MlModel;
import referral.InviteSource;
import app.ui.NavigationTabsLoader;
import work.WorkItem;

public final class ListenerBridge 
		implements ModelFileDownloader.Callback, WorkItem.Listener, BatchOperation.BatchCallback,
		NavigationTabsLoader.TabsListener, Invoker.Supplier {
   public final Object receiver;
   public final Object argument;

   public ListenerBridge(Object receiver, Object argument) {
      this.receiver = receiver;
      this.argument = argument;
   }

   @Override
   public void onComplete(File file) {
      ModelManager.a_2 slave = (ModelManager.a_2)this.receiver;
      MlModel model = (MlModel)this.argument;
      slave.i(model);
      slave.k(file);
      Runnable runnable = ModelManager.a_2.a(slave);
      if (runnable != null) {
         runnable.run();
      }
   }

   @Override
   public Object get() {
      return InviteRequestBuilder.build((InviteRequestBuilder)this.receiver, (InviteSource)this.argument);
   }

   @Override
   public void onChanged(HashSet var1) {
      NotificationController.handleChanges((CloudNotification)this.receiver, (Runnable)this.argument, var1);
   }
}
