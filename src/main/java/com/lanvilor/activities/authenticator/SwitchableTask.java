/*
 * Runs one of three jobs chosen by an integer type code, and casts the target to match. Type 0
 * starts AuthenticatorController's login check for an EmailEditActivity, which reports through
 * LoginCheckCallback. Type 1 calls onGranted on a permission callback. Any other code imports a
 * File for the user's account and executes the batch with BooksScanningCollectorOne. handleError
 * rethrows every error wrapped in a RuntimeException.
 */
package com.lanvilor.activities.authenticator;

import app.books.BooksScanningCollectorOne;
import app.tasks2.Task;
import com.lanvilor.controllers.AuthenticatorController;
import com.lanvilor.platform.BatchOperation;
import com.lanvilor.platform.FileRecordOperations;
import com.lanvilor.services.BooksScanningService;
import java.io.File;
import java.util.Objects;
import permission.PermissionDispatcher;

public final class SwitchableTask implements Task {

  public final Object target;
  /**
   * The type selects both the branch in run and the class the target must have; a mismatched pair
   * fails with ClassCastException in run.
   */
  public final int type;

  public SwitchableTask(Object object, int type) {
    this.type = type;
    this.target = object;
  }

  @Override
  public void safeExecute() {
    // Every code reaches the same SafeTaskRunner.execute call.
    switch (this.type) {
      case 0 :
        android.support.v4.media.SafeTaskRunner.execute(this);
        break;
      case 1 :
        android.support.v4.media.SafeTaskRunner.execute(this);
        break;
      default :
        android.support.v4.media.SafeTaskRunner.execute(this);
        break;
    }
  }

  @Override
  public final void run() {
    switch (this.type) {
      case 0 :
        {
          EmailEditActivity o = (EmailEditActivity) this.target;
          int i = EmailEditActivity.defaultFlag;
          Objects.requireNonNull(o);
          final LoginCheckCallback loginCheckCallback = new LoginCheckCallback(o);
          AuthenticatorController.getInstance().checkLogin(loginCheckCallback);
          break;
        }
      case 1 :
        ((PermissionDispatcher.PermissionCallback) this.target).onGranted();
        return;
      default :
        {
          File file = (File) this.target;
          int i = BooksScanningService.defaultFlags;
          BatchOperation batchOperation = new BatchOperation();
          // The batch is created here, passed to the import with flags true and false, and then
          // executed with BooksScanningCollectorOne.
          FileRecordOperations.importFileForMyAccount(file, true, false, batchOperation);
          batchOperation.execute(BooksScanningCollectorOne.INSTANCE);
        }
    }
  }

  @Override
  public void onFinished() {}

  @Override
  public void onComplete() {}

  @Override
  public void onBeforeStart() {}

  @Override
  public void handleError(Throwable throwable) {
    // Every code treats errors the same way: the throwable is wrapped and rethrown, so none is
    // swallowed here.
    switch (this.type) {
      case 0 :
        throw new RuntimeException(throwable);
      case 1 :
        throw new RuntimeException(throwable);
      default :
        throw new RuntimeException(throwable);
    }
  }
}
