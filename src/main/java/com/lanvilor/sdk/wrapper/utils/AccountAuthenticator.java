/*
 * Connects the app to the Android AccountManager. As an AbstractAccountAuthenticator it answers
 * the system's account requests, and its static helpers find the app's accounts and read, fetch
 * and store their tokens. All static helpers share one lazily created AccountManager and read the
 * account type and token type from string resources through PackageUtils. An account whose user
 * data "account_removed" is "true" is skipped by findAccountByName, and fetchAuthToken goes
 * through that lookup, so such an account is treated as gone. When no token is cached,
 * getAuthToken and addAccount return a login-action intent for the system to start.
 */
package com.lanvilor.sdk.wrapper.utils;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.lanvilor.app.R;
import com.lanvilor.utils.Log;

import java.io.IOException;

public class AccountAuthenticator extends AbstractAccountAuthenticator {
    public static final int DEFAULT_FLAGS = 0;
    /**
     * Shared by every static helper; set once by getAccountManager and never reset.
     */
    private static AccountManager accountManager;

    public AccountAuthenticator(Context context) {
        super(context);
    }

    public static String getAccountType() {
        return PackageUtils.getString(R.string.account_type);
    }

    private static String getAuthTokenType() {
        return PackageUtils.getString(R.string.auth_token_type);
    }

    /**
     * Stores the string "false" under "skip_on_update" for the account rather than removing the
     * key.
     */
    public static void clearSkipOnUpdate(Account account) {
        getAccountManager().setUserData(account, "skip_on_update", "false");
    }

    /**
     * Passes a null name, so it returns the first account of the app type not flagged as removed,
     * or null when there is none.
     */
    public static Account getDefaultAccount() {
        return findAccountByName(null);
    }

    /**
     * Same lookup as getDefaultAccount, so both always return the same account.
     */
    public static Account getActiveAccount() {
        return findAccountByName(null);
    }

    /**
     * A null or empty name matches any account; otherwise names compare ignoring case, so "Bob"
     * finds "bob". Accounts flagged removed are passed over. Returns null when getAccounts fails
     * or nothing matches.
     */
    public static Account findAccountByName(String name) {
        Account[] accounts = getAccounts();
        if (accounts != null) {
            for (Account account : accounts) {
                if (account != null
                        && !TextUtils.equals(getAccountManager().getUserData(account, "account_removed"), "true")
                        && (TextUtils.isEmpty(name) || name.equalsIgnoreCase(account.name))) {
                    return account;
                }
            }
        }

        return null;
    }

    /**
     * Builds the manager on first use from the app context. The second null check inside the class
     * lock lets a thread that waited on the lock reuse the instance another thread just made.
     */
    public static AccountManager getAccountManager() {
        if (accountManager == null) {
            synchronized (AccountAuthenticator.class) {
                if (accountManager == null) {
                    accountManager = AccountManager.get(PackageUtils.getAppContext());
                }
            }
        }
        return accountManager;
    }

    /**
     * Returns null rather than an empty array when the lookup throws, so callers must check for
     * null, as findAccountByName does.
     */
    public static Account[] getAccounts() {
        try {
            return getAccountManager().getAccountsByType(getAccountType());
        } catch (Exception e) {
            Log.error("Authenticator", e.getMessage(), e);
            return null;

        }
    }

    /**
     * Reads only the cached token of the resource token type and never starts a login.
     */
    public static String peekAuthToken2(final Account account) {
        return getAccountManager().peekAuthToken(account, getAuthTokenType());
    }

    /**
     * Blocks while the platform asks the authenticator for a token, so it must run off the main
     * thread. The account is looked up again by name first, so a null account or one flagged
     * removed throws AuthenticatorException instead of reaching the platform.
     */
    @WorkerThread
    @Nullable
    public static String fetchAuthToken(@Nullable Account account)
            throws AuthenticatorException, OperationCanceledException, IOException {
        if (account != null) {
            account = findAccountByName(account.name);
        }
        if (account != null) {
            // Passing true makes the platform post a notification and return null, instead of
            // waiting, when the user must sign in again.
            return getAccountManager().blockingGetAuthToken(account, getAuthTokenType(), true);
        } else {
            throw new AuthenticatorException("Account removed");
        }
    }

