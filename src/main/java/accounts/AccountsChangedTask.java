package accounts;

import app.tasks2.Task;

import com.lanvilor.utils.UserUtils;

/**
 * Runs after the account was removed and its data cleaned: listeners are told the account
 * changed.
 */
public final class AccountsChangedTask implements Task {
    public static final AccountsChangedTask INSTANCE = new AccountsChangedTask();

    private AccountsChangedTask() {
    }

    @Override
    public void handleError(Throwable e) {
        throw new RuntimeException(e);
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
    public void run() {
        UserUtils.sendAccountUpdatedEvent();
    }

    @Override
    public void safeExecute() {
        android.support.v4.media.SafeTaskRunner.execute(this);
    }
}
