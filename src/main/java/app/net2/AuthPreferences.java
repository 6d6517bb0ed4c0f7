/*
 * Keeps the signed-in user id and a per-user auth token in the private "auth_preferences"
 * SharedPreferences, with an in-memory copy of the current pair. The client id, client secret and
 * alternate domain live only in memory and must be set again after each construction. A
 * ConditionVariable lets setBusy make isAuthorized wait until the busy period ends.
 */
package app.net2;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.ConditionVariable;
import android.text.TextUtils;

public class AuthPreferences {
    private String altDomain = null;
    private String authToken = null;
    private String clientId;
    private String clientSecret;
    /**
     * Starts open. setBusy(true) closes it so that isAuthorized blocks, and setBusy(false)
     * releases any waiting callers.
     */
    private final ConditionVariable ready = new ConditionVariable(true);
    private final SharedPreferences sharedPreferences;
    private String userId = null;

    public AuthPreferences(Context context) {
        this.sharedPreferences = context.getSharedPreferences("auth_preferences", Context.MODE_PRIVATE);
        // Warms the in-memory user id and token from storage.
        getToken();
    }

    public boolean isAuthorized() {
        // Blocks while busy. After that, authorization needs a non-empty token, client id and
        // client secret.
        this.ready.block();
        return !TextUtils.isEmpty(getToken()) && !TextUtils.isEmpty(this.clientId) && !TextUtils.isEmpty(this.clientSecret);
    }

    public synchronized String getToken() {
        getUserId();
        if (TextUtils.isEmpty(this.userId)) {
            return null;
        }
        return getTokenFor(this.userId);
    }

    public synchronized String getTokenFor(String userId) {
        // Reloads from storage when no token is cached or the user changed. Switching users here
        // changes only the in-memory user id; it does not persist it.
        if (this.authToken == null || !TextUtils.equals(this.userId, userId)) {
            this.userId = userId;
            // Tokens are stored under "auth_token_" plus the user id, so each user keeps a
            // separate token.
            this.authToken = this.sharedPreferences.getString("auth_token_" + userId, null);
        }
        return this.authToken;
    }

    public String getAltDomain() {
        return this.altDomain;
    }

    public String getClientId() {
        return this.clientId;
    }

    public String getClientSecret() {
        return this.clientSecret;
    }

    public synchronized String getUserId() {
        if (TextUtils.isEmpty(this.userId)) {
            this.userId = this.sharedPreferences.getString("user_id", null);
        }
        return this.userId;
    }

    public synchronized void resetSession() {
        String userId = getUserId();
        if (!TextUtils.isEmpty(userId)) {
            // Saving a null token clears the user's stored token, because SharedPreferences treats
            // putString with null as a removal.
            saveSession(userId, null);
        }
    }

    public synchronized void saveSession(String userId, String token) {
        // Skips the write when both values already match. apply() then persists the change
        // asynchronously.
        if (!TextUtils.equals(this.userId, userId) || !TextUtils.equals(this.authToken, token)) {
            this.userId = userId;
            this.authToken = token;
            this.sharedPreferences.edit().putString("user_id", userId).putString("auth_token_" + userId, token).apply();
        }
    }

    public void setBusy(boolean isBusy) {
        if (isBusy) {
            this.ready.close();
        } else {
            this.ready.open();
        }
    }

    public void setAltDomain(String newDomain) {
        this.altDomain = newDomain;
    }

    public synchronized void setClientCredentials(String key, String secret) {
        this.clientId = key;
        this.clientSecret = secret;
    }
}