    /**
     * A token in query-string form is reduced to its oauth_token value: "oauth_token=abc&x=1" is
     * parsed as the query of a dummy URI and yields "abc". Other non-empty tokens are kept as
     * given, and an empty token becomes null.
     */
    public static void setAccessToken(final Account account, final String token) {
        String accessToken;

        if (TextUtils.isEmpty(token)) {
            accessToken = null;
        } else if (token.startsWith("oauth_token")) {
            Uri tokenUri = Uri.parse("scheme://domain?" + token);
            accessToken = tokenUri.getQueryParameter("oauth_token");
        } else {
            accessToken = token;
        }

        // The value is invalidated in the cache for the account type, then stored under the
        // "accesstokentype" token type rather than the resource token type.
        getAccountManager().invalidateAuthToken(getAccountType(), accessToken);
        getAccountManager().setAuthToken(account, "accesstokentype", accessToken);
    }

    /**
     * Invalidates the token under the app account type, then stores it under the resource token
     * type, which is the type peekAuthToken2 and getAuthToken read.
     */
    public static void updateAuthToken(final Account account, final String token) {
        getAccountManager().invalidateAuthToken(getAccountType(), token);
        getAccountManager().setAuthToken(account, getAuthTokenType(), token);
    }

    /**
     * Creates no account itself. The KEY_INTENT bundle tells the system to start the login action,
     * and the response placed in the intent is how that screen can report a result back.
     */
    @Override
    public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType,
            String[] requiredFeatures, Bundle options) {
        Log.verbose("Authenticator", "addAccount() - get bundle");
        final Intent intent = new Intent(PackageUtils.getString(R.string.action_login));
        intent.putExtra(AccountManager.KEY_ACCOUNT_TYPE, accountType);
        intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
        final Bundle bundle = new Bundle();
        bundle.putParcelable(AccountManager.KEY_INTENT, intent);
        return bundle;
    }

    @Override
    public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) {
        Log.verbose("Authenticator", "confirmCredentials()");
        return null;
    }

    @Override
    public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
        Log.verbose("Authenticator", "editProperties()");
        throw new UnsupportedOperationException();
    }

    /**
     * Handles only the resource token type. A cached token is returned directly, a missing token
     * yields a login intent prefilled with the account name, and any other type gets null.
     */
    @Override
    public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType,
            Bundle options) {
        Log.verbose("Authenticator", "getAuthToken()");

        // Peeked before the type check so that both branches below can use it.
        final String authToken = getAccountManager().peekAuthToken(account, authTokenType);

        if (TextUtils.equals(authTokenType, getAuthTokenType()) && !TextUtils.isEmpty(authToken)) {
            // We have previously signed in, so we can return the auth token as the
            // result
            // of this call.
            final Bundle result = new Bundle();
            result.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
            result.putString(AccountManager.KEY_ACCOUNT_TYPE, getAccountType());
            result.putString(AccountManager.KEY_AUTHTOKEN, authToken);
            return result;

        } else if (TextUtils.equals(authTokenType, getAuthTokenType()) && TextUtils.isEmpty(authToken)) {
            // We do not have an auth token, but proceed with getting a new one.
            final Intent intent = new Intent(PackageUtils.getString(R.string.action_login));
            intent.putExtra("username", account.name);
            intent.putExtra("authtokenType", authTokenType);
            intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
            final Bundle bundle = new Bundle();
            bundle.putParcelable(AccountManager.KEY_INTENT, intent);
            return bundle;

        } else {
            // Unsupported auth token type
            return null;
        }
    }

    @Override
    public String getAuthTokenLabel(String authTokenType) {
        Log.verbose("Authenticator", "getAuthTokenLabel()");
        return null;
    }

    @Override
    public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) {
        Log.verbose("Authenticator", "hasFeatures()");
        // We do not support any features
        final Bundle result = new Bundle();
        result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);
        return result;
    }

    @Override
    public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType,
            Bundle options) {
        Log.verbose("Authenticator", "updateCredentials()");
        return null;
    }
}
