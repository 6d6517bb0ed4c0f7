/*
 * Central sign-in coordinator. Providers are registered per SignInProviderType, and signIn picks
 * the one matching the AuthInfo's token type, resets the previous provider and starts the new one
 * when online. Every provider reports through the single ProviderCallbacks instance. Cancel and
 * failure go straight to the SignInListener, while onProviderStart launches an AuthTokenTask on
 * the thread pool with the listener. Activity results must be forwarded to onActivityResult so the
 * current provider can finish its flow.
 */
package com.lanvilor.social;

import android.content.Intent;
import android.os.AsyncTask;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import app.async.Threads;
import com.lanvilor.app.R;
import com.lanvilor.sdk.wrapper.utils.PackageUtils;
import com.lanvilor.utils.ConnectivityMonitor;
import com.lanvilor.utils.Log;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SocialSignInManager {

    private AuthTokenTask currentTask;
    private AuthInfo currentAuthInfo;
    @Nullable
    private SignInProvider currentProvider;
    private final Map<SignInProviderType, SignInProvider> providers;

    private final SignInListener listener;

    private final ProviderCallbacks callbacks = new ProviderCallbacks() {

        @Override
        public void onProviderCanceled() {
            listener.onAuthCanceled();
        }

        @Override
        public void onProviderStart(@NonNull FragmentActivity activity, @NonNull AuthInfo authInfo) {
            // A new task replaces currentTask; destroyProviders cancels whichever task is current.
            // THREAD_POOL_EXECUTOR lets tasks run in parallel rather than on AsyncTask's serial
            // default.
            currentTask = new AuthTokenTask(activity, authInfo, listener);
            currentTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        @Override
        public void onProviderFailed(@NonNull AuthInfo authInfo, Exception exception) {
            listener.onAuthFailed(authInfo, exception);
        }

    };

    public SocialSignInManager(@NonNull SignInListener listener) {
        // Starts with a NONE-typed AuthInfo, so getCurrentAuthInfo is non-null before the first
        // signIn.
        currentAuthInfo = new AuthInfo(SignInProviderType.NONE);
        // Concurrent map; registering the same type again replaces the earlier provider.
        providers = new ConcurrentHashMap<>();
        this.listener = listener;
    }

    public void registerProvider(@NonNull SignInProviderType type, @NonNull SignInProvider provider) {
        providers.put(type, provider);
        // Attaching callbacks calls the provider's setCallbacks, which for the Facebook provider
        // also sets up its SDK login manager.
        Threads.runDelayed(this, manager -> attachCallbacks(manager, provider), 0L);
    }

    /**
     * Providers are destroyed but stay in the map, and currentProvider is kept.
     */
    public void destroyProviders() {
        if (currentTask != null) {
            currentTask.cancel(true);
            currentTask = null;
        }
        for (SignInProvider provider : providers.values()) {
            provider.destroy();
        }
    }

    public static void attachCallbacks(@NonNull SocialSignInManager manager, @NonNull SignInProvider provider) {
        provider.setCallbacks(manager.callbacks);
    }

    public AuthInfo getCurrentAuthInfo() {
        return currentAuthInfo;
    }

    public SignInProvider getCurrentProvider() {
        return currentProvider;
    }

    public void signIn(FragmentActivity activity, AuthInfo authInfo) {
        SignInProviderType type = authInfo.getTokenType();
        // An unregistered type throws instead of reporting through the listener; for example, a
        // NONE-typed AuthInfo throws unless a NONE provider was registered.
        if (!providers.containsKey(type)) {
            throw new IllegalArgumentException("No IOAuthSignInProvider for provider: " + type);
        }

        SignInProvider provider = providers.get(type);
        // The previous provider is reset, dropping its activity, even when it is the same object
        // as the new one; only then do currentProvider and currentAuthInfo switch.
        if (currentProvider != null) {
            currentProvider.reset();
            currentProvider = null;
        }
        currentProvider = provider;
        currentAuthInfo = authInfo;

        // When offline, no provider is started: the error is stored in authInfo and sent to
        // onAuthFailed, and onBeforeAuth is not called.
        if (ConnectivityMonitor.isConnected()) {
            listener.onBeforeAuth(activity, authInfo);
            provider.startAuth(activity, authInfo);
        } else {
            authInfo.setError(new Exception(PackageUtils.getString(R.string.error_message_connection)));
            callbacks.onProviderFailed(authInfo, authInfo.getError());
        }
    }

    /**
     * Every result is forwarded unfiltered to the current provider, which decides by request code
     * (1003 for Google, 1 for password).
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (currentProvider != null) {
            currentProvider.handleActivityResult(requestCode, resultCode, data);
        } else {
            Log.error("SocialSignInManager", "onActivityResult called with no current SignInProvider");
        }
    }

    public enum SignInProviderType {
        NONE, EMAIL, SMART_LOCK, GOOGLE, FACEBOOK
    }

    /**
     * setCallbacks must come before startAuth; reset drops per-attempt state such as the activity,
     * while destroy also clears callbacks.
     */
    public interface SignInProvider {

        void handleActivityResult(int requestCode, int resultCode, Intent data);

        void startAuth(final FragmentActivity activity, final AuthInfo authInfo);

        void setCallbacks(@Nullable ProviderCallbacks callbacks);

        void destroy();

        void reset();
    }

    public interface ProviderCallbacks {

        void onProviderCanceled();

        void onProviderFailed(@NonNull AuthInfo authInfo, Exception exception);

        void onProviderStart(@NonNull FragmentActivity activity, @NonNull AuthInfo authInfo);
    }

    public interface SignInListener {
        void onBeforeAuth(FragmentActivity activity, AuthInfo authInfo);
        void onAuthSuccess(AuthInfo authInfo);
        void onAuthFailed(AuthInfo authInfo, Exception exception);
        void onAuthCanceled();
    }

}
