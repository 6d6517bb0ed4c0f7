/*
 * Mutable record of one sign-in attempt: the provider type fixed at construction, the credentials
 * (login, password, full name), the access and auth tokens, the user profile that comes back, a
 * new-user flag and the last error. Providers and SocialSignInManager fill and read it through
 * plain getters and setters. It implements Serializable and is marked @Keep.
 */
package com.lanvilor.social;

import androidx.annotation.Keep;

import com.lanvilor.sdk.models.UserProfile;
import com.lanvilor.social.SocialSignInManager.SignInProviderType;

import java.io.Serializable;

@Keep
public class AuthInfo implements Serializable {

    public static final String AUTH_INFO = "auth_info";

    String accessToken;
    String authToken;
    Exception error;
    String fullName;
    boolean isNewUser;
    String login;
    String password;
    UserProfile user;
    /**
     * The only field fixed at construction; SocialSignInManager.signIn uses it to pick the
     * provider, so it must match a registered type.
     */
    final SignInProviderType tokenType;

    public AuthInfo(SignInProviderType tokenType) {
        this.tokenType = tokenType;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getAuthToken() {
        return authToken;
    }

    public Exception getError() {
        return error;
    }

    public String getFullName() {
        return fullName;
    }

    public String getLogin() {
        return login;
    }

    public String getPassword() {
        return password;
    }

    public SignInProviderType getTokenType() {
        return tokenType;
    }

    public UserProfile getUser() {
        return user;
    }

    public boolean isNewUser() {
        return isNewUser;
    }

    /**
     * Clears login, full name, password, auth token and user. It leaves accessToken, error,
     * isNewUser and tokenType as they are, so a reset object still reports the last token and
     * error.
     */
    public void reset() {
        login = null;
        fullName = null;
        password = null;
        authToken = null;
        user = null;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    public void setError(Exception error) {
        this.error = error;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public void setNewUser(boolean newUser) {
        isNewUser = newUser;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setUser(UserProfile user) {
        this.user = user;
    }
}
