package consent;

import app.tasks2.Task;

import com.lanvilor.utils.UserUtils;

/**
 * Records that the user went through the disclosure terms screen: the disclosure requirement is
 * stored as accepted, which UserUtils.isDisclosureRequired() then reports.
 */
public final class ConsentState implements Task {
    public static final ConsentState INSTANCE = new ConsentState();

    private ConsentState() {
    }

    @Override
    public void run() {
        UserUtils.setDisclosureRequired(true);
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
    public void safeExecute() {
        android.support.v4.media.SafeTaskRunner.execute(this);
    }
}
