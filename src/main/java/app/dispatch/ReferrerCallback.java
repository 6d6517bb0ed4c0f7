/*
 * A stateless singleton that takes referrer info and a CloudActivity, logs the referrer, and runs
 * an ActionTask for it through SafeTaskRunner. Errors from the wrapped task go to
 * TaskWrapper.logError under the CloudActivity tag.
 */
package app.dispatch;

import app.async.TaskWrapper;
import app.tasks2.BiCallback;

import com.lanvilor.CloudActivity;
import com.lanvilor.utils.Log;
import com.gms.ReferrerInfo;

public final class ReferrerCallback implements BiCallback {
    public static final ReferrerCallback INSTANCE = new ReferrerCallback();

    private ReferrerCallback() {
    }

    @Override
    public final void invoke(Object referrerClient, Object activity) {
        // The first argument must be ReferrerInfo and the second a CloudActivity.
        ReferrerInfo info = (ReferrerInfo) referrerClient;
        CloudActivity cloudActivity = (CloudActivity) activity;
        String referrer = info.getReferrer();
        Log.info("CloudActivity", "onReferrerExists: ", referrer);
        ActionTask task = new ActionTask(cloudActivity, referrer, 0);
        TaskWrapper wrapper = TaskWrapper.wrap(task);
        wrapper.setErrorHandler(error -> TaskWrapper.logError("CloudActivity", error));
        android.support.v4.media.SafeTaskRunner.execute(wrapper);
    }
}
