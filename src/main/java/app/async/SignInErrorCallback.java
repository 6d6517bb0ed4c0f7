/*
 * Reports a stored sign-in error: invoke casts its arguments to the provider callbacks and the
 * auth info, records the exception on the auth info, then tells the callbacks the provider failed.
 * The stored error must be an Exception or the cast fails.
 */
package app.async;

import app.tasks2.BiCallback;

import com.lanvilor.social.AuthInfo;
import com.lanvilor.social.SmartLockSignInProvider;
import com.lanvilor.social.SocialSignInManager;

public final class SignInErrorCallback implements BiCallback {
    public final Object error;

    public SignInErrorCallback(Object error, int kind) {
        this.error = error;
    }

    @Override
    public final void invoke(Object listener, Object callbacks) {
        Exception e = (Exception)this.error;
        SocialSignInManager.ProviderCallbacks callback =
                (SocialSignInManager.ProviderCallbacks)listener;
        AuthInfo authInfo = (AuthInfo)callbacks;
        authInfo.setError(e);
        callback.onProviderFailed(authInfo, e);
    }
}
