package auth;

import app.tasks2.Producer;
import app.tasks2.Result;

import com.lanvilor.syncadapter.SyncService;
import com.lanvilor.utils.Log;

/**
 * App-wide reaction to the "AUTHENTICATION_COMPLETED" broadcast: the newly signed-in user gets the
 * push subscription registered.
 */
public final class AuthenticationCompletedListener implements Producer<Object> {

    public static final AuthenticationCompletedListener INSTANCE = new AuthenticationCompletedListener();

    private AuthenticationCompletedListener() {
    }

    @Override
    public void produce(Result<Object> value) {
        Log.debug("AuthenticationCompleted", "Register push subscription");
        SyncService.gcmRegister(true);
    }
}
