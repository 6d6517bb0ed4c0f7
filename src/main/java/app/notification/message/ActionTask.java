/*
 * Wraps one of several fixed actions as a Task, picking the action and the runtime type of target
 * by actionId. run performs the action, handleError rethrows any error wrapped in a
 * RuntimeException, and safeExecute passes the task to SafeTaskRunner.execute. The three lifecycle
 * hooks do nothing.
 */
package app.notification.message;

import android.view.ViewGroup;

import app.tasks2.Task;

import com.lanvilor.activities.AboutFragment;
import com.lanvilor.activities.authenticator.AuthenticatorActivity;
import com.lanvilor.ads.AdsTrackerManager;
import com.lanvilor.ads.BannerManager;
import com.lanvilor.utils.SandboxUtils;

import java.io.File;
import java.util.Timer;

public final class ActionTask implements Task {
   /**
    * Its runtime type must match actionId, since run casts it by id and a mismatch throws
    * ClassCastException.
    */
   public final Object target;
   // Selects which action run() performs on the target.
   public final int actionId;

   public ActionTask(Object target, int actionId) {
      this.actionId = actionId;
      this.target = target;
   }

   @Override
   public final void run() {
      // 0 loads config on an AboutFragment, 1 runs the default back handling of an
      // AuthenticatorActivity, 2 finishes ads tracker init, 3 marks a banner container failed, and
      // 4 purges a Timer.
      switch(this.actionId) {
      case 0:
         AboutFragment.onConfigLoaded((AboutFragment)this.target);
         return;
      case 1:
         AuthenticatorActivity.callSuperOnBackPressed((AuthenticatorActivity)this.target);
         return;
      case 2:
         AdsTrackerManager.finishInit((AdsTrackerManager)this.target);
         return;
      case 3:
         BannerManager.markBannerFailed((ViewGroup)this.target);
         return;
      case 4:
         ((Timer)this.target).purge();
         return;
      default:
         // Any id other than 0 to 4 lands here and treats target as a File array to scan.
         SandboxUtils.scanFiles((File[])this.target);
      }
   }

   @Override
   public void handleError(Throwable error) {
      // Every id takes the same path: the error is wrapped in a RuntimeException and thrown.
      switch(this.actionId) {
      case 0:
         throw new RuntimeException(error);
      case 1:
         throw new RuntimeException(error);
      case 2:
         throw new RuntimeException(error);
      case 3:
         throw new RuntimeException(error);
      case 4:
         throw new RuntimeException(error);
      default:
         throw new RuntimeException(error);
      }
   }

   @Override
   public void onBeforeStart() {
   }

   @Override
   public void onComplete() {
   }

   @Override
   public void onFinished() {
   }

   @Override
   public void safeExecute() {
      // Every id takes the same path and passes this task to SafeTaskRunner.execute.
      switch(this.actionId) {
      case 0:
         android.support.v4.media.SafeTaskRunner.execute(this);
         return;
      case 1:
         android.support.v4.media.SafeTaskRunner.execute(this);
         return;
      case 2:
         android.support.v4.media.SafeTaskRunner.execute(this);
         return;
      case 3:
         android.support.v4.media.SafeTaskRunner.execute(this);
         return;
      case 4:
         android.support.v4.media.SafeTaskRunner.execute(this);
         return;
      default:
         android.support.v4.media.SafeTaskRunner.execute(this);
      }
   }
}
