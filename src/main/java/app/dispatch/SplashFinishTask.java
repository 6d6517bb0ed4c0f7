/*
 * A stateless pair of callbacks: accept finishes the SplashActivity it is given, and call returns
 * the result of MainDispatcher.checkAndMarkFirstLaunch. instance and secondary are two separate
 * objects that behave the same.
 */
package app.dispatch;

import com.lanvilor.SplashActivity;

import app.tasks2.TargetCallback;
import app.tasks2.ValueCallable;

public final class SplashFinishTask implements ValueCallable, TargetCallback {
    public static final SplashFinishTask instance = new SplashFinishTask();
    public static final SplashFinishTask secondary = new SplashFinishTask();

    @Override // app.tasks2.TargetCallback
    public void accept(Object target) {
        ((SplashActivity) target).finish();
    }

    @Override // app.tasks2.ValueCallable
    public Object call() {
        return MainDispatcher.checkAndMarkFirstLaunch();
    }
}
