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
    private final ConditionVariable ready = new ConditionVariable(true);
    private final SharedPreferences sharedPreferences;
    private String userId = null;

    public AuthPreferences(Context context) {
        this.sharedPreferences = context.getSharedPreferences("auth_preferences", Context.MODE_PRIVATE);
        getToken();
    }

    public boolean isAuthorized() {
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

    public synchronized String getTokenFor(String userId2) {
        if (this.authToken == null || !TextUtils.equals(this.userId, userId2)) {
            this.userId = userId2;
            this.authToken = this.sharedPreferences.getString("auth_token_" + userId2, null);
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
        String userId2 = getUserId();
        if (!TextUtils.isEmpty(userId2)) {
            saveSession(userId2, null);
        }
    }

    public synchronized void saveSession(String userId2, String token) {
        if (!TextUtils.equals(this.userId, userId2) || !TextUtils.equals(this.authToken, token)) {
            this.userId = userId2;
            this.authToken = token;
            this.sharedPreferences.edit().putString("user_id", userId2).putString("auth_token_" + userId2, token).apply();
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
